/*
 * Immutable record pairing a list of Double coordinates with a type string.
 */
package com.velranex.trackd.Login.model

data class Loc(
    val coordinates: List<Double>,
    val type: String
)
