/*
 * Named, ordered grouping that refers to its sites by string identifiers.
 */
package com.velranex.trackd.Login.model

data class SiteGroup(
    val __v: Int,
    val _id: String,
    val clientId: String,
    val createdBy: String,
    val name: String,
    val position: Int,
    val sites: List<String>
)
