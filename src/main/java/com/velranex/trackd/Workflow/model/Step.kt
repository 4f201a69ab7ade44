/*
 * Holds one step's groups and questions; questions is a var, so the whole list can be replaced
 * after construction.
 */
package com.velranex.trackd.Workflow.model

data class Step(
    val _id: String,
    val accessTo: AccessTo,
    val groups: List<Group>,
    var questions: ArrayList<Question>,
    val stepName: String
)
