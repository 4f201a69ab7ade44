/*
 * Supplies suggestion rows for a search field through BaseAdapter and Filterable. Filtering never
 * changes items, which stays the full set. suggestions is what getView, getCount and getItem read,
 * and publishResults replaces it. A query keeps items whose name, shortcode or barcode contains
 * it, ignoring case. A null or empty query gives back all items.
 */
package com.velranex.trackd.Stocks

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import com.velranex.trackd.R
import com.velranex.trackd.Stocks.Model.Item

class SearchAdapter(var items: ArrayList<Item>, val context: Context) : BaseAdapter(), Filterable{


    /**
     * Starts as the same list as items, so every item is offered before any filtering.
     */
    var suggestions: ArrayList<Item> = items


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // Reuses a recycled row when one is given and inflates a new one only when it is null.
        var v = convertView
        if (v == null) {
            val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            v = vi.inflate(R.layout.row_search_textview, parent, false)
        }

        val item = suggestions[position]

        val itemTextView = v!!.findViewById<TextView>(R.id.lbl_name)
        val categoryNameTextView = v.findViewById<TextView>(com.pazoinc.app.R.id.categoryname_tv)

        // capitalize upper-cases just the first character, so "apple juice" is shown as "Apple
        // juice".
        itemTextView.text = item.name.toString().capitalize()
        categoryNameTextView.text = item.categoryName.toString().capitalize()

        return v

    }

    override fun getItem(position: Int): Any {
        return suggestions[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the position within the current suggestions, so the same item can get a
        // different id after each filter.
        return position.toLong()
    }

    override fun getCount(): Int {
        return suggestions.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun convertResultToString(resultValue: Any?): CharSequence? {
                // A chosen result is turned into text as the item's name.
                return (resultValue as Item).name
            }

            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val query = charSequence?.toString()?.toLowerCase()

                val filterResults = FilterResults()
                val results = if (query != null && query.isNotEmpty()) {
                    // A null field never matches, because the safe-call chain gives null and only
                    // == true passes. For example, the query "12" keeps an item whose barcode is
                    // "501234".
                    items.filter {
                        (it.name?.toLowerCase()?.contains(query) == true) || (it.shortcode?.toLowerCase()?.contains(query) == true) || (it.barcode?.toLowerCase()?.contains(query) == true)
                    }
                } else {
                    items
                }
                filterResults.values = results
                filterResults.count = results.size

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                suggestions = filterResults?.values as ArrayList<Item>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns the same count as getCount, based on the filtered suggestions rather than items.
     */
    fun getItemCount(): Int {
        return suggestions.size

    }

}
