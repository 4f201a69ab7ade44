/*
 * Holds a condition as an id, a list of answer strings and a logic string.
 */
package com.velranex.trackd.Workflow.model

data class Condition(
    val _id: String,
    val answers: List<String>,
    val logic: String
)
