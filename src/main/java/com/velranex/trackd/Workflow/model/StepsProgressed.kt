/*
 * Pairs a step id with the questions recorded for that step under one record id.
 */
package com.velranex.trackd.Workflow.model

data class StepsProgressed(
    val _id: String,
    val questions: List<QuestionX>,
    val stepId: String
)
