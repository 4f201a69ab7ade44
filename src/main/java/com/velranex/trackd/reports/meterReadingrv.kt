/*
 * Meter reading record whose five fields are all nullable strings, defaulting to null.
 */
package com.velranex.trackd.reports

data class meterReadingrv(
    var time:String?=null,
    var currentReading:String?=null,
    var previousReading:String?=null,
    var consumption:String?=null,
    var unit:String?=null
)
