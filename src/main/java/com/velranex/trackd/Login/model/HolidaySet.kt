/*
 * Immutable record of a named, described set of Holiday entries, with a disabled flag.
 */
package com.velranex.trackd.Login.model

data class HolidaySet(
    val __v: Int,
    val _id: String,
    val clientId: String,
    val desc: String,
    val holidays: List<Holiday>,
    val isDisabled: Boolean,
    val name: String
)
