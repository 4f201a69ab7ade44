/*
 * Shows the user's workflows fetched from the server in a RecyclerView, with a search box that
 * filters the list. onCreate reads the multisite flag from the intent, builds the request with
 * createRequestObject and observes the view model's result. In multisite mode the result goes
 * through filterOnlyUserWorkflows, which keeps only workflows assigned to this user or to a
 * permitted department, before the adapter is built. The search text watcher and cancel icon
 * filter through the current adapter, or rebuild it from the full or filtered list when the query
 * is cleared.
 */
package com.velranex.trackd.Workflow

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.SupportMethods
import com.velranex.trackd.Workflow.Adapter.workflowListAdapter
import com.velranex.trackd.Workflow.model.Workflow
import com.velranex.trackd.Workflow.viewModel.workflowViewModel


import org.json.JSONException
import org.json.JSONObject

class workflowLists : AppCompatActivity() {

    lateinit var global: Global
    /**
     * Every workflow from the last successful response, before any multisite filtering.
     */
    var workflowList: List<Workflow>? = null
    /**
     * Filtered subset built only by filterOnlyUserWorkflows. The search watcher uses it instead of
     * workflowList when fromMultisite is set.
     */
    var workflowListCopy: MutableList<Workflow>? = null
    var adapter: workflowListAdapter? = null
    var viewModel: workflowViewModel? = null
    var bckarowlayout: RelativeLayout? = null

