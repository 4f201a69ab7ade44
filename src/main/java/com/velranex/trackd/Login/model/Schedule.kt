/*
 * Holds one schedule record as read-only properties, with Kotlin generating equals, hashCode, copy
 * and toString over all twenty-one of them.
 */
package com.velranex.trackd.Login.model

/**
 * Every property is non-null with no default, so callers must supply each one; equality compares
 * slots element by element through Slot's own equals.
 */
data class Schedule(
    val _id: String,
    val allowEditingDrafts: Boolean,
    val createdOn: String,
    val deletedOn: String,
    val departments: List<String>,
    val description: String,
    val expireInterval: Int,
    val holidaySet: String,
    val holidays: List<Int>,
    val isDeleted: Boolean,
    val isDraftEnabled: Boolean,
    val locations: List<String>,
    val name: String,
    val reOpen: Boolean,
    val recordLocation: Boolean,
    val reportTypeId: String,
    val schedulePlan: String,
    val scheduleType: String,
    val siteId: String,
    val skipMonths: List<Int>,
    val slots: List<Slot>
)
