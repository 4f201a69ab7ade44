/*
 * Holds one flag rule as four strings: logic, value, min and max.
 */
package com.velranex.trackd.Login.model

data class FlagOn(
    val logic: String,
    val max: String,
    val min: String,
    val value: String
)
