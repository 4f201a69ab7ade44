/*
 * Loads one submitted checklist report, turns it and its schema into observable fields for a
 * data-bound screen, and builds the update payloads for reviewing it. getReportDetailsVm shows the
 * progress bar and returns the repository LiveData. The caller passes the result to
 * processReportDetails, which stores it in reportDetails and runs processData. processData fills
 * the schema lookup maps, sets the review states and scores, and annotates each custom value with
 * position, group, image and description. reviewChecklist and reviewChecklistQuestion later read
 * those annotated values to send scores and comments back through
 * ReportViewRepository.callUpdateApi.
 */
package com.velranex.trackd.reports

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.TrakdDB
import com.velranex.trackd.Support.SupportMethods
import java.math.RoundingMode
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

class ReportViewViewModel : ViewModel() {
    /**
     * Bound progress-bar flag: getReportDetailsVm sets it true and processReportDetails sets it
     * false.
     */
    var pbVisbility = ObservableField<Boolean>(false)
    var allowReviewScoringObs = ObservableField<Boolean>(false)
    var allowReviewScoringEditObs = ObservableField<Boolean>(false)
    var allowQuestionReviewEditObs = ObservableField<Boolean>(false)
    /**
     * Review state code set in processData: 0 not reviewed, 1 reviewed, 2 review window passed
     * without a review, 3 window passed after a review.
     */
    var alreadyReviewedObs = ObservableField<Int>(0)
    var scheduleName = ObservableField<String>("")
    var toogleField = ObservableField<String>("")
    var scheduleDesc = ObservableField<String>("(No Description)")
    var checklistDesc = ObservableField<String>("(No Description)")
    var checklistId = ObservableField<String>("")
    var flagsRaised = ObservableField<String>("0")
    var gpsCoordinates = ObservableField<String>("NA")
    var deptAssigned = ObservableField<String>("-")
    var scheduleplan = ObservableField<String>("-")
    var siteCode = ObservableField<String>("NA")
    var sitename = ObservableField<String>("NA")
    var location = ObservableField<String>("NA")
    var timetaken = ObservableField<String>("NA")
    var reviewedtimes = ObservableField<String>("0")
    /**
     * Lookup from the scheduleType code in the report to its label, filled in processData for the
     * five known codes.
     */
    var scheduleTypes = HashMap<String,String>()
    var reportName = ObservableField("")
    var submittedTime = ObservableField("")
    var submittedBy = ObservableField("")
    var errorTextVisbility = ObservableField(false)
    var errorText = ObservableField("")
    var normalPercentScoreObser = ObservableField("")
    var normalObtainedScoreObser = ObservableField("")
    var normalTotalScoreObser = ObservableField("")
    var reviewPercentScoreObser = ObservableField("")
    var reviewObtainedScoreObser = ObservableField("")
    var reviewTotalScoreObser = ObservableField("")
    var avgGroupScoreObserv = ObservableField("")
    var enableScoring = ObservableField<Boolean>(false)
    /**
     * Schema field id to its schema JSON object, used to find each answered value's refImage and
     * description.
     */
    var checkStruCustVal= HashMap<String,JSONObject>()
    /**
     * Field id to the last display position given to it or to its latest conditional child.
     * Nothing in this class clears this map or the two maps beside it, so each processData call
     * adds to what earlier calls stored.
     */
    var reportCustValPos = HashMap<String,Double>()
    /**
     * Condition id to the id of the schema field that owns that condition, used to place
     * conditional values after their parent.
     */
    var conditionFieldIdMap = HashMap<String,String>()
    /**
     * Report type schema, taken from the response or the local database. It stays null when
     * neither source parses.
     */
    var reportObj:JSONObject?=null
    lateinit var response:LiveData<ReportViewResponserv>

    /**
     * Kept as strings because processData fills them with toString() of the coordinate entries.
     */
    var lat ="0.0"
    var lng ="0.0"
    lateinit var reportCustValues: JSONArray

    /**
     * Carries the index of a value with an empty score so the screen can scroll to it after
     * reviewChecklist fails validation.
     */
    val todoLiveData = MediatorLiveData<scrollIntPosition>()

    /**
     * Replaced by processReportDetails before processData runs. isReviewExpired and
     * permissionToReview read this field, not the processData argument.
     */
    var reportDetails = Reportrv()

    var global = Global(Global.context)

