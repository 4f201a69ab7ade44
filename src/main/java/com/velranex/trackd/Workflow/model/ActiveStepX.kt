/*
 * Holds an assigned workflow step with its source step, department and user; only status is
 * mutable.
 */
package com.velranex.trackd.Workflow.model

data class ActiveStepX(
    val _id: String,
    val accessTo: AccessToXXXX,
    val assingedOn: String,
    val departmentId: String,
    val fromStepId: String,
    var status: String,
    val stepId: String,
    val stepName: String,
    val userId: String
)
