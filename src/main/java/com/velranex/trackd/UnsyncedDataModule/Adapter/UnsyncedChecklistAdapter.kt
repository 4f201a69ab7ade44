/*
 * Binds each unsynced checklist row, a map of strings, to a list item. It looks up the schedule,
 * report type and site names through trakdDB, reformats the submission time and counts the paths
 * packed into the row's "documents" string. Tapping the count selects tab 1 of
 * Global.GlobalTabLayout and loads those paths into the shared Global.unsyncedImagesArr.
 */
package com.velranex.trackd.UnsyncedDataModule.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.util.Log
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.Global.GlobalTabLayout
import com.velranex.trackd.Support.Global.mobtimeFormat1
import com.velranex.trackd.Support.Global.svtimeFormat2
import com.velranex.trackd.Support.Global.trakdDB
import com.velranex.trackd.Support.Global.unsyncedImagesArr

import java.util.Arrays

/**
 * Rows are read only by the keys "scheduleId", "reporttypeid", "time", "documents" and "siteId".
 */
class UnsyncedChecklistAdapter(private val unSyncedChecklistListCopy: ArrayList<HashMap<String, String>>, private val mcontext: Context) : RecyclerView.Adapter<UnsyncedChecklistAdapter.RecyclerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.unsynced_checklist_item, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val unSyncedChecklist = unSyncedChecklistListCopy[position]
        // Every bind runs three trakdDB lookups keyed by the row's ids, and only "schedulename"
        // and "name" are read from the results.
        val checklistinfo = trakdDB.getScheduleInfo(unSyncedChecklist["scheduleId"])
        val checklistForms = trakdDB.getreporttype(unSyncedChecklist["reporttypeid"])
        // Turns the stored time from svtimeFormat2 into mobtimeFormat1 for display.
        val checklistTime =Global.convertTimeFormat(unSyncedChecklist["time"], svtimeFormat2, mobtimeFormat1)
        // documents arrive as a bracketed, comma-separated list of paths
        var documents = unSyncedChecklist["documents"]
        documents = documents?.replace("[","")
        documents = documents?.replace("]","")
        val checklistSite = trakdDB.getSitebyId(unSyncedChecklist["siteId"])
        var getDocumentCounts = 0
        // Arrays.asList gets one argument, the split list, so documentList has a single element.
        // documentList[0] is the list of paths, get(0) is the first path and size is the path
        // count.
        val documentList = Arrays.asList(documents?.split(","))
        if (documentList.isNotEmpty()){
            // "[]" leaves an empty string, which splits to [""], so the count stays 0 and the
            // label is blank; so does "null", stored for a row without customdata.
            if (documentList[0]?.get(0)!!  != "" && documentList[0]?.get(0) != "null"){
                // For "[a.jpg, b.jpg]" the brackets go and the split gives "a.jpg" and " b.jpg",
                // so the count is 2 and the label reads "total unsynced document : 2".
                getDocumentCounts = documentList[0]?.size ?: 0
            }
        }
        holder.tvScheduleName.text = checklistinfo["schedulename"]
        holder.tvChecklistName.text = checklistForms["name"]
        holder.tvSubmittedTime.text = checklistTime
        if (getDocumentCounts > 0){
            holder.tvTotalUnsyncedDoc.text = "total unsynced document : $getDocumentCounts"
        }else{
            holder.tvTotalUnsyncedDoc.text = ""
        }
        holder. tvSiteName.text = checklistSite["name"]
        holder.tvTotalUnsyncedDoc.setOnClickListener{
            GlobalTabLayout.getTabAt(1)?.select()
            // With one path, the existing list object is cleared and refilled in place. Otherwise
            // Global.unsyncedImagesArr is replaced by a new ArrayList copy of the split paths,
            // leading spaces included.
            if (getDocumentCounts == 1){
                unsyncedImagesArr.clear()
                unsyncedImagesArr.add(documentList[0]?.get(0))
            }else{
                unsyncedImagesArr = documentList[0]?.let { ArrayList(it) }
                Log.e("","")
            }


        }

    }

    override fun getItemCount(): Int {
        return unSyncedChecklistListCopy.size
    }

    inner class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         val tvScheduleName: TextView = itemView.findViewById(R.id.tvScheduleName)
         val tvChecklistName: TextView = itemView.findViewById(R.id.tvChecklistName)
         val tvTotalUnsyncedDoc: TextView = itemView.findViewById(R.id.tvTotalUnsyncedDoc)
         val tvSubmittedTime: TextView = itemView.findViewById(R.id.tvSubmittedTime)
         val tvSiteName: TextView = itemView.findViewById(R.id.tvSiteName)

    }
}
