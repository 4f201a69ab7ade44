/*
 * The timeStr, day and time properties accept any value type, so readers must type-check them.
 */
package com.velranex.trackd.reports

data class Slotrv(
    var _id: String?=null,
    var timeStr: Any?=null,
    var day: Any?=null,
    var time: Any?=null
)
