/*
 * A third distinct type with the same flag-and-departments shape as AccessToXX.
 */
package com.velranex.trackd.Workflow.model

data class AccessToXXXXXX(
    val allDepartments: Boolean,
    val departments: List<String>
)
