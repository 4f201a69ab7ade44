/*
 * Matches AccessTo but drops the assignSelf and assignCreator flags.
 */
package com.velranex.trackd.Workflow.model

data class AccessToXXXX(
    val allDepartments: Boolean,
    val departments: List<String>,
    val userTags: List<String>
)
