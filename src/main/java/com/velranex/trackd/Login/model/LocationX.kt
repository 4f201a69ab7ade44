/*
 * Same shape as Loc, a Double coordinate list plus type string, but a distinct type.
 */
package com.velranex.trackd.Login.model

data class LocationX(
    val coordinates: List<Double>,
    val type: String
)
