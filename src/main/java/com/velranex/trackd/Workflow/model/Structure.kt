/*
 * Holds a workflow structure: its steps, its initiators and the ids of the sites it covers.
 */
package com.velranex.trackd.Workflow.model

data class Structure(
    val __v: String,
    val _id: String,
    val clientId: String,
    val description: String,
    val id: String,
    val initiators: InitiatorsX,
    val name: String,
    val sites: List<String>,
    val steps: List<StepX>
)
