/*
 * Static helpers shared by the app's screens, receivers and checklist code, most of them reading
 * or writing the static preferences, maps and database handle held in Global. Picked content is
 * copied into an app-private cache folder, and stored update times decide when the settings screen
 * is reopened. Shift windows come from getCheckinCheckoutDate, which feeds getAttendanceStatus and
 * getAttendanceAvailability, while getAttendanceType stores the stopUserActions flag that
 * navigateToActivity later reads. Attendance and issue-overdue reminders are AlarmManager
 * broadcasts to ScheduleNotification, and their ids are kept in Global.trakdDB so the cancel
 * helpers can rebuild matching PendingIntents. createQuestionObjectArr relies on
 * Global.groupIdWithQuesMap and Global.draftAnswersWithIdMap being filled first by
 * updateGroupIdQuesMap and updateDraftAnsweredWithIdMap.
 */
package com.velranex.trackd.Support;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.velranex.trackd.Activities.HmsMapActivity;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.settingsScreen;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.reports.MapsActivity;

import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static except TriggerNotificationAlarmWeeklyForAttendance, which is an instance
 * method and needs an object of this class. Most methods catch exceptions, print the stack trace
 * and return a default value instead of failing.
 */
public class SupportMethods {

    /**
     * Name of the subfolder under the app's external files directory that receives copies of
     * picked files. A copy with the same display name overwrites the earlier one.
     */
    public static final String FILE_BROWSER_CACHE_DIR = "CertCache";



