/*
 * Wraps a single list of user strings, and equality compares list contents.
 */
package com.velranex.trackd.Workflow.model

data class AccessToX(
    val users: List<String>
)
