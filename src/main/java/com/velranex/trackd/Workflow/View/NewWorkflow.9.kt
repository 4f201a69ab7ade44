package com.velranex.trackd.Workflow.View

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Workflow.model.AdditionalComment
import com.velranex.trackd.Workflow.model.QuestionX
import com.velranex.trackd.Workflow.model.workflowDetail
import com.velranex.trackd.Workflow.model.workflowModel
import com.velranex.trackd.Workflow.viewModel.workflowViewModel
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * Workflow screen: shows the steps of one workflow instance and sends accept, assign-back,
 * discard, reassign and comment requests, each behind the global progress dialog.
 */
class NewWorkflow : AppCompatActivity(), View.OnClickListener {

    // All the models required to perform required operations in workflow activity
    lateinit var global: Global
    var viewModel: workflowViewModel? = null
    var workflowDetailObj: workflowDetail? = null
    private var workflowObj: workflowModel? = null

    private var workFlowInstanceId: String? = null

    // list to hold mandatory questions id to validate it before submission
    private val MandatoryQuestionIds = ArrayList<String>()

    private var fromStepId: String? = null

    // Handles the click events of the workflow screen: back button, comment list, step expand/collapse,
    // description dialog, save draft, submit, user/department selection and workflow acceptance
    override fun onClick(view: View?) {
        if (view != null) {
            when (view.id) {
                R.id.workflow_step_toplayout -> {

                    // The step header's parent must be a RelativeLayout holding
                    // workflow_step_bottomlayout, otherwise the cast throws and the click is lost.
                    val relLayout = view.parent
                    val content = relLayout as RelativeLayout

                    // Toggles on the current visibility: a visible body collapses with the up
                    // icon, a hidden one expands with the down icon.
                    if (content.findViewById<LinearLayout>(R.id.workflow_step_bottomlayout).visibility == View.VISIBLE) {
                        view.findViewById<ImageView>(R.id.workflow_expand_icon)
                            .setImageDrawable(resources.getDrawable(R.drawable.blackhawkup))
                        hideQuestionAnimation(content.findViewById(R.id.workflow_step_bottomlayout))
                    } else {
                        view.findViewById<ImageView>(R.id.workflow_expand_icon)
                            .setImageDrawable(resources.getDrawable(R.drawable.blackhawkdown))
                        showQuestionAnimation(content.findViewById(R.id.workflow_step_bottomlayout))
                    }


                }
                R.id.rl_commentList -> loadCommentList()
                R.id.rl_backButton -> finish()
                R.id.workflow_desc -> {
                    try {
                        // Dialog text is the description plus an optional location suffix, e.g.
                        // "Inspect" and location "Yard" give "Inspect ( Location : Yard)"; with no
                        // locationId the suffix is empty.
                        val namedesc = this.workflowObj?.description ?: ""
                        val instaLcoName = this.workflowDetailObj?.workflow?.locationId?.run {
                            " ( Location : ${Global.trakdDB.getLocationInfo(this)["locname"]})"
                        } ?: ""
                        // A null workflow name returns from onClick without showing a dialog.
                        loadDescription(this.workflowObj?.name ?: return, "$namedesc$instaLcoName")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
                R.id.btn_submit -> createRequestObject(true)
                R.id.tv_selectUser -> loadUserForNextStep(view, false)
                R.id.accept_workflow -> callAcceptRejectApi(true)
                R.id.rl_SelectFromDepartmentForCurrentStep -> loadDepartmentListForFirstStep(view)
                R.id.groupInfo -> {

                }

                R.id.btn_save_draft -> createRequestObject(false)

                else -> {
                    Log.e("no clicks matched", "no clicks matched in new workflows")
                }
            }
        }
    }

    // check that mandatory questions are answered before the submission of workflows, if not then the
    // first unanswered question is focused and highlighted.
    fun checkIfQuestionMandatory(): Boolean {

        try {
            // An empty list means nothing to check, so the result is true.
            if (MandatoryQuestionIds.size > 0) {


                val valid = true

                MandatoryQuestionIds.forEach {

                    // A missing or empty stored answer counts as unanswered.
                    val queId = Global.ongoingPref.getString(it, null)
                    if (queId == null || queId == "") {
                        // The question's view id is stored under "<questionId>viewidMandatory";
                        // without it (-1) the question is skipped rather than failing the check.
                        val viewId = Global.ongoingPref.getInt("${it}viewidMandatory", -1)
                        if (viewId != -1) {
                            val view: View = findViewById<View>(viewId)
                            // Asks the parent to bring the question into focus and view before it
                            // is highlighted; only the first unanswered one is shown.
                            view.parent.requestChildFocus(view, view)
                            highlightQuestionLayout(view, "Question Mandatory")
                            return false
                        }
                    }

                }
                return valid

            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return true
        }
    }

    fun loadDescription(descName: String, desc: String) {

        val dialog2 = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(com.velranex.trackd.R.layout.dialog_group_info, null)

        dialog2.setView(dialogView)
        dialog2.setCancelable(true)

        var tv_dialog_name = dialogView.findViewById<TextView>(R.id.tv_gpname)
        var tv_desc = dialogView.findViewById<TextView>(R.id.tv_gpdesc)
        var tv_close_dialog = dialogView.findViewById<TextView>(R.id.closedialog)
        tv_dialog_name.text = descName
        tv_desc.text = desc

        val alertDialog = dialog2.create()
        alertDialog.show()
        tv_close_dialog.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    // calls the discard workflow api

    fun callDiscardWorkflowApi() {
        global.loadDialog(this, false)
        global.changeDialog("Discarding Workflow Please Wait")
        try {
            // A null workflowDetailObj or workflow throws here, and the catch below dismisses the
            // dialog.
            var reqObj = viewModel?.createDiscardReqObj(global, workflowDetailObj?.workflow!!._id)
            if (global.isNetworkAvailable()) {
                reqObj?.let {
                    viewModel!!.discardWorkflowApi(it).observe(this, Observer { it ->
                        if (it == null) {
                            viewModel!!.ErrorInLoadingWorkflows("Error in Contacting Server", this)
                            global.dismissAlertDialog()

                        } else {

                            if (it.status == "1") updateViewsAfterAction("Workflow Discarded Successfully") else {
                                viewModel!!.ErrorInLoadingWorkflows("Error in Contacting Server", this)
                                global.dismissAlertDialog()
                            }

                        }

                    })
                }
            } else {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.no_network_available),
                    Toast.LENGTH_SHORT
                ).show()
                global.dismissAlertDialog()
            }

        } catch (e: Exception) {
            global.dismissAlertDialog()
        }
    }

    fun createAdditionalCommentObject(text: String): AdditionalComment {
        return AdditionalComment(
            userId = Global.loginPref.getString("userid", "").toString(),
            comment = text,
            timestamp = Global.getCurrTimeFormat(Global.svtimeFormat3),
            commentId = "123456",
            commentImageUrl = ""
        )
    }

    // calls the reassign workflow api

    fun callReassignWorkflowApi(reqObj: JSONObject) {
        global.loadDialog(this, false)
        global.changeDialog("Reassigning Workflow Please Wait")
        try {

            if (global.isNetworkAvailable()) {
                viewModel!!.reassignWorkflowApi(reqObj).observe(this, Observer { it ->
                    if (it == null) {
                        viewModel!!.ErrorInLoadingWorkflows("Error in Contacting Server", this)
                        global.dismissAlertDialog()

                    } else {

                        if (it.status == "1") updateViewsAfterAction("Workflow Reassigned Successfully") else {
                            viewModel!!.ErrorInLoadingWorkflows("Error in Contacting Server", this)
                            global.dismissAlertDialog()
                        }

                    }

                })
            } else {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.no_network_available),
                    Toast.LENGTH_SHORT
                ).show()
                global.dismissAlertDialog()
            }

        } catch (e: Exception) {
            global.dismissAlertDialog()
        }
    }

