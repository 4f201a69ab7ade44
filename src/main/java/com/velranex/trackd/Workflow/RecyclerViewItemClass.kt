/*
 * Immutable pair of an integer view value and a display text.
 */
package com.velranex.trackd.Workflow

data class RecyclerViewItemClass(
    val theView: Int,
    val theText: String
)
