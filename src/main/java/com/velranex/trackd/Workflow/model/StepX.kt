/*
 * Holds the same step properties as Step, but every property is read-only and uses different
 * types.
 */
package com.velranex.trackd.Workflow.model

data class StepX(
    val _id: String,
    val accessTo: AccessToXXXXXX,
    val groups: List<GroupX>,
    val questions: List<QuestionXX>,
    val stepName: String
)
