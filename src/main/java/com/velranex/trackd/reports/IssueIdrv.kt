/*
 * Mutable holder of ids, user, time, status and creation fields, all nullable; lastReviewed
 * accepts any type.
 */
package com.velranex.trackd.reports

data class IssueIdrv (

    var _id          : String?   = null,
    var userId       : String?   = null,
    var time         : String?   = null,
    var status       : Int?      = null,
    var lastReviewed : Any?      = null,
    var createdOn    : String?   = null,
    var id           : String?   = null

)
