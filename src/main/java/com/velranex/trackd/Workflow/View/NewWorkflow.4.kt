package com.velranex.trackd.Workflow.View

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.QuestionTypes
import com.velranex.trackd.Workflow.model.Question
import com.velranex.trackd.Workflow.model.Step
import com.velranex.trackd.Workflow.model.workflowDetail
import com.velranex.trackd.Workflow.model.workflowModel
import org.json.JSONException
import org.json.JSONObject

class NewWorkflow : AppCompatActivity(), View.OnClickListener {

    //Workflows related
    private var workflowObj: workflowModel? = null
    var workflowDetailObj: workflowDetail? = null

    var isWorkFlowFromInstance: Boolean = false
    var restrictEditing: Boolean = false

    private var currentStepNumber: Int = 0

    private fun onAdditionalCommentClick(
        submittedQuestionView: View?,
        step: Step,
        stepIndex: Int,
        questionIndex: Int
    ) {
        // The question comes from steps_progressed at the same indexes, not from step. Any missing
        // step or question there throws on the non-null assertions.
        handleAdditionalCommentInsertion(
            submittedQuestionView!!,
            step._id,
            workflowDetailObj?.workflow?.steps_progressed?.get(stepIndex)?.questions?.get(questionIndex)?._id!!,
            workflowDetailObj?.workflow?.steps_progressed?.get(stepIndex)?.questions?.get(questionIndex)!!
        )
    }

    private fun onGroupDescriptionClick(step: Step, groupId: String) {
        // The description dialog opens only when both the description and the group name are
        // found.
        val desc = viewModel?.getGroupDesc(step.groups, groupId)
        val descName = viewModel?.getGroupName(step.groups, groupId)
        if (desc != null && descName != null) {
            loadDescription(descName, desc)
        }
    }

    @SuppressLint("SetTextI18n")
    @Throws(JSONException::class)
    fun addQuestionTypes(
        questionObj: Question,
        stepNumber: Int,
        fieldNumber: Int,
        totalQuestionInstep: String
    ): View {

        //For making the question enabled or disabled
        var isQuesDisabled = true
        val questionview = inflater.inflate(R.layout.layout_trakd_allworkflows, null)
        // A fresh id per inflated question. generateViewBasedOnQuestionType stores it in
        // preferences, so it must be set before that call.
        questionview.id = View.generateViewId()

        val fieldNoTv = questionview.findViewById<TextView>(R.id.fieldNo)
        fieldNoTv.typeface = global.typefacebold

        val fieldNameTv = questionview.findViewById<TextView>(R.id.fieldLabel)
        fieldNameTv.typeface = global.typefacebold

        val questionCardView = questionview.findViewById<CardView>(R.id.questionCardView)
        // The card's layout id would repeat for every question on screen, so each card gets its
        // own generated id.
        questionCardView.id = View.generateViewId()

        // Three cases decide editability. An instance that is not restricted enables only
        // current-step questions, and only under the status and user checks below. A restricted
        // instance is always read-only. A workflow not from an instance enables every current-step
        // question.
        if (isWorkFlowFromInstance && !restrictEditing) {
            if (stepNumber == currentStepNumber) {

                // Only active-step status "5" or "4" can make the question editable. Any other
                // status leaves current-step questions disabled.
                if (workflowDetailObj!!.workflow.activeStep.status == "5" || workflowDetailObj!!.workflow.activeStep.status == "4") {
                    checkForDisablingAndQuesMandatory(questionObj, questionCardView)
                    // An assigned user is also required: a null or empty userId keeps the question
                    // disabled, even though the mandatory check above has already run.
                    if (workflowDetailObj!!.workflow.activeStep.userId != "" && workflowDetailObj!!.workflow.activeStep.userId != null) {
                        isQuesDisabled = false

                    } else {
                        isQuesDisabled = true
                    }
                } else {
                    isQuesDisabled = true
                }
            }

        } else if (isWorkFlowFromInstance && restrictEditing) {
            //make all the ques disabled
            isQuesDisabled = true
        } else {
            if (stepNumber == currentStepNumber) {
                //For making make his edittext views enable since it is current step
                isQuesDisabled = false
                checkForDisablingAndQuesMandatory(questionObj, questionCardView)
            }
        }

        val fieldNo = questionview.findViewById<TextView>(com.pazoinc.app.R.id.fieldNo)
        // Shows position within the step, e.g. field 3 of 10 gives "3/10".
        fieldNo.text = fieldNumber.toString() + "/" + totalQuestionInstep

        val fieldName = questionview.findViewById<TextView>(com.pazoinc.app.R.id.fieldLabel)
        // Review questions carry no visible label.
        if (questionObj.type != "review") {
            fieldName.text = questionObj.label
        } else {
            fieldName.visibility = View.GONE
        }

        // Throws if workflowObj is null or stepNumber is outside the steps list.
        val step: Step = workflowObj!!.steps[stepNumber]
        val qview = generateViewBasedOnQuestionType(
            questionview, questionObj,
            isQuesDisabled, step, fieldNumber
        )
        // Required questions show the mandatory marker. Others keep the layout's default
        // visibility.
        if (questionObj.required) {

            val fieldMandatoryTv = qview.findViewById<TextView>(R.id.tv_questionMandatory)

            fieldMandatoryTv.visibility = View.VISIBLE
        }

        hidequestionViews(qview)

        QuestionTypes().addAttachmentsAndComments(qview, this, questionObj)
        val nestedScrollView = qview.findViewById<NestedScrollView>(R.id.attachmentlayoutnew)
        // The attachments/comments panel follows the same enabled state as the answer input.
        setViewAndChildrenEnabled(nestedScrollView, !isQuesDisabled)

        QuestionTypes().checkForReferenceImageVisibility(qview, questionObj)
        return qview
    }

