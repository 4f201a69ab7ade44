/*
 * One comment entry with author id, time and optional blob URL; every field is nullable.
 */
package com.velranex.trackd.reportComment.Model

data class QuestionComments(
    val _id: String?,
    val comment: String?,
    val userId: String?,
    val time: String?,
    val blobUrl: String?
)
