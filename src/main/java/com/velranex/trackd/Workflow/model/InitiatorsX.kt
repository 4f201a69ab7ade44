/*
 * Same four fields as Initiators, as a distinct data class with value-based equality.
 */
package com.velranex.trackd.Workflow.model

data class InitiatorsX (
    val allDepartments: Boolean,
    val allSites: Boolean,
    val departments: List<String>,
    val sites: List<String>
)
