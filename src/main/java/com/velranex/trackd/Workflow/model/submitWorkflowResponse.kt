package com.velranex.trackd.Workflow.model

// Main response class
data class submitWorkflowResponse(
    val _id: String,
    val msg: String,
    val status: String,
    val uid: String
)
