/*
 * Immutable record of one site location, with address parts, custom fields, a Loc position, NFC
 * tag and disabled state.
 */
package com.velranex.trackd.Login.model

data class Location(
    val _id: String,
    val address: String,
    val area: String,
    val city: String,
    val customFields: List<CustomField>,
    val disabledOn: String,
    val inchargeName: String,
    val isDisabled: Boolean,
    val loc: Loc,
    val locationCode: String,
    val nfcTag: String,
    val siteId: String,
    val unitName: String

)
