/*
 * Shows the comment thread for one report, named by the "reportId" extra, and lets the user post
 * new comments. On create and on each swipe-to-refresh, the view model builds a request and
 * returns LiveData. When the response status is "1", the response becomes a time-ordered list that
 * replaces commentsList and gets a fresh adapter. A sent comment is saved through Global.trakdDB
 * and appended to the same commentsList. When the network is up, Global.StartServiceAccordingly is
 * called. An appended comment only redraws once setUpAdapter(null) has created commentAdapter,
 * because until then the adapter is null.
 */
package com.velranex.trackd.reportComment.View

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.reportComment.Adapter.ReportCommentAdapter
import com.velranex.trackd.reportComment.Model.ReportCommentChatModel
import com.velranex.trackd.reportComment.ViewModel.reportCommentsViewModel
import kotlinx.android.synthetic.main.activity_report_comments.*
import java.util.UUID

class ReportCommentsActivity : AppCompatActivity() {
    lateinit var viewModel : reportCommentsViewModel
    /**
     * An empty value means no report was passed, and onCreate then finishes the activity.
     */
    var reportId = ""
    /**
     * The server load and local sends share this list, and the adapter is given this same object,
     * so replacing the list needs a new adapter.
     */
    var commentsList =  ArrayList<ReportCommentChatModel>()
    var commentAdapter : ReportCommentAdapter? = null
    lateinit var global : Global
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_comments)

        viewModel = reportCommentsViewModel(applicationContext)
        global = Global(applicationContext)
        // The spinner is hidden only by a status "1" response, so offline or error results leave
        // it showing.
        pbLoadingChat.visibility = View.VISIBLE


        val Extras = intent.extras
        // A missing extras bundle, a missing key or a null value all leave reportId empty, which
        // the check below rejects.
        if (Extras != null) {
            if (Extras.containsKey("reportId")) {
                if (intent.extras?.getString("reportId") != null) {
                    reportId = intent.extras?.getString("reportId") !!
                }
            }
        }

        if(reportId == ""){

            Toast.makeText(applicationContext,"Report Data Not Availabel",Toast.LENGTH_SHORT).show()
            finish()
            // Returning here keeps the rest of onCreate from wiring views and starting a request
            // for an activity that is already finishing.
            return
        }


        rvMainView.layoutManager = LinearLayoutManager(this)
        getSubmittedChecklistDetails()


        srlSwipeRefreshLay.setOnRefreshListener {
            getSubmittedChecklistDetails()
            srlSwipeRefreshLay.isRefreshing = false

        }

        ivSendCommentNew.setOnClickListener {
            val myString: String = etEnterCommentNew.text.toString()
            // The trim removes every character up to a space, control characters included, so
            // input made only of blanks shows the toast and is not saved.
            if (myString.trim { it <= ' ' }.isNotEmpty()) {
                // addLocalComment reads the text field itself, so it must run before the field is
                // cleared below.
                addLocalComment()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)


                // When offline, the comment stays only in the local database, and nothing further
                // is started here.
                if(global.isNetworkAvailable()){
                   Global.StartServiceAccordingly(this@ReportCommentsActivity)
                }
                etEnterCommentNew.setText("")
            } else {
                Toast.makeText(this, "Enter a Comment", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun addLocalComment(){
        var commentMap = HashMap<String,String>()
        val uidLocal = UUID.randomUUID().toString()
        commentMap.put("uid",uidLocal)
        commentMap.put("reportid",reportId)
        commentMap.put("comment",etEnterCommentNew.text.toString())
        commentMap.put("type","string")
        // The txnid key is added only when global.txnId is non-null.
        global.txnId?.let { commentMap.put("txnid", it) }

        Global.trakdDB.insertcomment(commentMap)
        // Type 2 matches the plain comments built by getNormalComments. The time is written in
        // svtimeFormat1, the same format the view model's sort parses.
        setUpAdapter(ReportCommentChatModel(UUID.randomUUID().toString(),etEnterCommentNew.text.toString(),Global.loginPref.getString("userid",""),Global.getCurrTimeFormat(Global.svtimeFormat1),ArrayList(),null,2))

    }
    fun getSubmittedChecklistDetails(){
            val getSubmittedReportsReqObj = viewModel.createGetSubmittedReportReqObj(reportId)
            if(!global.isNetworkAvailable()){
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.no_network_available),
                    Toast.LENGTH_SHORT
                ).show()
            }else{
                    // Each call, including each refresh, registers another observer tied to this
                    // activity's lifecycle.
                    viewModel.getSubmittedReportDetails(getSubmittedReportsReqObj).observe(this,{ responserv ->
                        if(responserv == null){
                            viewModel.showToast("Error in Contacting Server Please Refresh",this)
                            return@observe
                        }
                        // A status other than "1" whose message is null produces no feedback at
                        // all.
                        if(responserv.status == "1"){
                          pbLoadingChat.visibility = View.GONE
                           // A new list object replaces the old one, so setUpAdapter(null) must
                           // build a new adapter around it.
                           commentsList = viewModel.createMessageList(responserv)
                            setUpAdapter(null)
                            return@observe
                        }
                        if(responserv.message != null){
                            viewModel.showToast("Error in Contacting Server Please Refresh",this)
                                return@observe
                        }
                    })
            }
    }

    @SuppressLint("NotifyDataSetChanged")
     fun setUpAdapter(comment : ReportCommentChatModel?){

        // A null argument means a full reload from commentsList, and a non-null one means a single
        // append.
        if(comment == null){
            commentAdapter = ReportCommentAdapter(commentsList)
            rvMainView.adapter = commentAdapter
            rvMainView.scrollToPosition(commentsList.size-1)

        }else{
            commentsList.add(comment)
            commentAdapter?.notifyDataSetChanged()
            rvMainView.scrollToPosition(commentsList.size-1)
        }


    }


}
