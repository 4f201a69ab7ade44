/*
 * Supplies one page per string in textList, inflating each page from unsynced_checklist_item with
 * the parent given but not attached, as RecyclerView requires.
 */
package com.velranex.trackd.UnsyncedDataModule.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velranex.trackd.R

class ViewPagerAdapter(val textList: List<String>) :
    RecyclerView.Adapter<ViewPagerAdapter.ViewPagerViewHolder>() {

    inner class ViewPagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.unsynced_checklist_item, parent, false)
        return ViewPagerViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewPagerViewHolder, position: Int) {
        val data = textList[position]
    }
    /**
     * The page count follows textList, so a list of three strings yields three pages.
     */
    override fun getItemCount(): Int {
        return textList.size
    }
}
