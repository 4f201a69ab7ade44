/*
 * Holds one option's text, its id and whether it is the default.
 */
package com.velranex.trackd.Workflow.model

data class Value(
    val _id: String,
    val default: Boolean,
    val value: String
)
