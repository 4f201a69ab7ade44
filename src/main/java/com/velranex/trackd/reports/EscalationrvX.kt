/*
 * Same shape as Escalationrv, but levels holds typed Levelrv items.
 */
package com.velranex.trackd.reports

data class EscalationrvX (

    var time   : Int?           = null,
    var levels : List<Levelrv>? = null

)
