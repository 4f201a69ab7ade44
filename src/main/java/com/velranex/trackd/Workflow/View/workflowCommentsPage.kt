/*
 * Shows the comment thread of one workflow instance in a list backed by the shared
 * Global.workflowComments, and lets the user post new comments. If the intent carries a siteId
 * other than the current site, the page only asks to switch site, stores the new site, loads its
 * settings on a background thread and reopens itself with callWorkflowDetail set. Otherwise it
 * either fetches the workflow details through the view model or uses the list already held in
 * Global, and registers a receiver that refetches the details on a matching broadcast. Sending
 * appends a local comment first, then posts it and replaces the list with the server's copy.
 */
package com.velranex.trackd.Workflow.View

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.SettingsLoader
import com.velranex.trackd.Workflow.Adapter.WorkflowCommentAdapter
import com.velranex.trackd.Workflow.model.Comment
import com.velranex.trackd.Workflow.viewModel.workflowViewModel

import org.json.JSONException
import org.json.JSONObject

/**
 * Open so it can be subclassed; the toolbar back button and the send icon both route through
 * onClick.
 */
open class workflowCommentsPage : AppCompatActivity(), View.OnClickListener {
    /**
     * Created in onCreate from the application context and used with !! for the api key, site id,
     * typeface and network check, so it must be set before those calls run.
     */
    var global: Global? = null

