/*
 * Decides whether the logged-in user may see a structure, builds JSON request bodies for
 * attendance and checklist submissions, shows attachments, and assembles question lists for
 * questions linked to custom objects. The access checks read the shared login preferences (userid,
 * usertype, userTags) and trakdDB, and use the site id held by Global. The custom-object methods
 * read Realm rows and turn them into JSON questions. getQuestionsFromCustomObjectValue feeds each
 * field through addDataToQues and mergeTwoJSONObjects. mergeJsonArrayAtPositions splices the
 * result into an existing list, and createQuestionListFromDraftApi rebuilds the same layout from a
 * saved draft using getAllCustomObjectValuesFromReport.
 */
package com.velranex.trackd.Support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.velranex.trackd.Checklist.FileDocActivity
import com.velranex.trackd.Issues.NewIssue
import com.velranex.trackd.R
import com.velranex.trackd.Realm.Models.customobjectsettings
import com.velranex.trackd.Realm.Models.customobjectvalues
import com.velranex.trackd.Realm.getRealmInstance
import com.velranex.trackd.Support.Global.context
import com.velranex.trackd.Support.Global.loginPref
import com.velranex.trackd.Support.Global.trakdDB

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.Arrays
import java.util.UUID

import org.bson.types.ObjectId
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// do not check for Dept Access if the users alldeptaccess flag is true

class SupportMethodsKotlin {

    /**
     * Runs four gates in order: site, department, user type, then user tags. A structure passes
     * only if every gate passes. Any exception in the first three gates returns false. The tag
     * gate returns true when the structure has no "usertags" key.
     */
    fun checkForSiteDepartmetUserAccess(structureObj: JSONObject, activity: Activity): Boolean {

        // Tag values in this list are not matched against the user's own tags. Each one is decided
        // by the login user's "usertype" in the tag loop below.
        val ATTENDANCE_ReportTypes : ArrayList<String> = arrayListOf("3","4","7")

        try {

            // Global built from the activity supplies the siteId used by both the site and
            // department lookups.
            val global = Global(activity)

            // departments of the current user, with the alldeptaccess flag
            var currentUserTrakdDepts = trakdDB.getCurrentUserPermDeptsnew(global.siteId,loginPref.getString("userid", ""))

            // Starts as true, so a structure with allSites set passes the site gate without
            // looking at its list.
            var doeshaveTrakdUserpermission = true

            // check for site access
            val accessAllSites = structureObj.optBoolean("allSites")

            // The value must be a Kotlin ArrayList. Any other type, such as a JSONArray, throws
            // ClassCastException, which the catch below turns into false.
            val tsites = structureObj.get("sites") as ArrayList<String>

            // When the structure is not open to all sites, the current siteId must be listed. With
            // sites ["a","b"] and siteId "b" the gate passes; an empty list denies.
            if (!accessAllSites) {
                doeshaveTrakdUserpermission = false
                if (tsites.size > 0) {
                    for (cnt in 0..tsites.size - 1) {
                        val grpId = tsites.get(cnt)
                        if (grpId == global.siteId) {
                            doeshaveTrakdUserpermission = true
                            break
                        }
                    }
                }
            }

            if (!doeshaveTrakdUserpermission) {
                return doeshaveTrakdUserpermission
            }


            // check for Departments access
            val allDepartmets = structureObj.optBoolean("alldepartment") //object is open to all depts

            // The flag is compared in its text form, so both a boolean true and the string "true"
            // count as full department access.
            val userHasAllDeptAccess = currentUserTrakdDepts.get("alldeptaccess").toString() //users got all depts access

            if (allDepartmets || userHasAllDeptAccess == "true") { // all deps Access

                doeshaveTrakdUserpermission = true
            } else if (!allDepartmets) { // check if the User has Any Department in ObjectDeptsFromDB Acess

                // Same cast rule as for "sites": a value that is not an ArrayList ends in the
                // catch and a false result.
                val dep = structureObj.get("departments") as ArrayList<String>

                // Reset to false so that an empty department list denies access when neither side
                // grants all departments.
                doeshaveTrakdUserpermission = false

                if (dep.size > 0) {
                    for (cnt in 0..dep.size - 1) {
                        val didstr = dep.get(cnt)
                        // The object's department id is searched for as a whole id in the text
                        // form of the user's departments value.
                        if (SupportMethods.containsWholeId(currentUserTrakdDepts.get("departments").toString(), didstr)) {// department is present in dept objecy
                            doeshaveTrakdUserpermission = true
                            break
                        }
                    }
                }
            }

            if (!doeshaveTrakdUserpermission) {
                return doeshaveTrakdUserpermission
            }


            // check the user type

            var userType = loginPref.getString("usertype", "")
            // Only these three usertype values pass; "false" is compared as a literal string. An
            // empty or missing usertype denies.
            if (!(userType == "siteadminfielduser" || userType == "false" || userType == "fieldviewer")) {
                return false
            }

        } catch (ex: Exception) {
            // Any failure in the site, department or user-type checks, including a bad cast or a
            // missing key, denies access.
            ex.printStackTrace()
            return false
        }


        try {



            // A structure without usertags is visible to anyone who passed the earlier gates.
            if (!structureObj.has("usertags")) {
                return true
            }


            // A "usertags" list that is present but empty leaves userTagPerm false, so the method
            // returns false.
            val utags = structureObj.get("usertags") as ArrayList<String>

            var userTagPerm = false

            if (utags.size >= 1) {
                val tst = loginPref.getString("userTags", "")

                var tagsLoginUser = JSONArray()

                // The stored tags are a JSON array in text form; an empty or missing preference
                // leaves the list empty.
                if (tst != null && tst.length > 0) tagsLoginUser = JSONArray(tst)

                // Both lists must be non-empty. A user with no stored tags is therefore denied
                // even for the attendance tag values.
                if (utags.size > 0 && tagsLoginUser.length() > 0) {
                    for (i in 0..utags.size - 1) {


                        // For "3", "4" and "7" the answer depends on the login user's type, not on
                        // the user holding that tag.
                        if (ATTENDANCE_ReportTypes.contains(utags.get(i))){

                            var userType = loginPref.getString("usertype", "")

                            // "4" admits the same three user types that the user-type gate above
                            // allows.
                            if (utags.get(i) ==  "4") {

                                var usersteap = true

                                if (userType != "siteadminfielduser" && userType != "false" && userType != "fieldviewer") {
                                    usersteap = false
                                }
                                userTagPerm = usersteap


                            } else if (utags.get(i) == "7"){

                                var usersteap = true

                                // "7" admits only siteadminfielduser.
                                if (userType != "siteadminfielduser") {
                                    usersteap = false
                                }

                                userTagPerm = usersteap

                            }
                            else{

                                var usersteap = false

                                // Any other attendance value reaching here can only be "3", which
                                // admits only fieldviewer.
                                if (utags.get(i) == "3" && userType == "fieldviewer") {
                                    usersteap = true
                                }

                                userTagPerm = usersteap
                            }

                        }else{

                            val tid = utags.get(i)


                            for (j in 0..tagsLoginUser.length() - 1) {
                                // Kotlin == calls equals, so a match needs the same type and text.
                                // The number 5 in the user's tags does not match the string "5".
                                if (tagsLoginUser.get(j) == tid) {
                                    userTagPerm = true
                                    break
                                }
                            }
                        }


                        // The first tag that grants access ends the loop. A denying attendance tag
                        // only sets false, and a later tag can still grant.
                        if (userTagPerm) break
                    }
                }

            }

            return userTagPerm



        }catch (ex : Exception){
            // A bad cast or unparsable userTags text denies access.
            return false
        }
    }


