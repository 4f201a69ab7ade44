/*
 * Records a department's id and name, plus two boolean classification flags.
 */
package com.velranex.trackd.Login.model

data class Department(
    val _id: String,
    val isCommon: Boolean,
    val isCompliance: Boolean,
    val name: String
)
