/*
 * Holds one question: its group id, label, required flag, type and list of values.
 */
package com.velranex.trackd.Workflow.model

data class QuestionXX(
    val _id: String,
    val groupId: String,
    val label: String,
    val required: Boolean,
    val type: String,
    val values: List<ValueX>
)
