/*
 * Carries five integer settings whose names each begin with enable.
 */
package com.velranex.trackd.Login.model

data class Permissions(
    val enableBeat: Int,
    val enableCommunication: Int,
    val enableGps: Int,
    val enableTextOverlay: Int,
    val enableWorkShift: Int
)
