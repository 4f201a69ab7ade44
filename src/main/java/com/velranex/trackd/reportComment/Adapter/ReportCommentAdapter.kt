/*
 * Binds a RecyclerView of report comments in which each row is either a question entry or a plain
 * chat comment. Question entries show the question label, the submitted answer and a nested list
 * of comments. Plain comments are drawn as sent or received bubbles. onBindViewHolder always calls
 * updateUi first to reset every optional view, then turns on only the views the row needs; this
 * order matters because one row layout is reused for both kinds. A date header is shown above the
 * first row and wherever a row's date differs from the row before it. Nested lists share a single
 * RecycledViewPool across all rows.
 */
package com.velranex.trackd.reportComment.Adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.QuestionTypes
import com.velranex.trackd.reportComment.Model.ReportCommentChatModel
import com.velranex.trackd.reports.CustomValuerv

class ReportCommentAdapter(private val commentList: ArrayList<ReportCommentChatModel>) :
    RecyclerView.Adapter<ReportCommentAdapter.ViewHolder>() {
    /**
     * Answer types whose value is shown as plain text through toString in loadSubmittedAnswer. A
     * type listed here is matched before any of the later type checks.
     */
    var singleLineQuestionTypes =
        arrayOf("text", "number", "date", "datetime", "longText", "review", "gpsLocation", "select", "dropdown", "checkbox", "radio")

    /**
     * Shared by every nested rvQuestionComment, so child comment views can be reused across parent
     * rows instead of being inflated again for each one.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * Looks up every child view once per holder. The fields form groups for the question layout
     * (label, answer views, nested list), the plain-comment layout (name, text, time, bubble) and
     * the shared date header; updateUi decides which group is visible.
     */
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val tvDateSection = itemView.findViewById<TextView>(R.id.tvDateSection)
        val tvQuestionLabel = itemView.findViewById<TextView>(R.id.tvQuestionLabel)
        val rlAnsLabel = itemView.findViewById<RelativeLayout>(R.id.rlAnsLabel)
        val tvOneLine = itemView.findViewById<TextView>(R.id.tvOneLine)
        val ivSignature = itemView.findViewById<ImageView>(R.id.ivSignature)
        val llDocumentTypes = itemView.findViewById<LinearLayout>(R.id.llDocumentTypes)
        val rbStarRating = itemView.findViewById<RatingBar>(R.id.rbStarRating)

        val llQuestionReviews = itemView.findViewById<LinearLayout>(R.id.llQuestionReviews)
        val llAllQuestionTypes = itemView.findViewById<LinearLayout>(R.id.llAllQuestionTypes)
        val ivImage1 = itemView.findViewById<ImageView>(R.id.ivImage1)
        val ivImage2 = itemView.findViewById<ImageView>(R.id.ivImage2)
        val ivImage3 = itemView.findViewById<ImageView>(R.id.ivImage3)
        val rvQuestionComment = itemView.findViewById<RecyclerView>(R.id.rvQuestionComment)
        val rlShapeSent = itemView.findViewById<RelativeLayout>(R.id.rlShapeSent)

        val layoutNormalComment = itemView.findViewById<LinearLayout>(R.id.layoutNormalComment)
        val tvUserName = itemView.findViewById<TextView>(R.id.tvUserName)
        val tvNormalComment = itemView.findViewById<TextView>(R.id.tvNormalComment)
        val tvNormalCommentTime = itemView.findViewById<TextView>(R.id.tvNormalCommentTime)
        val rlShapeSentNormal = itemView.findViewById<RelativeLayout>(R.id.rlShapeSentNormal)
        val rlShapeRecievedNormal = itemView.findViewById<RelativeLayout>(R.id.rlShapeRecievedNormal)
        val llNormalCommentBody = itemView.findViewById<LinearLayout>(R.id.llNormalCommentBody)

    }


    /**
     * Inflates the same row layout whatever the viewType, so the look of each row is set entirely
     * at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_checklist_comment_new, parent, false)

        return ViewHolder(itemView)
    }


    /**
     * Returns 0 when the Integer-wrapped type equals "systemlogs". Otherwise it returns 1 when the
     * comment's userId equals the "userid" in Global.loginPref (empty string if none is stored),
     * and 2 in every other case.
     */
    override fun getItemViewType(position: Int): Int {
        return if (Integer(commentList.get(position).type).equals("systemlogs")) {
            0
        } else if (commentList.get(position).userId.equals(Global.loginPref.getString("userid", ""))) 1 else 2
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            if (commentList != null) {
                // Resets the recycled holder before binding, so answers, bubbles or headers from
                // an earlier row cannot leak into this one.
                updateUi(commentList.get(position).type, holder)

                val reportModel = commentList[position]
                // A null time throws here, and the catch below then leaves the row in the state
                // updateUi reset it to.
                val dateTime = reportModel.time!!
                val dateCommentNow = getDateFromDateTime(dateTime)

                if (commentList.size==0) {
                    holder.tvDateSection.visibility = View.VISIBLE
                    holder.tvDateSection.text = "TODAY"

                }else if (position-1==-1) {
                    holder.tvDateSection.visibility = View.VISIBLE
                    // The current time formatted with mobtimeFormat78 is used as a regex. When the
                    // row's date part matches it, the header reads TODAY; otherwise the raw date
                    // part is shown.
                    holder.tvDateSection.text = if (dateCommentNow.matches(
                            Global.getCurrTimeFormat(Global.mobtimeFormat78).toRegex()
                        )
                    ) "TODAY" else dateCommentNow

                } else {
                    val datePrevious = getDateFromDateTime(commentList[position - 1].time!!)
                    // The header only appears where the date changes. For example, rows whose date
                    // parts run D1, D1, D2 get headers at positions 0 and 2 only.
                    if (dateCommentNow == datePrevious) {
                        holder.tvDateSection.visibility = View.GONE
                    } else {
                        holder.tvDateSection.visibility = View.VISIBLE
                        if (dateCommentNow.matches(
                                Global.getCurrTimeFormat(
                                    Global.mobtimeFormat78
                                ).toRegex()
                            )
                        ) {
                            holder.tvDateSection.text = "TODAY"
                        } else holder.tvDateSection.text = dateCommentNow
                    }

                }
                // Type 1 is a question entry; every other type is treated as a plain comment.
                if (reportModel.type == 1) {
                    holder.tvQuestionLabel.text =
                        if (commentList[position].quesObj?.label != null) commentList[position].quesObj?.label else ""
                    holder.llAllQuestionTypes.setBackgroundResource(R.drawable.msg_received_white)
                    loadSubmittedAnswer(reportModel.quesObj, holder )

                    val layoutManager = LinearLayoutManager(holder.rvQuestionComment.context, LinearLayoutManager.VERTICAL, false)
                    // Prefetches as many child rows as the entry has nested comments, so the inner
                    // list can be laid out ahead of scrolling.
                    layoutManager.setInitialPrefetchItemCount(reportModel.commentList.size)

                    val childItemAdapter = QuestionCommentAdapter(reportModel.commentList)

                    holder.rvQuestionComment.layoutManager = layoutManager
                    holder.rvQuestionComment.adapter = childItemAdapter
                    holder.rvQuestionComment.setRecycledViewPool(viewPool);
                } else { // for normal simple comment

                    // Converts the stored time from the server format svtimeFormat1 to the display
                    // format mobtimeFormat2.
                    val commentTime = Global.convertTimeFormatSSZ(
                        commentList[position].time,
                        Global.svtimeFormat1,
                        Global.mobtimeFormat2
                    )
                    holder.tvNormalCommentTime.text = commentTime
                    holder.tvNormalComment.text = reportModel.comment

                    holder.llNormalCommentBody.visibility = View.VISIBLE
                    // Comments whose userId equals the logged-in user's stored id are drawn as
                    // sent bubbles; all others are drawn as received bubbles.
                    if (commentList[position].userId.equals(
                            Global.loginPref.getString(
                                "userid",
                                ""
                            )
                        )
                    ) {
                        holder.rlShapeSentNormal.visibility = View.VISIBLE
                        // The existing layout params are changed and assigned back, setting
                        // gravity each way. A recycled holder may still carry the other side's
                        // gravity, so both branches must set it.
                        val paramsSent =
                            holder.layoutNormalComment.layoutParams as LinearLayout.LayoutParams
                        paramsSent.gravity = Gravity.RIGHT
                        holder.layoutNormalComment.layoutParams = paramsSent
                        holder.llNormalCommentBody.setBackgroundResource(R.drawable.msg_sent_green)
                        holder.tvUserName.text = "me"

                    } else {
                        holder.rlShapeRecievedNormal.visibility = View.VISIBLE
                        val paramsReceived =
                            holder.layoutNormalComment.layoutParams as LinearLayout.LayoutParams
                        paramsReceived.gravity = Gravity.LEFT
                        holder.layoutNormalComment.layoutParams = paramsReceived
                        holder.llNormalCommentBody.setBackgroundResource(R.drawable.msg_received_white)
                        // For received comments, the author's display name is looked up from the
                        // userId.
                        holder.tvUserName.text =
                            Global.getUsernameFromUsermap(commentList[position].userId)
                    }
                }
            }
        }catch (e:Exception){

        }
        }

    override fun getItemCount(): Int {

        return commentList.size

    }

    /**
     * Returns the first ten characters of the time string, used as the date key for headers. A
     * string shorter than ten characters throws StringIndexOutOfBoundsException.
     */
    fun getDateFromDateTime(time: String): String {
        var question_title: String = time.subSequence(0, 10).toString();
        return question_title;
    }

    /**
     * Shows the question group and hides the plain-comment group for type 1, and the reverse for
     * any other type. It then hides every answer view, both bubble decorations and the date
     * header, so binding starts from a known state.
     */
    fun updateUi(typeReport: Int, holder: ViewHolder) {
        if (typeReport == 1) {
            holder.tvQuestionLabel.visibility = View.VISIBLE
            holder.rlAnsLabel.visibility = View.VISIBLE
            holder.llQuestionReviews.visibility = View.VISIBLE
            holder.rlShapeSent.visibility = View.VISIBLE
            holder.layoutNormalComment.visibility = View.GONE
            holder.tvUserName.visibility = View.GONE
            holder.tvNormalComment.visibility = View.GONE
            holder.tvNormalCommentTime.visibility = View.GONE
        } else {
            holder.tvQuestionLabel.visibility = View.GONE
            holder.rlAnsLabel.visibility = View.GONE
            holder.llQuestionReviews.visibility = View.GONE
            holder.rlShapeSent.visibility = View.GONE
            holder.layoutNormalComment.visibility = View.VISIBLE
            holder.tvUserName.visibility = View.VISIBLE
            holder.tvNormalComment.visibility = View.VISIBLE
            holder.tvNormalCommentTime.visibility = View.VISIBLE

        }

        holder.rlShapeSentNormal.visibility = View.GONE
        holder.llNormalCommentBody.visibility = View.GONE
        holder.rlShapeRecievedNormal.visibility = View.GONE

        holder.tvOneLine.visibility = View.GONE
        holder.ivSignature.visibility = View.GONE
        holder.rbStarRating.visibility = View.GONE
        holder.ivImage1.visibility = View.GONE
        holder.ivImage2.visibility = View.GONE
        holder.ivImage3.visibility = View.GONE

        holder.tvDateSection.visibility = View.GONE
    }

    /**
     * Renders the answer in the view that suits questionObj.type. Nothing is shown when the object
     * or its value is null, or when the value is an empty string or "[]". The answer views start
     * out hidden by updateUi, so any view this method does not turn on stays hidden.
     */
    fun loadSubmittedAnswer(
        questionObj: CustomValuerv?, holder: ViewHolder
    ) {
        if (questionObj != null) if (questionObj.value != null) if (questionObj.value!="") if (questionObj.value!="[]")
            if (singleLineQuestionTypes.contains(questionObj.type)) {
                if (questionObj.value != null) {
                    if (questionObj.value.toString().length > 0) {
                        holder.tvOneLine.visibility = View.VISIBLE
                        holder.tvOneLine.text = questionObj.value.toString()
                    }
                }
            } else if (questionObj.type == "signature" || questionObj.type == "label") {
                // For signature and label answers the value is expected to be a list, and only its
                // first element is loaded as an image URL.
                val imgArrayList = questionObj.value as ArrayList<*>
                if (imgArrayList.size > 0) {
                    holder.ivSignature.visibility = View.VISIBLE
                    // fit() scales the image to the ImageView's measured size. Both callbacks are
                    // empty, so a failed load simply leaves the view blank.
                    Picasso.with(Global.context).load(imgArrayList[0].toString()).fit().into(holder.ivSignature, object : Callback {
                        override fun onSuccess() {

                        }

                        override fun onError() {

                        }

                    })
                }

            } else if (questionObj.type == "picture" || questionObj.type == "video") {
                // At most three attachments are shown. With a list of size 2, ivImage1 and
                // ivImage2 become visible while ivImage3 stays hidden, and any items past the
                // third are ignored.
                val imgArrayList = questionObj.value as ArrayList<String>
                if (imgArrayList.size > 0) {
                    if (imgArrayList.size >= 1) {
                        holder.ivImage1.visibility = View.VISIBLE
                        QuestionTypes().chaneIconAttachemnt(holder.ivImage1, imgArrayList[0])
                    }
                    if (imgArrayList.size >= 2) {
                        holder.ivImage2.visibility = View.VISIBLE
                        QuestionTypes().chaneIconAttachemnt(holder.ivImage2, imgArrayList[1])
                    }
                    if (imgArrayList.size >= 3) {
                        holder.ivImage3.visibility = View.VISIBLE
                        QuestionTypes().chaneIconAttachemnt(holder.ivImage3, imgArrayList[2])
                    }
                }
            } else if (questionObj.type == "rating") {
                // The rating may arrive as a String, Double or Float and is turned into a Float;
                // for example, "3.5" becomes 3.5f. Any other runtime type fails the cast on the
                // next line, and the exception goes to onBindViewHolder's catch.
                var ratingObj = questionObj.value
                if (ratingObj is String)
                    ratingObj = ratingObj.toFloat()
                else if (ratingObj is Double)
                    ratingObj = ratingObj.toFloat()
                else if (ratingObj is Float)
                    ratingObj = ratingObj as Float
                val rating = ratingObj as Float
                // A rating of zero or below leaves the star bar hidden.
                if (rating > 0) {
                    holder.rbStarRating.visibility = View.VISIBLE
                    holder.rbStarRating.rating = rating
                }
            } else if (questionObj.type == "scanCode") {
                var ansText = ""

                if (questionObj.value != null) {
                    if (questionObj.value.toString().length > 0) {
                        var scanList = questionObj.value as ArrayList<String>
                        val hashSet = LinkedHashSet<String>(scanList);

                        for (scanned in hashSet) {
                            ansText += " , " + scanned
                        }

                        // Shows the list's own toString form, for example [A, B].
                        holder.tvOneLine.visibility = View.VISIBLE
                        holder.tvOneLine.text = questionObj.value.toString()
                    }
                }
            } else if (questionObj.type == "checkbox") {
                // Builds the text by putting " , " before each item, so a value of ["a","b"] is
                // shown as " , a , b". A null value would leave the list empty and show an empty
                // line.
                var ansText = ""
                var checkGroup: ArrayList<String> = ArrayList<String>()
                checkGroup = (if (questionObj.value != null) questionObj.value as ArrayList<String> else checkGroup)!!
                if (checkGroup!!.size > 0) {
                    for (i in checkGroup.indices) {
                        ansText += " , " + checkGroup[i].toString()

                    }
                }

                holder.tvOneLine.visibility = View.VISIBLE
                holder.tvOneLine.text = ansText
            } else if (questionObj.type == "meterReading") {
                // Pulls the current reading out of the value's string form, which is expected to
                // look like "{currentReading=12, previousReading=10}".
                var ansText = ""

                if (questionObj.value != null) {
                    ansText = questionObj.value.toString()
                }
                if (ansText.length > 0) {
                    try {
                        // The start index is the position of "currentReading" plus 15, which skips
                        // the 14-letter key and the '='. The end index is the position of
                        // "previousReading" minus 2, which drops the ", ". For the example above
                        // this gives substring(16, 18), which is "12". If either key is missing,
                        // the indexes are invalid, the catch below absorbs the error, and nothing
                        // is shown.
                        ansText = ansText.substring(
                            ansText.lastIndexOf("currentReading") + 15, ansText.indexOf(
                                "previousReading"
                            ) - 2
                        )

                        holder.tvOneLine.visibility = View.VISIBLE
                        holder.tvOneLine.text = ansText

                    } catch (e: Exception) {

                    }
                }
            }
    }

}
