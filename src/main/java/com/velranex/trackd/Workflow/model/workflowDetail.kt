package com.velranex.trackd.Workflow.model

// Main response class
data class workflowDetail(
    val msg: String,
    val settingsUpdatedOn: Long,
    val status: String,
    val uid: String,
    val workflow: WorkflowX
)
