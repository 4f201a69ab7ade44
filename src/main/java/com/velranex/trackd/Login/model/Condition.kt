/*
 * Data holder pairing a list of answer strings with a logic string.
 */
package com.velranex.trackd.Login.model

data class Condition(
    val _id: String,
    val answers: List<String>,
    val logic: String
)
