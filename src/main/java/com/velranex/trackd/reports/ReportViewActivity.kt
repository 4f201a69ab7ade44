/*
 * Shows one submitted checklist report, with its questions, answers, attachments and flags, and
 * lets the user review it, share it, comment on it and act on its flags. At start the activity
 * chooses the site id in Global.siteidfrommultisite. When a deep link points at another site, it
 * first switches the app's settings to that site. It then fetches the report through
 * ReportViewViewModel and binds its custom values to a RecyclerView whose clicks come back through
 * onRecycleItemClick. After a successful comment, flag resolve or edited image, the activity calls
 * loadReportDetails again, so every action ends by reloading the whole report.
 */
package com.velranex.trackd.reports

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.velranex.trackd.Checklist.AttachChecklistActivitry
import com.velranex.trackd.Checklist.FileDocActivity
import com.velranex.trackd.Documents.VideoStreamActivity
import com.velranex.trackd.Issues.IssueConversation
import com.velranex.trackd.Issues.NewIssue
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.Global.globalization
import com.velranex.trackd.Support.Global.isImageAvailabelEdited
import com.velranex.trackd.Support.Global.siteidfrommultisite
import com.velranex.trackd.Support.SettingsLoader
import com.velranex.trackd.databinding.ActivityReportViewBinding
import com.velranex.trackd.reportComment.View.ReportCommentsActivity

import java.io.Serializable
import java.util.HashMap
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is the click listener for the custom-value adapter, so each row tap comes back to
 * onRecycleItemClick with the tapped view and its CustomValuerv.
 */
class ReportViewActivity : AppCompatActivity(), CustomValueRecViewClickListener {

    lateinit var global: Global
    lateinit var binding: ActivityReportViewBinding

    var comment_report: ImageView? = null
    private var toolbar: Toolbar? = null
    private var reason: EditText? = null
    /**
     * Set only when the "fromnotification" extra is exactly "true". The shown code only writes
     * this flag.
     */
    var fromnotification : Boolean = false
    /**
     * Holds the progress dialog shown while another site's settings load. Only loadDialog sets it,
     * and the settings callbacks dismiss it.
     */
    var loaddialog : ProgressDialog? = null

    /**
     * Sent with share, comment, review and flag requests. Each of them uses this id rather than
     * the id inside the loaded response.
     */
    var reportId = ""
    /**
     * One JSON object kept for the whole activity. Each share puts the same three keys again, so
     * the values from the last attempt replace earlier ones.
     */
    val jsonObjectShare = JSONObject()
    /**
     * Starts at 1 and is never changed in this class, so onBackPressed always takes its finish
     * branch.
     */
    var isdetailedreportopened = 1

    private val viewModel: ReportViewViewModel by viewModels()

    /**
     * Replaced by each successful load. Until then it is an empty response, and the options menu
     * reads report names from it with safe calls.
     */
    var reportResponse: ReportViewResponserv = ReportViewResponserv()
    /**
     * Values checked against the URL extension in loadTypeOnurl. A match opens the document
     * viewer; anything else that is not an image opens the video player.
     */
    var types = arrayOf(
        "pdf",
        "sheet",
        "xls",
        "excel",
        "presentation",
        "powerpoint",
        "document",
        "docx",
        "msword",
        "ppt",
        "pptx",
        "text/plain",
        "xlsx",
        "txt",
        "doc"
    )

    /**
     * Used to turn CustomValuerv items into JSON strings for intents and for JSONObject parsing.
     */
    val gson = Gson()

