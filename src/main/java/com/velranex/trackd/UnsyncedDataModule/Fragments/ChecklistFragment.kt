/*
 * Lists offline reports from Global.trakdDB, first giving each report map a "documents" entry
 * built from its "customdata" value. It then shows the reports through UnsyncedChecklistAdapter,
 * or shows a no-data label when there are none. The same load runs when the view is created and on
 * every swipe-to-refresh, replacing the list and the adapter each time.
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
import com.velranex.trackd.UnsyncedDataModule.Adapter.UnsyncedChecklistAdapter
import com.velranex.trackd.UnsyncedDataModule.SupportFiles.UnsyncedModuleSupoortClass

class ChecklistFragment : Fragment() {
    var recyclerView: RecyclerView? = null
    var checklistAdapter: UnsyncedChecklistAdapter? = null
    var unsyncedChecklistList: ArrayList<HashMap<String, String>?>? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var tvNoDataFound: TextView?=null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_checklist, container, false)

        recyclerView = rootView.findViewById<View>(R.id.rvUnsyncedChecklist) as RecyclerView
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout)
        tvNoDataFound = rootView.findViewById(R.id.tvNoDataFound)

        val layoutManager = LinearLayoutManager(this.context)
        recyclerView?.layoutManager = layoutManager

        loadChecklistData()
        swipeRefreshLayout?.setOnRefreshListener {
            // Call the function to get new data for the RecyclerView
            swipeRefreshLayout?.isRefreshing = false
            loadChecklistData()
        }
        return rootView

    }

    fun loadChecklistData(){
        unsyncedChecklistList = Global.trakdDB.getOfflinereports()
        // Must run after fetching and before building the adapter, so every row carries
        // "documents" before it is bound.
        addImagesToChecklistData()
        if (unsyncedChecklistList != null && unsyncedChecklistList!!.size > 0) {
            tvNoDataFound?.visibility = View.GONE
            recyclerView?.visibility =View.VISIBLE
            // The cast only changes the element type to non-null, and context!! needs the fragment
            // to be attached.
            checklistAdapter = UnsyncedChecklistAdapter(unsyncedChecklistList!! as ArrayList<HashMap<String, String>>, context!!)
        }else{
            tvNoDataFound?.visibility = View.VISIBLE
            recyclerView?.visibility =View.GONE
        }
        recyclerView?.adapter = checklistAdapter
    }

    fun addImagesToChecklistData() {
        // The size check lets the do-while start at index 0 without failing on an empty list.
        if (unsyncedChecklistList != null && unsyncedChecklistList!!.size > 0) {
            var i = 0
            val size = unsyncedChecklistList!!.size
            do {
                val unsyncedData = unsyncedChecklistList!![i]!!
                // A missing customdata value is stored as the text "null"
                val documents = unsyncedData["customdata"]?.let {
                    UnsyncedModuleSupoortClass().getAllMediaListForCustomVal(it)
                }.toString()
                // put changes the map inside the fetched list itself, so the adapter built
                // afterwards sees the new key.
                unsyncedData.put("documents", documents)
                i++
            } while (i < size)
        }
    }
}
