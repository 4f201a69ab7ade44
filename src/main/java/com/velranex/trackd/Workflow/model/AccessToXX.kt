/*
 * Pairs an allDepartments flag with a departments list, and ActiveStep embeds it.
 */
package com.velranex.trackd.Workflow.model

data class AccessToXX(
    val allDepartments: Boolean,
    val departments: List<String>
)
