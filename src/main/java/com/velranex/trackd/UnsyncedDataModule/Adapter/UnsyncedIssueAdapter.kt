/*
 * Shows one row per unsynced issue map, with its issue name, its department and site looked up
 * through Global.trakdDB, a reformatted submission time and a count of attached documents. Tapping
 * the count selects the second tab of Global.GlobalTabLayout and puts that row's document names
 * into Global.unsyncedImagesArr, so whichever screen reads those globals sees the tapped row's
 * documents.
 */
package com.velranex.trackd.UnsyncedDataModule.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.util.Log
import com.google.android.material.tabs.TabLayout
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global

class UnsyncedIssueAdapter(
    unSyncedIssueList: ArrayList<HashMap<String, String>>,
    private val mcontext: Context,
) : RecyclerView.Adapter<UnsyncedIssueAdapter.RecyclerViewHolder>() {

    /**
     * Assignment keeps the caller's list itself rather than a copy, so getItemCount and every bind
     * read its current contents.
     */
    private val unsyncedIssueListCopy = unSyncedIssueList

    /**
     * Looks up the five row views once per inflated row, so each bind only sets their text.
     */
    inner class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvIssueName: TextView = itemView.findViewById(R.id.tvIStitle)
        val tvDepartmentName: TextView = itemView.findViewById(R.id.tvIsdept)
        val tvTotalUnsyncedDoc: TextView = itemView.findViewById(R.id.tvTotalUnsyncedDoc)
        val tvSubmittedTime: TextView = itemView.findViewById(R.id.tvSubmittedTime)
        val tvSiteName: TextView = itemView.findViewById(R.id.tvSiteName)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.unsynced_issue_item, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val unsyncedItem = unsyncedIssueListCopy[position]

        val issueName = unsyncedItem["issueName"]
        val departmentname =
            Global.trakdDB.getDepartmentname(unsyncedItem["departmentid"])
        val time = Global.convertTimeFormat(unsyncedItem["time"], Global.svtimeFormat2, Global.mobtimeFormat1)

        // Strips the brackets from a list-like string: "[a.jpg, b.jpg]" becomes "a.jpg, b.jpg",
        // which the split below turns into ["a.jpg", "b.jpg"].
        val documents = unsyncedItem["documents"]?.replace("[","")?.replace("]","")
        val siteDetails = Global.trakdDB.getSitebyId(unsyncedItem["siteId"])

        var totalDoc = documents?.split(",")?.map { it.trim() }

        val docsArray = listOf(totalDoc)
        // docsArray always holds exactly one element, the split list, so the count is that list's
        // size unless its first entry is blank or the text "null". For example, "[]" splits to
        // [""] and gives 0, while "[a.jpg, b.jpg]" gives 2.
        val documentCount = if(docsArray.isNotEmpty() && docsArray[0]?.get(0)!! != "" && docsArray[0]?.get(0) != "null") docsArray[0]?.size ?: 0  else 0

        holder.tvIssueName.text = issueName
        holder.tvDepartmentName.text = departmentname
        holder.tvSubmittedTime.text = time
        // A zero count leaves the label empty, so no document line is shown for that row.
        if (documentCount > 0)
            holder.tvTotalUnsyncedDoc.text = "total unsynced document : ${documentCount}"
        else
            holder.tvTotalUnsyncedDoc.text = ""

        holder.tvSiteName.text = siteDetails["name"]


        holder.tvTotalUnsyncedDoc.setOnClickListener {
            val tabCheckist: TabLayout.Tab? = Global.GlobalTabLayout.getTabAt(1)
            tabCheckist?.select()
            // One document refills the shared list in place; otherwise the shared reference is
            // replaced by a copy of this row's split list.
            if (documentCount == 1) {
                Global.unsyncedImagesArr.clear()
                Global.unsyncedImagesArr.add(docsArray[0]?.get(0))
            } else {
                Global.unsyncedImagesArr = docsArray[0]?.let { ArrayList(it) }
                Log.e("", "")
            }
        }



    }

    override fun getItemCount(): Int {
        return unsyncedIssueListCopy.size
    }

}
