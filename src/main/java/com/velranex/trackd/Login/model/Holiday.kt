/*
 * Stores a named holiday with its id, keeping its date as text.
 */
package com.velranex.trackd.Login.model

data class Holiday(
    val _id: String,
    val date: String,
    val name: String
)
