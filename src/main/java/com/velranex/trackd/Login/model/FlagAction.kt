/*
 * Holds one flag response: due time, target department id and issue toggle.
 */
package com.velranex.trackd.Login.model

data class FlagAction(
    val _id: String,
    val dueTime: Int,
    val raiseIssueOnFlag: Boolean,
    val toDepartmentId: String
)
