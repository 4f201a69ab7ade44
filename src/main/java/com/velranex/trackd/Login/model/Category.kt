/*
 * Category record linked to a department by departmentId; subCategories are untyped.
 */
package com.velranex.trackd.Login.model

data class Category(
    val _id: String,
    val default: Boolean,
    val departmentId: String,
    val dueTime: Int,
    val subCategories: List<Any>,
    val value: String
)
