/*
 * Same three string fields as Group, as a separate type with value-based equality.
 */
package com.velranex.trackd.Workflow.model

data class GroupX (
    val _id: String,
    val groupDescription: String,
    val groupName: String
)
