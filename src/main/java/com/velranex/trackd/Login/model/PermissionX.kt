/*
 * Wraps one integer _id, with value equality generated from that field alone.
 */
package com.velranex.trackd.Login.model

data class PermissionX(
    val _id: Int
)
