/*
 * Same four properties as AdditionalField; generated equality compares all four.
 */
package com.velranex.trackd.Login.model

data class CustomValueX(
    val _id: String,
    val label: String,
    val type: String,
    val values: List<String>
)
