/*
 * Pairs a group id with its display name and description text.
 */
package com.velranex.trackd.Login.model

data class FieldGroup(
    val _id: String,
    val groupDescription: String,
    val groupName: String
)