    /**
     * Mirrors alreadyReviewedObs as a boolean; every custom value's isReviewModified is set to its
     * negation.
     */
    var alreadyReviewed = false

    /**
     * Shows the progress bar before the request. processReportDetails is expected to hide it once
     * the caller feeds the response back in.
     */
    fun getReportDetailsVm(apiKey:String,siteId:String,reportId:String,context:Context,appVersion:String): LiveData<ReportViewResponserv> {
        notifyBooleanDataChange(pbVisbility,true)
        return ReportViewRepository.getReportDetailsRep(apiKey,siteId,reportId,appVersion)
    }


    /**
     * Sends the caller-built params unchanged; the returned LiveData comes straight from the
     * repository.
     */
    fun resolveFlag(params:JSONObject):LiveData<updateResponse>{
       return ReportViewRepository.callUpdateApi(params)

    }


    fun callShareApi(jsonObject: String): LiveData<shareChecklistModel> {
        return ReportViewRepository.callshareChecklist(jsonObject)
    }

    /**
     * Builds a single-question review payload and posts it through the same update API used for
     * whole-report reviews.
     */
    fun reviewChecklistQuestion(reportId:String,value: CustomValuerv,commentadded:String): LiveData<updateResponse> {
       val updateObj =  createAddIndividualCommentReqObj(reportId,value,commentadded)
       return ReportViewRepository.callUpdateApi(updateObj)
    }

    /**
     * Produces {apiKey, siteId, reportId, appVersion, update:{questionReviewed:{time,
     * customValues:[{_id, isReviewModified:"true", comment}]}}}. Unlike reviewChecklist, it takes
     * the key, site and version from the shared Global instance rather than from parameters.
     */
    fun createAddIndividualCommentReqObj(
        reportId: String,
        value: CustomValuerv,
        commentadded: String): JSONObject {
        var singleReviewUpdateObj = JSONObject()
        var reviewedObj = JSONObject()
        var customValueArray = JSONArray()
        var customSingleCustVal = JSONObject()
        customSingleCustVal.put("_id",value._id)
        customSingleCustVal.put("isReviewModified","true")
        customSingleCustVal.put("comment",commentadded)
        customValueArray.put(customSingleCustVal)
        reviewedObj.put("time", Global.getCurrTimeFormat(Global.svtimeFormat1))
        reviewedObj.put("customValues",customValueArray)
        singleReviewUpdateObj.put("questionReviewed",reviewedObj)

        var updateObject = JSONObject()
        updateObject.put("apiKey", global.apikey)
        updateObject.put("siteId",global.siteId)
        updateObject.put("reportId",reportId)
        updateObject.put("appVersion",global.versionName)
        updateObject.put("update", singleReviewUpdateObj)
        return updateObject
    }

    /**
     * Checks each custom value's obtainedScore before sending a whole-report review. If every
     * score is present, it posts a markAsReviewed update with the comment, the current time and
     * each value's id, scores and comment. Otherwise it returns null and no request is made.
     */
    fun reviewChecklist(apiKey: String, siteId: String, reportId: String, context: Context, appVersion: String,reviewComment:String,v:View): LiveData<updateResponse>? {
        var individualCusVal = JSONObject()
        var updateReportObject = JSONObject()
        var customValArray = JSONArray()
        var error =false
        var errorPosition =-10
        // The scores read here are the ones processData copied from each value's latest question
        // review, or ones the screen set since.
        for(i in 0..reportDetails.customValues!!.size-1){
            // An empty score shows a toast for each empty value. errorPosition keeps the last
            // empty index; for example, with empty values at 1 and 4, the screen scrolls to 4.
            if(reportDetails.customValues!![i].obtainedScore!!.length==0){
                errorPosition = i
                println(i)
                error =true
                Toast.makeText(context,"Score cant be empty",Toast.LENGTH_SHORT).show()
            }
            else {
                individualCusVal = JSONObject()
                individualCusVal.put("_id", reportDetails.customValues!![i]._id)
                individualCusVal.put("isReviewModified", reportDetails.customValues!![i].isReviewModified)
                individualCusVal.put("obtainedScore", reportDetails.customValues!![i].obtainedScore)
                individualCusVal.put("totalScore", reportDetails.customValues!![i].totalScore)
                individualCusVal.put("comment", reportDetails.customValues!![i].comment)
                customValArray.put(individualCusVal)

            }
        }
        // The array is sent only when no value failed, so a partial list of scores never reaches
        // the server.
        if(!error) {

            var reviewedUpdateObj = JSONObject()
            reviewedUpdateObj.put("comment", reviewComment)
            reviewedUpdateObj.put("time", Global.getCurrTimeFormat(Global.svtimeFormat1))
            reviewedUpdateObj.put("customValues", customValArray)
            updateReportObject.put("markAsReviewed",reviewedUpdateObj)
            var updateObject = JSONObject()
            updateObject.put("apiKey", apiKey)
            updateObject.put("siteId",siteId)
            updateObject.put("reportId",reportId)
            updateObject.put("appVersion",appVersion)
            updateObject.put("update", updateReportObject)
            return ReportViewRepository.callUpdateApi(updateObject)
        }
        else{
            // Re-enables the tapped view, so the user can submit again after filling in the score.
            todoLiveData.postValue(scrollIntPosition(errorPosition))
            v.isEnabled =true
            return null
        }


    }

