/*
 * Immutable record whose properties are all non-null without defaults, so every value must be
 * given at construction.
 */
package com.velranex.trackd.reports

/**
 * Elements of fieldGroups are typed only as Any, so readers must check each one's runtime type.
 */
data class SchemaReportType(
    val __v: Int,
    val _id: String,
    val allowPublic: Boolean,
    val allowReviewScoring: Boolean,
    val clientId: String,
    val customValues: List<CustomValue>,
    val description: String,
    val enableScoring: Boolean,
    val fieldGroups: List<Any>,
    val isDefault: Boolean,
    val isDisabled: Boolean,
    val liveScore: Boolean,
    val name: String,
    val raiseIssueOnFlag: Boolean,
    val review: Boolean,
    val totalPicFlagFields: Int,
    val totalScore: Int,
    val type: String
)
