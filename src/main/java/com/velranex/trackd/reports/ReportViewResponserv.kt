/*
 * Report view reply; every field is nullable and defaults to null.
 */
package com.velranex.trackd.reports

data class ReportViewResponserv(
    var status: String? = null,
    var report: List<Reportrv>? = null,
    var uid: String? = null,

    var message: message? = null
)