    /**
     * Departments of the given list that the current user has access to.
     */
    fun getCommonDeptIds(deptListAvailabel: ArrayList<String> , accessAllDept: Boolean): ArrayList<String>{

        // Looks up the user's departments for the current site. The second parameter is not read
        // by this method.
        val global = Global(context)

        val currentUserTrakdDepts = trakdDB.getCurrentUserPermDeptsnew(global.siteId,loginPref.getString("userid", ""))

        val userHasAllDeptAccess = currentUserTrakdDepts.get("alldeptaccess").toString()

        var filteredList = ArrayList<String>()

        // With full department access the caller's own list is returned as is. A later change to
        // the result also changes the caller's list.
        if (userHasAllDeptAccess == "true") {
            filteredList = deptListAvailabel
        }

        // Otherwise each id is kept if it occurs as a whole id in the text of the user's
        // departments. With input ["d1","d2"] and only "d2" held, the result is ["d2"]. Input
        // order is kept.
        if (userHasAllDeptAccess != "true") {
            for (cnt in 0..deptListAvailabel.size -1) {
                if (SupportMethods.containsWholeId(currentUserTrakdDepts.get("departments") .toString(), deptListAvailabel.get(cnt))) {
                    filteredList.add(deptListAvailabel.get(cnt))
                }
            }
        }

        return filteredList
    }


    /**
     * Every element becomes its toString(), so numbers and nested objects turn into text. An empty
     * array gives an empty list.
     */
    @Throws(JSONException::class)
    fun convertJSONArrayToArrayList(JsonArr: JSONArray): ArrayList<String> {

        var arrList = ArrayList<String>()

        if (JsonArr.length() > 0)
        {
            for (cnt in 0..JsonArr.length() - 1)
            {
                arrList.add(JsonArr.get(cnt).toString())
            }
        }

        return arrList
    }

