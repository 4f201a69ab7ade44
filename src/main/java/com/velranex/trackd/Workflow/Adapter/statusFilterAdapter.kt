/*
 * Feeds a ListView of status names shown as checkboxes and records which ones the user has ticked.
 * statustype holds the selected names and reportallselected tracks the All entry. getView derives
 * each checkbox's checked state from these two fields, and each click updates them and notifies
 * registered observers so the list redraws. Checking All fills statustype with every name except
 * All, unchecking All clears the set, and unchecking any other name also drops reportallselected.
 */
package com.velranex.trackd.Workflow.Adapter

import android.app.Activity
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListAdapter
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import java.util.ArrayList
import java.util.HashSet

class statusFilterAdapter(
    var statustypelist: ArrayList<String>,
    activity: Activity
) :
    ListAdapter {
    var reportallselected: Boolean = false
    /**
     * Holds the selected status names; All itself is never added here, since its state lives in
     * reportallselected.
     */
    var statustype = HashSet<String>()
    private var mInflater: LayoutInflater? = null
    private var mStringList: ArrayList<String>? = statustypelist

    private var mStringFilterList: ArrayList<String>? = null

    private val mObservable = DataSetObservable()

    init {
        mInflater = LayoutInflater.from(Global.context)


    }


    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun getCount(): Int {
        return mStringList!!.size
    }

    override fun getItem(position: Int): Any {
        return mStringList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: Holder
        // Rows are recycled: a new view stores its CheckBox in a Holder tag, and a reused view
        // gets the Holder back from that tag.
        if (convertView == null) {
            holder = Holder()
            convertView = mInflater!!.inflate(R.layout.fragmentdeptrow, null)
            holder.nameTv = convertView!!.findViewById<View>(R.id.radioButton) as CheckBox
            convertView.setTag(holder)
        } else {
            holder = convertView.getTag() as Holder
        }

        holder.nameTv!!.text = mStringList!![position]

        // The checked state is recomputed from statustype and reportallselected on each getView
        // because rows are recycled and would otherwise keep an old state.
        holder.nameTv!!.isChecked = statustype.contains(mStringList!!.get(position)) ||
                (mStringList!![position] == "All" && reportallselected)

        // The listener is replaced on each getView so a recycled row acts on the item now at its
        // position. By the time it runs, the CheckBox has already toggled, so isChecked gives the
        // new state.
        holder.nameTv!!.setOnClickListener {

            if (holder.nameTv!!.text == "All") {
                if (holder.nameTv!!.isChecked) {
                    reportallselected = true
                    selectallfiletype()
                } else {
                    reportallselected = false
                    removeallfiletype()
                }
            } else {
                if (holder.nameTv!!.isChecked) {
                    statustype.add(mStringList!![position])
                } else {
                    statustype.remove(mStringList!![position])
                    reportallselected = false
                }
            }
            // Observers registered by the list are told the data changed, which leads to getView
            // being called again so every row, including All, reflects the updated selection.
            mObservable.notifyChanged()


        }
        return convertView
    }

    fun selectallfiletype() {
        // With a statustypelist of All, Open and Closed, the set ends as Open and Closed. Names
        // already present are not duplicated, since statustype is a HashSet.
        for (i in statustypelist.indices) {
            statustype.add(statustypelist.get(i))

        }
        statustype.remove("All")

    }

    fun removeallfiletype() {
        statustype.clear()
    }


    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun isEmpty(): Boolean {
        return mStringList!!.isEmpty()
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }

    override fun registerDataSetObserver(observer: DataSetObserver?) {
        // Null observers are ignored rather than passed to DataSetObservable.
        if (observer != null) mObservable.registerObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
        if (observer != null) mObservable.unregisterObserver(observer)
    }

    private class Holder {
        var nameTv: CheckBox? = null

    }

}
