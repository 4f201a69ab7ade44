/*
 * Has the same fields as AccessToXX yet is a separate type that isn't interchangeable with it.
 */
package com.velranex.trackd.Workflow.model

data class AccessToXXXXX(
    val allDepartments: Boolean,
    val departments: List<String>
)