    /**
     * Builds the attendance request for a schedule. Location and cell data are read only when the
     * schedule's record has recordLocation set; otherwise zero values are sent. The department is
     * the first one from the schedule's departmentIds that the user can access.
     */
    fun createAttendanceRequestQbject(scheduleId: String, customValues: String
                                      , context: Context, reportId: String, submissionTime: String
                                      , finalTimeTaken: Long, type : Int): JSONObject{

        var returnJSON = JSONObject()


        // Global here is built from the shared Global.context. The context parameter is used only
        // for the telephony service.
        val global = Global(Global.context)

        val structure = trakdDB.getAttendanceDetails(scheduleId)


        var takeLocation = false;
        // These defaults are sent as they are when recordLocation is off or a lookup fails.
        var lat = "0.0"
        var lon = "0.0"

        var mnc = 0
        var mcc = 0
        var lac = 0
        var cid = 0

        if (structure.optBoolean("recordLocation"))     takeLocation = true



        if (takeLocation) {
            // String concatenation of the doubles gives a plain decimal text, such as "12.5".
            lat = "" + global.latitude.toDouble()
            lon = "" + global.longitude.toDouble()
        }


        //Fetch cell id related info
        if (takeLocation)
        {
            var cl: GsmCellLocation? = null
            try
            {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val networkOperator = tm.networkOperator

                // An empty operator string makes substring throw. The catch below leaves mcc and
                // mnc at 0.
                if (networkOperator != null)
                {
                    // The first three digits are the MCC and the rest the MNC, so "310260" gives
                    // mcc 310 and mnc 260.
                    mcc = Integer.parseInt(networkOperator.substring(0, 3))
                    mnc = Integer.parseInt(networkOperator.substring(3))
                }

                // Throws when the cell location is not a GsmCellLocation or is null. cid then
                // stays 0 and cl stays null, so lac is skipped.
                cl = tm.cellLocation as GsmCellLocation
                cid = cl.cid

            }
            catch (ex: Exception)
            {
                ex.printStackTrace()
            }

            try
            {
                // lac is read only when the cast above succeeded.
                if (cl != null) lac = cl.lac
            } catch (ex: Exception)
            {
                lac = 0
                ex.printStackTrace()
            }

        }

        var asbuiltQues = JSONArray()
        // An empty string sends an empty answers array. Any other text must be a valid JSON array,
        // or a JSONException escapes this method.
        if (customValues != "") {
            asbuiltQues = JSONArray(customValues)
        }

        val reportTypeId = reportId


        // "time" is the moment the request is built. The submissionTime parameter is sent
        // separately as startTime.
        val submissionString: String = Global.getCurrTimeFormat(Global.svtimeFormat2)

        val txnid: String = global.txnId

        val id: String = UUID.randomUUID().toString()

        var scheduledOn: String = ""
        try {
            // Takes the first check-in slot's timeStr, converts it to seconds and then to a
            // schedule time. Any missing part or failure leaves scheduledOn empty.
            scheduledOn = Global.getScheduledOn(Global.getTimeinseconds(structure.optJSONArray("checkIn").optJSONObject(0).optString("timeStr")).toString()).toString()
        } catch (ex: Exception) {
        }

        // siteLocationObj --> checking if the site is on Location or not
        val siteLocationObj = org.json.JSONObject()

        val siteObj = trakdDB.getSitebyId(global.siteId)

        // Starts from the stored onLocation flag. The flag is forced to false when the site has no
        // location text or its location fails to parse.
        siteLocationObj.put("onLocation", loginPref.getBoolean("onLocation", false))

        if (siteObj != null && siteObj.get("location") != null) {
            if (siteObj.get("location")!!.isNotEmpty()) {
                try{
                    // The site location is stored as JSON text, and only its "coordinates" array
                    // is sent.
                    siteLocationObj.put("siteLoc", JSONObject(siteObj.get("location")).optJSONArray("coordinates"))
                }catch (ex: Exception){
                    ex.printStackTrace()
                    siteLocationObj.put("onLocation", false)
                }
            } else {
                siteLocationObj.put("onLocation", false)
            }
        }else{
            siteLocationObj.put("onLocation", false)
        }

        returnJSON.put("apiKey",global.apikey)
        returnJSON.put("siteId",global.siteId);

        returnJSON.put("type", type.toString());

        returnJSON.put("scheduleId", scheduleId);
        returnJSON.put("time", submissionString);
        returnJSON.put("latitude", lat);
        returnJSON.put("longitude", lon);
        returnJSON.put("lac", "" + lac);
        returnJSON.put("cid", "" + cid);
        returnJSON.put("mcc", "" + mcc);
        returnJSON.put("mnc", "" + mnc);
        returnJSON.put("txnid", txnid);
        returnJSON.put("uid", id);
        // customValues = object answers array.
        returnJSON.put("customValues", asbuiltQues)
        returnJSON.put("reportTypeId", reportTypeId)

        // Sends only the first accessible department, or an empty string when none of the
        // schedule's departments is accessible.
        val filteredDepartmentList = getCommonDeptIds(convertJSONArrayToArrayList(structure.optJSONArray("departmentIds")), false)



        if (filteredDepartmentList.size> 0)
            returnJSON.put("departmentId", filteredDepartmentList.get(0));
        else
            returnJSON.put("departmentId", "");


        returnJSON.put("startTime", submissionTime);
        returnJSON.put("calcTimeTaken", finalTimeTaken.toString()); // time taken should be sent here ---
        returnJSON.put("scheduledOn", global.getscheduleSlottime(scheduledOn));
        // geoFencing is sent as JSON text, not as a nested object.
        returnJSON.put("geoFencing", siteLocationObj.toString() + "");

        return returnJSON
    }



    /**
     * Builds a checklist submission in the same field layout as the attendance request but without
     * apiKey, siteId or type. Location and cell values are fixed zeros, onLocation is false, and
     * scheduledOn is the current time.
     */
    @Throws(JSONException::class)
    fun createSubmitChecklistObj(scheduleId: String, customValues: String
                                 , reportId: String, submissionTime: String
                                 , finalTimeTaken: Long, departmentId: String): JSONObject{

        var returnJSON = JSONObject()

        val global = Global(context)

        var reportTypeId = reportId

        val pos = reportId.indexOf("_")

        // Only the part before the first underscore is the report type, so "12_a_b" becomes "12".
        // An id without "_" is used whole.
        if (pos != -1) reportTypeId = reportId.substring(0, pos)

        var asbuiltQues = JSONArray()
        if (customValues != "") {
            // An empty string gives an empty array. Other text must parse as a JSON array, or the
            // declared JSONException is thrown.
            asbuiltQues = JSONArray(customValues)
        }



        val submissionString: String = Global.getCurrTimeFormat(Global.svtimeFormat2)

        val txnid: String = global.txnId

        val id: String = UUID.randomUUID().toString()

        val siteLocationObj = org.json.JSONObject()

        siteLocationObj.put("onLocation",false)

        returnJSON.put("scheduleId", scheduleId);
        returnJSON.put("time", submissionString);
        returnJSON.put("latitude", "0.0");
        returnJSON.put("longitude", "0.0");
        returnJSON.put("lac", "0");
        returnJSON.put("cid", "0");
        returnJSON.put("mcc", "0");
        returnJSON.put("mnc", "0");
        returnJSON.put("txnid", txnid);
        returnJSON.put("uid", id);
        // customValues = object answers array.
        returnJSON.put("customValues", asbuiltQues)
        returnJSON.put("reportTypeId", reportTypeId)


            // The caller's departmentId is sent unchanged, with no access filtering here.
            returnJSON.put("departmentId", departmentId);


        returnJSON.put("startTime", submissionTime);
        returnJSON.put("calcTimeTaken", finalTimeTaken.toString()); // time taken should be sent here ---
        returnJSON.put("scheduledOn", Global.getCurrTimeFormat(Global.svtimeFormat2));

        returnJSON.put("geoFencing", siteLocationObj.toString() + "");

        return returnJSON
    }