    /**
     * Status "1" means success, and only the first report in the list is used. It is stored in
     * reportDetails before processData because the review-expiry and permission checks read that
     * field.
     */
    fun processReportDetails(response: ReportViewResponserv, context: Context) {

        notifyBooleanDataChange(pbVisbility,false)

       if(response.status =="1"){
           reportDetails = response.report!![0]
           processData(response.report!![0],context,response)
       }else{
           loadErrorMessage("Unable to retrieve report",errorTextVisbility,errorText,true)
       }

    }

    /**
     * ObservableField.set stays silent when the value is unchanged. The explicit notifyChange
     * makes bound views refresh even when the same value is set again. The Int and Boolean
     * variants below work the same way.
     */
    fun notifyStringDataChange(field: ObservableField<String>, msg: String?) {
        field.notifyChange()
        field.set(msg)
    }

    fun notifyIntDataChange(field: ObservableField<Int>, value: Int) {
        field.notifyChange()
        field.set(value)
    }

    fun notifyBooleanDataChange(field: ObservableField<Boolean>, status: Boolean) {
        field.notifyChange()
        field.set(status)
    }

    /**
     * Sets the error visibility first, then the message text, for the two fields the caller
     * passes.
     */
    fun loadErrorMessage(text: String, errorVisibilty: ObservableField<Boolean>, errorText: ObservableField<String>, status: Boolean) {
        notifyBooleanDataChange(errorVisibilty, status)
        notifyStringDataChange(errorText, text)
    }



    /**
     * Decides whether the current user may edit review scores. A report made by the user, or with
     * reportedByMe unknown, is never reviewable by them. Otherwise the user's site role and
     * department lists from TrakdDB decide the result.
     */
    fun permissionToReview(context: Context):Boolean{

        if(reportDetails.reportedByMe == null || reportDetails.reportedByMe!!){
            return false
        }
            var user = TrakdDB.getInstance(context).getCurrentUserInfo(Global.siteidfrommultisite, Global.loginPref.getString("userid",""))
            var FinalRole = TrakdDB.getInstance(context).getSiteperms(Global.siteidfrommultisite)
            var deptId = reportDetails.departmentId?._id.toString()

// determine role permission
            val size = user.size
            // siteadmin and siteadminfielduser always pass. viewer and fieldviewer run the same
            // department checks. Any other role falls through to false.
            when (FinalRole) {
                "siteadmin" -> {
                    return true
                }
                "siteadminfielduser" -> {
                    return true
                }
                "viewer" -> {
                   // Checks in order: all-department access, the report's department in
                   // departments, all-department viewer access, then the department in
                   // departmentsviewer. The first match grants permission. A missing key makes a
                   // !! throw; processData calls this inside try blocks that treat that as no
                   // permission.
                   if(user.get("alldeptaccess") == "true") {
                        return true
                    }else{
                        var departments = user.get("departments")!!
                        if(SupportMethods.containsWholeId(departments, deptId)){
                            return true
                        }else{
                            return if(user.get("alldeptaccessviewer")!! == "true"){
                                true

                            }else{
                                var departmentsviewer = user.get("departmentsviewer")!!
                                if(SupportMethods.containsWholeId(departmentsviewer, deptId)){
                                    true
                                }else{
                                    false
                                }
                            }
                        }
                    }
                }
                "fieldviewer" -> {
                    if(user.get("alldeptaccess") == "true") {
                        return true
                    }else{
                        var departments = user.get("departments")!!
                        if(SupportMethods.containsWholeId(departments, deptId)){
                            return true
                        }else{
                            return if(user.get("alldeptaccessviewer")!! == "true"){
                                true

                            }else{
                                var departmentsviewer = user.get("departmentsviewer")!!
                                if(SupportMethods.containsWholeId(departmentsviewer, deptId)){
                                    true
                                }else{
                                    false
                                }
                            }

                        }
                    }
                }else -> FinalRole

            }
        // Reached only for roles outside the four handled above.
        return false
    }

