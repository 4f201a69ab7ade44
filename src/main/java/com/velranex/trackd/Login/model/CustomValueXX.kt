/*
 * Groups one custom field's settings, such as type, label, values, scores, flag rules, conditions
 * and image requirements, into a single record of read-only properties.
 */
package com.velranex.trackd.Login.model

/**
 * As a data class, two instances with equal properties compare equal, and their lists are compared
 * element by element.
 */
data class CustomValueXX(
    val _id: String,
    val additional_fields: List<AdditionalField>,
    val attImageReq: Boolean,
    val blankImageValues: List<String>,
    val conditions: List<Condition>,
    val defaultValue: List<String>,
    val description: String,
    val flagActions: List<FlagAction>,
    val flagOn: List<FlagOn>,
    val flagValues: List<String>,
    val groupId: String,
    val label: String,
    val refImage: String,
    val required: Boolean,
    val score: Float,
    val type: String,
    val valueScores: List<Float>,
    val values: List<String>
)
