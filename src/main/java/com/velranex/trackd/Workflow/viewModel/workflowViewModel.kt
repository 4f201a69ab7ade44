/*
 * Backs the workflow screens: it builds JSON request bodies from the site id and api key held in
 * Global, passes them as strings to workflowRepository and hands back the repository's LiveData
 * for the caller to observe. Answer state lives in Global.ongoingPref under keys made of a
 * question or option id plus a suffix such as "image1", "scanUrl", "scanCodes", "attpath1" or
 * "attComment". setPrefilledQuestionsPref writes those keys from a submitted instance, and the
 * add*Answer and attachment readers later turn the same keys back into request JSON, so prefill
 * must run before they read. combineSteps merges a workflow's structure steps with its progressed
 * steps, and the permission checks read the current user's departments and tags from
 * Global.trakdDB and Global.loginPref.
 */
package com.velranex.trackd.Workflow.viewModel

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.velranex.trackd.Issues.NewIssue
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.GsonUtils
import com.velranex.trackd.Support.SupportMethods
import com.velranex.trackd.Support.SupportMethodsKotlin
import com.velranex.trackd.Workflow.model.AcceptRejectApi
import com.velranex.trackd.Workflow.model.Condition
import com.velranex.trackd.Workflow.model.DiscardResponse
import com.velranex.trackd.Workflow.model.Group
import com.velranex.trackd.Workflow.model.Question
import com.velranex.trackd.Workflow.model.Step
import com.velranex.trackd.Workflow.model.StepsProgressed
import com.velranex.trackd.Workflow.model.submitWorkflowResponse
import com.velranex.trackd.Workflow.model.workflowDetail
import com.velranex.trackd.Workflow.model.workflowListModel
import com.velranex.trackd.Workflow.model.workflowModel
import com.velranex.trackd.Workflow.repository.workflowRepository

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no LiveData or answer state of its own. Each API method returns the repository's LiveData,
 * and answers are kept in shared preferences that outlive this object.
 */
