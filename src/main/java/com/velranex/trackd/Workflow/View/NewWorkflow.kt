/*
 * Shows one workflow as a column of expandable step cards, lets the signed-in user answer the
 * questions of the step that is open to them, and sends answers, drafts, accepts, assign-backs,
 * reassigns, discards and per-question comments to the server through workflowViewModel. onCreate
 * takes one of two paths from the intent. One is a new submission built from a structure stored in
 * the local database. The other is an existing instance fetched by instance id or reference id,
 * whose reply passes through onWorkFlowInstanceLoaded before loadCompleteWorkflow draws the cards.
 * Answers, card view ids and attachment paths are shared through Global.ongoingPref, a
 * SharedPreferences file named after the workflow or instance id, so createViewModelPref must run
 * before anything reads or writes it. onActivityResult writes picker and camera results into that
 * file, createRequestObject reads them back to build the submit request, and
 * updateViewsAfterAction clears the file before returning to the dashboard.
 */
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
import android.widget.ProgressBar
import com.google.gson.Gson
import com.velranex.trackd.Workflow.model.Comment
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.velranex.trackd.Realm.RealmInitialiser
import com.velranex.trackd.Support.QuestionTypes
import com.velranex.trackd.Workflow.model.Question
import com.velranex.trackd.Workflow.model.Step
import android.annotation.SuppressLint
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.RadioGroup
import android.widget.RatingBar
import androidx.core.widget.NestedScrollView
import org.json.JSONException
import android.graphics.Color
import android.widget.Button
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.TrakdCamera.ImageUtility
import com.iceteck.silicompressorr.Util
import com.squareup.picasso.Picasso
import com.velranex.trackd.Checklist.NewChecklist
import com.velranex.trackd.Support.SupportMethods
import com.velranex.trackd.Support.SupportMethodsImages
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import androidx.core.content.res.ResourcesCompat
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.FileChannel
import androidx.lifecycle.Observer
import com.velranex.trackd.Workflow.model.submitWorkflowResponse
import org.json.JSONArray
import androidx.appcompat.app.AlertDialog
import com.velranex.trackd.Workflow.model.AdditionalComment
import com.velranex.trackd.Workflow.model.QuestionX
import java.util.ArrayList
import android.view.Menu
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velranex.trackd.Activities.NewDashboard
import com.velranex.trackd.Adapter.DeptListAdapter
import com.velranex.trackd.Adapter.UserListAdapter
import com.velranex.trackd.DataModels.Department
import com.velranex.trackd.DataModels.Users
import com.velranex.trackd.Workflow.Adapter.AdditionalCommentAdapter
import com.velranex.trackd.Workflow.model.DiscardResponse
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.view.ViewGroup
import com.velranex.trackd.Realm.realmInstance
import com.velranex.trackd.Support.SettingsLoader

class NewWorkflow : AppCompatActivity(), View.OnClickListener {
    //region Class Object Declaration
    lateinit var global: Global
    /**
     * Built from the application context in onCreate and used for every step card and question
     * card. loadDescription and the list dialogs use the activity's own layoutInflater instead.
     */
    lateinit var inflater: LayoutInflater
    /**
     * Progress dialog created by loadDialog while another site's settings are applied.
     * changeAppSettings and LoadSettings close it on the UI thread.
     */
    var loaddialog: ProgressDialog? = null
    /**
     * Opened only inside ChangeDialog, where the chosen site id is committed under "Site" before
     * the settings reload starts.
     */
    var loginprefs: SharedPreferences? = null
    var userId: String? = null
    var departmentId: String? = null
    lateinit var workflowPref: SharedPreferences
    /**
     * Local file paths of attachments, gathered while createRequestObject walks the questions,
     * through updateImagesPath and getAttachmentPathForSyncing. The whole list is then passed to
     * storeImageData for syncing.
     */
    var uploadedImagePath = ArrayList<String>()
    /**
     * The structure being drawn. A new submission gets it from loadWorkFlowStructure. An instance
     * gets the reply's structure, merged with the submitted steps by combineSteps.
     * loadCompleteWorkflow treats null, an empty _id or zero steps as a missing permission and
     * leaves the screen.
     */
    var workflowObj: workflowModel? = null
    /**
     * Created by createViewModelPref together with the preferences file, and keyed by the same id.
     * Many call sites use !! on it, so no request may run before one of the onCreate branches has
     * created it.
     */
    var viewModel: workflowViewModel? = null
    /**
     * Structure id from the workflowStrucId extra, set only on the new-submission path. There it
     * names the preferences file, and it is the id sent when previous meter readings are
     * requested.
     */
    var workflowStrucId: String? = null
    /**
     * Starts as the instance id or the reference id from the intent. onWorkFlowInstanceLoaded
     * replaces it with the reply's workflow _id, which accept, reject, reassign, comment, PDF and
     * submit requests then use.
     */
    var workFlowInstanceId: String? = null
    /**
     * Full server reply for an instance, set by the LiveData observer and again in
     * onWorkFlowInstanceLoaded. Most instance-only code reads activeStep, status and
     * steps_progressed from it with !!.
     */
    var workflowDetailObj: workflowDetail? = null
    /**
     * Most recent submitted instance of the same structure, fetched only for meter-reading
     * workflows. Its answers fill meterReadingQuestionList.
     */
    var previousWorkflowObj: workflowDetail? = null
    /**
     * Raw JSON of the structure. For a new submission it comes from the local database; for an
     * instance it is rebuilt from the reply's model. loadWorkFlowStructure parses it when nothing
     * is cached, and every submit request sends it unchanged as "structure".
     */
    var workflowStructure: JSONObject? = null
    /**
     * True when the intent carries callWorkflowDetail as true. It selects instance loading in
     * onCreate and changes the editing rules, bottom buttons and menu items, and whether _id is
     * sent on submit.
     */
    var isWorkFlowFromInstance = false
    var title: TextView? = null
    lateinit var toolbar: Toolbar
    /**
     * Ids of required questions on the editable step, added by checkForDisablingAndQuesMandatory
     * each time such a card is built. checkIfQuestionMandatory walks them in insertion order.
     */
    var MandatoryQuestionIds = ArrayList<String>()
    /**
     * Ids of questions whose attImageReq flag is set, collected alongside the mandatory ids while
     * editable cards are built.
     */
    var attachmentMandatoryQuesId = ArrayList<String>()
    /**
     * Maps a question id to its previous reading as a string. populateMeterReadingMap fills it
     * from previousWorkflowObj and updateMeterReadingUI displays it.
     */
    var meterReadingQuestionList = HashMap<String, String>()
    /**
     * Back button inside the custom toolbar, found by setUpToolBar. Its click goes through onClick
     * and closes the screen without clearing saved answers.
     */
    var rl_backbutton: RelativeLayout? =null
    /**
     * Comment list button in the toolbar, hidden by setUpToolBar for new submissions. Its click
     * opens the comments screen through loadCommentList.
     */
    var rl_commentList:RelativeLayout?=null
    /**
     * Index into workflowObj.steps of the step being worked on. It stays 0 for a new submission,
     * updateCurrentStep sets it from the active step, and it becomes the last index when the
     * instance status is "2". It picks which card is expanded, which questions are editable and
     * which step createRequestObject submits.
     */
    var currentStepNumber = 0
    /**
     * Step id sent as acceptStepId or rejectStepId. updateCurrentStep takes activeStep.fromStepId,
     * or the active step's own _id when that is null. loadCompleteWorkflow shows the accept layout
     * on the card whose _id matches it.
     */
    var fromStepId: String? = null
    /**
     * Set in onWorkFlowInstanceLoaded when the user may not act on the active step, or when the
     * status is "2" or "3". While it is true, every question is drawn disabled and every card is
     * expanded with its pickers and buttons hidden. Reset and discard also stay off the menu.
     */
    var restrictEditing = false

    //endregion
    var isWorkflowWithRefId = false
    //region Ovverriden Methods
    var siteIdfromNotification: String = ""
    /**
     * Setup order matters. Fonts and title come first. Then the id from the intent decides which
     * preferences file and view model are created, and only after that is anything loaded. When
     * the notification site check fires, nothing else is loaded, because the activity relaunches
     * itself after the site switch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_workflow)
        inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        global = Global(applicationContext)
        // Both lists live in Global's companion and outlive this activity, so they are emptied
        // here before this workflow adds its own conditions or comments.
        Global.questionsWithConditionId = java.util.ArrayList()
        Global.workflowComments = java.util.ArrayList()
        title = findViewById<View>(R.id.menuSelected) as TextView
        title!!.text = "Submit Workflow"
        title!!.setTypeface(global.typefacebold)
        // callWorkflowDetail takes priority over workflowStrucId. Within it, an instance id takes
        // priority over a reference id when both extras are present. The Boolean cast throws if
        // the extra holds another type.
        if (intent.extras != null && intent.extras!!.containsKey("callWorkflowDetail")) {
            isWorkFlowFromInstance = intent.extras!!.get("callWorkflowDetail") as Boolean
            if (intent.extras != null && intent.extras!!.containsKey("workflowInstanceId")) {
                workFlowInstanceId = intent.extras!!.get("workflowInstanceId") as String
                // The preferences file is named by the id from the intent. Once the reply arrives,
                // onWorkFlowInstanceLoaded switches to a file named by the server's _id.
                createViewModelPref(workFlowInstanceId!!)
            } else if (intent.extras != null && intent.extras!!.containsKey("workflowRefId")) {
                workFlowInstanceId = intent.extras!!.get("workflowRefId") as String
                createViewModelPref(workFlowInstanceId!!)
                // Tells createDetailReqObj to send the id as a reference id.
                // onWorkFlowInstanceLoaded resets the flag after a good reply, and LoadSettings
                // reads it to relaunch with the same kind of extra.
                isWorkflowWithRefId = true
            }
        } else if (intent.extras != null && intent.extras!!
                .containsKey("workflowStrucId")
        ) {
            workflowStrucId = intent.extras!!.get("workflowStrucId").toString()
            // A new submission reads its structure from the local database by id. The server is
            // contacted only later, on submit or for previous meter readings.
            workflowStructure = Global.trakdDB
                .getWorkflowDetails(workflowStrucId)
            // Because the file is keyed by structure id, an unfinished new submission for the same
            // structure finds its earlier answers and cached structure when opened again.
            createViewModelPref(workflowStrucId ?:"")
        }

      // A siteId extra that differs from the current site stops normal loading. The user must
      // accept a site switch, after which LoadSettings starts a fresh copy of this screen.
      if(checkForValidSiteId()){
          ChangeDialog(siteIdfromNotification)
      }
     else  if (isWorkFlowFromInstance) {
            // The instance path is asynchronous: the cards are drawn from the observer once the
            // reply arrives.
            loadWorkFlowInstance()
        } else {
            // New submission: the structure is parsed, or restored from the preferences cache, and
            // all cards are drawn synchronously.
            loadWorkFlowStructure(workflowStrucId)
            loadCompleteWorkflow()
            // Nothing more is loaded when workflowObj was not set by the calls above.
            if (workflowObj?.isMeterReading == true) {
                // Previous readings are requested after the cards exist, because
                // updateMeterReadingUI looks views up by the ids stored while the cards were
                // built.
                workflowStrucId?.let { getPrreviousSubmittedWorkflow(it) }
            }
        }


    }



    /**
     * Creates the view model and points Global.ongoingPref at a private SharedPreferences file
     * named workflowId. Calling it again, as onWorkFlowInstanceLoaded does, switches every later
     * read and write to the new file. Nothing is copied over from the previous file.
     */
    fun createViewModelPref(workflowId:String){
        viewModel = workflowViewModel(workflowId)
        Global.ongoingPref = applicationContext.getSharedPreferences(workflowId, Context.MODE_PRIVATE)
    }
    //endregion

