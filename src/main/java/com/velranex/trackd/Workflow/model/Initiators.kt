/*
 * Holds department and site string lists alongside allDepartments and allSites boolean flags.
 */
package com.velranex.trackd.Workflow.model

data class Initiators (
    val allDepartments: Boolean,
    val allSites: Boolean,
    val departments: List<String>,
    val sites: List<String>
)
