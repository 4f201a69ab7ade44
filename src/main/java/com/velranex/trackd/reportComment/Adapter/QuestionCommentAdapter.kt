/*
 * Binds a list of QuestionComments into RecyclerView rows. Each row shows the commenter's name
 * looked up through Global, a reformatted timestamp, and either the comment text or an image that
 * Picasso loads from blobUrl. getItemCount and onBindViewHolder both read additonalCommentListNew,
 * which starts as the constructor list.
 */
package com.velranex.trackd.reportComment.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.reportComment.Model.QuestionComments

class QuestionCommentAdapter(private val additonalCommentList: List<QuestionComments>)  : RecyclerView.Adapter<QuestionCommentAdapter.ViewHolder>(){

    /**
     * Public and mutable, so the displayed list can be swapped out, and the item count follows
     * whichever list is assigned.
     */
    var additonalCommentListNew : List<QuestionComments> = additonalCommentList

    /**
     * Looks up the four row views once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        val tv_userName = itemView.findViewById<TextView>(R.id.tv_name)
        val tv_value = itemView.findViewById<TextView>(R.id.tv_value_text)
        val tv_time = itemView.findViewById<TextView>(R.id.tv_time)
        val iv_imageView = itemView.findViewById<ImageView>(R.id.iv_value_img)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.single_line_comment_new, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = additonalCommentListNew.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        additonalCommentListNew?.let {
            val username = Global.getUsernameFromUsermap(it[position].userId)
            // Converts the server-side time pattern svtimeFormat1 into the display pattern
            // mobtimeFormat76.
            val time = Global.convertTimeFormatSSZ(it[position].time,Global.svtimeFormat1,Global.mobtimeFormat76)

            holder.tv_userName.setText(username)
            holder.tv_time.setText(time)
            // A text comment shows the text; otherwise the attached image is shown
            if (it[position].comment != null &&
                it[position].comment != ""){
                holder.tv_value.visibility = View.VISIBLE
                holder.iv_imageView.visibility = View.GONE

            }else{
                holder.tv_value.visibility = View.GONE
                holder.iv_imageView.visibility = View.VISIBLE
                if(it[position].blobUrl != null &&
                        it[position].blobUrl != ""){
                    Picasso.with(Global.context).load(it[position].blobUrl).fit().into(holder.iv_imageView, object : Callback {
                        override fun onSuccess() {

                        }

                        override fun onError() {

                        }
                    })
                } else {
                    // Cancelling the pending load and clearing the drawable stops a recycled row
                    // from showing an earlier row's image or receiving its late download.
                    Picasso.with(Global.context).cancelRequest(holder.iv_imageView)
                    holder.iv_imageView.setImageDrawable(null)
                }

            }

            // Runs for every row, but when comment is null or empty the text view is already GONE,
            // so the " : " prefixed value shows only for text comments.
            holder.tv_value.setText(" : "+it[position].comment)

        }

    }

}
