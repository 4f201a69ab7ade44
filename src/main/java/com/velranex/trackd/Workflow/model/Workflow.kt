/*
 * Holds one workflow instance: its active step, creator, access and site, with a structureId
 * naming its structure.
 */
package com.velranex.trackd.Workflow.model

data class Workflow(
    val __v: Int,
    val _id: String,
    val accessTo: AccessToX,
    val activeStep: ActiveStep,
    val clientId: String,
    val comments: List<Any>,
    val createdBy: CreatedBy,
    val lastUpdatedOn: String,
    val logs: List<Any>,
    val refId: String,
    val name: String,
    val siteId: String,
    val status: String,
    val structureId: String,
    val completedOn: String,
    val searchString: String
)
