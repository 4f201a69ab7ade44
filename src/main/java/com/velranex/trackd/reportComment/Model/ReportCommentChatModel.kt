/*
 * Pairs a comment with its nested QuestionComments thread, an optional CustomValuerv and an Int
 * type; only commentList and type are non-null, so a missing list must be replaced by an empty one
 * before construction.
 */
package com.velranex.trackd.reportComment.Model

import com.velranex.trackd.reports.CustomValuerv

data class ReportCommentChatModel(
    val _id: String?,
    val comment: String?,
    val userId: String?,
    val time: String?,
    val commentList:List<QuestionComments>,
    val quesObj:CustomValuerv?,
    val type:Int
)
