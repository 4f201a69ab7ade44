/*
 * Holds a site's permissions plus department lists and access-all flags for general, siteAdmin_
 * and viewer_ scopes, with every department list typed as strings.
 */
package com.velranex.trackd.Login.model

data class SitePermissionX(
    val _id: String,
    val accessAllDept: Boolean,
    val departments: List<String>,
    val permissions: List<Permission>,
    val siteAdmin_accessAllDept: Boolean,
    val siteAdmin_departments: List<String>,
    val viewer_accessAllDept: Boolean,
    val viewer_departments: List<String>
)
