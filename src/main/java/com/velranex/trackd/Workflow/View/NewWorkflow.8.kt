package com.velranex.trackd.Workflow.View

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.QuestionTypes
import com.velranex.trackd.Workflow.model.Question
import com.velranex.trackd.Workflow.model.Step
import com.velranex.trackd.Workflow.model.submitWorkflowResponse
import com.velranex.trackd.Workflow.model.workflowDetail
import com.velranex.trackd.Workflow.model.workflowModel
import com.velranex.trackd.Workflow.viewModel.workflowViewModel
import org.json.JSONArray
import org.json.JSONObject

// Workflow activity: builds the submission request from the answers given on the
// current step, sends it, and handles the submit response.
class NewWorkflow : AppCompatActivity(), View.OnClickListener {

    private var workFlowInstanceId: String? = null
    private var isWorkFlowFromInstance = false
    /**
     * Zero-based index into the workflow's steps.
     */
    private var currentStepNumber = 0
    private var workflowDetailObj: workflowDetail? = null
    private var workflowStructure: JSONObject? = null
    /**
     * Collects file paths of answered pictures, signatures, documents and attachments. These are
     * handed to storeImageData after the questions are built.
     */
    private val uploadedImagePath = ArrayList<String>()
    private var viewModel: workflowViewModel? = null

