package com.velranex.trackd.Workflow.View

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velranex.trackd.Activities.NewDashboard
import com.velranex.trackd.Adapter.DeptListAdapter
import com.velranex.trackd.Adapter.UserListAdapter
import com.velranex.trackd.DataModels.Department
import com.velranex.trackd.DataModels.Users
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Workflow.Adapter.AdditionalCommentAdapter
import com.velranex.trackd.Workflow.model.AdditionalComment
import com.velranex.trackd.Workflow.model.DiscardResponse
import com.velranex.trackd.Workflow.model.QuestionX
import com.velranex.trackd.Workflow.model.workflowDetail
import com.velranex.trackd.Workflow.model.workflowModel
import com.velranex.trackd.Workflow.viewModel.workflowViewModel
import org.json.JSONObject

/**
 * Screen for starting a workflow or acting on an existing instance. isWorkFlowFromInstance decides
 * which menu items and comment data apply.
 */
class NewWorkflow : AppCompatActivity(), View.OnClickListener {
    lateinit var global: Global
    var viewModel: workflowViewModel? = null
    private var currentStepNumber = 0
    private var workflowObj: workflowModel? = null
    var workflowDetailObj: workflowDetail? = null
    private var isWorkFlowFromInstance: Boolean = false
    var workFlowInstanceId: String? = null
    var departmentId: String? = null

    // Handles the server reply after a comment was added to a submitted question.
    private fun onAddCommentResponse(
        workflow: NewWorkflow,
        quesObj: QuestionX,
        comment: AdditionalComment,
        submittedQuestionView: View,
        discardResponse: DiscardResponse?,
    ) {
        // A null reply means the server could not be reached. The comment is then not added
        // locally, so the list only shows what the server accepted.
        if (discardResponse == null) {
            workflow.viewModel!!.ErrorInLoadingWorkflows("Error in Contacting Server", workflow)
            workflow.global.dismissAlertDialog()
        } else if (discardResponse.getStatus() == "1") {
            workflow.viewModel!!.ErrorInLoadingWorkflows("Comment added successfully", workflow)
            workflow.global.dismissAlertDialog()
            if (quesObj.getComments() != null) {
                quesObj.getComments().add(comment)
            } else {
                // A question with no comments yet gets a new list, so the first comment has
                // somewhere to go.
                quesObj.setComments(java.util.ArrayList<AdditionalComment>())
                quesObj.getComments().add(comment)
            }
            if (quesObj.getComments() != null && quesObj.getComments().size > 0) {
                // The input is cleared only after the server accepts the comment. On failure the
                // typed text stays for a retry.
                submittedQuestionView.findViewById<EditText>(
                    R.id.editText
                )?.text?.clear()
                submittedQuestionView
                    .findViewById<RecyclerView>(R.id.rv_additionalComments).layoutManager =
                    LinearLayoutManager(workflow)
                // A new adapter is built over the whole list each time, so the rendered comments
                // always match quesObj's list after the add.
                val additionalCommentAdapter = AdditionalCommentAdapter(quesObj.getComments(), workflow)
                submittedQuestionView
                    .findViewById<RecyclerView>(R.id.rv_additionalComments).adapter =
                    additionalCommentAdapter
            }
        } else {
            workflow.viewModel!!.ErrorInLoadingWorkflows("Error in Contacting Server", workflow)
            workflow.global.dismissAlertDialog()
        }
    }

