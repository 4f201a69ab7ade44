/*
 * Holds one entry's answer, group, scoring, review, flag and attachment values in a mutable data
 * class; every property is a nullable var with a default, so an instance can be built with no
 * arguments and filled in later.
 */
package com.velranex.trackd.reports

/**
 * Equality, hashCode and copy cover every constructor property, and copy is shallow. Since value
 * is Any? and conditions is List<Any?>, comparing them relies on the runtime elements' own equals.
 * Defaults are not uniform: the Double scores start at 0.0, but obtainedScore and totalScore are
 * Strings that start as null.
 */
data class CustomValuerv(
    var _id: String? = null,
    var conditions: List<Any?>? = null,
    var conditionId: String? = null,
    var groupName: String? = null,
    var groupDescription: String? = null,
    var value: Any? = null,
    var type: String? = null,
    var groupId: String? = null,
    var label: String? = null,
    var flagValues: List<String>? = emptyList(),
    var questionReview: QuestionReviewrv? = null,
    var isReviewModified: Boolean? = false,
    var obtainedScore: String? = null,
    var totalScore: String? = null,
    var comment: String? = "",
    var attComment: String? = null,
    var attImage: List<String>? = emptyList(),
    var flagInfo: FlagInforv? = null,
    var thisMaxQuestionScore: Double? = 0.0,
    var questionScore: Double? = 0.0,
    var maxGroupScore: Double? = 0.0,
    var groupScore: Double? = 0.0,
    var thisMaxGroupScore: Double? = 0.0,
    var maxQuestionScore: Double? = 0.0,
    var enableScoring: Boolean? = false,
    var allowReviewScoring: Boolean? = false,
    var description: String? = null,
    var refImage: String? = null,
    var allowQuestionReview: Boolean? = false,
    var position: Double? = 0.0,
    var addedForCustomObject: Boolean? = false
)
