/*
 * All three properties are nullable and default to null, so an instance can be built empty and
 * filled later.
 */
package com.velranex.trackd.reports

data class SiteUserrv(
    var escalation: EscalationrvX?=null,
    var users: List<Any>?=null,
    var _id: String?=null
)
