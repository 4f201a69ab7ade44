package com.velranex.trackd.Workflow.View

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.velranex.trackd.Activities.NewDashboard
import com.velranex.trackd.R
import com.velranex.trackd.Realm.realmInstance
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.SettingsLoader
import com.velranex.trackd.Workflow.model.workflowDetail
import com.velranex.trackd.Workflow.viewModel.workflowViewModel
import org.json.JSONException
import org.json.JSONObject

class NewWorkflow : AppCompatActivity(), View.OnClickListener {

    var previousWorkflowObj: workflowDetail? = null
    var meterReadingQuestionList = HashMap<String, String>()
    var siteIdfromNotification = ""
    var userId : String? = null

    var loaddialog: ProgressDialog? = null
    var viewModel: workflowViewModel? = null

    var workflowDetailObj: workflowDetail? = null
    private var isWorkFlowFromInstance: Boolean = false
    private var restrictEditing = false
    var workFlowInstanceId: String? = null
    private var currentStepNumber : Int = 0

    private fun onOptionsItemSelected_acceptWorkflow(workflow: NewWorkflow, di: DialogInterface, i: Int) {
        workflow.callAcceptRejectApi(false)
    }

    private fun cancelDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    private fun discardWorkflow(workflow: NewWorkflow, di: DialogInterface, i: Int) {
        workflow.callDiscardWorkflowApi()
    }

    private fun cancelDialogAgain(di: DialogInterface, i: Int) {
       di.dismiss()
    }

    private fun downloadFirstPdf(workflow: NewWorkflow, di: DialogInterface, i: Int) {
        // Both the instance id and the loaded detail must be non-null here. Index 0 selects the
        // first PDF and index 1 the second.
        workflow.viewModel?.downloadPdf(workflow.applicationContext, workflow.workFlowInstanceId!!, 0, workflow.workflowDetailObj!!.workflow.name)
        di.dismiss()
    }


    private fun downloadSecondPdf(workflow: NewWorkflow, di: DialogInterface, i: Int) {
        workflow.viewModel?.downloadPdf(workflow.applicationContext, workflow.workFlowInstanceId!!, 1, workflow.workflowDetailObj!!.workflow.name)
        di.dismiss()
    }




    fun isRejectAvailable(menu: Menu) {
        if (isWorkFlowFromInstance && currentStepNumber != 0) {
            // Reject and reassign are offered only to the active step's user, on an instance
            // workflow past step 0. These checks only make items visible and never hide them.
            if (workflowDetailObj?.workflow?.activeStep != null && workflowDetailObj!!.workflow.activeStep.userId == Global.loginPref.getString("userid", "")) {
                if (currentStepNumber == 1) {
                    // On step 1, reject is withheld for public workflows.
                    if (!workflowDetailObj!!.workflow.isPublic) {
                        menu.findItem(R.id.reject_workflow).isVisible = true
                    }
                } else {
                    menu.findItem(R.id.reject_workflow).isVisible = true
                }

                menu.findItem(R.id.reassign_workflow).isVisible = true
            }
        }
    }
    fun isResetAvailable(menu: Menu) {
        // This only hides reset; it never makes it visible.
        if(restrictEditing){
            menu.findItem(R.id.action_reset_workflow).setVisible(false)
        }
    }

    fun isDiscardAvailable(menu: Menu) {
        // Discard needs the current user to be both the creator and the active step's user, with
        // editing not restricted.
        if (isWorkFlowFromInstance && workflowDetailObj?.workflow?.createdBy?.userId == Global.loginPref.getString(
                "userid",
                ""
            )
        ) {
            if (workflowDetailObj?.workflow?.activeStep?.userId == Global.loginPref.getString("userid", "")) {
                if (!restrictEditing) {
                    menu.findItem(R.id.discard_workflow).isVisible = true
                }
            }
        }
    }

