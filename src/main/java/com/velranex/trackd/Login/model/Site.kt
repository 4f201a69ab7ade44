/*
 * Immutable record of one site: name, codes, logo, location and Int feature settings.
 */
package com.velranex.trackd.Login.model

data class Site(
    val _id: String,
    val enableBeat: Int,
    val enableGps: Int,
    val enableSms: Int,
    val location: LocationX,
    val name: String,
    val refCode: String,
    val siteLogo: String
)