    //region API Call
    /* Function for getting workflow details */
    fun loadWorkFlowInstance() {
        // Also called after a successful accept, and from onResume when
        // Global.isImageAvailabelEdited is set, so each call refetches the instance and redraws
        // every card.
        if (isWorkFlowFromInstance) {
            if (workFlowInstanceId == null || workFlowInstanceId == "") {
                finish()
            }
            // The id is sent as a reference id or an instance id according to isWorkflowWithRefId.
            val params = viewModel?.createDetailReqObj(workFlowInstanceId, isWorkflowWithRefId)
            // Without a network the screen closes right after the toast; no offline copy of an
            // instance is used.
            if (!global.isNetworkAvailable()) {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.no_network_available), Toast.LENGTH_SHORT
                ).show()
                finish()
            } else {
                params?.let {
                    // The observer may fire once per value the returned LiveData emits.
                    // loadWorkFlowStructure first restores workflowObj from the preferences cache.
                    // onWorkFlowInstanceLoaded then replaces it with the reply's structure when
                    // the status is "1".
                    viewModel!!.getWorkflowDetails(it).observe(this) { detail: workflowDetail? ->
                        workflowDetailObj = detail
                        workflowDetailObj?.workflow?.let { loadWorkFlowStructure(it.structureId) }
                        onWorkFlowInstanceLoaded(this, workflowDetailObj)
                    }
                }
            }
        }
    }





    /**
     * onWorkFlowInstanceLoaded sits in the companion and takes the activity as a parameter, so
     * every field it reads or changes is reached through that activity reference.
     */
    companion object {

        // Handles a loaded workflow instance: stores it, works out editing restrictions and shows it.
        private fun onWorkFlowInstanceLoaded(activity: NewWorkflow, workflowDetail: workflowDetail?) {
            // A null detail means the request failed. For a reference id the screen closes after
            // the error, because no instance id is known. For an instance id the screen stays open
            // with the error shown.
            if (workflowDetail == null) {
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

                // The structure embedded in the instance replaces whatever loadWorkFlowStructure
                // restored from the cache.
                activity.workflowObj = workflowDetail.workflow.structure

                // From here on the instance is addressed by its real _id. The preferences file and
                // view model are rebuilt under it, and the reference flag is cleared so later
                // requests and the site relaunch use the instance id.
                activity.workFlowInstanceId = activity.workflowDetailObj?.workflow?._id
                activity.workFlowInstanceId?.let { activity.createViewModelPref(it) }
                activity.isWorkflowWithRefId = false

                // workflowStructure is rebuilt from the Gson form of the model so a later submit
                // can send it. If serialisation fails, the previous value stays.
                try {
                    val mJsonString = Gson().toJson(
                        activity.workflowDetailObj?.workflow?.structure
                    )
                    activity.workflowStructure = JSONObject(mJsonString)
                } catch (e: Exception) {
                }

                // Instance comments are copied into the global list only when there is at least
                // one. Otherwise the empty list set in onCreate stays.
                val workFlowComment = activity.workflowDetailObj?.workflow?.comments?.size
                if (workFlowComment!! > 0) {
                    Global.workflowComments = activity.workflowDetailObj!!.workflow.comments as MutableList<Comment>
                }

                // restrictUser and restrictUserDept come from the active step's user and
                // department, and restrictUserTag from its access user tags. Each check is guarded
                // separately, so an exception leaves that flag false.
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
                // For status "2" the last step becomes current, so changeStepStatusIcon and the
                // drawing loop treat every other step as an earlier one.
                if (activity.workflowDetailObj!!.workflow.status == "2") {
                    activity.currentStepNumber = activity.workflowObj!!.steps.size - 1
                }

                // With a user or department restriction, the branch below does not call
                // updateCurrentStep. Calling it here keeps the active step as the one drawn as
                // current.
                if (restrictUser || restrictUserDept) {
                    activity.updateCurrentStep()
                }

                if (activity.workflowDetailObj?.workflow?.activeStep?.accessTo?.userTags != null) {
                        if (activity.workflowDetailObj?.workflow?.activeStep?.accessTo?.userTags!!.size > 0) {
                            restrictUserTag =
                                activity.viewModel?.isUserUserTagRestricted(
                                    activity.workflowDetailObj?.workflow?.activeStep?.accessTo?.userTags!!
                                )!!
                        }
                }
                // updateCurrentStep runs, and editing stays allowed, only when the status is
                // neither "2" nor "3" and none of the three restrictions holds. Example: status
                // "4", no user or department restriction, and restrictUserTag true. This gives
                // restrictEditing true, and since updateCurrentStep is never called,
                // currentStepNumber keeps 0.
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
                            activity.restrictEditing = true
                        }
                    } else {
                        activity.restrictEditing = true
                    }
                } else {
                    activity.restrictEditing = true
                }

                // combineSteps merges the submitted steps into the structure's steps. The merged
                // model is cached as the complete structure that createRequestObject later reads.
                // On any exception, workflowObj falls back to the reply's plain structure.
                try {
                    activity.viewModel!!.combineSteps(
                        activity.workflowObj!!.steps,
                        activity.workflowDetailObj!!.workflow.steps_progressed
                    )
                    val structureJson = Gson().toJson(activity.workflowObj)
                    Global.ongoingPref.edit().putString("workflowcompletestructure", structureJson.toString()).commit()
                } catch (e: java.lang.Exception) {
                    activity.workflowObj = workflowDetail.workflow.structure
                }

                // Drawing happens only after currentStepNumber, fromStepId and restrictEditing are
                // final, because loadCompleteWorkflow reads all three for every card.
                activity.loadCompleteWorkflow()

                 // Previous readings are requested by the instance's structureId, matching the
                 // structure id used on the new-submission path.
                 if (activity.workflowDetailObj?.workflow?.isMeterReading!!) {
                     activity.getPrreviousSubmittedWorkflow(activity.workflowDetailObj?.workflow?.structureId!!)
                 }

            } else {
                // A reply whose status is not "1" shows its msg when one is present. Without a
                // msg, nothing is shown.
                try {
                    if (workflowDetail.msg != null) {
                        activity.viewModel!!.ErrorInLoadingWorkflows(workflowDetail.msg, activity)
                        activity.global.dismissAlertDialog()
                    }
                } catch (e: java.lang.Exception) {
                }
            }
            // The progress bar is hidden on every path, including failures.
            activity.findViewById<ProgressBar>(R.id.pb_progressBar).visibility = View.GONE
        }
    }

    /**
     * Sets currentStepNumber to the index in stepsInfo whose _id equals activeStep._id. With
     * several matches the last one wins; with none the value stays. Example: stepsInfo ids a, b, c
     * and active step b give 1. Any exception, such as a missing activeStep, is swallowed and
     * leaves fromStepId unchanged.
     */
    fun updateCurrentStep() {
        try {
            for (i in 0 until workflowDetailObj!!.workflow.stepsInfo.size) {
                if (workflowDetailObj!!.workflow.activeStep._id.equals(workflowDetailObj!!.workflow.stepsInfo.get(i)._id)) {
                    currentStepNumber=i
                }
            }
            fromStepId = workflowDetailObj!!.workflow.activeStep.fromStepId
            if(fromStepId == null) {
                fromStepId = workflowDetailObj!!.workflow.activeStep._id
            }
        } catch (ex: java.lang.Exception) {

        }
    }
    /**
     * Fills workflowObj from the "workflowcompletestructure" entry of the current preferences
     * file. When that entry is missing, it parses workflowStructure and stores its text under the
     * key. The cache lets a reopened new submission keep its structure, and
     * onWorkFlowInstanceLoaded overwrites the same key with the merged model.
     */
    fun loadWorkFlowStructure(workflowStrucId:String?) {
        // A missing or empty id shows a toast and asks the activity to close.
        if (workflowStrucId == null || workflowStrucId == "") {
            Toast.makeText(
                this.applicationContext,
                "Work Flow Structure not found",
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
        val inn = Gson()
        if (Global.ongoingPref.getString("workflowcompletestructure", "")
                .equals("")
        ) {
            workflowObj = inn.fromJson(
                workflowStructure.toString(),
                workflowModel::class.java
            )
            val structureJson = workflowStructure.toString()
            Global.ongoingPref.edit()
                .putString("workflowcompletestructure", structureJson)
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
    /**
     * Installs the layout's toolbar as the action bar without a home arrow; the back and comment
     * buttons are custom views inside it. The comment list button is shown only for existing
     * instances.
     */
    fun setUpToolBar() {
        toolbar = findViewById<View>(R.id.toolbar_alt) as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(false)
        rl_backbutton = toolbar.findViewById<View>(R.id.rl_backButton) as RelativeLayout
        rl_commentList = toolbar.findViewById<View>(R.id.rl_commentList) as RelativeLayout
        if (!isWorkFlowFromInstance) {
            rl_commentList?.visibility = View.GONE
        }
    }





    /**
     * Builds every step card from workflowObj: header and status icon, department and user
     * pickers, expansion state and bottom buttons, prefilled answers and condition data, then the
     * question views. Only the current step gets editable cards from addQuestionTypes. Other steps
     * get read-only cards from QuestionTypes.loadAnsweredQuestion. It reads currentStepNumber,
     * fromStepId and restrictEditing, so those must be settled before it runs.
     */
    fun loadCompleteWorkflow() {
        // A missing structure, an empty _id or zero steps leaves through updateViewsAfterAction
        // with the permission message, which also clears the preferences file.
        if (workflowObj == null || workflowObj!!._id.isEmpty() || workflowObj!!.steps.size == 0) {
            updateViewsAfterAction(resources.getString(R.string.you_dont_have_permission_workflow))
        } else {
            // Conditional question ids are collected again from scratch on every redraw.
            Global.questionsWithConditionId = arrayListOf()
            setUpToolBar()
            // The toolbar must be set up first, because the two listeners attach to views found by
            // setUpToolBar.
            rl_backbutton!!.setOnClickListener(this)
            rl_commentList!!.setOnClickListener(this)

            findViewById<ProgressBar>(R.id.pb_progressBar).visibility = View.GONE
            findViewById<TextView>(R.id.tvworkflowname).text = workflowObj!!.name
            findViewById<LinearLayout>(R.id.workflow_desc).setOnClickListener(this)

            try {
                // Emptying the list first stops a redraw, such as one after accept or from
                // onResume, from appending a second copy of every card.
                findViewById<LinearLayout>(R.id.ll_workflowStepsList).removeAllViews()
                for (stepNumber in 0 until workflowObj!!.steps.size) {
                    val step: Step = workflowObj!!.steps.get(stepNumber)
                    val workflowStep: View =
                        inflater.inflate(R.layout.layout_trakd_workflowstep, null)
                    // loadStepUi adds the card to the list at once, so everything below configures
                    // a card that is already attached.
                    loadStepUi(workflowStep, step.stepName!!)

                    // Both pickers start hidden. loadFirstStepDepartments and showNextStepUsers
                    // show them again only when their conditions hold.
                    workflowStep.findViewById<CardView>(R.id.cardview_selectFromDepartment).visibility=View.GONE
                    workflowStep.findViewById<CardView>(R.id.cardview_selectUser).visibility=View.GONE
                    // Each picker setup has its own try, so a failure in one still lets the other
                    // picker and the rest of the card be built.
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

                    // Cards other than the current one collapse. On the current card of an
                    // editable instance, an assigned active user shows the user picker and the
                    // save/submit row, with the accept layout hidden. With no assigned user, all
                    // three are hidden.
                    if (stepNumber != currentStepNumber) {
                        expandCollapseStep(workflowStep, View.GONE)
                    } else{
                        if (isWorkFlowFromInstance && !restrictEditing) {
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

                    // On the card whose _id is fromStepId, while the active step differs from it,
                    // the buttons are set again. With an assigned active user everything is
                    // hidden; with none, only the accept layout is shown. This runs after the
                    // block above, so on the same card it overrides that result.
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
                    // The check uses currentStepNumber, not this card's index. When the current
                    // step is the last one, both pickers are hidden on every card.
                    checkForLastStep(workflowStep)

                    // With editing restricted, every card is expanded, and expandCollapseStep also
                    // hides its pickers and buttons.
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
                            // Every question of every step, including steps drawn read-only,
                            // updates the condition map and writes any prefilled answer to
                            // preferences before any question view of that step is built.
                            viewModel?.updateQuestionConditionsMap(question)
                            run { viewModel?.setPrefilledQuestionsPref(step, question._id, question, isWorkFlowFromInstance, workflowDetailObj) }!!
                        }
                    }

                    //for applied to CustomObject Questions Check
                    if (stepNumber == currentStepNumber && totalQuestionsInstep > 0) {
                        // On the current step, the first question with a non-empty customObjectId
                        // makes RealmInitialiser open a Realm instance and saves currentStepNumber
                        // in preferences. The loop stops at that first match; an exception also
                        // stops it.
                        var i = 0
                        do {
                            try {
                                var question = step.questions[i]
                                if (question.customObjectId != null && !question.customObjectId.equals("")) {
                                    RealmInitialiser().getRealmInstance(3)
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

                    if (totalQuestionsInstep > 0) {
                        var i: Int = 0
                        // Stays true while the next unconditional question shares the current
                        // group, so the group card made for the first member is reused instead of
                        // getting a new heading.
                        var isCurrentGroupHeadingLoaded: Boolean = false
                        do {
                            var question = step.questions[i]
                            //avoid the cause of hardcoded AddForObject Question like Start Time and End Time
                            if (question.addedForCustomObject != true) {
                                var submittedQuestionView: View? = null
                                // Extra data for QuestionTypes.loadAnsweredQuestion: whether the
                                // active step belongs to the user, the instance id in that case,
                                // and later the question index and group flag.
                                var `object` = JSONObject()
                                var val_workflowInstanceId:String = ""
                                var val_isActiveStepMine:Boolean = false
                                // Set only for an editable instance whose active step is assigned
                                // to the signed-in user id from loginPref. Otherwise the values
                                // stay false and "".
                                if (isWorkFlowFromInstance && !restrictEditing) {
                                    if (workflowDetailObj?.workflow?.activeStep?.userId == Global.loginPref.getString("userid", "")) {
                                        val_workflowInstanceId = workFlowInstanceId.toString()
                                        val_isActiveStepMine = true
                                    }
                                }
                                `object`.put("isActiveStepMine", val_isActiveStepMine)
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
                                        // Labels take no number. Example: questions text, label,
                                        // number are numbered 1, 1 and 2, so the label's card
                                        // shows the number of the question before it.
                                        if (!question.type.equals("label")) {
                                            questionNumber++
                                        }
                                        // A null groupId becomes "", which the check below treats
                                        // as no group.
                                        var groupID: String = ""
                                        if (question.groupId != null) {
                                            groupID = question.groupId
                                        }
                                        if (groupID.length > 0) {

                                            // addGroupHeading appends a new group view to
                                            // questionsWithGroupView. The question is then placed
                                            // inside the groupchild layout of the last view in
                                            // that list.
                                            if (!isCurrentGroupHeadingLoaded) {
                                                viewModel!!.addGroupHeading(
                                                    questionsWithGroupView,
                                                    step,
                                                    groupID,
                                                    this
                                                )
                                            }


                                            // The number after the slash comes from
                                            // getQuestionsLengthIgnoreConditions, or is "0" when
                                            // there is no view model.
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
                                                // Finds the next question without a conditionId and
                                                // compares its group, skipping conditional questions
                                                // because they are not drawn here. If every later
                                                // question is conditional, the flag keeps its
                                                // previous value. Example: groups A, A, B give true
                                                // after the first A, so its group card waits. They
                                                // give false after the second A, so the card is
                                                // added.
                                                for (k in i + 1 until totalQuestionsInstep) {
                                                    var question1 = step.questions[k]
                                                    if (question1.conditionId != null && question1.conditionId?.length!! > 0) {

                                                    } else {
                                                        isCurrentGroupHeadingLoaded = question.groupId == question1.groupId
                                                        break
                                                    }
                                                }
                                            } else {
                                                // The step's last question always ends its group, so
                                                // the group card is added below.
                                                isCurrentGroupHeadingLoaded = false
                                            }

                                            // A group card joins the step once the last member of
                                            // its run has been placed in it.
                                            if (!isCurrentGroupHeadingLoaded) {

                                                workflowStep.findViewById<LinearLayout>(R.id.ll_questions).addView(
                                                    questionsWithGroupView[questionsWithGroupView.size - 1]
                                                )

                                            }

                                            // The group card's info button opens that group's name
                                            // and description. The listener is set again for each
                                            // member, always with the same group id.
                                            questionsWithGroupView[questionsWithGroupView.size - 1].findViewById<RelativeLayout>(
                                                R.id.groupInfo
                                            ).setOnClickListener { view -> onGroupDescriptionClick(step, groupID) }

                                        } else {

                                            // Questions without a group go straight into the
                                            // step's question list.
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


                                    // Reached for a step that is not editable and has no submitted
                                    // entry: a new submission, or an index at or beyond the size
                                    // of steps_progressed. Example: three progressed steps cover
                                    // indices 0 to 2, so index 3 lands here and is drawn
                                    // unanswered, with i as its index.
                                    `object`.put("questionNumber", i)
                                    `object`.put("isGroupAvailabel", isQuestionFutureStepGroupHeading)

                                    //get View for non-answered question type
                                    submittedQuestionView = QuestionTypes().loadAnsweredQuestion(null, this@NewWorkflow, step.questions[i], step, `object`)


                                } else {

                                    // Submitted step: each submitted question whose _id equals
                                    // this structure question's _id gets a read-only card carrying
                                    // its answer. k is the index within the submitted list and may
                                    // differ from i.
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

                                            // Only answered cards that contain the send button get
                                            // the additional-comment listener. It captures this
                                            // card, the step and k, which onAdditionalCommentClick
                                            // uses to find the submitted question.
                                            if (submittedQuestionView != null) {
                                                var iv_sendAdditionalComment = submittedQuestionView!!.findViewById<ImageView>(R.id.iv_sendAdditionalComment)
                                                if(iv_sendAdditionalComment!=null) {
                                                    run {
                                                        iv_sendAdditionalComment
                                                    }.setOnClickListener(View.OnClickListener { view -> onAdditionalCommentClick(submittedQuestionView, step, stepNumber, k) })
                                                }
                                            }
                                        }
                                    }
                                }


                                if (submittedQuestionView != null) {
                                    workflowStep.findViewById<LinearLayout>(R.id.ll_questions).addView(submittedQuestionView)
                                }
                            }//end:avoid the cause of objectAdded Questions
                            i++
                        } while (i < totalQuestionsInstep)
                    }

                }
            } catch (e: Exception) {
                // An exception anywhere above stops drawing the remaining cards and questions;
                // only the stack trace is printed.
                e.printStackTrace()
            }
        }
    }

    //Workflows related



    private fun onAdditionalCommentClick(
        submittedQuestionView: View?,
        step: Step,
        stepIndex: Int,
        questionIndex: Int
    ) {
        // The submitted question is looked up again by step and question index when the button is
        // pressed, and both its _id and the object itself are passed on.
        handleAdditionalCommentInsertion(
            submittedQuestionView!!,
            step._id,
            workflowDetailObj?.workflow?.steps_progressed?.get(stepIndex)?.questions?.get(questionIndex)?._id!!,
            workflowDetailObj?.workflow?.steps_progressed?.get(stepIndex)?.questions?.get(questionIndex)!!
        )
    }

    /**
     * The description dialog opens only when both the group's description and its name are found
     * in step.groups.
     */
    private fun onGroupDescriptionClick(step: Step, groupId: String) {
        val desc = viewModel?.getGroupDesc(step.groups, groupId)
        val descName = viewModel?.getGroupName(step.groups, groupId)
        if (desc != null && descName != null) {
            loadDescription(descName, desc)
        }
    }

    /**
     * Inflates one editable question card, decides whether it is disabled, numbers it as
     * fieldNumber/total, and builds its type-specific input, attachments and comments. For an
     * instance, only the current step can be enabled, and only when activeStep.status is "5" or
     * "4" and a user is assigned. A new submission enables only the current step. Required
     * questions are registered for validation on those enabled paths, and also for status "5" or
     * "4" without an assigned user.
     */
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
        // Generated ids let validation and the meter-reading updates find the card later, through
        // the ids stored in preferences.
        questionview.id = View.generateViewId()

        val fieldNoTv = questionview.findViewById<TextView>(R.id.fieldNo)
        fieldNoTv.typeface = global.typefacebold

        val fieldNameTv = questionview.findViewById<TextView>(R.id.fieldLabel)
        fieldNameTv.typeface = global.typefacebold

        val questionCardView = questionview.findViewById<CardView>(R.id.questionCardView)
        // The card view gets its own id, which is stored under <id>viewidMandatory when the
        // question is required.
        questionCardView.id = View.generateViewId()

        if (isWorkFlowFromInstance && !restrictEditing) {
            if (stepNumber == currentStepNumber) {

                if (workflowDetailObj!!.workflow.activeStep.status == "5" || workflowDetailObj!!.workflow.activeStep.status == "4") {
                    checkForDisablingAndQuesMandatory(questionObj, questionCardView)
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
        // Example: fieldNumber 3 with a total of "7" shows "3/7".
        fieldNo.text = fieldNumber.toString() + "/" + totalQuestionInstep

        val fieldName = questionview.findViewById<TextView>(com.pazoinc.app.R.id.fieldLabel)
        // For the one type tested here, the label is hidden and the input stands alone.
        if (questionObj.type != "review") {
            fieldName.text = questionObj.label
        } else {
            fieldName.visibility = View.GONE
        }

        // The step is taken from workflowObj by index, so stepNumber must be a valid index there.
        val step: Step = workflowObj!!.steps[stepNumber]
        val qview = generateViewBasedOnQuestionType(
            questionview, questionObj,
            isQuesDisabled, step, fieldNumber
        )
        if (questionObj.required) {

            val fieldMandatoryTv = qview.findViewById<TextView>(R.id.tv_questionMandatory)

            fieldMandatoryTv.visibility = View.VISIBLE
        }

        hidequestionViews(qview)

        QuestionTypes().addAttachmentsAndComments(qview, this, questionObj)
        val nestedScrollView = qview.findViewById<NestedScrollView>(R.id.attachmentlayoutnew)
        // The attachment area is enabled exactly when the question itself is.
        setViewAndChildrenEnabled(nestedScrollView, !isQuesDisabled)

        QuestionTypes().checkForReferenceImageVisibility(qview, questionObj)
        return qview
    }

    /**
     * Saves the card's id under <questionId>viewid. It then passes a JSON holding the question and
     * its disabled flag to the QuestionTypes builder for that type, and disables the matching
     * input when needed. createRequestObject and updateMeterReadingUI find cards by that saved id.
     * Unknown types return the bare card. Document, gpsLocation, label and signature return the
     * builder's view with no enable change made here.
     */
    @SuppressLint("SetTextI18n")
    @Throws(JSONException::class)
    fun generateViewBasedOnQuestionType(
        questionview: View,
        questionObj: Question,
        isViewDisabled: Boolean,
        step: Step,
        parentPosition: Int
    ): View {

        val questionJson = JSONObject()
        questionJson.put("question", questionObj)
        questionJson.put("isDisabled", isViewDisabled)

        //Adding the unique view id as this viewId to this question unique id, so that we can search for this view based on
        // the uniqueviewId
        val uniqueQuesViewId = questionObj._id + "viewid"
        val assetPref = Global.ongoingPref
        // apply() updates the in-memory preferences at once, so later reads in this session see
        // the id before it reaches disk.
        assetPref.edit().putInt(uniqueQuesViewId, questionview.id).apply()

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
                // The single select, checkbox and dropdown builders also receive the question's
                // display number.
                val singlesellayoutview = QuestionTypes().addSingleSelectQuestion(questionview, this, questionJson, parentPosition)
                val singleselectlayout = singlesellayoutview.findViewById<RadioGroup>(R.id.singleselectlayout)
                // Group-type inputs are disabled recursively, so every radio button, checkbox or
                // scan control inside follows the flag.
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

    /**
     * Hides both the department and user pickers on the given card when the current step is the
     * last one; the card's own index plays no part.
     */
    fun checkForLastStep(stepView: View) {
            if (currentStepNumber == workflowObj!!.steps.size - 1) {
                val workflowFromDeptCard = stepView.findViewById<CardView>(R.id.cardview_selectFromDepartment)
                workflowFromDeptCard.visibility = View.GONE
                val workflowToDeptCard = stepView.findViewById<CardView>(R.id.cardview_selectUser)
                workflowToDeptCard.visibility = View.GONE
            }
    }

    /**
     * Sets the bottom section's visibility and hides the user picker, accept layout and
     * save/submit row. It sets the blackhawkup arrow whether the card is expanding or collapsing.
     */
    fun expandCollapseStep(stepView: View,expandCollapse: Int) {
        stepView.findViewById<LinearLayout>(R.id.workflow_step_bottomlayout).visibility = expandCollapse
        hideBottomLayoutsAccordingly(stepView, View.GONE, View.GONE, View.GONE, View.GONE)
        val ImageView = stepView.findViewById<ImageView>(R.id.workflow_expand_icon)
        ImageView.setImageDrawable(resources.getDrawable(R.drawable.blackhawkup))
    }

    /**
     * On the current card, unless it is the last step, writes the name of the next step's first
     * allowed department, read from the local database. An empty or missing list leaves the text
     * as it is.
     */
    fun showNextStepDept(activeStep: Int, stepView: View) {
        if (activeStep == currentStepNumber) {
            if (currentStepNumber != workflowObj!!.steps.size - 1 ) {
                //For showing the next step's department. this should not be for the last step
                if (workflowObj!!.steps[currentStepNumber + 1].accessTo.departments != null && workflowObj!!.steps[currentStepNumber + 1].accessTo.departments.size > 0) {

                    try {
                        val nextStepDeptTv = stepView.findViewById<TextView>(R.id.tv_SelectNextDepartmentText)
                        nextStepDeptTv.text = Global.trakdDB.getDepartmentname(workflowObj!!.steps[currentStepNumber + 1].accessTo.departments[0])


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }


    //Steps

    //ViewModel

    //Others
    //VARIABLES

    //ATTACHMENTS MANDATORY STRINGS


    //DATAMODELS


    fun showNextStepUsers(stepView: View) {
        // Chooses how the next step's assignee is shown, always from currentStepNumber rather than
        // the card passed in. A non-empty first user tag shows the user card without the tap text.
        // assignSelf or assignCreator hide the picker row. Otherwise, when checkForUsersInNextStep
        // finds users in the next step's first department, the card and tap text appear.
        // Exceptions are printed and leave the card as it was.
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
     * Runs only for step 0 while it is current, and not on a restricted instance. With more than
     * one allowed department, the first is preselected, saved as fromDepartmentId and the picker
     * shown. Exactly one is saved silently. None saves nothing, so createRequestObject falls back
     * to the step's first department.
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
        // Status "2" on an instance draws every card with a grey name and a green icon. Otherwise
        // the current card is orange, earlier cards are green and later cards have no icon.
        // Example: with currentStepNumber 1, step 0 is green, step 1 orange and step 2 without an
        // icon.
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
            stepView.findViewById<LinearLayout>(R.id.ll_stepStatusIcon).visibility = View.GONE
            stepView.findViewById<TextView>(R.id.tvstepname).setTextColor(Color.parseColor("#868489"))

        }

    }

    /**
     * Records a required question in MandatoryQuestionIds and saves its card id under
     * <id>viewidMandatory. Records attachment-required questions in attachmentMandatoryQuesId.
     * addQuestionTypes calls it only for cards on the current step, so both lists describe that
     * step.
     */
    fun checkForDisablingAndQuesMandatory(questionObj: Question, questionCardView: CardView) {

        if (questionObj.required) {
            MandatoryQuestionIds.add(questionObj._id)
            Global.ongoingPref!!.edit()
                .putInt(questionObj._id + "viewidMandatory", questionCardView.id).apply()
        }
        if (questionObj.attImageReq) {
            attachmentMandatoryQuesId.add(questionObj._id)

        }

    }

    /**
     * Gives the card a fresh id, sets fonts and the step name, and appends it to
     * ll_workflowStepsList. It routes header, accept, user, submit and draft clicks to onClick,
     * which tells them apart by view id. Callers configure the card after it is already in the
     * list.
     */
    private fun loadStepUi(stepView: View, stepName: String) {
        stepView.id = (View.generateViewId())


        //Set typeface
        stepView.findViewById<TextView>(R.id.tv_selectUserText).typeface = global.typefacebold
        stepView.findViewById<TextView>(R.id.tv_SelectCurrentDepartmentText).typeface =
            global.typefacebold
        stepView.findViewById<TextView>(R.id.tv_SelectNextDepartmentText).typeface =
            global.typefacebold
        stepView.findViewById<TextView>(R.id.tvstepname).typeface = global.typefacebold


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
     * Opens the group that holds targetView. It looks for groupchild in the parent, or else two
     * levels above the parent, makes it visible and swaps the parent's group arrow. Any failure is
     * printed and ignored.
     */
    private fun MakeGroupVisibleOnMandatory(targetView: View) {
        try {
            val parentLayout =
                targetView.parent as View
            val childView = parentLayout.findViewById<View>(com.pazoinc.app.R.id.groupchild)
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
     * Turns the card red and shows the text in its error field. A view that is not a CardView
     * throws, and nothing changes.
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
        // Closing here leaves the preferences file in place, so answers typed so far stay stored
        // for the next time this workflow is opened.
        finish()
    }



    // Handles the results of images, GPS, files, gallery, video, scans and attachments.
    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        // Each request code is handled in its own try block, so one failing branch does not stop
        // later ones. Most branches find their target layout by using the request code as a view
        // id, so a view with that id must exist when the result arrives. Children 0, 1 and 2 are
        // the preview, path text and URL text. The upload URL is stored under Global.ques_id and
        // the local path under Global.ques_id + "path".
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_WORKFLOW ) {
                if (resultCode == RESULT_OK) {
                    val ll = findViewById<View>(Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_WORKFLOW) as LinearLayout
                    val photo = ll.getChildAt(0) as ImageView
                    val tvpath = ll.getChildAt(1) as TextView
                    val tvurl = ll.getChildAt(2) as TextView

                    val uri = data?.data
                    // The URI's path is used directly as a file path, so the result is expected to
                    // point at a local file.
                    val path = uri!!.path!!
                    val file = File(path)
                    // Global.getImageUploadUrl derives the upload URL from the file name alone.
                    val url = global.getImageUploadUrl(file.name)
                    tvpath.text = path
                    tvurl.text = url
                    Picasso.with(applicationContext).load(file).fit().into(photo)
                    Global.ongoingPref!!.edit().putString(Global.ques_id, url).apply()
                    Global.ongoingPref!!.edit().putString(Global.ques_id+"path",path).apply()

                }
            }
        }
        catch (e: java.lang.Exception) {

        }
        try {
            if (requestCode == Global.CAPTURE_GPS_LOCATION) {
                if (resultCode == RESULT_OK) {
                    val tv_view = findViewById<View>(Global.CAPTURE_GPS_LOCATION) as TextView
                    val lat: Double = data?.getExtras()!!
                        .getDouble("Latitude")
                    val lng: Double =
                        data?.getExtras()!!
                            .getDouble("Longitude")
                    val fieldid: String? = data?.getExtras()!!
                        .getString("fieldid")

                    // Stored as "lat,lng" under the fieldid extra. Example: Latitude 12.5 and
                    // Longitude 77.25 give "12.5,77.25".
                    val value = lat.toString() + "," + lng.toString()
                    tv_view.text = value
                    Global.ongoingPref.edit().putString(fieldid, value).apply()
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        try {
            // result of the file picker
            if (requestCode == 17980 && resultCode == RESULT_OK) {
                if (data != null) {

                        // With no URI the toast is shown and the return leaves onActivityResult
                        // entirely, so no later request-code branch runs.
                        val uri = data.data ?: return run {
                            Toast.makeText(applicationContext, "Unable to Extract file", Toast.LENGTH_SHORT).show()
                        }
                        val mimeType: String = SupportMethods.getMimeTypeFromUri(
                            applicationContext,
                            uri
                        )

                        val bitmap: Bitmap? =
                            SupportMethodsImages.generateBitMapFromUri(applicationContext, uri)

                        val fileName: String? = SupportMethodsImages.getFileNameBasedOnType(
                            applicationContext,
                            false,
                            bitmap,
                            mimeType
                        )

                        // writeFileContent makes a temporary copy of the content, which copyFile
                        // then copies to the final name.
                        val tempFile: String? =
                            SupportMethods.writeFileContent(uri, this)

                        if (fileName != null) {
                            val file = File(fileName)

                            SupportMethodsImages.copyFile(File(tempFile), file)

                            val ll = findViewById<View>(Global.CAPTURE_Video_orDoc_REQUEST_CODE) as LinearLayout
                            val photo = ll.getChildAt(0) as ImageView
                            val tvpath = ll.getChildAt(1) as TextView
                            val tvurl: TextView = ll.getChildAt(2) as TextView

                            // Size is converted through whole kilobytes to megabytes. Example:
                            // 5,242,880 bytes are 5120 KB and 5.0 MB, so the file passes, as does
                            // exactly 10.0. 10,486,784 bytes are 10241 KB, about 10.001 MB, and
                            // are refused.
                            val storedsize = file.length() / 1024

                            val sizeInMb = java.lang.String.valueOf(storedsize).toInt().toFloat() / 1024
                            if (sizeInMb <= 10) {
                                var currFilePath: String = fileName
                                val imagename: String =
                                    currFilePath.substring(currFilePath.lastIndexOf("/") + 1)

                                // The upload name is the last path segment with spaces removed,
                                // then URI-encoded. Example: "/files/My Report.pdf" becomes
                                // "MyReport.pdf".
                                currFilePath = Uri.encode(imagename.replace(" ", ""))
                                currFilePath = currFilePath.trim { it <= ' ' }.replace(" ", "")
                                val url: String = global.getImageUploadUrl(currFilePath)
                                tvpath.text = fileName
                                tvurl.text = url
                                // shows an icon matching the file type
                                viewModel?.chaneIconAttachemnt(photo, url)
                                // Image files also get a Picasso preview; the test is a substring
                                // match on the whole URL.
                                if(url.contains("jpg")||url.contains("png")){
                                    Picasso.with(applicationContext).load(file).fit().into(photo)
                                }
                                Global.ongoingPref
                                    ?.edit()
                                    ?.putString(Global.ques_id, url)
                                    ?.apply()
                                Global.ongoingPref!!.edit().putString(Global.ques_id+"path",fileName).apply()
                            } else {
                                Toast.makeText(this, "Please upload a file less than 10 MB", Toast.LENGTH_LONG).show()
                            }
                        }

                }
            }
        } catch (e: java.lang.Exception) {
            // After a failure, the picked file is deleted only when deleteIfOwnMedia finds it
            // inside this app's pictures folder; then an error is shown.
            try {
                e.printStackTrace()

                    if (data != null) {
                        val mediaUri = data.data
                        val mediaPath = mediaUri!!.path
                        if (mediaPath != null) {
                            deleteIfOwnMedia(mediaUri)
                        }
                    }
                    viewModel?.ErrorInLoadingWorkflows(resources.getString(R.string.unabletosavephoto),
                        this
                    )

            } catch (ex: java.lang.Exception) {
            }
        }
        try {
            // Gallery image: the bitmap is decoded, saved as a new file in the app's pictures
            // folder, shown in the view whose id is CAPTURE_GALLERYPIC and recorded in
            // preferences.
            if (requestCode == Global.CAPTURE_GALLERYPIC && resultCode == RESULT_OK) {

                val selectedImage: Uri? = data?.data
                // Data without a URI shows a toast, and the return ends onActivityResult, skipping
                // all later branches.
                if (data != null && selectedImage==null){
                    Toast.makeText(applicationContext, "Unable to Extract file", Toast.LENGTH_SHORT).show()
                    return
                }

                if (selectedImage != null) { // media added from gallery
                    val size = Point()
                    windowManager.defaultDisplay.getSize(size)
                    val outputPath: String
                    val bm: Bitmap?
                    if (selectedImage.toString().contains("whatsapp")) {
                        // For URIs containing the string checked above, the image is read from the
                        // content stream as is, with no sampling or rotation.
                        val imageStream = contentResolver.openInputStream(
                            selectedImage
                        )
                        bm = imageStream.use { BitmapFactory.decodeStream(it) }
                    } else {
                        val picturePath = Global.getPath(applicationContext, selectedImage)
                        File(picturePath)
                        // Decoded with the screen width as both target dimensions, then rotated by
                        // the EXIF orientation so the saved copy is upright.
                        val sampled = ImageUtility.decodeSampledBitmapFromPath(
                            picturePath,
                            size.x, size.x
                        )
                        val matrix = Matrix()
                        val orientation =
                            Global.getExifOrientation(picturePath)
                        matrix.postRotate(orientation.toFloat())
                        bm = Bitmap.createBitmap(
                            sampled, 0, 0,
                            sampled.width, sampled.height, matrix, true
                        )
                    }
                    val filename: String
                    val storageDir = File(
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        getString(R.string.storedpics_folder)
                    )
                    // When the pictures folder neither exists nor can be created, nothing is saved
                    // or shown.
                    if (storageDir.exists() || storageDir.mkdirs()) {
                        val sdf = SimpleDateFormat("yyyyMMddHHmmss")
                        val currentDateandTime = sdf.format(Date())
                        // The file name is "img_", a seconds-resolution timestamp, "_", the
                        // current millisecond time and ".jpg", so two picks in the same second
                        // still get different names.
                        val file = File(
                            storageDir.path + File.separator + "img_" + currentDateandTime + "_" + System.currentTimeMillis() + ".jpg"
                        )
                        try {
                            file.createNewFile()
                            // Written with PNG compression, for which the quality argument is
                            // ignored.
                            FileOutputStream(file).use { ostream ->
                                bm!!.compress(Bitmap.CompressFormat.PNG, 100, ostream)
                                ostream.flush()
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            file.delete()
                            // On an I/O error the half-written file is deleted and the exception
                            // rethrown into the outer catch, which shows the save error.
                            throw e
                        }
                        filename = file.path
                        outputPath = filename
                        val ll = findViewById<View>(Global.CAPTURE_GALLERYPIC) as LinearLayout
                        val photo = ll.getChildAt(0) as ImageView
                        val tvpath = ll.getChildAt(1) as TextView
                        val tvurl = ll.getChildAt(2) as TextView
                        val outputFile = File(outputPath);
                        val url = global.getImageUploadUrl(file.name)
                        tvpath.text = outputPath
                        tvurl.text = url
                        Picasso.with(applicationContext).load(outputFile).fit().into(photo);
                        Global.ongoingPref?.edit()?.putString(Global.ques_id,
                            url
                        )?.apply()
                        Global.ongoingPref!!.edit().putString(Global.ques_id+"path",outputPath).apply()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            try {
                e.printStackTrace()
                    if (data != null && data.data != null) {
                        val mediaUri = data.data
                        val mediaPath = mediaUri!!.path
                        if (mediaPath != null) {
                            deleteIfOwnMedia(mediaUri)
                        }
                    }
                    viewModel?.ErrorInLoadingWorkflows(resources.getString(R.string.unabletosavephoto),
                        this
                    )

            } catch (ex: java.lang.Exception) {
            }
        }
        try {
            // Video: the view model copies the picked file into an app folder under a "<current
            // ms>.mp4" name, and a second path under media/ucvideos is recorded for syncing. The
            // view shows a video icon and the media/videos path.
            if (requestCode == Global.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    try {
                        data?.data.toString()
                        val ll = findViewById<View>(Global.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) as LinearLayout
                        val photo = ll.getChildAt(0) as ImageView
                        val tvpath = ll.getChildAt(1) as TextView
                        val tvurl = ll.getChildAt(2) as TextView
                        val videofolder = File(
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + packageName + "/media/videos"
                        )

                        // The same name is used for the upload URL and both folder paths.
                        val name = "${Global.getCurrentTimeinMS()}.mp4"
                        val videopath = videofolder.path + "/" + name
                        val url = global.getImageUploadUrl(name)
                        if (viewModel != null) {
                            val filePath = Util.getFilePath(this, Uri.parse(data?.data.toString()))
                            viewModel?.CopyVideotoTrakdfolder(filePath, name, this)
                        }
                        val ucfolder = File(
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + packageName + "/media/ucvideos"
                        )
                        val ucvideopath = ucfolder.path + "/" + name
                        viewModel?.storeVideoData(ucvideopath)
                        tvpath.text = videopath
                        tvurl.text = url
                        photo.setImageDrawable(resources.getDrawable(R.drawable.issue_vid))
                        Global.ongoingPref.edit().putString(Global.ques_id, url).commit()
                        Global.ongoingPref!!.edit().putString(Global.ques_id+"path",videopath).apply()
                    } catch (ex: java.lang.Exception) {
                        try {
                            ex.printStackTrace()
                                if (data != null) {
                                    val mediaUri = data.data
                                    val mediaPath = mediaUri!!.path
                                    if (mediaPath != null) {
                                        deleteIfOwnMedia(mediaUri)
                                    }
                                }
                                viewModel?.ErrorInLoadingWorkflows(
                                    resources.getString(R.string.unabletosavephoto),
                                    this
                                )

                        } catch (e: java.lang.Exception) {
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
        }
        try {
            if (requestCode == Global.CAPTURE_SCANCODE_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // The scanned field is marked "saved" before the code is read, so the mark is
                    // set even when locCode is missing.
                    Global.ongoingPref.edit()
                        .putString(Global.scannedFieldId, "saved").commit()
                    data?.getStringExtra("locCode")
                    if (data != null) {
                        val locCode = data.getStringExtra("locCode")
                        if (locCode != null)
                            // QuestionTypes turns a scanned locCode into a row in the scan view.
                            QuestionTypes().addScannedRowInView(false,
                                locCode,
                                this
                            )
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            Log.e("flkjdlf", "fadhfkj")
        }


        // for attachments
        if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 && resultCode == RESULT_OK) {
            // Camera image for a question's attachment slot. The slot layout has id
            // CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1, and its parent holds three slot layouts.
            // Filling slot 1 reveals slot 2, and filling slot 2 reveals slot 3.
            try {
                val ll = findViewById<View>(Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1) as LinearLayout
                val photo: ImageView
                val rl3 = ll.getChildAt(0) as RelativeLayout
                photo = rl3.getChildAt(0) as ImageView
                val tvpath = rl3.getChildAt(1) as TextView

                val parent = ll.parent as LinearLayout
                val layout1 = parent.getChildAt(0) as LinearLayout
                val layout2 = parent.getChildAt(1) as LinearLayout
                val layout3 = parent.getChildAt(2) as LinearLayout

                val atterr = layout1.findViewById<View>(R.id.attmandatoryinattachmentlay) as TextView
                // Picking an attachment clears the "attachment mandatory" error shown in the first
                // slot.
                atterr.visibility = View.GONE

                val uri = data?.data!!
                val path = uri.path!!
                val file = File(path)
                val url = global.getImageUploadUrl(file.name)
                photo.background = resources.getDrawable(R.drawable.group_1638)
                photo.visibility = View.GONE
                val filename = file.name
                // A name of 10 characters or fewer is shown with the MIME result appended, where
                // "image/jpeg" is shown as "png". Longer names are cut to 9 characters plus ".."
                // and that extension. Example: "attachment01.jpg" shows "attachmen..png" when
                // getMimeType returns "image/jpeg".
                var extension: String? = NewChecklist.getMimeType(filename)
                if (extension == "image/jpeg") {
                    extension = "png"
                }
                if (filename.length <= 10) {
                    tvpath.text = filename + extension
                } else {
                    val subfilename = filename.substring(0, 9)
                    tvpath.text = "$subfilename..$extension"
                }
                if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == layout1.id) {
                    layout2.visibility = LinearLayout.VISIBLE
                } else if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == layout2.id) {
                    layout3.visibility = LinearLayout.VISIBLE
                }
                // Global.imagepathview names the preference key for this slot's path; it is set to
                // null once used.
                Global.ongoingPref
                    .edit().putString(Global.imagepathview, path)
                    .commit()
                Global.ongoingPref.edit().putString(Global.ques_id, url)
                    .commit()
                Global.imagepathview = null
            } catch (e: java.lang.Exception) {
                if (data != null && data.data != null) {
                    val mediaUri = data.data
                    val mediaPath = mediaUri!!.path
                    if (mediaPath != null) {
                        deleteIfOwnMedia(mediaUri)
                    }
                }
                e.printStackTrace()
                // Failures are reported to analytics under the checklist attach screen's name.
                global.addAnalytics(
                    "ChecklistAttachActivity",
                    this.applicationContext,
                    "Attaching Photo",
                    e.localizedMessage
                )
            }
        } else if (requestCode == Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 && resultCode == RESULT_OK) {
            Log.e("hello", "hello")
            // Document attachments: one picked file fills the tapped slot. A multiple pick of up
            // to three fills the tapped slot and the ones after it. More than three shows a toast
            // and stores nothing.
            try {
                val ll =
                    findViewById<View>(Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1) as LinearLayout
                val rl3 = ll.getChildAt(0) as RelativeLayout
                var photo = rl3.getChildAt(0) as ImageView
                var tvpath = ll.getChildAt(1) as TextView
                var tvurl = ll.getChildAt(2) as TextView
                var imageNamee = rl3.getChildAt(1) as TextView//image name

                val parent = ll.parent as LinearLayout
                val layout1 = parent.getChildAt(0) as LinearLayout
                val layout2 = parent.getChildAt(1) as LinearLayout
                val layout3 = parent.getChildAt(2) as LinearLayout

                val atterr = layout1.findViewById<View>(R.id.attmandatoryinattachmentlay) as TextView
                atterr.visibility = View.GONE

                if (data != null) {
                    if (data.clipData != null && data.clipData!!.itemCount > 3) {
                        Toast.makeText(applicationContext,resources.getString(R.string.capturenotmorethan3), Toast.LENGTH_SHORT).show()
                    } else {
                        if (data.clipData == null) {

                            val selectedImageUri = data.data//file path
                            if (selectedImageUri == null){
                                Toast.makeText(applicationContext, "Unable to Extract file", Toast.LENGTH_SHORT).show()
                                return;
                            }
                            // The slot keys are the current Global.imagepathview and
                            // Global.ques_id, so both must be set before the picker opens.
                            loadWorkflowAttachmentsAttached(
                                selectedImageUri,
                                tvpath,
                                tvurl,
                                imageNamee,
                                photo,
                                Global.imagepathview,
                                Global.ques_id,
                            )
                            if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == layout1.id) {
                                layout2.visibility = LinearLayout.VISIBLE
                            } else if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == layout2.id) {
                                layout3.visibility = LinearLayout.VISIBLE
                            }
                        } else {
                            // handle multiple-selected files
                            val itemCount = data.clipData!!.itemCount
                            // Item 0 goes to the tapped slot. Item 1 goes to the slot after it,
                            // and item 2 always goes to slot 3. Example: tapping slot 1 with keys
                            // ending in "1" stores item 1 under keys ending in "2" and item 2
                            // under keys ending in "3".
                            for (i in 0 until itemCount) {
                                val selectedImageUri = data.clipData!!.getItemAt(i).uri!!
                                if (i == 0) {

                                    loadWorkflowAttachmentsAttached(
                                        selectedImageUri,
                                        tvpath,
                                        tvurl,
                                        imageNamee,
                                        photo,
                                        Global.imagepathview,
                                        Global.ques_id,
                                    )
                                    if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == layout1.id) {
                                        layout2.visibility = LinearLayout.VISIBLE
                                    } else if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == layout2.id) {
                                        layout3.visibility = LinearLayout.VISIBLE
                                    }
                                } else if (i == 1) {
                                    if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == layout1.id) {
                                        tvpath = layout2.getChildAt(1) as TextView
                                        tvurl = layout2.getChildAt(2) as TextView
                                        val rl = layout2.getChildAt(0) as RelativeLayout
                                        photo = rl.getChildAt(0) as ImageView
                                        imageNamee = rl.getChildAt(1) as TextView
                                        // the last character of the ids is replaced by the slot number
                                        val im = Global.imagepathview.trim { it <= ' ' }
                                        val result = im.substring(0, im.length - 1) + "2"
                                        var quesIdString = ""
                                        if (Global.ques_id != null) {
                                            val quesId = Global.ques_id.trim { it <= ' ' }
                                            quesIdString = quesId.substring(0, quesId.length - 1) + "2"
                                        }
                                        loadWorkflowAttachmentsAttached(
                                            selectedImageUri,
                                            tvpath,
                                            tvurl,
                                            imageNamee,
                                            photo,
                                            result,
                                            quesIdString,
                                        )
                                        layout3.visibility = LinearLayout.VISIBLE
                                    } else if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == layout2.id) {
                                        tvpath = layout3.getChildAt(1) as TextView
                                        tvurl = layout3.getChildAt(2) as TextView
                                        val rl = layout3.getChildAt(0) as RelativeLayout
                                        photo = rl.getChildAt(0) as ImageView
                                        imageNamee = rl.getChildAt(1) as TextView
                                        val im = Global.imagepathview.trim { it <= ' ' }
                                        val result = im.substring(0, im.length - 1) + "3"
                                        var quesIdString = ""
                                        if (Global.ques_id != null) {
                                            val quesId = Global.ques_id.trim { it <= ' ' }
                                            quesIdString = quesId.substring(0, quesId.length - 1) + "3"
                                        }
                                        loadWorkflowAttachmentsAttached(
                                            selectedImageUri,
                                            tvpath,
                                            tvurl,
                                            imageNamee,
                                            photo,
                                            result,
                                            quesIdString,
                                        )
                                    }
                                } else if (i == 2) {
                                    tvpath = layout3.getChildAt(1) as TextView
                                    tvurl = layout3.getChildAt(2) as TextView
                                    val rl = layout3.getChildAt(0) as RelativeLayout
                                    photo = rl.getChildAt(0) as ImageView
                                    imageNamee = rl.getChildAt(1) as TextView
                                    val im = Global.imagepathview.trim { it <= ' ' }
                                    val result = im.substring(0, im.length - 1) + "3"
                                    var quesIdString = ""
                                    if (Global.ques_id != null) {
                                        val quesId = Global.ques_id.trim { it <= ' ' }
                                        quesIdString = quesId.substring(0, quesId.length - 1) + "3"
                                    }
                                    loadWorkflowAttachmentsAttached(
                                        selectedImageUri,
                                        tvpath,
                                        tvurl,
                                        imageNamee,
                                        photo,
                                        result,
                                        quesIdString,
                                    )
                                }
                            }
                        }
                        // Both static selections are reset after the result, so a later result
                        // starts without them.
                        Global.nextFocusedImage = null
                        Global.imagepathview = null
                    }
                }
            }
            catch (ex: java.lang.Exception) {
                // Cleanup looks only at data.data, not at the items of a multiple pick.
                if (data != null && data.data != null) {
                    val mediaUri = data.data
                    val mediaPath = mediaUri!!.path
                    if (mediaPath != null) {
                        deleteIfOwnMedia(mediaUri)
                    }
                }
                ex.printStackTrace()
                global.addAnalytics(
                    "ChecklistAttachActivity",
                    this.applicationContext,
                    "Attaching Doc",
                    ex.localizedMessage
                )
            }
        }
        try {
            // Images for a picture question use the same three-slot scheme as document
            // attachments, with two differences: each slot's first child is the ImageView itself,
            // and later slots are not revealed here. More than three items show a toast and return
            // from onActivityResult.
            if (requestCode == Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES && resultCode == RESULT_OK) {
                try {
                    val ll =
                        findViewById<View>(Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES) as LinearLayout
                    var photo = ll.getChildAt(0) as ImageView
                    var tvpath = ll.getChildAt(1) as TextView

                    var tvurl = ll.getChildAt(2) as TextView
                    val parent = ll.parent as LinearLayout

                    val layout1 = parent.getChildAt(0) as LinearLayout
                    val layout2 = parent.getChildAt(1) as LinearLayout
                    val layout3 = parent.getChildAt(2) as LinearLayout
                    if (data != null) {
                        if (data.clipData != null) {
                            if(data.clipData!!.itemCount>3){
                                Toast.makeText(applicationContext,resources.getString(R.string.capturenotmorethan3), Toast.LENGTH_SHORT).show()
                                return;
                            }
                        }
                        if (data.clipData == null) {
                            val selectedImageUri = data.data//file path.
                            if (selectedImageUri == null){
                                Toast.makeText(applicationContext, "Unable to Extract file", Toast.LENGTH_SHORT).show()
                                return
                            }
                            loadWorkflowImagesAttached(
                                selectedImageUri,
                                tvpath,
                                tvurl,
                                photo,
                                Global.ques_id,
                            )
                        } else {
                            // handle multiple-selected files
                            val itemCount = data.clipData!!.itemCount
                            for (i in 0 until itemCount) {
                                val selectedImageUri = data.clipData!!.getItemAt(i).uri!!

                                // Item 0 fills the tapped slot under Global.ques_id. Items 1 and 2
                                // follow the same slot order as the document branch, but only the
                                // question key gets the slot number.
                                if (i == 0) {

                                    loadWorkflowImagesAttached(
                                        selectedImageUri,
                                        tvpath,
                                        tvurl,
                                        photo,
                                        Global.ques_id
                                    )
                                } else if (i == 1) {
                                    if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == layout1.id) {
                                        tvpath = layout2.getChildAt(1) as TextView
                                        tvurl = layout2.getChildAt(2) as TextView
                                        photo = layout2.getChildAt(0) as ImageView
                                        // the last character of the question id is replaced by the slot number
                                        val quesId = Global.ques_id.trim { it <= ' ' }
                                        var result = quesId.substring(
                                            0,
                                            quesId.length - 1
                                        )
                                        result = result + "2"
                                        loadWorkflowImagesAttached(
                                            selectedImageUri,
                                            tvpath,
                                            tvurl,
                                            photo,
                                            result
                                        )
                                    } else if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == layout2.id) {
                                        tvpath = layout3.getChildAt(1) as TextView
                                        tvurl = layout3.getChildAt(2) as TextView
                                        photo = layout3.getChildAt(0) as ImageView
                                        val quesId = Global.ques_id.trim { it <= ' ' }
                                        var result = quesId.substring(
                                            0,
                                            quesId.length - 1
                                        )
                                        result = result + "3"
                                        loadWorkflowImagesAttached(
                                            selectedImageUri,
                                            tvpath,
                                            tvurl,
                                            photo,
                                            result
                                        )
                                    }
                                } else if (i == 2) {
                                    tvpath = layout3.getChildAt(1) as TextView
                                    tvurl = layout3.getChildAt(2) as TextView
                                    photo = layout3.getChildAt(0) as ImageView
                                    val quesId = Global.ques_id.trim { it <= ' ' }
                                    var result = quesId.substring(
                                        0,
                                        quesId.length - 1
                                    )
                                    result = result + "3"
                                    loadWorkflowImagesAttached(
                                        selectedImageUri,
                                        tvpath,
                                        tvurl,
                                        photo,
                                        result
                                    )
                                }

                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    if (data != null && data.data != null) {
                        val mediaUri = data.data
                        val mediaPath = mediaUri!!.path
                        if (mediaPath != null) {
                            deleteIfOwnMedia(mediaUri)
                        }
                    }
                    // Same cleanup as the other branches, followed by the photo-save error
                    // message.
                    viewModel?.ErrorInLoadingWorkflows(
                        resources
                            .getString(R.string.unabletosavephoto),
                        this
                    )
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Deletes the file behind uri only when uri is a plain path or a file: URI whose canonical
     * path lies inside this app's external pictures directory. Content URIs, paths elsewhere and
     * an unavailable directory leave the file alone. Canonicalising resolves ".." and links first,
     * so "<pictures>/../other.jpg" lands outside and is kept. Requiring the trailing separator
     * stops the directory itself, and sibling names such as "<pictures>X", from matching.
     */
    private fun deleteIfOwnMedia(uri: Uri) {
        val path = uri.path ?: return
        if (uri.scheme != null && uri.scheme != "file") return
        val base = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return
        try {
            val file = File(path).canonicalFile
            if (file.path.startsWith(base.canonicalPath + File.separator)) {
                file.delete()
            }
        } catch (e: IOException) {
        }
    }



    /**
     * Saves a picked image as a new local file and shows it in one slot. For URIs containing the
     * checked string the bitmap comes straight from the stream; otherwise it is sampled to screen
     * width and rotated by EXIF. The file name comes from getFileNameBasedOnType, using a second
     * bitmap from generateBitMapFromUri. The URL goes under imageId and the path under imageId +
     * "path". A write failure deletes the file and rethrows to onActivityResult.
     */
    @Suppress("DEPRECATION", "MISSING_DEPENDENCY_SUPERCLASS_WARNING", "CAST_NEVER_SUCCEEDS")

    @Throws(FileNotFoundException::class)
    fun loadWorkflowImagesAttached(selectedImageUri: Uri, tvpathView: TextView, tvurlView: TextView, imView: ImageView, imageId : String){

        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        val imagePath :String
        var bitmap : Bitmap
        val uriString = selectedImageUri.toString()
        if (uriString.contains("whatsapp")) {    //check from which application user chosen the file
            val imageStream: InputStream? = contentResolver.openInputStream(selectedImageUri)
            bitmap = imageStream.use { BitmapFactory.decodeStream(it) }  //get the original bitmap
        } else {
            imagePath = Global.getPath(applicationContext, selectedImageUri)
            val file = File(imagePath)
            val originalBitmap: Bitmap =
                ImageUtility.decodeSampledBitmapFromPath(imagePath, size.x, size.x)
            val matrix = Matrix()
            matrix.postRotate(Global.getExifOrientation(imagePath).toFloat())
            bitmap = Bitmap.createBitmap(
                originalBitmap,
                0,
                0,
                originalBitmap.width,
                originalBitmap.height,
                matrix,
                true
            ) // rotating bitmap
        }

        val extStore: File = File(
            this.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            getString(R.string.storedpics_folder))
        // When the folder neither exists nor can be created, the method returns without storing
        // anything.
        if(extStore.exists() || extStore.mkdirs()) {

            val timeStamp: String = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
            val extension =
                SupportMethods.getMimeTypeFromUri(applicationContext, selectedImageUri)
            val bm: Bitmap = SupportMethodsImages.generateBitMapFromUri(applicationContext, selectedImageUri)!!
            val fileName: String
            fileName = SupportMethodsImages.getFileNameBasedOnType(applicationContext, false, bm, extension)!!


            val internalImage: File = File(fileName)
            try {
                internalImage.createNewFile()

                val fOut: OutputStream = FileOutputStream(internalImage)
                // The rotated bitmap, not the one used for naming, is written, with PNG
                // compression.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                fOut.flush()
                fOut.close()
            } catch (e: IOException) {
                e.printStackTrace()
                internalImage.delete()
                throw e
            }

            val internalImage_path: String = internalImage.path
            val file = File(internalImage_path)
            val blobUrl: String? = global.getImageUploadUrl(internalImage.name)
            tvpathView.text = internalImage_path
            tvurlView.text = blobUrl
            Picasso.with(applicationContext)
                .load(internalImage)
                .fit()
                .into(imView)
            val ongoingPref = Global.ongoingPref
            ongoingPref?.edit()?.putString(imageId, blobUrl)?.apply()
            Global.ongoingPref!!.edit().putString(imageId + "path", internalImage_path).apply()
        }

    }

    /**
     * Copies any picked file to local storage and fills one attachment slot. writeFileContent
     * makes a temporary copy and copyFile copies it to the name from getFileNameBasedOnType. The
     * icon is chosen from the URL's MIME type, and the label follows the same 9/10-character rule
     * as camera attachments. Path and URL are committed under the two keys passed in, which lets
     * onActivityResult send extra files to slots 2 and 3.
     */
    fun loadWorkflowAttachmentsAttached(uri: Uri, tvpath: TextView, tvurl: TextView,
                                        attachTextView: TextView, photo: ImageView, imagePathViewString :String, quesIdString : String){

        val mimetype = SupportMethods.getMimeTypeFromUri(applicationContext, uri)
        val extStore: File = File(
            this.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            getString(R.string.storedpics_folder))
        if(extStore.exists() || extStore.mkdirs()) {

            val timeStamp: String = SimpleDateFormat("yyyyMMddHHmmss").format(Date())

            try {
                // The bitmap only serves to pick the file name. A null from generateBitMapFromUri
                // throws here, and the catch leaves the slot unchanged.
                val bm: Bitmap = SupportMethodsImages.generateBitMapFromUri(applicationContext, uri)!!
                val fileName: String
                fileName = SupportMethodsImages.getFileNameBasedOnType(applicationContext, false, bm, mimetype)!!

                val internalFile = File(fileName)
                val gotImage = SupportMethods.writeFileContent(uri, this@NewWorkflow)
                // A failed temporary copy returns without touching the slot or preferences.
                if (gotImage == null) {
                    return
                }
                val sampleFile = File(gotImage)
                copyFile(sampleFile, internalFile)

                val blobUrl: String? = global.getImageUploadUrl(internalFile.name)
                tvpath.text = internalFile.absolutePath
                tvurl.text = blobUrl

                changeDrawableBased(blobUrl, NewChecklist.getMimeType(blobUrl), photo)
                photo.visibility = View.GONE
                val name: String = internalFile.name
                var mime: String? = NewChecklist.getMimeType(name)
                if (mime == "image/jpeg") {
                    mime = "png"
                }
                if(name.length > 10){
                    val nameNew: String = name.substring(0, 9)
                    attachTextView.setText( "" + nameNew + ".." + mime)
                }
                else{
                    attachTextView.setText( "" + name + mime)
                }


                // commit() writes synchronously, so both keys are on disk before this method
                // returns.
                Global.ongoingPref.edit().putString(imagePathViewString, internalFile.absolutePath).commit()
                Global.ongoingPref.edit().putString(quesIdString, blobUrl).commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Copies sourceFile into destFile through FileChannel.transferFrom, creating the parent
     * directories and the file first. FileOutputStream truncates an existing destFile, so no bytes
     * from an older, longer file remain. Both channels are closed in finally, and any IOException
     * reaches the caller.
     */
    @Throws(IOException::class)
    fun copyFile(sourceFile: File?, destFile: File) {
        val parent: File? = destFile.parentFile
        if (!parent!!.exists()) {
            parent.mkdirs()
        }
        if (!destFile.exists()) {
            destFile.createNewFile()
        }
        var source: FileChannel? = null
        var destination: FileChannel? = null
        try {
            source = FileInputStream(sourceFile).getChannel()
            destination = FileOutputStream(destFile).getChannel()
            destination!!.transferFrom(source, 0.toLong(), source!!.size())
        } finally {
            if (source != null) {
                source.close()
            }
            if (destination != null) {
                destination.close()
            }
        }
    }

    /**
     * Picks an icon from substrings of the MIME type in a fixed order: pdf, then sheet or excel,
     * then presentation or powerpoint, then document, docx or msword, then text/plain, then jpg,
     * jpeg or png. The order matters, because Office types such as
     * "application/vnd.openxmlformats-officedocument.presentationml.presentation" also contain
     * "document", and the earlier test claims them. With a URL and no MIME type, nothing changes.
     */
    fun changeDrawableBased(bloburl : String?, mimetype : String?, photo1 : ImageView){

        if(bloburl!=null && mimetype ==null){

        }else if(bloburl!=null && mimetype!!.contains("pdf")){
            photo1.background = ResourcesCompat.getDrawable(resources, R.drawable.adobe_pdf_icon, null)
        }
        // Check for MS Excel
        else if (bloburl!=null && mimetype!!.contains(("sheet")) ||
            mimetype!!.contains(("excel")) ) {
            photo1.background  = ResourcesCompat.getDrawable(resources, R.drawable.excel_doc_icon, null)
        }
            // check for MS PowerPoint
        else if (bloburl!=null && mimetype.contains( ("presentation")) ||
            mimetype.contains( ("powerpoint"))) {
            photo1.background  = ResourcesCompat.getDrawable(resources, R.drawable.powerpoint_doc_icon, null)
        }
            // check for MS Word
        else if (bloburl!=null && (mimetype.contains(("document")) ||
            mimetype.contains(("docx")) || mimetype.contains(("msword")))) {
            photo1.background  = ResourcesCompat.getDrawable(resources, R.drawable.word_doc_icon, null)
        } else if (bloburl!=null && mimetype.contains("text/plain")) {
            photo1.background  = ResourcesCompat.getDrawable(resources, R.drawable.text_doc_icon, null)
        } else if (bloburl!=null && (mimetype.contains("jpg") || mimetype.contains("jpeg") || mimetype.contains("png"))) {
            photo1.background  = ResourcesCompat.getDrawable(resources, R.drawable.group_1638, null)
        }
    }


    // Workflow activity: builds the submission request from the answers given on the
    // current step, sends it, and handles the submit response.


    fun createRequestObject(submitStep: Boolean) {
        // Reads the cached complete structure instead of workflowObj, so the request describes the
        // model stored by loadWorkFlowStructure or merged by onWorkFlowInstanceLoaded.
        val gson = Gson()
        val workflModelStructure: workflowModel? = gson.fromJson<workflowModel>(
            Global.ongoingPref.getString("workflowcompletestructure", ""),
            workflowModel::class.java
        )
        // The progress dialog opens before validation; each early return below closes it again.
        global.loadDialog(this@NewWorkflow, false)
        global.changeDialog("Submitting Workflow.. Please wait")
        val reqObj = JSONObject()
        var qa: JSONObject
        val qaArray = JSONArray()
        var currStep: Step? = null
        if (workflModelStructure != null && workflModelStructure.steps != null) {
            currStep = workflModelStructure.steps
                .get(currentStepNumber)
        }
        var arrayOfQuestions: List<Question>? = null
        if (currStep != null) {
            arrayOfQuestions = currStep.questions
        }
        try {
            // A missing step or question list throws here and ends in the outer catch, which
            // closes the dialog without sending anything.
            if (arrayOfQuestions!!.size > 0) {
                for (i in arrayOfQuestions.indices) {
                    val singleQuestion: Question =
                        arrayOfQuestions.get(i)
                    // A question takes part only when it has no conditionId, or when its flag
                    // conditional_<conditionId> is true in preferences. Hidden conditional
                    // questions are neither checked nor sent.
                    if (singleQuestion.conditionId == null || singleQuestion.conditionId
                            .length <= 0 || Global.ongoingPref
                            .getBoolean("conditional_" + singleQuestion.conditionId, false)
                    ) {
                        // On submit (not on a draft), a required question that is not a
                        // custom-object question and has no stored answer stops the whole request.
                        // Its card is scrolled into view and marked. If no card id was stored for
                        // it (-1), the check lets it through and it is sent with an empty value.
                        if (singleQuestion.required && submitStep && (singleQuestion.addedForCustomObject == null || singleQuestion.addedForCustomObject == false)) {
                            val ques = Global.ongoingPref!!
                                .getString(singleQuestion._id, "").toString()
                            if (ques == null || ques == "") {
                                val viewID =
                                    Global.ongoingPref!!
                                        .getInt(singleQuestion._id + "viewid", -1)
                                if (viewID != -1) {
                                    val focusLayout = findViewById<View>(viewID)
                                    focusLayout.getParent()
                                        .requestChildFocus(focusLayout, focusLayout)
                                    QuestionTypes().showErrorMessage(
                                        this@NewWorkflow,
                                        singleQuestion._id,
                                        "Question Mandatory"
                                    )
                                    global.dismissAlertDialog()
                                    return
                                }
                            }
                        }
                        // An attachment-required question fails only when it has an answer but no
                        // first attachment path; an absent <id>attpath1 reads as "NotSaved". An
                        // unanswered question passes this check.
                        if (singleQuestion.attImageReq && submitStep && (singleQuestion.addedForCustomObject == null || singleQuestion.addedForCustomObject == false) && Global.ongoingPref
                                .getString(singleQuestion._id + "attpath1", "NotSaved")
                                .equals("NotSaved", ignoreCase = false) && Global.ongoingPref!!
                                .getString(singleQuestion._id, "") != ""
                        ) {
                            QuestionTypes().showErrorMessage(
                                this@NewWorkflow,
                                singleQuestion._id,
                                "Attachment Mandatory"
                            )
                            global.dismissAlertDialog()
                            return
                        }
                        qa = JSONObject()
                        qa.put("_id", singleQuestion._id)
                        qa.put("type", singleQuestion.type)
                        qa.put("label", singleQuestion.label)
                        if (singleQuestion.type
                                .equals("checkbox")
                        ) {
                            // The view model formats checkbox, picture, signature, document and
                            // scanCode answers. Picture and document slots also add their local
                            // paths for syncing.
                            viewModel?.addCheckboxAnswer(qa, singleQuestion)
                        } else if (singleQuestion.type
                                .equals("picture")
                        ) {
                            viewModel?.addPictureAnswer(qa, singleQuestion)
                            // Picture answers collect the stored local paths of all three image
                            // slots.
                            updateImagesPath(singleQuestion._id + "image1")
                            updateImagesPath(singleQuestion._id + "image2")
                            updateImagesPath(singleQuestion._id + "image3")
                        } else if (singleQuestion.type
                                .equals("signature")
                        ) {
                            viewModel?.addSignatureAnswer(qa)
                            updateImagesPath(qa.getString("_id"))
                        } else if (singleQuestion.type
                                .equals("document")
                        ) {
                            viewModel?.addDocumentAnswer(qa, singleQuestion)
                            updateImagesPath(singleQuestion._id + "document1")
                            updateImagesPath(singleQuestion._id + "document2")
                            updateImagesPath(singleQuestion._id + "document3")
                        } else if (singleQuestion.type
                                .equals("scanCode")
                        ) {
                            viewModel?.addScanCodeAnswer(qa)
                        } else if (singleQuestion.type
                                .equals("review")
                        ) {
                            // For this type the answer defaults to "false", and an empty stored
                            // value is also sent as "false".
                            var temp: String? = Global.ongoingPref!!.getString(qa.getString("_id"), "false")
                            if (temp == "") temp = "false"
                            qa.put("values", temp)
                        } else if (singleQuestion.type.equals("rating")) {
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
                        } else if (singleQuestion.type.equals("text")) {
                            // Text answers are sent as stored; non-empty email and phone answers
                            // are validated first.
                            val valueWithSingleQuote: String? =
                                Global.ongoingPref!!.getString(qa.getString("_id"), "")
                            var refinedValue = valueWithSingleQuote
                            if (refinedValue != null && refinedValue != "") {
                                if (singleQuestion.textType != null && singleQuestion.textType
                                        .equals("email", ignoreCase = false)
                                ) {
                                    val emailResponse: Boolean =
                                        viewModel!!.checkForValidEmail(
                                            Global.ongoingPref!!
                                                .getString(qa.getString("_id"), "")
                                        )
                                    // An invalid email stops the submit only when the card's id
                                    // was stored; otherwise the value is sent as it is.
                                    if (!emailResponse) {
                                        val viewID =
                                            Global.ongoingPref!!
                                                .getInt(singleQuestion._id + "viewid", -1)
                                        if (viewID != -1) {
                                            val focusLayout = findViewById<View>(viewID)
                                            focusLayout.getParent()
                                                .requestChildFocus(focusLayout, focusLayout)
                                            QuestionTypes().showErrorMessage(
                                                this@NewWorkflow,
                                                singleQuestion._id,
                                                "Enter Valid Email"
                                            )
                                            global.dismissAlertDialog()
                                            return
                                        }
                                    }
                                } else if (singleQuestion.textType != null && singleQuestion.textType
                                        .equals("phone", ignoreCase = false)
                                ) {
                                    val phoneResponse: Int = viewModel!!.checkForValidPhone(
                                        Global.ongoingPref!!
                                            .getString(qa.getString("_id"), "noValue")
                                    )
                                    // Codes 0, 2 and 3 from checkForValidPhone stop the submit
                                    // with the matching message below; any other code passes.
                                    if (phoneResponse == 0 || phoneResponse == 2 || phoneResponse == 3) {
                                        val viewID =
                                            Global.ongoingPref!!
                                                .getInt(singleQuestion._id + "viewid", -1)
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
                                                this@NewWorkflow,
                                                singleQuestion._id,
                                                errorMsg
                                            )
                                            global.dismissAlertDialog()
                                            return
                                        }
                                    }
                                }
                            }
                            qa.put("values", refinedValue)
                        } else {
                            // All remaining types send the stored string, or "" when nothing is
                            // stored.
                            qa.put("values", Global.ongoingPref!!.getString(qa.getString("_id"), ""))
                        }
                        if (singleQuestion.groupId != null) {
                            qa.put("groupId", singleQuestion.groupId)
                        }
                        // The view model reads attachments and comments per question. attImage is
                        // sent in both branches, but only a non-empty array also adds local paths
                        // for syncing.
                        val jsonArr: JSONArray? =
                            viewModel?.getAttachmentsOfQuestion(singleQuestion._id)
                        val commentsInfo: String? =
                            viewModel?.getCommentsOfQuestion(singleQuestion._id)
                        if (jsonArr != null && jsonArr.length() > 0) {
                            qa.put("attImage", jsonArr)
                            viewModel?.getAttachmentPathForSyncing(
                                uploadedImagePath,
                                singleQuestion._id
                            )
                            Log.e("uploaded", uploadedImagePath.toString())
                        } else {
                            qa.put("attImage", jsonArr)
                        }
                        qa.put("attComment", commentsInfo)
                        // Custom-object fields and the optional flags are copied only when
                        // present, so absent values are left out of the request instead of being
                        // sent as null.
                        if (singleQuestion.customObjectId != null && !singleQuestion.customObjectId
                                .equals("", ignoreCase = false)
                        ) {
                            qa.put("customObjectId", singleQuestion.customObjectId)
                        }
                        if (singleQuestion.customObjectValueId != null && !singleQuestion.customObjectValueId
                                .equals("", ignoreCase = false)
                        ) {
                            qa.put(
                                "customObjectValueId",
                                singleQuestion.customObjectValueId
                            )
                        }
                        if (singleQuestion.customObjectFieldId != null && !singleQuestion.customObjectFieldId
                                .equals("", ignoreCase = false)
                        ) {
                            qa.put(
                                "customObjectFieldId",
                                singleQuestion.customObjectFieldId
                            )
                        }
                        if (singleQuestion.isPrimary != null) {
                            qa.put("isPrimary", singleQuestion.isPrimary)
                        }

                        if (singleQuestion.isHidden != null) {
                            qa.put("isHidden", singleQuestion.isHidden)
                        }
                        if (singleQuestion.addedForCustomObject != null) {
                            qa.put(
                                "addedForCustomObject",
                                singleQuestion.addedForCustomObject
                            )
                        }

                        if (singleQuestion.sourceQuestionId != null && !singleQuestion.sourceQuestionId
                                .equals("", ignoreCase = false)
                        ) {
                            qa.put(
                                "sourceQuestionId",
                                singleQuestion.sourceQuestionId
                            )
                        }

                        qaArray.put(qa)
                    }
                }
            }
            // A failure while storing image data is ignored, so the request is still sent.
            try {
                if (uploadedImagePath != null && uploadedImagePath.size > 0) {
                    viewModel?.storeImageData(uploadedImagePath)
                }
            } catch (e2: Exception) {
            }
            // Common request fields: key and site from Global, the whole structure, the _id of the
            // step at currentStepNumber in the cached structure, the answers, and the current time
            // in svtimeFormat1.
            reqObj.put("apiKey", global.getApikey())
            reqObj.put("siteId", global.getSiteId())
            reqObj.put("structure", workflowStructure)
            reqObj.put("stepId", workflModelStructure!!.steps.get(currentStepNumber)._id)
            reqObj.put("questions", qaArray)
            reqObj.put("time", Global.getCurrTimeFormat(Global.svtimeFormat1))
            if (isWorkFlowFromInstance) {
                // Only an existing instance sends _id; a new submission is sent without it.
                reqObj.put("_id", workFlowInstanceId)
            }
            // Step 0 sends the fromDepartmentId chosen or preselected by loadFirstStepDepartments,
            // or the step's first allowed department when none is stored. Later steps send the
            // active step's department.
            if (currentStepNumber == 0) {
                val dummyStartDPT = Global.ongoingPref.getString("fromDepartmentId", "")
                if (dummyStartDPT != "") reqObj.put(
                    "departmentId",
                    dummyStartDPT
                ) else reqObj.put(
                    "departmentId",
                    workflModelStructure.steps.get(currentStepNumber).accessTo.departments
                        .get(0)
                )
            } else {
                reqObj.put(
                    "departmentId",
                    workflowDetailObj!!.workflow.activeStep.departmentId
                )
            }
            // Except on the last step, toDepartmentId is the next step's first department or "".
            // toUserId is the user picked in the dialog, or "" for "Any User" or when nothing was
            // picked.
            if (currentStepNumber != workflModelStructure.steps.size - 1) {
                if (workflModelStructure.steps.get(currentStepNumber + 1).accessTo.departments != null && workflModelStructure.steps.get(
                        currentStepNumber + 1
                    ).accessTo.departments.size > 0 && workflModelStructure.steps.get(
                        currentStepNumber + 1
                    ).accessTo.departments.get(
                        0
                    ) != null && workflModelStructure.steps.get(currentStepNumber + 1).accessTo.departments.get(
                        0
                    ).length > 0
                ) {
                    reqObj.put(
                        "toDepartmentId",
                        workflModelStructure.steps.get(currentStepNumber + 1).accessTo
                            .departments.get(0)
                    )
                } else {
                    reqObj.put("toDepartmentId", "")
                }
                reqObj.put("toUserId", Global.ongoingPref.getString("userSelected", ""))
            }
            // Save draft sends the same body with isDraft true and skips the mandatory and
            // attachment checks. The email and phone format checks still apply.
            if (!submitStep) reqObj.put("isDraft", true)
        } catch (e3: Exception) {
            global.dismissAlertDialog()
            e3.printStackTrace()
            return
        }
        // The request is sent and the service started only when building it succeeded.
        // Exceptions from either call are ignored.
        try {
            callSubmitApi(reqObj)
            Global.StartServiceAccordingly(this)
        } catch (e5: Exception) {
        }
    }

    /**
     * Adds the local path stored under <imageid>path to uploadedImagePath unless it is absent or
     * "NotSaved". Example: for question q1, the picture slots are read from q1image1path,
     * q1image2path and q1image3path.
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
     * Sends the request through the view model and waits on its LiveData. Status "1" clears
     * preferences and returns to the dashboard; a null reply or a msg shows an error. Without a
     * network only a toast is shown, and the stored answers stay.
     */
    private fun callSubmitApi(reqObj: JSONObject) {
        if (global.isNetworkAvailable()) {
            viewModel!!.submitWorkflow(reqObj)
                .observe(
                    this,
                    Observer<submitWorkflowResponse?> { response ->
                        if (response == null) {
                            viewModel!!.ErrorInLoadingWorkflows(
                                "Error in Contacting Server",
                                this@NewWorkflow
                            )
                            global.dismissAlertDialog()
                        } else if (response.status == "1") {
                            global.dismissAlertDialog()
                            updateViewsAfterAction("Workflow Submitted Successfully")
                        } else if (response.msg != null) {
                            viewModel!!.ErrorInLoadingWorkflows(response.msg, this@NewWorkflow)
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
    }


    // All the models required to perform required operations in workflow activity


    // list to hold mandatory questions id to validate it before submission


    // Handles the click events of the workflow screen: back button, comment list, step expand/collapse,
    // description dialog, save draft, submit, user/department selection and workflow acceptance
    override fun onClick(view: View?) {
        if (view != null) {
            when (view.id) {
                // Toggles the card's bottom section with a height animation. The header's parent
                // must be the card's RelativeLayout root for the cast below.
                R.id.workflow_step_toplayout -> {

                    val relLayout = view.parent
                    val content = relLayout as RelativeLayout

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
                        // The dialog shows the workflow description with the instance's location
                        // name from the local database appended, for example " ( Location : Main
                        // Hall)". With no workflow name, the return skips the dialog.
                        val namedesc = this.workflowObj?.description ?: ""
                        val instaLcoName = this.workflowDetailObj?.workflow?.locationId?.run {
                            " ( Location : ${Global.trakdDB.getLocationInfo(this)["locname"]})"
                        } ?: ""
                        loadDescription(this.workflowObj?.name ?: return, "$namedesc$instaLcoName")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
                // Submit and save draft build the same request; the argument alone decides whether
                // the required checks run and isDraft is sent.
                R.id.btn_submit -> createRequestObject(true)
                R.id.tv_selectUser -> loadUserForNextStep(view, false)
                R.id.accept_workflow -> callAcceptRejectApi(true)
                R.id.rl_SelectFromDepartmentForCurrentStep -> loadDepartmentListForFirstStep(view)
                // Group info buttons get their own listener in loadCompleteWorkflow, so this
                // branch does nothing.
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

        // Focuses and marks the first required id that has no stored answer and a saved card id,
        // then returns false. Required ids without a saved card are skipped. Because forEach is
        // inline, the return inside it leaves the whole function. Any exception counts as valid.
        try {
            if (MandatoryQuestionIds.size > 0) {


                val valid = true

                MandatoryQuestionIds.forEach {

                    val queId = Global.ongoingPref.getString(it, null)
                    if (queId == null || queId == "") {
                        val viewId = Global.ongoingPref.getInt("${it}viewidMandatory", -1)
                        if (viewId != -1) {
                            val view: View = findViewById<View>(viewId)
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

    /**
     * Shows a cancelable dialog with a title and text; the close label dismisses it.
     */
    fun loadDescription(descName: String, desc: String) {

        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(com.velranex.trackd.R.layout.dialog_group_info, null)

        builder.setView(dialogView)
        builder.setCancelable(true)

        var tv_dialog_name = dialogView.findViewById<TextView>(R.id.tv_gpname)
        var tv_desc = dialogView.findViewById<TextView>(R.id.tv_gpdesc)
        var tv_close_dialog = dialogView.findViewById<TextView>(R.id.closedialog)
        tv_dialog_name.text = descName
        tv_desc.text = desc

        val alertDialog = builder.create()
        alertDialog.show()
        tv_close_dialog.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    // calls the discard workflow api

    fun callDiscardWorkflowApi() {
        // Discards the current instance by workflowDetailObj's _id. Status "1" clears preferences
        // and returns to the dashboard; any other reply shows a server error. The discard menu
        // item is only made visible for instances, where that object is set.
        global.loadDialog(this, false)
        global.changeDialog("Discarding Workflow Please Wait")
        try {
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

    /**
     * Builds the comment that is shown locally after the server accepts it: current user id, the
     * text, the current time in svtimeFormat3, a fixed _id and an empty blobUrl.
     */
    fun createAdditionalCommentObject(text: String): AdditionalComment {
        return AdditionalComment(
            userId = Global.loginPref.getString("userid", "").toString(),
            value = text,
            time = Global.getCurrTimeFormat(Global.svtimeFormat3),
            _id = "123456",
            blobUrl = ""
        )
    }

    // calls the reassign workflow api

    fun callReassignWorkflowApi(reqObj: JSONObject) {
        // Same pattern as discard: status "1" leaves through updateViewsAfterAction, while any
        // other or a null reply shows a server error and closes the dialog.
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
        // One endpoint serves both actions. Accept sends acceptStepId; on success it marks
        // activeStep.status "5" locally, empties the card list and refetches. Assign back sends
        // rejectStepId and leaves through updateViewsAfterAction. The dialog closes as soon as any
        // reply arrives.
        global.loadDialog(this, false)
        val alertText = if (isAcceptApiCalled)
            "Accepting Workflow Please Wait ..." else "Assigning Back Workflow Please Wait ..."
        global.changeDialog(alertText)
        try {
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
                            findViewById<LinearLayout>(R.id.ll_workflowStepsList).removeAllViews()
                            // Set active step status to "5"
                            workflowDetailObj!!.workflow
                                .activeStep.status = "5"
                            loadWorkFlowInstance()

                        } else {
                            try {
                                // Status "0" shows a server error; other unexpected statuses show
                                // nothing.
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
     * Fields for accept and assign back: site, key, instance _id, fromStepId under acceptStepId or
     * rejectStepId, the active step's stepId and the current time. fromStepId must already be set
     * by updateCurrentStep.
     */
    @Throws(JSONException::class)
    fun createAcceptRejectReqObj(isAcceptApiCalled: Boolean): JSONObject {
        val reqObj = JSONObject()
        reqObj.put("siteId", global.getSiteId())
        reqObj.put("apiKey", global.apikey)
        reqObj.put("_id", workFlowInstanceId)
        if (isAcceptApiCalled)
            reqObj.put("acceptStepId", fromStepId)
        else reqObj.put("rejectStepId", fromStepId)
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
        // An empty editor shows "Please Enter Comment" and sends nothing.
        if (submittedQuestionView.findViewById<EditText>(R.id.editText)?.text.toString().length > 0) {
            val reqObj = viewModel?.createAddCommentToSubmittedQuestionReqObject(
                workFlowInstanceId!!,
                stepId,
                quesId,
                submittedQuestionView.findViewById<EditText>(R.id.editText)?.text.toString(),
                null
            )
            // The comment object is built before the request, so the same text and time are added
            // to the model on success.
            val comment =
                createAdditionalCommentObject(submittedQuestionView.findViewById<EditText>(R.id.editText)?.text.toString())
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

    /**
     * On status "1" the comment joins the submitted question's list, the editor is cleared, and
     * the text is committed under the question's _id. Any other or a null reply shows a server
     * error.
     */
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
                        ques_obj.comments.add(comment)
                        global.dismissAlertDialog()
                        Toast.makeText(applicationContext, "Comment Added", Toast.LENGTH_SHORT)
                            .show()

                        submittedQuestionView.findViewById<EditText>(R.id.editText)?.setText("")
                        Global.ongoingPref.edit()
                            .putString(
                                ques_obj._id,
                                comment.value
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




    // Handles the server reply after a comment was added to a submitted question.
    private fun onAddCommentResponse(
        workflow: NewWorkflow,
        quesObj: QuestionX,
        comment: AdditionalComment,
        submittedQuestionView: View,
        discardResponse: DiscardResponse?,
    ) {
        // On status "1" the comment is appended, creating the list when it is null. The card's
        // RecyclerView then gets a new layout manager and an adapter over the whole list, so the
        // shown comments are rebuilt from scratch.
        if (discardResponse == null) {
            workflow.viewModel!!.ErrorInLoadingWorkflows("Error in Contacting Server", workflow)
            workflow.global.dismissAlertDialog()
        } else if (discardResponse.status == "1") {
            workflow.viewModel!!.ErrorInLoadingWorkflows("Comment added successfully", workflow)
            workflow.global.dismissAlertDialog()
            if (quesObj.comments != null) {
                quesObj.comments.add(comment)
            } else {
                quesObj.comments = java.util.ArrayList<AdditionalComment>()
                quesObj.comments.add(comment)
            }
            if (quesObj.comments != null && quesObj.comments.size > 0) {
                submittedQuestionView.findViewById<EditText>(
                    R.id.editText
                )?.text?.clear()
                submittedQuestionView
                    .findViewById<RecyclerView>(R.id.rv_additionalComments).layoutManager =
                    LinearLayoutManager(workflow)
                val additionalCommentAdapter = AdditionalCommentAdapter(quesObj.comments, workflow)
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
     * Lists field users (isuserfielduser "true") from the local database, for the active step's
     * department when reassigning, or the next step's first department when choosing the next
     * assignee. Only the second case prepends "Any User" with an empty id. Picking a next-step
     * user writes the name into targetView and commits the id as userSelected. Picking while
     * reassigning opens a confirmation. With no field users, no dialog appears.
     */
    fun loadUserForNextStep(targetView: View?, isAssignWithin: Boolean) {
        val userCursor: java.util.ArrayList<HashMap<String, String>>
        if (isAssignWithin) {
            userCursor = Global.trakdDB.getUsersWithSiteIdDeptId(
                Global.getSiteIdnew(),
                workflowDetailObj?.workflow?.activeStep?.departmentId
            )
        } else {
            userCursor = Global.trakdDB.getUsersWithSiteIdDeptId(
                Global.getSiteIdnew(),
                workflowObj!!.steps[currentStepNumber + 1].accessTo.departments[0]
            )
        }
        val list = java.util.ArrayList<HashMap<*, *>>()

        for (i in 0..userCursor.size - 1) {
            if (userCursor.get(i).get("isuserfielduser") == "true") {
                list.add(userCursor.get(i))
            }
        }
        if (list.size > 0) {
            try {
                if (list.size > 0) {
                    val userlist = java.util.ArrayList<Users>()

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
                                var userNameView = targetView as TextView?
                                userNameView?.setText(userlist[position].getuserName())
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

    /**
     * Confirm starts the reassign request with reqObj; Cancel only closes the dialog.
     */
    fun showReAssignConfirmation(reqObj: JSONObject, userName: String) {
        try {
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


    /**
     * Offers the first step's allowed departments. The dialog opens only for more than one,
     * because with one, loadFirstStepDepartments has already stored it. A pick commits
     * fromDepartmentId and shows the name on the card.
     */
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

    /**
     * Ends an action: closes the dialog, clears the whole preferences file for this workflow and
     * shows msg. It then starts the dashboard as a new task with the back stack cleared.
     */
    fun updateViewsAfterAction(msg: String) {
        global!!.dismissAlertDialog()
        Global.ongoingPref.edit().clear().apply()
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
        finish()
        val intent = Intent(applicationContext, NewDashboard::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        overridePendingTransition(R.anim.closefrom, R.anim.closeto)
    }

    /**
     * Opens the comments screen. For an instance it passes the comments as JSON and the instance
     * id under the keys used below.
     */
    fun loadCommentList() {
        val intent = Intent(this, workflowCommentsPage::class.java)
        if (isWorkFlowFromInstance) {
            val gson = Gson()
            val jsonData = gson.toJson(workflowDetailObj!!.workflow.comments)
            intent.putExtra("commentsList", jsonData)
            intent.putExtra("workflowInsatnceId", workFlowInstanceId)
        }
        startActivity(intent)
    }

    /**
     * Reject, discard and reassign start hidden, and only the checks below show them. The PDF item
     * is hidden for a new submission.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_workflow, menu)
        menu.findItem(R.id.reject_workflow).isVisible = false
        menu.findItem(R.id.discard_workflow).isVisible = false
        menu.findItem(R.id.reassign_workflow).isVisible = false

        if (!isWorkFlowFromInstance) {
            menu.findItem(R.id.download_pdf).isVisible = false
        }

        isRejectAvailable(menu)
        isDiscardAvailable(menu)
        isResetAvailable(menu)
        return true
    }

    /**
     * Reset, reject and download return true after opening their dialog; discard and reassign fall
     * through to the superclass result.
     */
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
                // Nothing is rejected until Confirm. Cancel goes through cancelDialog.
                builder.setPositiveButton("Confirm") { di, arg1 ->
                    onOptionsItemSelected_acceptWorkflow(
                        this,
                        di,
                        arg1
                    )
                }
                builder.setNegativeButton("Cancel")
                { di, arg1 -> cancelDialog(di, arg1) }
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
                    discardWorkflow(
                        this,
                        di,
                        arg1
                    )
                }
                builder.setNegativeButton("Cancel")
                { di, arg1 -> cancelDialogAgain(di, arg1) }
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
                builder.setPositiveButton("With Comments") { di, arg1 ->
                    downloadFirstPdf(
                        this,
                        di,
                        arg1
                    )
                }
                builder.setNegativeButton("Without Comments")
                { di, arg1 -> downloadSecondPdf(this, di, arg1) }
                val alert = builder.create()
                alert.show()

            } catch (e: java.lang.Exception) {
                e.printStackTrace()

            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }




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
        // Downloads the PDF for this instance. The third argument is 0 here and 1 in
        // downloadSecondPdf, matching the "With Comments" and "Without Comments" buttons that call
        // them.
        workflow.viewModel?.downloadPdf(workflow.applicationContext, workflow.workFlowInstanceId!!, 0, workflow.workflowDetailObj!!.workflow.name)
        di.dismiss()
    }


    private fun downloadSecondPdf(workflow: NewWorkflow, di: DialogInterface, i: Int) {
        workflow.viewModel?.downloadPdf(workflow.applicationContext, workflow.workFlowInstanceId!!, 1, workflow.workflowDetailObj!!.workflow.name)
        di.dismiss()
    }




    /**
     * Reject and reassign appear only on an instance past step 0 whose active step is assigned to
     * the signed-in user. On step 1, reject is also hidden for public workflows. Example:
     * currentStepNumber 1 with isPublic true shows reassign but not reject.
     */
    fun isRejectAvailable(menu: Menu) {
        if (isWorkFlowFromInstance && currentStepNumber != 0) {
            if (workflowDetailObj?.workflow?.activeStep != null && workflowDetailObj!!.workflow.activeStep.userId == Global.loginPref.getString("userid", "")) {
                if (currentStepNumber == 1) {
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
    /**
     * Reset is hidden whenever editing is restricted.
     */
    fun isResetAvailable(menu: Menu) {
        if(restrictEditing){
            menu.findItem(R.id.action_reset_workflow).setVisible(false)
        }
    }

    /**
     * Discard appears only when the signed-in user both created the instance and holds its active
     * step, and editing is not restricted.
     */
    fun isDiscardAvailable(menu: Menu) {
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
        // Confirm clears the whole preferences file for this workflow, closes the screen and opens
        // the dashboard as a new task; Cancel only closes the dialog.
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
                Global.ongoingPref.edit().clear().commit()
                var geoServiceIntent = Intent(applicationContext,NewDashboard::class.java)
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

    /**
     * Sets the user picker, accept layout and save/submit row from the matching visibility
     * arguments.
     */
    fun hideBottomLayoutsAccordingly(view: View,deptView: Int,userView: Int,acceptRejectView: Int,submitView: Int) {
        view.findViewById<CardView>(R.id.cardview_selectUser).visibility = userView
        view.findViewById<LinearLayout>(R.id.acceptLayout).visibility = acceptRejectView
        view.findViewById<LinearLayout>(R.id.ll_save_submit_workflow).visibility = submitView
    }

    /**
     * Measuring with UNSPECIFIED gives the height the content wants. The animator then grows the
     * layout height from 0 to that value and leaves it fixed there. If anything fails, the section
     * is simply made visible.
     */
    fun showQuestionAnimation(workflow_questions : LinearLayout) {
        try {
            workflow_questions.visibility = View.VISIBLE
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


    /**
     * Returns an unstarted animator that writes each animated value into layoutParams.height, so
     * the caller adds listeners and starts it.
     */
    private fun slideAnimator(start: Int, end: Int, workflow_questions: LinearLayout): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        try {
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

    /**
     * Animates from the current height to 0 and sets GONE at the end; on failure the section is
     * left visible.
     */
    fun hideQuestionAnimation(workflow_questions: LinearLayout) {
        try {
            val animator = slideAnimator(workflow_questions.height, 0, workflow_questions)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    //Height=0, but it set visibility to GONE
                    workflow_questions.visibility = View.GONE
                }
            })
            animator.start()
        } catch (e: Exception) {
            workflow_questions.visibility = View.VISIBLE
        }
    }

    /**
     * Sets enabled on the view and then, depth first, on every descendant. The while loop visits
     * children 0 to childCount - 1 and stops after the last.
     */
    private fun setViewAndChildrenEnabled(
        view: View,
        enabled: Boolean
    ) {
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

    /**
     * Stores the siteId extra and returns true only when it differs from the current site. Without
     * the extra it returns false.
     */
    fun checkForValidSiteId(): Boolean {
        if (intent.extras != null
            && intent.extras !!.containsKey("siteId")
        ) {
            val extras = intent.extras
            siteIdfromNotification = extras !!["siteId"] as String
            if (siteIdfromNotification != global.siteId) {
                return true
            }
        }
        return false
    }

    /**
     * Shows a non-cancelable dialog naming the other site. OK commits that site as "Site" in
     * LoginPrefs, shows the loading dialog and applies the site's settings on a background thread.
     */
    fun ChangeDialog(siteid: String?) {
        val site = Global.trakdDB.getSitebyId(siteIdfromNotification)
        val builder = AlertDialog.Builder(this)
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
            // commit() writes synchronously, so the new site is stored before the settings thread
            // starts.
            loginprefs!!.edit().putString("Site", siteid).commit()
            dialog.dismiss()
            loadDialog(this,false)

            // Settings are processed off the main thread; any UI work that follows is posted back
            // with runOnUiThread.
            Thread {changeAppSettings(siteid)}.start()
        }
        val alert = builder.create()
        alert.show()
    }


    /**
     * Shows a non-indeterminate progress dialog with a site-settings message, and keeps it in
     * loaddialog so the settings code can close it.
     */
    fun loadDialog(activity: Activity?, cancel: Boolean?) {
        loaddialog = ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT)
        loaddialog!!.isIndeterminate = false
        loaddialog!!.setCancelable(cancel!!)
        loaddialog!!.setMessage("Loading " + Global.globalization("site") + " Settings...")
        loaddialog!!.show()
    }

    fun changeAppSettings(toSiteId: String?) {
        try {
            // Reads the cached settings response. Malformed JSON is logged and the loading
            // dialog is closed.
            val jsonobject = JSONObject(Global.appPref.getString("response", ""))
            LoadSettings(toSiteId, jsonobject)

        } catch (e: JSONException) {
            e.printStackTrace()
            runOnUiThread { loaddialog?.dismiss() }
        } catch (ex: NullPointerException) {
            runOnUiThread { loaddialog?.dismiss() }
        }
    }


    /**
     * When processAppSettings reports success, the UI thread closes the dialog and starts a new
     * copy of this screen with the same id, passed as a reference id or an instance id as before.
     * It then closes this screen.
     */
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
            this@NewWorkflow.runOnUiThread {
                try {
                    loaddialog?.dismiss()
                    val intent = Intent(this, NewWorkflow::class.java)
                    if (isWorkflowWithRefId) {
                        intent.putExtra("workflowRefId", workFlowInstanceId)
                    } else {
                        intent.putExtra("workflowInstanceId",workFlowInstanceId)
                    }
                    intent.putExtra("callWorkflowDetail",true)
                    startActivity(intent)
                    finish()
                } catch (e : Exception){

                }

            }
        }
    }

    /**
     * Asks for the last submitted instance of structId. A status "1" reply fills
     * meterReadingQuestionList and updates the reading views. Failures and other replies are
     * ignored.
     */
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

    /**
     * Writes the previous reading and the consumption into two possible layouts: inside the card
     * found by <id>viewid, and into the views whose ids were saved under <id>Previous Reading and
     * <id>Consumption. Consumption is current minus previous and is shown only when positive.
     * Example: 150 after 120 shows 30, while 100 or 120 after 120 show "N/A". A value that is not
     * a whole number throws and stops the loop for all remaining entries.
     */
    fun updateMeterReadingUI() {
        try {
            for (meterReadingQue in meterReadingQuestionList) {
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
                        // An empty current answer counts as 0, which gives "N/A" against any
                        // positive previous reading.
                        if (currentvalue == "") {
                            currentvalue = "0"
                        }
                        var result = 0
                        if (meterReadingQue.value != "") {
                            result = currentvalue!!.toInt() - meterReadingQue.value.toInt()
                        }
                        if (result > 0) {
                            tvsubtractedvalue.text = result.toString()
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
                        // This layout computes consumption only when both readings are non-empty.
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


    /**
     * When another screen has set Global.isImageAvailabelEdited, the instance is refetched and
     * redrawn on return, and the flag is cleared.
     */
    override fun onResume() {
        if(Global.isImageAvailabelEdited) {
            loadWorkFlowInstance()
            Global.isImageAvailabelEdited = false
        }
        super.onResume()
    }


    /**
     * Closes the shared realmInstance if one is open and clears the reference, so later code opens
     * a new one.
     */
    override fun onDestroy() {
        if (realmInstance != null) {
            realmInstance?.close()
            realmInstance = null
        }
        super.onDestroy()
    }

}
