/*
 * Mutable holder of a type string and a list of double coordinates, both null by default.
 */
package com.velranex.trackd.reports

data class Loc(
    var type: String? = null,
    var coordinates: List<Double>? = null
)
