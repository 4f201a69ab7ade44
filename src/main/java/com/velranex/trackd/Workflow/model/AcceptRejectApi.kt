/*
 * Immutable value holder for a status, a uid and a Long settingsUpdatedOn.
 */
package com.velranex.trackd.Workflow.model

data class AcceptRejectApi(
    val settingsUpdatedOn: Long,
    val status: String,
    val uid: String
)
