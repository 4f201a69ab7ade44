/*
 * Holds a user's timestamped comment text plus a blob URL, all as plain strings.
 */
package com.velranex.trackd.Workflow.model

data class AdditionalComment(
    val _id: String,
    val userId: String,
    val time: String,
    val value: String,
    val blobUrl:String
)
