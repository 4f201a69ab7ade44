/*
 * Immutable data class holding one custom value's settings; every property is non-null and must be
 * supplied when it is constructed.
 */
package com.velranex.trackd.reports

/**
 * The List<Any> properties hold untyped elements, so readers must cast each element before they
 * can use it.
 */
data class CustomValue(
    val _id: String,
    val additional_fields: List<Any>,
    val attImageReq: Boolean,
    val blankImageValues: List<Any>,
    val conditions: List<Any>,
    val defaultValue: List<Any>,
    val flagActions: List<Any>,
    val flagOn: List<Any>,
    val flagValues: List<Any>,
    val label: String,
    val required: Boolean,
    val restrictFutureDates: Boolean,
    val restrictPastDates: Boolean,
    val score: Int,
    val type: String,
    val valueScores: List<Int>,
    val values: List<String>
)