    @SuppressLint("SetTextI18n")
    @Throws(JSONException::class)
    fun generateViewBasedOnQuestionType(
        questionview: View,
        questionObj: Question,
        isViewDisabled: Boolean,
        step: Step,
        parentPosition: Int
    ): View {

        // Question and disabled flag travel together in one JSON object. Each branch below reads
        // "isDisabled" back from it to enable or disable its input.
        val questionJson = JSONObject()
        questionJson.put("question", questionObj)
        questionJson.put("isDisabled", isViewDisabled)

        //Adding the unique view id as this viewId to this question unique id, so that we can search for this view based on
        // the uniqueviewId
        val uniqueQuesViewId = questionObj._id + "viewid"
        // Saves the view id under "<question _id>viewid" so this question's view can be found
        // again later. Question ids must be unique, or a later question overwrites the earlier
        // entry.
        val assetPref = Global.ongoingPref
        assetPref.edit().putInt(uniqueQuesViewId, questionview.id).apply()

        // Types not listed fall through to the bare inflated view, with no answer input added.
        return when (questionObj.type) {
            "text" -> {
                val textView =
                QuestionTypes().addTextQuestion(questionview, this, questionJson)
                val textLayout = questionview.findViewById<EditText>(R.id.textlayout)
                textLayout.isEnabled = !questionJson.optBoolean("isDisabled")
                textView
            }
            "longText" -> {

                val longtextlayout = QuestionTypes().addLongTextQuestion(questionview, this, questionJson)
                val longTextLayout = questionview.findViewById<EditText>(R.id.longtextlayout)
                longTextLayout.isEnabled = !questionJson.optBoolean("isDisabled")
                longtextlayout
            }
            "select" -> {
                val singlesellayoutview = QuestionTypes().addSingleSelectQuestion(questionview, this, questionJson, parentPosition)
                val singleselectlayout = singlesellayoutview.findViewById<RadioGroup>(R.id.singleselectlayout)
                setViewAndChildrenEnabled(singleselectlayout, !questionJson.optBoolean("isDisabled"))
                singlesellayoutview
            }
            "number" -> {
                val numberTextView = QuestionTypes().addNumberQuestionType(questionview, this, questionJson)
                val numberLayout = questionview.findViewById<EditText>(R.id.numberlayout)
                numberLayout.isEnabled = !questionJson.optBoolean("isDisabled")
                numberTextView
            }
            "date" -> {
                val datelayout = QuestionTypes().addDateQuestion(questionview, this, questionJson)
                val dateLayout = questionview.findViewById<TextView>(R.id.datelayout)
                dateLayout.isEnabled = !questionJson.optBoolean("isDisabled")
                datelayout
            }
            "datetime" -> {
                val datetimelayout = QuestionTypes().addDatetimeQuestion(questionview, this, questionJson)
                val datetimeLayout = questionview.findViewById<TextView>(R.id.datetimelayout)
                datetimeLayout.isEnabled = !questionJson.optBoolean("isDisabled")
                datetimelayout
            }
            "scanCode" -> {
                val scancodelayout = QuestionTypes().addScanCodeQuestion(questionview, this, questionJson)
                val scancodeLayout = scancodelayout.findViewById<LinearLayout>(R.id.ll_scancode)
                setViewAndChildrenEnabled(scancodeLayout, !questionJson.optBoolean("isDisabled"))
                scancodelayout
            }
            "rating" -> {
                val starratinglayout = QuestionTypes().addStarRatingQuestion(questionview, this, questionJson)
                val starRatingLayout = questionview.findViewById<LinearLayout>(R.id.starratinglayout)
                val ratingbar = starRatingLayout.findViewById<RatingBar>(R.id.ratingBar)
                ratingbar.isEnabled = !questionJson.optBoolean("isDisabled")
                starratinglayout
            }
            "picture" -> {
                val picturelayout = QuestionTypes().addPhotoQuestion(questionview, this, questionJson)
                val pictureLayout = picturelayout.findViewById<HorizontalScrollView>(R.id.picturelayout)
                setViewAndChildrenEnabled(pictureLayout, !questionJson.optBoolean("isDisabled"))
                picturelayout
            }
            "document" -> {
                QuestionTypes().addDocumentQuestion(questionview, this, questionJson)
            }
            "meterReading" -> {
                val meterreadinglayout = QuestionTypes().addMeterReadingQuestion(questionview, this, questionJson)
                val meterReadingLayout = questionview.findViewById<EditText>(R.id.meterreadinglayout)
                meterReadingLayout.isEnabled = !questionJson.optBoolean("isDisabled")
                meterreadinglayout
            }
            "checkbox" -> {

                val checkboxlayout = QuestionTypes().addMultiSelectQuestion(questionview, this, questionJson, parentPosition)
                val checkboxgrouplayout = checkboxlayout.findViewById<LinearLayout>(R.id.checkboxgrouplayout)
                setViewAndChildrenEnabled(checkboxgrouplayout, !questionJson.optBoolean("isDisabled"))
                checkboxlayout
            }
            "gpsLocation" -> {
                QuestionTypes().addGpsLocationQuestion(questionview, this, questionJson)
            }
            "dropdown" -> {
                val dropdownlayout = QuestionTypes().addDropdownQuestion(questionview, this, questionJson,parentPosition)
                val dropdownLayout = questionview.findViewById<RelativeLayout>(R.id.dropdownlayout)
                dropdownLayout.isEnabled = !questionJson.optBoolean("isDisabled")
                dropdownlayout
            }
            "label" -> {
                QuestionTypes().addLabelQuestion(questionview, this, questionJson)
            }
            "signature" -> {
                QuestionTypes().addSignatureQuestion(questionview, this, questionJson)
            }
            "review" -> {
                val reviewlayout = QuestionTypes().addReviewQuestion(questionview, this, questionJson)
                val checkboxgrouplayout = reviewlayout.findViewById<LinearLayout>(R.id.checkboxgrouplayout)
                setViewAndChildrenEnabled(checkboxgrouplayout, !questionJson.optBoolean("isDisabled"))
                reviewlayout
            }
            else -> {
                questionview
            }

        }
    }