    /**
     * Builds the submission for the step at currentStepNumber and sends it. When submitStep is
     * false the request is marked as a draft and the required-answer and attachment checks are
     * skipped. Each validation failure shows its message on the question, dismisses the dialog and
     * returns without sending anything.
     */
    fun createRequestObject(submitStep: Boolean) {
        val gson = Gson()
        val workflModelStructure: workflowModel? = gson.fromJson<workflowModel>(
            Global.ongoingPref.getString("workflowcompletestructure", ""),
            workflowModel::class.java
        )
        // The dialog is shown before validation, so every early return below must dismiss it.
        getGlobal().loadDialog(this@NewWorkflow as Activity, false)
        getGlobal().changeDialog("Submitting Workflow.. Please wait")
        val reqObj = JSONObject()
        var qa: JSONObject
        val qaArray = JSONArray()
        var currStep: Step? = null
        if (workflModelStructure != null && workflModelStructure.getSteps() != null) {
            currStep = workflModelStructure.getSteps()
                .get(currentStepNumber)
        }
        var arrayOfQuestions: List<Question>? = null
        if (currStep != null) {
            arrayOfQuestions = currStep.getQuestions()
        }
        try {
            // Throws when the structure, step or question list could not be loaded. The outer
            // catch then dismisses the dialog.
            if (arrayOfQuestions!!.size > 0) {
                for (i in arrayOfQuestions.indices) {
                    val singleQuestion: Question =
                        arrayOfQuestions.get(i)
                    // A question with a condition id is included only when its "conditional_<id>"
                    // flag is true. Questions whose condition is unmet are neither validated nor
                    // sent.
                    if (singleQuestion.getConditionId() == null || singleQuestion.getConditionId()
                            .length <= 0 || Global.ongoingPref
                            .getBoolean("conditional_" + singleQuestion.getConditionId(), false)
                    ) {
                        // Questions added for a custom object are exempt from the required check.
                        if (singleQuestion.getRequired() && submitStep && (singleQuestion.getAddedForCustomObject() == null || singleQuestion.getAddedForCustomObject() == false)) {
                            val ques = Global.ongoingPref!!
                                .getString(singleQuestion.get_id(), "").toString()
                            if (ques == null || ques == "") {
                                val viewID =
                                    Global.ongoingPref!!
                                        .getInt(singleQuestion.get_id() + "viewid", -1)
                                // The error is shown and the submit stopped only when a view id
                                // was stored for the question. With no stored id, processing
                                // continues with the next step.
                                if (viewID != -1) {
                                    val focusLayout = findViewById<View>(viewID)
                                    focusLayout.getParent()
                                        .requestChildFocus(focusLayout, focusLayout)
                                    QuestionTypes().showErrorMessage(
                                        this@NewWorkflow as Activity,
                                        singleQuestion.get_id(),
                                        "Question Mandatory"
                                    )
                                    getGlobal().dismissAlertDialog()
                                    return
                                }
                            }
                        }
                        // An attachment is demanded only for a question that already has an
                        // answer. A missing "<id>attpath1" entry defaults to "NotSaved", so it
                        // counts as not attached.
                        if (singleQuestion.getAttImageReq() && submitStep && (singleQuestion.getAddedForCustomObject() == null || singleQuestion.getAddedForCustomObject() == false) && Global.ongoingPref
                                .getString(singleQuestion.get_id() + "attpath1", "NotSaved")
                                .equals("NotSaved", ignoreCase = false) && Global.ongoingPref!!
                                .getString(singleQuestion.get_id(), "") != ""
                        ) {
                            QuestionTypes().showErrorMessage(
                                this@NewWorkflow as Activity,
                                singleQuestion.get_id(),
                                "Attachment Mandatory"
                            )
                            getGlobal().dismissAlertDialog()
                            return
                        }
                        qa = JSONObject()
                        qa.put("_id", singleQuestion.get_id())
                        qa.put("type", singleQuestion.getType())
                        qa.put("label", singleQuestion.getLabel())
                        if (singleQuestion.getType()
                                .equals("checkbox")
                        ) {
                            viewModel?.addCheckboxAnswer(qa, singleQuestion)
                        } else if (singleQuestion.getType()
                                .equals("picture")
                        ) {
                            viewModel?.addPictureAnswer(qa, singleQuestion)
                            // Picture files are stored under "<id>image1" to "<id>image3".
                            // updateImagesPath appends "path" to find each one.
                            updateImagesPath(singleQuestion.get_id() + "image1")
                            updateImagesPath(singleQuestion.get_id() + "image2")
                            updateImagesPath(singleQuestion.get_id() + "image3")
                        } else if (singleQuestion.getType()
                                .equals("signature")
                        ) {
                            viewModel?.addSignatureAnswer(qa)
                            // A signature's file path is keyed by the question id alone, as
                            // "<id>path".
                            updateImagesPath(qa.getString("_id"))
                        } else if (singleQuestion.getType()
                                .equals("document")
                        ) {
                            viewModel?.addDocumentAnswer(qa, singleQuestion)
                            updateImagesPath(singleQuestion.get_id() + "document1")
                            updateImagesPath(singleQuestion.get_id() + "document2")
                            updateImagesPath(singleQuestion.get_id() + "document3")
                        } else if (singleQuestion.getType()
                                .equals("scanCode")
                        ) {
                            viewModel?.addScanCodeAnswer(qa)
                        } else if (singleQuestion.getType()
                                .equals("review")
                        ) {
                            // Both a missing and an empty review answer are sent as "false".
                            var temp: String? = Global.ongoingPref!!.getString(qa.getString("_id"), "false")
                            if (temp == "") temp = "false"
                            qa.put("values", temp)
                        } else if (singleQuestion.getType().equals("rating")) {
                            // A missing rating defaults to "0.0F". Double parsing accepts the
                            // trailing F, so the value sent is 0.0. A stored "3.5" is sent as 3.5.
                            // A value that does not parse throws and is caught by the outer
                            // handler.
                            val value: String? =
                                Global.ongoingPref.getString(qa.getString("_id"), "0.0F")
                            if (value != "") {
                                if (value?.length != 0) {
                                    qa.put("values", value?.toDouble())
                                } else {
                                    qa.put("values", "")
                                }
                            } else {
                                qa.put("values", "")
                            }
                        } else if (singleQuestion.getType().equals("text")) {
                            val valueWithSingleQuote: String? =
                                Global.ongoingPref!!.getString(qa.getString("_id"), "")
                            var refinedValue = valueWithSingleQuote
                            // Email and phone checks run only on a non-empty answer, so an empty
                            // optional field passes.
                            if (refinedValue != null && refinedValue != "") {
                                if (singleQuestion.getTextType() != null && singleQuestion.getTextType()
                                        .equals("email", ignoreCase = false)
                                ) {
                                    val emailResponse: Boolean =
                                        viewModel!!.checkForValidEmail(
                                            Global.ongoingPref!!
                                                .getString(qa.getString("_id"), "")
                                        )
                                    if (!emailResponse) {
                                        val viewID =
                                            Global.ongoingPref!!
                                                .getInt(singleQuestion.get_id() + "viewid", -1)
                                        if (viewID != -1) {
                                            val focusLayout = findViewById<View>(viewID)
                                            focusLayout.getParent()
                                                .requestChildFocus(focusLayout, focusLayout)
                                            QuestionTypes().showErrorMessage(
                                                this@NewWorkflow as Activity,
                                                singleQuestion.get_id(),
                                                "Enter Valid Email"
                                            )
                                            getGlobal().dismissAlertDialog()
                                            return
                                        }
                                    }
                                } else if (singleQuestion.getTextType() != null && singleQuestion.getTextType()
                                        .equals("phone", ignoreCase = false)
                                ) {
                                    val phoneResponse: Int = viewModel!!.checkForValidPhone(
                                        Global.ongoingPref!!
                                            .getString(qa.getString("_id"), "noValue")
                                    )
                                    // Codes 0, 2 and 3 are treated as invalid; any other code lets
                                    // the number through.
                                    if (phoneResponse == 0 || phoneResponse == 2 || phoneResponse == 3) {
                                        val viewID =
                                            Global.ongoingPref!!
                                                .getInt(singleQuestion.get_id() + "viewid", -1)
                                        if (viewID != -1) {
                                            var errorMsg = ""
                                            when (phoneResponse) {
                                                0 -> errorMsg = "Enter Valid Phone Number"
                                                2 -> errorMsg = "Phone Number cant be less than 7 digits"
                                                3 -> errorMsg = "Phone Number cant be more than 15 digits"
                                            }
                                            val focusLayout = findViewById<View>(viewID)
                                            focusLayout.getParent()
                                                .requestChildFocus(focusLayout, focusLayout)
                                            QuestionTypes().showErrorMessage(
                                                this@NewWorkflow as Activity,
                                                singleQuestion.get_id(),
                                                errorMsg
                                            )
                                            getGlobal().dismissAlertDialog()
                                            return
                                        }
                                    }
                                }
                            }
                            qa.put("values", refinedValue)
                        } else {
                            qa.put("values", Global.ongoingPref!!.getString(qa.getString("_id"), ""))
                        }
                        if (singleQuestion.getGroupId() != null) {
                            qa.put("groupId", singleQuestion.getGroupId())
                        }
                        // When the question has attachments, their file paths are also queued in
                        // uploadedImagePath for syncing.
                        val jsonArr: JSONArray? =
                            viewModel?.getAttachmentsOfQuestion(singleQuestion.get_id())
                        val commentsInfo: String? =
                            viewModel?.getCommentsOfQuestion(singleQuestion.get_id())
                        if (jsonArr != null && jsonArr.length() > 0) {
                            qa.put("attImage", jsonArr)
                            viewModel?.getAttachmentPathForSyncing(
                                uploadedImagePath,
                                singleQuestion.get_id()
                            )
                            Log.e("uploaded", uploadedImagePath.toString())
                        } else {
                            // Passing a null array to JSONObject.put removes the key, so attImage
                            // is omitted when there are no attachments. The same applies to
                            // attComment below.
                            qa.put("attImage", jsonArr)
                        }
                        qa.put("attComment", commentsInfo)
                        if (singleQuestion.getCustomObjectId() != null && !singleQuestion.getCustomObjectId()
                                .equals("", ignoreCase = false)
                        ) {
                            qa.put("customObjectId", singleQuestion.getCustomObjectId())
                        }
                        if (singleQuestion.getCustomObjectValueId() != null && !singleQuestion.getCustomObjectValueId()
                                .equals("", ignoreCase = false)
                        ) {
                            qa.put(
                                "customObjectValueId",
                                singleQuestion.getCustomObjectValueId()
                            )
                        }
                        if (singleQuestion.getCustomObjectFieldId() != null && !singleQuestion.getCustomObjectFieldId()
                                .equals("", ignoreCase = false)
                        ) {
                            qa.put(
                                "customObjectFieldId",
                                singleQuestion.getCustomObjectFieldId()
                            )
                        }
                        if (singleQuestion.isPrimary() != null) {
                            qa.put("isPrimary", singleQuestion.isPrimary())
                        }

                        if (singleQuestion.isHidden() != null) {
                            qa.put("isHidden", singleQuestion.isHidden())
                        }
                        if (singleQuestion.getAddedForCustomObject() != null) {
                            qa.put(
                                "addedForCustomObject",
                                singleQuestion.getAddedForCustomObject()
                            )
                        }

                        if (singleQuestion.getSourceQuestionId() != null && !singleQuestion.getSourceQuestionId()
                                .equals("", ignoreCase = false)
                        ) {
                            qa.put(
                                "sourceQuestionId",
                                singleQuestion.getSourceQuestionId()
                            )
                        }

                        qaArray.put(qa)
                    }
                }
            }
            // A failure while storing image data is ignored so the submission still goes ahead.
            try {
                if (uploadedImagePath != null && uploadedImagePath.size > 0) {
                    viewModel?.storeImageData(uploadedImagePath)
                }
            } catch (e2: Exception) {
            }
            reqObj.put("apiKey", getGlobal().getApikey())
            reqObj.put("siteId", getGlobal().getSiteId())
            reqObj.put("structure", workflowStructure)
            // Re-reads the step from the structure, so a null structure throws here and lands in
            // the outer catch.
            reqObj.put("stepId", workflModelStructure!!.getSteps().get(currentStepNumber).get_id())
            reqObj.put("questions", qaArray)
            reqObj.put("time", Global.getCurrTimeFormat(Global.svtimeFormat1))
            // _id is sent only when isWorkFlowFromInstance is set.
            if (isWorkFlowFromInstance) {
                reqObj.put("_id", workFlowInstanceId)
            }
            // On the first step a department chosen earlier under "fromDepartmentId" takes
            // priority over the step's first allowed department. Later steps take the department
            // of the active step, so workflowDetailObj must be loaded by then.
            if (currentStepNumber == 0) {
                val dummyStartDPT = Global.ongoingPref.getString("fromDepartmentId", "")
                if (dummyStartDPT != "") reqObj.put(
                    "departmentId",
                    dummyStartDPT
                ) else reqObj.put(
                    "departmentId",
                    workflModelStructure.getSteps().get(currentStepNumber).getAccessTo().getDepartments()
                        .get(0)
                )
            } else {
                reqObj.put(
                    "departmentId",
                    workflowDetailObj!!.getWorkflow().getActiveStep().getDepartmentId()
                )
            }
            // Routing to the next step is added on every step but the last. For example, with 3
            // steps and currentStepNumber 1, the next step is index 2; at index 2 no
            // toDepartmentId or toUserId is sent.
            if (currentStepNumber != workflModelStructure.getSteps().size - 1) {
                // The next step's first department is used only when it is present and non-empty;
                // otherwise toDepartmentId is sent as "".
                if (workflModelStructure.getSteps().get(currentStepNumber + 1).getAccessTo().getDepartments() != null && workflModelStructure.getSteps().get(
                        currentStepNumber + 1
                    ).getAccessTo().getDepartments().size > 0 && workflModelStructure.getSteps().get(
                        currentStepNumber + 1
                    ).getAccessTo().getDepartments().get(
                        0
                    ) != null && workflModelStructure.getSteps().get(currentStepNumber + 1).getAccessTo().getDepartments().get(
                        0
                    ).length > 0
                ) {
                    reqObj.put(
                        "toDepartmentId",
                        workflModelStructure.getSteps().get(currentStepNumber + 1).getAccessTo()
                            .getDepartments().get(0)
                    )
                } else {
                    reqObj.put("toDepartmentId", "")
                }
                reqObj.put("toUserId", Global.ongoingPref.getString("userSelected", ""))
            }
            // Draft saves carry isDraft. A full submit leaves the key out.
            if (!submitStep) reqObj.put("isDraft", true)
        } catch (e3: Exception) {
            getGlobal().dismissAlertDialog()
            e3.printStackTrace()
        }
        // The request is sent and the service started even after the catch above has run.
        // Exceptions from either call are ignored.
        try {
            callSubmitApi(reqObj)
            Global.StartServiceAccordingly(this)
        } catch (e5: Exception) {
        }
    }

