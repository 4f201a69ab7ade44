/*
 * Immutable step record holding string ids, status, names, an AccessToXX scope and a string
 * assingedOn.
 */
package com.velranex.trackd.Workflow.model

data class ActiveStep(
    val _id: String,
    val accessTo: AccessToXX,
    val assingedOn: String,
    val departmentId: String,
    val fromStepId: String,
    val status: String,
    val stepId: String,
    val stepName: String,
    val userId: String
)
