package com.velranex.trackd.Workflow.View

import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Workflow.model.Comment
import com.velranex.trackd.Workflow.model.workflowDetail
import com.velranex.trackd.Workflow.model.workflowModel
import org.json.JSONObject

class NewWorkflow : AppCompatActivity(), View.OnClickListener {

    companion object {

        // Handles a loaded workflow instance: stores it, works out editing restrictions and shows it.
        private fun onWorkFlowInstanceLoaded(activity: NewWorkflow, workflowDetail: workflowDetail?) {
            if (workflowDetail == null) {
                // A bad reference ID closes the screen, while a server error leaves it open.
                if (activity.isWorkflowWithRefId) {
                    activity.viewModel!!.ErrorInLoadingWorkflows("Invalid Workflow Reference ID", activity)
                    activity.global.dismissAlertDialog()
                    activity.finish()
                } else {
                    activity.viewModel!!.ErrorInLoadingWorkflows("Error in Contacting Server", activity)
                    activity.global.dismissAlertDialog()
                }
            } else if (workflowDetail.status == "1") {
                activity.workflowDetailObj = workflowDetail

                activity.workflowObj = workflowDetail.workflow.structure

                activity.workFlowInstanceId = activity.workflowDetailObj?.workflow?._id
                activity.workFlowInstanceId?.let { activity.createViewModelPref(it) }
                // Cleared after a good load so that a later failed load keeps the screen open
                // instead of finishing it.
                activity.isWorkflowWithRefId = false

                try {
                    val mJsonString = Gson().toJson(
                        activity.workflowDetailObj?.workflow?.structure
                    )
                    // If conversion fails, workflowStructure keeps its previous value.
                    activity.workflowStructure = JSONObject(mJsonString)
                } catch (e: Exception) {
                }

                val workFlowComment = activity.workflowDetailObj?.workflow?.comments?.size
                // Global comments are replaced only when the workflow has comments, so an empty
                // list leaves the previous value in place.
                if (workFlowComment!! > 0) {
                    Global.workflowComments = activity.workflowDetailObj!!.workflow.comments as MutableList<Comment>
                }

                var restrictUser = false
                var restrictUserDept = false
                var restrictUserTag = false
                try {
                    val activeapproval = activity.workflowDetailObj?.workflow?.activeStep?.userId
                    if (activeapproval != null) {
                        restrictUser =
                            activity.viewModel?.isUserestricted(activity.workflowDetailObj!!.workflow.activeStep.userId)!!
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    val activeapproval = activity.workflowDetailObj?.workflow?.activeStep?.departmentId
                    if (activeapproval != null) {
                        restrictUserDept =
                            activity.viewModel!!.isUserDeptRestricted(activity.workflowDetailObj!!.workflow.activeStep.departmentId)
                    }
                } catch (args: java.lang.Exception) {
                }
                // Status "2" points the current step at the last one. With four steps the index is
                // 3.
                if (activity.workflowDetailObj!!.workflow.status == "2") {
                    activity.setCurrentStepNumber(activity.workflowObj!!.steps.size - 1)
                }

                // A user or department restriction still moves the current step to the active
                // step, although editing ends up restricted in the branch below.
                if (restrictUser || restrictUserDept) {
                    activity.updateCurrentStep()
                }

                // The tag check runs only when the active step lists at least one user tag.
                if (activity.workflowDetailObj?.workflow?.activeStep?.accessTo?.userTags != null) {
                        if (activity.workflowDetailObj?.workflow?.activeStep?.accessTo?.userTags!!.size > 0) {
                            restrictUserTag =
                                activity.viewModel?.isUserUserTagRestricted(
                                    activity.workflowDetailObj?.workflow?.activeStep?.accessTo?.userTags!!
                                )!!
                        }
                }
                // Editing stays open only when status is neither "2" nor "3" and no user,
                // department or tag restriction applies. Otherwise the form is read-only.
                if (activity.workflowDetailObj!!.workflow.status !="2"
                    &&
                    !restrictUser
                    &&
                    !restrictUserDept
                ) {
                    if(activity.workflowDetailObj!!.workflow.status !="3") {
                        if (!restrictUserTag) {
                            activity.updateCurrentStep()
                        } else {
                            activity.setRestrictEditing(true)
                        }
                    } else {
                        activity.setRestrictEditing(true)
                    }
                } else {
                    activity.setRestrictEditing(true)
                }

                // The merged structure with progressed steps is cached under
                // "workflowcompletestructure". loadWorkFlowStructure prefers this cached value
                // over workflowStructure.
                try {
                    activity.viewModel!!.combineSteps(
                        activity.workflowObj!!.steps,
                        activity.workflowDetailObj!!.workflow.steps_progressed
                    )
                    val obj = Gson().toJson(activity.workflowObj)
                    Global.ongoingPref.edit().putString("workflowcompletestructure", obj.toString()).commit()
                } catch (e: java.lang.Exception) {
                    // If merging fails, the unmerged structure is used again.
                    activity.workflowObj = workflowDetail.workflow.structure
                }

                activity.loadCompleteWorkflow()

                 // Meter-reading workflows also load the previously submitted workflow for the
                 // same structure.
                 if (activity.workflowDetailObj?.workflow?.isMeterReading!!) {
                     activity.getPrreviousSubmittedWorkflow(activity.workflowDetailObj?.workflow?.structureId!!)
                 }

            } else {
                try {
                    if (workflowDetail.msg != null) {
                        activity.viewModel!!.ErrorInLoadingWorkflows(workflowDetail.msg, activity)
                        activity.global.dismissAlertDialog()
                    }
                } catch (e: java.lang.Exception) {
                }
            }
            // The progress bar is hidden after every outcome, including errors.
            activity.findViewById<ProgressBar>(R.id.pb_progressBar).visibility = View.GONE
        }
    }

    fun updateCurrentStep() {
        try {
            // If several steps match, the last one wins. If none match, currentStepNumber is left
            // unchanged.
            for (i in 0 until workflowDetailObj!!.workflow.stepsInfo.size) {
                if (workflowDetailObj!!.workflow.activeStep._id.equals(workflowDetailObj!!.workflow.stepsInfo.get(i)._id)) {
                    currentStepNumber=i
                }
            }
            fromStepId = workflowDetailObj!!.workflow.activeStep.fromStepId
            // The first step has no origin, so it uses its own ID.
            if(fromStepId == null) {
                fromStepId = workflowDetailObj!!.workflow.activeStep._id
            }
        } catch (ex: java.lang.Exception) {

        }
    }
    fun loadWorkFlowStructure(workflowStrucId:String?) {
        if (workflowStrucId == null || workflowStrucId == "") {
            Toast.makeText(
                this.applicationContext,
                "Work Flow Structure not found",
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
        val inn = Gson()
        // An empty cached value means nothing is stored yet. The cache is then seeded from
        // workflowStructure, and later calls read it back from there.
        if (Global.ongoingPref.getString("workflowcompletestructure", "")
                .equals("")
        ) {
            workflowObj = inn.fromJson(
                workflowStructure.toString(),
                workflowModel::class.java
            )
            val obj = workflowStructure.toString()
            Global.ongoingPref.edit()
                .putString("workflowcompletestructure", obj)
                .commit()
        } else {
            workflowObj = inn.fromJson(
                Global.ongoingPref.getString(
                    "workflowcompletestructure",
                    ""
                ), workflowModel::class.java
            )
        }
    }
    fun setUpToolBar() {
        toolbar = findViewById<View>(R.id.toolbar_alt) as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(false)
        rl_backbutton = toolbar.findViewById<View>(R.id.rl_backButton) as RelativeLayout
        rl_commentList = toolbar.findViewById<View>(R.id.rl_commentList) as RelativeLayout
        // The comment list is shown only for workflows opened from an instance.
        if (!isWorkFlowFromInstance) {
            rl_commentList?.visibility = View.GONE
        }
    }

}
