/*
 * Mutable holder pairing an obtained score with a total score, both nullable strings defaulting to
 * null.
 */
package com.velranex.trackd.reports

data class LatestScorerv(
    var obtainedScore: String? = null,
    var totalScore: String? = null
)
