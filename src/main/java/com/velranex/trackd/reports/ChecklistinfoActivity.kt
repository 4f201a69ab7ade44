/*
 * Shows read-only details of a schedule and a checklist (report type), chosen by the "scheduleId"
 * and "reportTypeId" intent extras. onCreate sets up the toolbar and localized labels, then reads
 * the schedule's stored JSON from the local database and fills its name, description, plan,
 * department, site and locations. After that it loads the report type's JSON for the checklist
 * name and description. loadSchLocations adds one inflated row per location id to the ll_loc
 * container.
 */
package com.velranex.trackd.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.TrakdDB
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChecklistinfoActivity : AppCompatActivity() {
    var scheduleid = ""
    var reporttypeid = ""
    /**
     * Maps stored scheduleType codes to display names; it is filled in onCreate before the
     * schedule is read.
     */
    var scheduleTypes: HashMap<String, String> = HashMap()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checklistinfo)
        // The toolbar must be set up after setContentView, because setupToolbar looks up
        // R.id.toolbar in the inflated layout.
        setupToolbar()

        scheduleid =  (intent.getStringExtra("scheduleId").toString())
        reporttypeid = (intent.getStringExtra("reportTypeId").toString())

        val scheduleLabel = findViewById<TextView>(com.pazoinc.app.R.id.tv_scheduleLabel)
        val schedulePlan = findViewById<TextView>(R.id.schedule_plan)
        val departmentsAssigned = findViewById<TextView>(R.id.departments_assigned)
        val site = findViewById<TextView>(R.id.site)
        val locationsAssigned = findViewById<TextView>(R.id.tv_location_header)

        // Each label fills a string resource's format placeholder with the text
        // Global.globalization returns for a term, so the displayed word follows that term's
        // setting.
        scheduleLabel.text= String.format(resources.getString(R.string.schedule),Global.globalization("schedule"))
        schedulePlan.text = String.format(resources.getString(R.string.schedule_plan),Global.globalization("schedule")) + ": "
        departmentsAssigned.text = String.format(resources.getString(R.string.department_assigned),Global.globalization("department")) + ": "
        site.text = String.format(resources.getString(R.string.sitess),Global.globalization("site")) + ": "
        locationsAssigned.text = String.format(resources.getString(R.string.locations_assigned),Global.globalization("locations")) + ": "

        scheduleTypes["1"] = "Daily"
        scheduleTypes["2"] = "Weekly"
        scheduleTypes["3"] = "Adhoc"
        scheduleTypes["4"] = "Monthly"
        scheduleTypes["5"] = "Specific Time"

        if (scheduleid.length>0){
            var scheduleObject = Global.trakdDB.getschedulebyId(scheduleid)
            if (scheduleObject!=null){
                // The schedule row keeps its details as JSON text under "scheduleobj"; optString
                // returns "" for absent fields instead of throwing.
                var schobj = JSONObject(scheduleObject["scheduleobj"])
                findViewById<TextView>(R.id.tv_schedulename).setText(schobj.optString("name"))
                findViewById<TextView>(R.id.tv_schedulename).alpha=0.6f
                var desc = if(schobj.optString("description")=="") "(No Description)" else schobj.optString("description")
                findViewById<TextView>(R.id.tv_scheduledesc).setText(desc)
                findViewById<TextView>(R.id.tv_scheduledesc).alpha=0.6f
                // The code is looked up as a string, so "2" shows "Weekly"; an unlisted code
                // yields null and the TextView shows nothing.
                findViewById<TextView>(R.id.tv_schedulePlan).setText(scheduleTypes[schobj.optString("scheduleType")])

                val departments = schobj.optJSONArray("departments")
                // A department name is shown only when exactly one department is assigned; with
                // none or several, the view keeps its layout text.
                if (departments != null && departments.length()==1){
                    var deptObject = Global.trakdDB.getDepartmentname(departments.getString(0))
                    deptObject?.let{
                        findViewById<TextView>(R.id.tv_deptAssigned).setText(it)
                    }
                }

                var sitesObject = TrakdDB.getInstance(applicationContext).getSitebyId(schobj.optString("siteId"))
                if (sitesObject!=null){
                    // The site name is set only when the site map has a "name" entry.
                    if (sitesObject.containsKey("name")){
                        findViewById<TextView>(R.id.tv_sitename).setText(sitesObject["name"])
                    }
                }

                loadSchLocations(schobj.optJSONArray("locations"))
            }
        }

        if(reporttypeid.length > 0){
            var reporttypeObject = Global.trakdDB.getreporttype(reporttypeid)
            // Without a "reportObj" entry the checklist name and description are left as they are,
            // but the description is still dimmed below.
            if (reporttypeObject.containsKey("reportObj")){
                var checklistobj = JSONObject(reporttypeObject["reportObj"])
                findViewById<TextView>(R.id.tv_checklist_name).setText(checklistobj.optString("name"))
                var desc = if (checklistobj.optString("description") == "") "(No Description)" else checklistobj.optString("description")
                findViewById<TextView>(R.id.tv_checklistdescrip).setText(desc)
            }
            findViewById<TextView>(R.id.tv_checklistdescrip).alpha = 0.6f
        }

    }

    /**
     * Makes the toolbar's up arrow behave like the back button; returning true marks the
     * navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {

        onBackPressed()

        return true
    }

    /**
     * Builds one row per location id; a null or empty array hides the whole ll_loc container
     * instead.
     */
    fun loadSchLocations(schLoc:JSONArray?){
        if (schLoc !=null && schLoc.length()>0){
            for (i in 0 until schLoc.length()){
                val layoutInflater=getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflating with no parent means the row's root layout parameters from XML are not
                // applied, so addView gives it the container's defaults.
                var row=layoutInflater.inflate(R.layout.row_scheduleinfo_location,null) as LinearLayout
                var location :ArrayList<HashMap<String,String>> = ArrayList()

                // If reading the id throws, the stack trace is printed and the list stays empty,
                // so that row's label keeps its layout default.
                try {
                    location = Global.trakdDB.getLocationById(schLoc.getString(i))
                }catch (e:JSONException){
                    e.printStackTrace()
                }

                JSONObject()
                schLoc.optJSONObject(i)
                val locationname = row.findViewById<View>(R.id.tvlov) as TextView
                if (location.isNotEmpty()) {
                    // Only the first match's "locname" is used when the lookup returns several
                    // entries.
                    locationname.setText(location[0]["locname"] + "")
                }

                findViewById<LinearLayout>(R.id.ll_loc).addView(row)

            }

        }
        else {
            findViewById<LinearLayout>(R.id.ll_loc).visibility = View.GONE
        }

    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.let {
            // The title uses the checklist_info format filled with the globalized "checklist"
            // term.
            it.title = String.format(resources.getString(R.string.checklist_info),Global.globalization("checklist"))
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

    }
}