    /**
     * Does nothing useful when report is null except show an error. Otherwise it loads the schema,
     * then the review state, header fields, location and time, and finally walks every custom
     * value to compute scores and display annotations.
     */
    fun processData(report: Reportrv?, context: Context, response: ReportViewResponserv) {
// check if checklist exist
        if (report != null) {
        var  error:Exception? =null
            // get the details of report

            try{
                // Prefers the schema sent with the response, converted through Gson into an
                // org.json object. It uses the report type stored in TrakdDB when the response
                // carries no message id or questions.
                reportObj = if(response.message?._id!=null && response.message?.questions!=null) {
                    var gson = Gson()
                    var json = gson.toJson(response.message!!.questions!![0].schemaReportType)
                    JSONObject(json)
                }else{
                    JSONObject(TrakdDB.getInstance(context).getreporttype(report.reportTypeId).get("reportObj") as String)
                }

            }
            catch (e:Exception){
                // If the response schema fails to convert, it falls back to the stored schema.
                // Only a failure here too is kept as error and skips building the lookup maps.
                try{
                    reportObj = JSONObject(TrakdDB.getInstance(context).getreporttype(report.reportTypeId).get("reportObj") as String)
                }catch (e:Exception){
                    error =e
                }
            }
            if(error==null){
                try{
                    if(this.reportObj!=null) {
                        notifyBooleanDataChange(enableScoring, reportObj!!.optBoolean("enableScoring",false))
                    }
                    reportCustValues = reportObj?.optJSONArray("customValues")?:JSONArray()

                    // For each schema field, records the field by id and maps each of its
                    // condition ids back to that field. For example, field F with conditions C1
                    // and C2 gives C1→F and C2→F.
                    for (i in 0..reportCustValues.length()-1) {
                        checkStruCustVal.put(reportCustValues.optJSONObject(i).optString("_id"), reportCustValues.optJSONObject(i))
                        // A schema field without a "conditions" array has no conditions to map.
                        for(fId in 0..(reportCustValues.optJSONObject(i).optJSONArray("conditions")?.length() ?: 0)-1){
                            conditionFieldIdMap.put(reportCustValues.optJSONObject(i).optJSONArray("conditions").optJSONObject(fId).optString("_id"),
                                reportCustValues.optJSONObject(i).optString("_id"))

                        }
                    }

                }catch (e:Exception){
                    error =e
                }

            }
            if(error!=null){
                println(error.toString())
            }



        scheduleTypes["1"] = "Daily"
        scheduleTypes["2"] = "Weekly"
        scheduleTypes["3"] = "Adhoc"
        scheduleTypes["4"] = "Monthly"
        scheduleTypes["5"] = "Specific Time"



            // Expiry is checked before review history, so an expired window shows 2 when
            // unreviewed. The next block upgrades it to 3 when the report was already checked.
            if (isReviewExpired()) {
                notifyIntDataChange(alreadyReviewedObs,2)
            }else {
                if (report.checkedBy != null && report.checkedBy!!.size > 0) {
                    notifyIntDataChange(alreadyReviewedObs,1)
                    alreadyReviewed = true

                } else {
                    notifyIntDataChange(alreadyReviewedObs,0)
                    alreadyReviewed = false
                }
            }
            if(isReviewExpired()) {
                if(report.checkedBy!=null) {
                    if (report.checkedBy!!.size > 0) {
                        notifyIntDataChange(alreadyReviewedObs,3)
                        alreadyReviewed = true
                    }
                }
            }


            // Shows how many checks were recorded; a missing checkedBy list counts as 0.
            notifyStringDataChange(reviewedtimes, (report.checkedBy?.size ?: 0).toString())


                // True only when both allowReviewScoring and enableQuestionReview are true. A null
                // flag throws on !! and the catch sets false.
                try{
                    if (report!!.allowReviewScoring!!) {
                           if(report!!.enableQuestionReview!!){
                               notifyBooleanDataChange(allowReviewScoringObs,true)
                           }else {
                                notifyBooleanDataChange(allowReviewScoringObs,false)
                           }
                    }
                    else{
                        notifyBooleanDataChange(allowReviewScoringObs,false)
                 }}
                catch (e:Exception){
                    notifyBooleanDataChange(allowReviewScoringObs,false)
                }

            // Same as the flag above, but it also requires permissionToReview. This is the flag
            // each custom value later copies as allowReviewScoring.
            try{
                if (report!!.allowReviewScoring!!) {//show edit button
                    if(report!!.enableQuestionReview!!&&permissionToReview(context)){//allow each question review
                        notifyBooleanDataChange(allowReviewScoringEditObs,true)
                    }
                    else {
                        notifyBooleanDataChange(allowReviewScoringEditObs,false)
                    }
                }
                else{
                    notifyBooleanDataChange(allowReviewScoringEditObs,false)
                }
            }
            catch (e:Exception){
                notifyBooleanDataChange(allowReviewScoringEditObs,false)
            }

            // Depends on enableQuestionReview and permission only, regardless of
            // allowReviewScoring.
            try{
                if (report!!.enableQuestionReview!!&&permissionToReview(context)) {//allow each question review
                    notifyBooleanDataChange(allowQuestionReviewEditObs,true)
                }
                else {
                    notifyBooleanDataChange(allowQuestionReviewEditObs,false)
                }
            }
            catch (e:Exception){
                notifyBooleanDataChange(allowQuestionReviewEditObs,false)
            }







        // Basic Details
        notifyStringDataChange(toogleField, report!!.scheduleId?.name)

        notifyStringDataChange(scheduleName, report!!.scheduleId?.name)

        notifyStringDataChange(reportName, report!!.reportName)

        notifyStringDataChange(submittedBy, report!!.userId?.firstname + " " + report!!.userId?.lastname)
        notifyStringDataChange(submittedTime, Global.convertTimeFormat(report!!.time, Global.svtimeFormat1, Global.mobtimeFormat77))
        if(reportObj!=null && reportObj!!.has("description")) {
            notifyStringDataChange(checklistDesc, reportObj!!.optString("description"))
        }
        notifyStringDataChange(checklistId, report!!.reportRefId)
        notifyStringDataChange(flagsRaised, report!!.flagsCount.toString()+" "+Global.globalization("flags"))
        //close basic details







        try {
            // Coordinates are read as [longitude, latitude], so index 1 is latitude. An index
            // error is caught and leaves the earlier value.
            lat = report!!.reportLoc?.coordinates?.get(1).toString()

            lng = report!!.reportLoc?.coordinates?.get(0).toString()
        } catch (error: Exception) {

           println(error.localizedMessage)
        }

        notifyStringDataChange(gpsCoordinates,"Latitude - " + lat + "\n Longitude -" + lng)
        notifyStringDataChange(scheduleDesc,report.scheduleId?.description)
        // An unknown schedule type code looks up null, which is passed on as the field value.
        notifyStringDataChange(scheduleplan,scheduleTypes[report.scheduleId?.scheduleType])
        val instance = TrakdDB.getInstance(context)
        var siteData = instance.getSitebyId(report.scheduleId?.siteId)

        notifyStringDataChange(sitename,siteData["name"])
        notifyStringDataChange(siteCode,siteData["refcode"])

        notifyStringDataChange(deptAssigned,report.departmentId?.name)
            var deptData = report.locationId
            if(deptData!=null){
                notifyStringDataChange(location,deptData.nfcTag)
            }else{
                notifyStringDataChange(location,"NA")

            }



        try {
            var calctimetaken = report.calcTimeTaken
            // calcTimeTaken is a millisecond count in a string. A non-numeric value throws in
            // toLong and the catch shows "-".
            if (calctimetaken != null && calctimetaken!!.length>0) {

                notifyStringDataChange(timetaken,convertmilllistohourformat(calctimetaken.toLong()))
            } else {
                notifyStringDataChange(timetaken,"-")
            }
        } catch (e: Exception) {
            notifyStringDataChange(timetaken,"-")
        }

            var caclulateNormalScore = 0.0
            var caclulateNormalObtainedScore = 0.0
            var caclulateReviewTotalScore = 0.0
            var caclulateReviewObtainedScore = 0.0
            var setCustomFieldPos =1.0
                   report.normalTotalScore = "0"
                   var latest_group_id_viewed = java.util.ArrayList<String>()

        // Each value adds to the normal totals only when both questionScore and maxQuestionScore
        // exist. Its latest review score counts only when non-empty and not negative. That review
        // score is also copied onto the value, which is what reviewChecklist later sends.
        for(i in report.customValues!!){
            if (i.questionScore!=null&&i.maxQuestionScore!=null) {
                caclulateNormalObtainedScore = caclulateNormalObtainedScore + i.questionScore!!
                caclulateNormalScore = caclulateNormalScore + i.maxQuestionScore!!
            }



            if(i.questionReview!=null){
                if(i.questionReview?.latestScore?.obtainedScore!=null){

                    if(i.questionReview?.latestScore!!.obtainedScore!!.length>0) {
                        if(i.questionReview?.latestScore!!.obtainedScore!!.toFloat()>=0){
                            caclulateReviewObtainedScore = caclulateReviewObtainedScore+i.questionReview?.latestScore!!.obtainedScore!!.toFloat()
                            caclulateReviewTotalScore = caclulateReviewTotalScore+i.questionReview?.latestScore!!.totalScore!!.toFloat()
                            i.obtainedScore = i.questionReview?.latestScore!!.obtainedScore
                            i.totalScore = i.questionReview?.latestScore!!.totalScore

                        }

                    }
                }
            }
            // if scoring is active in the report 'Overall'
            if(reportObj!=null && reportObj!!.optBoolean("enableScoring")) {
                i.enableScoring = reportObj!!.optBoolean("enableScoring")
            }

            // Copies the screen-wide edit flags onto every value, since each value is shown
            // separately.
            i.allowReviewScoring = allowReviewScoringEditObs.get()
            i.allowQuestionReview = allowQuestionReviewEditObs.get()
            //set reference image in the report
            var customValue = checkStruCustVal.get(i._id)
            var refImage = customValue?.optString("refImage")
            if(refImage!=null&&refImage.length>0){
                i.refImage =refImage
            }else{
                i.refImage = null
            }

            //set description in the custom value
            var helpTextDescription = customValue?.optString("description")
            if(helpTextDescription!=null&&helpTextDescription.length>0){
                i.description =helpTextDescription
            }else{
                i.description = null
            }

            //set custom field position
            if(i.conditionId!=null&&i.conditionId?.length!! >0){
                    val conditionFieldId = i.conditionId


                    if(conditionFieldId!=null&& conditionFieldIdMap.containsKey(conditionFieldId)){
                    val fieldId =conditionFieldIdMap[conditionFieldId]

                    if(fieldId!=null){
                        // Each conditional value takes its parent's latest position plus 0.1,
                        // rounded to two places. It writes that back under the parent id so the
                        // next child steps on. For example, parent at 2.0 gives children 2.1 then
                        // 2.2, and rounding turns 2.2000000000000002 into 2.2.
                        if(reportCustValPos.containsKey(fieldId)){
                            // a conditional field takes the next 0.1 step after its parent field's position
                            var childFieldId = conditionFieldIdMap[conditionFieldId]
                            var generateNextpos:Double?=null
                            try {
                                var getLastPos =reportCustValPos.get(childFieldId!!)
                                generateNextpos= (getLastPos?.plus(0.1))
                                generateNextpos = Math.round(generateNextpos!! * 100.00)/100.00
                                reportCustValPos.put(childFieldId,generateNextpos)
                                var k: Double = reportCustValPos.get(conditionFieldIdMap[conditionFieldId]!!)!!
                                i.position = k
                            }catch (e:Exception){
                                // position stays unchanged
                            }

                        }
                    }



                    }



            }else{
                // Values without a condition take whole-number positions 1.0, 2.0, 3.0 in the
                // order they appear, independent of any child steps.
                reportCustValPos.put(i._id.toString(),setCustomFieldPos)
                i.position = reportCustValPos.get(i._id.toString())!!
                setCustomFieldPos = setCustomFieldPos+1

            }
// set review modied as per parent.
            i.isReviewModified = !alreadyReviewed

            // Only the first value of each group keeps its groupId; later values of the same group
            // and empty ids become null. For example, groups A, A, B give A, null, B.
            if((i.groupId ==null) || (i.groupId!!.length==0)){

                i.groupId = null
            }else{

                if(latest_group_id_viewed.indexOf(i.groupId)==-1){
                    latest_group_id_viewed.add(i.groupId!!)
                }else{
                    i.groupId = null
                }
            }

            }

            // Percentages stay 0 when the matching total is 0, so there is no division by zero.
            var normalPercentScore = 0.0
            var reviewPercentScore = 0.0
            if(caclulateNormalScore!=0.0){
                normalPercentScore =100*caclulateNormalObtainedScore/caclulateNormalScore
                println(normalPercentScore.toString())
            }

            if(caclulateReviewTotalScore!=0.0){
                reviewPercentScore =100*caclulateReviewObtainedScore/caclulateReviewTotalScore
                println(reviewPercentScore.toString())
            }

            notifyStringDataChange(normalObtainedScoreObser,caclulateNormalObtainedScore.toString())
            notifyStringDataChange(normalTotalScoreObser,caclulateNormalScore.toString())

                // Normal percent keeps up to three decimals rounded up. For example, 7 of 9 is
                // 77.777…, shown as "77.778".
                var df =  DecimalFormat("#.###")
                df.roundingMode =RoundingMode.CEILING
                val normalPercentageValue = df.format(normalPercentScore)
                notifyStringDataChange(normalPercentScoreObser,normalPercentageValue)
            // Review percent is rounded to a whole number. For example, 2 of 3 is 66.67, shown as
            // "67".
            notifyStringDataChange(reviewPercentScoreObser,reviewPercentScore.roundToInt().toString())
            notifyStringDataChange(reviewObtainedScoreObser,caclulateReviewObtainedScore.toString())
            notifyStringDataChange(reviewTotalScoreObser,caclulateReviewTotalScore.toString())




        }
        else {
            loadErrorMessage("Unable to load report",errorTextVisbility,errorText,true)

        }
    }

