/*
 * Holds the same names as User but has no _id, and its permission list holds SitePermissionX
 * rather than SitePermissionXX.
 */
package com.velranex.trackd.Login.model

data class UserProfile(
    val firstname: String,
    val lastname: String,
    val sitePermissions: List<SitePermissionX>
)
