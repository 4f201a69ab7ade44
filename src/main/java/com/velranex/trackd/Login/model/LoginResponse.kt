/*
 * Holds a login reply: identifiers, API key, status code and site permissions.
 */
package com.velranex.trackd.Login.model

data class LoginResponse(
    val _id: String,
    val apiKey: String,
    val message: String,
    val name: String,
    val sitePermissions: List<SitePermission>,
    val status: Int,
    val uid: String
)
