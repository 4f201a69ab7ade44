/*
 * Immutable value holder pairing a status string and uid with a Long settingsUpdatedOn.
 */
package com.velranex.trackd.Workflow.model

data class DiscardResponse (

    val settingsUpdatedOn: Long,
    val status: String,
    val uid: String

)