    /**
     * isAssignWithin true reassigns the active step inside its own department. False picks a user
     * for the next step. That path needs a step at currentStepNumber + 1 with at least one
     * department, and this lookup is outside the try.
     */
    fun loadUserForNextStep(targetView: View?, isAssignWithin: Boolean) {
        val userCursor: java.util.ArrayList<HashMap<*, *>>
        if (isAssignWithin) {
            userCursor = Global.trakdDB.getUsersWithSiteIdDeptId(
                Global.getSiteIdnew(),
                workflowDetailObj?.workflow?.activeStep?.departmentId
            )
        } else {
            userCursor = Global.trakdDB.getUsersWithSiteIdDeptId(
                Global.getSiteIdnew(),
                workflowObj!!.steps[currentStepNumber + 1].accessTo.departments[0] as String?
            )
        }
        val list = java.util.ArrayList<HashMap<*, *>>()

        for (i in 0..userCursor.size - 1) {
            // The flag is compared as the string "true", so only users stored with that exact
            // value are offered. If none match, no dialog is shown and nothing is saved.
            if (userCursor.get(i).get("isuserfielduser") == "true") {
                list.add(userCursor.get(i))
            }
        }
        if (list.size > 0) {
            try {
                if (list.size > 0) {
                    val userlist = java.util.ArrayList<Users>()

                    // "Any User" with an empty userid is offered only for next-step assignment. It
                    // takes position 0, so list positions there are one ahead of the filtered user
                    // rows.
                    if (!isAssignWithin) {
                        val users = Users()
                        users.setuserName("Any User")
                        users.setuserid("")
                        users.setCurrentuser("no")
                        userlist.add(users)
                    }

                    for (i in list.indices) {
                        val users = Users()
                        users.setuserName(list.get(i).get("name") as String?)
                        users.setuserid(list.get(i).get("userid") as String?)
                        users.setCurrentuser("no")
                        userlist.add(users)
                    }


                    val builder: android.app.AlertDialog.Builder? =
                        android.app.AlertDialog.Builder(this)
                    val inflater = layoutInflater
                    val dialogView = inflater.inflate(R.layout.dialog_list_names, null)
                    builder!!.setView(dialogView)
                    builder.setCancelable(true)

                    val dialogHeader = dialogView.findViewById<TextView>(R.id.dialogHeader)
                    dialogHeader.text = resources.getString(R.string.assign_user)

                    val dialogList = dialogView.findViewById<ListView>(R.id.dialogList)
                    dialogList.adapter = UserListAdapter(this, userlist)

                    val alertDialog = builder.create()

                    dialogList.onItemClickListener =
                        AdapterView.OnItemClickListener { parent, view, position, id ->

                            alertDialog.dismiss()
                            if (isAssignWithin) {
                                var reqObj: JSONObject? = null
                                try {
                                    // Reassignment is not sent here. The request is built first
                                    // and only goes out after the user confirms. Failures while
                                    // building it are dropped without a message.
                                    reqObj = viewModel?.createReAssignReqObject(
                                        userlist.get(position).getuserid(),
                                        workflowDetailObj?.workflow?.activeStep?.stepId,
                                        workFlowInstanceId
                                    )
                                    if (reqObj != null) {
                                        showReAssignConfirmation(
                                            reqObj,
                                            userlist.get(position).getuserName()
                                        )
                                    }
                                } catch (e: Exception) {

                                }
                            } else {
                                var localVar = targetView as TextView?
                                localVar?.setText(userlist[position].getuserName())
                                // commit writes synchronously, so the chosen user id is stored
                                // before any later read of ongoingPref.
                                Global.ongoingPref.edit()
                                    .putString("userSelected", userlist.get(position).getuserid())
                                    .commit()
                            }
                        }

                    alertDialog.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    fun showReAssignConfirmation(reqObj: JSONObject, userName: String) {
        try {
            // Any open progress dialog is dismissed first, so the confirmation is not hidden
            // behind it.
            global = Global(this)
            global!!.dismissAlertDialog()
            val builder = AlertDialog.Builder(
                this
            )
            builder.setTitle("Workflow")
            builder.setMessage(
                "This workflow will be assigned to " + userName
            )
            builder.setPositiveButton(
                "Confirm"
            ) { di, arg1 ->
                di.dismiss()
                // The reassign call runs only on Confirm. Cancel just closes the dialog.
                callReassignWorkflowApi(reqObj)
            }
            builder.setNegativeButton(
                "Cancel"
            )
            { di, arg1 -> di.dismiss() }
            val alert = builder.create()
            alert.show()

        } catch (e: java.lang.Exception) {
            e.printStackTrace()

        }
    }


    fun loadDepartmentListForFirstStep(view: View) {
        val deptIds = viewModel!!.checkForFirstStepDepts(workflowObj!!)
        val deptList = java.util.ArrayList<Department>()

        for (x in deptIds) {
            val department = Department()
            department.setdeptid(x)
            department.setdeptName(Global.trakdDB.getDepartmentname(x))
            department.setCurrentdept("no")

            deptList.add(department)
        }

        var tvSelectDepartment = view.findViewById<TextView>(R.id.tv_SelectCurrentDepartment)
        // The picker appears only with two or more departments. With zero or one, nothing is shown
        // and "fromDepartmentId" is not written here.
        if (deptList.size > 1) {
            val builder: android.app.AlertDialog.Builder? =
                android.app.AlertDialog.Builder(this)
            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_list_names, null)
            builder!!.setView(dialogView)
            builder.setCancelable(true)
            val dialogHeader = dialogView.findViewById<TextView>(R.id.dialogHeader)
            dialogHeader.text = String.format(resources.getString(R.string.choosedeptforworkflow))
            dialogHeader.setTypeface(global.typefacebold)

            val dialogList = dialogView.findViewById<ListView>(R.id.dialogList)
            dialogHeader.setTypeface(global.typefacebold)
            dialogList.adapter = DeptListAdapter(this, deptList)

            val alertDialog = builder.create()
            dialogList.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    alertDialog.dismiss()
                    // The chosen department is kept in ongoingPref until updateViewsAfterAction or
                    // a reset clears it.
                    Global.ongoingPref.edit()
                        .putString("fromDepartmentId", deptList.get(position).getdeptid())
                        .commit()
                    viewModel!!.changeBackgroundAfterSelectingDeptUser(
                        this,
                        tvSelectDepartment,
                        deptList.get(position).getdeptName()
                    )
                }

            alertDialog.show()
        }
    }

    fun updateViewsAfterAction(msg: String) {
        global!!.dismissAlertDialog()
        // Clears every ongoing selection, such as "userSelected" and "fromDepartmentId", so the
        // next workflow starts empty.
        Global.ongoingPref.edit().clear().apply()
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
        finish()
        val intent = Intent(applicationContext, NewDashboard::class.java)
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the dashboard cannot
        // return to this finished workflow.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        // Called after startActivity so the closing animation applies to this switch.
        overridePendingTransition(R.anim.closefrom, R.anim.closeto)
    }

    fun loadCommentList() {
        val intent = Intent(this, workflowCommentsPage::class.java)
        // Comments are passed only for an existing instance. The extra keys must match exactly
        // what workflowCommentsPage reads.
        if (isWorkFlowFromInstance) {
            val gson = Gson()
            val jsonData = gson.toJson(workflowDetailObj!!.workflow.comments)
            intent.putExtra("commentsList", jsonData)
            intent.putExtra("workflowInsatnceId", workFlowInstanceId)
        }
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_workflow, menu)
        // Reject, discard and reassign start hidden. The is…Available checks below may turn them
        // back on.
        menu.findItem(R.id.reject_workflow).isVisible = false
        menu.findItem(R.id.discard_workflow).isVisible = false
        menu.findItem(R.id.reassign_workflow).isVisible = false

        // A PDF exists only for a saved instance, so a new workflow never offers download.
        if (!isWorkFlowFromInstance) {
            menu.findItem(R.id.download_pdf).isVisible = false
        }

        isRejectAvailable(menu)
        isDiscardAvailable(menu)
        isResetAvailable(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_reset_workflow) {
            resetWorkflowPref()
            return true
        }

        if (id == R.id.reject_workflow) {
            try {
                global = Global(this)
                global!!.dismissAlertDialog()
                val builder = AlertDialog.Builder(
                    this
                )
                builder.setTitle("Workflow")
                builder.setMessage(resources.getString(R.string.doyouwantorejectworkflow))
                // Nothing is rejected until Confirm. Cancel goes through rejectCancelled.
                builder.setPositiveButton("Confirm") { di, arg1 ->
                    rejectConfirmed(
                        this,
                        di,
                        arg1
                    )
                }
                builder.setNegativeButton("Cancel")
                { di, arg1 -> rejectCancelled(di, arg1) }
                val alert = builder.create()
                alert.show()

            } catch (e: java.lang.Exception) {
                e.printStackTrace()

            }
            return true
        }
        if (id == R.id.discard_workflow) {
            try {
                global = Global(this)
                global!!.dismissAlertDialog()
                val builder = AlertDialog.Builder(
                    this
                )
                builder.setTitle("Workflow")
                builder.setMessage(resources.getString(R.string.doyouwantodiscardworkflow))
                builder.setPositiveButton("Confirm") { di, arg1 ->
                    discardConfirmed(
                        this,
                        di,
                        arg1
                    )
                }
                builder.setNegativeButton("Cancel")
                { di, arg1 -> discardCancelled(di, arg1) }
                val alert = builder.create()
                alert.show()

            } catch (e: java.lang.Exception) {
                e.printStackTrace()

            }

        }
        if (id == R.id.reassign_workflow) {
            loadUserForNextStep(null, true)
        }
        if (id == R.id.download_pdf) {
            try {
                global = Global(this)
                global!!.dismissAlertDialog()
                val builder = AlertDialog.Builder(
                    this
                )
                builder.setTitle("Workflow")
                builder.setMessage(resources.getString(R.string.downloadworkflowpdf))
                // The positive button downloads the PDF with comments. The negative button
                // downloads it without them.
                builder.setPositiveButton("With Comments") { di, arg1 ->
                    downloadWithComments(
                        this,
                        di,
                        arg1
                    )
                }
                builder.setNegativeButton("Without Comments")
                { di, arg1 -> downloadWithoutComments(this, di, arg1) }
                val alert = builder.create()
                alert.show()

            } catch (e: java.lang.Exception) {
                e.printStackTrace()

            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
