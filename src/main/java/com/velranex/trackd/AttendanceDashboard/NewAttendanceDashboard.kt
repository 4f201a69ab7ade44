/*
 * Shows the attendance slots for the date held in dateSel. onCreate hides the unrelated dashboard
 * widgets, sets up the side drawer and sends a network request. On success, the response replaces
 * the locally stored attendance data, and the view model's filtered list is then loaded into a
 * ListView. Tapping an attendance row either opens a map screen with that slot or shows the slot's
 * times in a dialog. The slotslist field is shared by the request callback and the click handler,
 * so a tap reads whatever list the last refresh produced. While this screen is in front,
 * Global.isAttendanceDashboardOpened is true.
 */
package com.velranex.trackd.AttendanceDashboard

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView.OnItemClickListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.github.clans.fab.FloatingActionMenu
import com.mxn.soul.flowingdrawer_core.FlowingView
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout
import com.velranex.trackd.Activities.HmsMapActivity
import com.velranex.trackd.Adapter.ScheduleCounterAdapter
import com.velranex.trackd.DataModels.slotmodel
import com.velranex.trackd.Interface.RequestListener
import com.velranex.trackd.Menu.NewMenuFragment
import com.velranex.trackd.R
import com.velranex.trackd.Support.AsyncRequestHandler
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.SupportMethods
import com.velranex.trackd.reports.MapsActivity

import cz.msebera.android.httpclient.Header

import org.json.JSONException
import org.json.JSONObject

