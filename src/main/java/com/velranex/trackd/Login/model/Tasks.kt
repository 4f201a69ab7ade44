/*
 * Wraps a single ValuesX instance under the property name values.
 */
package com.velranex.trackd.Login.model

data class Tasks(
    val values: ValuesX
)
