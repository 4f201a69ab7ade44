/*
 * Labelled, typed field whose value is Any, so readers must cast it.
 */
package com.velranex.trackd.Login.model

data class CustomField(
    val _id: String,
    val label: String,
    val type: String,
    val value: Any
)
