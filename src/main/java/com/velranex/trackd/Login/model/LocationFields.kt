/*
 * Immutable record of location custom fields; customFields elements are untyped, so readers must
 * cast them.
 */
package com.velranex.trackd.Login.model

data class LocationFields(
    val __v: Int,
    val _id: String,
    val clientId: String,
    val customFields: List<Any>,
    val customValues: List<CustomValueX>
)