    /**
     * The site id must be in Global.siteidfrommultisite before loadReportDetails runs, because
     * that method stops the screen when it is null. That is why each branch below sets it first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        global = Global(applicationContext)
        // When the extra is missing, Kotlin's toString on null gives the text "null", so reportId
        // is never null.
        reportId = intent.getStringExtra("reportId").toString()


        // A notification opens the report under the currently stored site.
        if (intent.getStringExtra("fromnotification") != null && intent.getStringExtra("fromnotification") == "true") {
            fromnotification = true
            Global.siteidfrommultisite = global.siteId
        }

        // The data binding gets the view model and this lifecycle owner so that bound fields
        // update from the view model's observables.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_report_view)
        binding.reportviewDataModel = viewModel
        binding.lifecycleOwner = this

        setupToolbar()

        // Label texts are built from globalization terms with fixed suffixes. For example,
        // "Checklist" becomes "<term> ID".
        findViewById<TextView>(R.id.tv_siteSelect).text = globalization("Site") + ": "
        findViewById<TextView>(R.id.tv_siteCode).text = globalization("Site") + "Code: "
        findViewById<TextView>(R.id.tv_checklistIdLabel).text = globalization("Checklist") + " ID"
        findViewById<TextView>(R.id.tv_scheduleLabel).text = globalization("Schedule")
        findViewById<TextView>(R.id.tv_deptAssignedLabel).text = globalization("Department") + " Assigned:"
        findViewById<TextView>(R.id.tv_locationLabel).text = globalization("Location: ")
        findViewById<TextView>(R.id.tv_schedulePlanLabel).text = globalization("schedule") + " Plan:"
        findViewById<TextView>(R.id.tv_flagraisedlabel).text = globalization("Flags") + " Raised"

        // This fallback applies only when the localized "Schedule" label comes back with no
        // characters.
        if (findViewById<TextView>(R.id.tv_scheduleLabel).text.length <= 0) {
            findViewById<TextView>(R.id.tv_scheduleLabel).text = "(No Description)"
        }

        // A deep link carries its own siteId. If that differs from the stored site, ChangeDialog
        // switches settings, and the report loads only after the switch. Otherwise the report
        // loads at once.
        if (intent.getStringExtra("deeplink") != null && intent.getStringExtra("deeplink")
                .equals("true")
        ) {
            val siteId = intent.getStringExtra("siteId")
            Global.siteidfrommultisite = siteId
            if (!siteId.equals(global.getSiteId())) {
                ChangeDialog(siteId)
            } else {
                loadReportDetails()
            }
        } else {
            loadReportDetails()
        }


    }

    /**
     * Fetches the report and binds it. It is also the reload path after comments, flag resolves,
     * site changes and image edits, so it must be safe to call many times.
     */
    fun loadReportDetails() {
        // Without a chosen site there is nothing to query. The user is asked to select one and the
        // screen closes.
        if (Global.siteidfrommultisite ==null){
            Toast.makeText(applicationContext,"Select "+globalization("Site"),Toast.LENGTH_SHORT).show()
            finish()
            return
        }


        // The request uses the API key, the chosen site, the report id and the app version. It
        // returns LiveData that is observed below.
        val response = viewModel.getReportDetailsVm(
            global.apikey,
            siteidfrommultisite,
            reportId,
            applicationContext,
            global.versionName
        )
        // Success needs status "1" and a non-null report list. Anything else, including a null
        // response, shows an error and closes the screen.
        response.observe(this, Observer { responserv ->
            if (responserv != null && responserv.status == "1" && responserv.report != null) {
                // The score, the cached reportResponse and the processed details are set before
                // permissiontoReview runs, because that check reads view-model state.
                viewModel.updateReportScore(responserv)
                reportResponse = responserv
                viewModel.processReportDetails(responserv, applicationContext)

                // Runs on every successful load, so the review bar's visibility follows the latest
                // report data.
                permissiontoReview()


                //setup recyclerView
                binding.rcReport.apply {
                    layoutManager = LinearLayoutManager(applicationContext)
                    setHasFixedSize(true)

                    // Only the first report in the list is shown. If its customValues is null, the
                    // !! throws here.
                    adapter = ReportViewCustomValAdapter(responserv.report?.get(0)?.customValues!!,this@ReportViewActivity)
                }
            } else {
                Toast.makeText(applicationContext, "Error in loading report", Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        })

        // Observers are removed before one is added again. This way repeated reloads leave a
        // single scroll observer, and one event does not scroll several times.
        viewModel.todoLiveData.removeObservers(this)
        viewModel.todoLiveData.observe(this) { position ->
            binding.rcReport.smoothSnapToPosition(position.position)
        }
    }

    /**
     * Smooth-scrolls to an adapter position. By default it uses SNAP_TO_START, so the target row
     * lines up with the top edge instead of stopping at the nearest visible edge.
     */
    fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
        val smoothScroller = object : LinearSmoothScroller(this.context) {
            override fun getVerticalSnapPreference(): Int = snapMode
            override fun getHorizontalSnapPreference(): Int = snapMode
        }
        smoothScroller.targetPosition = position
        layoutManager?.startSmoothScroll(smoothScroller)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_share_info_submitted_checklist, menu)
        return true
    }

