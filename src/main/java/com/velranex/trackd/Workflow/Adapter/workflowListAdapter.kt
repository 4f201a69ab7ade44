/*
 * Shows workflow instances in a RecyclerView, one draftrow per item, and lets the list be narrowed
 * by search text. Each row's labels and visibility depend on the workflow's status code: active
 * step details for "1", a completion or discard date for "2" and "3", and a bare row otherwise.
 * Tapping a row opens NewWorkflow for that instance. The filter saves the first list it sees in
 * mOriginalValues, searches that list every time, and swaps the result into mList, which binding
 * and counting then read.
 */
package com.velranex.trackd.Workflow.Adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Workflow.View.NewWorkflow
import com.velranex.trackd.Workflow.model.Workflow

import java.util.Locale

class workflowListAdapter(mList: List<Workflow?>, context: Context) : RecyclerView.Adapter<workflowListAdapter.ViewHolder>() {

    // creating a variable for our list
    private var mList: List<Workflow?>
    private var context: Context

    /**
     * Holds the most recent filter result. publishResults also copies it into mList, which is the
     * list the adapter displays.
     */
    private var mDisplayedValues: List<Workflow?>? = null
    /**
     * Set only on the first performFiltering call and never cleared afterwards, so every later
     * search runs over that first list.
     */
    private var mOriginalValues: List<Workflow?>? = null

    init {
        this.context = context
        this.mList = mList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.draftrow, parent, false)
        return ViewHolder(view)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The time label is hidden on every row, whatever the status.
        holder.tv_time.visibility = (View.GONE)
        holder.tv_workflowName.text=(mList[position]!!.name)

        // In-progress workflows show their active step. A status "1" workflow with no activeStep
        // falls through to the final else branch.
        if(mList[position]!!.status=="1"&&mList[position]!!.activeStep!=null){

            holder.tv_workflowStepName.text=(mList[position]!!.activeStep!!.stepName!!)
            var departmentName: String?=null
            var userName: String?=null
            val departmentId=mList[position]!!.activeStep!!.departmentId
            val userId=mList[position]!!.activeStep!!.userId
            // Department and user names are looked up locally by id. A null id skips the lookup,
            // so setting a null text leaves that label empty.
            if(departmentId!=null){
                departmentName=Global.trakdDB.getDepartmentname(departmentId)
            }
            if(userId!=null){
                userName= Global.trakdDB.getUsersname(userId)
            }

            holder.tv_refId.text=(mList[position]!!.refId)
            holder.tv_workflowDept.visibility = (View.VISIBLE)
            holder.tv_workflowUserName.visibility = (View.VISIBLE)
            holder.tv_workflowDept.text=(departmentName)
            holder.tv_workflowUserName.text=(userName)
            holder.tv_date.visibility = (View.GONE)
        }else if(mList[position]!!.status=="2"){
            var completedOn: String=""
            // With no completedOn, the label reads just "Completed on " with nothing after it.
            if(mList[position]!!.completedOn!=null) {
                completedOn = Global.convertTimeFormatSSZ(
                    mList[position]!!.completedOn,
                    Global.svtimeFormat3,
                    Global.mobtimeFormat1
                )
            }
            holder.tv_refId.text=(mList[position]!!.refId)
            holder.tv_workflowStepName.visibility = (View.VISIBLE)
            holder.tv_workflowStepName.text=("Completed")
            holder.tv_workflowDept.visibility = (View.GONE)
            holder.tv_workflowUserName.visibility = (View.GONE)
            holder.tv_date.visibility = (View.VISIBLE)
            holder.tv_date.text="Completed on $completedOn"
        }else if(mList[position]!!.status=="3"){
            var completedOn: String=""
            if(mList[position]!!.completedOn!=null) {
                completedOn = Global.convertTimeFormatSSZ(
                    mList[position]!!.completedOn,
                    Global.svtimeFormat3,
                    Global.mobtimeFormat1
                )
            }
            holder.tv_refId.text=(mList[position]!!.refId)
            holder.tv_workflowStepName.visibility = (View.VISIBLE)
            holder.tv_workflowStepName.text=("Discarded")
            holder.tv_workflowDept.visibility = (View.GONE)
            holder.tv_workflowUserName.visibility = (View.GONE)
            holder.tv_date.visibility = (View.VISIBLE)
            holder.tv_date.text="Discarded on $completedOn"
        }else{
            holder.tv_refId.text=(mList[position]!!.refId)
            holder.tv_workflowStepName.text=""
            holder.tv_workflowDept.visibility = (View.GONE)
            holder.tv_workflowUserName.visibility = (View.GONE)
            holder.tv_date.visibility = (View.GONE)
        }

