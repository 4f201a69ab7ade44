/*
 * Mutable holder for a time and an untyped levels list, both nullable.
 */
package com.velranex.trackd.reports

data class Escalationrv (

    var time   : Int?         = null,
    var levels : List<Any>? = null

)