    lateinit var toolbar: Toolbar
    var rl_backbutton: RelativeLayout? = null
    var iv_sendComment: ImageView? = null
    var et_commentData: EditText? = null
    var commentAdapter: WorkflowCommentAdapter? = null
    /**
     * Read from the "workflowInsatnceId" extra; a missing extra becomes the text "null" through
     * toString.
     */
    var workFlowInstanceId: String = ""
    var viewModel: workflowViewModel? = null
    /**
     * Stays uninitialised when the page opens on another site, since registration is skipped then.
     */
    lateinit var receiver: WorkflowChatReceiver
    /**
     * Set only by checkForValidSiteId; it stays empty when the intent has no siteId.
     */
    var siteIdfromNotification=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workflow_comments_page)
        global = Global(applicationContext)
        toolbar = findViewById<View>(R.id.toolbar_alt) as Toolbar
        rl_backbutton = toolbar.findViewById<View>(R.id.rellaylistener) as RelativeLayout
        iv_sendComment = findViewById<ImageView>(R.id.sendcomment)
        et_commentData = findViewById<EditText>(com.pazoinc.app.R.id.editText)
        rl_backbutton!!.setOnClickListener(this)

        viewModel = workflowViewModel("WorkflowCommentsPage")
        val menuSelected = findViewById<View>(R.id.menuSelected) as TextView
        menuSelected.text = "Workflow Comments"
        menuSelected.typeface = global!!.typefacebold
        // Initialize Gson
        var gson = Gson()

        val rvCommentList = findViewById<RecyclerView>(R.id.rv_commentList)
        val linearLayoutManager = LinearLayoutManager(this)
        rvCommentList.layoutManager = linearLayoutManager

        // The misspelled key "workflowInsatnceId" is also read by onBackPressed and written by
        // LoadSettings, so all three must stay the same.
        var workFlowData = intent.getStringExtra("workflowInsatnceId")
        workFlowInstanceId = workFlowData.toString()
        // On a site mismatch only the dialog is shown: no adapter, send listener, layout listener
        // or receiver is set up.
        var isSiteChanged=checkForValidSiteId();
        if (isSiteChanged){
            ChangeDialog(siteIdfromNotification)
        }else{
            // The presence of the key, not its value, selects fetching; the list is then filled
            // asynchronously by callWorkflowDetails.
            if (intent.extras?.containsKey("callWorkflowDetail") == true) {
                val reqObj = viewModel?.createDetailReqObj(workFlowInstanceId, false)
                if (reqObj != null) {
                    callWorkflowDetails(reqObj)
                }
            } else {
                // Uses the list already in Global.workflowComments, which must be non-null here
                // because of the !!.
                val rvCommentList = findViewById<RecyclerView>(R.id.rv_commentList)
                val workflowCommentlist = Global.workflowComments
                // Scrolls to the last index so the newest comment shows; with 5 comments this is
                // position 4.
                rvCommentList.scrollToPosition(workflowCommentlist!!.size - 1)
                commentAdapter = WorkflowCommentAdapter(Global.workflowComments!!)
                val rvCommentList2 = findViewById<RecyclerView>(R.id.rv_commentList)
                rvCommentList2.adapter = commentAdapter

            }
            iv_sendComment!!.setOnClickListener(this)

            // On Keyboard Pop up the RecyclerView is scrolled up
            findViewById<RecyclerView>(R.id.rv_commentList).addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                if (bottom < oldBottom) {
                    // A smaller bottom means the list got shorter; the scroll is posted 100 ms
                    // later instead of running inside the layout callback.
                    findViewById<RecyclerView>(R.id.rv_commentList).postDelayed(
                        {
                            findViewById<RecyclerView>(R.id.rv_commentList).scrollToPosition(
                                (findViewById<RecyclerView>(R.id.rv_commentList).adapter?.itemCount ?: 0) - 1
                            )
                        }, 100
                    )
                }
            }

            // Only broadcasts with the PROCESS_RESPONSE_WORKFLOWS action and the default category
            // reach the receiver, and RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
            val filter = IntentFilter(Global.PROCESS_RESPONSE_WORKFLOWS)
            filter.addCategory(Intent.CATEGORY_DEFAULT)
            receiver = WorkflowChatReceiver()
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rellaylistener -> {
                // The toolbar arrow only finishes, unlike onBackPressed, which may also reopen
                // NewWorkflow.
                finish()
            }
            R.id.sendcomment -> {
                // Empty input is ignored; whitespace-only text is still sent. Offline, the text
                // stays in the box, as nothing would send or keep it.
                if (!global!!.isNetworkAvailable()) {
                    Toast.makeText(applicationContext, resources.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show()
                } else if ("${et_commentData?.text}".count() > 0) {
                    // createComment must come first: both read the box text, and sendComment
                    // clears the box.
                    createComment()
                    sendComment()

                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Holds this instance id only while the page is in front, since onPause resets it to "".
        Global.workflowChatOpenedId = workFlowInstanceId
    }

    override fun onPause() {
        super.onPause()
        Global.workflowChatOpenedId = ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is registered in onCreate only when the page opened on the current site.
        if (::receiver.isInitialized) unregisterReceiver(receiver)
    }

    /**
     * Builds a local entry from the box text, passing "0", the current time in svtimeFormat3, the
     * stored userid (or "1" if none) and "comment", with the other fields empty; it shows until
     * the server's list replaces it.
     */
    fun createComment() {
        val comment = Comment(
            "0",
            Global.getCurrTimeFormat(Global.svtimeFormat3),
            Global.loginPref.getString("userid", "1")!!,
            "comment",
            "${et_commentData?.text}",
            "",
            "",
            "",
            "",
            "",
            ""
        )
        Global.workflowComments?.add(comment)

        // commentAdapter is null until a list has been loaded, and then only Global's list grows.
        commentAdapter?.notifyDataSetChanged()
    }

    fun sendComment() {
        // The request is built before the box is cleared, because it reads the text.
        val reqObj = createSendCommentReqObj()
        et_commentData?.text?.clear()
        // Send has already checked that the network is available.
        viewModel!!.sendWorkflowComment(reqObj).observe(this) { response ->
            response?.let { data ->
                Global.workflowComments = data.workflow.comments as MutableList<Comment>
                commentAdapter = WorkflowCommentAdapter(Global.workflowComments!!)
                findViewById<RecyclerView>(R.id.rv_commentList).adapter = commentAdapter
                findViewById<RecyclerView>(R.id.rv_commentList).scrollToPosition((Global.workflowComments?.size!!) -1)
            }
        }
    }

    /**
     * Sends apiKey, siteId, workflowId and the current box text as comment; null values from
     * global are passed through to put.
     */
    fun createSendCommentReqObj(): JSONObject {
        val reqObj = JSONObject()
        reqObj.put("apiKey", global?.apikey)
        reqObj.put("siteId", global?.siteId)
        reqObj.put("workflowId", workFlowInstanceId)
        reqObj.put("comment", "${et_commentData?.text}")
        return reqObj
    }

    /**
     * Used both at open and by the receiver; only a response with status "1" replaces
     * Global.workflowComments and rebuilds the adapter.
     */
    fun callWorkflowDetails(reqObj: JSONObject) {
        viewModel?.getWorkflowDetails(reqObj)?.observe(this, Observer { response ->
            response?.let { data ->
                if (data.status == "1") {
                    val workflow = data.workflow
                    Global.workflowComments = workflow?.comments
                    commentAdapter = WorkflowCommentAdapter(Global.workflowComments!!)
                    findViewById<RecyclerView>(R.id.rv_commentList).adapter = commentAdapter
                    findViewById<RecyclerView>(R.id.rv_commentList).scrollToPosition((Global.workflowComments?.size!!) -1)
                }
            }
        })
    }


    /**
     * An inner class, so it can reach the page's global and callWorkflowDetails.
     */
    inner class WorkflowChatReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            if (bundle != null) {
                try {
                    if (bundle.getString("newmessage") != null) {
                        val receiverMsg = bundle.getString("newmessage")!!
                        // Only newmessage "response" triggers a refetch, built from the
                        // broadcast's siteId and workflowInstanceId, with the id sent under "_id".
                        if (receiverMsg == "response") {
                            Log.e("workflownotification", "received")
                            val reqObj = JSONObject()
                            reqObj.put("siteId", bundle.getString("siteId"))
                            reqObj.put("apiKey", global?.apikey)
                            reqObj.put("_id", bundle.getString("workflowInstanceId"))
                            callWorkflowDetails(reqObj)
                            Log.e("workflownotification", "updated")
                        }
                    }

                } catch (e: Exception) {
                    // Any exception from building the request or starting the fetch is only
                    // printed, so the list simply stays unchanged.
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After super finishes this page, NewWorkflow is started with the id under the correctly
        // spelled key "workflowInstanceId".
        if (intent.extras?.containsKey("callWorkflowDetail") == true) {
            val intent = Intent(this, NewWorkflow::class.java)
            intent.putExtra("workflowInstanceId", "${getIntent().getStringExtra("workflowInsatnceId")}")
            intent.putExtra("callWorkflowDetail", true)
            startActivity(intent)
        }
    }

    //region Notification related sitechanged function
    fun checkForValidSiteId(): Boolean {

        // A siteId extra of "B" while the current site is "A" returns true; equal ids or no extra
        // return false, and a non-String extra throws on the cast.
        if (intent.extras?.containsKey("siteId") == true) {
            siteIdfromNotification = intent.extras?.get("siteId") as String
            return siteIdfromNotification != global?.siteId
        }
        return false
    }

    /**
     * The site is looked up by siteIdfromNotification rather than siteid, which holds the same
     * value when called from onCreate.
     */
    fun ChangeDialog(siteid: String) {
        //get the site name from local DB
        val site = Global.trakdDB.getSitebyId(siteIdfromNotification)
        val builder = AlertDialog.Builder(this)
        // Not cancellable, so OK is the only way to close the dialog.
        builder.setCancelable(false)
        builder.setTitle(resources.getString(R.string.app_name))
        val message: String =
            String.format(resources.getString(R.string.thisworkflowbelongstoanothersite),site.get("name"),"${Global.globalization("site")}")
        builder.setMessage(message)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialogInterface, i ->
            //store the other site id in the login preferences
            loginprefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE)
            // We need an Editor object to make preference changes.
            val editor = loginprefs!!.edit()
            // commit writes the new site synchronously, before the settings thread starts.
            editor.putString("Site", siteid).commit()
            dialogInterface.dismiss()
            loadDialog(this, false)
            // Settings load off the main thread, and the dialog is closed from there through
            // runOnUiThread.
            Thread(Runnable {
                changeAppSettings(siteid)
            }).start()

        }
        builder.create().show()
    }

    fun loadDialog(activity: Activity?, cancellable: Boolean?) {
        // Kept in loaddialog so the background code can dismiss it; cancellable must be non-null
        // because of the !!.
        loaddialog = ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT)
        loaddialog!!.isIndeterminate = false
        loaddialog!!.setCancelable(cancellable!!)
        loaddialog!!.setMessage("Loading ${Global.globalization("site")} Settings...")
        loaddialog!!.show()
    }

    fun changeAppSettings(siteId: String) {
        try {
            // An empty or malformed stored response throws JSONException, and then no settings are
            // loaded and the loading dialog is closed.
            this.LoadSettings(siteId, JSONObject(Global.appPref.getString("response", "")))
        } catch (e: JSONException) {
            e.printStackTrace()
            runOnUiThread { loaddialog?.dismiss() }
        } catch (ex: NullPointerException) {
            // A NullPointerException while loading also closes the loading dialog, like a JSON
            // error.
            runOnUiThread { loaddialog?.dismiss() }
        }
    }

    var loaddialog: ProgressDialog? = null;
    var loginprefs: SharedPreferences? = null;

    /**
     * Passes this page, the stored response, true and "ChecklistSubmitted" to processAppSettings;
     * only on success does it close the dialog and reopen the page.
     */
    fun LoadSettings(id: String, submitChecklistResponse: JSONObject) {
        val settingsLoader = SettingsLoader()
        val success: Boolean = settingsLoader.processAppSettings(
            id,
            this, submitChecklistResponse, true, "ChecklistSubmitted"
        )
        if (success) {
            runOnUiThread {
                try {
                    loaddialog?.dismiss()
                    val i = Intent(
                        this,
                        workflowCommentsPage::class.java
                    )
                    // The reopened page gets global's current siteId, so it passes
                    // checkForValidSiteId when that matches the site just loaded.
                    i.putExtra("workflowInsatnceId", workFlowInstanceId)
                    // Makes the reopened page fetch the details rather than use the list in
                    // Global.
                    i.putExtra("callWorkflowDetail", true)
                    i.putExtra("siteId", global?.siteId)
                    startActivity(i)
                    finish()
                } catch (e: Exception) {
                }
            }
        }
    }


    //endregion
}
