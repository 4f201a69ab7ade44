/*
 * Immutable holder for department and user-tag lists plus three Boolean flags.
 */
package com.velranex.trackd.Workflow.model

data class AccessTo(
    val allDepartments: Boolean,
    val departments: List<String>,
    val userTags: List<String>,
    val assignSelf: Boolean,
    val assignCreator: Boolean
)
