/*
 * Holds one workflow record, the value nested in workflowDetail, with its steps, progress,
 * comments and structure; steps_progressed is a mutable java.util.ArrayList.
 */
package com.velranex.trackd.Workflow.model

import java.util.ArrayList

/**
 * Only the last three parameters have defaults, so callers may omit them: isMeterReading and
 * isPublic become false, and locationId becomes null.
 */
data class WorkflowX(
    val __v: Int,
    val _id: String,
    val accessTo: AccessToXXX,
    val activeStep: ActiveStepX,
    val clientId: String,
    val comments: List<Comment>,
    val createdBy: CreatedByX,
    val id: String,
    val lastUpdatedOn: String,
    val logs: List<Any>,
    val name: String,
    val siteId: String,
    val status: String,
    val stepsInfo: List<StepsInfo>,
    val steps_progressed: ArrayList<StepsProgressed>,
    val structure: com.velranex.trackd.Workflow.model.workflowModel,
    val structureId: String,
    val isMeterReading: Boolean = false,
    val isPublic: Boolean = false,
    val locationId: String? = null
)
