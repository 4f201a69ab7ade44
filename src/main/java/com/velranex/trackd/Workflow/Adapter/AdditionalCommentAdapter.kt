/*
 * Binds a list of additional comments to rows that show the author's name, a converted timestamp,
 * and either the comment text or an image. A row shows text when the comment's value is non-empty;
 * otherwise it loads blobUrl into the image view through Picasso. Tapping the image passes blobUrl
 * to QuestionTypes().loadTypeOnurl together with the stored activity.
 */
package com.velranex.trackd.Workflow.Adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.QuestionTypes
import com.velranex.trackd.Workflow.model.AdditionalComment
import java.util.ArrayList

class AdditionalCommentAdapter(
    private val additonalCommentList: ArrayList<AdditionalComment>,
    var activity: Activity
) :
    RecyclerView.Adapter<AdditionalCommentAdapter.ViewHolder>() {
    /**
     * Refers to the same list object that was passed to the constructor. Items added to that list
     * show up here once the adapter is notified, and getItemCount and onBindViewHolder both read
     * this field.
     */
    var additonalCommentListNew = additonalCommentList

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(parent.context)
            .inflate(R.layout.single_line_comment, parent, false)

        return ViewHolder(view)
    }

    // binds the list items to a view


    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {


        if (additonalCommentListNew != null) {
            val userName = Global.getUsernameFromUsermap(additonalCommentListNew!![position].userId)
            // The stored time is parsed with svtimeFormat3 and re-rendered with mobtimeFormat17,
            // then shown in parentheses after the name.
            val time = Global.convertTimeFormatSSZ(additonalCommentListNew!![position].time, Global.svtimeFormat3, Global.mobtimeFormat17)

            holder.tv_userName.text = userName + " : "
            holder.tv_time.text = " (" + time + ")"

            // A non-empty value marks a text comment; a null or empty value is treated as an image
            // comment whose content is at blobUrl.
            if(additonalCommentListNew!![position].value !=null  && additonalCommentListNew!![position].value !="" &&   additonalCommentListNew!![position].value!!.length>0){

                holder.tv_value.visibility = View.VISIBLE
                holder.iv_imageView.visibility = View.GONE
                holder.tv_value.text = additonalCommentListNew!![position].value


            }else{
                holder.iv_imageView.visibility = View.VISIBLE
                    holder.tv_value.visibility = View.GONE

                // fit() scales the loaded image to the ImageView's measured size.
                Picasso.with(Global.context)
                    .load(additonalCommentListNew!![position].blobUrl)
                    .fit()
                    .into(holder.iv_imageView)
            }
            // The listener is set on every bind, including text rows where the image is hidden. It
            // captures the bound position and uses it to look up that item's blobUrl when tapped.
            holder.iv_imageView.setOnClickListener {
                QuestionTypes().loadTypeOnurl(
                    additonalCommentListNew!![position].blobUrl,
                    activity,
                    null,
                    false
                )
            }

        }
    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        return additonalCommentListNew!!.size
    }

    // Holds the views for adding it to image and text
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_userName: TextView = itemView.findViewById(R.id.tv_name)
        val tv_value: TextView = itemView.findViewById(R.id.tv_value_text)
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        val iv_imageView : ImageView = itemView.findViewById(R.id.iv_value_img)
    }
}
