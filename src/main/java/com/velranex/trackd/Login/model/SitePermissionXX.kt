/*
 * Immutable record of one site's access: a list of permission entries plus general, siteAdmin_ and
 * viewer_ department lists, each paired with its own accessAllDept flag.
 */
package com.velranex.trackd.Login.model

data class SitePermissionXX(
    val _id: String,
    val accessAllDept: Boolean,
    val departments: List<String>,
    val permissions: List<PermissionX>,
    val siteAdmin_accessAllDept: Boolean,
    val siteAdmin_departments: List<String>,
    val viewer_accessAllDept: Boolean,
    val viewer_departments: List<String>
)