    // calls the common api for both accepting the workflow and assigning it back to a step
    fun callAcceptRejectApi(isAcceptApiCalled: Boolean) {
        global.loadDialog(this, false)
        val alertText = if (isAcceptApiCalled)
            "Accepting Workflow Please Wait ..." else "Assigning Back Workflow Please Wait ..."
        global.changeDialog(alertText)
        try {
            // Building the request can throw (JSONException or a null detail object); the outer
            // catch then only dismisses the dialog.
            val reqObj = createAcceptRejectReqObj(isAcceptApiCalled)

            if (global.isNetworkAvailable()) {
                viewModel!!.acceptRejectWorkflowStep(
                    reqObj,
                    isAcceptApiCalled
                ).observe(this, Observer { it ->
                    global.dismissAlertDialog()
                    if (it == null) {
                        viewModel!!.ErrorInLoadingWorkflows("Error in Contacting Server", this)
                        global.dismissAlertDialog()

                    } else {

                        // On acceptance the steps list is cleared and the workflow instance is reloaded
                        if (it.status == "1" && !isAcceptApiCalled) updateViewsAfterAction("Workflow Assigned Back Succesfully") else if (it.status == "1" && isAcceptApiCalled) {
                            // The step container is emptied before loadWorkFlowInstance() so the
                            // reload starts from no step views.
                            findViewById<LinearLayout>(R.id.ll_workflowStepsList).removeAllViews()
                            // Set active step status to "5"
                            workflowDetailObj!!.workflow
                                .activeStep.status = "5"
                            loadWorkFlowInstance()

                        } else {
                            try {
                                // Statuses other than "1" and "0" show nothing; the dialog is
                                // already dismissed above.
                                if (it.status == "0") {
                                    viewModel!!.ErrorInLoadingWorkflows(
                                        "Error in Contacting server",
                                        this
                                    )
                                    global.dismissAlertDialog()
                                }
                            } catch (E: Exception) {

                            }


                        }

                    }

                })
            } else {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.no_network_available),
                    Toast.LENGTH_SHORT
                ).show()
                global.dismissAlertDialog()
            }

        } catch (e: Exception) {
            global.dismissAlertDialog()
        }
    }

    /**
     * Declared for Java callers; org.json put() may throw JSONException.
     */
    @Throws(JSONException::class)
    fun createAcceptRejectReqObj(isAcceptApiCalled: Boolean): JSONObject {
        val reqObj = JSONObject()
        reqObj.put("siteId", global.getSiteId())
        reqObj.put("apiKey", global.apikey)
        // With org.json, put() with a null value removes the key, so a null instance id or
        // fromStepId leaves that field out of the request.
        reqObj.put("_id", workFlowInstanceId)
        // Both variants send fromStepId, under "acceptStepId" when accepting and "rejectStepId"
        // when assigning back.
        if (isAcceptApiCalled)
            reqObj.put("acceptStepId", fromStepId)
        else reqObj.put("rejectStepId", fromStepId)
        // stepId is always the active step, not fromStepId.
        reqObj.put("stepId", workflowDetailObj!!.workflow.activeStep.stepId)
        reqObj.put("time", Global.getCurrTimeFormat(Global.svtimeFormat1))
        return reqObj

    }

    fun handleAdditionalCommentInsertion(
        submittedQuestionView: View,
        stepId: String,
        quesId: String,
        ques_obj: QuestionX
    ) {
        // An empty comment shows "Please Enter Comment" and sends nothing.
        if (submittedQuestionView.findViewById<EditText>(R.id.editText)?.text.toString().length > 0) {
            val reqObj = viewModel?.createAddCommentToSubmittedQuestionReqObject(
                workFlowInstanceId!!,
                stepId,
                quesId,
                submittedQuestionView.findViewById<EditText>(R.id.editText)?.text.toString(),
                null
            )
            val comment =
                createAdditionalCommentObject(submittedQuestionView.findViewById<EditText>(R.id.editText)?.text.toString())
            // A null viewModel gives a null request, so nothing is sent and no message appears.
            reqObj?.run {
                callAddCommentToSubmittedQuestions(
                    submittedQuestionView,
                    reqObj,
                    comment,
                    ques_obj
                )
            }
        } else {
            viewModel?.ErrorInLoadingWorkflows("Please Enter Comment", this)
        }


    }

    fun callAddCommentToSubmittedQuestions(
        submittedQuestionView: View,
        reqObj: JSONObject,
        comment: AdditionalComment,
        ques_obj: QuestionX
    ) {
        global.loadDialog(this, false)
        global.changeDialog("Adding Comment Please Wait")
        try {
            if (global.isNetworkAvailable()) {
                viewModel!!.addCommentInSubmitted(reqObj).observe(this, Observer {
                    if (it == null) {
                        viewModel!!.ErrorInLoadingWorkflows("Error in Contacting Server", this)
                        global.dismissAlertDialog()
                    } else if (it.status == "1") {
                        // On status "1" the comment joins the in-memory question so it shows
                        // without a reload.
                        ques_obj.additionalComment.add(comment)
                        global.dismissAlertDialog()
                        Toast.makeText(applicationContext, "Comment Added", Toast.LENGTH_SHORT)
                            .show()

                        submittedQuestionView.findViewById<EditText>(R.id.editText)?.setText("")
                        // The comment text is stored under the question id, the same key
                        // checkIfQuestionMandatory reads, so a commented question then counts as
                        // answered; commit() writes synchronously.
                        Global.ongoingPref.edit()
                            .putString(
                                ques_obj.questionId,
                                comment.comment
                            ).commit()

                    } else {
                        viewModel!!.ErrorInLoadingWorkflows("Error in Contacting Server", this)
                        global.dismissAlertDialog()
                    }

                })
            } else {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.no_network_available),
                    Toast.LENGTH_SHORT
                ).show()
                global.dismissAlertDialog()
            }

        } catch (e: Exception) {
            global.dismissAlertDialog()
        }
    }


}