    fun checkForLastStep(stepView: View) {
            // The last step has no next step to route to, so the department and user selection
            // cards are hidden.
            if (currentStepNumber == workflowObj!!.steps.size - 1) {
                val workflowFromDeptCard = stepView.findViewById<CardView>(R.id.cardview_selectFromDepartment)
                workflowFromDeptCard.visibility = View.GONE
                val workflowToDeptCard = stepView.findViewById<CardView>(R.id.cardview_selectUser)
                workflowToDeptCard.visibility = View.GONE
            }
    }

    /**
     * expandCollapse is a View visibility constant (VISIBLE or GONE), applied directly to the
     * bottom layout.
     */
    fun expandCollapseStep(stepView: View,expandCollapse: Int) {
        stepView.findViewById<LinearLayout>(R.id.workflow_step_bottomlayout).visibility = expandCollapse
        hideBottomLayoutsAccordingly(stepView, View.GONE, View.GONE, View.GONE, View.GONE)
        val ImageView = stepView.findViewById<ImageView>(R.id.workflow_expand_icon)
        ImageView.setImageDrawable(resources.getDrawable(R.drawable.blackhawkup))
    }

    fun showNextStepDept(activeStep: Int, stepView: View) {
        if (activeStep == currentStepNumber) {
            // Skipped on the last step, where currentStepNumber + 1 would be past the end of
            // steps.
            if (currentStepNumber != workflowObj!!.steps.size - 1 ) {
                //For showing the next step's department. this should not be for the last step
                if (workflowObj!!.steps[currentStepNumber + 1].accessTo.departments != null && workflowObj!!.steps[currentStepNumber + 1].accessTo.departments.size > 0) {

                    // A failed department lookup is only logged, and the label keeps its previous
                    // text.
                    try {
                        val nextStepDeptTv = stepView.findViewById<TextView>(R.id.tv_SelectNextDepartmentText)
                        // Only the first department of the next step is displayed.
                        nextStepDeptTv.text = Global.trakdDB.getDepartmentname(workflowObj!!.steps[currentStepNumber + 1].accessTo.departments[0])


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

}