    /**
     * Adds the file saved for one answer slot to uploadedImagePath. For example, "q1image2" reads
     * the key "q1image2path". An absent entry or "NotSaved" adds nothing.
     */
    fun updateImagesPath(imageid: String) {
        val imagePrefPath = "path"
        val uploadedimagePath: String? =
            Global.ongoingPref!!.getString("$imageid$imagePrefPath", null)
        if (uploadedimagePath != null && uploadedimagePath != "NotSaved") {
            uploadedImagePath.add(uploadedimagePath)
        }
    }

    /**
     * Sends the request only when the network is available. Each value the returned LiveData emits
     * is handled while this activity is active.
     */
    private fun callSubmitApi(reqObj: JSONObject) {
        if (getGlobal().isNetworkAvailable()) {
            viewModel!!.submitWorkflow(reqObj)
                .observe(
                    this,
                    Observer<submitWorkflowResponse?> { response ->
                        if (response == null) {
                            viewModel!!.ErrorInLoadingWorkflows(
                                "Error in Contacting Server",
                                this@NewWorkflow
                            )
                            getGlobal().dismissAlertDialog()
                        } else if (response.getStatus() == "1") {
                            getGlobal().dismissAlertDialog()
                            updateViewsAfterAction("Workflow Submitted Successfully")
                        } else if (response.getMsg() != null) {
                            viewModel!!.ErrorInLoadingWorkflows(response.getMsg(), this@NewWorkflow)
                            getGlobal().dismissAlertDialog()
                        }
                    })
        } else {
            // Without a network the request is not sent; the user gets a toast and the dialog is
            // closed.
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.no_network_available),
                Toast.LENGTH_SHORT
            ).show()
            getGlobal().dismissAlertDialog()
        }
    }
}
