/*
 * Holds one step assignment record: department, user, originating step, status, and the assignment
 * and submission times.
 */
package com.velranex.trackd.Workflow.model

data class StepsInfo(
    val _id: String,
    val accessTo: AccessToXXXXX,
    val assingedOn: String,
    val departmentId: String,
    val fromStepId: String,
    val status: String,
    val stepId: String,
    val stepName: String,
    val submittedOn: String,
    val userId: String
)