        /**
         * Sets an attachment thumbnail from the extension found in a local path. An empty path or
         * "NotSaved" leaves the view and progress bar unchanged. Matching is by substring in
         * order, so "docx" shows the doc icon. A null or unmatched type shows the video icon.
         */
        fun changeIconAttachemntLocally(iv: ImageView, bloburl: String,pb: ProgressBar) {
            if (bloburl.length != 0 && bloburl != "NotSaved") {

                // The progress bar is hidden for icon results and shown again only for images
                // while Picasso loads.
                pb.visibility = View.GONE

                val `type` = NewIssue.getMimeTypenew(bloburl)

                if (`type`?.contains("doc") == true) {
                    iv.setImageResource(R.drawable.issue_doc)
                } else if (`type`?.contains("txt") == true) {
                    iv.setImageResource(R.drawable.issue_txt)
                } else if (`type`?.contains("ppt") == true) {
                    iv.setImageResource(R.drawable.issue_ppt)
                } else if (`type`?.contains("pdf") == true) {
                    iv.setImageResource(R.drawable.issue_pdf)
                } else if (`type`?.contains("xls") == true || `type`?.contains("xlsx") == true
                    || `type`?.contains("csv") == true
                ) {
                    iv.setImageResource(R.drawable.issue_xls)
                } else if (`type`?.contains("jpeg") == true || `type`?.contains("png") == true
                    || `type`?.contains("jpg") == true
                ) {

                    pb.setVisibility(View.VISIBLE)

                    // The path is treated as a local file. Success and error both hide the
                    // progress bar, so it never stays visible after the load ends.
                    Picasso.with(context).load(Uri.parse("file://" + bloburl)).fit().into(
                        iv,
                        object : Callback {
                            override fun onSuccess() {
                                pb.setVisibility(View.GONE)
                            }

                            override fun onError() {
                                pb.setVisibility(View.GONE)
                            }
                        })

                } else
                {
                    iv.setImageResource(R.drawable.issue_vid)
                }

            }
        }




    /**
     * Opens an attachment by path. Images with "http" anywhere in the path go to FileDocActivity,
     * other images open in a dialog, https links open as video, and anything else goes to
     * Global.openFile. All tests are substring matches anywhere in the path.
     */
    fun loadFileWithLocalPath(path: String, context: Context) {

        if (path?.contains("jpg") == true || path?.contains("jpeg") == true
            || path?.contains("png") == true
        ) {

            // check if the attachment avialble locallt or on server side

            if ( path?.contains("jpg") == true ||  path?.contains("jpeg") == true
                || path?.contains("png") == true) {
                if ( path?.contains("http") == true) { // attachmen tis from server

                    val intent = Intent(context, FileDocActivity::class.java)
                    intent.putExtra("link", path)
                    context.startActivity(intent)


                }else{
                    // Local images need context to be an Activity; any other Context throws
                    // ClassCastException at this cast.
                    openViewDialog(path,context as Activity)
                }
            }

        } else if (path?.contains("https://") == true) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(path), "video/*")
            // NEW_TASK lets the viewer start from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            val file = File(path)
            try {
                // Failures opening the file are only logged, so the user sees nothing.
                Global.openFile(context, file)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Shows a local image file in a dialog with the delete controls hidden. The bitmap is decoded
     * and sized in the show listener, once the dialog's views exist.
     */
    fun openViewDialog(imagePath: String?,activity: Activity) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val inflater: LayoutInflater = activity.getLayoutInflater()
        val v: View = inflater.inflate(R.layout.dialog_view_image_file, null)
        builder.setView(v)
        val dialog = builder.create()
        // requestWindowFeature must be called before the dialog is shown, so it comes before
        // show() at the end.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogClose = v.findViewById<View>(R.id.closeDialog) as ImageView
        dialogClose.setOnClickListener { dialog.dismiss() }
        val rl_deleteLayout = v.findViewById<View>(R.id.rl_deleteLayout) as RelativeLayout
        rl_deleteLayout.visibility = View.GONE

        dialog.setOnShowListener {

                val iv = dialog.findViewById<ImageView>(R.id.goProDialogImage)

                val imgFile = File( imagePath );

                val options = BitmapFactory.Options()
                // ARGB_8888 decodes at full colour depth, using four bytes per pixel.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888

                var bitmap: Bitmap? = null
                try {
                    // use closes the stream after decoding. A missing file is only logged and
                    // leaves bitmap null.
                    bitmap = FileInputStream(imgFile).use { BitmapFactory.decodeStream(it, null, options) }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }


                /**
                 * ensure that the details of the image is loaded after laoing the view into size
                 * */


                if (bitmap == null) return@setOnShowListener

                // The view's current width becomes the fixed layout width.
                val widthL = Math.round(iv!!.getWidth().toFloat())
                // Height keeps the bitmap's aspect ratio, e.g. a view 600 wide showing a 1200x800
                // bitmap gets 400. A file that does not decode leaves the image empty.
                val hightL = Math.round(iv.getWidth().toFloat() * bitmap!!.getHeight()
                        / bitmap.getWidth())
                val params = RelativeLayout.LayoutParams(widthL, hightL)
                iv.layoutParams = params
                iv.setImageBitmap(bitmap)

        }



        dialog.show()
    }



