/*
 * Status and msg pair, both mutable nullable strings that default to null.
 */
package com.velranex.trackd.reports

data class shareChecklistModel(
    var status:String?=null,
    var msg:String?=null
)
