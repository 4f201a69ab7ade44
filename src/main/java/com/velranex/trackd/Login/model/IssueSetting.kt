/*
 * Named issue setting holding custom values and the departments it applies to.
 */
package com.velranex.trackd.Login.model

import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates this serializer, so CustomValue must also be
 * serializable.
 */
@Serializable
data class IssueSetting(
    val _id: String,
    val allDepts: Boolean,
    val customValues: List<CustomValue>,
    val issueRaisedDepts: List<String>,
    val name: String
)