class workflowViewModel(workflowId: String) : ViewModel() {
    /**
     * Assigned only in the init block below, and read by the request builders and permission
     * checks for siteId and apikey.
     */
    var global: Global
    /**
     * Moves a video into "<external pictures dir>/<package name>/media/ucvideos/<filename>" by
     * copying its bytes and then deleting the source.
     */
    fun CopyVideotoTrakdfolder(sourcepath: String, filename: String, activity: Activity) {
        val external_dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val mediaVideoFolder = File(external_dir.toString() + "/" + activity
            .packageName + "/media/ucvideos")
        if (!mediaVideoFolder.exists()) {
            // When the folder can't be created, the method returns without copying and the source
            // file stays where it is.
            if (!mediaVideoFolder.mkdirs()) return
        }
        val sourceLocation = File(sourcepath)
        val targetLocation = File(mediaVideoFolder, filename)
        val `in`: InputStream
        val out: OutputStream
        try {
            `in` = FileInputStream(sourceLocation)
            // FileOutputStream truncates any existing file of the same name, so a second copy
            // under the same filename replaces the first.
            out = FileOutputStream(targetLocation)
            val buf = ByteArray(1024)
            var len: Int
            // read returns -1 at end of stream, so the loop copies chunks of up to 1024 bytes
            // until the whole file is written.
            while (`in`.read(buf).also { len = it } > 0) {
                out.write(buf, 0, len)
            }
            `in`.close()
            out.close()
            // The delete is reached only after both streams closed without an exception, so a
            // failed copy leaves the source in place.
            sourceLocation.delete()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the string unchanged to the database insert; no parsing happens here.
     */
    fun storeVideoData(vidData: String?) {
        Global.trakdDB.insertlargeMediaChecklist(vidData)
    }

    /**
     * A null or empty bloburl leaves the ImageView untouched. Otherwise the mime string is tested
     * by substring in this order and the first hit wins, so "docx" takes the doc icon. Any type
     * not matched by the tests falls through to the video icon.
     */
    fun chaneIconAttachemnt(iv: ImageView, bloburl: String) {
        if (!bloburl.isNullOrEmpty()) {
            val mimetype: String = NewIssue.getMimeTypenew(bloburl)
            if (mimetype.contains("doc")) {
                iv.setImageResource(R.drawable.issue_doc)
            } else if (mimetype.contains("txt")) {
                iv.setImageResource(R.drawable.issue_txt)
            } else if (mimetype.contains("ppt")) {
                iv.setImageResource(R.drawable.issue_ppt)
            } else if (mimetype.contains("pdf")) {
                iv.setImageResource(R.drawable.issue_pdf)
            } else if (mimetype.contains("xls") || mimetype.contains("xlsx") || mimetype
                    .contains("csv")
            ) {
                iv.setImageResource(R.drawable.issue_xls)
            } else if (mimetype.contains("jpeg") || mimetype.contains("png") || mimetype
                    .contains("jpg")
            ) {
                // Only these image types are fetched. fit() scales the remote image to the view's
                // size once the view has been laid out.
                Picasso.with(Global.context).load(bloburl).fit().into(iv)
            } else {
                iv.setImageResource(R.drawable.issue_vid)
            }
        }
    }

    /**
     * A missing key leaves the array unchanged, so empty slots are skipped instead of adding null
     * entries.
     */
    fun checkForImageUrl(imageid: String, urls: JSONArray) {
        val imageUrl: String? = Global.ongoingPref.getString(imageid, null)
        if (imageUrl != null) {
            urls.put(imageUrl)
        }
    }

    /**
     * Takes everything after the last dot as the type. For example, "scan.v2.jpg" gives ".jpg" and
     * then "jpg", and null or "" gives "".
     */
    fun getMimeTypenew(url: String?): String? {
        val extension: String
        // A non-empty url must contain a dot; otherwise lastIndexOf returns -1 and substring(-1)
        // throws.
        if (url != null && url.isNotEmpty()) {
            extension = url.substring(url.lastIndexOf("."))
        } else {
            extension = ""
        }
        return extension.replace(".", "")
    }

    /**
     * Queues media entries in the local database, choosing the table by file extension.
     */
    fun storeImageData(imageData: java.util.ArrayList<String>) {
        val messageFile: HashMap<String, String> =
            HashMap()
        for (i in 0 until imageData.size) {
            // "nil" marks an empty slot and is not stored.
            if (imageData[i] != "nil") {
                // png, jpg and jpeg files go to insertMediawithMetaData with status "0". Every
                // other extension goes to insertlargeMedia with msguid "dumy".
                if (getMimeTypenew(imageData[i])!!.contains("png") ||
                    getMimeTypenew(imageData[i])!!.contains("jpg") ||
                    getMimeTypenew(imageData[i])!!.contains("jpeg")
                ) {
                    messageFile["mediafile"] = imageData[i]
                    messageFile["status"] = "0"
                    val flupguidcandt: String = UUID.randomUUID().toString()
                    Global.trakdDB.insertMediawithMetaData(messageFile, null, "")
                } else {
                    messageFile["mediafile"] = imageData[i]
                    messageFile["msguid"] = "dumy"
                    Global.trakdDB.insertlargeMedia(messageFile)
                }
            }
        }
    }

    /**
     * Appends one group header view to groupview and fills it in. Because it appends, the last
     * index always refers to the header just created.
     */
    fun addGroupHeading(
        groupview: java.util.ArrayList<View>,
        step: Step,
        groupid: String,
        activity: Activity
    ) {
        val li = activity.layoutInflater
        groupview.add(li.inflate(R.layout.checklistgoupview, null))
        // The arrow is hidden, so this header acts only as a label and not as a collapsible
        // toggle.
        groupview[groupview.size - 1].findViewById<ImageView>(R.id.grouparrow).visibility = View.GONE
        // generateViewId gives an id that won't collide with ids from R, so the header can be
        // found again later.
        groupview[groupview.size - 1].id = View.generateViewId()
        groupview[groupview.size - 1].findViewById<TextView>(R.id.groupname)
            .setText(getGroupName(step.groups, groupid))
    }

    /**
     * Returns the name of the first group whose _id matches groupId. groupId is compiled as a
     * regular expression that must match the whole _id, which for a plain id amounts to equality.
     * Null entries are skipped, but a non-null group must have an _id. An empty list, a null id or
     * no match gives "".
     */
    fun getGroupName(
        groupArr: List<Group?>,
        groupId: String?
    ): String? {
        if (groupArr.size > 0 && groupId != null) {
            for (i in 0 until groupArr.size) {
                if (groupArr[i] != null && groupArr[i]!!._id!!.matches(groupId.toRegex())) {
                    return groupArr[i]!!.groupName
                }
            }
        }
        return ""
    }

    /**
     * Uses the same lookup as getGroupName but returns groupDescription, and "1" rather than ""
     * when nothing matches. Callers comparing against "" must account for that.
     */
    fun getGroupDesc(
        groupArr: List<Group?>,
        groupId: String?
    ): String? {
        if (groupArr.size > 0 && groupId != null) {
            for (i in 0 until groupArr.size) {
                if (groupArr[i] != null && groupArr[i]!!._id!!.matches(groupId.toRegex())) {
                    return groupArr[i]!!.groupDescription
                }
            }
        }
        return "1"
    }

    /**
     * Sends the serialized request to the repository; the LiveData emits the detail, or null, when
     * the call completes.
     */
    fun getWorkflowDetails(reqObj: JSONObject): LiveData<workflowDetail?> {
        return workflowRepository.getWorkflowDetais(reqObj.toString())
    }

    /**
     * Same pattern as getWorkflowDetails, for the list of completed workflows.
     */
    fun getWorkflowCompletedList(reqObj: JSONObject): LiveData<workflowListModel?> {
        return workflowRepository.getWorkflowCompletedListRep(reqObj.toString())
    }

    /**
     * Sends the assembled answers; the LiveData carries the server's submit response.
     */
    fun submitWorkflow(reqObj: JSONObject): LiveData<submitWorkflowResponse?> {
        return workflowRepository.submitWorkflow(reqObj.toString())
    }

    /**
     * Shows msg in a short toast.
     */
    fun ErrorInLoadingWorkflows(msg: String?, activity: Activity){
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Clears the mandatory-field error for fieldId. The card's view id was stored under fieldId +
     * "viewid" when the error was shown.
     */
    fun hideQuestionMandatoryMessage(fieldId: String, activity: Activity) {
        // -1 means no error view was registered for this field, so there is nothing to hide.
        val errorViewId = Global.ongoingPref.getInt(fieldId + "viewid", -1)
        if (errorViewId != -1) {
            // Any failure is ignored, for example when the id isn't in this activity's layout or
            // the view isn't a CardView. The text is hidden before the cast, so a non-card view
            // still loses its visible error.
            try {
                var errorTableView: View = activity.findViewById(errorViewId)
                var errorView = errorTableView.findViewById<TextView>(R.id.errorTextView)
                errorView.visibility = View.GONE
                (errorTableView as CardView).setCardBackgroundColor(Color.WHITE)
                errorView.text = ""
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Shows the chosen department or user as the selected state: white text on the selorange
     * background.
     */
    fun changeBackgroundAfterSelectingDeptUser(
        activity: Activity, tv_SelectDepartment: TextView, selectedValue: String


    ) {
        tv_SelectDepartment.setText(selectedValue)
        tv_SelectDepartment.setTextColor(activity.resources.getColor(R.color.white))
        tv_SelectDepartment.setBackgroundColor(activity.resources.getColor(R.color.selorange))
    }

    /**
     * Builds the list of assignees for the next step. For example, department users
     * [A(isuserfielduser "true"), B("false")] give [Any User, A].
     */
    fun checkForUsersInNextStep(nextStepDeptId: String): ArrayList<HashMap<String, String>> {
        val deptUsersList: java.util.ArrayList<HashMap<String, String>> =
            Global.trakdDB.getUsersWithSiteIdDeptId(Global.getSiteIdnew(), nextStepDeptId)
        val workflowUsers: java.util.ArrayList<HashMap<String, String>> = ArrayList()


        var workflowAny: HashMap<String, String> = HashMap()

        // A synthetic "Any User" entry with an empty userid always comes first, so the list is
        // never empty.
        workflowAny.put("isuserfielduser", "true")
        workflowAny.put("userid", "")
        workflowAny.put("name", "Any User")
        workflowUsers.add(workflowAny)

        // An empty department list gives the range 0..-1, which runs no iterations. Only maps
        // whose "isuserfielduser" is exactly "true" are copied.
        for (j in 0..deptUsersList.size - 1) {
            if (deptUsersList.get(j)["isuserfielduser"].equals("true")) {
                workflowUsers.add(deptUsersList.get(j))
            }
        }

        return workflowUsers
    }

    /**
     * Returns the departments in which the current user may start the first step. Full department
     * access yields all the step's departments. A step open to all departments yields the user's
     * own list, and this wins when both hold. Otherwise a step department is kept when it occurs
     * as a whole id in the string form of the user's department list. Only step 0 is read, so steps must be
     * non-empty and accessTo set.
     */
    fun checkForFirstStepDepts(workflowObj: workflowModel): List<String> {
        // A separate Global is built here for siteId; the global field is not used by this method.
        val global = Global(Global.context)
        var workflowDepts = workflowObj.steps[0].accessTo!!.departments
        var currentUserPermissionObj = Global.trakdDB
            .getCurrentUserPermDeptsnew(global.siteId, Global.loginPref.getString(
                "userid", ""))
        var userDeptArr: MutableList<String> = ArrayList<String>()
        // A missing "alldeptaccess" key becomes the string "null", which counts as not having full
        // access.
        val allowVar: String = currentUserPermissionObj["alldeptaccess"].toString()

        var deptAllow = false
        if (allowVar == "true") {
            // The cast keeps the step's own list object, so the caller receives the model's
            // departments list itself.
            userDeptArr = workflowDepts as MutableList<String>
            deptAllow = true
        }
        if (workflowObj.steps[0].accessTo!!.allDepartments) //  for add permission if all case are true
        {
            userDeptArr = ArrayList<String>()
            // A missing "departments" entry is parsed as "[]" and gives an empty list. Malformed
            // JSON throws JSONException out of the method.
            val userDeptJson = JSONArray(currentUserPermissionObj["departments"] ?: "[]")
            for (d in 0 until userDeptJson.length()) userDeptArr.add(userDeptJson.getString(d))
            deptAllow = true
        }
        if (!deptAllow) {
            // Step departments are tested in their own order, so the result keeps the step's
            // order.
            for (k in 0..workflowDepts.size - 1){
                if (SupportMethods.containsWholeId(currentUserPermissionObj["departments"].toString(), workflowDepts.get(k))
                ) userDeptArr.add(workflowDepts.get(k))
            }
        }
        return userDeptArr
    }

    /**
     * Builds the detail request. The same id is sent as "refId" when isWorkflowWithRefId is true
     * and as "_id" otherwise, never as both.
     */
    fun createDetailReqObj(workflowInstanceId: String?, isWorkflowWithRefId: Boolean): JSONObject{
        var reqObject = JSONObject()
        reqObject.put("siteId", global.siteId)
        reqObject.put("apiKey", global.apikey)

        if (isWorkflowWithRefId){
            reqObject.put("refId", workflowInstanceId)
        }
        else{
            reqObject.put("_id", workflowInstanceId)
        }

        return reqObject
    }

    @Throws(JSONException::class)
    fun addScanCodeAnswer(question: JSONObject) {
        val scanValues = JSONArray()
        val savedCodes = Global.ongoingPref.getStringSet(
            question.getString("_id") + "scanCodes",
            LinkedHashSet<String>()
        )
        // With no saved codes, "values" is left unset rather than set to an empty array. This
        // differs from the signature, picture and document builders, which always set it.
        if (savedCodes?.size!! > 0) {
            // The second read returns the same stored set as the one just checked.
            val scanCodes = Global.ongoingPref.getStringSet(
                question.getString("_id") + "scanCodes",
                LinkedHashSet<String>()
            )
            if (scanCodes != null) {
                val iterator = scanCodes.iterator()
                while (iterator.hasNext()) {
                    scanValues.put(iterator.next())
                }
            }
            question.put("values", scanValues)
        }
    }

    @Throws(JSONException::class)
    fun addDocumentAnswer(question: JSONObject, currentQuestion: Question) {
        val documentValues = JSONArray()
        val document1 = currentQuestion._id + "document1"
        val document2 = currentQuestion._id + "document2"
        val document3 = currentQuestion._id + "document3"
        checkForImageUrl(document1, documentValues)
        checkForImageUrl(document2, documentValues)
        checkForImageUrl(document3, documentValues)
        question.put("values", documentValues)
    }

    @Throws(JSONException::class)
    fun addSignatureAnswer(question: JSONObject) {
        val signatureValues = JSONArray()
        val scanUrl = Global.ongoingPref?.getString(question.getString("_id") + "scanUrl", "")
        if (scanUrl?.length!! > 0) {
            signatureValues.put(scanUrl)
        }
        question.put("values", signatureValues)
    }

    @Throws(JSONException::class)
    fun addPictureAnswer(question: JSONObject, currentQuestion: Question) {
        val pictureValues = JSONArray()
        val image1 = currentQuestion._id + "image1"
        val image2 = currentQuestion._id + "image2"
        val image3 = currentQuestion._id + "image3"
        checkForImageUrl(image1, pictureValues)
        checkForImageUrl(image2, pictureValues)
        checkForImageUrl(image3, pictureValues)
        question.put("values", pictureValues)
    }

    @Throws(JSONException::class)
    fun addCheckboxAnswer(question: JSONObject, currentQuestion: Question) {
        val checkedValues = JSONArray()
        for (i in 0 until currentQuestion.values!!.size) {
            if (Global.ongoingPref!!.getString(currentQuestion.values!![i]._id, "unchecked")
                    .equals("checked")
            ) {
                checkedValues.put(currentQuestion.values!![i].value)
            }
        }
        question.put("values", checkedValues)
    }

    /**
     * Posts a comment; the LiveData carries the refreshed workflow detail.
     */
    fun sendWorkflowComment(reqObj: JSONObject): LiveData<workflowDetail?>{
        return workflowRepository.sendWorkflowCommentRep(reqObj.toString())
    }

    /**
     * The only assignment of global. It runs during construction, so every method called on a
     * built instance sees it set.
     */
    init {
        global = Global(Global.context)
    }

    /**
     * The same request body goes to the accept endpoint when isAcceptApiCalled is true, and to the
     * reject endpoint otherwise.
     */
    fun acceptRejectWorkflowStep(
        reqObj: JSONObject,
        isAcceptApiCalled: Boolean
    ): LiveData<AcceptRejectApi?> {
        return if (isAcceptApiCalled) {
            workflowRepository.acceptWorkflowStep(reqObj.toString())
        } else
            workflowRepository.rejectWorkflowStep(reqObj.toString())
    }

    @Throws(JSONException::class)
    fun createDiscardReqObj(global: Global, workflowId: String): JSONObject {
        val reqObj = JSONObject()
        reqObj.put("apiKey", global.apikey)
        reqObj.put("siteId", global.siteId)
        reqObj.put("time", Global.getCurrTimeFormat(Global.svtimeFormat1))
        reqObj.put("_id", workflowId)
        return reqObj
    }

    /**
     * Discard, reassign and add-comment-in-submitted all return LiveData of DiscardResponse.
     */
    fun discardWorkflowApi(reqObj: JSONObject): LiveData<DiscardResponse?>{
        return workflowRepository.discardWorkflow(reqObj.toString())
    }

    fun reassignWorkflowApi(reqObj: JSONObject): LiveData<DiscardResponse?>{
        return workflowRepository.reassignWorkflow(reqObj.toString())
    }

    fun addCommentInSubmitted(reqObj: JSONObject): LiveData<DiscardResponse?>{
        return workflowRepository.addCommentInSubmittedRepository(reqObj.toString())
    }

    /**
     * Returns false with full department access. Otherwise it returns true unless deptid occurs as
     * a whole id in the string form of the user's department list.
     */
    fun isUserDeptRestricted(deptid: String): Boolean {
        var currentUserPermissionObj: java.util.HashMap<String, String?> = Global.trakdDB
            .getCurrentUserPermDeptsnew(global.siteId, Global.loginPref.getString(
                "userid", ""))
        // As in checkForFirstStepDepts, a missing key turns into the string "null" and so does not
        // grant access.
        val allowVar = currentUserPermissionObj["alldeptaccess"].toString()
        if (allowVar == "true") {
            return false
        }
        return !SupportMethods.containsWholeId(currentUserPermissionObj["departments"].toString(), deptid.toString())
    }

    /**
     * Returns false when any of userTags appears as a substring of the stored "userTags" string,
     * and true otherwise. An empty list or a null stored string gives true. For example, stored
     * "ops,qa" with ["qa"] gives false, and with ["hr"] gives true. Because the match is by
     * substring, "op" also matches "ops".
     */
    fun isUserUserTagRestricted(userTags: List<String>): Boolean {
        val stepUserTags = Global.loginPref.getString("userTags", "")
        if (userTags.size > 0) {
            for (k in 0 until userTags.size) {
                if (stepUserTags != null && stepUserTags.contains(userTags[k])) {
                    return false
                }
            }
            return true
        }
        return true
    }

    /**
     * Compares string forms, so a numeric id 42 and a stored userid "42" count as the same user
     * and return false. A missing userid defaults to "", which matches only an id whose string
     * form is empty.
     */
    fun isUserestricted(workflowuserid: Any): Boolean {
        val currentuserId: String? = Global.loginPref.getString("userid","")
        Global.trakdDB
            .getCurrentUserPermDeptsnew(global.siteId, Global.loginPref.getString(
                "userid", ""))
        return if (currentuserId != null && currentuserId == workflowuserid.toString())
        {
            false
        } else true
    }

    /**
     * Only for a workflow opened from an instance. It finds the progressed entry whose stepId
     * equals step._id, then the question whose _id equals quesId, and writes that answer into
     * ongoingPref under the same keys the answer builders and attachment readers read. Writes
     * depend on the question type, followed by the attachment comment, the attachment images and
     * the additional comments. apply writes to disk in the background and commit writes at once,
     * but both update the in-memory preferences immediately.
     */
    fun setPrefilledQuestionsPref(step: Step, quesId: String, questionObj: Question, isWorkFlowFromInstance: Boolean, workflowDetailObj: workflowDetail?,) {
        if (isWorkFlowFromInstance){
            // One try covers everything. Any exception, such as a null workflowDetailObj or values
            // that aren't a list in a cast below, stops the remaining writes silently, and writes
            // already made are kept.
            try {
                if (workflowDetailObj!!.workflow.steps_progressed.size > 0) {
                    for (i in 0..workflowDetailObj.workflow.steps_progressed.size - 1) {
                        if (workflowDetailObj.workflow.steps_progressed.get(i).stepId == step._id) {
                            for (j in 0..workflowDetailObj.workflow.steps_progressed.get(i).questions.size - 1) {
                                if (workflowDetailObj.workflow.steps_progressed.get(i).questions.get(j)._id == quesId) {
                                    // Answer values are skipped when they are null or their string
                                    // form is empty. The attachment comment, images and comments
                                    // below are still processed.
                                    if (workflowDetailObj.workflow.steps_progressed.get(i).questions[j]._id != null && workflowDetailObj.workflow.steps_progressed.get(i).questions.get(
                                            j
                                        ).values != null && workflowDetailObj.workflow.steps_progressed.get(
                                            i
                                        ).questions.get(j).values.toString().length > 0
                                    ) {

                                        if (workflowDetailObj.workflow.steps_progressed.get(i).questions.get(
                                                j
                                            ).type.equals("checkbox")
                                        ) {
                                            // Saved checkbox values are matched to options by
                                            // value. Each matching option's _id gets "checked" for
                                            // addCheckboxAnswer, and the question id is marked
                                            // too. For example, options o1 "Yes" and o2 "No" with
                                            // saved ["No"] mark o2.
                                            val selectedelements =
                                                workflowDetailObj.workflow.steps_progressed.get(i).questions[j].values as java.util.ArrayList<*>
                                            for (k in 0 until selectedelements.size) {
                                                if (questionObj.values != null && questionObj.values!!.size > 0) {
                                                    for (l in 0 until questionObj.values!!.size) {
                                                        if (questionObj.values!![l].value == selectedelements[k]) {
                                                            Global.ongoingPref.edit().putString(
                                                                questionObj.values!![l]._id,
                                                                "checked"
                                                            ).apply()
                                                            Global.ongoingPref.edit().putString(
                                                                workflowDetailObj.workflow.steps_progressed.get(
                                                                    i
                                                                ).questions.get(j)._id, "checked"
                                                            ).apply()
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (workflowDetailObj.workflow.steps_progressed.get(i).questions.get(
                                                j
                                            ).type.equals("picture")
                                        ) {
                                            // The k-th URL goes to "<question _id>image(k+1)", so
                                            // two URLs fill image1 and image2. The question id is
                                            // flagged "fromInstance" on each pass.
                                            // addPictureAnswer reads only three slots.
                                            val selectedelements =
                                                workflowDetailObj.workflow.steps_progressed.get(i).questions[j].values as java.util.ArrayList<*>
                                            for (k in 0 until selectedelements.size) {
                                                Global.ongoingPref.edit().putString(
                                                    questionObj._id, "fromInstance"
                                                ).apply()
                                                Global.ongoingPref.edit().putString(
                                                    questionObj._id + "image" + (k + 1),
                                                    selectedelements[k] as String
                                                ).apply()
                                            }
                                        } else if (workflowDetailObj.workflow.steps_progressed.get(i).questions.get(
                                                j
                                            ).type.equals("signature")
                                        ) {
                                            // The flag goes under an "isFromInstance" key, so the
                                            // question id itself can carry the final "saved"
                                            // state.
                                            Global.ongoingPref.edit().putString(
                                                questionObj._id + "isFromInstance", "fromInstance"
                                            ).apply()
                                            val selectedelements =
                                                workflowDetailObj.workflow.steps_progressed.get(i).questions[j].values as java.util.ArrayList<String?>
                                            // The first URL is written under the question id,
                                            // "scanUrl" (read by addSignatureAnswer) and "path".
                                            // The question id is then overwritten with "saved", so
                                            // its final value is "saved", not the URL.
                                            if (selectedelements.size > 0) {
                                                Global.ongoingPref.edit().putString(
                                                    workflowDetailObj.workflow.steps_progressed.get(
                                                        i
                                                    ).questions.get(j)._id,
                                                    selectedelements[0]
                                                ).apply()
                                                Global.ongoingPref.edit().putString(
                                                    (workflowDetailObj.workflow.steps_progressed.get(
                                                        i
                                                    ).questions[j]._id.toString() + "scanUrl"),
                                                    selectedelements[0]
                                                ).commit()
                                                Global.ongoingPref.edit()
                                                    .putString(
                                                        workflowDetailObj.workflow.steps_progressed.get(
                                                            i
                                                        ).questions[j]._id + "path",
                                                        selectedelements[0]
                                                    ).apply()
                                                Global.ongoingPref.edit().putString(
                                                    workflowDetailObj.workflow.steps_progressed.get(
                                                    i
                                                ).questions.get(j)._id, "saved").commit()
                                            }
                                        } else if (workflowDetailObj.workflow.steps_progressed.get(i).questions.get(
                                                j
                                            ).type.equals("scanCode")
                                        ) {
                                            Global.ongoingPref.edit().putString(
                                                questionObj._id + "isFromInstance",
                                                "fromInstance"
                                            ).apply()
                                            val selectedelements =
                                                workflowDetailObj.workflow.steps_progressed.get(i).questions[j].values as java.util.ArrayList<String>
                                            // LinkedHashSet keeps the list order and drops
                                            // duplicate codes before the set is stored for
                                            // addScanCodeAnswer.
                                            val scanCodeStringSet: MutableSet<String> =
                                                LinkedHashSet(selectedelements)
                                            Global.ongoingPref.edit()
                                                .putStringSet(
                                                    questionObj._id + "scanCodes",
                                                    scanCodeStringSet
                                                ).apply()
                                            Global.ongoingPref.edit().putString(
                                                questionObj._id, "saved").
                                            apply()
                                        } else if (workflowDetailObj.workflow.steps_progressed.get(i).questions.get(
                                                j
                                            ).type.equals("document")
                                        ) {
                                            // Same slot scheme as pictures, using
                                            // document1..documentN for addDocumentAnswer.
                                            val selectedelements =
                                                workflowDetailObj.workflow.steps_progressed.get(i).questions[j].values as java.util.ArrayList<*>
                                            for (k in 0 until selectedelements.size) {
                                                Global.ongoingPref.edit().putString(
                                                    questionObj._id, "fromInstance"
                                                ).apply()
                                                Global.ongoingPref.edit().putString(
                                                    questionObj._id + "document" + (k + 1),
                                                    selectedelements[k] as String
                                                ).apply()
                                            }
                                        } else if (workflowDetailObj.workflow.steps_progressed.get(i).questions.get(
                                                j
                                            ).type.equals("rating")
                                        ) {
                                            // A rating is stored as the string form of its values.
                                            val selectedelements =
                                                workflowDetailObj.workflow.steps_progressed.get(i).questions[j].values
                                            if (selectedelements != null) {
                                                Global.ongoingPref.edit().putString(
                                                    questionObj._id, selectedelements.toString()
                                                ).apply()
                                            }
                                        } else {
                                            // Any other type stores the string form of its values
                                            // under the question id.
                                            Global.ongoingPref.edit().putString(
                                                workflowDetailObj.workflow.steps_progressed.get(
                                                    i
                                                ).questions.get(j)._id,
                                                workflowDetailObj.workflow.steps_progressed.get(
                                                    i
                                                ).questions.get(j).values.toString()
                                            )
                                                .apply()
                                        }

                                    }
                                    // Only a non-empty attachment comment is stored, under
                                    // "<question _id>attComment" for getCommentsOfQuestion.
                                    try {
                                        if (workflowDetailObj.workflow.steps_progressed.get(
                                                i
                                            ).questions.get(j).attComment != null && workflowDetailObj.workflow.steps_progressed.get(
                                                i
                                            ).questions.get(j).attComment!!.length > 0
                                        ) {
                                            Global.ongoingPref.edit().putString(
                                                workflowDetailObj.workflow.steps_progressed.get(
                                                    i
                                                ).questions.get(j)._id + "attComment",
                                                workflowDetailObj.workflow.steps_progressed.get(
                                                    i
                                                ).questions.get(j).attComment
                                            ).commit()
                                        }
                                    } catch (e: java.lang.Exception) {
                                        // do nothing
                                    }
                                    // Each attached URL is written to both "attpathN" and
                                    // "atturlN" with N starting at 1. getAttachmentsOfQuestion and
                                    // getAttachmentPathForSyncing read slots 1 to 3.
                                    if (workflowDetailObj.workflow.steps_progressed.get(i).questions.get(
                                            j
                                        ).attImage != null && workflowDetailObj.workflow.steps_progressed.get(
                                            i
                                        ).questions.get(j).attImage.toString().length > 0
                                    ) {
                                        try {
                                            val attImages =
                                                workflowDetailObj.workflow.steps_progressed.get(i).questions.get(j).attImage as java.util.ArrayList<String?>
                                            if (attImages != null) {
                                                if (attImages.size > 0) {
                                                    for (k in attImages.indices) {
                                                        Global.ongoingPref.edit().putString(
                                                            workflowDetailObj.workflow.steps_progressed.get(
                                                                i
                                                            ).questions.get(j)._id + "attpath" + (k + 1),
                                                            attImages[k].toString()
                                                        ).commit()
                                                        Global.ongoingPref.edit().putString(
                                                            workflowDetailObj.workflow.steps_progressed.get(
                                                                i
                                                            ).questions.get(j)._id + "atturl" + (k + 1),
                                                            attImages[k].toString()
                                                        ).commit()
                                                    }
                                                }
                                            }
                                        } catch (e: java.lang.Exception) {
                                        }
                                    }
                                    // The comment list is stored as a single Gson JSON string
                                    // under "<question _id>additionalComment".
                                    if (workflowDetailObj.workflow.steps_progressed.get(i).questions.get(
                                            j
                                        ).comments != null && workflowDetailObj.workflow.steps_progressed.get(
                                            i
                                        ).questions.get(j).comments!!.size > 0
                                    ) {
                                        try {
                                            val commentList = Gson().toJson(
                                                workflowDetailObj.workflow.steps_progressed.get(i).questions.get(j).comments
                                            )
                                            Global.ongoingPref.edit().putString(
                                                workflowDetailObj.workflow.steps_progressed.get(
                                                    i
                                                ).questions.get(j)._id + "additionalComment",
                                                commentList
                                            ).apply()
                                        } catch (e: java.lang.Exception) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: java.lang.Exception){

            }
        }
    }

    @Throws(JSONException::class)
    fun createReAssignReqObject(userId: String, stepId: String?, workflowId: String?): JSONObject {
        val reqObj = JSONObject()
        reqObj.put("apiKey", global.apikey)
        reqObj.put("time", Global.getCurrTimeFormat(Global.svtimeFormat1))
        reqObj.put("toUserId", userId)
        reqObj.put("stepId", stepId)
        reqObj.put("siteId", global.siteId)
        reqObj.put("_id", workflowId)

        return reqObj
    }

    /**
     * Builds the add-comment request for one submitted question, wrapped in a one-element
     * "questions" array. "type" is left out when null.
     */
    fun createAddCommentToSubmittedQuestionReqObject(
        workflowId: String,
        stepId: String,
        quesId: String,
        commentToSend: String,
        type: String?
    ): JSONObject {
        val reqObj = JSONObject()
        reqObj.put("apiKey", global.apikey)
        reqObj.put("siteId", global.siteId)
        reqObj.put("workflowId", workflowId)
        reqObj.put("stepId", stepId)
        reqObj.put("time", Global.getCurrTimeFormat(Global.svtimeFormat1))

        val questionsArr = JSONArray()
        val questionObj = JSONObject()
        questionObj.put("_id", quesId)
        questionObj.put("comment", commentToSend)
        if (type != null) {
            questionObj.put("type", type)
        }

        questionsArr.put(questionObj)
        reqObj.put("questions", questionsArr)

        return reqObj
    }

    /**
     * Returns 1 for valid, 2 for too short (under 7 characters), 3 for too long (over 15), and 0
     * for null or a pattern mismatch. For example, "12345" gives 2, "+1234567" gives 1, "123-4567"
     * gives 0, and "123456789012345" (15 digits) gives 0 because the pattern allows at most 14
     * digits.
     */
    fun checkForValidPhone(phone: String?): Int {
        if (phone != null) {
            // The length codes are checked first, so they take precedence over the pattern.
            if (phone.length < 7) {
                return 2
            } else if (phone.length > 15) {
                return 3
            } else {
                // An optional leading "+" followed by 6 to 14 digits only.
                val phonePattern = "^[+]{0,1}[0-9]{6,14}$"
                val pattern = Pattern.compile(phonePattern)
                val matcher = pattern.matcher(phone)
                return if (matcher.matches()) {
                    1
                } else 0
            }
        }
        return 0
    }

    fun checkForValidEmail(email: String?): Boolean {
        // The local part is runs of letters, digits and _+&*- joined by single dots. After "@"
        // come one or more labels, each ending in a dot, then a top-level part of 2 to 7 letters.
        val pattern =
            Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\.[a-zA-Z0-9_+&*-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$")
        val mat = pattern.matcher(email)
        return mat.matches()
    }

    /**
     * Rebuilds structure steps to show what was actually progressed. Each step's questions are
     * replaced by the structure questions found for its progressed questions, in progressed order.
     */
    fun combineSteps(
        structureSteps: ArrayList<Step>?,
        stepPrepgressed: ArrayList<StepsProgressed>?
    ): ArrayList<Step>?  {

        var presentQuestions: ArrayList<Question>
        var listOfStepsToCombine: ArrayList<Step> = ArrayList()
        var progressedSize: Int = 0

        val gson = GsonUtils.getGson()

        // If either list is null, structureSteps is returned as it is.
        if (structureSteps == null || stepPrepgressed == null) {
            return structureSteps
        } else {
            progressedSize = stepPrepgressed.size
            try {
                for (i in 0 until structureSteps.size) {
                    // Steps past the number of progressed entries are added unchanged. For
                    // example, structure [A, B, C] with progressed [A, B] rebuilds A and B and
                    // appends C.
                    if (progressedSize <= i) {
                        listOfStepsToCombine.add(structureSteps.get(i))
                    } else {
                        // the progressed entry of a step is searched from the step's own position onwards
                        for (p in i until stepPrepgressed.size) {
                            if (structureSteps.get(i)._id == stepPrepgressed.get(p).stepId) {
                                // Rebuilt questions follow the order of the progressed questions,
                                // not the structure order.
                                presentQuestions = ArrayList()
                                for (j in stepPrepgressed.get(p).questions.indices) {
                                    var isQuesInStructure = false
                                    for (k in structureSteps.get(i).questions.indices){
                                        if  (stepPrepgressed.get(p).questions[j]._id == structureSteps.get(i).questions.get(k)._id){
                                            // A conditional structure question is not added here.
                                            // It still counts as found, and appears only when its
                                            // parent pulls it in through its conditions.
                                            if (structureSteps.get(i).questions.get(k).conditionId.isNullOrEmpty()) {
                                                // a primary question keeps being looked up in the rest of the structure
                                                if (stepPrepgressed.get(p).questions.get(j).isPrimary == true) continue
                                                // The parent is followed at once by its conditional
                                                // questions, listed in structure order.
                                                presentQuestions.add(structureSteps.get(i).questions.get(k))
                                                if (structureSteps.get(i).questions.get(k).conditions != null && structureSteps.get(i).questions.get(
                                                        k
                                                    ).conditions.size > 0
                                                ) {
                                                    presentQuestions.addAll(
                                                        getAllConditionalQues(
                                                            structureSteps.get(i).questions,
                                                            structureSteps.get(i).questions.get(k).conditions
                                                        )
                                                    )
                                                }
                                            }
                                            isQuesInStructure = true
                                            break
                                        }
                                    }

                                    // Fallback for a progressed id that contains a structure id as
                                    // a substring, such as "q1_copy" containing "q1". The
                                    // progressed copy has its "values" removed before merging, so
                                    // the merged question's values come only from the structure
                                    // question.
                                    if (!isQuesInStructure){
                                        for (question in structureSteps.get(i).questions){
                                            if (stepPrepgressed.get(p).questions[j]._id!!.contains(question._id!!)){
                                                var question1 = JSONObject(gson.toJson(stepPrepgressed.get(p).questions[j]))

                                                question1.remove("values")
                                                var question2 = JSONObject(gson.toJson(question))
                                                var combinedJsonObj =
                                                    SupportMethodsKotlin().mergeTwoJSONObjects(question2, question1)
                                                var combinedQuestionObj = gson.fromJson<Question>(combinedJsonObj.toString(), Question::class.java)
                                                presentQuestions.add(combinedQuestionObj)
                                            }
                                        }
                                    }
                                }
                                // The structure step is changed in place, so the caller's
                                // structureSteps list holds the rebuilt questions too.
                                structureSteps.get(i).questions = presentQuestions


                                listOfStepsToCombine.add(structureSteps.get(i))
                                break
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // On any exception, the steps combined so far are returned.
                Log.e("sdfs", "dafssf")
            }
        }

        return listOfStepsToCombine
    }

    /**
     * Returns, in structure order, every question whose conditionId equals the _id of one of the
     * conditions. An empty list on either side gives an empty result. A condition with a null _id
     * matches questions whose conditionId is null.
     */
    fun getAllConditionalQues(
        structQuest: ArrayList<Question>,
        conditions: ArrayList<Condition>

    ): ArrayList<Question> {

        var conditionalQues: ArrayList<Question> = ArrayList()
        if (structQuest.size == 0) {
            return conditionalQues
        } else if (conditions.size == 0) {
            return conditionalQues
        } else {
            var condIds: ArrayList<String?> = ArrayList()

            for (i in conditions) {
                condIds.add(i._id)
            }
            for (x in structQuest) {
                if (condIds.contains(x.conditionId)) {
                    conditionalQues.add(x)
                }
            }
            return conditionalQues
        }
    }

    @Throws(JSONException::class)
    fun createPreviousWorkflowDetailObj(structId: String): JSONObject {
        val reqObj = JSONObject()
        reqObj.put("siteId", global.siteId)
        reqObj.put("structureId", structId)
        reqObj.put("time", Global.getCurrTimeFormat((Global.svtimeFormat1)))
        reqObj.put("apiKey", global.apikey)
        return reqObj
    }

    fun getPreviousSubmitted(reqObj: JSONObject): LiveData<workflowDetail?> {
        return workflowRepository.getPreviousSubmittedDetails(reqObj.toString())
    }

    /**
     * Fills the caller's map with questionId mapped to the string form of its values for every
     * "meterReading" question. A later step overwrites an earlier one with the same id. Questions
     * with null values or null ids are skipped, and an exception leaves the map partly filled.
     */
    fun populateMeterReadingMap(
        previousWorkflowObj: workflowDetail,
        meterReadingQuestionList: HashMap<String, String>
    ) {
       try{

        previousWorkflowObj.workflow.let { workflowObj ->
            val stepsProgressed = workflowObj.steps_progressed
            if (stepsProgressed != null) {
                if (stepsProgressed.size > 0) {
                    for (i in 0 until stepsProgressed.size) {
                        for (j in 0 until stepsProgressed[i].questions.size) {
                            val question = stepsProgressed[i].questions[j]
                            when (question.type) {
                                "meterReading" -> {
                                    if (question.values != null) {
                                        question._id?.let { questionId ->
                                            meterReadingQuestionList.put(
                                                questionId,
                                                question.values.toString()
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        }catch (e:java.lang.Exception){}
    }

    /**
     * For each slot 1 to 3 whose "attpathN" is saved, adds the matching "atturlN". Empty slots are
     * skipped, so the array can have fewer than three entries.
     */
    fun getAttachmentsOfQuestion(quesId: String): JSONArray {
        val ret = JSONArray()
        if (Global.ongoingPref.getString(
                quesId + "attpath1",
                "NotSaved"
            ) != "NotSaved"
        ) {
            ret.put(
                Global.ongoingPref.getString(
                    quesId + "atturl1",
                    "NotSaved"
                )
            )
        }
        if (Global.ongoingPref.getString(
                quesId + "attpath2",
                "NotSaved"
            ) != "NotSaved"
        ) {
            ret.put(
                Global.ongoingPref.getString(
                    quesId + "atturl2",
                    "NotSaved"
                )
            )
        }
        if (Global.ongoingPref.getString(
                quesId + "attpath3",
                "NotSaved"
            ) != "NotSaved"
        ) {
            ret.put(
                Global.ongoingPref.getString(
                    quesId + "atturl3",
                    "NotSaved"
                )
            )
        }
        return ret
    }

    /**
     * Appends the saved "attpath1".."attpath3" values to the caller's list for upload, skipping
     * unsaved slots. Entries already in the list are kept.
     */
    fun getAttachmentPathForSyncing(
        uploadedImagePath: java.util.ArrayList<String>,
        quesId: String
    ) {
        if (Global.ongoingPref.getString(
                quesId + "attpath1",
                "NotSaved"
            ) != "NotSaved"
        ) {
            Global.ongoingPref.getString(quesId + "attpath1", "NotSaved")
                ?.let { uploadedImagePath.add(it) }
        }
        if (Global.ongoingPref.getString(
                quesId + "attpath2",
                "NotSaved"
            ) != "NotSaved"
        ) {
            Global.ongoingPref.getString(quesId + "attpath2", "NotSaved")
                ?.let { uploadedImagePath.add(it) }
        }
        if (Global.ongoingPref.getString(
                quesId + "attpath3",
                "NotSaved"
            ) != "NotSaved"
        ) {
            Global.ongoingPref.getString(quesId + "attpath3", "NotSaved")
                ?.let { uploadedImagePath.add(it) }
        }
    }

    /**
     * True when question j of step i starts a new group: it has a non-empty groupId, and it is
     * either first in the step or the question before it has no group or a different one. For
     * example, groups [g1, g1, g2] give true, false, true. A question without a group gives false.
     */
    fun checkForGroupInFutureStep(i: Int, j: Int, workflowObj: workflowModel?
    ): Boolean {

        var groupIdInCurrentStep: String? = workflowObj?.steps?.get(i)?.questions?.get(j)?.groupId
        var groupIdInPreviousStep: String? = null

        if (groupIdInCurrentStep != null && groupIdInCurrentStep.length > 0) {

            // For j == 0 there is no previous question, so a grouped first question always gets a
            // heading.
            if (workflowObj != null && j != 0) {
                groupIdInPreviousStep =
                     workflowObj.steps[i]!!.questions!![j-1]?.groupId
            }
            if (groupIdInPreviousStep != null && groupIdInPreviousStep.length > 0) {
                if (groupIdInPreviousStep == groupIdInCurrentStep) {
                    return false
                } else
                    return true
            } else
                return true
        }
        return false
    }

    /**
     * Returns the saved attachment comment, or "" when none is stored.
     */
    fun getCommentsOfQuestion(quesId: String): String {
        var ret = ""
        ret = if (Global.ongoingPref.getString(
                quesId + "attComment",
                "noValue"
            ) != "noValue"
        ) {
            "" + Global.ongoingPref.getString(
                quesId + "attComment",
                "noValue"
            )
        } else {
            ""
        }
        return ret
    }

    /**
     * Only questions with a non-null conditionId are added; an empty string still counts.
     */
    fun updateQuestionConditionsMap(questionObj: Question) {
        if (questionObj.conditionId != null) {
            Global.questionsWithConditionId.add(questionObj)
        }
    }

    /**
     * Counts questions with a null or empty conditionId whose type is not "label", and returns the
     * count as a string. For example, [text, label, checkbox with conditionId "c1", rating with
     * ""] gives "2". An empty list gives "0".
     */
    fun getQuestionsLengthIgnoreConditions(quesList: List<Question>
    ): String {
        var length = 0
        try {
            if (quesList.size <= 0) {
                return "0"
            }
            for (i in 0 until quesList.size) {

                if ((quesList.get(i)!!.conditionId == null || quesList.get(i)!!.conditionId.equals(
                        ""
                    )
                    ) && !(quesList.get(i)!!.type.equals("label"))
                ) {
                    length++
                }
            }
        } catch (e: Exception) {
        }
        return length.toString()
    }

    /**
     * Same heading rule as checkForGroupInFutureStep, applied to the questions of progressed step
     * i of a submitted workflow.
     */
    fun checkForGroupHeadingInSubmittedStep(i: Int, jk: Int, workflowDetailObj: workflowDetail?
    ): Boolean {

         var groupIdInCurrentStep =
            workflowDetailObj?.workflow?.steps_progressed?.get(i)?.questions?.get(jk)?.groupId
            var groupIdInPreviousStep: String? = null

        if (groupIdInCurrentStep != null) {
            if (groupIdInCurrentStep.length > 0) {

                if (jk != 0) {
                    groupIdInPreviousStep =
                        workflowDetailObj?.workflow?.steps_progressed?.get(i)?.questions
                            ?.get(jk-1)?.groupId
                }
                if (groupIdInPreviousStep != null) {
                    if (groupIdInPreviousStep.length > 0) {

                        if (groupIdInPreviousStep == groupIdInCurrentStep) {
                            return false

                        } else return true

                    } else return true

                } else return true

            }
        }

        return false
    }

    /**
     * Queues a PDF export of workflowId with the system DownloadManager and returns its download
     * id. The file "<title>.pdf" is saved to the public Downloads folder.
     */
    fun downloadPdf(context: Context, workflowId: String, withOutComment: Int, title: String): Long {
        val global = Global(context)
        val fileName = title + ".pdf"
        var basicUrlString = Global.formatLink(Global.downloadWorkflowPdf) + "?apikey=" + global.apikey +
                "&workflowId=" + workflowId + "&siteId=" + global.siteId
        // Only the value 1 adds no_comments=1; any other value keeps the comments.
        if (withOutComment == 1) {
            basicUrlString = basicUrlString + "&no_comments=1"
        }
        val downloadManager = context.getSystemService(DownloadManager::class.java)
        return try {
            // Allows Wi-Fi or mobile data, and shows a notification that stays after completion.
            val request = DownloadManager.Request(Uri.parse(basicUrlString))
                .setMimeType("application/pdf")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                .setTitle(fileName)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            // The returned id can be used to query the download. Any exception gives 0L instead.
            downloadManager.enqueue(request)
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }

}
