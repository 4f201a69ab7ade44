/*
 * Renders a workflow's comment thread, mixing system log entries with chat messages from the
 * current user and from others. getItemViewType returns 0 for entries typed systemlogs, 1 for
 * messages whose userId equals the logged-in user id, and 2 otherwise. onCreateViewHolder inflates
 * the system-log layout for 0 and the message layout for both 1 and 2. onBindViewHolder fills the
 * text and time and decides whether a date header appears by comparing with the previous item. It
 * then either rewrites system-log text into an edit sentence or aligns and colours the message
 * bubble by sender.
 */
package com.velranex.trackd.Workflow.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Workflow.model.Comment

class WorkflowCommentAdapter(private val mList: List<Comment>) : RecyclerView.Adapter<WorkflowCommentAdapter.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkflowCommentAdapter.ViewHolder {
        // inflates the layout for the row's view type
        var view:View
        // Types 1 and 2 share one layout; sent and received messages differ only in the alignment
        // and background applied during binding.
        when (viewType) {
            0 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.workflowsinglecommentsystemlogs, parent, false)
            } 1 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.workflowsinglemessage, parent, false)
            } else -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.workflowsinglemessage, parent, false)
            }
        }
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        if (mList[position].type == "systemlogs") {
            return 0
        } else if (mList[position].userId == Global.loginPref.getString("userid", "")) { // sent by current user
            return 1
        } else { // sent by another user
            return 2
        }

    }


    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (mList != null) {
            holder.tv_messageData.text = mList[position].value
            var time = ""
            // checking for unsynced not sent message
            if(mList[position].time!="time"){
                holder.tv_messageTime.visibility = View.VISIBLE
                holder.iv_unsynced.visibility = View.GONE
                 time = Global.convertTimeFormatSSZ(
                    mList[position].time,
                    Global.svtimeFormat3,
                    Global.mobtimeFormat15
                )
            }else{
                holder.tv_messageTime.visibility = View.GONE
                holder.iv_unsynced.visibility = View.VISIBLE

            }

            holder.tv_messageTime.text = time
            val POP = mList.get(position)
            holder.sectionDate.visibility = View.GONE
            if (mList!!.size == 0) {
                holder.sectionDate.visibility = View.VISIBLE
                holder.sectionDate.text = "TODAY"
            } else if (position - 1 == -1) {
                holder.sectionDate.visibility = View.VISIBLE
                holder.sectionDate.text = POP.getMsgDate()
            } else {
                val POP_1 = mList!!.get(position - 1)
                // The previous row's date string is used as a regular expression and matched
                // against this row's date, and a match means no header is drawn. For dates D1, D1,
                // D2, the rows show a header on the first and third items only.
                if (Regex(POP_1.getMsgDate()).matches(POP.getMsgDate())) {
                    holder.sectionDate.visibility = View.GONE
                } else {
                    /*
                    The date differs from the previous message's date, so a section header is shown,
                    labelled TODAY when the date matches the current date.
                    */
                    holder.sectionDate.visibility = View.VISIBLE
                    // The current date is formatted with mobtimeFormat5 and matched against the
                    // message date to decide whether the header reads TODAY.
                    val r = Regex(Global.getCurrTimeFormat(Global.mobtimeFormat5))
                    val matches = r.matches(POP.getMsgDate())
                    if (matches) {
                        holder.sectionDate.text = "TODAY"
                    } else {
                        holder.sectionDate.text = POP.getMsgDate()
                    }
                }
            }
            if (holder.getItemViewType() === 0) {
                holder.tv_messagerName.visibility = View.GONE
                var editMessage = ""
                // For system logs, a typeofvalue of attachment yields an attachment sentence, and
                // any other non-empty typeofvalue yields an answer sentence built from name,
                // label, from and to. For example, typeofvalue text with label Status, from Open
                // and to Closed gives name + " modified the answer for Status from Open to
                // Closed". With no typeofvalue, the stored value text is kept.
                if(POP.typeofvalue !=null  && POP.typeofvalue!!.length>0 && POP.typeofvalue.equals("attachment")){
                    editMessage = POP.name + " modified the attachment for "+POP.label+" from "+POP.from+" to "+POP.to
                }else if(POP.typeofvalue !=null  && POP.typeofvalue!!.length>0){
                    editMessage = POP.name + " modified the answer for "+POP.label+" from "+POP.from+" to "+POP.to
                }

                if(editMessage != ""){
                    holder.tv_messageData.text = editMessage
                }

            } else {
                holder.tv_messagerName.text =
                    Global.getUsernameFromUsermap(mList.get(position).userId)


                //making background green and align right for current user
                if (mList[position].userId == Global.loginPref.getString("userid", "")) { // messages sent
                    // The RelativeLayout rule is added to the bubble's existing layout params,
                    // which are then set back so the view lays out again with the new alignment.
                    val rp = holder.rl_message.getLayoutParams() as RelativeLayout.LayoutParams
                    // add a rule
                    rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    // apply the layout params to the RelativeLayout
                    holder.rl_message.setLayoutParams(rp)
                    holder.rl_message.setBackgroundResource(R.drawable.msg_sent_workflows)
                } else { // messages recieved
                    val rp = holder.rl_message.getLayoutParams() as RelativeLayout.LayoutParams
                    // add a rule
                    rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    // apply the layout params to the RelativeLayout
                    holder.rl_message.setLayoutParams(rp)
                    holder.rl_message.setBackgroundResource(R.drawable.msg_received_workflows)

                }
            }
        }

    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        return mList.size
    }



    // Holds the views for adding it to image and text
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_messageData: TextView = itemView.findViewById(R.id.tv_messageData)
        val tv_messageTime: TextView = itemView.findViewById(R.id.tv_messageTime)
        val tv_messagerName: TextView = itemView.findViewById(R.id.tv_messagerName)
        val rl_message: RelativeLayout = itemView.findViewById(R.id.rl_message)
        val iv_unsynced: ImageView = itemView.findViewById(R.id.iv_unsynced)
        val sectionDate : TextView = itemView.findViewById(R.id.sectiondate)

    }

}
