/*
 * Nullable holder for a status, id, modifier and nested IssueIdrv.
 */
package com.velranex.trackd.reports

data class FlagInforv (

    var status     : Int?    = null,
    var _id        : String? = null,
    var issueId    : IssueIdrv?   = null,
    var lastModifiedBy: String? = null

)
