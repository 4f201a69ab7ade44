/*
 * Carries the same three creator fields as CreatedBy, but as a separate type.
 */
package com.velranex.trackd.Workflow.model

data class CreatedByX(
    val createdOn: String,
    val departmentId: String,
    val userId: String
)