    /**
     * Splits milliseconds into hours, the remaining minutes and the remaining seconds. For
     * example, 3,725,000 ms is 1 h, 62−60=2 min and 3725−3720=5 s, giving "01:02:05". Hours are
     * not capped at 24.
     */
    fun convertmilllistohourformat(millis: Long): String {
        val hms = java.lang.String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(
                    millis
                )
            ),
            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    millis
                )
            ))
        return hms
    }

    /**
     * Converts reviewWithin from the server format to the mobile format and compares it with the
     * current time in that same format. An empty reviewWithin, or any exception while parsing,
     * counts as not expired.
     */
    fun isReviewExpired(): Boolean {
        try {
            if (reportDetails.reviewWithin!="") {
                var reviewDate = Global.convertTimeFormat(reportDetails.reviewWithin, Global.svtimeFormat1, Global.mobtimeFormat1)
                var currtime = Global.getCurrTimeFormat(Global.mobtimeFormat1)
                val reviewExpiry = getDateTimeFromTime(reviewDate)

                if (getDateTimeFromTime(currtime).after(reviewExpiry)) {
                   return true
                } else {
                   return false
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return false
    }

    /**
     * Parses with Global.mobtimeFormat1, the same pattern isReviewExpired formats both times into,
     * so the two dates compare like for like.
     */
    fun getDateTimeFromTime(timeFormat: String): Date {
        val sdf: DateFormat = SimpleDateFormat(Global.mobtimeFormat1)
        var date: Date? = null
        try {
            date = sdf.parse(timeFormat)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val cal = Calendar.getInstance()
        cal.time = date
        return cal.getTime()
    }

    /**
     * Fills missing scores with maxQuesReviewScore, walking values in order. It stops at the first
     * value that already has either score, so only values before that one are filled. For example,
     * if value 0 has no scores and value 1 has a totalScore, only value 0 changes.
     */
    fun updateReportScore(response: ReportViewResponserv) {
        val customValues = response.report!![0].customValues
        if (customValues != null && customValues.size > 0) {
            for (i in customValues.indices) {
                if (customValues[i].totalScore != null || customValues[i].obtainedScore != null) {
                    return
                }
                customValues[i].totalScore = response.report!![0].maxQuesReviewScore
                customValues[i].obtainedScore = response.report!![0].maxQuesReviewScore
            }
        }
    }
}
