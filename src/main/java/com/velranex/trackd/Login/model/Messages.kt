/*
 * Groups an Approval and a Tasks value into one immutable data holder.
 */
package com.velranex.trackd.Login.model

data class Messages(
    val approval: Approval,
    val tasks: Tasks
)
