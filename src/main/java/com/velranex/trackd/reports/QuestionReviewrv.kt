/*
 * Mutable holder of a latest score, id and reviews; reviews defaults to an empty list, not null.
 */
package com.velranex.trackd.reports

data class QuestionReviewrv(
    var latestScore: LatestScorerv? = null,
    var _id: String? = null,
    var reviews: List<ReviewCustomValueCommentrv>? = listOf()
)
