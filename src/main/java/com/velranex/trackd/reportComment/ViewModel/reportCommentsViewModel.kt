/*
 * Builds the request for a submitted report, fetches it through ReportCommentsRepository, and
 * flattens the response into one chat list for the comments screen. createMessageList reads only
 * the first report. It collects one type 1 entry per question that has reviews and one type 2
 * entry per report-level review, then sorts the combined list by times parsed with
 * Global.svtimeFormat1. A question or review that throws while being built is logged and skipped,
 * so the other entries are still returned.
 */
package com.velranex.trackd.reportComment.ViewModel

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.velranex.trackd.Support.Global
import com.velranex.trackd.reportComment.Model.QuestionComments
import com.velranex.trackd.reportComment.Model.ReportCommentChatModel
import com.velranex.trackd.reportComment.Repository.ReportCommentsRepository
import com.velranex.trackd.reports.ReportViewResponserv
import com.velranex.trackd.reports.Reportrv
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class reportCommentsViewModel(context: Context) : ViewModel() {
    /**
     * This Global, built from the constructor's context, supplies the apikey, siteId and
     * versionName put into the request.
     */
    var global = Global(context)
    fun getSubmittedReportDetails(reqObj: JSONObject): LiveData<ReportViewResponserv> {
        // The repository receives the request as its JSON string form.
        val result: LiveData<ReportViewResponserv> = ReportCommentsRepository.getSubmittedReportDetails(reqObj.toString())
        return result
    }

    fun createGetSubmittedReportReqObj(reportId: String): JSONObject {
        val getSubmittedReportsReqObj = JSONObject()
        getSubmittedReportsReqObj.put("apiKey", global.apikey)
        getSubmittedReportsReqObj.put("siteId", global.siteId)
        getSubmittedReportsReqObj.put("reportId", reportId)
        getSubmittedReportsReqObj.put("appVersion", global.versionName)
        return getSubmittedReportsReqObj
    }


    fun showToast(msg: String, activity: Activity) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
    fun createMessageList(response : ReportViewResponserv): ArrayList<ReportCommentChatModel> {
        var commentsList = ArrayList<ReportCommentChatModel>()
        val responseList =  response.report
        // A null report array and an empty one both give an empty list, which the activity then
        // shows as no comments.
        if(responseList == null){
            return commentsList
        }

        if(responseList.isEmpty()){
            return commentsList
        }

        // Only the first report is read, and any further entries are ignored.
        val commentObj = responseList[0]
        // Question entries come first and plain reviews are appended after them. The sort below
        // sets the final order.
        commentsList = getQuestionsWithComments(commentObj)
        commentsList.addAll(getNormalComments(commentObj))

        if(commentsList.size > 0){
            commentsList = sortListBasedOnTime(commentsList)
        }
        return commentsList
    }

    /**
     * The sorted result is written back into the list object that was passed in, and that object
     * is returned. For example, entries timed t3, t1, t2 come back as t1, t2, t3.
     */
    fun sortListBasedOnTime(list :ArrayList<ReportCommentChatModel>) : ArrayList<ReportCommentChatModel>{
        if(list.size == 0) return ArrayList<ReportCommentChatModel>()

        try {
            // sortedWith is stable, so entries with equal times keep question-before-plain order.
            val sorted = list.sortedWith(Comparator { p0, p1 ->

                val timeStringP1 = p0.time
                val timeStringP2 = p1.time
                val dateP1 = getDateTimeFromTime(timeStringP1, Global.svtimeFormat1)
                val dateP2 = getDateTimeFromTime(timeStringP2, Global.svtimeFormat1)
                dateP1!!.compareTo(dateP2)

            })
            // sortedWith finishes before clear runs, so a throw during comparison never leaves the
            // list emptied.
            list.clear()
            list.addAll(sorted)
        }catch (ex : Exception){
            // unparsable times leave the list in its current order
            ex.printStackTrace()
        }

        return list

    }

    fun getDateTimeFromTime(time: String?,timeFormat : String): Date? {

        // A new SimpleDateFormat is made on each call and uses the default locale and time zone.
        val sdf = SimpleDateFormat(timeFormat)
        var dateObj: Date?=null
        try {
            dateObj = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val calendar = Calendar.getInstance()
        calendar.setTime(dateObj)
        val date: Date? = calendar.time
        return date
    }
    fun getQuestionsWithComments(reportObj: Reportrv): ArrayList<ReportCommentChatModel> {
        val qusWithCommentsList = ArrayList<ReportCommentChatModel>()
        val customValues = reportObj.customValues ?: return qusWithCommentsList

        if (customValues.isEmpty()){
            return qusWithCommentsList
        }

        // A question is skipped when it has no questionReview or when its reviews list is null or
        // empty.
        for (iii in customValues.indices) {
            try {
                val value = customValues[iii]
                val questionRev = value.questionReview
                if (questionRev != null) {
                    if (value.questionReview?.reviews == null) {
                        continue
                    }else{
                        if (value.questionReview?.reviews!!.isEmpty()){
                            continue
                        }
                    }
                }else{
                    continue
                }

                val reviewsListSize = value.questionReview?.reviews!!.size
                val qComments = ArrayList<QuestionComments>()
                // timeLastOne ends as the time of the last review in list order, and that one time
                // places the whole question in the sort. For example, reviews at 10:00 then 09:00
                // give 09:00.
                var timeLastOne = ""
                for (i in 0 until reviewsListSize) {
                    val commentObj = value.questionReview?.reviews!![i]
                    // A review with a null time throws here, and the catch below then drops the
                    // whole question.
                    timeLastOne = commentObj.time!!
                    val mainComment = QuestionComments(
                        commentObj._id,
                        commentObj.comment,
                        commentObj.userId,
                        commentObj.time,
                        commentObj.blobUrl
                    )
                    qComments.add(mainComment)
                }
                // The id, text and user are empty for a question entry. Its reviews travel in
                // qComments, along with the custom value itself.
                val qComment = ReportCommentChatModel("","","",timeLastOne,qComments,value,1)
                qusWithCommentsList.add(qComment)

            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return qusWithCommentsList
    }
    fun getNormalComments(reportObj : Reportrv) : ArrayList<ReportCommentChatModel> {
        var normalComments = ArrayList<ReportCommentChatModel>()

        val reviewsList = reportObj.reviews  ?: return  normalComments

        if (reviewsList.isEmpty()) {
            return  normalComments
        }

        val normalCommentsCount = reviewsList.size

        for ( i in 0 until  normalCommentsCount){
            try {
                val reviewObj = reviewsList[i]
                // A review without a user throws and is skipped; the other reviews are still added.
                val commentTxn = ReportCommentChatModel(reviewObj._id,reviewObj.comment,reviewObj.user!!._id,reviewObj.time,ArrayList(),null,2)
                normalComments.add(commentTxn)
            }catch (ex : java.lang.Exception){
                ex.printStackTrace()
            }
        }

        return normalComments
    }
    }
