/*
 * Same fields as Value, but a distinct type, so the two aren't interchangeable.
 */
package com.velranex.trackd.Workflow.model

data class ValueX(
    val _id: String,
    val default: Boolean,
    val value: String
)