    /**
     * Copies the content behind uri into the cache subfolder under the provider's display name and
     * returns the absolute path of the copy. It returns null when the resolver gives no stream or
     * the folder cannot be created. It throws IOException when the name would resolve outside the
     * folder, and also when opening, reading or writing fails.
     */
    public static String writeFileContent(final Uri uri, Activity activity)
            throws IOException
    {
        String savedFilePath = null;
        InputStream in  =  activity.getContentResolver().openInputStream(uri);
        if (in!=null){
            File fileCopy = new File(activity.getExternalFilesDir(null),
                    FILE_BROWSER_CACHE_DIR);
            // Starts as true so that an existing folder counts as ready; the mkdirs result only
            // matters when the folder is missing.
            boolean isFileCreated = true ;
            if(!fileCopy.exists()){
                isFileCreated =  fileCopy.mkdirs();
            }
            if (isFileCreated) {
                // getName keeps only the last path segment, so a provider name such as
                // "docs/report.pdf" becomes "report.pdf" inside the cache folder.
                String displayName = new File(String.valueOf(getFileDisplayName(uri, activity))).getName();
                File targetFile = new File(fileCopy, displayName);
                // Canonical paths resolve ".." and symbolic links. The target must lie strictly
                // inside the folder, which the trailing separator enforces, so a name like ".."
                // that resolves to the folder or its parent is rejected. The stream is closed
                // before throwing because it would otherwise stay open.
                if (!targetFile.getCanonicalPath().startsWith(fileCopy.getCanonicalPath() + File.separator)) {
                    in.close();
                    throw new IOException("Invalid file name: " + displayName);
                }
                savedFilePath = targetFile.getAbsolutePath();
                // The original stream is re-declared as a resource so that both it and the output
                // are closed even when a read or write throws. The false flag truncates an
                // existing file instead of appending to it.
                try (InputStream input = in;
                     FileOutputStream fos = new FileOutputStream(savedFilePath, false)) {
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((len = input.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    fos.close();
                }
            }
            else {
                // The folder could not be created, so the stream is closed and the still-null path
                // is returned.
                in.close();
                return savedFilePath;
            }

        }

        return savedFilePath;
    }



    /**
     * Queries the provider with no projection and reads DISPLAY_NAME from the first row. The
     * result is null when the cursor is null or has no rows. try-with-resources closes the cursor
     * on every path.
     */
    private static String getFileDisplayName(final Uri uri, Activity activity) {

        String name = null;
        try (Cursor returnCursor = activity.getContentResolver().query(uri, null, null, null, null, null)) {
            if (returnCursor != null && returnCursor.moveToFirst()) {
                name = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Log.i("Display Name",name);
            }
        }
        return name;
    }

    /**
     * Returns a file extension, not a MIME type. For a content uri the resolver's MIME type is
     * mapped to its extension, for example "application/pdf" becomes "pdf". For any other scheme
     * the extension is taken from the uri's path. The mapping yields null when the type is
     * unknown.
     */
    public static String getMimeTypeFromUri(Context context, Uri uri) {

        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
            mimeType =  MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath()))
                    .toString());
            mimeType = fileExtension;
        }

        return mimeType;

    }



    public static boolean IsValidUrl(String urlString) {
        try {
            if(urlString != null && urlString.contains("trakd://")){
                return true;
            }else{
                return (URLUtil.isValidUrl(urlString));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Opens the settings screen through callSettingsApi when the stored times in loginPref call
     * for it. The first matching branch wins: settings never fetched (settingsUpdatedOn is 0),
     * then a newer server time when callImmediately is true, then an empty azureConnectionString
     * in blobPref, then a newer server time when not immediate but only once five minutes have
     * passed since the last settings update.
     */
    public static void checkForSettingsChange(Activity activity, Global global, Boolean callImmediately) {

        if(global == null){
            global = new Global(Global.context);
        }
        try{
            Long hockeyappServerUpdateTime = Global.loginPref.getLong("latestUpdateTime",0 /*default*/);
            Long lastSettingsUpdatedTime = Global.loginPref.getLong("settingsUpdatedOn",0 /*default*/);

            if(lastSettingsUpdatedTime == 0 ){
                callSettingsApi(activity, true, false);
            }
            else if(hockeyappServerUpdateTime > lastSettingsUpdatedTime && callImmediately){
                //Call Settings API
                callSettingsApi(activity,true,false);
            }
            else if((Global.blobPref.getString("azureConnectionString","").equals(""))){
                //Call Settings API When azureConnection String Is EMpty
                callSettingsApi(activity, true, false);
            }
            else if(!callImmediately && hockeyappServerUpdateTime > lastSettingsUpdatedTime ){
                // Time elapsed beyond a five-minute grace period after the last update. Example:
                // last update at T and now T+6 min gives +1 min, so the API is called; at T+4 min
                // the result is negative and nothing happens.
                long differenceInTime = new Date().getTime() - (lastSettingsUpdatedTime+5*60*1000);
                if(differenceInTime > 0){
                    //Call Settings API
                    callSettingsApi(activity, true, false);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts settingsScreen with the two flags as extras. overridePendingTransition must come
     * right after startActivity for the closefrom/closeto animation to apply to this transition.
     */
    public static void callSettingsApi(Activity activity,Boolean callSettingsApi,Boolean allowOldSettings){
        Intent intent = new Intent(activity, settingsScreen.class);
        intent.putExtra("callSettingsApi",callSettingsApi);
        intent.putExtra("allowOldSettings",allowOldSettings);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.closefrom,R.anim.closeto);
    }

    /**
     * Reads the qrId query parameter, decodes it with the URL-safe Base64 alphabet ('-' and '_'
     * instead of '+' and '/'), and returns the bytes as UTF-8 text. The UTF-8 catch leaves "" as
     * the result. A missing qrId or malformed Base64 makes decode throw, and that exception is not
     * caught here, so it reaches the caller.
     */
    public static String decodeUrl(Uri data){
        String siteWithQrId = data.getQueryParameter("qrId");
        byte[] decodedByte = Base64.getUrlDecoder().decode(siteWithQrId);
        String decoded = "";
        try {
            decoded = new String(decodedByte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * True for exactly three stored usertype values; a missing usertype reads as "" and gives
     * false.
     */
    public static boolean isCurrentUserFieldUser() {
        String userType = Global.loginPref.getString("usertype", "");
        return userType.equals("siteadminfielduser") || userType.equals("false") || userType.equals("fieldviewer");
    }

    /**
     * The stored value must be exactly 1; a missing key reads as 0 and gives false.
     */
    public static boolean isBeatAndWorkShiftEnabledInAgency(String key) {
        return Global.modulePrefs.getInt(key, 0)==1;
    }

    public static String extractLocationCodeFromUrl(String capturedLocUrl) {
        String locCode = "";
        try {
            Uri parsedLocCodeUrlUri = Uri.parse(capturedLocUrl);
            locCode = parsedLocCodeUrlUri.getQueryParameter("lc");
            if(locCode == null || locCode.isEmpty())
                locCode = parsedLocCodeUrlUri.getQueryParameter("locationCode");
            if(locCode != null && !locCode.isEmpty())
                capturedLocUrl = locCode;
        } catch (Exception e) {
            e.printStackTrace();
            capturedLocUrl = locCode;
        }
        return capturedLocUrl;
    }

    /**
     * Builds a new list holding only departments whose isEnabled is null, "true" or "". Any other
     * value, such as "false", drops the department. Null or empty input gives an empty list.
     */
    public static ArrayList<Department> removeDisabledDepartments(ArrayList<Department> deptList) {
        ArrayList<Department> list = new ArrayList<>();
        if (deptList != null && deptList.size() > 0) {
            for (int i = 0; i < deptList.size(); i++) {
                if(deptList.get(i).getIsEnabled() == null || deptList.get(i).getIsEnabled().equals("true") || deptList.get(i).getIsEnabled().equals("")){
                    list.add(deptList.get(i));
                }
            }
        }
        return  list;
    }

    /**
     * Finds the schedule behind a slot in trakdDB and cancels its ten-minute due alarm through
     * Global. matches("5") needs the whole scheduletype to be "5", so "15" gives false. Any
     * exception, including one from a missing scheduletype, is printed and ignored.
     */
    public static void removeExpiryNotification(String slotId){
        try{
            if(slotId != null && slotId.length() > 0){
                //Get Schedule Id And Schedule Type
                HashMap<String,String> scheduleDetails = Global.trakdDB.getScheduleIdAndScheduleType(slotId);
                if(scheduleDetails != null && scheduleDetails.size() > 0){
                    Global global = new Global(Global.context);
                    String scheduleId = scheduleDetails.get("scheduleId");
                    Boolean checklistType = (scheduleDetails.get("scheduletype").matches("5")) ? true : false;
                    global.cancelChecklistDueInTenMinutesAlarm(scheduleId,slotId,Global.context,checklistType);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
  }

  /**
   * Scans every entry without breaking, so when several share the selected value the last one's
   * _id wins. The result is "" when nothing matches or the array is null or empty.
   */
  public static String getSubcategoryId(JSONArray subCatArr,String selectedValue){
        String subcategoryId = "";
        if(subCatArr != null && subCatArr.length() > 0){
            for(int i=0;i<subCatArr.length();i++){
                if(subCatArr.optJSONObject(i).optString("value").equals(selectedValue)){
                    subcategoryId = subCatArr.optJSONObject(i).optString("_id");
                }
            }
        }
        return subcategoryId;
  }

    /**
     * For each condition, tests the serialised text of its answers array for the selected
     * subcategory id. When the id is found, all of that condition's subQuestions are appended in
     * order, so several matching conditions add their questions one after another. An empty or
     * null id, or no conditions, gives an empty array.
     */
    public static JSONArray getQuestionsFromConditions(JSONArray conditionsArr, String selectedSubcatId) {
        JSONArray questionsArr = new JSONArray();
        try {
            if(conditionsArr != null && conditionsArr.length() > 0){
                if(selectedSubcatId != null && selectedSubcatId.length() > 0){
                    for(int i=0;i<conditionsArr.length();i++){
                        JSONObject eachConObj = conditionsArr.optJSONObject(i);
                        if(eachConObj.optJSONArray("answers") != null && eachConObj.optJSONArray("answers").length() > 0){
                            if(eachConObj.optJSONArray("answers").toString().contains(selectedSubcatId)){
                                if((eachConObj.optJSONArray("subQuestions") != null && eachConObj.optJSONArray("subQuestions").length() > 0)){
                                    for(int j=0;j<eachConObj.optJSONArray("subQuestions").length();j++){
                                        questionsArr.put(eachConObj.optJSONArray("subQuestions").get(j));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return questionsArr;
    }

    /**
     * True only when the whole string is ASCII digits, for example "0042" is true while "-5",
     * "4.2" and "" are false.
     */
    public static Boolean isStringWithNumbers(String name){
        Boolean isStringWithNumbers = false;
        if(name != null && !name.equals("") && name.length() > 0 && name.matches("[0-9]+")){
            isStringWithNumbers = true;
        }
        return  isStringWithNumbers;
    }

    /**
     * Sets the text to the label of the first custom value whose _id is "dueDate". The view keeps
     * its text when there is no such entry or either argument is null.
     */
    public static void updateDueDateText(JSONArray issueCustVal,TextView duedateTextView){
        try{
            if(issueCustVal != null && duedateTextView != null){
                if(issueCustVal.length() > 0){
                    for(int i=0;i<issueCustVal.length();i++){
                        JSONObject thisObj = issueCustVal.optJSONObject(i);
                        if(thisObj != null && thisObj.optString("_id").equals("dueDate")){
                            duedateTextView.setText(thisObj.optString("label"));
                            break;
                        }
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts, so states such as an update being required are treated
     * as unavailable. The attendance reminder uses this to choose between MapsActivity and
     * HmsMapActivity.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS)
            return true;
        else
            return false;
    }

    /**
     * Returns the index of the first "/" itself, not the index after it, for example "ab/cd" gives
     * 2. Null input or a string without "/" gives -1.
     */
    public static int getIndexAfterDivideSymbol(String str){
        int indexAfterDivideSymbol = -1;
        try{
            if(str != null){
                if(str.contains("/")){
                    indexAfterDivideSymbol = str.indexOf("/");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  indexAfterDivideSymbol;
    }


    /**
     * Shows the document through the public Google Docs viewer with JavaScript and zoom enabled.
     * The url is appended to the viewer's query unencoded. The WebViewClient is attached after
     * loadUrl is called.
     */
    public static void loadDocumentNew(String url, WebView viewerhelp, Activity activity) {
        viewerhelp.invalidate();
        viewerhelp.getSettings().setJavaScriptEnabled(true);
        viewerhelp.getSettings().setSupportZoom(true);
        viewerhelp.loadUrl("http://docs.google.com/gview?embedded=true&url=" + url);

        viewerhelp.setWebViewClient(
                new WebViewClient() {
                    // Per-client counter that gates the reload and give-up branches in
                    // onPageFinished.
                    private int loadUrlCount = 0;

                    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                        // Each page start sets the counter to -1 and makes the WebView visible.
                        loadUrlCount = -1;
                        viewerhelp.setVisibility(View.VISIBLE);
                    }

                    public void onPageFinished(WebView view, String url) {
                        // The reload branch runs only while the counter is between 0 and 9, and
                        // the toast-and-finish branch runs only when the counter is exactly 10;
                        // with -1 neither runs.
                        if (loadUrlCount >= 0 && loadUrlCount < 10) {
                            viewerhelp.loadUrl(url);
                            loadUrlCount++;
                        } else if (loadUrlCount == 10) {
                            Toast.makeText(activity,"Unable to Load Document",Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                    }
                });

    }


    /**
     * True only when the question has a non-empty formula and the logged-in clientId equals one
     * fixed id. A missing clientId defaults to "no", so the result is false.
     */
    public static Boolean isFormulaAvailabel(JSONObject eachQuestioObject) {
        if(eachQuestioObject.has("formula")){
            String formula = eachQuestioObject.optString("formula");
            if(formula != null && formula.length() > 0 && Global.loginPref.getString("clientId","no").equals("620dfb04dff46e580be2eb5a")){
                return true;
            }
        }
        return false;
    }

    /**
     * True when id stands as a whole entry in idsText, a stored id list such as ["a","b"] or
     * [a, b], and not only as part of a longer id.
     */
    public static boolean containsWholeId(String idsText, String id) {
        // Pattern.quote makes characters such as "." or "+" in the id literal. The id must be
        // bounded by a non-word character or the text edge on both sides. Example: in
        // ["ab","abc"], the id "ab" is found between quotes, while "b" is not, because it is
        // always preceded by 'a'.
        return Pattern.compile("(^|\\W)" + Pattern.quote(id) + "(\\W|$)").matcher(idsText).find();
    }

    /**
     * True when a multi-select answer's values array holds option as one whole entry, so "Bed" is
     * not counted for an answer that only picked "Bedside lamp".
     */
    public static boolean listsOption(JSONArray values, String option) {
        // The null check sits in the loop condition, so a null array returns false. optString
        // converts numbers to text, so the option "5" also matches a numeric 5 entry.
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.optString(i).equals(option)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the text with Gson, rebuilds it as an org.json array, and copies each element as a
     * String. Only JSONException is caught. A Gson parse error for malformed text, or a
     * ClassCastException from a non-string element, reaches the caller.
     */
    public static ArrayList<String> convertStringToArrayList(String arrString) {
        ArrayList<String> siteArr = new ArrayList<>();
        try{
            JsonParser jsonParser = new JsonParser();
            JsonArray gsonArr = jsonParser.parse(arrString).getAsJsonArray();
            JSONArray jsonArr = new JSONArray(gsonArr.toString());
            if(jsonArr != null && jsonArr.length() > 0){
                for(int i=0;i<jsonArr.length();i++){
                    siteArr.add((String) jsonArr.get(i));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            siteArr = new ArrayList<>();
        }
        return siteArr;
    }


    /**
     * Builds a check-in or check-out reminder and wraps it in a broadcast to ScheduleNotification.
     * AlarmManager then repeats that broadcast from the next occurrence of the given weekday and
     * time. Tapping the notification opens the map screen with attendance extras. It returns the
     * notification id used as the request code for both PendingIntents, or 0 if an exception
     * occurs before the id is set. removeAttendanceNotifications can cancel only ids that it reads
     * back from trakdDB.
     */
    public int TriggerNotificationAlarmWeeklyForAttendance(String timeFormat,String channelName,String day,String scheduleId,int type,Context context,slotmodel eventItem){
        int notificationId = 0;
        Global global = new Global(Global.context);
        try{
            String notificationMessage = "";
            // Type 1 gives the check-in text, and any other type value gives the check-out text.
            if(type == 1){
                notificationMessage = "Hi ! Its "+timeFormat.toLowerCase()+" , it's time to  mark checkin ";
            }
            else{
                //Checkout Alarm
                notificationMessage = "Hi ! Its "+timeFormat.toLowerCase()+" , its time to  mark checkout ";
            }
            NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(channelName)
                    .setContentText(notificationMessage)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(R.drawable.notification_icon);
            // setColor is applied only on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                notificationCompatBuilder.setColor(context.getResources().getColor(R.color.myPrimaryColor));
            }

            // From API 26, Global attaches the notification channel to the builder; without a
            // channel the notification would not be shown on those versions.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Global.getNotificationcompatChannelBuilder(notificationCompatBuilder);
            }

            // Masking keeps the low 28 bits, so the int cast is never negative and stays below
            // 268435456. The same value serves as the notification id and as both PendingIntent
            // request codes.
            long time =  System.currentTimeMillis() & 0xfffffff;
            notificationId = (int) time;
            Intent intent = null;
            // Play Services decides which map activity opens when the notification is tapped.
            if(isGooglePlayServicesAvailable(context)){
                intent = new Intent(context, MapsActivity.class);
            }
            else{
                intent = new Intent(context, HmsMapActivity.class);
            }

            intent.putExtra("isAttendanceFromNotification", "true");
            intent.putExtra("attendanceScheduleId", scheduleId);
            // PendingIntents that differ only in extras count as the same, so the per-alarm
            // request code keeps each reminder separate. FLAG_UPDATE_CURRENT replaces the extras
            // if a match already exists, and FLAG_IMMUTABLE is required when targeting recent
            // Android versions.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationCompatBuilder.setContentIntent(contentIntent);
            Notification notification = notificationCompatBuilder.build();
            Intent notificationIntent = new Intent(context, ScheduleNotification.class);
            notificationIntent.putExtra(ScheduleNotification.NOTIFICATION_ID, notificationId);
            notificationIntent.putExtra(ScheduleNotification.NOTIFICATION, notification);
            notificationIntent.putExtra(ScheduleNotification.SCHEDULEID,scheduleId);
            notificationIntent.putExtra("isAttendanceChecklist","true");
            PendingIntent broadcast = PendingIntent.getBroadcast(context, notificationId,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Calendar cal = Calendar.getInstance();
            // When Global cannot parse the time, no alarm is set, but the already assigned id is
            // still returned.
            Date notificationDate = global.parseDatefromStr(timeFormat);
            if(notificationDate != null){
                cal.setTime(notificationDate);
                Calendar futureDate = Calendar.getInstance();
                // Calendar numbers SUNDAY as 1, so the day string is treated as 0-based: "0" maps
                // to Sunday and "6" to Saturday. A non-numeric day throws NumberFormatException,
                // which the outer catch prints before the id is returned.
                int dayOfWeek = Integer.parseInt(day)+1;
                // Moves to that weekday within the current calendar week and copies the hour and
                // minute from the parsed time. Seconds and milliseconds keep the current time's
                // values.
                futureDate.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                futureDate.set(Calendar.HOUR_OF_DAY,cal.get(Calendar.HOUR_OF_DAY));
                futureDate.set(Calendar.MINUTE,cal.get(Calendar.MINUTE));
                Date currentDate = new Date();
                Calendar mCurrentDate = Calendar.getInstance();
                mCurrentDate.setTime(currentDate);
                // Example: now Wednesday 10:00 with a target of Monday 09:00 lies in the past, so
                // seven days are added to reach next Monday. A target of Wednesday 11:00 stays
                // today.
                if(futureDate.before(mCurrentDate)) {
                    futureDate.add(Calendar.DATE, 7);
                }
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC does not wake a sleeping device; the broadcast is delivered when the device
                // next wakes.
                alarmManager.setRepeating(AlarmManager.RTC, futureDate.getTimeInMillis(), 604800000, broadcast);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  notificationId;
    }

    /**
     * Rebuilds a PendingIntent for each stored notifyId with the same component and request code
     * used when scheduling. Intent matching ignores extras, so it matches the scheduled one. Both
     * the PendingIntent and the alarm are then cancelled. The stored ids stay in trakdDB. A
     * non-numeric id throws, and the outer catch stops the remaining cancellations.
     */
    public static void removeAttendanceNotifications(Context context) {
        try{
            ArrayList<HashMap<String, String>> allNotifications = Global.trakdDB.getAllAttendanceNotifyIds();
            if(!allNotifications.isEmpty()){
                for(HashMap<String, String> data: allNotifications) {

                    Intent notificationIntent = new Intent(context, ScheduleNotification.class);
                    notificationIntent.putExtra(ScheduleNotification.NOTIFICATION_ID, Integer.parseInt(data.get("notifyId")));
                    notificationIntent.putExtra(ScheduleNotification.NOTIFICATION,"notification");
                    PendingIntent broadcast = PendingIntent.getBroadcast(context, Integer.parseInt(data.get("notifyId")),
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    broadcast.cancel();
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(broadcast);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether a submission is allowed right now and returns isAllowed plus a description.
     * The window comes from getCheckinCheckoutDate and is then moved by status. The object stays
     * empty when no branch applies, for example status 1 after the end time, any status other than
     * 1 or 2, a time exactly on a bound, or an exception.
     */
    public static JSONObject getAttendanceStatus(String checkInTime, String checkOutTime,
                                                 int status,String checkInTimeInSec,String checkOutTimeInSec) {
        Global global = new Global(Global.context);
        JSONObject returnObj = new JSONObject();
        try {

            // Formats the current time with mobtimeFormat9 and parses it back with offset 0, so it
            // compares on the same basis as the window bounds.
            Date currentTimeObj = global.getDateTimeFromTime(global.getCurrTimeFormat(Global.mobtimeFormat9),0);

            Date[] startAndEndTimes = getCheckinCheckoutDate(checkInTime,checkOutTime);
            String startTimePrefixDate = global.getCurrTimeFormat(Global.mobtimeFormat5);
            String endTimePrefixDate = global.getCurrTimeFormat(Global.mobtimeFormat5);

            Date checkinTimeObjWithDate = startAndEndTimes[0];
            Date checkoutTimeObjWithDate = startAndEndTimes[1];


            // With status 3 and now past both bounds, both bounds are rebuilt from today's date
            // with offset 1, which moves the window forward.
            if(currentTimeObj.compareTo(checkinTimeObjWithDate) > 0 && currentTimeObj.compareTo(checkoutTimeObjWithDate) > 0 && status == 3){
                checkinTimeObjWithDate = global.getDateTimeFromTime(startTimePrefixDate+" "+checkInTime,1);
                checkoutTimeObjWithDate = global.getDateTimeFromTime(endTimePrefixDate+" "+checkOutTime,1);
            }
            // With status 2 and now before both bounds, both bounds are rebuilt with offset -1, so
            // a check-out is judged against the earlier window.
            if(status == 2 && currentTimeObj.compareTo(checkinTimeObjWithDate) < 0 && currentTimeObj.compareTo(checkoutTimeObjWithDate) < 0){
                checkinTimeObjWithDate = global.getDateTimeFromTime(startTimePrefixDate+" "+checkInTime,-1);
                checkoutTimeObjWithDate = global.getDateTimeFromTime(endTimePrefixDate+" "+checkOutTime,-1);
            }

            // Status 1: before the start gives a refusal, and strictly between start and end
            // allows check-in. At or after the end no keys are set.
            if(status == 1){
                if(currentTimeObj.compareTo(checkinTimeObjWithDate) < 0){
                        returnObj.put("isAllowed",false);
                        returnObj.put("description","Submit After Checkin Time");
                    }
                else if(currentTimeObj.compareTo(checkinTimeObjWithDate) > 0 && currentTimeObj.compareTo(checkoutTimeObjWithDate) < 0){
                    //Checkin
                    returnObj.put("isAllowed",true);
                    returnObj.put("description","checkIn");
                }
            }
            else if(status == 2){
                // Status 2: after the end allows check-out; strictly inside the window gives a
                // refusal that asks to wait for the end time.
                if(currentTimeObj.compareTo(checkoutTimeObjWithDate) > 0){
                    //Checkout
                    returnObj.put("isAllowed",true);
                    returnObj.put("description","checkout");
                }
                else if(currentTimeObj.compareTo(checkinTimeObjWithDate) > 0 && currentTimeObj.compareTo(checkoutTimeObjWithDate) < 0){
                    returnObj.put("isAllowed",false);
                    returnObj.put("description","Submit After Checkout Time");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  returnObj;
    }

    /**
     * Formats seconds as two-digit hours and minutes, dropping leftover seconds and not wrapping
     * hours at 24. Example: 5400 gives "01 hrs 30 mins", and 90061 gives 25 hours with 1501 % 60 =
     * 1 minute, "25 hrs 01 mins".
     */
    public static String getDiffinHrsandMinsnew(long secs){
        String diffInHoursAndMinutes = String.format("%02d hrs %02d mins", TimeUnit.SECONDS.toHours(secs),
                TimeUnit.SECONDS.toMinutes(secs) % TimeUnit.HOURS.toMinutes(1));

        return  diffInHoursAndMinutes;
    }

    /**
     * Builds today's start and end date-times from the time strings and returns them as [start,
     * end]. When end falls before start, the shift spans midnight and one bound is rebuilt with
     * offset -1 or 1 depending on where now lies. Example 22:00–06:00: at 02:00 now is before
     * both, so the start moves back; at 23:00 or 10:00 the end moves forward. A shift whose end is
     * not before its start is returned unchanged.
     */
    public static Date[] getCheckinCheckoutDate(String startTime,String endTime) {
        String startTimePrefixDate = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        String endTimePrefixDate = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        Date checkinTimeObjWithDate = Global.getDateTimeFromTime(startTimePrefixDate + " " + startTime, 0);
        Date checkoutTimeObjWithDate = Global.getDateTimeFromTime(endTimePrefixDate + " " + endTime, 0);
        Date currentTimeObj = Global.getDateTimeFromTime(Global.getCurrTimeFormat(Global.mobtimeFormat9), 0);
        if (checkoutTimeObjWithDate.compareTo(checkinTimeObjWithDate) < 0) {
            if (currentTimeObj.compareTo(checkinTimeObjWithDate) < 0 && currentTimeObj.compareTo(checkoutTimeObjWithDate) < 0) {
                checkinTimeObjWithDate = Global.getDateTimeFromTime(startTimePrefixDate + " " + startTime, -1);
            } else if (currentTimeObj.compareTo(checkinTimeObjWithDate) > 0 && currentTimeObj.compareTo(checkoutTimeObjWithDate) < 0) {
                checkinTimeObjWithDate = Global.getDateTimeFromTime(startTimePrefixDate + " " + startTime, -1);
            } else if (currentTimeObj.compareTo(checkinTimeObjWithDate) > 0 && currentTimeObj.compareTo(checkoutTimeObjWithDate) > 0) {
                checkoutTimeObjWithDate = Global.getDateTimeFromTime(endTimePrefixDate + " " + endTime, 1);
            } else if (currentTimeObj.compareTo(checkinTimeObjWithDate) < 0 && currentTimeObj.compareTo(checkoutTimeObjWithDate) > 0) {
                checkoutTimeObjWithDate = Global.getDateTimeFromTime(endTimePrefixDate + " " + endTime, 1);
            }
        }

        return new Date[]{checkinTimeObjWithDate,checkoutTimeObjWithDate};
    }

    /**
     * Like getAttendanceStatus, but it also returns reportId (the matching report or "noreport")
     * and timeStr. Status 2 has an early check-out path. When now is past both bounds, the window
     * moves forward regardless of status. The object is empty for statuses other than 1, 2 and 3,
     * or after an exception.
     */
    public static JSONObject getAttendanceAvailability(String startTime,String endTime,int currentstatus,
                                                          String checkinreport,String checkoutreport) {

        Global global = new Global(Global.context);
        JSONObject returnObj = new JSONObject();
        try{

            Date currentTimeObj = global.getDateTimeFromTime(global.getCurrTimeFormat(Global.mobtimeFormat9),0);
            Date[] startAndEndTimes = getCheckinCheckoutDate(startTime,endTime);

            String startTimePrefixDate = global.getCurrTimeFormat(Global.mobtimeFormat5);
            String endTimePrefixDate = global.getCurrTimeFormat(Global.mobtimeFormat5);

            Date checkinTimeObjWithDate = startAndEndTimes[0];
            Date checkoutTimeObjWithDate = startAndEndTimes[1];

            if(currentTimeObj.compareTo(checkinTimeObjWithDate) > 0 && currentTimeObj.compareTo(checkoutTimeObjWithDate) > 0){
                checkinTimeObjWithDate = global.getDateTimeFromTime(startTimePrefixDate+" "+startTime,1);
                checkoutTimeObjWithDate = global.getDateTimeFromTime(endTimePrefixDate+" "+endTime,1);
            }
            if(currentstatus == 2  && currentTimeObj.compareTo(checkinTimeObjWithDate) < 0 && currentTimeObj.compareTo(checkoutTimeObjWithDate) < 0){
                checkinTimeObjWithDate = global.getDateTimeFromTime(startTimePrefixDate+" "+startTime,-1);
                checkoutTimeObjWithDate = global.getDateTimeFromTime(endTimePrefixDate+" "+endTime,-1);
            }



            if(currentstatus == 1){

                // Check-in is allowed from the start inclusive up to the end exclusive.
                if(currentTimeObj.compareTo(checkinTimeObjWithDate) >= 0 && currentTimeObj.compareTo(checkoutTimeObjWithDate) < 0){
                    //Checkin
                    returnObj.put("isAllowed",true);
                    returnObj.put("description","checkIn");
                    returnObj.put("reportId",checkinreport);
                    returnObj.put("timeStr",startTime);
                }
                else{
                    returnObj.put("isAllowed",false);
                    // Milliseconds until the start. When the start has already passed, it is
                    // rebuilt with offset 1 and measured again. Example: start 09:00 and now 07:30
                    // give 90 minutes, shown as "check in after 01 hrs 30 mins".
                    long timeDiff =  (checkinTimeObjWithDate.getTime() - currentTimeObj.getTime());
                    if(timeDiff < 0){
                        checkinTimeObjWithDate = global.getDateTimeFromTime(startTimePrefixDate+" "+startTime,1);
                        timeDiff = (checkinTimeObjWithDate.getTime() - currentTimeObj.getTime());
                    }
                    long differenceInsec = TimeUnit.MILLISECONDS.toSeconds(timeDiff);
                    String displayDiff = getDiffinHrsandMinsnew(differenceInsec);
                    returnObj.put("description","check in after "+displayDiff);
                    returnObj.put("reportId","noreport");
                    returnObj.put("timeStr",startTime);

                }

            }
            else if(currentstatus == 2){
                // At or after the end, and after the start, a normal check-out is allowed. At
                // exactly the end this branch wins over the early check-out branch below, because
                // it is tested first.
                if(currentTimeObj.compareTo(checkoutTimeObjWithDate) >= 0 && currentTimeObj.compareTo(checkinTimeObjWithDate) > 0){
                    //Checkout
                    returnObj.put("isAllowed",true);
                    returnObj.put("description","checkout");
                    returnObj.put("reportId",checkoutreport);
                    returnObj.put("timeStr",endTime);
                }
                else if(currentTimeObj.compareTo(checkoutTimeObjWithDate) <= 0 && currentTimeObj.compareTo(checkinTimeObjWithDate) > 0){
                    //Checkout early
                    returnObj.put("isAllowed",true);
                    returnObj.put("description","checkout");
                    returnObj.put("reportId",checkoutreport);
                    returnObj.put("isEarlyCheckoutAvailabel",true);
                    returnObj.put("timeStr",endTime);
                }
                else{
                    // The remaining case is now at or before the start. The displayed wait is the
                    // distance to the end, made positive if it came out negative.
                    returnObj.put("isAllowed",false);
                    long timeDiff =  (checkoutTimeObjWithDate.getTime() - currentTimeObj.getTime());
                    if(timeDiff < 0){
                        timeDiff = (currentTimeObj.getTime() - checkoutTimeObjWithDate.getTime());
                    }
                    long differenceInsec = TimeUnit.MILLISECONDS.toSeconds(timeDiff);
                    String displayDiff = getDiffinHrsandMinsnew(differenceInsec);
                    returnObj.put("description","check out after "+displayDiff);
                    returnObj.put("reportId","noreport");
                    returnObj.put("timeStr",endTime);
                }
            }
            else if(currentstatus == 3){
                // Status 3 never allows submission; it only reports the wait until the next start
                // and sets no timeStr.
                returnObj.put("isAllowed",false);
                long timeDiff =  (checkinTimeObjWithDate.getTime() - currentTimeObj.getTime());
                if(timeDiff < 0){
                    checkinTimeObjWithDate = global.getDateTimeFromTime(startTimePrefixDate+" "+startTime,1);
                    timeDiff = (checkinTimeObjWithDate.getTime() - currentTimeObj.getTime());
                }
                long differenceInsec = TimeUnit.MILLISECONDS.toSeconds(timeDiff);
                String displayDiff = getDiffinHrsandMinsnew(differenceInsec);
                returnObj.put("description","check in after "+displayDiff);
                returnObj.put("reportId","noreport");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return returnObj;
    }


    /**
     * Returns 1 by default. It becomes 2 after a check-in at or after shift start, returns to 1
     * after a check-out at or after shift end, or becomes 3 after a check-out inside the shift.
     * Only the first checkIn and checkOut entry of each report is read.
     */
    public static int getAttendanceType(String reportsJson,Date[] checkinCheckOutTime,String settingsShiftId,String orgSettings) {
        int attendanceType = 1; //Assuming  Checkin
        try {
            // Expects the [start, end] pair from getCheckinCheckoutDate.
            Date checkinTimeWithDate = checkinCheckOutTime[0];
            Date checkoutTimeWithDate = checkinCheckOutTime[1];
            JSONArray reportsArr = new JSONArray();
            if(reportsJson != null && !reportsJson.equals("") && reportsJson.length() > 0){
                JsonParser jsonParser = new JsonParser();
                JsonArray gsonArr = jsonParser.parse(reportsJson).getAsJsonArray();
                reportsArr = new JSONArray(gsonArr.toString());
                if(reportsArr != null && reportsArr.length() > 0){
                    for(int i=0;i<reportsArr.length();i++){
                        // Only reports for the given shift are read. They are processed in array
                        // order, so each matching report works on the type left by the ones before
                        // it; once the type is 3, later reports cannot change it.
                        if(reportsArr.getJSONObject(i).optString("attShiftId").equals(settingsShiftId)){
                            JSONObject checkInObj = null;
                            JSONObject checkOutObj =  null;
                            if(reportsArr.getJSONObject(i).optJSONArray("checkIn") != null){
                                checkInObj = reportsArr.getJSONObject(i).optJSONArray("checkIn").optJSONObject(0);
                            }
                            if(reportsArr.getJSONObject(i).optJSONArray("checkOut") != null){
                                checkOutObj   = reportsArr.getJSONObject(i).optJSONArray("checkOut").optJSONObject(0);
                            }

                            if(checkInObj != null){
                                //Check if checkin time is after shift start
                                String checkinTimeStr = Global.convertTimeFormat(checkInObj.optString("time"),Global.svtimeFormat1,"dd-MM-yyyy hh:mm a");
                                Date checkinTimeObj = Global.getDateTimeFromTime(checkinTimeStr,0);
                                // A check-in before shift start does not move the type to 2.
                                if(attendanceType == 1 && checkinTimeObj.compareTo(checkinTimeWithDate) >= 0){
                                    attendanceType = 2;
                                }

                            }
                            if(checkOutObj != null){
                                //Compare checkout time with shift end
                                String checkOutTimeStr = Global.convertTimeFormat(checkOutObj.optString("time"),Global.svtimeFormat1,"dd-MM-yyyy hh:mm a");
                                Date checkOutTimeObje = Global.getDateTimeFromTime(checkOutTimeStr,0);
                                // The end-of-shift test runs first. If it resets the type to 1,
                                // the mid-shift test below no longer applies because it requires
                                // type 2. Example with window 09:00–17:00: check-in 09:05 gives 2,
                                // check-out 12:00 gives 3, and check-out 17:30 gives 1.
                                if(attendanceType == 2 && checkOutTimeObje.compareTo(checkoutTimeWithDate) >= 0){
                                    attendanceType = 1;
                                }
                                if(attendanceType == 2 && (checkOutTimeObje.compareTo(checkinTimeWithDate) >= 0  && checkOutTimeObje.compareTo(checkoutTimeWithDate) < 0 )){
                                    attendanceType  = 3;
                                }
                            }

                        }
                    }
                }
                else{
                    attendanceType = 1;
                }
            }
            else{
                attendanceType = 1;
            }
            // stopUserActions is true whenever attendance is mandatory and the type is not 2,
            // which means the user is not currently checked in; isAttendanceMandatory reads this
            // flag. commit writes synchronously. A JSONException thrown earlier skips this update
            // and leaves the previous flag in place.
            JSONObject orgRequirementSettings = new JSONObject(orgSettings);
            if(orgRequirementSettings.optBoolean("attendanceMandatory")){
                if(attendanceType == 2){
                    Global.loginPref.edit().putBoolean("stopUserActions",false).commit();
                }
                else{
                    Global.loginPref.edit().putBoolean("stopUserActions",true).commit();
                }
            }
            else{
                Global.loginPref.edit().putBoolean("stopUserActions",false).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  attendanceType;
    }


    /**
     * Adds appVersion and submittedFrom, such as "android(<model>)", to the given object in place;
     * nothing is returned.
     */
    public static void updateReqObj(JSONObject reqObj) {
        Global global = new Global(Global.context);
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        try {
            reqObj.put("appVersion",global.getVersionName());
            reqObj.put("submittedFrom","android("+model+")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the questions in order and groups consecutive runs that share a groupId. Each run is
     * stored in Global.groupIdWithQuesMap when the next question has a different or empty groupId,
     * or at the end of the array. Questions without a groupId are skipped. Example groupIds [A, A,
     * B, "", B] give A→[q0, q1], then B→[q2], later replaced by B→[q4]. The map is not cleared
     * here, so entries from earlier calls stay unless they are overwritten.
     */
    public static void updateGroupIdQuesMap(JSONArray copiedGroup) {
        JSONArray groupQuesArr = new JSONArray();
        if(copiedGroup!=null){
            try {
                if(copiedGroup.length()>0){
                    for(int i=0;i<copiedGroup.length();i++){
                        JSONObject ques = copiedGroup.getJSONObject(i);

                        if(ques.has("groupId") && ques.optString("groupId")!=null && ques.optString("groupId").length()>0 && !ques.optString("groupId").equals("")){
                            String groupId = ques.optString("groupId");
                            groupQuesArr.put(ques);

                            if(i+1<copiedGroup.length()){
                                String nextGroupId = copiedGroup.getJSONObject(i+1).optString("groupId");
                                if(nextGroupId!=null && nextGroupId.length()>0 && !nextGroupId.equals("")
                                ){
                                    if(!nextGroupId.equals(groupId)){
                                        // if groupid of next question is different
                                        Global.groupIdWithQuesMap.put(groupId, groupQuesArr);
                                        groupQuesArr = new JSONArray();


                                    }

                                }else{
                                    Global.groupIdWithQuesMap.put(groupId, groupQuesArr);
                                    groupQuesArr = new JSONArray();


                                }

                            }else{
                                Global.groupIdWithQuesMap.put(groupId, groupQuesArr);
                                groupQuesArr = new JSONArray();

                            }

                        }




                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Logs the whole shared map at error level on every call.
        Log.e("hello",Global.groupIdWithQuesMap.toString());

    }

    /**
     * Rebuilds Global.groupIdWithCopiedCount from Global.checklistFieldGroupArrCopy, which must be
     * non-null. For each id without "_", it counts later entries whose id contains that id.
     * Example ids [q1, q1_1, q1_2, q2] give q1→2 and q2→0.
     */
    public static void updateGroupIdWithCopiedCount() {
        Global.groupIdWithCopiedCount = new HashMap<>();

        if(Global.checklistFieldGroupArrCopy.length()>0){
            for(int i=0; i<Global.checklistFieldGroupArrCopy.length(); i++){
                String questionId = Global.checklistFieldGroupArrCopy.optJSONObject(i).optString("_id");
                if(!questionId.contains("_")){
                    int count = 0;
                    for(int j=i+1;j<Global.checklistFieldGroupArrCopy.length(); j++){
                        String copiedQuestionId = Global.checklistFieldGroupArrCopy.optJSONObject(j).optString("_id");
                        if(copiedQuestionId.contains(questionId)){
                            count = count+1;
                        }
                    }
                    Global.groupIdWithCopiedCount.put(questionId, count);
                }
            }
        }
    }

    /**
     * Starts the activity only when stopUserActions, which getAttendanceType sets, is false.
     * Otherwise it shows the mandatory-attendance alert without navigating anywhere.
     */
    public static void navigateToActivity(Intent intent,Activity activity) {
        if(SupportMethods.isAttendanceMandatory()){
            SupportMethods.showAttendanceMandatoryAlert(activity, false);
        }
        else{
            activity.startActivity(intent);
        }
    }
    /**
     * Reads the flag that getAttendanceType stores; it defaults to false when the flag was never
     * written.
     */
    public static boolean isAttendanceMandatory() {
        return Global.loginPref.getBoolean("stopUserActions",false);
    }
    /**
     * Shows a dialog that cannot be cancelled and can only be closed with OK. When navigatnToSS is
     * true, OK also opens NewDashboard. A null activity does nothing.
     */
    public static void showAttendanceMandatoryAlert(Activity activity, Boolean navigatnToSS) {
        if (activity != null) {
            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setTitle(activity.getResources().getString(R.string.attendancemandatory));
                builder.setMessage(activity.getResources().getString(R.string.pleasecheckintoprocced));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(navigatnToSS){
                            Intent intent = new Intent(activity.getApplicationContext(), NewDashboard.class);
                            activity.startActivity(intent);
                        }

                    }
                });
                builder.create().show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps each question _id to a deep copy made by serialising and re-parsing, so later edits to
     * the map's objects do not touch the source array. When ids repeat, the last one wins. A
     * JSONException leaves the entries added before it.
     */
    public static HashMap<String, JSONObject> createQuiesIdQuesObjMap(JSONArray questionsArr) {
        HashMap<String, JSONObject> quesIdQuesObjMap = new HashMap<>();

        if(questionsArr!=null){
            try {
                if(questionsArr.length()>0){
                    for(int i=0; i<questionsArr.length(); i++){
                        JSONObject eachQues = questionsArr.optJSONObject(i);
                        eachQues = new JSONObject(eachQues.toString());

                        quesIdQuesObjMap.put(eachQues.optString("_id"), eachQues);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return quesIdQuesObjMap;
    }

    /**
     * Builds the checklist's final question list. updateGroupIdQuesMap and
     * updateDraftAnsweredWithIdMap must run first, because this method reads both shared maps. For
     * a grouped question it emits the stored run, skips past it, and then appends rebuilt copies
     * of groups that were copied earlier. Ungrouped questions are emitted as copies. A
     * JSONException returns an empty array.
     */
    public static JSONArray createQuestionObjectArr(JSONArray settingsQuesArr, JSONArray questionsAnsweredArr, JSONArray fieldGroupArr) {
        JSONArray arrayToReturn = new JSONArray();

        HashMap<String, JSONObject> quesIdQuesObjMap = createQuiesIdQuesObjMap(settingsQuesArr);
        new Global(Global.context);

        if(settingsQuesArr!=null){
            try {
                if(settingsQuesArr.length()>0){
                    for(int i=0; i<settingsQuesArr.length(); i++){
                        JSONObject eachQues = settingsQuesArr.optJSONObject(i);

                        eachQues = new JSONObject(eachQues.toString());

                        if(eachQues.has("groupId") && eachQues.optString("groupId").length()>0
                        ){
                            // When no run is stored for this groupId, nothing is emitted for the
                            // question and the index is not advanced.
                            JSONArray copiedQuesGroupp = Global.groupIdWithQuesMap.get(eachQues.optString("groupId"));


                            if(copiedQuesGroupp!=null && copiedQuesGroupp.length()>0){
                                for(int q=0; q<copiedQuesGroupp.length(); q++){
                                    JSONObject copiedQues = copiedQuesGroupp.optJSONObject(q);
                                    JSONObject draftCopiedQues = Global.draftAnswersWithIdMap.get(copiedQues.optString("_id"));

                                    if(draftCopiedQues == null){
                                        // copiedQues is the object held in
                                        // Global.groupIdWithQuesMap, so this flag is written into
                                        // that shared object as well as into the output.
                                        copiedQues.put("isQuesDeletedFromMainGroup", "true");
                                    }

                                    arrayToReturn.put(copiedQues);

                                }
                                // Assumes the run's questions sit together in settingsQuesArr
                                // starting at i. Example: a run of 3 at i = 4 sets i to 6, and the
                                // loop's increment continues at 7.
                                i = i+copiedQuesGroupp.length()-1;


                                // Looked up once per run; these are answered questions whose
                                // groupId extends this groupId.
                                JSONArray alreadyCopiedQues = getQuestionsCopiedPreviously(eachQues.optString("groupId"), questionsAnsweredArr);

                                if(alreadyCopiedQues!=null && alreadyCopiedQues.length()>0){
                                    for(int r=0; r<alreadyCopiedQues.length(); r++){
                                        JSONObject editedQues = alreadyCopiedQues.optJSONObject(r);
                                        String bastqid = new String(editedQues.optString("_id"));
                                        // The base question id is the text before the first "_",
                                        // so "q7_2" gives "q7"; an id without "_" is used whole.
                                        int index = bastqid.indexOf("_");
                                        if(index!=-1){
                                            bastqid = bastqid.substring(0, index);
                                        }

                                        JSONObject bastQues = quesIdQuesObjMap.get(bastqid);

                                        // Copies the base template again so each emitted copy is a
                                        // separate object, then overwrites its identity and group
                                        // fields with the answered question's values.
                                        bastQues = new JSONObject(bastQues.toString());
                                        bastQues.put("_id", editedQues.optString("_id"));
                                        bastQues.put("groupId", editedQues.optString("groupId"));
                                        bastQues.put("originalGroupId", editedQues.optString("originalGroupId"));
                                        bastQues.put("originalQuestionId", editedQues.optString("originalQuestionId"));
                                        bastQues.put("groupName", editedQues.optString("groupName"));
                                        bastQues.put("groupDescription", editedQues.optString("groupDescription"));

                                        arrayToReturn.put(bastQues);
                                    }
                                }



                            }


                        }

                        else{


                            arrayToReturn.put(eachQues);
                        }


                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                arrayToReturn = new JSONArray();
            }
        }



        return arrayToReturn;
    }

    /**
     * Returns answers whose groupId starts with the given groupId but is not equal to it. Example
     * for "g1": "g1_1" is kept, while "g1" and "xg1" are not. A null or empty groupId or answer
     * array gives an empty result.
     */
    public static JSONArray getQuestionsCopiedPreviously(String groupId, JSONArray onlineSubmittedAns) {
        JSONArray alreadyCopiedQuesArray = new JSONArray();

        if(groupId!=null && groupId.length()>0 && onlineSubmittedAns!=null && onlineSubmittedAns.length()>0){

            for(int i=0; i<onlineSubmittedAns.length(); i++){
                JSONObject eachQuesOnline = onlineSubmittedAns.optJSONObject(i);
                if(eachQuesOnline.has("groupId") && eachQuesOnline.optString("groupId").length()>0 &&
                        !eachQuesOnline.optString("groupId").equals(groupId) &&
                        eachQuesOnline.optString("groupId").indexOf(groupId)==0
                ){
                    alreadyCopiedQuesArray.put(eachQuesOnline);
                }
            }

        }

        return alreadyCopiedQuesArray;
    }

    public static boolean restrictMultipleChecklistSubmission() {
        // A missing key counts as no restriction.
        return Global.modulePrefs.getBoolean("restrictMultipleSubmission",false);
    }

    /**
     * Same dialog pattern as showAttendanceMandatoryAlert, but with the caller's title and
     * message. When isThisLastShift is true, OK also opens NewDashboard.
     */
    public static void showMultipleChecklistSubmissionAlert(Activity activity, Boolean isThisLastShift,String title,String message) {
        if (activity != null) {
            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(isThisLastShift){
                            Intent intent = new Intent(activity.getApplicationContext(), NewDashboard.class);
                            activity.startActivity(intent);
                        }

                    }
                });
                builder.create().show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" when the JSON text cannot be parsed, or when locationId is missing, empty, "null"
     * or "Nolocation"; otherwise it returns the locationId.
     */
    public static String extractLocationIdFromObj(String obj) {
        String locationId = "";

        try {
            JSONObject objj = new JSONObject(obj);

            if(objj.has("locationId") && objj.optString("locationId")!=null &&
            objj.optString("locationId").length()>0 && !objj.optString("locationId").equals("") &&
                    !(objj.optString("locationId").equals("null") || objj.optString("locationId").equals("Nolocation")))
            locationId = objj.optString("locationId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locationId;
    }

    /**
     * Downloads the whole response body one byte at a time into a buffer that starts at 500 bytes
     * and grows as needed. The result is null on any error, with the error logged. This is a
     * blocking network call, and Android throws NetworkOnMainThreadException if it runs on the
     * main thread.
     */
    public static byte[] getByteArrayImage(String myFileUrl) {
        try {
            URL url = new URL(myFileUrl);
            URLConnection conn = url.openConnection();

            try (InputStream is = conn.getInputStream();
                 BufferedInputStream bis = new BufferedInputStream(is)) {

                ByteArrayBuffer baf = new ByteArrayBuffer(500);
                int current = 0;
                while ((current = bis.read()) != -1){
                    baf.append((byte)current);
                }

                return baf.toByteArray();
            }
        } catch (Exception e) {
            Log.d("ImageManager", "Error: " + e.toString());
        }
        return null;
    }




    /**
     * The order matters. Stored alarms are cancelled first, while Global.overduenotificationMap
     * still holds their notifications for cancelIssueNotificationAlarm. The map is then reset, and
     * one alarm is scheduled per issue that is still due.
     */
    public static void createIssueOverdueNotification(JSONArray filterissue,Context context) {

        //delete existing  alarms
        SupportMethods.deleteIssueOvedueAlarm(filterissue,context);
        Global.overduenotificationMap = new HashMap<>();
        JSONArray dueissues = filerOnlyOverdueIssues(filterissue); // send only overdue issues
        if(dueissues != null && dueissues.length()>0){
            for(int i=0;i<dueissues.length();i++){
                SupportMethods.TriggerNotificationAlarmOneTimeForIssueOverdue(dueissues.optJSONObject(i),context);
            }
        }
    }

    /**
     * Uses overDueReminderTime, in minutes, from the first issue setting, and does nothing unless
     * it is positive. It keeps issues assigned to the current user with status 0, 1 or 2 whose due
     * time plus the reminder is still in the future. Example with a 30-minute reminder and a 09:00
     * due time: the reminder time is 09:30, so the issue is kept at 09:10 and dropped at 09:45.
     */
    public static JSONArray filerOnlyOverdueIssues(JSONArray filterissue) {
        Global global = new Global(Global.context);
        JSONArray dueIssues = new JSONArray();
        try {

            JSONArray issueSettings = new JSONArray(global.appPref.getString("issueSettings", new JSONArray() + ""));
            JSONObject samp = issueSettings.optJSONObject(0);
            if (samp != null && samp.has("overDueReminderTime") && samp.optInt("overDueReminderTime") > 0) {
                int overDueReminderTime = samp.optInt("overDueReminderTime");
                if (filterissue != null && filterissue.length() > 0) {
                    for (int i = 0, size = filterissue.length(); i < size; i++) {
                        JSONObject temp = filterissue.optJSONObject(i);
                        // The "no" default means that without a stored user id no issue matches.
                        if (temp.has("assignedUserId") && temp.optString("assignedUserId").equals(Global.loginPref.getString("userid","no")) && (temp.optInt("status") == 0 || temp.optInt("status") == 1 || temp.optInt("status") == 2) ) {
                            String myDate = temp.optString("dueDate") + " " + temp.optString("dueTime");
                            String currentTime = Global.getCurrTimeFormat("dd-MM-yyyy hh:mm a");
                            Date myDateToDate = getDateTimeFromTime(myDate);
                            Date currentTIme = getDateTimeFromTime(currentTime);
                            Date afterMintues = addMinutesToDate(myDateToDate,overDueReminderTime);

                            if(afterMintues.compareTo(currentTIme) > 0){
                                 JSONObject temmmp = new JSONObject();
                                 // A Date object is stored as is.
                                 // TriggerNotificationAlarmOneTimeForIssueOverdue casts it back,
                                 // so these entries must reach it without being serialised and
                                 // re-parsed.
                                 temmmp.put("overDueDate",afterMintues);
                                 temmmp.put("issueName",temp.optString("title"));
                                 temmmp.put("issueId",temp.optString("id"));
                                 dueIssues.put(temmmp);
                            }

                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

      return dueIssues;
    }

    /**
     * Schedules one overdue reminder for an entry built by filerOnlyOverdueIssues. Tapping the
     * notification opens IssueConversation for the issue and the current site. It returns the
     * notification id, or 0 when the date is missing or an exception occurs first.
     */
    public static int TriggerNotificationAlarmOneTimeForIssueOverdue(JSONObject issObj,Context context){

        Calendar cal = Calendar.getInstance();
        int notificationId = 0;
        try{

            Date date = (Date) issObj.get("overDueDate");
            String dueChannel = issObj.optString("issueName");
            String dueIssueId = issObj.optString("issueId");

            if(date != null){
                cal.setTime(date);
                Calendar futureDate = Calendar.getInstance();
                // Year, month, day of month, hour and minute are copied from the overdue date.
                // Seconds and milliseconds come from the current time.
                futureDate.set(Calendar.YEAR,cal.get(Calendar.YEAR));
                futureDate.set(Calendar.MONTH,cal.get(Calendar.MONTH));
                futureDate.set(Calendar.DAY_OF_MONTH,cal.get(Calendar.DAY_OF_MONTH));
                futureDate.set(Calendar.HOUR_OF_DAY,cal.get(Calendar.HOUR_OF_DAY));
                futureDate.set(Calendar.MINUTE,cal.get(Calendar.MINUTE));
                Global global = new Global(Global.context);


                // Same 28-bit masking as the attendance reminder, so the id is a non-negative int.
                long time =  System.currentTimeMillis() & 0xfffffff;
                notificationId = (int) time;
                NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context)
                        .setContentTitle(dueChannel)
                        .setContentText("Your issue is overdue")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Your issue is overdue"))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setSmallIcon(R.drawable.notification_icon);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    notificationCompatBuilder.setColor(context.getResources().getColor(R.color.myPrimaryColor));
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    Global.getNotificationcompatChannelBuilder(notificationCompatBuilder);
                }

                Intent intent = null;
                intent = new Intent(context, IssueConversation.class);
                intent.putExtra("issueId", dueIssueId);
                intent.putExtra("siteId",global.getSiteId());
                PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationCompatBuilder.setContentIntent(contentIntent);
                Notification notification = notificationCompatBuilder.build();

                Intent notificationIntent = new Intent(context, ScheduleNotification.class);
                notificationIntent.putExtra(ScheduleNotification.NOTIFICATION_ID, notificationId);
                notificationIntent.putExtra(ScheduleNotification.NOTIFICATION, notification);
                // Kept in memory so cancelIssueNotificationAlarm can rebuild the broadcast with
                // the same Notification extra.
                Global.overduenotificationMap.put(String.valueOf(notificationId), notification);
                PendingIntent broadcast = PendingIntent.getBroadcast(context, notificationId,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The row key is the issue id plus "overdue", which is the key
                // deleteIssueOvedueAlarm looks up.
                Global.trakdDB.insertIssueNotification(dueIssueId + "overdue", notificationId + "");
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setRepeating(AlarmManager.RTC, futureDate.getTimeInMillis(), 0, broadcast);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return  notificationId;
    }


    /**
     * Parses "dd-MM-yyyy hh:mm a" in the default locale, so the am/pm marker must match that
     * locale. On a ParseException curDate stays null, and cal.setTime then throws, so the caller
     * receives that exception rather than a null result.
     */
    public static Date getDateTimeFromTime(String currPlusTime) {
        String currentTime = currPlusTime;
        String curentDateStr = currentTime;
        String concatCurrentTimeWithDate = curentDateStr;
        Date curDate = null;
        DateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        try {
            curDate = format.parse(concatCurrentTimeWithDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        return cal.getTime();
    }

    /**
     * Negative minutes subtract, and Calendar carries the change across hour and day boundaries,
     * for example 23:50 plus 30 gives 00:20 on the next day.
     */
    public static Date addMinutesToDate(Date mcurrent, int minutes) {
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mcurrent);
        mCal.add(Calendar.MINUTE,minutes);
        return  mCal.getTime();
    }

    /**
     * For each issue with a stored overdue id, the alarm is cancelled and its row deleted. Issues
     * without a stored id are skipped.
     */
    public static void deleteIssueOvedueAlarm(JSONArray filterissue, Context context) {
        if(filterissue != null && filterissue.length() > 0){
            for(int i=0;i<filterissue.length();i++){
                String notificationId = Global.trakdDB.getIssueNotificationid(filterissue.optJSONObject(i).optString("id") + "overdue"); // for particular issue
                if(notificationId != null){
                    cancelIssueNotificationAlarm(notificationId,context);
                    Global.trakdDB.deleteIssueNotification(notificationId+""); // delete from DB

                }
            }
        }
    }

    /**
     * Rebuilds a PendingIntent with the same component and request code as the scheduled one so
     * the cancel calls match it. A non-numeric id makes Integer.parseInt throw.
     */
    public static void cancelIssueNotificationAlarm(String notificationId,Context context){
        Intent notificationIntent = new Intent(context, ScheduleNotification.class);
        notificationIntent.putExtra(ScheduleNotification.NOTIFICATION_ID, Integer.parseInt(notificationId));
        notificationIntent.putExtra(ScheduleNotification.NOTIFICATION, Global.overduenotificationMap.get(String.valueOf(notificationId)));
        PendingIntent broadcast = PendingIntent.getBroadcast(context, Integer.parseInt(notificationId),
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        broadcast.cancel();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(broadcast);
    }

    /**
     * Requires the whole value to match, for example "AB12" passes "[A-Z]{2}\d{2}" while "AB123"
     * does not. A null, "" or "noValue" value, or a null or empty regex, gives false. A regex that
     * fails to compile gives true.
     */
    public static Boolean isRegexValid(String value, String regex) {
        Boolean isRegexValid = false;
        if(value != null && !value.equals("") && !value.equals("noValue") && regex != null && !regex.equals("")){
            Pattern pattern;
            try {
                pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(value);
                if (matcher.matches()) {
                    isRegexValid = true;
                }
            }catch (Exception e){
                e.printStackTrace();
                isRegexValid = true;
            }

        }
        return  isRegexValid;
    }

    /**
     * Returns status and message for the stored answer. The status codes are: 0 when the answer is
     * not an integer (including a missing "noValue"), 1 when greaterThan fails, 2 when lessThan
     * fails, 3 when between fails, 4 when notBetween fails, and 5 when the value passes or the
     * type is unknown. Example with min 1 and max 10: between with 10 gives 3 because its bounds
     * are exclusive, and notBetween with 10 gives 4.
     */
    public static JSONObject checkForValidNumber(JSONObject questionObject, SharedPreferences myPrefs) throws JSONException {
        JSONObject numberObject = new JSONObject();
        String myQuesId = questionObject.optString("_id");
        String operation = questionObject.optJSONArray("additional_fields").optJSONObject(0).optString("type");
        String enteredValue = myPrefs.getString(myQuesId, "noValue");
        JSONObject mNValObject =  questionObject.optJSONArray("additional_fields").optJSONObject(0).optJSONObject("operands").optJSONObject("numberVals");
        int enteredValueInInt = 0;
        try{
            enteredValueInInt = Integer.parseInt(enteredValue);
        }catch (Exception e){
            e.printStackTrace();
            numberObject.put("status",0);
            numberObject.put("message","Enter valid value");
            return numberObject;
        }

        switch (operation) {
            case "notBetween": //Enclose condition in !()  OR Negate Other Condition
                if(enteredValueInInt < mNValObject.optInt("min") || enteredValueInInt > mNValObject.optInt("max")) {
                    //No Error
                }else{
                    numberObject.put("status",4);
                    numberObject.put("message","Value should not be in between "+mNValObject.optInt("min")+" && " +mNValObject.optInt("max"));
                    return numberObject;
                }
                break;
            case "between":
                if(enteredValueInInt > mNValObject.optInt("min") && enteredValueInInt < mNValObject.optInt("max")) {

                }else{
                    numberObject.put("status",3);
                    numberObject.put("message","Value should be in between "+mNValObject.optInt("min")+" && " +mNValObject.optInt("max"));
                    return numberObject;
                }
                break;
            case "greaterThan":
                if(enteredValueInInt > mNValObject.optInt("value")) {

                }else{
                    numberObject.put("status",1);
                    numberObject.put("message","Value should be greater than"+mNValObject.optInt("value"));
                    return numberObject;
                }
                break;
            case "lessThan":
                if(enteredValueInInt < mNValObject.optInt("value")) {

                }else{
                    numberObject.put("status",2);
                    numberObject.put("message","Value should be lesser than"+mNValObject.optInt("value"));
                    return numberObject;
                }

                break;
        }
        numberObject.put("status",5);
        numberObject.put("message","");
        return  numberObject;
    }

    /**
     * Expiry is a start time plus durationStr minutes, and the document is expired once now is
     * later than that. Example: start 10:00 and duration 60 give 11:00, so 11:01 counts as
     * expired. Null or empty inputs, or a non-numeric duration, give false.
     */
    public static Boolean isDocumentExpired(String durationStr,String createdDate) {
        Boolean isDocumentExpired = false;
        Global global = new Global(Global.context);
        if(durationStr == null || createdDate == null){
            return isDocumentExpired;
        }
        if(durationStr.equals("")){
            return isDocumentExpired;
        }
        if(createdDate.equals("")){
            return isDocumentExpired;
        }

        Date docCreatedDate = getDateFromTimeAndFormat(createdDate,Global.svtimeFormat1);
        String userCreatedDate = Global.loginPref.getString("userCreatedOnNew","");
        Date userCreatedTime = null;
        if(!userCreatedDate.equals("")){
         userCreatedTime = getDateFromTimeAndFormat(userCreatedDate,Global.svtimeFormat1);
        }
        Date docExpiryDate = null;
        try{
            Date finalDate  = null;
            // The user's creation time replaces the document's when the raw userCreatedDate string
            // sorts after createdDate; the strings are compared, not the parsed dates.
            if(userCreatedTime != null && userCreatedDate.compareTo(createdDate) > 0){
                finalDate = userCreatedTime;
            }
            else{
                finalDate = docCreatedDate;
            }
            docExpiryDate = addMinutesToDate(finalDate,Integer.parseInt(durationStr));
            String todayDate = global.getCurrTimeFormat(Global.svtimeFormat1);
            Date todayDateObj = getDateFromTimeAndFormat(todayDate,Global.svtimeFormat1);
            if(todayDateObj.compareTo(docExpiryDate) > 0){
                isDocumentExpired = true;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return  isDocumentExpired;

    }

    /**
     * Same as getDateTimeFromTime but with the pattern given by the caller. A parse failure
     * likewise surfaces as an exception from cal.setTime.
     */
    public static Date getDateFromTimeAndFormat(String getStr, String dateFormat) {
        Date curDate = null;
        DateFormat format = new SimpleDateFormat(dateFormat);
        try {
            curDate = format.parse(getStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        return cal.getTime();
    }

    /**
     * siteadmin and viewer users are always refused, and users with all-department access are
     * always allowed. Others are allowed when any of the field's department ids appears as a whole
     * entry in their stored departments. Example: departments ["d1","d2"] allow ids ["d2"] but not
     * ["d"]. No departments or no ids give false.
     */
    public static Boolean allowUserToSubmitChecklist(JSONArray fieldDeptIds) {
        Global global = new Global(Global.context);
        try{
            if(Global.loginPref.getString("usertype","").equals("siteadmin") || Global.loginPref.getString("usertype","").equals("viewer")){
                return  false;
            }
            else{
                HashMap<String,String> myPermissions =  Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(),Global.loginPref.getString("userid",""));
                if(myPermissions.get("alldeptaccess").toString().equals("true")){
                    return true;
                }
                else if((myPermissions.get("departments") != null && fieldDeptIds != null) && fieldDeptIds.length()>0)
                {
                    for(int l=0;l<fieldDeptIds.length();l++){
                        // The id must appear as a whole entry in the department list's text.
                        if(containsWholeId(myPermissions.get("departments").toString(), fieldDeptIds.getString(l))){
                            return true;
                        }
                    }
                    return false;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return  false;
    }

    /**
     * Reads the bundled asset, skips blank lines and joins the rest with no separator before
     * parsing. The result is null when the asset is missing, empty or not a JSON object.
     */
    public static JSONObject readDummyResponse(Context context) {
        JSONObject dummyJson = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("bata_response.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String eachLine = "";
            try {
                while ((eachLine = reader.readLine()) != null) {
                    if(eachLine.trim().length()>0)
                        stringBuffer.append(eachLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stringBuffer.length() > 0) {
                try {
                    dummyJson = new JSONObject(stringBuffer.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return dummyJson;
    }

    public static boolean getAttachmentGallerySettings() {
        return Global.modulePrefs.getBoolean("attachmentGallerySettings",false);
    }

    /**
     * Replaces Global.draftAnswersWithIdMap with a map from each draft answer's _id to its object;
     * duplicate ids keep the last entry. createQuestionObjectArr reads this map to flag questions
     * that have no draft answer.
     */
    public static void updateDraftAnsweredWithIdMap(JSONArray draftAnsweredArr) {
        Global.draftAnswersWithIdMap = new HashMap<>();
        if(draftAnsweredArr!=null && draftAnsweredArr.length()>0){
            for(int i=0, size=draftAnsweredArr.length(); i<size; i++){
                JSONObject ques = draftAnsweredArr.optJSONObject(i);
                Global.draftAnswersWithIdMap.put(ques.optString("_id"), ques);
            }
        }
    }


    public static boolean isStocksEnabledInAgency() {
        // A missing key defaults to "1", so stocks count as enabled unless another value is
        // stored.
        return Global.modulePrefs.getString("enableStocks","1").equals("1");
    }
}