    //Reset Workflow
    fun resetWorkflowPref(){
        try {
            global = Global(this)
            global.dismissAlertDialog()
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Workflow")
            builder.setMessage(
                resources.getString(
                    R.string.doyouwantocancelworkflow
                )
            )
            builder.setPositiveButton("Confirm") { _: DialogInterface, _: Int ->
                finish()
                // commit() writes synchronously, so in-progress answers are cleared before the
                // dashboard starts.
                Global.ongoingPref.edit().clear().commit()
                var geoServiceIntent = Intent(applicationContext,NewDashboard::class.java)
                // CLEAR_TASK drops the existing back stack, so Back cannot return to the reset
                // workflow.
                geoServiceIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(geoServiceIntent)
                overridePendingTransition(R.anim.closefrom, R.anim.closeto)
            }
            builder.setNegativeButton("Cancel") { di: DialogInterface, i: Int ->
                cancelDialog(di, i)
            }

            val dialog = builder.create()
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideBottomLayoutsAccordingly(view: View,deptView: Int,userView: Int,acceptRejectView: Int,submitView: Int) {
        // Each value is a View visibility constant such as VISIBLE or GONE.
        view.findViewById<CardView>(R.id.cardview_selectUser).visibility = userView
        view.findViewById<LinearLayout>(R.id.acceptLayout).visibility = acceptRejectView
        view.findViewById<LinearLayout>(R.id.ll_save_submit_workflow).visibility = submitView
    }

    fun showQuestionAnimation(workflow_questions : LinearLayout) {
        try {
            workflow_questions.visibility = View.VISIBLE
            // UNSPECIFIED specs measure the full natural height even while the view is collapsed.
            // The height then animates from 0 to that value.
            workflow_questions.measure(
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            slideAnimator(0, workflow_questions.measuredHeight, workflow_questions).start()
        } catch (e: Exception) {
            workflow_questions.visibility = View.VISIBLE
        }
    }


    private fun slideAnimator(start: Int, end: Int, workflow_questions: LinearLayout): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        try {
            // The height is animated by rewriting layoutParams each frame, so after showing, the
            // view keeps a fixed pixel height.
            animator.addUpdateListener { valueAnimator -> //Update Height
                val value = valueAnimator.animatedValue as Int
                val layoutParams = workflow_questions.layoutParams
                layoutParams.height = value
                workflow_questions.layoutParams = layoutParams
            }
        } catch (e: Exception) {
            workflow_questions.visibility = View.VISIBLE
        }

        return animator
    }

    fun hideQuestionAnimation(workflow_questions: LinearLayout) {
        try {
            val animator = slideAnimator(workflow_questions.height, 0, workflow_questions)
            animator.addListener(object : AnimatorListenerAdapter() {
                // Height 0 still reserves a layout slot. GONE removes it.
                override fun onAnimationEnd(animation: Animator) {
                    //Height=0, but it set visibility to GONE
                    workflow_questions.visibility = View.GONE
                }
            })
            animator.start()
        } catch (e: Exception) {
            // If animating fails, the view is left visible so questions stay reachable.
            workflow_questions.visibility = View.VISIBLE
        }
    }

    private fun setViewAndChildrenEnabled(
        view: View,
        enabled: Boolean
    ) {
        // Applies enabled to this view and, recursively, every descendant. A group with no
        // children only changes itself.
        view.isEnabled = enabled
        if (view is ViewGroup) {
            val viewGroup: ViewGroup = view
            var i = 0
            val childCount = viewGroup.childCount
            if (childCount > 0) {
                while (true) {
                    val j = i + 1
                    val childAt = viewGroup.getChildAt(i)
                    setViewAndChildrenEnabled(
                        childAt,
                        enabled
                    )
                    if (j >= childCount) {
                        return
                    }
                    i = j
                }
            }
        }
    }

    fun hidequestionViews(view: View) {
    }

    fun checkForValidSiteId(): Boolean {
        if (intent.extras != null
            && intent.extras !!.containsKey("siteId")
        ) {
            val extras = intent.extras
            siteIdfromNotification = extras !!["siteId"] as String
            // Returns true only when the intent carries a siteId that differs from the current
            // site.
            if (siteIdfromNotification != global.siteId) {
                return true
            }
        }
        return false
    }

    fun ChangeDialog(siteid: String?) {
        // The site name in the message comes from the notification's site id, not from the siteid
        // argument.
        val site = Global.trakdDB.getSitebyId(siteIdfromNotification)
        val builder = AlertDialog.Builder(this)
        // This dialog cannot be dismissed without confirming the site change.
        builder.setCancelable(false)
        builder.setTitle(resources.getString(R.string.app_name))
        builder.setMessage(
            String.format(
                resources.getString(R.string.thisworkflowbelongstoanothersite),
                site["name"], Global.globalization("site")
            )
        )
        builder.setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog: DialogInterface, i: Int ->
            loginprefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE)
            // The chosen site is saved before settings load, so the restarted activity reads the
            // new site.
            loginprefs!!.edit().putString("Site", siteid).commit()
            dialog.dismiss()
            loadDialog(this,false)

            // Settings are loaded off the main thread. LoadSettings returns to the UI thread
            // before touching views.
            Thread {changeAppSettings(siteid)}.start()
        }
        val alert = builder.create()
        alert.show()
    }


