package com.velranex.trackd.Workflow.View

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Workflow.model.Question
import com.velranex.trackd.Workflow.model.workflowDetail
import com.velranex.trackd.Workflow.model.workflowModel
import com.velranex.trackd.Workflow.viewModel.workflowViewModel

class NewWorkflow : AppCompatActivity(), View.OnClickListener {

    //Steps
    private var currentStepNumber = 0

    //ViewModel
    private var viewModel: workflowViewModel? = null

    //Others
    private var isWorkFlowFromInstance = false
    private var restrictEditing = false
    //VARIABLES
    private var MandatoryQuestionIds: ArrayList<String> = ArrayList()

    //ATTACHMENTS MANDATORY STRINGS

    private  var attachmentMandatoryQuesId: ArrayList<String> = ArrayList()

    //DATAMODELS
    private var workflowDetailObj: workflowDetail? = null
    private var workflowObj: workflowModel? = null


    fun showNextStepUsers(stepView: View) {
        // Any failure here, such as an empty department list on the next step, is printed and
        // leaves the views as they were.
        try {
            //Set select User
            if (currentStepNumber != workflowObj!!.steps.size - 1 && (workflowObj?.steps?.get(
                    currentStepNumber + 1
                )?.accessTo?.userTags) != null && workflowObj?.steps?.get(
                    currentStepNumber + 1
                )?.accessTo?.userTags?.size!! > 0 && (workflowObj?.steps?.get(currentStepNumber + 1)?.accessTo?.userTags?.get(
                    0
                )?.length!! > 0)
            ) {
                stepView.findViewById<CardView>(R.id.cardview_selectUser).visibility = View.VISIBLE
                stepView.findViewById<TextView>(R.id.tv_selectUser).visibility = View.GONE
            } else if (currentStepNumber != workflowObj!!.steps.size - 1 && workflowObj?.steps?.get(
                    currentStepNumber + 1
                )?.accessTo?.assignSelf != null && workflowObj?.steps?.get(
                    currentStepNumber + 1
                )?.accessTo?.assignSelf!!
            ) {
                stepView.findViewById<RelativeLayout>(R.id.rl_selectUserForNextStep).visibility =
                    View.GONE
            } else if (workflowObj?.steps?.get(currentStepNumber + 1)?.accessTo?.assignCreator != null && workflowObj?.steps?.get(
                    currentStepNumber + 1
                )?.accessTo?.assignCreator == true
            ) {
                stepView.findViewById<RelativeLayout>(R.id.rl_selectUserForNextStep).visibility =
                    View.GONE
            } else if (currentStepNumber != workflowObj!!.steps.size - 1) {
                stepView.findViewById<TextView>(R.id.tv_selectUser).visibility = View.VISIBLE
                if (viewModel!!.checkForUsersInNextStep(workflowObj!!.steps[currentStepNumber + 1].accessTo.departments[0]).size > 0) {
                    stepView.findViewById<CardView>(R.id.cardview_selectUser).visibility =
                        View.VISIBLE
                    stepView.findViewById<TextView>(R.id.tv_selectUser).setOnClickListener(this)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the first step, while it is current, picks a "from" department. With several
     * departments the first is preselected and can be changed. With exactly one it is stored
     * without showing the card. With none, nothing is stored.
     */
    fun loadFirstStepDepartments(stepId: Int, stepView: View) {
        try {
            //if workflow is from instance and restrict editing is enabled, hide the from department selection

            if (isWorkFlowFromInstance && restrictEditing) {
                stepView.findViewById<CardView>(R.id.cardview_selectFromDepartment).visibility =
                    View.GONE
            } else if (stepId == 0 && currentStepNumber == 0) {
                //Load firstStepDepartments
                val deptList = viewModel!!.checkForFirstStepDepts(
                    workflowObj!!
                )
                if (deptList.size > 1) {
                    // The id is stored before the name is shown, so the preference already holds
                    // the preselected department if the user never opens the picker.
                    Global.ongoingPref.edit().putString("fromDepartmentId", deptList[0]).commit()
                    viewModel!!.changeBackgroundAfterSelectingDeptUser(
                        this,
                        stepView.findViewById<TextView>(R.id.tv_SelectCurrentDepartment),
                        Global.trakdDB.getDepartmentname(deptList[0])
                    )
                    stepView.findViewById<CardView>(R.id.cardview_selectFromDepartment).visibility =
                        View.VISIBLE
                    stepView.findViewById<RelativeLayout>(R.id.rl_SelectFromDepartmentForCurrentStep)
                        .setOnClickListener(
                            this
                        )

                }
                if (deptList.size == 1) {

                    Global.ongoingPref.edit().putString("fromDepartmentId", deptList[0]).commit()
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //CHANGE STEP STATUS ICON according to the step's position relative to the current step
    fun changeStepStatusIcon(stepId: Int, stepView: View) {
        // A finished workflow (status "2") opened from an instance marks every step done, whatever
        // its position.
        if (workflowDetailObj?.workflow?.status == "2" && isWorkFlowFromInstance) {
            stepView.findViewById<TextView>(R.id.tvstepname).setTextColor(Color.parseColor("#868489"))
            stepView.findViewById<LinearLayout>(R.id.ll_stepStatusIcon)
                .setBackgroundResource(R.drawable.green_circle_shape)
        } else if (stepId == currentStepNumber) {
            if (restrictEditing) {
                //if editing is restricted then fill the step name with the default grey color
                stepView.findViewById<TextView>(R.id.tvstepname)
                    .setTextColor(Color.parseColor("#868489"))
            }
            //fill the status icon with orange
            stepView.findViewById<LinearLayout>(R.id.ll_stepStatusIcon)
                .setBackgroundResource(R.drawable.orange_circle_shape)

        } else if (stepId < currentStepNumber) {
            //earlier step: fill the step name with the default grey color
            //and fill the status icon with green
            stepView.findViewById<TextView>(R.id.tvstepname).setTextColor(Color.parseColor("#868489"))
            stepView.findViewById<LinearLayout>(R.id.ll_stepStatusIcon)
                .setBackgroundResource(R.drawable.green_circle_shape)


        } else {
            // Steps after the current one get no status icon at all, not a grey one.
            stepView.findViewById<LinearLayout>(R.id.ll_stepStatusIcon).visibility = View.GONE
            stepView.findViewById<TextView>(R.id.tvstepname).setTextColor(Color.parseColor("#868489"))

        }

    }

    /**
     * Nothing is de-duplicated here, so calling this twice for one question adds its id twice to
     * each list.
     */
    fun checkForDisablingAndQuesMandatory(questionObj: Question, questionCardView: CardView) {

        if (questionObj.required) {
            MandatoryQuestionIds.add(questionObj._id)
            // The card's view id is saved under the question id plus "viewidMandatory", so a
            // mandatory question can later be mapped back to its card.
            Global.ongoingPref!!.edit()
                .putInt(questionObj._id + "viewidMandatory", questionCardView.id).apply()
        }
        if (questionObj.attImageReq) {
            attachmentMandatoryQuesId.add(questionObj._id)

        }

    }

    private fun loadStepUi(stepView: View, stepName: String) {
        // Every step is inflated from the same layout. A generated id keeps each step's root
        // distinct inside the steps list.
        stepView.id = (View.generateViewId())


        //Set typeface
        stepView.findViewById<TextView>(R.id.tv_selectUserText).typeface = getGlobal().typefacebold
        stepView.findViewById<TextView>(R.id.tv_SelectCurrentDepartmentText).typeface =
            getGlobal().typefacebold
        stepView.findViewById<TextView>(R.id.tv_SelectNextDepartmentText).typeface =
            getGlobal().typefacebold
        stepView.findViewById<TextView>(R.id.tvstepname).typeface = getGlobal().typefacebold


        stepView.findViewById<TextView>(R.id.tvstepname).text = stepName


        //Add to the layout
        findViewById<LinearLayout>(R.id.ll_workflowStepsList).addView(stepView)


        //Set the listeners
        stepView.findViewById<RelativeLayout>(R.id.workflow_step_toplayout).setOnClickListener(this)
        stepView.findViewById<RelativeLayout>(R.id.accept_workflow).setOnClickListener(this)
        stepView.findViewById<TextView>(R.id.tv_selectUser).setOnClickListener(this)
        stepView.findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        stepView.findViewById<Button>(R.id.btn_save_draft).setOnClickListener(this)
    }

    /**
     * Opens the group holding targetView. Any cast or lookup failure is printed and skipped.
     */
    private fun MakeGroupVisibleOnMandatory(targetView: View) {
        try {
            val parentLayout =
                targetView.parent as View
            val childView = parentLayout.findViewById<View>(com.pazoinc.app.R.id.groupchild)
            // If the group child is not a sibling, the search moves three levels above targetView.
            // The arrow is still looked up under the direct parent only.
            if (childView == null) {
                //if view not found in the same layout look it up from the grandparent layout
                val parentTopLayout = parentLayout.parent as View

                (parentTopLayout.parent as View).findViewById<View>(com.pazoinc.app.R.id.groupchild).visibility =
                    View.VISIBLE
            } else {
                childView.visibility = View.VISIBLE
            }
            parentLayout.findViewById<ImageView>(com.pazoinc.app.R.id.grouparrow)
                .setImageDrawable(resources.getDrawable(R.drawable.blackhawkup))

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * The view must be a CardView with an errorTextView. Otherwise the exception is swallowed and
     * nothing changes, with no log.
     */
    private fun highlightQuestionLayout(view: View, text: String) {
        try {
            val cardView = view as CardView
            cardView.setCardBackgroundColor(Color.RED)
            val textView = cardView.findViewById<TextView>(R.id.errorTextView)
            textView.visibility = View.VISIBLE
            textView.text = text
        } catch (e: Exception) {
        }
    }

    //BACK KEY
    override fun onBackPressed() {
        // This calls finish() without super, so back callbacks and fragment back stack handling
        // are skipped.
        finish()
    }
}
