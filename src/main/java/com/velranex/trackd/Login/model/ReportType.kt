/*
 * Describes a report type: identifiers, owner, scoring and review switches, field groups and
 * custom values.
 */
package com.velranex.trackd.Login.model

/**
 * Every property is a non-nullable val, so changed values are made through copy().
 */
data class ReportType(
    val __v: Int,
    val _id: String,
    val allowReviewScoring: Boolean,
    val clientId: String,
    val createdBy: String,
    val customValues: List<CustomValueXX>,
    val description: String,
    val disabledOn: String,
    val enableScoring: Boolean,
    val fieldGroups: List<FieldGroup>,
    val isDefault: Boolean,
    val isDisabled: Boolean,
    val name: String,
    val raiseIssueOnFlag: Boolean,
    val review: Boolean,
    val totalPicFlagFields: Int,
    val totalScore: Float,
    val type: String
)