    /**
     * Set when the intent carries a non-empty "frommultisite" extra. It must be set before
     * createRequestObject runs, because it picks the siteId.
     */
    var fromMultisite = false    //Multisite

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workflow_lists)

        bckarowlayout = findViewById(R.id.bckarowlayout)
        bckarowlayout!!.setOnClickListener { finish() }

        viewModel = workflowViewModel("ListPage")
        global = Global(applicationContext)

        if (intent?.extras != null) {
            if (!intent.extras!!["frommultisite"]?.toString().isNullOrEmpty())
                fromMultisite = true    //Multisite
        }
        findViewById<RecyclerView>(R.id.rv_workflowList).layoutManager = LinearLayoutManager(this)
        // Built after the flag check above, so a multisite siteId extra can be used.
        val requestObj = createRequestObject()

        if (global.isNetworkAvailable()) {
            // A null model means the call failed. Otherwise status 1 with at least one workflow
            // fills the list, and any other status or an empty list shows the same "No Ongoing
            // Workflows" text.
            viewModel!!.getWorkflowCompletedList(requestObj).observe(this, { model ->
                if (model != null) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    if (model.status == 1) {
                        if (model.workflows.size > 0) {
                            workflowList = model.workflows
                            if(fromMultisite){    //Multisite
                                // The filter builds and attaches its own adapter, so none is set
                                // here.
                                filterOnlyUserWorkflows()
                            }else {
                                adapter = workflowListAdapter(workflowList!!, this)
                                findViewById<RecyclerView>(R.id.rv_workflowList).adapter = adapter
                            }
                        } else {
                            findViewById<TextView>(R.id.tv_detail).text = "No Ongoing Workflows"
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_detail).text = "No Ongoing Workflows"
                    }
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_detail).text = "Error In Contacting server"
                }
            })
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<TextView>(R.id.tv_detail).text =
                resources.getString(R.string.no_network_available)
        }

        findViewById<ImageView>(R.id.iv_searchicon).setOnClickListener {
            updateSearchviews(searchVisibility = View.VISIBLE, titleVisibility = View.GONE)
        }

        findViewById<ImageView>(R.id.iv_searchcancelicon).setOnClickListener {
            findViewById<EditText>(R.id.et_searchtext).setText("")
            adapter?.filter?.filter("")
            updateSearchviews(searchVisibility = View.GONE, titleVisibility = View.VISIBLE)
        }
        findViewById<EditText>(R.id.et_searchtext).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A non-empty query filters the adapter in place. An empty one replaces the
                // adapter with a fresh one over the unfiltered source list, which restores every
                // row.
                if (s.isNotEmpty()) {
                    adapter?.filter?.filter(s.toString())

                } else if (workflowList != null) {

                    if (workflowList!!.isNotEmpty()) {
                        adapter = workflowListAdapter(if (fromMultisite) workflowListCopy!! else workflowList!!, Global.context)
                        findViewById<RecyclerView>(R.id.rv_workflowList).adapter = adapter
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
        })

    }


    //Multisite: keeps only active workflows whose current step belongs to this user or to a department the user may access
    fun filterOnlyUserWorkflows(){

        try {
            // Reset on each call, so repeated responses never stack duplicates.
            workflowListCopy= mutableListOf()
            for(i in 0 until workflowList!!.size){

                // A workflow is kept only if its status is "1", it has an active step, and that
                // step is either assigned to the logged-in user id or unassigned with a department
                // the user may access. For example, a step with userId "" and departmentId "7" is
                // kept only when isUserDeptRestricted("7") is false.
                if(workflowList?.get(i)?.status=="1"){
                    if(workflowList?.get(i)?.activeStep!=null){
                        if(workflowList?.get(i)?.activeStep?.userId==Global.loginPref.getString("userid","")){
                            workflowListCopy?.add(workflowList!![i])
                        }else if(workflowList?.get(i)?.activeStep?.userId.isNullOrEmpty()&&
                                workflowList?.get(i)?.activeStep?.departmentId!!.isNotEmpty()&&
                                !isUserDeptRestricted(workflowList?.get(i)?.activeStep?.departmentId!!)){
                            workflowListCopy?.add(workflowList!![i])
                        }
                    }
                }
            }
            // An empty result shows the placeholder text and leaves any earlier adapter attached.
            if (workflowListCopy!!.size > 0) {
                adapter = workflowListAdapter(workflowListCopy!!, this)
                findViewById<RecyclerView>(R.id.rv_workflowList).adapter = adapter
            }else{
                findViewById<TextView>(R.id.tv_detail).text = "No Ongoing Workflows"
            }
        }catch (e:Exception){
            // Any exception, such as an unassigned step whose departmentId is null reaching the !!
            // above, drops the whole list and shows the placeholder.
            findViewById<TextView>(R.id.tv_detail).text = "No Ongoing Workflows"
        }

    }

    //Multisite
    fun isUserDeptRestricted(deptid: String):Boolean{

        // Looks up the user's department permissions for the current global site, not for the
        // siteId extra sent in the request.
        val userDeptsHashMap=Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(),Global.loginPref.getString("userid",""))

        // A missing key turns into the string "null" here, so it does not grant full access and
        // the departments check decides.
        if(userDeptsHashMap["alldeptaccess"].toString().equals("true")){
            return false
        }else{
            // The department is restricted unless containsWholeId finds deptid in the user's
            // departments value.
            return !SupportMethods.containsWholeId(userDeptsHashMap["departments"].toString(), deptid)
        }
    }

    fun updateSearchviews(searchVisibility: Int, titleVisibility: Int) {
        // The two arguments are visibility values applied directly to the toggled views.
        if (searchVisibility == View.VISIBLE) {
            // The search mode gets the shadow drawable, and the title mode goes back to the solid
            // colour.
            findViewById<RelativeLayout>(R.id.topbar).setBackgroundDrawable(
                resources.getDrawable(R.drawable.toolbar_bottom_shadow))
        } else {
            findViewById<RelativeLayout>(R.id.topbar).background =
                resources.getDrawable(R.color.pazopurple)
        }
        // Title and search icon take titleVisibility, while the search field, cancel icon and
        // black back arrow take searchVisibility. Callers pass opposite values so only one set
        // shows.
        findViewById<TextView>(R.id.tv_workflowheading).visibility = titleVisibility
        findViewById<EditText>(R.id.et_searchtext).visibility = searchVisibility
        findViewById<ImageView>(R.id.iv_searchcancelicon).visibility = searchVisibility
        findViewById<ImageView>(R.id.bckarowblack).visibility = searchVisibility
        findViewById<ImageView>(R.id.iv_searchicon).visibility = titleVisibility

    }

    fun createRequestObject(): JSONObject {
        val requestObj = JSONObject()
        try {
            requestObj.put("apiKey", global.getApikey())
            try {
                if(fromMultisite){    //Multisite

                    // A missing extras bundle throws at !!, and the catch below falls back to the
                    // global site id.
                    val siteId=intent.extras!!.getString("siteId").orEmpty()

                    if(siteId.isNotEmpty()){
                        requestObj.put("siteId", siteId)
                    }else{
                        requestObj.put("siteId", global.getSiteId())
                    }
                }else{
                    requestObj.put("siteId", global.getSiteId())
                }

            } catch (e: Exception) {
                requestObj.put("siteId", global.getSiteId())
            }
            // Both flags are always sent as 1.
            requestObj.put("workflows", 1)
            requestObj.put("allworkflows", 1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return requestObj

    }

}
