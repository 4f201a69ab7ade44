/*
 * Value type for a group: an _id plus name and description strings.
 */
package com.velranex.trackd.Workflow.model

data class Group (
    val _id: String,
    val groupDescription: String,
    val groupName: String
)
