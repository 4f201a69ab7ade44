/*
 * Holds four strings in properties named by numerals, as a plain data class.
 */
package com.velranex.trackd.Login.model

data class ValuesX(
    val `1`: String,
    val `2`: String,
    val `3`: String,
    val `4`: String
)
