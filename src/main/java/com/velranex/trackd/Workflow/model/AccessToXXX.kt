/*
 * Has the same shape as AccessToX but is a distinct type, so the two never compare equal.
 */
package com.velranex.trackd.Workflow.model

data class AccessToXXX(
    val users: List<String>
)
