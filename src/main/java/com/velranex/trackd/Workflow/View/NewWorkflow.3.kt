package com.velranex.trackd.Workflow.View

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.velranex.trackd.R
import com.velranex.trackd.Realm.RealmInitialiser
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.QuestionTypes
import com.velranex.trackd.Workflow.model.Question
import com.velranex.trackd.Workflow.model.Step
import com.velranex.trackd.Workflow.model.workflowDetail
import com.velranex.trackd.Workflow.model.workflowModel
import com.velranex.trackd.Workflow.viewModel.workflowViewModel
import org.json.JSONObject

class NewWorkflow : AppCompatActivity(),View.OnClickListener {

    var viewModel : workflowViewModel? = null
    var userId: String? = null
    var workFlowInstanceId: String? = null
    var fromStepId:String?= null
    var currentStepNumber:Int=-1
    var workflowDetailObj: workflowDetail?= null
    var workflowObj: workflowModel?= null


    private var isWorkFlowFromInstance: Boolean = false
    private var restrictEditing:Boolean = false
    private var rl_backbutton: RelativeLayout? = null
    private var rl_commentList: RelativeLayout? = null
    lateinit var inflater: LayoutInflater

    fun loadCompleteWorkflow() {
        // A missing workflow, an empty id or a workflow with no steps shows only the permission
        // message, and no step views are built.
        if (workflowObj == null || workflowObj!!._id.isEmpty() || workflowObj!!.steps.size == 0) {
            updateViewsAfterAction(resources.getString(R.string.you_dont_have_permission_workflow))
        } else {
            // Cleared before the steps are rebuilt so condition entries from an earlier load are
            // not kept.
            Global.questionsWithConditionId = arrayListOf()
            setUpToolBar()
            rl_backbutton!!.setOnClickListener(this)
            rl_commentList!!.setOnClickListener(this)

            findViewById<ProgressBar>(R.id.pb_progressBar).visibility = View.GONE
            findViewById<TextView>(R.id.tvworkflowname).text = workflowObj!!.name
            findViewById<LinearLayout>(R.id.workflow_desc).setOnClickListener(this)

            try {
                // Emptied first so that reloading does not append a second copy of every step.
                findViewById<LinearLayout>(R.id.ll_workflowStepsList).removeAllViews()
                for (stepNumber in 0 until workflowObj!!.steps.size) {
                    val step: Step = workflowObj!!.steps.get(stepNumber)
                    val workflowStep: View =
                        inflater.inflate(R.layout.layout_trakd_workflowstep, null)
                    loadStepUi(workflowStep, step.stepName!!)

                    workflowStep.findViewById<CardView>(R.id.cardview_selectFromDepartment).visibility=View.GONE
                    workflowStep.findViewById<CardView>(R.id.cardview_selectUser).visibility=View.GONE
                    // Department and user loading failures are only printed, so the step is still
                    // rendered without them.
                    try{
                        loadFirstStepDepartments(stepNumber, workflowStep)
                    }catch(e:Exception){
                        e.printStackTrace()
                    }
                    try{
                        showNextStepUsers(workflowStep)
                    }catch(e:Exception){
                        e.printStackTrace()
                    }

                    showNextStepDept(stepNumber, workflowStep)
                    if (stepNumber == 0) {
                        // For first step, hide accept reject layout
                        workflowStep.findViewById<LinearLayout>(R.id.acceptLayout).visibility =
                            View.GONE

                    }
                    changeStepStatusIcon(
                        stepNumber, workflowStep
                    )

                    // Only the current step stays expanded. With currentStepNumber at -1, every
                    // step is collapsed.
                    if (stepNumber != currentStepNumber) {
                        expandCollapseStep(workflowStep, View.GONE)
                    } else{
                        if (isWorkFlowFromInstance && !restrictEditing) {
                            // An active step with an assigned user shows the bottom bar with all
                            // but its third section. An empty or null user hides the whole bar.
                            if (workflowDetailObj!!.workflow.activeStep.userId!="" && workflowDetailObj!!.workflow.activeStep.userId!=null){
                                workflowStep.findViewById<LinearLayout>(R.id.workflow_step_bottomlayout).visibility = View.VISIBLE
                                hideBottomLayoutsAccordingly(workflowStep, View.VISIBLE, View.VISIBLE,
                                    View.GONE, View.VISIBLE)
                            } else {
                                workflowStep.findViewById<LinearLayout>(R.id.workflow_step_bottomlayout).visibility = View.GONE
                                hideBottomLayoutsAccordingly(workflowStep, View.GONE, View.GONE,
                                    View.GONE, View.GONE)
                            }

                        }
                    }

                    // This runs after the current-step block, so when the step the instance came
                    // from is also current, these settings override the ones above.
                    if (step._id.equals(fromStepId) && isWorkFlowFromInstance && !restrictEditing){
                        if (!workflowDetailObj!!.workflow.activeStep.stepId.equals(workflowDetailObj!!.workflow.activeStep.fromStepId)) {
                            if (workflowDetailObj!!.workflow.activeStep.userId!="" && workflowDetailObj!!.workflow.activeStep.userId!=null){
                                workflowStep.findViewById<LinearLayout>(R.id.workflow_step_bottomlayout).visibility = View.GONE
                                hideBottomLayoutsAccordingly(workflowStep, View.GONE, View.GONE,
                                    View.GONE, View.GONE)
                            }else{
                                workflowStep.findViewById<LinearLayout>(R.id.workflow_step_bottomlayout).visibility = View.VISIBLE
                                hideBottomLayoutsAccordingly(workflowStep, View.GONE, View.GONE,
                                    View.VISIBLE, View.GONE)
                            }


                        }
                    }
                    checkForLastStep(workflowStep)

                    // Read-only mode expands every step and undoes the collapse applied above.
                    if (restrictEditing) {
                        expandCollapseStep(workflowStep, View.VISIBLE)
                    }

                    var totalQuestionsInstep: Int = step.questions.size

                    var questionsWithGroupView = ArrayList<View>()
                    var questionViewToLoad: View? = null
                    var questionNumber = 0
                    if (totalQuestionsInstep > 0) {
                        //add prefilled data if any to preferences. if there is Prefilled then preferences will get
                        //updated here else nothing happens inside below fun()
                        for (question: Question in step.questions) {
                            // This runs for every question, including conditional ones, before any
                            // question view is built, so conditions and prefilled answers are
                            // registered first.
                            viewModel?.updateQuestionConditionsMap(question)
                            run { viewModel?.setPrefilledQuestionsPref(step, question._id, question, isWorkFlowFromInstance, workflowDetailObj) }!!
                        }
                    }

                    //for applied to CustomObject Questions Check
                    if (stepNumber == currentStepNumber && totalQuestionsInstep > 0) {
                        // The do-while is safe only because the step has at least one question.
                        // The scan stops at the first question with a non-empty customObjectId, or
                        // at the first exception.
                        var i = 0
                        do {
                            try {
                                var question = step.questions[i]
                                if (question.customObjectId != null && !question.customObjectId.equals("")) {
                                    RealmInitialiser().getRealmInstance(3)
                                    // Uses commit rather than apply, so the step number is written
                                    // before the loop continues.
                                    Global.ongoingPref.edit().putInt("currentStepNumber", currentStepNumber).commit()
                                    break
                                }
                                i++
                            } catch (e: Exception) {
                                e.printStackTrace()
                                break
                            }
                        } while (i < totalQuestionsInstep)
                    }

                    // i advances for every question, including skipped ones, so i always matches
                    // the index in step.questions.
                    if (totalQuestionsInstep > 0) {
                        var i: Int = 0
                        var isCurrentGroupHeadingLoaded: Boolean = false
                        do {
                            var question = step.questions[i]
                            //avoid the cause of hardcoded AddForObject Question like Start Time and End Time
                            if (question.addedForCustomObject != true) {
                                var submittedQuestionView: View? = null
                                var `object` = JSONObject()
                                var val_workflowInstanceId:String = ""
                                var val_isActiveStepMine:Boolean = false
                                if (isWorkFlowFromInstance && !restrictEditing) {
                                    if (workflowDetailObj?.workflow?.activeStep?.userId == Global.loginPref.getString("userid", "")) {
                                        val_workflowInstanceId = workFlowInstanceId.toString()
                                        val_isActiveStepMine = true
                                    }
                                }
                                `object`.put("isActiveStepMine", val_isActiveStepMine)
                                // Both keys are always written. The instance id is filled only
                                // when the logged-in user owns the active step; otherwise it is ""
                                // and false. The check below makes the question editable only for
                                // the current step, and only when that is a saved instance or step
                                // 0 of a new one. The workflow status must not be "2" or "3", and
                                // the active step must not belong to another user.
                                `object`.put("workflowInstanceId", val_workflowInstanceId)


                                //When step is from new instance
                                if ((isWorkFlowFromInstance || stepNumber == 0)
                                    && stepNumber == currentStepNumber
                                    && !(isWorkFlowFromInstance && workflowDetailObj!= null && workflowDetailObj?.workflow?.status.equals("2"))
                                    && !(isWorkFlowFromInstance && workflowDetailObj!= null && workflowDetailObj?.workflow?.status.equals("3"))
                                    && !(isWorkFlowFromInstance && workflowDetailObj?.workflow?.activeStep?.stepId.equals(step._id) && workflowDetailObj?.workflow?.activeStep?.userId!=null && !workflowDetailObj?.workflow?.activeStep?.userId.equals(Global.loginPref.getString("userid", "no")))) {

                                    //For Conditional Questions
                                    if (question.conditionId != null && question.conditionId?.length!! > 0) {
                                        // Do nothing
                                    } else {
                                        // Labels are not numbered. Conditional questions are
                                        // skipped here and do not advance the number.
                                        if (!question.type.equals("label")) {
                                            questionNumber++
                                        }
                                        var groupID: String = ""
                                        // A null groupId is treated the same as no group.
                                        if (question.groupId != null) {
                                            groupID = question.groupId
                                        }
                                        if (groupID.length > 0) {

                                            // A heading is created only when a group starts. The
                                            // code below expects it to be the last entry in
                                            // questionsWithGroupView and puts the question inside
                                            // it.
                                            if (!isCurrentGroupHeadingLoaded) {
                                                viewModel!!.addGroupHeading(
                                                    questionsWithGroupView,
                                                    step,
                                                    groupID,
                                                    this
                                                )
                                            }


                                            questionViewToLoad = addQuestionTypes(
                                                question,
                                                stepNumber,
                                                questionNumber,
                                                viewModel?.getQuestionsLengthIgnoreConditions(
                                                    step.questions
                                                ) ?: "0"
                                            )

                                            val tempView = questionsWithGroupView[questionsWithGroupView.size - 1]
                                            val child_layout_id: LinearLayout? = tempView.findViewById(R.id.groupchild)
                                            child_layout_id?.addView(questionViewToLoad)


                                            //set it to true if the next unconditional question has the same group id as the current one,
                                            //so the group is not added twice to the main layout
                                            if (i + 1 < totalQuestionsInstep) {
                                                // Looks ahead to the next unconditional question.
                                                // For A(g1), B(conditional), C(g1), D(g2): after A
                                                // the next is C, so the card stays open. After C the
                                                // next is D, so the g1 card is attached to the step.
                                                for (k in i + 1 until totalQuestionsInstep) {
                                                    var question1 = step.questions[k]
                                                    if (question1.conditionId != null && question1.conditionId?.length!! > 0) {

                                                    } else {
                                                        isCurrentGroupHeadingLoaded = question.groupId == question1.groupId
                                                        break
                                                    }
                                                }
                                            } else {
                                                // The last question in the step always closes its
                                                // group.
                                                isCurrentGroupHeadingLoaded = false
                                            }

                                            // The group card is added to the step only once, when
                                            // its last question has been placed.
                                            if (!isCurrentGroupHeadingLoaded) {

                                                workflowStep.findViewById<LinearLayout>(R.id.ll_questions).addView(
                                                    questionsWithGroupView[questionsWithGroupView.size - 1]
                                                )

                                            }

                                            // The listener is set again for each question in the
                                            // group. Only the last assignment remains.
                                            questionsWithGroupView[questionsWithGroupView.size - 1].findViewById<RelativeLayout>(
                                                R.id.groupInfo
                                            ).setOnClickListener { view -> loadCompleteWorkflowLambda4(this@NewWorkflow, step, groupID, view) }

                                        } else {

                                            questionViewToLoad = addQuestionTypes(
                                                question,
                                                stepNumber,
                                                questionNumber,
                                                viewModel?.getQuestionsLengthIgnoreConditions(
                                                    step.questions
                                                ) ?: "0"
                                            )
                                            workflowStep.findViewById<LinearLayout>(R.id.ll_questions).addView(questionViewToLoad)

                                        }
                                    }

                                } else if (!(isWorkFlowFromInstance
                                                && workflowDetailObj?.workflow?.steps_progressed?.size!! - 1 >= stepNumber)
                                ) {

                                    //check if current question has group heading in future step
                                    var isQuestionFutureStepGroupHeading:Boolean = viewModel?.checkForGroupInFutureStep(stepNumber, i,workflowObj) ?: false


                                    // Reached for a new workflow, or for a step past the submitted
                                    // ones. With two submitted steps, only indices 0 and 1 have
                                    // answers, so step 2 shows unanswered views numbered by i.
                                    `object`.put("questionNumber", i)
                                    `object`.put("isGroupAvailabel", isQuestionFutureStepGroupHeading)

                                    //get View for non-answered question type
                                    submittedQuestionView = QuestionTypes().loadAnsweredQuestion(null, this@NewWorkflow, step.questions[i], step, `object`)


                                } else {

                                    // A submitted answer is matched by question _id, and its index
                                    // k in the submitted list is used as the number. A question
                                    // with no match adds no view.
                                    val totalSubmittedQuestions: Int = workflowDetailObj?.workflow?.steps_progressed?.get(stepNumber)?.questions?.size!!
                                    for (k in 0 until totalSubmittedQuestions) {
                                        if (workflowDetailObj?.workflow?.steps_progressed?.get(stepNumber)?.questions?.get(k)?._id.equals(question._id)) {
                                            var isQuestionFutureStepGroupHeading:Boolean = viewModel?.checkForGroupHeadingInSubmittedStep(stepNumber, k, workflowDetailObj) ?: false

                                            `object`.put("questionNumber", k)
                                            `object`.put("isGroupAvailabel", isQuestionFutureStepGroupHeading)
                                            //get View for answered question type
                                            submittedQuestionView = QuestionTypes().loadAnsweredQuestion(
                                                workflowDetailObj?.workflow?.steps_progressed?.get(stepNumber)?.questions?.get(k), this@NewWorkflow, step.questions[i], step, `object`
                                            )

                                            if (submittedQuestionView != null) {
                                                // Only answered layouts that contain the comment
                                                // button get the handler.
                                                var iv_sendAdditionalComment = submittedQuestionView!!.findViewById<ImageView>(R.id.iv_sendAdditionalComment)
                                                if(iv_sendAdditionalComment!=null) {
                                                    run {
                                                        iv_sendAdditionalComment
                                                    }.setOnClickListener(View.OnClickListener { view -> loadCompleteWorkflowLambda3(this@NewWorkflow, submittedQuestionView, step, stepNumber, k, view) })
                                                }
                                            }
                                        }
                                    }
                                }


                                // Nothing is added when the question is editable-but-conditional
                                // or has no submitted match.
                                if (submittedQuestionView != null) {
                                    workflowStep.findViewById<LinearLayout>(R.id.ll_questions).addView(submittedQuestionView)
                                }
                            }//end:avoid the cause of objectAdded Questions
                            i++
                        } while (i < totalQuestionsInstep)
                    }

                }
            } catch (e: Exception) {
                // Any exception stops building the remaining steps, while views already added stay
                // on screen.
                e.printStackTrace()
            }
        }
    }
}
