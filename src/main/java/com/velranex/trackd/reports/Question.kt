/*
 * Immutable record whose ten fields are all required and non-null at construction; refAttachment
 * and values are untyped lists of Any, and schemaReportType nests another type.
 */
package com.velranex.trackd.reports

data class Question(
    val _id: String,
    val attachmentReq: Boolean,
    val attachmentTypes: String,
    val departmentId: String,
    val label: String,
    val refAttachment: List<Any>,
    val scheduleId: String,
    val schemaReportType: SchemaReportType,
    val type: String,
    val values: List<Any>
)
