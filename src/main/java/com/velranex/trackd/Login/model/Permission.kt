/*
 * Wraps one integer identifier; generated equality and hashing compare only that _id.
 */
package com.velranex.trackd.Login.model

data class Permission(
    val _id: Int
)
