/*
 * Carries one workflow's data, with its steps, initiators and sites, as a plain data class.
 */
package com.velranex.trackd.Workflow.model

/**
 * Generated equals and hashCode cover all constructor fields, so mutating a var changes both.
 */
data class workflowModel(
    var __v: Int,
    var _id: String,
    var clientId: String,
    var description: String? = null,
    var id: String,
    var initiators: Initiators,
    var name: String,
    var sites: List<String>,
    var steps: ArrayList<Step>,
    val isMeterReading: Boolean = false,
    val allSites: Boolean = false
)
