/*
 * Field definition: type, label, option values, defaults, a Category list and a required flag.
 */
package com.velranex.trackd.Login.model

data class CustomValue(
    val type: String,
    val label: String,
    val values: List<String>,
    val categories: List<Category>,
    val defaultValue: List<String>,
    val required: Boolean,
    val _id: String
)
