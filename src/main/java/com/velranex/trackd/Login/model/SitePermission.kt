/*
 * Holds a site's permissions and department access at three scopes; unlike SitePermissionX, the
 * siteAdmin_ and viewer_ department lists are typed List<Any>.
 */
package com.velranex.trackd.Login.model

data class SitePermission(
    val _id: String,
    val accessAllDept: Boolean,
    val departments: List<String>,
    val permissions: List<Permission>,
    val siteAdmin_accessAllDept: Boolean,
    val siteAdmin_departments: List<Any>,
    val viewer_accessAllDept: Boolean,
    val viewer_departments: List<Any>
)
