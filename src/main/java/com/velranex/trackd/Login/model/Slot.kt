/*
 * Immutable slot record; date and day are typed Any, so callers must check their runtime type
 * before using them.
 */
package com.velranex.trackd.Login.model

data class Slot(
    val _id: String,
    val date: Any,
    val day: Any,
    val expireOn: String,
    val expireOnDefaultTZ: String,
    val nthTime: Int,
    val nthWeek: Int,
    val slotOn: String,
    val time: String,
    val timeStr: String
)
