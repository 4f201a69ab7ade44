/*
 * Plain data holder: an id, label and type with string values.
 */
package com.velranex.trackd.Login.model

data class AdditionalField(
    val _id: String,
    val label: String,
    val type: String,
    val values: List<String>
)
