/*
 * Holds two synchronous helpers for the attendance dashboard, with no observable state of its own.
 * `filterAttendancceList` loads the attendance slots for a date and site from the local `trakdDB`.
 * It keeps a slot if the slot's settings list the logged-in user, or if the user passes a
 * site/department/usertag access check, and returns only the first kept slot.
 * `insertWeeklyAlarmNotification` reads a check-in and a check-out time from an attendance
 * settings object and schedules a weekly alarm for each on every non-holiday weekday index,
 * storing each alarm id in the database against the attendance id. Both rely on process-wide state
 * in `Global`: the database, login preferences and the site id.
 */
package com.velranex.trackd.AttendanceDashboard

import android.app.Activity
import android.content.Context

import androidx.lifecycle.ViewModel

import com.velranex.trackd.DataModels.slotmodel
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.SupportMethods
import com.velranex.trackd.Support.SupportMethodsKotlin

import org.json.JSONException
import org.json.JSONObject

class AttendanceDashboardViewModel : ViewModel() {
    /**
     * Created along with the ViewModel from `Global.context`. Its `siteId` scopes the slot query,
     * so `Global.context` must be set before this ViewModel is constructed.
     */
    var global: Global = Global(Global.context)

    // Returns at most one slot: the first one the current user is assigned to or has access to
    fun filterAttendancceList(dateSel: String, context: Context): ArrayList<slotmodel> {
        var filterslot = ArrayList<slotmodel>()
        filterslot.clear()
        var slotArrayList: MutableList<slotmodel>? = ArrayList()
        var oldattendanceList = ArrayList<slotmodel>()
        // Queries by the selected date, the current day from `Global` and the site id. A null or
        // empty result skips the loop and yields an empty list.
        slotArrayList = Global.trakdDB
            .getAttendanceSlots(dateSel, Global.getCurrentDay(), global.siteId, null)
        val supportMethods = SupportMethodsKotlin()
        if (slotArrayList != null && slotArrayList!!.size > 0) {
            for (i in 0 until slotArrayList!!.size) {
                var rootJsonObj: JSONObject? = null
                try {
                    // If the settings text is not valid JSON, `rootJsonObj` stays null. The slot
                    // then falls through to the access check instead of being dropped.
                    rootJsonObj = JSONObject(slotArrayList!![i].attendanceSettingsObj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // A slot whose userIds array lists the current user is kept; any other slot goes
                // through the site/department access check.
                if (rootJsonObj != null && rootJsonObj.has("userIds") && rootJsonObj.optJSONArray("userIds") != null && SupportMethods.convertStringToArrayList(
                        rootJsonObj.optJSONArray("userIds").toString()
                    ).contains(Global.loginPref.getString("userid", ""))
                ) {
                    oldattendanceList.add(slotArrayList!![i])
                } else {
                    val jsonObject = JSONObject()
                    try {
                        val portal_site_ids: ArrayList<String?> =
                            SupportMethods.convertStringToArrayList(slotArrayList!![i].attendanceSiteIds)
                        val portal_department_ids: ArrayList<String?> =
                            SupportMethods.convertStringToArrayList(slotArrayList!![i].attendanceDeptIds)
                        val usertag_ids: ArrayList<String?> =
                            SupportMethods.convertStringToArrayList(slotArrayList!![i].attendanceUserTagIds)
                        // The `usertags` key is added only when at least one tag id exists, so the
                        // access check sees no `usertags` entry for untagged slots.
                        if (usertag_ids != null && usertag_ids.size > 0) {
                            jsonObject.put("usertags", usertag_ids)
                        }
                        jsonObject.put("sites", portal_site_ids)
                        jsonObject.put("departments", portal_department_ids)
                        jsonObject.put("alldepartment", false)
                        if (supportMethods.checkForSiteDepartmetUserAccess(
                                jsonObject,
                                context as Activity
                            )
                        ) {
                            oldattendanceList.add(slotArrayList!![i])
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // The database's row order decides the winner. For example, if the second and third of
        // three slots both match, only the second is returned.
        if (oldattendanceList.size > 0) {
            filterslot.clear()
            filterslot.add(oldattendanceList[0])
        }
        return filterslot
    }

    // Schedules weekly check-in and check-out alarms for every weekday that is not a holiday
    fun insertWeeklyAlarmNotification(
        attendanceObj: JSONObject,
        slotmodeldata: slotmodel?,
        context: Context
    ) {
        try {
            val holidyas =
                attendanceObj.optJSONObject("settings").optJSONArray("holidays")
            val attendanceId =
                attendanceObj.optJSONObject("settings").optString("_id")
            // `getString` throws `JSONException` when "name" is absent. That exception is caught
            // below before any alarm is scheduled, so nothing is inserted.
            val attendanceName =
                attendanceObj.optJSONObject("settings").getString("name")
            // Each index 0 through 6 is tested against the holidays array's JSON text as a
            // substring. With holidays [0,6] the text is "[0,6]", so indices 0 and 6 are skipped
            // and five indices each get two alarms.
            for (i in 0..6) {
                if (!holidyas.toString().contains("" + i)) {
                    // Only the first entry of the `checkIn` array is used. Its `timeStr` is passed
                    // with type 1, while the checkout call below passes 2, and that number is the
                    // only difference between the two calls.
                    val attendanceTimeObjCheckin =
                        attendanceObj.optJSONObject("settings")
                            .optJSONArray("checkIn").optJSONObject(0)
                    val attendanceCheckinTimeStr =
                        attendanceTimeObjCheckin.optString("timeStr")
                    val alarmid = SupportMethods().TriggerNotificationAlarmWeeklyForAttendance(
                        attendanceCheckinTimeStr,
                        attendanceName,
                        i.toString() + "",
                        attendanceId,
                        1,
                        context, slotmodeldata
                    )
                    // One row is stored per scheduled alarm, keyed by attendance id. A week with
                    // no holidays therefore adds fourteen rows per call, and calling again for the
                    // same attendance adds another set.
                    Global.trakdDB
                        .insertAttendanceNotification(attendanceId, alarmid.toString() + "")

                    val attendanceTimeObjCheckout =
                        attendanceObj.optJSONObject("settings")
                            .optJSONArray("checkOut").optJSONObject(0)
                    val attendanceCheckoutTimeStr =
                        attendanceTimeObjCheckout.optString("timeStr")
                    val alarmidcheckout = SupportMethods().TriggerNotificationAlarmWeeklyForAttendance(
                        attendanceCheckoutTimeStr,
                        attendanceName,
                        i.toString() + "",
                        attendanceId,
                        2,
                        context, slotmodeldata
                    )
                    Global.trakdDB
                        .insertAttendanceNotification(attendanceId, alarmidcheckout.toString() + "")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
