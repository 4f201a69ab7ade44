/*
 * Holds one schedule record as a mutable data class whose fields all default, nearly all to null,
 * so it can be built with no arguments and filled in afterwards.
 */
package com.velranex.trackd.reports

/**
 * Only description has a non-null default, so an omitted description reads "-", while an explicit
 * null stays null. The generated equals compares every field, including both _id and id.
 */
data class ScheduleIdrv(
    var escalation: Escalationrv? = null,
    var locations: List<Any?>? = null,
    var departments: List<Departmentrv>? = null,
    var isDeleted: Boolean? = null,
    var isDraftEnabled: Boolean? = null,
    var allowEditingDrafts: Boolean? = null,
    var autoDiscard: Boolean? = null,
    var discardDays: Int? = null,
    var holidays: List<Any?>? = null,
    var skipMonths: List<Any?>? = null,
    var recordLocation: Boolean? = null,
    var default: Boolean? = null,
    var reOpen: Boolean? = null,
    var customEscalation: List<Any?>? = null,
    var slots: List<Slotrv>? = null,
    var _id: String? = null,
    var name: String? = null,
    var description: String?="-",
    var scheduleType: String? = null,
    var reportTypeId: String? = null,
    var clientId: String? = null,
    var siteId: String? = null,
    var createdOn: String? = null,
    var createdOnDefaultTZ: String? = null,
    var __v: Int? = null,
    var holidaySet: Any? = null,
    var availMonths: List<Int>? = null,
    var escalationTime: EscalationTimerv? = null,
    var availDays: List<Int>? = null,
    var id: String? = null
)
