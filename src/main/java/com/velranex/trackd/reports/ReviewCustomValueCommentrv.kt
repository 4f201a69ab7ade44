/*
 * Holds one comment with its author id, time, scores and blob URL, all as mutable, nullable
 * strings.
 */
package com.velranex.trackd.reports

data class ReviewCustomValueCommentrv(var _id: String? = null,
                                      var comment: String? = null,
                                      var userId: String? = null,
                                      var time: String? = null,
                                      var obtainedScore: String? = "",
                                      var totalScore: String? = "",
                                      var blobUrl: String? = "",

)
