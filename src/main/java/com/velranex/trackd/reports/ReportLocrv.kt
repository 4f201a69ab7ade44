/*
 * Same shape as Loc: a nullable type string and a nullable list of double coordinates.
 */
package com.velranex.trackd.reports

data class ReportLocrv(
    var type: String? = null,
    var coordinates: List<Double>? = null
)
