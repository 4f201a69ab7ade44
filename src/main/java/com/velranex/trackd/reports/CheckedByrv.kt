/*
 * Holds one check entry with an id, comment, user and time.
 */
package com.velranex.trackd.reports

data class CheckedByrv(
    var _id: String? = null,
    var comment: String? = null,
    var user: String? = null,
    var time: String? = null
)