    fun loadDialog(activity: Activity?, cancel: Boolean?) {
        loaddialog = ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT)
        loaddialog!!.isIndeterminate = false
        // cancel must not be null.
        loaddialog!!.setCancelable(cancel!!)
        loaddialog!!.setMessage("Loading " + Global.globalization("site") + " Settings...")
        loaddialog!!.show()
    }

    fun changeAppSettings(toSiteId: String?) {
        try {
            // Reads the cached settings response. Malformed JSON is only logged.
            val jsonobject = JSONObject(Global.appPref.getString("response", ""))
            LoadSettings(toSiteId, jsonobject)

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (ex: NullPointerException) {

        }
    }


    fun LoadSettings(siteid: String?, res: JSONObject?) {
        val settingLoader = SettingsLoader()
        val loaded = settingLoader.processAppSettings(
            siteid,
            this@NewWorkflow,
            res,
            true,
            "ChecklistSubmitted"
        )
        if (loaded == true) {
            // The activity restarts with the same instance id and callWorkflowDetail so the
            // workflow reloads under the new site's settings. Nothing is restarted unless loading
            // reports true.
            this@NewWorkflow.runOnUiThread {
                try {
                    loaddialog?.dismiss()
                    val intent = Intent(this, NewWorkflow::class.java)
                    intent.putExtra("workflowInstanceId",workFlowInstanceId)
                    intent.putExtra("callWorkflowDetail",true)
                    startActivity(intent)
                    finish()
                } catch (e : Exception){

                }

            }
        }
    }

    fun getPrreviousSubmittedWorkflow(structId : String) {
        try {
            var requestJson = viewModel?.createPreviousWorkflowDetailObj(structId)
            if(requestJson != null) {
                viewModel!!.getPreviousSubmitted(requestJson).observe(this, androidx.lifecycle.Observer {  data ->
                    if (data != null && data.status == "1") {
                        previousWorkflowObj = data
                        //handle the response
                        viewModel?.populateMeterReadingMap(previousWorkflowObj!!,meterReadingQuestionList)
                        if(meterReadingQuestionList.size > 0) {
                            updateMeterReadingUI()
                        }
                    }
                })
            }
        } catch (e : Exception){

        }
    }

    fun updateMeterReadingUI() {
        try {
            for (meterReadingQue in meterReadingQuestionList) {
                // A question may have its view id stored under key+"viewid" for a container
                // layout, or under key+"Previous Reading" and key+"Consumption" for separate
                // fields. Both forms are checked for every entry.
                val ViewId = Global.ongoingPref!!.getInt(meterReadingQue.key + "viewid", -1)
                if (ViewId !=-1) {
                    val containerView = findViewById<View>(ViewId)
                    val tvprevious = containerView!!.findViewById<TextView>(com.pazoinc.app.R.id.readingvalue)
                    val tvsubtractedvalue = containerView.findViewById<TextView>(com.pazoinc.app.R.id.tvsubtractedvalue)
                    if(tvprevious != null) {
                        tvprevious.text = meterReadingQue.value
                    }
                    if(tvsubtractedvalue != null) {
                        var currentvalue = Global.ongoingPref.getString(
                            meterReadingQue.key,
                            "0"
                        )
                        // An empty current reading counts as 0, so with a previous 1200 the result
                        // is -1200 and "N/A" is shown.
                        if (currentvalue == "") {
                            currentvalue = "0"
                        }
                        var result = 0
                        if (meterReadingQue.value != "") {
                            // Consumption is current minus previous, e.g. current 1250 and
                            // previous 1200 give 50. A text that is not an integer throws, and the
                            // outer catch then skips the remaining questions.
                            result = currentvalue!!.toInt() - meterReadingQue.value.toInt()
                        }
                        // Zero or a negative difference is shown as "N/A", never as a number.
                        if (result > 0) {
                            val text = result.toString()
                            tvsubtractedvalue.text = text
                        } else {
                            tvsubtractedvalue.text = "N/A"
                        }
                    }
                }
                val previousReadingResId = Global.ongoingPref.getInt(meterReadingQue.key + "Previous Reading", -1)
                val currentResId = Global.ongoingPref.getInt(meterReadingQue.key + "Consumption", -1)
                val currentValue = Global.ongoingPref.getString(meterReadingQue.key,"")

                if(previousReadingResId != -1) {
                    val tvPreviousReading = findViewById<TextView>(previousReadingResId)
                    if(tvPreviousReading != null)
                        tvPreviousReading.text = meterReadingQue.value

                    if(currentResId != -1) {
                        val tvCurrentReading = findViewById<TextView>(currentResId)
                        // The consumption field is only written when both readings are non-empty.
                        // Otherwise it keeps whatever text it had.
                        if(meterReadingQue.value != null &&meterReadingQue.value != "" && currentValue != "") {
                            if(tvCurrentReading != null) {
                                val result = currentValue!!.toInt() - meterReadingQue.value.toInt()
                                if (result > 0) {
                                    tvCurrentReading.text = result.toString()
                                } else {
                                    tvCurrentReading.text = "N/A"
                                }
                            }
                        }
                    }
                }
            }
        } catch (e : Exception){
            e.printStackTrace()
        }
    }


    override fun onResume() {
        // The flag is reset after reloading so an edited image triggers only one reload.
        if(Global.isImageAvailabelEdited) {
            loadWorkFlowInstance()
            Global.isImageAvailabelEdited = false
        }
        super.onResume()
    }


    override fun onDestroy() {
        // Nulling after close keeps a closed Realm from being reused.
        if (realmInstance != null) {
            realmInstance?.close()
            realmInstance = null
        }
        super.onDestroy()
    }

}
