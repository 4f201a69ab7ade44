package com.velranex.trackd.Workflow.View

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Workflow.model.workflowDetail
import com.velranex.trackd.Workflow.model.workflowModel
import com.velranex.trackd.Workflow.viewModel.workflowViewModel
import org.json.JSONObject

class NewWorkflow : AppCompatActivity(), View.OnClickListener {
    //region Class Object Declaration
    lateinit var global: Global
    lateinit var inflater: LayoutInflater
    var loaddialog: ProgressDialog? = null
    var loginprefs: SharedPreferences? = null
    var userId: String? = null
    var departmentId: String? = null
    lateinit var workflowPref: SharedPreferences
    var uploadedImagePath = ArrayList<String>()
    var workflowObj: workflowModel? = null
    var viewModel: workflowViewModel? = null
    var workflowStrucId: String? = null
    var workFlowInstanceId: String? = null
    var workflowDetailObj: workflowDetail? = null
    var previousWorkflowObj: workflowDetail? = null
    var workflowStructure: JSONObject? = null
    var isWorkFlowFromInstance = false
    var title: TextView? = null
    lateinit var toolbar: Toolbar
    var MandatoryQuestionIds = ArrayList<String>()
    var attachmentMandatoryQuesId = ArrayList<String>()
    var meterReadingQuestionList = HashMap<String, String>()
    var rl_backbutton: RelativeLayout? =null
    var rl_commentList:RelativeLayout?=null
    var currentStepNumber = 0
    var fromStepId: String? = null
    var restrictEditing = false

    //endregion
    var isWorkflowWithRefId = false
    //region Ovverriden Methods
    var siteIdfromNotification: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_workflow)
        inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        global = Global(applicationContext)
        // These lists live on Global and outlive the activity, so they are reset here to stop a
        // previous workflow's conditions and comments carrying over.
        Global.questionsWithConditionId = java.util.ArrayList()
        Global.workflowComments = java.util.ArrayList()
        title = findViewById<View>(R.id.menuSelected) as TextView
        title!!.text = "Submit Workflow"
        title!!.setTypeface(global.typefacebold)
        // An instance ID takes precedence over a reference ID. A structure ID is used only when
        // callWorkflowDetail is absent.
        if (intent.extras != null && intent.extras!!.containsKey("callWorkflowDetail")) {
            isWorkFlowFromInstance = intent.extras!!.get("callWorkflowDetail") as Boolean
            if (intent.extras != null && intent.extras!!.containsKey("workflowInstanceId")) {
                workFlowInstanceId = intent.extras!!.get("workflowInstanceId") as String
                createViewModelPref(workFlowInstanceId!!)
            } else if (intent.extras != null && intent.extras!!.containsKey("workflowRefId")) {
                workFlowInstanceId = intent.extras!!.get("workflowRefId") as String
                createViewModelPref(workFlowInstanceId!!)
                // This flag is passed to createDetailReqObj together with the ID.
                isWorkflowWithRefId = true
            }
        } else if (intent.extras != null && intent.extras!!
                .containsKey("workflowStrucId")
        ) {
            workflowStrucId = intent.extras!!.get("workflowStrucId").toString()
            workflowStructure = Global.trakdDB
                .getWorkflowDetails(workflowStrucId)
            createViewModelPref(workflowStrucId ?:"")
        }

      // A pending site change from a notification is handled before any workflow content is
      // loaded.
      if(checkForValidSiteId()){
          ChangeDialog(siteIdfromNotification)
      }
     else  if (isWorkFlowFromInstance) {
            loadWorkFlowInstance()
        } else {
            loadWorkFlowStructure(workflowStrucId)
            loadCompleteWorkflow()
            // The !! requires workflowObj to be set by the calls above; if it is still null this
            // throws.
            if (workflowObj?.isMeterReading!!) {
                workflowStrucId?.let { getPrreviousSubmittedWorkflow(it) }
            }
        }


    }



    /**
     * Preferences are named after the workflow or instance ID, so each one keeps its own ongoing
     * state. They are published through Global for other screens.
     */
    fun createViewModelPref(workflowId:String){
        viewModel = workflowViewModel(workflowId)
        Global.ongoingPref = applicationContext.getSharedPreferences(workflowId, Context.MODE_PRIVATE)
    }
    //endregion

    //region API Call
    /* Function for getting workflow details */
    fun loadWorkFlowInstance() {
        if (isWorkFlowFromInstance) {
            if (workFlowInstanceId == null || workFlowInstanceId == "") {
                finish()
            }
            val params = viewModel?.createDetailReqObj(workFlowInstanceId, isWorkflowWithRefId)
            if (!global.isNetworkAvailable()) {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.no_network_available), Toast.LENGTH_SHORT
                ).show()
                finish()
            } else {
                params?.let {
                    // The activity is the lifecycle owner, so the callback stops when it is
                    // destroyed. It runs again on each new emission.
                    viewModel!!.getWorkflowDetails(it).observe(this) { detail: workflowDetail? ->
                        workflowDetailObj = detail
                        // The structure is loaded before the instance data that is applied to it.
                        loadWorkFlowStructure(workflowDetailObj!!.workflowStrucId)
                        loadWorkFlowInstance(workflowDetailObj)
                    }
                }
            }
        }
    }




}
