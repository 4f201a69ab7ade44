/*
 * Holds one workflow comment with its step, sender and receiver fields; getMsgDate reformats time
 * from one Global format to another.
 */
package com.velranex.trackd.Workflow.model

import com.velranex.trackd.Support.Global
import java.text.ParseException

data class Comment(val _id: String, val time: String, val userId: String, val type:
String, val value: String, val typeofvalue: String, val label: String, val stepname: String, val name:
String, val from: String, val to: String) {

/**
 * Declares ParseException so Java callers must handle it.
 */
@Throws(ParseException::class)
fun getMsgDate():String{
    return Global.convertTimeFormatSSZ(time,Global.svtimeFormat3,Global.mobtimeFormat5)
}


}