class NewAttendanceDashboard : AppCompatActivity() {
    /**
     * Set to a new empty list at the start of each getAttendanceList call and replaced on success
     * by the view model's result. The adapter receives this same list, so a row position in the
     * ListView is the index used here.
     */
    var slotslist: ArrayList<slotmodel>? = null
    var schedulesadapter: ScheduleCounterAdapter? = null
    /**
     * Created in onCreate before getAttendanceList or any listener can run. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var global: Global
    var ivpazologo: ImageView? = null
    var burgerlayout: RelativeLayout? = null
    lateinit var viewModel: AttendanceDashboardViewModel
    /**
     * Assigned only once, in onCreate. Every later refresh reuses that same value for both the
     * stored-slot lookup and the view model filter.
     */
    var dateSel = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_dashboard)
        // Set as the first step of setup. onResume sets it again and onPause clears it.
        Global.isAttendanceDashboardOpened = true
        ivpazologo = findViewById<View>(R.id.ivpazologo) as ImageView
        ivpazologo!!.visibility = View.VISIBLE
        global = Global(applicationContext)
        // This must be set before getAttendanceList runs below, because the success callback reads
        // dateSel.
        dateSel = Global.getCurrTimeFormat(Global.mobtimeFormat5)
        viewModel = AttendanceDashboardViewModel()
        // Must follow setContentView, since it looks up views in that layout. It makes the list
        // visible, but getAttendanceList hides it again until data arrives.
        hideViews()
        // Assigns Global.mLeftDrawerLayout, which the burger click handler calls toggle on, so it
        // has to run before that listener can fire.
        loadSideBar()
        // The cast is to a nullable type, so a layout without this view leaves burgerlayout null
        // and the check below skips the listener.
        burgerlayout = findViewById<View>(R.id.burgerlayout) as RelativeLayout?
        val tverrortabs = findViewById<View>(R.id.tverrortabs) as TextView
        tverrortabs.text = "Loading " + Global.globalization("Schedules") + "..."

        getAttendanceList()
        val layRefresh = findViewById<View>(R.id.layrefresh) as RelativeLayout
        layRefresh.setOnClickListener {
            // A refresh first runs the settings check with true in the third position, the same
            // slot onResume fills with the open flag, then requests the list again.
            SupportMethods.checkForSettingsChange(this, global, true)
            getAttendanceList()
        }

        if (burgerlayout != null) {
            burgerlayout!!.setOnClickListener {
                Global.mLeftDrawerLayout.toggle()
            }
        }

        val listView = findViewById<View>(R.id.mainlistview) as ListView
        // The position i indexes slotslist directly. Rows whose rowtype is not "attendance" do
        // nothing. Any exception thrown here, such as from a null list or an index out of range,
        // ends in the toast.
        listView.onItemClickListener = OnItemClickListener { parent, view, i, l ->
            try {
                if (slotslist!![i].rowtype == "attendance") {
                    // Navigation needs all three conditions. The comparison with true treats a
                    // null flag as not allowed. For example, an attendanceReportId of "noreport"
                    // skips navigation and opens the times dialog instead.
                    if (slotslist!![i].isAttendanceSubmissionAllowed == true && slotslist!![i].attendanceReportId != null && slotslist!![i].attendanceReportId != "noreport") {
                        AttendanceNavigation(i)
                    } else {
                        // Shows the slot's times together with its local description instead of
                        // opening the map.
                        Global.ScheduleTimeDialog(
                            this@NewAttendanceDashboard,
                            slotslist!![i].times,
                            slotslist!![i].attendanceLocalDesciption
                        )
                    }
                }
            } catch (e: Exception) {
                Toast.makeText(this@NewAttendanceDashboard, "Please try again", Toast.LENGTH_SHORT).show()
            }
        }
        // The bottom shadow's height is forced to 0 so it takes no space. requestLayout makes the
        // changed params take effect.
        val btmShadow = findViewById<View>(R.id.btmshadow) as LinearLayout
        val `param` = btmShadow.layoutParams
        `param`.height = 0
        btmShadow.requestLayout()
    }

    /**
     * Both outcomes pass the same index on, so the slot chosen on the list is the one sent to the
     * map screen. Any exception here only shows a toast.
     */
    private fun AttendanceNavigation(i: Int) {
        try {
            // Check for automatic time setting
            if (global.checkForAutomaticTime(this@NewAttendanceDashboard) == 0) {
                Global.showTimesettingsAlert(this, this@NewAttendanceDashboard)
                return
            }

            // Fetch the early checkout availability
            val isEarlyCheckoutAvailable = slotslist!![i].isEarlyCheckoutAvailabel

            if (isEarlyCheckoutAvailable) {
                // Show an early attendance dialog if early checkout is available
                showEarlyAttendanceDialog(i)
            } else {
                // Navigate to the map activity if no early checkout is available
                navigateToMapActivity(i)
            }
        } catch (e: Exception) {
            Toast.makeText(this@NewAttendanceDashboard, "Please try again", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * OK goes on to the map screen with the same index. Cancel only dismisses the dialog, leaving
     * the user on the list.
     */
    fun showEarlyAttendanceDialog(i: Int) {
        val builder = AlertDialog.Builder(this@NewAttendanceDashboard)
        builder.setMessage("Early checkout, do you want to checkout")
        builder.setPositiveButton("OK") { dialog, _ ->
            navigateToMapActivity(i)
        }
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    fun navigateToMapActivity(i: Int) {
        val intent: Intent
        // Uses MapsActivity when Google Play services are available, otherwise HmsMapActivity.
        // Both receive the same extra.
        intent = if (SupportMethods.isGooglePlayServicesAvailable(applicationContext)) {
            Intent(
                this@NewAttendanceDashboard,
                MapsActivity::class.java
            )
        } else {
            Intent(
                this@NewAttendanceDashboard,
                HmsMapActivity::class.java
            )
        }
        // This putExtra overload compiles only because slotmodel is Serializable or Parcelable.
        // The receiving activity reads the slot back under the key "attendanceModel".
        intent.putExtra("attendanceModel", slotslist!![i])
        startActivity(intent)
        overridePendingTransition(R.anim.closefrom, R.anim.closeto)
    }

    /**
     * Reuses a NewMenuFragment already in the container, such as one the fragment manager
     * restored, and adds a new one only when none is found. The also block stores that new
     * instance in mContent, so setMenuFragment receives it even though commit runs later.
     */
    fun loadSideBar() {
        Global.mLeftDrawerLayout = findViewById<View>(R.id.id_drawerlayout_newdash) as LeftDrawerLayout
        val fm = supportFragmentManager
        var mContent = fm.findFragmentById(R.id.id_container_menu) as NewMenuFragment?
        val rlSide = findViewById<View>(R.id.sv) as FlowingView
        if (mContent == null) fm.beginTransaction()
            .add(R.id.id_container_menu, NewMenuFragment().also { mContent = it }).commit()
        Global.mLeftDrawerLayout.setFluidView(rlSide)
        Global.mLeftDrawerLayout.setMenuFragment(mContent)
    }

    /**
     * Shows the loading text, hides the list and resets slotslist, then sends apiKey and siteId to
     * the DraftList link. The list only becomes visible again when a success response yields at
     * least one slot.
     */
    fun getAttendanceList() {
        val tverrortabs = findViewById<View>(R.id.tverrortabs) as TextView
        tverrortabs.visibility = View.VISIBLE
        val listView = findViewById<View>(R.id.mainlistview) as ListView
        listView.visibility = View.GONE
        slotslist = ArrayList<slotmodel>()
        global.isNetworkAvailable()
        val reqparams = JSONObject()
        // A JSONException is only logged. The request is still sent with whatever keys were added
        // before the failure.
        try {
            reqparams.put("apiKey", global.apikey)
            reqparams.put("siteId", global.siteId)
            reqparams.put("workflows", 1)
            reqparams.put("allworkflows", 0)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AsyncRequestHandler.getInstance().makeRequest(
            reqparams,
            Global.formatLink(Global.DraftList),
            applicationContext,
            object : RequestListener {

                override fun onSuccess(
                    statuscode: Int,
                    headers: Array<Header>,
                    response: JSONObject
                ) {
                    // A missing status gives an empty string, which fails the "1" check below and
                    // leads to the no-schedules text.
                    val resStatus = response.optString("status")
                    if (resStatus != null) {
                        // Only status "1" changes local data. Stored attendance is deleted first.
                        // The stopUserActions preference is written back to false with commit,
                        // which saves it synchronously.
                        if (resStatus.equals("1")) {
                            Global.trakdDB.deleteAttendanceData()
                            Global.loginPref.edit().putBoolean("stopUserActions", false).commit()
                            // If "attendance" is missing or empty, the attendance data just
                            // deleted stays gone, the filter is not called, and the no-schedules
                            // text is shown.
                            if (response.optJSONObject("attendance") != null && response.optJSONObject(
                                    "attendance"
                                ).length() > 0
                            ) {
                                val attendanceSettings =
                                    response.optJSONObject("attendance")
                                // Without a "settings" object the database is not refilled, but
                                // the filter at the end of this branch still runs against what is
                                // stored.
                                if (attendanceSettings != null && response.optJSONObject("attendance")
                                        .length() > 0 && response.optJSONObject("attendance")
                                        .optJSONObject("settings") != null
                                ) {
                                    try {
                                        // When checklists are present, the delete runs with the
                                        // same array before the insert, so the two calls always
                                        // see identical input.
                                        if (response.optJSONObject("attendance")
                                                .optJSONArray("checklists") != null
                                            && response.optJSONObject("attendance")
                                                .optJSONArray("checklists").length() > 0
                                        ) {
                                            Global.trakdDB.deleteReportTypeWithReportId(
                                                response.optJSONObject("attendance")
                                                    .optJSONArray("checklists")
                                            )
                                            Global.trakdDB.insertreporttypesnew(
                                                response.optJSONObject("attendance")
                                                    .optJSONArray("checklists")
                                            )
                                        }
                                        Global.trakdDB.insertAttendance(
                                            response.optJSONObject(
                                                "attendance"
                                            )
                                        )
                                        // Existing attendance notifications are cleared through
                                        // SupportMethods and in the database before a weekly alarm
                                        // is scheduled.
                                        SupportMethods.removeAttendanceNotifications(
                                            applicationContext
                                        )
                                        Global.trakdDB.deleteAllAttendanceNotification()
                                        // Only the first slot of this lookup is used, and only to
                                        // schedule the weekly alarm. An empty or null result skips
                                        // the alarm.
                                        val slotsList: ArrayList<slotmodel>? =
                                            Global.trakdDB.getAttendanceSlots(
                                                dateSel,
                                                Global.getCurrentDay(),
                                                global.siteId,
                                                null
                                            )
                                        if (slotsList != null && slotsList.size > 0)
                                            viewModel.insertWeeklyAlarmNotification(
                                                response.optJSONObject(
                                                    "attendance"
                                                ), slotsList[0], applicationContext
                                            )
                                    } catch (e: Exception) {
                                        // Any exception in this block is only logged. Filtering
                                        // below still runs, so a partial write shows whatever the
                                        // filter then returns.
                                        e.printStackTrace()
                                    }
                                }

                                // Replaces slotslist with the filtered result. A null or empty
                                // result leaves the list hidden and shows the no-schedules text.
                                slotslist = viewModel.filterAttendancceList(dateSel, this@NewAttendanceDashboard)
                                if (slotslist != null && slotslist!!.size > 0) {
                                    // A new adapter is built on each successful refresh, wrapping
                                    // the same list the click handler indexes.
                                    schedulesadapter = ScheduleCounterAdapter(
                                        this@NewAttendanceDashboard,
                                        slotslist, this@NewAttendanceDashboard
                                    )
                                    val listView = findViewById<View>(R.id.mainlistview) as ListView
                                    listView.adapter = schedulesadapter
                                    schedulesadapter!!.notifyDataSetChanged()
                                    tverrortabs.visibility = View.GONE
                                    listView.visibility = View.VISIBLE
                                } else {
                                    // Fills the NoUpcomingSchedules format string with the
                                    // globalized word "Schedules". The two else branches below
                                    // produce the same text.
                                    tverrortabs.text = String.format(
                                        resources.getString(R.string.NoUpcomingSchedules),
                                        Global.globalization("Schedules")
                                    )
                                }
                            } else {
                                tverrortabs.text = String.format(
                                    resources.getString(R.string.NoUpcomingSchedules),
                                    Global.globalization("Schedules")
                                )
                            }
                        } else {
                            tverrortabs.text = String.format(
                                resources.getString(R.string.NoUpcomingSchedules),
                                Global.globalization("Schedules")
                            )
                        }
                    }
                }

                override fun onFailure(
                    statuscode: Int,
                    headers: Array<Header>,
                    errorres: JSONObject
                ) {
                    // Only a 401 clears local records. Any failure replaces the "Loading" text
                    // with an error message.
                    tverrortabs.text = "something went wrong please refresh"
                    if (statuscode == 401) {
                        global.addAnalytics(
                            "Logout",
                            applicationContext,
                            "401 Unauthorized Credentials get draft list",
                            "New Dashboard page"
                        )
                        // This runs only after the "Logout" analytics event has been recorded, so
                        // the event is logged before local records are cleared.
                        global.deleteAllRecords(applicationContext)
                    }
                }

                override fun onFailureThrowable(
                    statuscode: Int,
                    headers: Array<Header>,
                    errorres: String,
                    t: Throwable
                ) {
                    // This path replaces the "Loading" text with an error message on any failure.
                    tverrortabs.text = "something went wrong please refresh"
                    // Same 401 handling as onFailure, so both failure paths log the same analytics
                    // event and clear the same records.
                    if (statuscode == 401) {
                        global.addAnalytics(
                            "Logout",
                            applicationContext,
                            "401 Unauthorized Credentials get draft list",
                            "New Dashboard page"
                        )
                        global.deleteAllRecords(applicationContext)
                    }
                }
            })
    }

    /**
     * Hides the floating action menu, the heading, the message, issue, checklist and notification
     * sections and the department filter. It also sets each counter text to "-", leaving this
     * screen as a single list.
     */
    fun hideViews() {
        val mFloatingActionMenu = findViewById<View>(R.id.fac_dashboard) as FloatingActionMenu
        mFloatingActionMenu.visibility = View.GONE
        val headLayout = findViewById<View>(R.id.headingLayout) as LinearLayout
        headLayout.visibility = View.GONE
        val laymsgs = findViewById<View>(R.id.laymsgs) as LinearLayout
        laymsgs.visibility = View.GONE
        val layissues = findViewById<View>(R.id.layissues) as LinearLayout
        layissues.visibility = View.GONE
        val laychecklist = findViewById<View>(R.id.laychecklist) as LinearLayout
        laychecklist.visibility = View.GONE
        val laynotifications = findViewById<View>(R.id.laynotifications) as LinearLayout
        laynotifications.visibility = View.GONE
        val tvtodays = findViewById<View>(R.id.tvtodays) as TextView
        tvtodays.text = "-"
        val tvflagscount = findViewById<View>(R.id.tvflagscount) as TextView
        tvflagscount.text = "-"
        val tvcommentscount = findViewById<View>(R.id.tvcommentscount) as TextView
        tvcommentscount.text = "-"
        val tvmissedcount = findViewById<View>(R.id.tvmissedcount) as TextView
        tvmissedcount.text = "-"
        val tvreviewpendingcount = findViewById<View>(R.id.tvreviewpendingcount) as TextView
        tvreviewpendingcount.text = "-"
        val listView = findViewById<View>(R.id.mainlistview) as ListView
        // Shown here, but getAttendanceList, called later in onCreate, hides it again until data
        // arrives.
        listView.visibility = View.VISIBLE
        val imgFilter = findViewById<View>(R.id.deptfilter) as ImageView
        imgFilter.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        Global.isAttendanceDashboardOpened = true
        // The flag was set to true on the line above, so this call always receives true, the same
        // value the refresh button passes.
        SupportMethods.checkForSettingsChange(this, global, Global.isAttendanceDashboardOpened)
    }

    override fun onPause() {
        super.onPause()
        // Cleared on every pause, so the flag is false whenever this activity is not in front.
        Global.isAttendanceDashboardOpened = false
    }
}
