/*
 * Shows unsynced media items in a three-column grid, or a no-data label when there are none. The
 * list is loaded on view creation, on pull-to-refresh and on resume, and every load ends in
 * updateAdapter. On resume, a non-empty Global.unsyncedImagesArr takes precedence over the
 * support-class query.
 */
package com.velranex.trackd.UnsyncedDataModule.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.UnsyncedDataModule.Adapter.UnsyncedDocumentAdapter
import com.velranex.trackd.UnsyncedDataModule.SupportFiles.UnsyncedModuleSupoortClass

class DocumentFragment : Fragment() {
    var recyclerView: RecyclerView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var tvNoDataFound: TextView? = null

    var mediaList: ArrayList<String>? = null
    var documentAdapter: UnsyncedDocumentAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_document, container, false)

        recyclerView = view.findViewById<View>(R.id.rvUnsyncedDocument) as RecyclerView
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        tvNoDataFound = view.findViewById(R.id.tvNoDataFound)

        val layoutManager = GridLayoutManager(context, 3)
        recyclerView?.layoutManager = layoutManager
        
        mediaList = UnsyncedModuleSupoortClass().getAllUnsyncedMedia()
        updateAdapter()

        swipeRefreshLayout?.setOnRefreshListener {
            // The spinner is cleared before the reload because nothing later in this listener
            // turns it off.
            swipeRefreshLayout?.isRefreshing = false
            mediaList = UnsyncedModuleSupoortClass().getAllUnsyncedMedia()
            updateAdapter()
        }
        return view
    }

    fun updateAdapter(){
        // Null and empty lists both take the no-data branch. context!! throws if the fragment is
        // detached, so this must only run while it is attached.
        if (mediaList != null && mediaList!!.size > 0){
            tvNoDataFound?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            documentAdapter = UnsyncedDocumentAdapter(mediaList!!, context!!)
        }else {
            tvNoDataFound?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        }

        // A new adapter is built only in the non-empty branch; otherwise documentAdapter keeps
        // what it last held, which is null before any non-empty load.
        recyclerView?.adapter = documentAdapter
    }

    override fun onResume() {
        // Resetting the global to a fresh empty list means its contents are shown on one resume
        // only; later resumes go back to the query.
        if (Global.unsyncedImagesArr != null && Global.unsyncedImagesArr.isNotEmpty() ){
            mediaList = Global.unsyncedImagesArr
            Global.unsyncedImagesArr = ArrayList()
            updateAdapter()
        }else{
            mediaList = UnsyncedModuleSupoortClass().getAllUnsyncedMedia()
            updateAdapter()
        }
        super.onResume()
    }
}
