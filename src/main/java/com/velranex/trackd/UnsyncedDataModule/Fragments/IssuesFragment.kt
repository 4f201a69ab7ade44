/*
 * Lists unsynced issue records from Global.trakdDB vertically, or a no-data label when there are
 * none. loadIssueData runs on view creation and on pull-to-refresh. It fetches the rows and edits
 * each row map in place, adding a "documents" entry and then an "issueName" entry, both derived
 * from the row's custom data. It then hands the edited list to UnsyncedIssueAdapter.
 */
package com.velranex.trackd.UnsyncedDataModule.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.UnsyncedDataModule.Adapter.UnsyncedIssueAdapter
import com.velranex.trackd.UnsyncedDataModule.SupportFiles.UnsyncedModuleSupoortClass

import java.util.ArrayList
import java.util.HashMap

import kotlin.text.substringAfter
import kotlin.text.substringBefore

class IssuesFragment : Fragment() {

    var recyclerView: RecyclerView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var tvNoDataFound: TextView? = null

    var unSyncedIssuesList: ArrayList<HashMap<String, String?>>? = null
    var issuesAdapter: UnsyncedIssueAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_issues, container, false)

        recyclerView = view?.findViewById<RecyclerView>(R.id.rvUnsyncedIssue) as RecyclerView
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        tvNoDataFound = view.findViewById(R.id.tvNoDataFound)

        val layoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = layoutManager

        loadIssueData()

        swipeRefreshLayout?.setOnRefreshListener {
            swipeRefreshLayout?.isRefreshing = false
            loadIssueData()
        }

        return view
    }

    fun loadIssueData(){
        // The rows are fetched again on every call, so each refresh derives documents and
        // issueName afresh from customdata.
        unSyncedIssuesList = Global.trakdDB.issueData
        addImagesToIssueData()
        getIssueName()
        if (unSyncedIssuesList != null && unSyncedIssuesList!!.size > 0){
            tvNoDataFound?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            // The unchecked cast only relabels the value type; rows still holding null values pass
            // through unchanged.
            issuesAdapter = UnsyncedIssueAdapter(unSyncedIssuesList!! as ArrayList<HashMap<String, String>>, context!!)
        }else{
            tvNoDataFound?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        }
        recyclerView?.adapter = issuesAdapter
    }

    /**
     * Example: customdata containing {"_id":"issueName","label":"Leak"} yields "Leak".
     */
    fun getIssueName() {
        if (unSyncedIssuesList != null && unSyncedIssuesList!!.size > 0){
            for (i in 0 until unSyncedIssuesList!!.size){
                val customData = unSyncedIssuesList!![i]["customdata"]
                // Issue name is the label of the "issueName" field inside the custom data JSON
                val issueName = customData?.substringAfter("\"_id\":\"issueName\",\"label\":\"")?.substringBefore("\"")
                // This is null only when customdata is null. When the marker is absent,
                // substringAfter returns the whole string, so the stored name becomes the text
                // before its first quote.
                if (issueName != null){
                    unSyncedIssuesList!![i]["issueName"] = issueName
                }
            }
        }
    }

    fun addImagesToIssueData() {
        if (unSyncedIssuesList != null && unSyncedIssuesList!!.size > 0){
            for (i in 0 until unSyncedIssuesList!!.size){
                val customData = unSyncedIssuesList!![i]["customdata"]
                var unsyncedImgAry: ArrayList<String>? = null
                if (customData != null){
                    unsyncedImgAry = UnsyncedModuleSupoortClass().getAllMediaListForCustomVal(customData)
                }
                // When customdata is null, Kotlin's nullable toString stores the text "null";
                // otherwise the list is stored in its bracketed, comma-separated form, so
                // "documents" holds a string, not a list.
                unSyncedIssuesList!![i]["documents"] = unsyncedImgAry.toString()
            }
        }
    }

}
