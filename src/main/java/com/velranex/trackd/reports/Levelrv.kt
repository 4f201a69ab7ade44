/*
 * Mutable holder of user lists, tag ids, untyped emails, an escalation flag and an id, each
 * nullable and null by default.
 */
package com.velranex.trackd.reports

data class Levelrv(
    var users: List<String>? = null,
    var userTagIds: List<String>? = null,
    var emails: List<Any>? = null,
    var raiseIssueOnEscalation: Boolean? = null,
    var _id: String? = null
)
