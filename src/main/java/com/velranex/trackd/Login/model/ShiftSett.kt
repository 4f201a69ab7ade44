/*
 * Describes one shift as plain values: its identifiers, start time, duration, start GPS and NFC
 * locations, and tracking flags.
 */
package com.velranex.trackd.Login.model

data class ShiftSett(
    val duration: Int,
    val enableTracking: Boolean,
    val name: String,
    val nfcQrOnly: Boolean,
    val shiftId: String,
    val siteId: String,
    val startGpsLoc: String,
    val startNfcLoc: String,
    val startNfcLocInfo: String,
    val startTime: Int
)
