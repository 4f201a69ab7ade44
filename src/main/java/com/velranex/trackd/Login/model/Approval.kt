/*
 * Serializable wrapper around one Values; kotlinx.serialization needs Values serializable too.
 */
package com.velranex.trackd.Login.model

import kotlinx.serialization.Serializable

@Serializable
data class Approval(
    val values: Values
)
