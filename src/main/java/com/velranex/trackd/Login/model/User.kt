/*
 * Immutable user record with an id, first and last name, and a list of SitePermissionXX entries.
 */
package com.velranex.trackd.Login.model

data class User(
    val _id: String,
    val firstname: String,
    val lastname: String,
    val sitePermissions: List<SitePermissionXX>
)