        // The tapped item is read from mList when the click happens, using the position captured
        // at bind time.
        holder.itemView.setOnClickListener {
            Log.e("gjkhf",mList.toString())
            val intent = Intent(context, NewWorkflow::class.java)
            intent.putExtra("workflowInstanceId", mList[position]!!._id)
            intent.putExtra("callWorkflowDetail", true)
            // NEW_TASK is required because the adapter holds a plain Context, which need not be an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

    }

    /**
     * After a filter runs, this is the size of the filtered list, because publishResults replaces
     * mList.
     */
    override fun getItemCount(): Int {

        // this method returns
        // the size of recyclerview
        return mList.size
    }
    /**
     * Finds the draftrow views once per holder so rebinding does not search the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tv_workflowName: TextView = itemView.findViewById<View>(R.id.tvchecklistname) as TextView
        val tv_workflowStepName: TextView = itemView.findViewById<View>(R.id.tvdeptid) as TextView
        val tv_workflowDept: TextView = itemView.findViewById<View>(R.id.tvFirstAns) as TextView
        val tv_workflowUserName: TextView = itemView.findViewById<View>(R.id.tvuser) as TextView
        val ll_bottomLayout: LinearLayout = itemView.findViewById<View>(R.id.bottomlayout) as LinearLayout
        val tv_refId: TextView = itemView.findViewById<View>(R.id.tvrefid) as TextView
        val tv_date: TextView = itemView.findViewById<View>(R.id.tvdate) as TextView
        val tv_time: TextView = itemView.findViewById<View>(R.id.tvtime) as TextView
    }

    /**
     * Each read of this property builds a new Filter object. All of them share the adapter's
     * mOriginalValues and mList.
     */
    val filter: Filter
        get() = object : Filter() {
            protected override fun performFiltering(constraint: CharSequence): FilterResults {

                val results = FilterResults()
                val FilteredQr = ArrayList<Workflow>()

                // keep the unfiltered list so later searches start from it
                if (mOriginalValues == null) mOriginalValues = mList
                // An empty query restores the full saved list rather than the current filtered
                // one.
                if (constraint.length == 0) {
                    results.count = mOriginalValues!!.size
                    results.values = mOriginalValues
                } else {
                    // Both the query and each field are lowercased, so matching is a
                    // case-insensitive substring check. For example, "inv" matches the name
                    // "Invoice Approval".
                    val charMatchString = constraint.toString().lowercase(Locale.getDefault())
                    var i = 0
                    val l = mOriginalValues!!.size
                    while (i < l) {
                        // The name must be non-null. refId and searchString are optional, and a
                        // null searchString becomes "", which a non-empty query cannot match.
                        val name: String = mOriginalValues!![i]!!.name!!
                        val refId: String? = mOriginalValues!![i]!!.refId
                        val searchString: String = if(mOriginalValues?.get(i)?.searchString!=null)
                         mOriginalValues?.get(i)?.searchString!!
                        else
                            ""

                        // An item is kept when the query appears in its name, its searchString or
                        // its refId.
                        if (name.lowercase(Locale.getDefault()).contains(charMatchString)
                            || searchString.lowercase(Locale.getDefault()).contains(charMatchString)
                            || refId?.lowercase(Locale.getDefault())?.contains(charMatchString) == true


                        ) FilteredQr.add(mOriginalValues!![i]!!)
                        i++
                    }
                    results.count = FilteredQr.size
                    results.values = FilteredQr
                    // An empty result is still returned and published, so the list empties as well
                    // as showing the toast.
                    if(results.count==0){
                        Toast.makeText(context.applicationContext,"No Matches Found", Toast.LENGTH_SHORT).show()
                    }
                }




                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // The result replaces mList outright, and notifyDataSetChanged then rebinds every
                // visible row from it.
                mDisplayedValues = results.values as List<Workflow?>?
                mList = mDisplayedValues!!
                notifyDataSetChanged()
            }
        }



}
