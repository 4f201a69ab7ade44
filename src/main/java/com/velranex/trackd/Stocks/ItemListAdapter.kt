/*
 * Shows stock items in a RecyclerView, where each row is either a category header (upper-cased
 * category name plus a count) or an item row (name, shortcode and inventory). Searching goes
 * through getFilter. The first filtering pass remembers the current list as the full set. Each
 * query is then matched against that set, and publishing the result replaces items and refreshes
 * the view. An empty query publishes the remembered full list, which restores every row.
 */
package com.velranex.trackd.Stocks

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.velranex.trackd.R
import com.velranex.trackd.Stocks.Model.Item

class ItemListAdapter(var items: ArrayList<Item>, val context: Context) : RecyclerView.Adapter<ItemListAdapter.ViewHolder>() {



    /**
     * Full list captured on the first filtering pass. Every later search matches against this list
     * instead of the narrowed items, so widening a query can bring rows back.
     */
    private var mOriginalValues: ArrayList<Item>? = null
    /**
     * Holds the last published filter result, which is also assigned to items.
     */
    private var mDisplayedValues: ArrayList<Item>? = null



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // One layout holds both the header and item sections, and binding decides which of them is
        // visible.
        val view = LayoutInflater.from(context).inflate(R.layout.list_stock_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Entries carrying a category name are shown as section headers
        if(items[position].categoryName != null) {
            holder.categoryHeaderLayout.visibility = View.VISIBLE
            holder.itemLayout.visibility = View.GONE
            holder.tvcategoryName.text = items[position].categoryName!!.toUpperCase()
            holder.tvCount.text = items[position].totalInCat.toString()
        }else {
            // Both branches set both visibilities because a recycled holder may last have shown
            // the other kind of row.
            holder.categoryHeaderLayout.visibility = View.GONE
            holder.itemLayout.visibility = View.VISIBLE
            // The item text views come from nullable lookups, so a missing view is skipped instead
            // of throwing.
            holder.tvName?.text = items[position].name
            holder.tvshortcode?.text = items[position].shortcode
            holder.tvInventory?.text = items[position].inventory.toString()
        }
    }


    /**
     * Looks up every view in the row once, when the row is inflated, so binding does not search
     * the layout again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView? = view.findViewById(R.id.name_tv)
        val tvshortcode: TextView? = view.findViewById(R.id.shortcode_tv)
        val tvInventory: TextView? = view.findViewById(R.id.inventory_tv)
        val tvCount = view.findViewById<TextView>(R.id.itemCount_tv)
        val stockItemLayout = view.findViewById<RelativeLayout>(R.id.stock_item_layout)
        val shortcodeLayout: LinearLayout? = view.findViewById(R.id.shortcodelayout)

        val tvcategoryName = view.findViewById<TextView>(R.id.categoryname_tv)
        val tvAvailableLabel = view.findViewById<TextView>(R.id.availablelabel_tv)
        val categoryHeaderLayout = view.findViewById<RelativeLayout>(R.id.categoryHeaderLayout)
        val itemLayout = view.findViewById<LinearLayout>(R.id.itemLayout)

    }

    fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {

                val oReturn = FilterResults()
                val results = ArrayList<Item>()

                // The list is captured only once. Since publishResults replaces items, capturing
                // it again later would shrink the base set to the previous result.
                if (mOriginalValues == null)
                    mOriginalValues = items
                if (constraint.isEmpty()) {
                    oReturn.count = mOriginalValues!!.size
                    oReturn.values = mOriginalValues
                } else {
                    // Matching is a case-insensitive substring test on name or shortcode, and a
                    // null shortcode counts as empty. For example, the query "ap" keeps an item
                    // named "Apple" or one with shortcode "AP1".
                    val constraintString = constraint.toString().toLowerCase()
                    for (i in mOriginalValues!!.indices) {
                        val itemName = mOriginalValues!![i].name
                        val itemShortCode = if (mOriginalValues?.get(i)?.shortcode != null) mOriginalValues!![i].shortcode!! else ""
                        if (itemName!!.toLowerCase().contains(constraintString) || itemShortCode.toLowerCase().contains(constraintString)) {
                            results.add(mOriginalValues!![i])
                        }
                    }
                    oReturn.count = results.size
                    oReturn.values = results

                    // The list is still replaced with the empty result. The toast only tells the
                    // user that nothing matched.
                    if(oReturn.count == 0) {
                        Toast.makeText(context, "No Matches Found", Toast.LENGTH_SHORT).show()
                    }
                }

                return oReturn

            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Published values become both the displayed copy and items, so getItemCount and
                // binding reflect the filter.
                mDisplayedValues = results.values as ArrayList<Item>
                items = mDisplayedValues!!
                notifyDataSetChanged()
            }
        }
    }
}
