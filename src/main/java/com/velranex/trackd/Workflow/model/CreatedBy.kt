/*
 * Records who created an item, giving user, department and creation time as strings.
 */
package com.velranex.trackd.Workflow.model

data class CreatedBy(
    val createdOn: String,
    val departmentId: String,
    val userId: String
)
