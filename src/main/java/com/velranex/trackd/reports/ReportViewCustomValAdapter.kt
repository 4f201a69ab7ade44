/*
 * Shows a list of CustomValuerv rows through data binding, one row layout per item. Taps on the
 * row's headers, photos, info icons, location and issue views are all forwarded to the listener
 * together with that row's item. A comment or score field gaining focus marks the item as
 * review-modified. A Watcher2 keeps typed scores within range. Each ViewHolder remembers its
 * current score watcher, so a recycled row drops the old one before a new one is attached.
 */
package com.velranex.trackd.reports

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.databinding.RowReportViewCustomValueBinding

/**
 * Items are read by index and changed in place (isReviewModified), so the caller's list objects
 * carry the edits. The listener gets the tapped view as well as the item, which lets it tell the
 * tapped views apart.
 */
class ReportViewCustomValAdapter(
    val customValList: List<CustomValuerv>,
    val listener: CustomValueRecViewClickListener
) :
    RecyclerView.Adapter<ReportViewCustomValAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: RowReportViewCustomValueBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * This is the watcher attached at the last bind. Without it a recycled holder would stack
         * watchers and clamp against earlier rows' totals.
         */
        var scoreWatcher: Watcher2? = null

        // bind data to RecyclerView list item
        fun bind(item: CustomValuerv) {
            binding.rowdata = item
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The cast holds because row_report_view_custom_value generates
        // RowReportViewCustomValueBinding.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            R.layout.row_report_view_custom_value, parent, false
        ) as RowReportViewCustomValueBinding

        return ViewHolder(binding)
    }



    override fun getItemCount(): Int {
        return customValList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.rowdata = customValList[position]
        // Each lambda captures the bind-time position, so a tap reports the item that sat at that
        // position when the row was bound.
        holder.binding.llHeaderPreviousComment.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.attphotoView1.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.attphotoView2.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.attphotoView3.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.photoView1.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.photoView2.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.photoView3.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.imAttView.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.imFlagInfo.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.imInfo.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.groupInfo.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.layloc.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.textraiseissueneww.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        holder.binding.llSendQuestionComment.setOnClickListener { listener.onRecycleItemClick(it, customValList[position]) }
        val w1 = Watcher1()
        w1.updatePosition(holder.adapterPosition)

        var w2 = Watcher2()
        // The row's totalScore is the upper bound. If it is null, the watcher does no clamping at
        // all.
        w2.updatePosition(holder.adapterPosition,holder.binding.etCustvalScore,customValList[position].totalScore)

        holder.binding.etCustvalComment.addTextChangedListener(w1)
        // Removing before adding leaves exactly one score watcher on the field across rebinds.
        holder.scoreWatcher?.let { holder.binding.etCustvalScore.removeTextChangedListener(it) }
        holder.binding.etCustvalScore.addTextChangedListener(w2)
        holder.scoreWatcher = w2

        // The flag is only ever set, never cleared on focus loss. The index is read from
        // holder.adapterPosition when focus arrives, not when the row is bound.
        holder.binding.etCustvalComment.setOnFocusChangeListener { _, b ->
            if(b){
                customValList[holder.adapterPosition].isReviewModified = true
            }
        }
        holder.binding.etCustvalScore.setOnFocusChangeListener { _, b ->
            if(b){
                customValList[holder.adapterPosition].isReviewModified = true
            }
        }

    }

    inner class Watcher1 : TextWatcher {

        var position = 0

        fun updatePosition(positionExt: Int) {
            position = positionExt
        }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {

            if (s.length > 0) {
            }
        }
    }

    /**
     * updatePosition must run before the field is edited, because edittext is lateinit.
     */
    inner class Watcher2 : TextWatcher {

        var position = 0
        lateinit var edittext: TextInputEditText
        var totalQuestionScore: String? = null
        fun updatePosition(positionExt: Int,et:TextInputEditText,ts : String?) {
            position = positionExt
            edittext = et
            totalQuestionScore = ts
        }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {


        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        // Keeps the entered score between -1 and the question's total score
        override fun afterTextChanged(s: Editable) {

            try {
                if (totalQuestionScore != null) {
                    if (s.length != 0) {
                        // With total "10", typing "12" gives 12 > 10, so the field is set to "10".
                        // That setText fires this method again with "10", which is in range, so
                        // the recursion stops. Typing "-5" becomes "-1" the same way.
                        if (s.length != 0 && s.toString().toFloat() < -1) {
                            edittext.setText("-1")
                            Toast.makeText(Global.context, "Cannot score less than -1", Toast.LENGTH_SHORT).show()
                        } else if (s.length != 0 && s.toString().toFloat() > totalQuestionScore!!.toFloat()) {
                            edittext.setText(totalQuestionScore)
                            Toast.makeText(
                                Global.context, "Cannot enter score more than " + totalQuestionScore,
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    }
                }
            }catch (e:Exception){
                // Text that cannot be parsed, such as a lone "-" while typing, makes toFloat throw
                // NumberFormatException. It lands here and the text is left unchanged.
                e.printStackTrace()
                println("DEBUG ${Unit}")

            }
        }
    }


}