    /**
     * Returns the file extension, not a MIME type: "docs/plan.pdf" gives "pdf".
     */
    fun getMimeType(url: String?): String? {
        return MimeTypeMap.getFileExtensionFromUrl(url)
    }


    /**
     * No usertags key or an empty list grants access. A login user without stored tags is denied.
     * Otherwise any shared tag grants. A JSONException while parsing is logged and also grants.
     */
    fun doesUserHasUserTagPerm(schObj: JSONObject): Boolean {

        val utags = schObj.optJSONArray("usertags")

        if (utags != null) {
            try {
                if (utags.length() > 0) {

                    var tagsLoginUser = JSONArray()

                    val tst = loginPref.getString("userTags", "")

                    if (tst ==null ||  tst == "") return false

                        tagsLoginUser = JSONArray(tst)

                    if (tagsLoginUser.length() <=0) return false



                        // a matching tag of the login user grants the permission
                        for (i in 0..utags.length() - 1) {
                            for (j in 0..tagsLoginUser.length() - 1) {
                                // equals needs the same type as well as the same value, so the
                                // string "5" and the number 5 do not match.
                                if (tagsLoginUser.get(j).equals(utags.get(i))) {
                                    return true
                                }
                            }
                        }

                    return false
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        return true
    }

    /**
     * whether the login user is flagged as an attendance user
     */
    fun doesUserHasAttendanceUserTag(): Boolean {
        return loginPref.getBoolean("isAttendanceUser", false)
    }


    /**
     * Same outcomes as doesUserHasUserTagPerm, except that only the first schedule tag is compared
     * with the login user's tags.
     */
    fun doesUserHasUserTagPerm1(schObj: JSONObject) : Boolean{

        val utags = schObj.optJSONArray("usertags")

        if (utags != null) {
            try {
                if (utags.length() > 0) {

                    val tst = loginPref.getString("userTags", "")

                    if (tst ==null ||  tst == "") return false

                    var tagsLoginUser = JSONArray(tst)

                    if (tagsLoginUser.length() <=0) return false

                    var userTagPerm = false

                    for (j in 0..tagsLoginUser.length() - 1) {
                        // Only utags.get(0) is checked; later schedule tags do not affect the
                        // result.
                        if (tagsLoginUser.get(j).equals(utags.get(0))) {
                            userTagPerm= true
                            break
                        }
                    }



                    return userTagPerm
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return true

    }


    /**
     * Returns the _id of the first field flagged isPrimary in the settings of the given custom
     * object. It returns null when Realm is unavailable, the settings row is missing, it has no
     * fields, or no field is primary. An id string that is not a valid ObjectId makes the ObjectId
     * constructor throw.
     */
    fun getCustomObjectPrimaryKey(customObjectIdString: String): String? {

        val customObjectId = ObjectId(customObjectIdString)

        // get the settings of the custom Object using Id

        var realmInstance = getRealmInstance()

        val customcustomobjectsettingsObject = realmInstance?.where(customobjectsettings::class.java)?.equalTo("_id", customObjectId)?.findFirst()
                ?: return null

        // get the customValues
        val customValues = customcustomobjectsettingsObject.customValues

        // iterate through each of the customValues
        if (customValues == null || customValues.size == 0) return null


        if (customValues.size > 0) {
            for (custrAtObj in 0..customValues.size -1) {
                val customValueObj =  customValues.get(custrAtObj)

                // The first primary field wins; later primary flags are ignored.
                if (customValueObj!=null && customValueObj.isPrimary == true) {
                    // if the Object Field is primary - get the primary key


                    val primaryKey = customValueObj._id?.toString()

                    // return the primary Key
                    return primaryKey
                }
            }

        }

        return null

    }


    /**
     * Returns dropdown entries for a custom object: one entry per active value row, keyed by that
     * row's id. An empty array is returned when no primary field exists.
     */
    fun getCustomObjectDropdownVal(customObjectIdString : String) : JSONArray{

        var resArr = JSONArray()

        val primaryKey = getCustomObjectPrimaryKey(customObjectIdString)
                ?: return resArr
        // if Primary Key Not Found
        if (primaryKey == ""){

            // getPrimary Key Not Found
            return resArr
        }else{
            // get the  Primary Key Availale, fetch queston Settings Json for the given Primary Key Value
            return getPrimaryKeyValue(primaryKey,customObjectIdString)
        }

    }

    /**
     * Collects one {parentObjectId, value} object per active value row of the custom object, in
     * Realm result order. value is that row's entry whose fieldId equals primaryKey. For a row X
     * holding "Pump A" in the primary field the entry is {"parentObjectId":"X","value":"Pump A"}.
     */
    fun getPrimaryKeyValue(primaryKey: String, customObjectIdString: String): JSONArray {

        var resultantArray = JSONArray()
        val id = ObjectId(customObjectIdString)
        val row = getRealmInstance()?.where(customobjectvalues::class.java)?.equalTo("customObjectId", id)?.findAll()

        if (row == null) return resultantArray

        if ( row.size == 0) return resultantArray

        if (row.size > 0){
            for(itemAt in 0..row.size-1){
                if (row?.get(itemAt) != null){

                    val rowObj = row.get(itemAt)

                    // Rows flagged disabled, or without customValues, are left out of the
                    // dropdown.
                    if (rowObj !=null && rowObj.customValues != null && rowObj.isDisabled!= true){

                        var parent = JSONObject()

                        parent.put("parentObjectId",rowObj._id.toString())

                        if (rowObj.customValues!!.size > 0){
                            for (childAt in 0..rowObj.customValues!!.size - 1){

                                val customValue = rowObj.customValues!!.get(childAt)

                                // If several entries match, the last one wins. A row with no match
                                // is still added, carrying only parentObjectId, and a null value
                                // leaves the key absent.
                                if (customValue?.fieldId.toString() == primaryKey){
                                    // check if the fieldId == primarykey
                                    parent.put("value",customValue?.value)
                                }

                            }
                        }

                        resultantArray.put(parent)
                    }
                }
            }
        }


        return resultantArray

    }

    /**
     * Linear search returning the position of the first object whose "_id" equals quesId, or -1.
     * Non-object entries and objects without an id are skipped.
     */
    fun getIndexOfCustomObject(quesArr: JSONArray, quesId: String): Int {

        if (quesArr.length() > 0){
            for (i in 0..quesArr.length() - 1){
                var quesObj = quesArr.optJSONObject(i)
                if (quesObj != null && quesObj.has("_id") && quesObj.optString("_id") != null
                        && quesObj.optString("_id") != ""){
                    if (quesObj.optString("_id") == quesId) return i
                }
            }
        }

        return -1

    }

    /**
     * fetch the CustomObjectValueRow
     * 1) fetch conditions from settings
     * 2) createQuestions with the given coustomValues
     */
    fun getQuestionsFromCustomObjectValue(coValuesMainId: String, parentQues: JSONObject): JSONArray? {

        // Turns one custom-object value row into question objects. The row is loaded by id, then
        // the settings of its custom object, and both customValues lists go through Gson into JSON
        // arrays. The result has one question per enabled non-primary settings field, in settings
        // order.
        var resultantArray = JSONArray()

        val id = ObjectId(coValuesMainId)

        // A missing value row or settings row, or no Realm instance, gives null rather than an
        // empty array.
        val row = getRealmInstance()?.where(customobjectvalues::class.java)?.equalTo("_id", id)?.findFirst() ?: return null

        val customObjectId = row.customObjectId

        // fetch the settings from this customObjectId
        val customObjectSettingsRow = getRealmInstance()?.where(customobjectsettings::class.java)?.equalTo("_id", customObjectId)?.findFirst()
                ?: return null

        val gson = GsonUtils.getGson()

        // copyFromRealm gives detached copies, so Gson reads plain objects and the JSON does not
        // change with later Realm writes.
        var valuesArr = JSONArray(gson.toJson(getRealmInstance()?.copyFromRealm(row.customValues)))

        var settingsArr = JSONArray(gson.toJson(getRealmInstance()?.copyFromRealm(customObjectSettingsRow.customValues)))

        // Either list being empty returns null. A row with no stored values does not produce blank
        // questions.
        if (settingsArr.length() == 0 ){
            return null
        }


        if (valuesArr.length() == 0){
            return null
        }


        if (settingsArr.length() >0){
            for (i in 0..settingsArr.length() - 1){
                var setQuesObj: JSONObject = settingsArr.optJSONObject(i)

                // Disabled settings fields produce no question at all, not even an empty one.
                if (setQuesObj.optBoolean("isDisabled")) continue // skip the object

                var foundMatch = false

                if (valuesArr.length() >0){
                    for (j in 0..valuesArr.length() - 1){

                        var valueQuesObj = valuesArr.optJSONObject(j)

                        // A settings field matches a stored value when its _id equals the value's
                        // fieldId.
                        if (setQuesObj.optString("_id") == valueQuesObj.optString("fieldId")){

                            // rowMatch Found
                            foundMatch = true
                            // add the data
                            if (setQuesObj.optBoolean("isPrimary")) {
                                // The primary field creates no new question. parentQues itself is
                                // changed in place to carry the primary flag and the value row
                                // link.
                                parentQues.put("isPrimary", true)

                                parentQues.put("isHidden", false)
                                parentQues.put("customObjectValueId", coValuesMainId)
                                parentQues.put("customObjectFieldId", valueQuesObj.optString("fieldId"))
                                parentQues.put("isValueEdited", true)

                            }else{
                                var valueForQues = valueQuesObj.optString("value")
                                var addedQues = addDataToQues(parentQues, setQuesObj, valueForQues, coValuesMainId)
                                // Keys from addedQues override the settings keys, so the result
                                // keeps the settings field's other properties but gets the
                                // composite _id and the linked value.
                                var mergedQuesObj = mergeTwoJSONObjects(setQuesObj,addedQues)
                                resultantArray.put(mergedQuesObj)
                            }

                            break
                        }
                    }
                }


                if (!foundMatch) {
                    // A field with no stored value still becomes a question, with an empty value
                    // and defaultValue [""].
                    var addedQues = addDataToQues(parentQues, setQuesObj, "", coValuesMainId)
                    var mergedQuesObj = mergeTwoJSONObjects(setQuesObj,addedQues)
                    resultantArray.put(mergedQuesObj)
                }
            }

        }

        return resultantArray
    }


    /**
     * Builds the overlay that links a settings field to its source question. With parent _id "q1",
     * settings _id "f9" and value "Red", it gives _id "q1_f9", sourceQuestionId "q1", value "Red"
     * and defaultValue ["Red"]. groupId and conditionId are copied only when the parent has them.
     */
    @Throws(JSONException::class)
    fun addDataToQues(parentQues: JSONObject, settingsQuesObj: JSONObject, value: String, coValuesMainId: String): JSONObject {

        var valuesJSON = JSONObject()

        valuesJSON.put("value", value )

        val defArr = JSONArray()
        defArr.put(value)

        valuesJSON.put("defaultValue",defArr)

        valuesJSON.put("shouldViewBeDisabled",true) // if TRUE,   Disable the Field -- indicates the field is Linked to custom Object

        if (parentQues.has("groupId")) {
            valuesJSON.put("groupId", parentQues.optString("groupId"))
        }

        if(parentQues.has("conditionId")){
            valuesJSON.put("conditionId", parentQues.optString("conditionId"))
        }

        valuesJSON.put("customObjectValueId", coValuesMainId) // find the value of the  PrimaryKey
        valuesJSON.put("_id", parentQues.optString("_id")+"_"+settingsQuesObj.optString("_id"))
        valuesJSON.put("customObjectFieldId",settingsQuesObj.optString("_id"))
        valuesJSON.put("sourceQuestionId",parentQues.optString("_id"))
        valuesJSON.put("addedForCustomObject",true) // indicates the foeld is added from the custom Object
        valuesJSON.put("isValueEdited",true)

        return valuesJSON
    }

    /**
     * Two outcomes. If any child shares a non-empty sourceQuestionId with a parent entry, that
     * parent entry is updated in place and parent is returned with nothing inserted. Otherwise all
     * child entries are inserted at pos. In both cases child values are written to pref under the
     * child's _id, and the isDraft parameter is not read.
     */
    fun mergeJsonArrayAtPositions(parent: JSONArray?, child: JSONArray?, pos: Int, pref: SharedPreferences, isDraft: Boolean): JSONArray? {

        var resultantArray = JSONArray()

        // An empty side returns the other array unchanged, and no preferences are written.
        if (parent == null || parent.length() == 0){
            return child
        }

        if (child == null || child.length() == 0){
            return parent
        }

        try {

            var replaceWithParent = false
            var parentQuesList = ArrayList<Any>()
            var childQuesList = ArrayList<Any>()

            // if child has object that has same source question id that of the parent

            if (child.length() >0){
                for (i in 0..child.length() - 1){

                    // Children without a sourceQuestionId never match and are left for the insert
                    // path.
                    if (child.optJSONObject(i).optString("sourceQuestionId") != null && child.optJSONObject(i).optString("sourceQuestionId") != ""){
                        if (parent.length() >0){
                            for (j in 0..parent.length() - 1){
                                if (parent.optJSONObject(j).optString("sourceQuestionId") != null && parent.optJSONObject(j).optString("sourceQuestionId") != ""){
                                    if (child.optJSONObject(i).optString("sourceQuestionId") == parent.optJSONObject(j).optString("sourceQuestionId")){

                                        // replace with child -- update the value in parent

                                        parent.optJSONObject(j).put("value",child.optJSONObject(i).optString("value"))

                                        var defArr = JSONArray()
                                        defArr.put(child.optJSONObject(i).optString("value"))

                                        parent.optJSONObject(j).put("defaultValue",defArr)
                                        // commit() writes synchronously, so the stored value
                                        // exists before this method returns.
                                        pref.edit().putString(child.optJSONObject(i).optString("_id"), child.optJSONObject(i).optString("value")).commit()

                                        replaceWithParent = true
                                        // The break leaves only the inner loop. Every matching
                                        // child still updates its parent entry.
                                        break
                                    }
                                }
                            }
                        }
                    }

                }
            }

            if (replaceWithParent) return parent

            if (parent.length() > 0)
            for (i in 0..parent.length() - 1){
                parentQuesList.add(parent.get(i))
            }


            if (child.length() > 0){
                for (i in 0..child.length() - 1){
                    childQuesList.add(child.get(i))
                    pref.edit().putString(child.optJSONObject(i).optString("_id"), child.optJSONObject(i).optString("value")).commit()
                }
            }


            // pos must lie between 0 and the parent length. Any other value throws
            // IndexOutOfBoundsException, which is not caught here.
            parentQuesList.addAll(pos,childQuesList)




            // Arrays.asList wraps the whole list as a single element, so index 0 is the merged
            // array. Parent [a,b] with child [x] at pos 1 gives [a,x,b].
            resultantArray = JSONArray(Arrays.asList(parentQuesList)).getJSONArray(0)

        }catch (e: JSONException){
            // A JSONException yields an empty array, not the parent. Preferences written before
            // the failure stay written.
            resultantArray = JSONArray()
            e.printStackTrace()
        }


        return resultantArray

    }


    /**
     * Builds the question list from the settings, merging in the draft values and
     * adding the custom object questions after each custom object question.
     * */

    fun createQuestionListFromDraftApi(settingsArr: JSONArray?, customValArr: JSONArray?): JSONArray {

        // A null settings array or a null draft array gives an empty list, even if the other side
        // has content.
        var resArr = JSONArray()

        if (settingsArr ==  null) return resArr

        if (customValArr == null) return resArr

        // Every settings entry must be a JSON object; a non-object comes back null from
        // optJSONObject and throws at the has() call.
        for (i in 0..settingsArr.length() - 1){

            var setQuesObj = settingsArr.optJSONObject(i)

            // check for custom Object

            if (setQuesObj.has("customObjectId") && setQuesObj.optString("customObjectId") !="" && setQuesObj.optString("customObjectId") !="null"){

                // get the coQues with the given _id in draftQues

                var valuesFoundForQues = false

                for (j in 0..customValArr.length() - 1){
                    if (customValArr.optJSONObject(j).optString("_id") == setQuesObj.optString("_id")) {
                        valuesFoundForQues = true
                        // The settings object is passed second, so its keys override the draft.
                        // Only draft-only keys such as value survive. Questions without a custom
                        // object take no draft values at all.
                        resArr.put(mergeTwoJSONObjects(customValArr.optJSONObject(j), setQuesObj))
                        break
                    }
                }

                // A custom-object question with no draft entry is kept as it is in the settings.
                if (!valuesFoundForQues) resArr.put(setQuesObj)


                // get all the Co Objects from the report
                val coQues = getAllCustomObjectValuesFromReport(setQuesObj, customValArr)

                // The linked field questions follow directly after their custom-object question,
                // in draft order.
                if (coQues.length() >0) { for (coCnt in 0..coQues.length() - 1) { resArr.put(coQues.optJSONObject(coCnt)) }
                }

            }else{
                resArr.put(setQuesObj)
            }
        }

        return resArr
    }

    /**
     * Returns the draft entries that were added for a custom object and whose sourceQuestionId is
     * this question's _id, keeping their draft order. A null question or an empty draft gives an
     * empty array.
     */
    fun getAllCustomObjectValuesFromReport(coQues: JSONObject?, customValArr: JSONArray?): JSONArray {
        // array to store the co tag custom Values
        var resArr = JSONArray()

        if (coQues == null) return resArr
        if (customValArr == null || customValArr.length() == 0)     return resArr

        val coQuesId = coQues.optString("_id")

        if (customValArr.length() > 0){
            for (j in 0..customValArr.length() - 1){
                val custVal = customValArr.optJSONObject(j)

                if ((custVal.has("sourceQuestionId")) && custVal.optString("sourceQuestionId") == coQuesId ){
                    // coQues has the same quesId - parent id
                    // check if its an icon questionObjcect
                    if (custVal.has("addedForCustomObject") && custVal.optBoolean("addedForCustomObject") == true){
                        resArr.put(custVal)
                    }
                }
            }
        }

        return resArr
    }



    /**
     * Copies o1's keys and then o2's into a new object, so o2 wins on shared keys. groupId and
     * conditionId that are empty or "null" are then removed, and so are conditions that are empty,
     * "null" or "[]". With o1 {value:"a", groupId:"g"} and o2 {value:"b", groupId:""} the result
     * is {value:"b"}.
     */
    fun mergeTwoJSONObjects(o1: JSONObject, o2: JSONObject): JSONObject {
        // a new empty json object
        val merged = JSONObject()

        // extract all the keys
        val keys1 = o1.keys()
        // Both key iterators are taken before any copying; the inputs themselves are not changed.
        val keys2 = o2.keys()
        // objects used to store each object temporarily
        var obj: String
        // iterate through the keys

        while (keys1.hasNext()) {
            obj = keys1.next()

            // value of a key will use  later in "obj"
            if (o1.get(obj) != null) {
                merged.put(obj, o1.get(obj))
            }
        }

        while (keys2.hasNext()) {
            obj = keys2.next()
            if (o2.get(obj) != null) {
                merged.put(obj, o2.get(obj))
            }
        }

        if (merged.has("groupId")){
            // optString turns a JSON null into "null", which is why that text is treated as empty.
            if (merged.optString("groupId") == "" || merged.optString("groupId") == "null" ||
                    merged.optString("groupId") == null ) merged.remove("groupId")
        }
        if (merged.has("conditionId")){
            if (merged.optString("conditionId") == "" || merged.optString("conditionId") == "null" ||
                    merged.optString("conditionId") == null ) merged.remove("conditionId")
        }
        if (merged.has("conditions")){
            if (merged.optString("conditions") == "" || merged.optString("conditions") == "null" ||
                    merged.optString("conditions") == null || merged.optString("conditions") == "[]") merged.remove("conditions")
        }

        return merged
    }

    /**
     * A null or empty required list grants access. Otherwise each required tag is looked for as a
     * substring of the stored userTags text, so tag "5" also matches a stored "15".
     */
    fun checkIfUserHasUserTag(userTagList: ArrayList<String>?): Boolean {

        if (userTagList == null) return true
        if (userTagList.size == 0) return true

        val userTagStr = loginPref.getString("userTags","")

        // A missing userTags preference reads as "" and denies access when tags are required.
        if (userTagStr == "") return false

        if (userTagList.size >0){
            for (i in 0..userTagList.size - 1){
                if (userTagStr!= null && userTagStr.contains(userTagList.get(i))) return true
            }
        }

        return false
    }

    /**
     * Inserts jsonObj at pos in place by shifting every later entry one place right. With [a,b,c],
     * pos 1 and x the array becomes [a,x,b,c]. A null array or object leaves things unchanged.
     */
    @Throws(JSONException::class)
    fun addJsonObjectToJsonArrayAt(pos: Int,jsonObj: JSONObject?,jsonArr : JSONArray?){

        if (jsonArr == null) return
        if (jsonObj == null) return

        var i = jsonArr.length()

        // The shift starts at the end so that no entry is overwritten before it has been moved.
        while (i > pos){
            jsonArr.put(i,jsonArr.get(i-1))
            i--
        }

        jsonArr.put(pos,jsonObj)

    }

}