    /**
     * Handles the three menu actions: toggle between the question list and the info panel, share
     * by email, and open report comments. Unknown items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        return when (id) {

            // The two panes are toggled as opposites. One is VISIBLE and the other GONE, and the
            // current state is read from report_content's visibility.
            R.id.detailedreportinfo -> {
                if (findViewById<CoordinatorLayout>(R.id.report_content).visibility == View.VISIBLE) {
                    findViewById<CoordinatorLayout>(R.id.report_content).visibility = View.GONE
                    findViewById<ScrollView>(R.id.reportInfo).visibility = View.VISIBLE
                    // While the info panel shows, the toggle field holds the report name. Going
                    // back to the list, it switches to the schedule name.
                    viewModel.notifyStringDataChange(viewModel.toogleField,reportResponse.report?.get(0)?.reportName)
                } else {
                    findViewById<CoordinatorLayout>(R.id.report_content).visibility = View.VISIBLE
                    findViewById<ScrollView>(R.id.reportInfo).visibility = View.GONE
                    viewModel.notifyStringDataChange(viewModel.toogleField,reportResponse.report?.get(0)?.scheduleId?.name)

                    // The review bar is checked again when the question list comes back into view.
                    permissiontoReview()
                }
                true
            }

            // Builds a dialog that asks for comma-separated emails. The share request is sent only
            // if every address passes isValidEmail.
            R.id.detailedreportshare -> {
                val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(this)
                val inflater: LayoutInflater = layoutInflater
                val dialogView: View = inflater.inflate(R.layout.dialog_share_checklist, null)
                builder.setView(dialogView)
                val alertDialog  = builder.create()
                alertDialog.show()
                val sharedReport  = dialogView.findViewById<TextView>(R.id.sharechecklist)
                val cancelsharechecklist  = dialogView.findViewById<TextView>(R.id.cancelsharechecklist)
                val etemail = dialogView.findViewById<TextView>(R.id.etemail)
                cancelsharechecklist.setOnClickListener {
                    alertDialog.dismiss()

                }
                //shareIt
                sharedReport.setOnClickListener {

                    // The raw text, spaces included, is what goes to the server. Trimming is
                    // applied only for validation.
                    val email = etemail.text.toString()
                    val emails = email.split(",")

                    var status = true
                    for (i in 0..emails.size - 1) {
                        if (!isValidEmail(emails[i].trim())) {
                            status = false
                        }
                    }

                    if (status == true) {
                        jsonObjectShare.put("apiKey", global.apikey)
                        jsonObjectShare.put("email", email)
                        jsonObjectShare.put("reportId", reportId)

                        val jsonObjectStringShare = jsonObjectShare.toString()
                        // The dialog closes right after the call starts. The result is reported
                        // later only by toast.
                        viewModel.callShareApi(jsonObjectStringShare).observe(this){responseModel ->
                            if (responseModel.status == "1"){
                                Toast.makeText(applicationContext,"Checklist Report Shared Successfully",Toast.LENGTH_SHORT).show()
                            }else{
                                Toast.makeText(applicationContext,"Something went wrong please try again",Toast.LENGTH_SHORT).show()
                            }
                        }

                        alertDialog.dismiss()


                    } else {
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.enteremailaddress),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }


                true
            }

            // Opens the comments screen with the loaded report's _id and its name observable.
            R.id.detailreportcoment -> {
                val intent = Intent(applicationContext, ReportCommentsActivity::class.java)
                intent.putExtra("reportId", viewModel.reportDetails._id.toString())
                intent.putExtra("reportName",viewModel.reportName as Serializable)
                startActivity(intent)
                overridePendingTransition(R.anim.closefrom, R.anim.closeto)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Returns false for null. Otherwise the whole text must match Android's EMAIL_ADDRESS pattern,
     * and a partial match is not enough.
     */
    fun isValidEmail(target: CharSequence?): Boolean {
        return if (target == null)
            false
        else
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    /**
     * The toolbar from the layout becomes the action bar, with an up arrow that
     * onSupportNavigateUp sends to onBackPressed.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar_conv))
        toolbar = findViewById<View>(R.id.toolbar_conv) as Toolbar
        findViewById<TextView>(R.id.menuSelected).text = "Detailed Report"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)


    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Because isdetailedreportopened stays 1, the activity finishes after the normal back
     * handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if(isdetailedreportopened == 1){
            finish()
        }else{
            Log.e("kfjvkjf", "kjjken")
        }
    }

    /**
     * Dispatches on the id of the tapped child view. The photo and attachment slots get their file
     * URL from the matching text view inside the tapped view and pass it to loadTypeOnurl.
     */
    override fun onRecycleItemClick(view: View, value: CustomValuerv) {
        when (view.id) {
            R.id.photoView1 -> {
                val url = view.findViewById<TextView>(R.id.tvurl1).text
                loadTypeOnurl(view.findViewById<TextView>(R.id.tvurl1).text.toString(), value)
            }
            R.id.photoView2 -> {
                loadTypeOnurl(view.findViewById<TextView>(R.id.tvurl2).text.toString(), value)
            }

            R.id.photoView3 -> {
                loadTypeOnurl(view.findViewById<TextView>(R.id.tvurl3).text.toString(), value)
            }

            R.id.attphotoView1 -> {
                loadTypeOnurl(view.findViewById<TextView>(R.id.atttvurl1).text.toString(), value)
            }
            R.id.attphotoView2 -> {
                loadTypeOnurl(view.findViewById<TextView>(R.id.atttvurl2).text.toString(), value)
            }

            R.id.attphotoView3 -> {
                loadTypeOnurl(view.findViewById<TextView>(R.id.atttvurl3).text.toString(), value)
            }

            // Opens the attachment screen with the question as JSON. Location code and id are
            // added only when locationId's string form parses as a non-empty JSON object.
            R.id.im_attView -> {
                val intent = Intent(applicationContext, AttachChecklistActivitry::class.java)
                val objectString = gson.toJson(value)
                intent.putExtra("CustomVal", objectString)
                val locobjpass = JSONObject()
                // If parsing fails, the stack trace is printed and the activity still starts
                // without location extras.
                if (viewModel.reportDetails.locationId.toString().length > 0) {
                    try {
                        val locobj = JSONObject(viewModel.reportDetails.locationId.toString())
                        if (locobj.length() > 0) {
                            intent.putExtra("loccode", locobj.optString("nfcTag"))
                            intent.putExtra("locid", locobj.optString("_id"))
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                startActivity(intent)
                overridePendingTransition(R.anim.closefrom, R.anim.closeto)
            }

            R.id.im_info -> {
                global.loadInfoDialog(value.refImage,value.description,this)
            }

            // A question with a non-empty flagInfo opens the flag dialog in "AutomaticRaised"
            // mode. Without one, an empty flag object and "raiseissue" mode are used instead.
            R.id.im_flagInfo -> {
                val objectString = gson.toJson(value)
                val jsonObject = JSONObject(objectString)
                val flagobj: JSONObject
                if (jsonObject.optJSONObject("flagInfo") != null && jsonObject.optJSONObject("flagInfo").length() > 0) {
                    flagobj = jsonObject.optJSONObject("flagInfo")
                    showIssueResolveDIalog(jsonObject, flagobj, "AutomaticRaised")
                } else {
                    flagobj = JSONObject()
                    showIssueResolveDIalog(jsonObject, flagobj, "raiseissue")
                }
            }

            R.id.groupInfo -> {
                global.loadGroupInfoDialog(value,this)
            }

            R.id.textraiseissueneww -> {
               raiseIssueBasedOnAnswerType(value)
            }

            // The previous-comments list is a sibling of the header. It is found through the
            // header's parent, and each tap flips it between VISIBLE and GONE.
            R.id.ll_header_previousComment -> {
                val layoutPrevComments =
                    (view.parent as View).findViewById<LinearLayout>(R.id.layout_list_prevcomments)

                // Toggle visibility based on current state
                if (layoutPrevComments != null) {
                    if (layoutPrevComments.visibility == View.VISIBLE) {
                        layoutPrevComments.visibility = View.GONE
                    } else {
                        layoutPrevComments.visibility = View.VISIBLE
                    }
                }
            }

            // Sends the comment typed on a question. Null or empty text gives a prompt and no
            // request.
            R.id.llSendQuestionComment -> {
                if(value.comment != null && value.comment!!.isNotEmpty()) {

                    // The blocking progress dialog stays up until the observer fires, which
                    // dismisses it first whatever the outcome.
                    global.loadDialog(this, false)
                    global.changeDialog("Adding comment...please wait")

                    viewModel.reviewChecklistQuestion(
                        reportId,
                        value,
                        value.comment!!
                    )?.observe(this, Observer { updateResponse ->
                        global.dismissAlertDialog()
                        if (updateResponse != null) {
                            if (updateResponse.status == "1") {
                                Toast.makeText(
                                    applicationContext,
                                    "Comment Added Successfully",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()

                                // A successful comment reloads the whole report so the new comment
                                // appears.
                                loadReportDetails()

                            } else {
                                Toast.makeText(
                                    applicationContext,
                                    "Error on commenting",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Toast.makeText(applicationContext, "Unable to comment", Toast.LENGTH_SHORT)
                                .show()
                        }
                    })
                }else{
                    Toast.makeText(applicationContext, "Type a comment", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            // The answer is expected as a "a,b" string. The first part is formatted first and the
            // second part second, so "12.5,77.6" gives the query loc:12.500000,77.600000.
            R.id.layloc -> {
                val value = value.value as String
                val locationary = value.split(",")
                Log.e("res", locationary.toString())
                var latitude = locationary[1].toDouble()
                var longitude = locationary[0].toDouble()
                // Locale.ENGLISH keeps a dot as the decimal separator on any device locale.
                val uri = java.lang.String.format(Locale.ENGLISH, "http://maps.google.com/maps?q=loc:%f,%f", longitude, latitude)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                startActivity(intent)
            }
        }
    }

    /**
     * Opens NewIssue for one answer. It passes location, question, answer, schedule and report
     * ids, and sets the Global flags that NewIssue reads.
     */
    fun raiseIssueBasedOnAnswerType(
        value : CustomValuerv
    ) {
        try {
            // The question is serialized before any changes below, so questionFromReports keeps
            // the original answer shape.
            val questionObj: JSONObject = JSONObject(gson.toJson(value))

            var currentReading: String
            Global.RaiseIssueFromAttachment = false
            Global.fromSelect = "true"
            val intent = Intent(this, NewIssue::class.java)
            // Only the first comma-separated part of the location _id is looked up in the local
            // database for code, id and name.
            if (viewModel.reportDetails.locationId != null && viewModel.reportDetails.locationId
                    .toString() != "" && viewModel.reportDetails.locationId.toString().length > 0
            ) {
                val responselocvlues: Array<String> =
                    viewModel.reportDetails.locationId?._id!!.split(",").toTypedArray()
                if (responselocvlues.size > 0) {
                    val data: HashMap<*, *> =
                        Global.trakdDB.getLocationInfo(responselocvlues[0])
                    intent.putExtra("locCode", data["loccode"] as String?)
                    intent.putExtra("locId", data["locid"] as String?)
                    intent.putExtra("locName", data["locname"] as String?)
                }
            }

            intent.putExtra("fieldId", value._id)
            intent.putExtra(
                "reporttypeId",
                viewModel.reportDetails.reportTypeId
            )
            intent.putExtra(
                "raiseIssueFromSubmittedChecklist",
                "true"
            )

            intent.putExtra("questionName", value.label)

            try {
                // For meter readings, Gson leaves the answer as a LinkedTreeMap. Only its
                // currentReading entry is sent, and value.value on this item is replaced with that
                // text.
                if(value.type.equals("meterReading")){
                    val temp : LinkedTreeMap<String,String> = value.value as LinkedTreeMap<String, String>
                    currentReading = temp.get("currentReading").toString()
                    value.value = currentReading
                }else{
                    currentReading = value.value.toString()
                }

            } catch (ex: Exception) {
                // Any failure while reading the answer sends an empty answer instead of dropping
                // the issue.
                currentReading = ""
            }

            try {
                intent.putExtra("answer", currentReading)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            intent.putExtra("questionType", value.type)

            intent.putExtra(
                "reportIdFromReports",
                reportId
            )
            intent.putExtra(
                "questionIdFromReports",
                value._id
            )

            intent.putExtra(
                "scheduleIdFromReports",
                viewModel.reportDetails.scheduleId?._id
            )

            intent.putExtra("questionFromReports", questionObj.toString())

            // A failure while reading the schedule name leaves it empty and does not stop the
            // issue from opening.
            var scheduleName = ""
            try {
                scheduleName = viewModel.scheduleName.get().toString()
            } catch (ex: Exception) {
                scheduleName = ""
            }

            intent.putExtra("scheduleName", scheduleName)

            startActivity(intent)
            overridePendingTransition(
                R.anim.closefrom,
                R.anim.closeto
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the flag dialog. Status "2" means resolved, status "1" means an issue exists, and
     * other values hide the content text. The type argument decides whether the buttons raise or
     * view an issue.
     */
    fun showIssueResolveDIalog(customvalueobj: JSONObject, flagobj: JSONObject, type: String) {
        var builder = androidx.appcompat.app.AlertDialog.Builder(this)
        var inflater: LayoutInflater = layoutInflater
        var dialogView: View = inflater.inflate(R.layout.flags_issue_resolve, null)
        builder.setView(dialogView)

        builder.setCancelable(true)
        val dialogHeader = dialogView.findViewById<TextView>(R.id.dialogHeader)
        val content = dialogView.findViewById<TextView>(R.id.tvContent)
        val viewissue = dialogView.findViewById<TextView>(R.id.tvviewissue)
        val resolveflag = dialogView.findViewById<TextView>(R.id.tvrf)
        val closelay = dialogView.findViewById<LinearLayout>(R.id.closelay)
        val resolveflaglayout = dialogView.findViewById<LinearLayout>(R.id.resolveflaglayout)
        val viewissuelayout = dialogView.findViewById<LinearLayout>(R.id.viewissuelayout)
        val layviewissue = dialogView.findViewById<RelativeLayout>(R.id.layviewissue)
        val relUser = dialogView.findViewById<RelativeLayout>(R.id.relUser)

        var flagstring = resources.getString(R.string.flag_action)
        dialogHeader.setText(String.format(flagstring, globalization("flag")))

        var viewIssueString = resources.getString(R.string.viewissue)
        viewissue.setText(String.format(viewIssueString, globalization("Issue")))

        var flagResolve = resources.getString(R.string.resolve_flag)
        resolveflag.setText(String.format(flagResolve, globalization("flag")))

        // A resolved flag hides the resolve button and names the user from lastModifiedBy. " on
        // <time>" is added when resolvedOn exists.
        if (flagobj.optString("status").equals("2")) {
            resolveflaglayout.visibility = View.GONE
            var resolvetime = ""
            if (flagobj.has("resolvedOn")) {
                if (flagobj.optString("resolvedOn") != null) {
                    resolvetime =
                        " on " + Global.convertTimeFormat(
                            flagobj.optString("resolvedOn"),
                            Global.svtimeFormat1,
                            Global.mobtimeFormat76
                        )
                }
            }

            content.setText(
                "This Flag has been Resolved by " + Global.getUsernameFromUsermap(
                    flagobj.optString(
                        "lastModifiedBy"
                    )
                ) + resolvetime
            )
        } else if (flagobj.optString("status").equals("1")) {
            // If issueId is missing, its optJSONObject returns null and the call throws. The catch
            // leaves the content text unchanged.
            try {
            var raiseIssue = resources.getString(R.string.issue_raise)
            content.setText(
                String.format(
                    raiseIssue,
                    globalization("issue"),
                    globalization("flag")
                ) + Global.getUsernameFromUsermap(
                    flagobj.optJSONObject("issueId").optString("userId")
                ) + " on" + Global.convertTimeFormat(
                    flagobj.optJSONObject("issueId").optString("time"),
                    Global.svtimeFormat1,
                    Global.mobtimeFormat76
                )
            )} catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            content.visibility = View.GONE
        }
        // A resolved flag with no linked issue has nothing to view, so both action rows are
        // hidden.
        if (flagobj.optString("status").equals("2") && (flagobj.optJSONObject("issueId") == null ||
                    flagobj.optJSONObject("issueId").length() <= 0)
        ) {
            resolveflaglayout.visibility = View.GONE
            viewissuelayout.visibility = View.GONE
        }


        // In raise mode the view-issue label is reworded to raise an issue.
        if (type.equals("raiseissue")) {
            var raisingIssue= resources.getString(R.string.RaiseanIssue)
            viewissue.setText(String.format(raisingIssue,globalization("Issue")))
        }
        val alertDialog = builder.create()
        alertDialog.show()
        closelay.setOnClickListener {

            alertDialog.dismiss()
        }

        // Raise mode fills Global report fields and opens NewIssue as an issue from a flag.
        // Otherwise it opens the conversation for the flag's linked issue.
        layviewissue.setOnClickListener {
            alertDialog.dismiss()
            if (type.equals("raiseissue")) {

                Global.reporttypeissueid = viewModel.reportDetails.reportTypeId
                Global.reportslotid = null
                Global.reportfieldid = customvalueobj.optString("_id")
                val intent = Intent(
                    this,
                    NewIssue::class.java
                )
                // If the location lookup fails, data stays null and the location extras and
                // reportloccode become null.
                var data: HashMap<String, String>? = null
                if (viewModel.reportDetails.locationId != null) {
                    try {
                        data =
                            Global.trakdDB.getLocationById(viewModel.reportDetails.locationId!!._id)
                                .get(0) as HashMap<String, String>
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    Global.reportloccode = data?.get("loccode")
                    intent.putExtra("locId", data?.get("locid"))
                    intent.putExtra("locName", data?.get("locname"))
                    intent.putExtra("locCode", data?.get("loccode"))
                } else {
                    Global.reportloccode = null
                }
                intent.putExtra(
                    "scheduleName",
                    viewModel.scheduleName.get()
                )
                intent.putExtra("checklistName", viewModel.reportName.get())
                intent.putExtra("questionName", customvalueobj.optString("label"))
                intent.putExtra("answer", customvalueobj.optString("value"))
                intent.putExtra(
                    "scheduleId",
                    viewModel.reportDetails.scheduleId?._id
                )
                intent.putExtra("parentReportId", reportId)
                intent.putExtra(
                    "questionId",
                    customvalueobj.optString("_id")
                )
                intent.putExtra(
                    "originatedDeptId",
                    viewModel.reportDetails.departmentId?._id
                )
                intent.putExtra("raiseissuefromflag", "true")
                intent.putExtra(
                    "reporttypeidflag",
                    viewModel.reportDetails.reportTypeId
                )
                startActivity(intent)
                overridePendingTransition(
                    R.anim.closefrom,
                    R.anim.closeto
                )

            } else {
                // The conversation screen reads its site from this Global field, so the field is
                // set before launch.
                Global.siteidforIssueconversation = Global.siteidfrommultisite
                val issueconversation = Intent(
                    this,
                    IssueConversation::class.java
                )
                val jsobj = flagobj.optJSONObject("issueId")
                issueconversation.putExtra("issueId", jsobj.optString("_id"))
                issueconversation.putExtra("isRead", "1")
                issueconversation.putExtra("lastScreen", "1")
                startActivity(issueconversation)
                overridePendingTransition(R.anim.closefrom, R.anim.closeto)
            }
        }

        // In raise mode this resolves the flag, but only with a network connection. In other modes
        // it closes the dialog and opens the linked issue conversation.
        relUser.setOnClickListener {

            if (type.equals("raiseissue")) {
                if (global.isNetworkAvailable()) {
                    ResolveFLagDialog(customvalueobj.optString("_id"), alertDialog)
                } else {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.Nointernetconnection),
                        Toast.LENGTH_SHORT

                    ).show()
                }
            } else {
                try {
                    alertDialog.dismiss()
                } catch (e: Exception) {
                }
                Global.siteidforIssueconversation = Global.siteidfrommultisite
                val issueconversation = Intent(
                    this,
                    IssueConversation::class.java
                )
                val jsobj = flagobj.optJSONObject("issueId")
                issueconversation.putExtra("issueId", jsobj.optString("_id"))
                issueconversation.putExtra("isRead", "1")
                issueconversation.putExtra("lastScreen","1")
                startActivity(issueconversation)
                overridePendingTransition(R.anim.closefrom, R.anim.closeto)
            }
        }
    }

    /**
     * Asks for a comment and sends a resolveFlag update for the given field. On a response it
     * closes both this dialog and the flag dialog that opened it.
     */
    fun ResolveFLagDialog(fieldObjID: String?, alertDialogmain: androidx.appcompat.app.AlertDialog) {
        var builder = androidx.appcompat.app.AlertDialog.Builder(this)
        var inflater: LayoutInflater = layoutInflater
        var dialogView: View = inflater.inflate(R.layout.dialog_comment, null)
        builder.setView(dialogView)

        val comment = dialogView.findViewById<EditText>(R.id.comment)
        comment.setHint("Comment")
        val submit_comment = dialogView.findViewById<TextView>(R.id.submit)
        submit_comment.setBackgroundColor(Color.parseColor("#00A7E3"))
        submit_comment.setText("Resolve Flag")

        val alertDialog = builder.create()
        alertDialog.show()

        // The input dialog is dismissed at once, and a blocking progress dialog covers the
        // request.
        submit_comment.setOnClickListener {
            alertDialog.dismiss()
            global.loadDialog(this, false)
            global.changeDialog("Resolving flag...please wait")

            var et_comment = comment!!.text.toString()
            var flagobjjson: JSONObject = JSONObject()

            // The body has the shape {siteId, apiKey, reportId, update:{resolveFlag:{comments,
            // time, fieldObjId}}}. The time is the current time in Global.svtimeFormat2.
            try {
                flagobjjson.put("siteId", Global.siteidfrommultisite)
                flagobjjson.put("apiKey", global.apikey)
                flagobjjson.put("reportId", reportId)

                var updateobj: JSONObject = JSONObject()
                var resolvobj: JSONObject = JSONObject()
                resolvobj.put("comments", et_comment)
                resolvobj.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2))
                resolvobj.put("fieldObjId", fieldObjID)

                updateobj.put("resolveFlag", resolvobj)
                flagobjjson.put("update", updateobj)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Success reloads the report so the flag shows as resolved. A non-"1" status and a
            // null response give different messages.
            viewModel.resolveFlag(flagobjjson).observe(this, Observer {response ->
                global.dismissAlertDialog()
                alertDialogmain.dismiss()
                if (response != null) {
                    if (response.status.equals("1")) {
                        Toast.makeText(applicationContext, "Flag Resolved", Toast.LENGTH_SHORT).show()
                        loadReportDetails()
                    } else {
                        Toast.makeText(applicationContext, "Could not resolve Flag", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(applicationContext, "Error in resolving flag", Toast.LENGTH_SHORT).show()
                }

            })
        }
    }


    /**
     * Reloads only when isImageAvailabelEdited is set, then clears it. loadTypeOnurl clears the
     * flag before opening the image editor, so a return without it set skips the reload.
     */
    override fun onResume() {
        if (isImageAvailabelEdited) {
            loadReportDetails()
            isImageAvailabelEdited = false
        }
        super.onResume()

    }

    /**
     * Routes a file URL to a viewer. A URL containing "jpg", "jpeg" or "png" anywhere counts as an
     * image, and is opened for editing along with a comment request built for this question.
     */
    fun loadTypeOnurl(url: String, value : CustomValuerv) {
        val extension: String = url
        if ((extension.contains("jpg")) || (extension.contains("jpeg")) || (extension.contains("png"))) {
            isImageAvailabelEdited = false
            val intent: Intent = Intent(this, ImageViewActivity::class.java)
            intent.putExtra("link", url)
            if (viewModel.reportDetails.locationId != null) {
                intent.putExtra(
                    "locationid",
                    viewModel.reportDetails.locationId.toString()
                )
            }
            intent.putExtra("type", "checklistimage")
            intent.putExtra("allowEditing", true)
            intent.putExtra("commentImageFor","submittedChecklist")
            intent.putExtra("reqObj", viewModel.createAddIndividualCommentReqObj(reportId,value,"noComment").toString())
            startActivity(intent)

        } else {
            // Other URLs are compared by extension. "file.pdf" gives "pdf" and opens
            // FileDocActivity. An extension not in types, or none, opens VideoStreamActivity.
            if (types.indexOf(getMimeType(url)) > -1) {
                val intent: Intent = Intent(this, FileDocActivity::class.java)
                intent.putExtra("link", url)
                startActivity(intent)
            } else {
                val intent: Intent = Intent(this, VideoStreamActivity::class.java)
                intent.putExtra("link", url)
                intent.putExtra("type", "checklistvideo")
                startActivity(intent)
            }
        }
    }

    /**
     * Despite the name, this returns the file extension from MimeTypeMap, not a MIME type.
     */
    fun getMimeType(url: String): String? {
        return MimeTypeMap.getFileExtensionFromUrl(url)
    }

    /**
     * Takes a View, which is disabled while the request runs and enabled again when the observer
     * fires. A successful review closes the screen.
     */
    @Throws(JSONException::class)
    fun reviewChecklist(v: View) {
        v.isEnabled = false
        viewModel.reviewChecklist(
            global.apikey,
            siteidfrommultisite,
            reportId,
            applicationContext,
            global.versionName,
            findViewById<TextInputEditText>(R.id.et_final_comment).text.toString(),
            v
        )?.observe(this, Observer { response ->
            v.isEnabled = true
            if (response != null) {
                if (response.status == "1") {
                    Toast.makeText(applicationContext, "Reviewed Successfully", Toast.LENGTH_SHORT)
                        .show()
                    finish()
                } else {
                    Toast.makeText(applicationContext, "Error on reviewing", Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                Toast.makeText(applicationContext, "Unable to review", Toast.LENGTH_SHORT)
                    .show()
            }

        })
    }

    /**
     * Shows the review bar only when the view model allows review. An expired review shows the bar
     * with the comment field and button disabled.
     */
    fun permissiontoReview() {
        if (viewModel.permissionToReview(applicationContext)) {
            findViewById<RelativeLayout>(R.id.button_review_layout).visibility = View.VISIBLE
            //checking expiry
            if(viewModel.isReviewExpired()){
                findViewById<TextInputEditText>(R.id.et_final_comment).isEnabled = false
                findViewById<MaterialButton>(R.id.but_reviewed).isEnabled = false
            }
        } else {
            findViewById<RelativeLayout>(R.id.button_review_layout).visibility = View.GONE
        }
    }

    /**
     * Margins change only when the view's layout params support margins. Otherwise the call does
     * nothing.
     */
    private fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }
    /**
     * Asks, with no cancel option, before moving the app to the report's site. The message uses
     * the site name from the local database.
     */
    fun ChangeDialog(toSiteId: String?) {
        val sitedata: java.util.HashMap<*, *> =
            Global.trakdDB.getSitebyId(toSiteId)
        val builder =
            androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(resources.getString(R.string.app_name))
        var thisbelongstoanothersite = resources.getString(R.string.thisreportbelongstoanothersite)
        builder.setMessage(
            String.format(
                thisbelongstoanothersite,
                sitedata["name"], globalization("site")
            )
        )
        // The new site is committed to LoginPrefs before settings load. The settings work then
        // runs on a background thread while a progress dialog blocks the screen.
        builder.setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, which ->
            val appPref = getSharedPreferences("LoginPrefs", MODE_PRIVATE)
            val edit = appPref!!.edit()
            edit.putString("Site", toSiteId).commit()
            dialog.dismiss()
            loadDialog(this, false)
            Thread {
                changeAppSettings(toSiteId)
            }.start()
        }

        // Remember, create doesn't show the dialog
        val alertDialog =
            builder.create()
        // Show the Alert Dialog box
        alertDialog.show()
    }
    /**
     * canCancel!! throws on null. ProgressDialog is the platform's deprecated progress widget.
     */
    fun loadDialog(activity: Activity?, canCancel: Boolean?) {
        loaddialog = ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT)
        loaddialog!!.isIndeterminate = false
        loaddialog!!.setCancelable(canCancel!!)
        loaddialog!!.setMessage("Loading " + globalization("site") + " Settings...")
        loaddialog!!.show()
    }
    /**
     * Runs off the main thread. It parses the saved settings response from Global.appPref. On bad
     * JSON or a null, it still dismisses the dialog and loads the report on the UI thread.
     */
    fun changeAppSettings(toSiteId: String?) {
        try {
            LoadSettings(
                toSiteId,
                JSONObject(Global.appPref.getString("response", ""))
            )
        } catch (e: JSONException) {
            e.printStackTrace()
            runOnUiThread { loaddialog?.dismiss(); loadReportDetails() }
        } catch (e: NullPointerException) {
            runOnUiThread { loaddialog?.dismiss(); loadReportDetails() }
        }
    }
    /**
     * Only when processAppSettings returns true does this method dismiss the progress dialog and
     * load the report. UI work is posted with runOnUiThread because the caller is a background
     * thread.
     */
    fun LoadSettings(siteid: String?, response: JSONObject?) {
        val load = SettingsLoader()
        if (load.processAppSettings(siteid, this, response, true,"checklistReport")) {
            runOnUiThread {
                try {
                    loaddialog?.dismiss()
                    loadReportDetails()

                } catch (ex: Exception) {
                }
            }
        }
    }


}
