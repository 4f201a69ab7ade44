package com.velranex.trackd.Workflow.model

// Main response class
data class workflowListModel(
    val message: String,
    val settingsUpdatedOn: Long,
    val status: Int,
    val uid: String,
    val workflows: List<Workflow>
)
