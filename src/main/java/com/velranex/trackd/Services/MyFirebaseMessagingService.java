/*
 * Handles each push delivered through Firebase messaging and turns it into local database changes,
 * in-app broadcasts and system notifications. onMessageReceived first drops silent pushes, pushes
 * that arrive when no API key is stored, and pushes that arrive when the user has not allowed
 * notifications. It then picks exactly one branch from the payload's key1, isDraft, triggerFrom or
 * key6 fields. Most branches write through global.trakdDB, send a broadcast so an open screen or
 * the dashboard can refresh, and post a notification whose tap opens the matching screen. Chat and
 * task replies collect their lines per conversation, so one notification per conversation can list
 * or reply to the history. Due-date reminders for issues, tasks, workflow steps and reviews are
 * scheduled as AlarmManager broadcasts and recorded in the database, so a later push can rebuild
 * and cancel them.
 */
package com.velranex.trackd.Services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Documents.Files;
import com.velranex.trackd.Drafts.Draftslist;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.R;
import com.velranex.trackd.Receiver.NotificationReplyReceiver;
import com.velranex.trackd.Receiver.ReviewPendingReceiver;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.Receiver.WorkflowDueInReceiver;
import com.velranex.trackd.Support.DashboardHelper;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.SyncRequestHandler;
import com.velranex.trackd.Workflow.View.NewWorkflow;
import com.velranex.trackd.Workflow.View.workflowCommentsPage;
import com.velranex.trackd.reportComment.View.ReportCommentsActivity;
import com.velranex.trackd.reports.ReportViewActivity;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;

/**
 * The platform creates this service to deliver pushes. The fields below are working state that is
 * reassigned while a message is handled, not data the code relies on keeping between messages.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Replaced at the start of every onMessageReceived call. It carries the trakdDB database and
     * the site and API-key lookups, so the methods that use it work only after that assignment,
     * which holds for every path that starts at onMessageReceived.
     */
    Global global;
    /**
     * Reused by the notification methods, each of which fetches the system NotificationManager
     * into it before posting. The pre-Android-7 branch of createInlineNotificationWithHistory
     * posts through this field without fetching it, so it depends on its caller having set it.
     */
    NotificationManager mNotificationManager;
    /**
     * Handle on the "Shift" preferences file. It is opened after the gating checks in
     * onMessageReceived and read only by the work-shift-settings branch.
     */
    SharedPreferences shiftPref;
    /**
     * Result key under which the inline reply action stores the typed text. Any code that reads
     * the reply from the RemoteInput results has to use this same key.
     */
    public static String NOTIFICATION_REPLY = "key_reply_history";

    /**
     * Entry point for every data push. The silent check, the API-key check and the
     * allowNotification check all return before any database or notification work. After them, one
     * branch is chosen by testing payload fields in a fixed order, so a payload that matches
     * several conditions is handled only by the first. Exceptions from any branch reach the catch
     * at the end, so a malformed payload is printed and dropped without stopping the service.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Must run first, because every branch and most helpers reach the database, preferences
        // and site details through this instance.
        global = new Global(this);
        // The whole handler sits inside this check, so a message without a data map does nothing
        // at all.
        if (remoteMessage.getData() != null) {
        try {
            // A notifySilent value of exactly "true" ends handling before anything is stored.
            // matches() with a literal that has no regex symbols requires the whole value to be
            // equal, so "TRUE" or "true " is processed as a normal push.
            if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("notifySilent")) {
                String caseValue = remoteMessage.getData().get("notifySilent");
                if (caseValue.matches("true")) {
                    return;
                }
            }
        } catch (Exception e) {
            // A notifySilent key whose value is null throws inside this try, and the exception is
            // printed here. Processing then continues as if the push were not silent.
            e.printStackTrace();
        }

        // getApikey yields "no" when LoginPrefs holds no apikey. In that case nothing is stored
        // and no notification is shown.
        String api_key = getApikey();
        if (api_key.matches("no")) {
            return;
        }



        // allowNotification defaults to false. A user who has never turned it on gets no
        // processing at all here, not even the silent database updates.
        if (!Global.loginPref.getBoolean("allowNotification", false)) {
            return;
        }
        // Only the work-shift-settings branch reads this.
        shiftPref = getSharedPreferences("Shift", MODE_PRIVATE);
        try {

            // Branches are tried from top to bottom and the first match wins. The key1 literals
            // given to matches() contain no special regex characters, so each test compares the
            // entire value exactly.
            if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("reporttrigger"))) {
                sendChecklistTriggerNotification(remoteMessage);
            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("isDraft") != null && remoteMessage.getData().get("isDraft").matches("true")) {
                triggerDashboardReceiverDraft("draftsubmitted");
            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("newreport"))) {
                // "Site" in loginPref is compared with key9 below. Only pushes for the site
                // currently signed in refresh the dashboard.
                String sitename_check = Global.loginPref.getString("Site", "no");

                String checksite = remoteMessage.getData().get("key9");
                // slotId becomes an empty string when absent. The expiry notification for it is
                // removed before the site check, so it is cleared even when the report belongs to
                // another site.
                String slotId = remoteMessage.getData().get("slotId") != null ? remoteMessage.getData().get("slotId") : "";
                SupportMethods.removeExpiryNotification(slotId);
                if (!sitename_check.equals(checksite)) {
                    return;
                }
                // A fresh DashboardHelper saves dashboard data for the current site whenever a new
                // report arrives for that site.
                DashboardHelper dashboardHelper = new DashboardHelper(this);
                dashboardHelper.saveDashboardData();
            }
            else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("newdraft"))) {
                // Raises the stored draft count by one and asks the dashboard to redraw.
                triggerDashboardReceiverDraft("newdraft");
            }
            else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("drafttrigger"))) {
                // Draft reminders open the drafts list for the reference in key3.
                sendDraftTriggerNotification(remoteMessage);
            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("checklist-reviewed"))) {
                // key2 names the checklist whose pending-review notification is cancelled through
                // Global.
                global.cancelReviewChecklistNotification(remoteMessage.getData().get("key2"), this);
            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("issuechat"))) {

                // When an issue's due date changes, the old overdue alarm, stored under the issue
                // id followed by "overdue", is cancelled and its record deleted first. Without
                // this, the reminder for the old date could still fire.
                if (remoteMessage.getData() != null && remoteMessage.getData().get("triggerFrom") != null && remoteMessage.getData().get("triggerFrom").equals("change-due-date") ) {
                    String isexist = global.trakdDB.getIssueNotificationid(remoteMessage.getData().get("key2")+"overdue");
                    if (isexist != null) {
                        cancelIssueNotificationAlarm(isexist);
                        global.trakdDB.deleteIssueNotification("" + isexist);
                    }
                }

                // Arguments in order are key6 as the title, key7 as the text, key2 as the issue
                // id, key3 as the sender reference and key9 as the site id. The whole
                // RemoteMessage is also passed for the per-event fields.
                sendIssueChatNotification(remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"), remoteMessage.getData().get("key2"), remoteMessage.getData().get("key3"), remoteMessage.getData().get("key9"), remoteMessage);
            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("docsupdated"))) {
                // Users whose stored usertype is the string "true" never get document
                // notifications. Every other usertype, including the default "false", does.
                if (Global.loginPref.getString("usertype", "false").equals("true")) {
                } else {
                    sendDocumentNotification(remoteMessage);
                }


            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("issuerefimage"))) {

                // Also passes key5, the reference image URL. sendIssueImageNotification falls back
                // to the plain issue notification when the URL is missing, is not a png, jpg or
                // jpeg, or fails to download.
                sendIssueImageNotification(remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"), remoteMessage.getData().get("key2"), remoteMessage.getData().get("key3"), remoteMessage.getData().get("key5"), remoteMessage.getData().get("key9"), remoteMessage);
            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("work-shift-settings"))) {
                // "null" here is the fallback string, meaning no shift type has been stored.
                String shitp = shiftPref.getString("shifttype", "null");

                // A stored shift type of "1" suppresses the notice entirely. Any other stored type
                // shows it with key6 as the title, unchanged.
                if (!shitp.matches("null")) {
                    if (!shitp.matches("1")) {
                        notifySettings(remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"));
                    }
                } else {
                    // With no stored shift type, the title gets the app name as a prefix. For
                    // example, key6 "updated" becomes the app name, a space, then "updated".
                    notifySettings(getResources().getString(R.string.app_name) + " " + remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"));
                }
            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("newcomment"))) {
                // A comment notice needs both a title (key6) and a body (key7). If either is
                // missing, nothing is shown for this push.
                if (remoteMessage.getData().get("key6") != null && remoteMessage.getData().get("key7") != null) {
                    sendReportScheduleNotify(remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"), remoteMessage.getData().get("key2"), remoteMessage.getData().get("key9"));
                }

            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("get-app-settings"))) {
                // The settings notice is always posted, whether or not a paramSpecific value comes
                // with it.
                notifySettings(getResources().getString(R.string.app_name) + " " + remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"));
                // The stored set is copied before it is changed, because a set returned by
                // SharedPreferences must not be modified in place.
                Set<String> settings = new HashSet<String>(Global.loginPref.getStringSet("SettingsParama", new HashSet<String>()));
                // Only a non-empty paramSpecific name is added. commit() writes synchronously, so
                // the set is saved before this method returns.
                if (remoteMessage.getData().get("paramSpecific") != null && remoteMessage.getData().get("paramSpecific").length() > 0) {
                    settings.add(remoteMessage.getData().get("paramSpecific"));
                    Global.loginPref.edit().putStringSet("SettingsParama", settings).commit();
                }

                // When Global.getAppState() is true, nothing further happens. Otherwise a flag is
                // set in Global marking that settings arrived in the background.
                if (Global.getAppState()) {

                } else {
                    Global.setReceivedSettingsBackground(true);
                }
            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("zendesk-ticket"))) {
                // to open zendesk support view

                sendZendeskNotification(remoteMessage);

            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key6") != null && remoteMessage.getData().get("triggerFrom") != null && remoteMessage.getData().get("triggerFrom").matches("groupresponse") && Global.modulePrefs.getString("communication", "1").equals("1")) {
                // reply holds the chat response as JSON. A missing or malformed value throws here
                // and is caught by the outer catch, so this push is dropped.
                String replyJson = remoteMessage.getData().get("reply");
                JSONObject objs;
                objs = new JSONObject(replyJson);
                JSONObject logobj = new JSONObject();
                SharedPreferences sharedPreferences = getSharedPreferences("ChatPage", MODE_PRIVATE);

                // Echoes of the signed-in user's own replies fall into this empty block and are
                // not stored or shown.
                if (objs.optString("userId").equals(Global.loginPref.getString("userid", ""))) {

                } else {
                    // A group chat uses the groupId from the payload. A one-to-one chat uses the
                    // signed-in user id followed by the sender id, so user "a1" receiving from
                    // "b2" files the reply under "a1b2".
                    String groupid = objs.optString("isGroup").equals("true") ? objs.optString("groupId") : Global.loginPref.getString("userid", "") + objs.optString("userId");
                    // A non-empty logType marks a rename or membership event.
                    // ChechIfResponseUpdateGroup handles it fully, and the return stops the normal
                    // reply handling from also storing it.
                    if(objs.optString("logType") != null && !objs.optString("logType").isEmpty()){
                        ChechIfResponseUpdateGroup(objs, remoteMessage, sharedPreferences, groupid);
                        return;
                    }else{
                        String resp = remoteMessage.getData().get("group");

                        // group carries the conversation JSON. Its lastResponse is used to refresh
                        // the stored group's latest time and preview.
                        JSONObject obj = new JSONObject(resp);
                        try {
                            // The lastResponse time is converted from the server format to
                            // milliseconds, and the lastResponse JSON is stored alongside it. A
                            // missing lastResponse throws and ends this branch at the inner catch.
                            global.trakdDB.updateGroupLatestTime(groupid, getTimeinMilisecs(obj.optJSONObject("lastResponse").optString("time")), "" + obj.optJSONObject("lastResponse"));
                            // A deleted comment either goes to the open chat as a "delete"
                            // broadcast, or, when that chat is not open, is applied straight to
                            // the stored chat.
                            if (objs.optString("isDeleted").equals("true") && objs.optString("type").equals("comments")) {

                                // The ChatPage preferences hold isActive and the open groupid.
                                // Both must match this reply for the live screen to take the
                                // update instead of the database.
                                if (sharedPreferences.getString("isActive", "false").equals("true") && sharedPreferences.getString("groupid", "").equals(groupid)) {
                                    if (objs.optString("userId").equals(Global.loginPref.getString("userid", ""))) {

                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("messageNotification", "delete");
                                        intent.putExtra("data", remoteMessage.getData().get("reply"));
                                        intent.setAction("com.as400samplecode.intent.action.PROCESS_MESSAGE");
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        sendBroadcast(intent);
                                    }
                                } else {
                                    if (objs.optString("userId").equals(Global.loginPref.getString("userid", ""))) {

                                    } else {
                                        // The replacement text for a deleted chat line is taken
                                        // from the values field of the first element of the
                                        // response array.
                                        global.trakdDB.updatedeleteChatFrmNotify(objs.optString("_id"), objs.optJSONArray("response").optJSONObject(0).optString("values"));
                                    }
                                }
                            } else {
                                String groupJson = remoteMessage.getData().get("group");
                                JSONObject objgroup = new JSONObject(groupJson);
                                String RespNzjs1 = remoteMessage.getData().get("reply");
                                JSONObject replyObject = new JSONObject(RespNzjs1);
                                String isActive = sharedPreferences.getString("isActive", "false");

                                // With this conversation open, the reply is only broadcast to the
                                // screen and no chat row is written here.
                                if (sharedPreferences.getString("isActive", "false").equals("true") && sharedPreferences.getString("groupid", "").equals(groupid)) {
                                    if (objs.optString("userId").equals(Global.loginPref.getString("userid", ""))) {

                                    } else {
                                        // checkResponseinDB returns 0 when no stored response has
                                        // this _id. A second push for the same reply therefore
                                        // does not reach the screen twice.
                                        int rec = global.trakdDB.checkResponseinDB(objs.optString("_id"));
                                        if (rec == 0) {
                                            Intent intent = new Intent();
                                            intent.putExtra("messageNotification", "response");
                                            intent.putExtra("data", remoteMessage.getData().get("reply"));
                                            intent.putExtra("groupid", groupid);
                                            intent.putExtra("log", remoteMessage.getData().get("log"));
                                            intent.putExtra("haslog", false);
                                            intent.putExtra("message", remoteMessage.getData().get("message"));
                                            intent.setAction("com.as400samplecode.intent.action.PROCESS_MESSAGE");
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            sendBroadcast(intent);
                                        }
                                    }
                                } else {
                                    if (objs.optString("userId").equals(Global.loginPref.getString("userid", ""))) {

                                    } else {
                                        // Only the usertypes "false", "fieldviewer" and
                                        // "siteadminfielduser" get a chat notification, and only
                                        // while an API key is stored.
                                        if (Global.loginPref.getString("usertype", "false").equals("false") || Global.loginPref.getString("usertype", "false").equals("fieldviewer") || Global.loginPref.getString("usertype", "false").equals("siteadminfielduser")) {
                                            if (global.getApikey().equals("no")) {
                                            } else {
                                                sendchatNotification(groupid, objs, objs.optString("userId"), new JSONObject(groupJson));
                                            }
                                        }

                                        // The reply is stored for every usertype, whether or not a
                                        // notification was shown. The time is kept raw, in two
                                        // converted display formats, and as milliseconds from the
                                        // device time zone.
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("response", "" + objs.optJSONArray("response"));
                                        map.put("receiverid", objs.optString("receiverId"));
                                        map.put("senderuserid", objs.optString("userId"));
                                        map.put("TYPE", objs.optString("type"));
                                        map.put("time", objs.optString("time"));
                                        map.put("status", "online");
                                        map.put("commentTime", Global.convertTimeFormat(objs.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                                        map.put("timeinms", "" + getSchCreatedDate(objs.optString("time")));
                                        map.put("responsePrivate", "");
                                        map.put("deleteSync", "");
                                        map.put("deletedTime", "");
                                        map.put("isDeleted", objs.optString("isDeleted"));
                                        map.put("isgroup", objs.optString("isGroup"));
                                        map.put("groupid", groupid);
                                        map.put("synctime", Global.convertTimeFormat(objs.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                                        map.put("offlineUri", null);
                                        map.put("chatid", objs.optString("_id"));
                                        map.put("logType", objs.optString("logType"));
                                        global.trakdDB.insertchat(map);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A malformed group or reply JSON ends only this branch. The exception
                            // is printed and nothing else is handled for this push.
                            e.printStackTrace();
                        }
                    }
                }

            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key6") != null && remoteMessage.getData().get("key6").matches("Group")) {
                String resp = remoteMessage.getData().get("group");
                JSONObject obj = new JSONObject(resp);
                if (!obj.optString("createdBy").equals(Global.loginPref.getString("userid", ""))) {
                    // updatedOn and createdOn are both converted to milliseconds with
                    // getTimeinMilisecs before storing.
                    global.trakdDB.insertgroup("", obj.optString("_id"), obj.optString("createdBy"), obj.optString("name"), obj.optString("createdOn"), "" + obj.optJSONArray("users"), "online", "" + obj.optBoolean("isGroup"), "", getTimeinMilisecs(obj.optString("updatedOn")), getTimeinMilisecs(obj.optString("createdOn")), "");
                    sendNewGroupNotification(obj, obj.optJSONArray("users"));
                }
            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("triggerFrom") != null && remoteMessage.getData().get("triggerFrom").matches("newresponse") && Global.modulePrefs.getString("communication", "1").equals("1")) {
                String replyJson = remoteMessage.getData().get("reply");


                JSONObject objs;
                objs = new JSONObject(replyJson);
                JSONObject logobj = new JSONObject();
                // haslog starts true and is cleared when the log payload parses to an empty
                // object. A missing log makes the JSONObject constructor throw a
                // NullPointerException, which leaves logobj as the empty object created above, so
                // haslog ends false as well.
                boolean haslog = true;
                try {
                    logobj = new JSONObject(remoteMessage.getData().get("log"));
                } catch (NullPointerException e) {
                    //do nothing
                }

                try {
                    if (logobj.length() > 0) {
                    } else {
                        haslog = false;
                    }
                } catch (NullPointerException e) {
                    haslog = false;
                }

                SharedPreferences sharedPreferences = getSharedPreferences("ChatPage", MODE_PRIVATE);



                // A deleted task comment uses the same open-screen-or-database choice as chat
                // deletes. The difference is that it matches on the open messageid, and response
                // here is a single object rather than an array.
                if (objs.optString("isDeleted").equals("true") && objs.optString("type").equals("comments")) {

                    if (sharedPreferences.getString("isActive", "false").equals("true") && sharedPreferences.getString("messageid", "").equals(objs.optString("messageId"))) {
                        if (objs.optString("userId").equals(Global.loginPref.getString("userid", ""))) {

                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("messageNotification", "delete");
                            intent.putExtra("data", remoteMessage.getData().get("reply"));
                            intent.setAction("com.as400samplecode.intent.action.PROCESS_MESSAGE");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            sendBroadcast(intent);
                        }
                    } else {
                        if (objs.optString("userId").equals(Global.loginPref.getString("userid", ""))) {

                        } else {
                            global.trakdDB.updatedeleteFrmNotify(objs.optString("_id"), objs.optJSONObject("response").optString("values"));
                        }
                    }

                } else {
                    // An answer records the sender as delivered, read and answered for this task.
                    // The old status row is removed first, so each task keeps one status row per
                    // user.
                    if (objs.optString("type").equals("answer")) {
                        HashMap<String, String> map = new HashMap<String, String>();

                            map.put("id", "");
                            map.put("messageid", objs.optString("messageId"));
                            map.put("userid", objs.optString("userId"));
                            map.put("delivered", "true");
                            map.put("read", "true");
                            map.put("answered", "true");
                            map.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
                            global.trakdDB.deleteMsgusers(objs.optString("messageId"), objs.optString("userId"));
                            global.trakdDB.insertMessageUsers(map);

                    }

                    // The task's latest activity time is updated for every reply that is not a
                    // delete, including the signed-in user's own.
                    global.trakdDB.updateMsgLatestTime(objs.optString("messageId"), objs.optString("time"), getTimeinMilisecs(objs.optString("time")));


                    String isActi = sharedPreferences.getString("isActive", "false");
                    // With this task open, the reply goes to the screen only when its _id is not
                    // stored yet, and the haslog flag tells the screen whether a log entry came
                    // with it.
                    if (sharedPreferences.getString("isActive", "false").equals("true") && sharedPreferences.getString("messageid", "").equals(objs.optString("messageId"))) {
                        if (objs.optString("userId").equals(Global.loginPref.getString("userid", ""))) {

                        } else {
                            int rec = global.trakdDB.checkResponseinDB(objs.optString("_id"));
                            if (rec == 0) {
                                Intent intent = new Intent();
                                intent.putExtra("messageNotification", "response");
                                intent.putExtra("data", remoteMessage.getData().get("reply"));
                                intent.putExtra("log", remoteMessage.getData().get("log"));
                                intent.putExtra("haslog", haslog);
                                intent.putExtra("message", remoteMessage.getData().get("message"));
                                intent.setAction("com.as400samplecode.intent.action.PROCESS_MESSAGE");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                sendBroadcast(intent);
                            }


                        }
                    } else {
                        if (objs.optString("userId").equals(Global.loginPref.getString("userid", ""))) {

                        } else {
                            // Marks the task as having unseen activity for the dashboard. An id
                            // already in the set is left as it is.
                            SavedashboardNotifyCount(objs.optString("messageId"));
                            String type = objs.optJSONObject("response").optString("label");
                            String message = remoteMessage.getData().get("key7");
                            String usertype = Global.loginPref.getString("usertype", "false");
                            usertype = Global.loginPref.getString("usertype", "false");
                            // Only usertype "true" and a missing API key suppress the task reply
                            // notification. The reply is still stored below in both cases.
                            if (Global.loginPref.getString("usertype", "false").equals("true")) {
                            } else {
                                if (global.getApikey().equals("no")) {
                                } else {
                                    sendResponseNotification(objs.optString("messageId"), message);
                                }

                            }


                            // When the sender has already answered and this reply is another
                            // answer, the earlier stored answer is removed. This keeps one answer
                            // per user per task.
                            HashMap<String, String> anserUser = global.trakdDB.getAnsweredUser(objs.optString("messageId"), objs.optString("userId"));

                            if (anserUser.size() > 0) {
                                if (anserUser.get("answered").toString().equals("true")) {
                                    if (objs.optString("type").equals("answer")) {
                                        global.trakdDB.deleteExistingResponse(objs.optString("messageId"), objs.optString("userId"));
                                    }
                                }
                            }

                            // The response is stored once per _id. When a log came with it, the
                            // same map is stored a second time with the log's _id and TYPE "logs",
                            // so both rows share the task, user, time and response fields.
                            int isThere = global.trakdDB.checkResponseinDB(objs.optString("_id"));
                            if (isThere == 0) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("messageid", objs.optString("messageId"));
                                map.put("response_id", objs.optString("_id"));
                                map.put("response", "" + objs.optJSONObject("response"));
                                map.put("userid", objs.optString("userId"));
                                map.put("siteId", objs.optString("siteId"));
                                map.put("TYPE", objs.optString("type"));
                                map.put("time", Global.convertTimeFormat(objs.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                                map.put("status", "online");
                                map.put("commentTime", Global.convertTimeFormat(objs.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                                map.put("actualtime", "" + getSchCreatedDate(objs.optString("time")));
                                map.put("isDeleted", "false");

                                global.trakdDB.insertresponses(map);

                                if (haslog) {
                                    map.put("response_id", logobj.optString("_id"));
                                    map.put("TYPE", "logs");
                                    global.trakdDB.insertresponses(map);
                                }

                            }
                        }
                    }
                }


            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("triggerFrom") != null && remoteMessage.getData().get("triggerFrom").matches("newmessage")) {
                // message carries the task JSON. The task is inserted only when checkMsginDB finds
                // no row for its _id, so a repeated push does not duplicate it.
                String messageJson = remoteMessage.getData().get("message");
                JSONObject obj;
                obj = new JSONObject(messageJson);
                String message = remoteMessage.getData().get("key7");
                SavedashboardNotifyCount(obj.optString("_id"));
                // Declared outside the insert so the same cc list reaches the notification. It
                // stays empty when the task was already stored.
                JSONArray ccAry = new JSONArray();
                if (global.trakdDB.checkMsginDB(obj.optString("_id")) == 0) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("message_id", obj.optString("_id"));
                    if (obj.optString("expiry").isEmpty()) {
                        map.put("expiry", "");
                    } else {
                        map.put("expiry", obj.optString("expiry"));
                    }
                    map.put("createdby", obj.optString("createdBy"));
                    map.put("archived", obj.optString("archived"));
                    map.put("department", "" + obj.optJSONArray("departments"));
                    map.put("sites", "" + obj.optJSONArray("sites"));
                    map.put("time", obj.optString("updatedOn"));
                    map.put("offline", "online");

                    // Only the first question supplies the label, attachment fields, answer type
                    // and values. A task without questions throws here and is dropped by the outer
                    // catch.
                    map.put("label", obj.optJSONArray("questions").optJSONObject(0).optString("label"));
                    map.put("type", obj.optString("type"));
                    map.put("attachment", obj.optJSONArray("questions").optJSONObject(0).optString("refAttachment"));
                    map.put("attachmentreq", obj.optJSONArray("questions").optJSONObject(0).optString("attachmentReq"));
                    map.put("values", "" + obj.optJSONArray("questions").optJSONObject(0).optJSONArray("values"));
                    map.put("timeinms", getTimeinMilisecs(obj.optString("updatedOn")));
                    map.put("answertype", obj.optJSONArray("questions").optJSONObject(0).optString("type"));
                    map.put("users", "" + obj.optJSONArray("users"));


                    // ccTo is reduced to its _id values. For example, [{"_id":"u1"},{"_id":"u2"}]
                    // becomes ["u1","u2"], and an empty or missing ccTo stores "[]".
                    JSONArray arycc = obj.optJSONArray("ccTo");

                    if (arycc != null && arycc.length() > 0) {
                        for (int i = 0; i < arycc.length(); i++) {
                            ccAry.put(arycc.optJSONObject(i).optString("_id"));
                        }
                        map.put("ccusers", "" + ccAry);
                    } else {
                        map.put("ccusers", "" + new JSONArray());
                    }
                    map.put("question", "" + obj.optJSONArray("questions"));

                    // New tasks start with no answers. fraction is "0 / " followed by totalUsers,
                    // so twelve users give "0 / 12".
                    map.put("percentage", "0%");
                    map.put("fraction", "0 / " + obj.optString("totalUsers"));
                    map.put("responsePrivate", obj.optString("responsePrivate"));
                    map.put("createdtime", obj.optString("time"));
                    global.trakdDB.insertmyMessages(map);
                }

                String totalUsers = obj.optString("totalUsers");


                // Notification goes to the same three usertypes as chat replies, and only while an
                // API key is stored.
                if (Global.loginPref.getString("usertype", "false").equals("false") || Global.loginPref.getString("usertype", "false").equals("fieldviewer") || Global.loginPref.getString("usertype", "false").equals("siteadminfielduser")) {
                    if (global.getApikey().equals("no")) {
                    } else {
                        sendMessageNotification(obj.optString("_id"), message, "" + ccAry);
                        // Due-date reminders are scheduled only when the server sent an expiry.
                        if (!obj.optString("expiry").isEmpty()) {
                            sendMessageEscalationNotification(obj.optString("_id"), remoteMessage, "" + ccAry, obj.optString("expiry"));
                        }
                    }
                }
            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("triggerFrom") != null && remoteMessage.getData().get("triggerFrom").matches("archivemessage")) {
                // The stored task is marked archived for every usertype, but only usertype "false"
                // is notified.
                String message = remoteMessage.getData().get("key7");
                String messageJson = remoteMessage.getData().get("message");
                JSONObject obj;
                obj = new JSONObject(messageJson);
                global.trakdDB.updateArchivedMsgId(obj.optString("_id"));
                if (Global.loginPref.getString("usertype", "false").equals("false")) {
                    if (global.getApikey().equals("no")) {
                    } else {
                        sendMessageArchivedNotification(obj.optString("_id"), message);
                    }
                }
            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("get-globalization-settings"))) {
                // Refreshes the site's custom wording from the server.
                GlobalizationCall();
            } else if (remoteMessage.getData() != null && remoteMessage.getData().get("key1") != null && (remoteMessage.getData().get("key1").matches("workflow"))) {
                try {
                    if (remoteMessage.getData().get("notificationFor") != null && remoteMessage.getData().get("notificationFor").equals("workflow-commented")) {

                        // A comment for the workflow whose chat is open, on the current site,
                        // refreshes that screen and posts no notification. A missing key9 throws
                        // here and is caught just below.
                        if (remoteMessage.getData().get("workflowId") != null && Global.workflowChatOpenedId.equals(remoteMessage.getData().get("workflowId")) && remoteMessage.getData().get("key9").equals(global.getSiteId())) {
                            triggerMessageReceivedReceiver(remoteMessage.getData().get("key9"), remoteMessage.getData().get("workflowId"));
                        } else {
                            sendWorkflowChatReceived(remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"), remoteMessage.getData().get("workflowId"), remoteMessage.getData().get("key9"));
                        }
                    } else {
                        // Every other workflow event goes to sendWorkflowSubmitted, which uses
                        // notificationFor to decide about posting and step alarms.
                        sendWorkflowSubmitted(remoteMessage.getData().get("key6"), remoteMessage.getData().get("key7"), remoteMessage.getData().get("workflowId"), remoteMessage.getData().get("key9"), remoteMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

         }
        catch (Exception e) {
            // Catches anything a branch throws, so one bad push cannot stop later pushes from
            // being handled.
            e.printStackTrace();
        }
    }}

    /**
     * Adds the id to the messageids set in the ChatPage preferences. The stored set is copied
     * first, because a set read from SharedPreferences must not be changed in place, and an id
     * already present leaves the file untouched.
     */
    void SavedashboardNotifyCount(String id) {
        SharedPreferences pref = getSharedPreferences("ChatPage", MODE_PRIVATE);
        Set<String> ids = new HashSet<String>(pref.getStringSet("messageids",new HashSet<String>()));
        if (ids.contains(id)) {

        } else {
            ids.add(id);
            pref.edit().putStringSet("messageids",ids).commit();
        }

    }

    /**
     * Broadcasts on Global.PROCESS_RESPONSE_WORKFLOWS with the site and workflow instance ids, so
     * an open workflow comments screen can pick up the new comment.
     */
    void triggerMessageReceivedReceiver(String siteid, String workflowInstanceId) {
        Intent intent = new Intent();
        intent.putExtra("newmessage", "response");
        intent.putExtra("siteId", siteid);
        intent.putExtra("workflowInstanceId", workflowInstanceId);
        intent.setAction(Global.PROCESS_RESPONSE_WORKFLOWS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Sends the PROCESS_RESPONSE broadcast with newmessage set to "response". Every
     * insertnotifications call in this class is followed by this, so dashboard listeners learn
     * that a new list entry exists.
     */
    void triggerDashboardReceiver() {
        Intent intent = new Intent();
        intent.putExtra("newmessage", "response");
        intent.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Keeps draftcount in step with pushes. "newdraft" adds one, any other type subtracts one, and
     * the result is clamped at zero, so a count of 0 receiving "draftsubmitted" stays 0 rather
     * than becoming -1.
     */
    void triggerDashboardReceiverDraft(String type) {
        int counts = Global.loginPref.getInt("draftcount", 0);
        if (type.equals("newdraft")) {
            counts++;
        } else {
            counts--;
        }
        if (counts < 0) {
            counts = 0;
        }

        // commit() writes synchronously, so the new count is saved before the broadcast that
        // announces it is sent.
        Global.loginPref.edit().putInt("draftcount", counts).commit();
        Intent intent = new Intent();
        intent.putExtra("newmessage", "newdraft");
        intent.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Fetches the site's custom wording through SyncRequestHandler. When the response status is
     * "1" and it contains wordOptions, the stored options are replaced. A 401 from either failure
     * callback clears all local records through deleteAllRecords.
     */
    private void GlobalizationCall() {


        JSONObject obj = new JSONObject();
        try {
            // A JSONException from put is ignored. The request is still sent with whichever fields
            // were added.
            obj.put("apiKey", global.getApikey());
            obj.put("siteId", global.getSiteId());
        } catch (JSONException e) {

        }
        SyncRequestHandler.getInstance().makeRequest(obj, Global.formatLink(Global.globalizationSettings), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {

                String res = response.optString("status");
                // Only a status of exactly "1" counts as success.
                if (res != null && res.matches("1")) {
                    try {
                        // Old options are deleted only when wordOptions is present, so a
                        // successful response without it keeps the current wording.
                        if (response.has("wordOptions")) {
                            JSONObject objWord = new JSONObject();
                            global.trakdDB.deleteWordOptions();
                            objWord = response.optJSONObject("wordOptions");
                            global.trakdDB.insertAllWordOptions(objWord);
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                // A 401 clears every local record. Any other failure status changes nothing.
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                // Same 401 handling for failures that arrive as plain text with a Throwable.
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }

    /**
     * Returns the text after the last dot, without the dot. "photo.JPG" gives "JPG" and "a.b.png"
     * gives "png", while null or empty input gives an empty string.
     */
    public static String getMimeTypenew(String url) {
        String extension = "";
        if (url != null && !url.isEmpty()) {
            extension = url.substring(url.lastIndexOf("."));
        }
        return extension.replace(".", "");
    }

    /**
     * Posts an issue update with its reference image as a large picture. A missing URL, or one
     * whose extension is not png, jpg or jpeg, goes to the plain issue notification instead. A
     * failed download does the same.
     */
    private void sendIssueImageNotification(String title, String text, final String IssueId, String senderName, final String Url, final String siteId, final RemoteMessage remoteMessage) {
        String text1;
        text1 = text;
        // A text of a single space is replaced by the title, so the notification does not show a
        // blank line.
        if (text1.equals(" ")) {
            text1 = title;
        }
        if (Url == null) {
            sendIssueChatNotification(title, text1, IssueId, senderName, siteId, remoteMessage);
        } else {
            // The extension is lower-cased and tested with contains, so "PNG", "Jpg" and "jpeg"
            // all qualify.
            if (getMimeTypenew(Url).toLowerCase().contains("png") || getMimeTypenew(Url).toLowerCase().contains("jpg") || getMimeTypenew(Url).toLowerCase().contains("jpeg")) {
                // Due-date alarms for the issue are updated before the download starts,
                // independent of whether the image arrives.
                checkIssueNotification(IssueId, senderName, remoteMessage);
                final String finalText1 = text1;
                // SyncHttpClient runs the request and its callbacks on the calling thread before
                // get returns. The notification is therefore posted, or the fallback taken, within
                // this call.
                SyncHttpClient noncacheClient = new SyncHttpClient();
                noncacheClient.get(Url, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // The downloaded bytes are decoded whole, and the bitmap becomes the
                        // expanded picture.
                        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                        NotificationManager notificationManager = (NotificationManager)
                                getSystemService(Context.NOTIFICATION_SERVICE);
                        // isTicket becomes "true" only when the payload value is exactly "true".
                        // Absent, empty or any other value means "false".
                        String istickt = "false";
                        String isTicket = remoteMessage.getData().get("isTicket");
                        if (isTicket != null && !isTicket.isEmpty()) {
                            if (isTicket.equals("true")) {
                                istickt = "true";
                            } else {
                                istickt = "false";
                            }
                        }
                        // The entry in the app's own notification list is stored, and the
                        // dashboard is told, before the user's setting is checked, so the list is
                        // updated even when the alert is turned off.
                        global.trakdDB.insertnotifications("issue", title, siteId, finalText1, "" + Global.getCurrTimeinMillisecs(), istickt, new JSONObject(), "", IssueId, "", "");
                        triggerDashboardReceiver();
                        // Only the issuecreated setting, keyed by user id and on by default, gates
                        // the image notification, whatever the issue event was.
                        if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "issuecreated", true)) {
                            return;
                        }


                        Intent intent = new Intent(MyFirebaseMessagingService.this, IssueConversation.class);
                        intent.putExtra("issueId", IssueId);
                        intent.putExtra("siteId", siteId);
                        intent.putExtra("ticket", istickt);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Masking the clock to its low 28 bits gives a non-negative int that
                        // changes every millisecond. Each notification therefore gets its own
                        // PendingIntent, instead of FLAG_UPDATE_CURRENT rewriting the extras of an
                        // earlier one.
                        int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);
                        // Apps targeting Android 12 or later must give every PendingIntent a
                        // mutability flag, so FLAG_IMMUTABLE is set together with
                        // FLAG_UPDATE_CURRENT throughout this class, except on the reply action,
                        // whose typed text Android fills in (FLAG_MUTABLE).
                        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        final Notification.Builder builder;
                        // The accent colour is set only from Lollipop on. Earlier platforms get
                        // the same notification without it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new Notification.Builder(MyFirebaseMessagingService.this)
                                    .setContentTitle(finalText1)
                                    .setContentText(title)
                                    .setContentIntent(pendingIntent)
                                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                    .setColor(MyFirebaseMessagingService.this.getResources().getColor(R.color.myPrimaryColor))
                                    .setSmallIcon(R.drawable.notification_icon)
                                    .setStyle(new Notification.BigPictureStyle().bigPicture(bmp))
                                    .setAutoCancel(true);
                        } else {
                            builder = new Notification.Builder(MyFirebaseMessagingService.this)
                                    .setContentTitle(finalText1)
                                    .setContentText(title)
                                    .setContentIntent(pendingIntent)
                                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                    .setSmallIcon(R.drawable.notification_icon)
                                    .setStyle(new Notification.BigPictureStyle().bigPicture(bmp))
                                    .setAutoCancel(true);
                        }


                        // From Android 8 a notification needs a channel to be shown, so the
                        // builder is handed to Global.getNotificationChannel before it is built.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Global.getNotificationChannel(notificationManager, builder);
                        }
                        Notification notification = builder.build();

                        // Id 1 is shared with the immediate due-date notices in this class, so a
                        // new notice with id 1 replaces whichever one is showing.
                        notificationManager.notify(1, notification);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // Download failure falls back to the text-only issue notification, using
                        // the same title and text.
                        sendIssueChatNotification(title, finalText1, IssueId, senderName, siteId, remoteMessage);
                    }
                });

            } else {
                sendIssueChatNotification(title, text1, IssueId, senderName, siteId, remoteMessage);
            }
        }
    }

    /**
     * Shows a checklist trigger notice that opens the report in key2 on site key9. When key1 is
     * reporttrigger, the user's checklistcomment setting can turn it off.
     */
    private void sendChecklistTriggerNotification(RemoteMessage remoteMessage) {

        try {
            if (remoteMessage.getData().get("key1").equals("reporttrigger")) {
                if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "checklistcomment", true)) {
                    return;
                }
            }

            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            global.trakdDB.getScheduleInfo(remoteMessage.getData().get("scheduleId"));

            Intent intent = new Intent(this, ReportViewActivity.class);
            intent.putExtra("reportId", remoteMessage.getData().get("key2"));
            intent.putExtra("siteId", remoteMessage.getData().get("key9"));
            intent.putExtra("fromnotification", "true");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The clock-based request code also serves as the notification id, so successive
            // triggers stack instead of replacing each other.
            int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(remoteMessage.getData().get("key6"))
                            .setContentText(remoteMessage.getData().get("key7")).setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(remoteMessage.getData().get("key7")));
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }
            // Defaults of 0 turn off the default sound, vibration and lights on platforms where
            // the builder sets them.
            mBuilder.setDefaults(0);
            mBuilder.setAutoCancel(true);
            // On Android 8 and later the compat builder is handed to
            // Global.getNotificationcompatChannel so it has a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Global.getNotificationcompatChannel(mNotificationManager, mBuilder);
            }
            mNotificationManager.notify(requestCode2, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the intent for the support SDK's request screen for the given ticket. Each
     * CustomField pairs a field id with a value taken from the stored user and from the Global
     * site and client lookups. The installed version name goes in as a tag.
     */
    private Intent getDeepLinkIntent(String ticketId) {

        CustomField userName = new CustomField(360026799751L, Global.loginPref.getString("name", "Pazo User"));
        CustomField userId = new CustomField(360027989531L, Global.loginPref.getString("userid", "Pazo User"));
        CustomField siteId = new CustomField(360027989491L, global.getSiteId());
        CustomField siteName = new CustomField(360027989471L, global.getSiteName());
        CustomField clientName = new CustomField(360027989171L, global.getClientName());
        return RequestActivity.builder()
                .withRequestSubject("Android ticket")
                .withTags(getVersionName())
                .withCustomFields(Arrays.asList(userName, userId, siteId, siteName, clientName))
                .withRequestId(ticketId).intent(this);
    }

    private void createNotificationChannel(NotificationManager notificationManager, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("PAZO");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});

            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Posts a support reply notice that opens the ticket named by the payload's ticketid. The
     * title gets a "Support - " prefix, and key7 is the single inbox line.
     */
    private void sendZendeskNotification(RemoteMessage remoteMessage) {
        try {


            // The notification id is parsed from this fixed string, so each support notice
            // replaces the previous one instead of stacking.
            String harcodedTicketId = "435435435";
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = getDeepLinkIntent(remoteMessage.getData().get("ticketid"));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent,  android.app.PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder notificationBuilder = new Notification.Builder(this)
                    .setContentTitle("Support - " + remoteMessage.getData().get("key6"))
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true);
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            }

            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();

            inboxStyle.addLine(remoteMessage.getData().get("key7"));
            inboxStyle.setBigContentTitle("Support - " + remoteMessage.getData().get("key6"));
            notificationBuilder.setStyle(inboxStyle);
            notificationBuilder.setContentText(remoteMessage.getData().get("key7"));

            int notificationId = Integer.parseInt(harcodedTicketId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Global.getNotificationChannel(mNotificationManager, notificationBuilder);
            }
            Notification notification = notificationBuilder.build();
            mNotificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed package's versionName, or null when the package lookup throws.
     */
    public String getVersionName() {
        String versionName = null;
        try {
            PackageInfo pInfo = null;
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Records a document update. It stores a list entry, adds the section and document ids to the
     * sectionset and fileset sets in Docsprefs, and posts a notice that opens Files for that
     * section.
     */
    private void sendDocumentNotification(RemoteMessage remoteMessage) {

        try {
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, Files.class);
            intent.putExtra("sectionid", remoteMessage.getData().get("sectionId"));
            intent.putExtra("sectionname", remoteMessage.getData().get("sectionName"));
            intent.putExtra("from", "notificationpage");
            // The list entry's text is the section name followed by the receivednewupdate string,
            // the same text later used as the content text.
            global.trakdDB.insertnotifications("document", "New Document Update", "", remoteMessage.getData().get("sectionName") + getResources().getString(R.string.receivednewupdate), "" + Global.getCurrTimeinMillisecs(), "false", new JSONObject(), "", "", remoteMessage.getData().get("sectionId"), remoteMessage.getData().get("sectionName"));

            triggerDashboardReceiver();

            SharedPreferences sharedPreferences = getSharedPreferences("Docsprefs", MODE_PRIVATE);
            // Both sets start as copies of the stored ones, because sets read from
            // SharedPreferences must not be modified in place. Re-adding an id already present
            // changes nothing.
            Set<String> sections = new HashSet<String>();
            Set<String> docids = new HashSet<String>();
            sections.addAll(sharedPreferences.getStringSet("sectionset", new HashSet<String>()));
            docids.addAll(sharedPreferences.getStringSet("fileset", new HashSet<String>()));
            docids.add(remoteMessage.getData().get("documentId"));
            sections.add(remoteMessage.getData().get("sectionId"));
            sharedPreferences.edit().putStringSet("sectionset", sections).commit();
            sharedPreferences.edit().putStringSet("fileset", docids).commit();


            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle("New Document Update")
                            .setContentText("hello").setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(remoteMessage.getData().get("sectionName") + " received a new update!"));
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }
            mBuilder.setDefaults(0);
            mBuilder.setContentText(remoteMessage.getData().get("sectionName") + getResources().getString(R.string.receivednewupdate));
            mBuilder.setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Global.getNotificationcompatChannel(mNotificationManager, mBuilder);
            }
            mNotificationManager.notify(requestCode2, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a draft reminder that opens the drafts list, with key3 as the reference and key9 as
     * the site.
     */
    private void sendDraftTriggerNotification(RemoteMessage remoteMessage) {

        try {
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, Draftslist.class);
            intent.putExtra("refid", remoteMessage.getData().get("key3"));
            intent.putExtra("siteid", remoteMessage.getData().get("key9"));
            intent.putExtra("fromnotifications", "true");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(remoteMessage.getData().get("key6"))
                            .setContentText(remoteMessage.getData().get("key7"));
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }
            mBuilder.setDefaults(0);
            // Re-applies key7 as the content text after the defaults are cleared, with the same
            // value set in the builder chain.
            mBuilder.setContentText(remoteMessage.getData().get("key7"));
            mBuilder.setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Global.getNotificationcompatChannel(mNotificationManager, mBuilder);
            }
            mNotificationManager.notify(requestCode2, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateReviewNotification(RemoteMessage remoteMessage, String reportName) {


        NotificationCompat.Builder mBuilder = null;
        try {
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, ReportViewActivity.class);
            intent.putExtra("reportId", remoteMessage.getData().get("reportId"));
            intent.putExtra("from", "ReviewNotification");
            intent.putExtra("siteId", remoteMessage.getData().get("key9"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(reportName)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(String.format(getResources().getString(R.string.ThisChecklisthastobereviewed), Global.globalization("Checklist"))));
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }
            mBuilder.setDefaults(0);
            mBuilder.setContentText(String.format(getResources().getString(R.string.ThisChecklisthastobereviewed), Global.globalization("Checklist")));
            mBuilder.setAutoCancel(true);
            mNotificationManager.notify(requestCode2, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        TriggerReviewNotification(remoteMessage.getData().get("reportId"), mBuilder);


    }

    /**
     * Schedules the given notification to be posted about an hour from now by
     * ReviewPendingReceiver. The request code comes from the report id, so a second call for the
     * same report matches the same PendingIntent and replaces its pending alarm.
     */
    public void TriggerReviewNotification(String reportId, NotificationCompat.Builder mBuilder) {
        try {

            final int notificationid = (int) Global.hex2Decimal(reportId);

            // The notification is built now and carried in the broadcast intent, so the receiver
            // can post it without rebuilding it.
            Notification n = mBuilder.build();

            Intent notificationIntent = new Intent(this, ReviewPendingReceiver.class);
            notificationIntent.putExtra("reportId", reportId);
            notificationIntent.putExtra("notificationid", notificationid);
            notificationIntent.putExtra("notification", n);

            // PendingIntent matching ignores extras, so two calls with the same report id, and
            // hence the same request code, share one alarm slot.
            PendingIntent broadcast = PendingIntent.getBroadcast(this, notificationid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // cal is now plus one hour. Its day of week, hour and minute are copied onto a fresh
            // calendar, whose seconds stay at the current value.
            Calendar cal = Calendar.getInstance();
            Date date = new Date();
            cal.setTime(date);
            cal.add(Calendar.HOUR, 1);

            Calendar cal2 = Calendar.getInstance();
            cal2.set(Calendar.DAY_OF_WEEK, cal.get(Calendar.DAY_OF_WEEK));
            cal2.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
            cal2.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));

            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake a sleeping device. The alarm is delivered at the next wake after
            // its time.
            alarmManager.set(AlarmManager.RTC, cal2.getTimeInMillis(), broadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles an issue event. If that issue's conversation is open, the event goes to it as a
     * broadcast. Otherwise due-date alarms are updated, the text is added to the issue's stored
     * history, a list entry is saved, and an inbox notification lists every stored line for the
     * issue, unless the user turned that event type off.
     */
    private void sendIssueChatNotification(String title, String text, String IssueId, String senderName, String siteId, RemoteMessage remoteMessage) {
        SharedPreferences pref = getSharedPreferences("IssueChatPage", MODE_PRIVATE);
        try {
            // The IssueChatPage preferences hold isActive and the open issueid. Both must match
            // for the live screen to receive the event instead of a notification.
            if (pref.getString("isActive", "false").equals("true") && pref.getString("issueid", "false").equals(IssueId)) {
                Intent intentde = new Intent();
                intentde.putExtra("refid", senderName);
                try {
                    // For comments, the body is the part between the first and second colon.
                    // "Sender: hi" gives " hi" with its leading space, and text with no colon
                    // gives an empty body.
                    String msg = text.split(":")[1];
                    intentde.putExtra("body", msg);
                } catch (Exception e) {
                    intentde.putExtra("body", "");
                }
                // Status changes, reassignment, due-date changes and acceptance send the whole
                // key7 instead of the split part. triggerFrom must be present here, because a null
                // value throws and the outer catch ends the method.
                if (remoteMessage.getData().get("triggerFrom").equals("change-status")) {
                    intentde.putExtra("body", remoteMessage.getData().get("key7"));
                }
                if (remoteMessage.getData().get("triggerFrom").equals("assignIssue")) {
                    intentde.putExtra("body", remoteMessage.getData().get("key7"));
                }
                if (remoteMessage.getData().get("triggerFrom").equals("change-due-date")) {
                    intentde.putExtra("body", remoteMessage.getData().get("key7"));
                }
                if (remoteMessage.getData().get("triggerFrom").equals("accept-issue")) {
                    intentde.putExtra("body", remoteMessage.getData().get("key7"));
                }

                intentde.putExtra("siteid", siteId);
                intentde.putExtra("issuedatatype", "chat");
                intentde.putExtra("time", remoteMessage.getData().get("time"));
                intentde.putExtra("senderid", remoteMessage.getData().get("senderId"));
                intentde.putExtra("link", remoteMessage.getData().get("link"));
                intentde.putExtra("notificationtype", remoteMessage.getData().get("triggerFrom"));
                intentde.setAction("com.intent.action.PROCESS_ISSUE_CHAT");
                intentde.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(intentde);
            } else {

                // Alarms are updated before any setting is checked, so reminders follow the issue
                // even when this event's alert is turned off.
                checkIssueNotification(IssueId, senderName, remoteMessage);
                HashMap<String, String> map = new HashMap<>();
                map.put("issueid", IssueId);
                map.put("msg", text);
                map.put("refid", senderName);
                // Each event is appended to the issue's history table, and the inbox style below
                // replays all of it.
                global.trakdDB.insertIssueNotify(map);


                mNotificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent(this, IssueConversation.class);
                intent.putExtra("issueId", IssueId);
                intent.putExtra("siteId", siteId);
                String istickt = "false";
                String isTicket = remoteMessage.getData().get("isTicket");
                if (isTicket != null && !isTicket.isEmpty()) {
                    if (isTicket.equals("true")) {
                        istickt = "true";
                    } else {
                        istickt = "false";
                    }
                }
                intent.putExtra("ticket", istickt);
                // The list entry and the dashboard broadcast also happen before the per-event
                // settings are checked.
                global.trakdDB.insertnotifications("issue", title, siteId, text, "" + Global.getCurrTimeinMillisecs(), istickt, new JSONObject(), "", IssueId, "", "");
                triggerDashboardReceiver();


                // Each event type has its own per-user setting, on by default: accepted,
                // reassigned, created, status, due-date change and comment. Any other triggerFrom
                // is always notified.
                if (remoteMessage.getData().get("triggerFrom").equals("accept-issue")) {
                    if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "issueaccepted", true)) {
                        return;
                    }
                }
                if (remoteMessage.getData().get("triggerFrom").equals("assignIssue")) {
                    if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "issuereassigned", true)) {
                        return;
                    }
                }
                if (remoteMessage.getData().get("triggerFrom").equals("add-issue")) {
                    if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "issuecreated", true)) {
                        return;
                    }
                }
                if (remoteMessage.getData().get("triggerFrom").equals("change-status")) {
                    if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "issuestatus", true)) {
                        return;
                    }
                }
                if (remoteMessage.getData().get("triggerFrom").equals("change-due-date")) {
                    if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "issueduedatechange", true)) {
                        return;
                    }
                }
                if (remoteMessage.getData().get("triggerFrom").equals("add_comment")) {
                    if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "issuecomment", true)) {
                        return;
                    }
                }


                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Notification.Builder mBuilder =
                        new Notification.Builder(this)
                                .setContentTitle(title)

                                .setContentIntent(pendingIntent)
                                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                .setAutoCancel(true);
                mBuilder.setSmallIcon(R.drawable.notification_icon);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                    mBuilder.setSmallIcon(R.drawable.notification_icon);
                }
                Notification.InboxStyle inboxStyle =
                        new Notification.InboxStyle();
                // Every stored line for the issue becomes an inbox line. With three stored lines,
                // both the summary and the content text show 3 and the globalized "messages" word.
                ArrayList<HashMap<String, String>> messageParent = global.trakdDB.getIssueNotifyById(IssueId);
                for (HashMap<String, String> child : messageParent) {
                    inboxStyle.addLine(child.get("msg"));
                }
                inboxStyle.setBigContentTitle(title);
                inboxStyle.setSummaryText(messageParent.size() + " " + String.format("%s", Global.globalization("messages")));
                mBuilder.setStyle(inboxStyle);
                mBuilder.setContentText(messageParent.size() + " " + String.format(" %s", Global.globalization("messages")));

                // The notification id is senderName without its first character, parsed as an
                // integer. A reference like "#1042" gives 1042, so updates for that reference
                // replace one another, and a non-numeric remainder throws and nothing is posted.
                int notificationId = Integer.parseInt(senderName.substring(1));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Global.getNotificationChannel(mNotificationManager, mBuilder);
                }
                Notification notification = mBuilder.build();
                mNotificationManager.notify(notificationId, notification);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Handles an archived task. It marks the task delivered and read for this user, adds the
     * archive text to the task's history, and, unless the user turned off archive notices, posts
     * an inbox notification of that history that opens MessageChat.
     */
    private void sendMessageArchivedNotification(String messageid, String msg_txt) {

        try {
            SharedPreferences pref = this.getSharedPreferences("LoginPrefs", MODE_PRIVATE);
            String user_id = pref.getString("userid", "");
            // Without a stored userid the method does nothing, not even the delivered update.
            if (user_id.isEmpty()) {
                return;
            }
            global.trakdDB.updateDelivered(messageid, Global.loginPref.getString("userid", "1"), "true", "true", Global.getCurrTimeFormat(Global.svtimeFormat2));
            Global.StartServiceAccordingly(this);

            // The value Global.hex2Decimal derives from the task id, as a decimal string, keys the
            // history rows and is also the notification id. Every notice for one task therefore
            // replaces the previous one.
            final int notificationid = (int) Global.hex2Decimal(messageid);
            String SignId = "" + notificationid;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("messageid", SignId);
            map.put("msg", msg_txt);
            global.trakdDB.insertMessageNotify(map);

            // The history line is stored before this setting is checked, so it is still listed by
            // the next notice for the task.
            if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "messagetaskarchived", true)) {
                return;
            }

            HashMap<String, String> row = global.trakdDB.getMessageById(messageid);
            // A task missing from the local database gets no notification, although its history
            // line was saved.
            if (!row.isEmpty()) {

                String label = row.get("label");
                String fraction = row.get("fraction");
                String attachment = row.get("attachment");
                String createby = row.get("createdby");
                String questionJson = row.get("question");
                String type = row.get("type");
                String responsePrivate = row.get("responsePrivate");
                mNotificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent(this, MessageChat.class);
                intent.putExtra("messageid", messageid);
                intent.putExtra("label", label);
                intent.putExtra("fraction", fraction);
                intent.putExtra("attachment", attachment);
                intent.putExtra("createdby", createby);
                intent.putExtra("question", questionJson);
                intent.putExtra("type", type);
                intent.putExtra("responsePrivate", responsePrivate);
                intent.putExtra("createdtime", row.get("time"));
                intent.putExtra("expirytime", row.get("expiry"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Notification.Builder mBuilder =
                        new Notification.Builder(this)
                                .setContentTitle(label)

                                .setContentIntent(pendingIntent)
                                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                .setAutoCancel(true);
                mBuilder.setSmallIcon(R.drawable.notification_icon);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                    mBuilder.setSmallIcon(R.drawable.notification_icon);
                }
                Notification.InboxStyle inboxStyle =
                        new Notification.InboxStyle();
                ArrayList<HashMap<String, String>> messageParent = global.trakdDB.getMessageNotifyById(SignId);
                for (HashMap<String, String> child : messageParent) {
                    inboxStyle.addLine(child.get("msg"));
                }
                inboxStyle.setBigContentTitle(label);
                inboxStyle.setSummaryText(messageParent.size() + " messages");
                mBuilder.setStyle(inboxStyle);
                mBuilder.setContentText(messageParent.size() + " messages");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Global.getNotificationChannel(mNotificationManager, mBuilder);
                }
                Notification notification = mBuilder.build();
                mNotificationManager.notify(notificationid, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a workflow comment notice that opens the comments page for the instance. The extra
     * names are passed exactly as spelled, and the clock-based request code lets each comment
     * stack as its own notification.
     */
    private void sendWorkflowChatReceived(String title, String msgstr, String instanceID, String siteId) {


        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, workflowCommentsPage.class);
        intent.putExtra("workflowInsatnceId", instanceID);
        intent.putExtra("callWorkflowDetail", true);
        intent.putExtra("siteId", siteId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);

        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(title)
                        .setContentText("").setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msgstr));
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
            mBuilder.setSmallIcon(R.drawable.notification_icon);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Global.getNotificationcompatChannel(mNotificationManager, mBuilder);
        }
        mNotificationManager.notify(requestCode2, mBuilder.build());
    }

    /**
     * Posts a workflow event notice that opens the workflow, and manages step due alarms from
     * notificationFor. New submissions and steps accepted by someone else remove the old step
     * alarm, accepted steps return without posting, and assigned steps with a positive due time
     * schedule a new reminder.
     */
    private void sendWorkflowSubmitted(String title, String msgstr, String instanceID, String siteId, RemoteMessage remoteMessage) {


        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, NewWorkflow.class);
        intent.putExtra("workflowInstanceId", instanceID);
        intent.putExtra("callWorkflowDetail", true);
        intent.putExtra("siteId", siteId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);

        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // If creating the PendingIntent throws, the notification is still built with a null
        // content intent, so tapping it opens nothing.
        PendingIntent pendingIntent = null;
        try {
            pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(title)
                        .setContentText("").setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msgstr));
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
            mBuilder.setSmallIcon(R.drawable.notification_icon);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Global.getNotificationcompatChannel(mNotificationManager, mBuilder);
        }
        //Note:- remove current workflow stepId notification alram
        // who submitted current stepid to themselves/others then also remove previous alram
        String submittedById = "";
        // Alarms are keyed by instance id plus step id. On a new submission this removes the alarm
        // for the step just submitted. notificationFor must be present, because a null value
        // throws out of this method to the caller's catch before anything is posted.
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().get("notificationFor").equals("new-workflow")) {
            submittedById = remoteMessage.getData().get("submittedStepId");
            Global.removeStepDueInAlarmNotificaton(instanceID + submittedById, this, mBuilder.build());
        }
        // An accepted step clears its alarm only when the acceptedUser is not the signed-in user.
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().get("notificationFor").equals("workflow-step-accepted") && remoteMessage.getData().get("acceptedUser") != null && !remoteMessage.getData().get("acceptedUser").equals(Global.loginPref.getString("userid", "no"))){
            submittedById = remoteMessage.getData().get("activeStepId");
            Global.removeStepDueInAlarmNotificaton(instanceID + submittedById, this, mBuilder.build());
        }
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().get("notificationFor").equals("workflow-step-accepted")){
            return;
            // return for both creater or Accepted by
        }
        // who submitted current stepid to someone else now not to themselves then will fire notification/alram
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().get("notificationFor").equals("workflow-step-assigned")) {
            // An assigned step's id becomes the key for the reminder set below.
            submittedById = remoteMessage.getData().get("assignedStepId");
        }

        mNotificationManager.notify(requestCode2, mBuilder.build());


        // now set new alram
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().get("activeStepDueIn") != null && Integer.parseInt(remoteMessage.getData().get("activeStepDueIn")) > 0) {
            if (remoteMessage.getData().get("notificationFor").equals("workflow-step-assigned")) {
                sendWorkflowDueInNotification(remoteMessage, mBuilder, submittedById);
            }
        }

    }

    /**
     * Announces a new conversation. Creators whose name resolves to "User deleted" are skipped,
     * and the user's messagetaskcreate setting can turn the notice off. The tap opens the
     * conversation with its members and creator.
     */
    private void sendNewGroupNotification(JSONObject obj, JSONArray usersary) {
        try {
            String usercreated = Global.getUsernameFromUsermap(obj.optString("createdBy"));
            if (usercreated.equals("User deleted")) {
                return;
            }
            if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "messagetaskcreate", true)) {
                return;
            }
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, ChatsConversationPage.class);
            intent.putExtra("groupid", obj.optString("_id"));
            intent.putExtra("name", obj.optString("name"));
            intent.putExtra("groupname", obj.optString("name"));
            intent.putExtra("isgroup", obj.optString("isGroup"));
            intent.putExtra("userary", "" + usersary);
            intent.putExtra("groupcreator", "" + obj.optString("createdBy"));
            intent.putExtra("currentuserid", Global.loginPref.getString("userid", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);

            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle("New Group" + " - " + obj.optString("name"))
                            .setContentText("hello").setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText("Created by " + global.trakdDB.getUsersname(obj.optString("createdBy"))));
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }
            mBuilder.setDefaults(0);
            mBuilder.setContentText("Created by " + global.trakdDB.getUsersname(obj.optString("createdBy")));
            mBuilder.setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Global.getNotificationcompatChannel(mNotificationManager, mBuilder);
            }
            mNotificationManager.notify(requestCode2, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Posts a chat reply for a conversation. It stores the line in that conversation's history,
     * creates the conversation locally if it is unknown, saves a list entry, then, unless the user
     * turned that chat type off, posts an inline-reply notification on Android 7 and later, or an
     * inbox notification before that.
     */
    private void sendchatNotification(String groupid, JSONObject obj, String senderUserId, JSONObject groupdata) {

        try {
            SharedPreferences pref = this.getSharedPreferences("LoginPrefs", MODE_PRIVATE);
            String user_id = pref.getString("userid", "");
            if (user_id.isEmpty()) {
                return;
            }
            Global.StartServiceAccordingly(this);


            // Only the first element of the response array is read. Text replies store their
            // words, and every other type is stored and shown as "Image".
            JSONObject objres = obj.optJSONArray("response").optJSONObject(0);
            // The Global.hex2Decimal value of the group id keys the history rows and serves as the
            // notification id, so each conversation keeps one notification.
            final int notificationid = (int) Global.hex2Decimal(groupid);

            String SignId = "" + notificationid;
            HashMap<String, String> map = new HashMap<String, String>();

            String mssg = "Image";
            if (objres.optString("type").equals("text")) {
                map.put("messageid", SignId);
                map.put("msg", objres.optString("values"));
                mssg = objres.optString("values");
            } else {
                map.put("messageid", SignId);
                map.put("msg", "Image");
            }


            global.trakdDB.insertMessageNotify(map);

            // An unknown conversation is created from the push's group JSON, and the same fields
            // are copied into row so the rest of the method treats it as if it had been read. A
            // one-to-one chat is named after its creator and is dropped when that name lookup
            // returns null.
            HashMap<String, String> row = global.trakdDB.getgroup(groupid);
            if (row.size() == 0) {
                String grpname = "";
                if (groupdata.optString("isGroup").equals("true")) {
                    grpname = groupdata.optString("name");
                } else {
                    grpname = global.trakdDB.getUsersname(groupdata.optString("createdBy"));
                    if (grpname == null) {
                        return;
                    }
                }
                global.trakdDB.insertgroup("", groupid, groupdata.optString("createdBy"), grpname, groupdata.optString("createdOn"), "" + groupdata.optJSONArray("users"), "online", "" + groupdata.optBoolean("isGroup"), "" + groupdata.optJSONObject("lastResponse"), getTimeinMilisecs(groupdata.optString("updatedOn")), getTimeinMilisecs(groupdata.optString("createdOn")), senderUserId);

                row.put("groupid", groupid);
                row.put("createdby", groupdata.optString("createdBy"));
                row.put("groupname", grpname);
                row.put("createdon", groupdata.optString("createdOn"));
                row.put("userary", "" + groupdata.optJSONArray("users"));
                row.put("status", "online");
                row.put("isgroup", "" + groupdata.optBoolean("isGroup"));

            }

            String sendername = "";
            String recivername = "";
            try {
                sendername = Global.getUsernameFromUsermap(groupdata.optString("createdBy"));
                recivername = Global.getUsernameFromUsermap(senderUserId);

            } catch (Exception e) {
                sendername = Global.getUsernameFromUsermap(groupdata.optString("createdBy"));
                recivername = Global.getUsernameFromUsermap(senderUserId);

            }
            // Nothing is posted or listed if either the creator or the sender has been deleted,
            // although the history line was already stored.
            if (sendername.equals("User deleted") || recivername.equals("User deleted")) {
                return;
            }

            if (row.size() != 0) {

                String createby = row.get("createdby");
                String groupname = row.get("groupname");
                String createdon = row.get("createdon");
                String userary = row.get("userary");
                String status = row.get("status");
                String isgroup = row.get("isgroup");
                String groupname1 = row.get("groupname");

                mNotificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent(this, ChatsConversationPage.class);
                intent.putExtra("receiverId", senderUserId);
                intent.putExtra("name", recivername);
                intent.putExtra("isgroup", isgroup);
                intent.putExtra("from", "notification");
                intent.putExtra("userary", "" + userary);
                intent.putExtra("groupid", groupid);
                intent.putExtra("currentuserid", Global.loginPref.getString("userid", ""));
                intent.putExtra("groupcreator", createby);
                intent.putExtra("groupname", groupname);
                JSONObject json = new JSONObject();
                json.put("groupid", groupid);
                // The list entry's label is the group name for group chats and the creator's name
                // for one-to-one chats.
                if (isgroup.equals("true")) {
                    json.put("label", groupname);
                } else {
                    json.put("label", sendername);
                }

                json.put("createdby", createby);
                json.put("isgroup", isgroup);
                json.put("createdtime", obj.optString("time"));
                json.put("from", "notification");
                json.put("receiverId", senderUserId);
                json.put("userary", userary);


                // The list entry's text is the sender's name, " - ", then the message. An image
                // reply therefore reads as the name followed by " - Image".
                global.trakdDB.insertnotifications("chatresponse", groupname1, "", Global.getUsernameFromUsermap(senderUserId) + " - " + mssg, "" + Global.getCurrTimeinMillisecs(), "false", json, "groupresponse", "", "", "");
                triggerDashboardReceiver();

                // Group and one-to-one chats have separate per-user settings, both on by default.
                // The list entry above is stored either way.
                if (obj.optBoolean("isGroup")) {
                    if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "messagetaskchatgroup", true)) {
                        return;
                    }
                } else {
                    if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "messagetaskmessagechat", true)) {
                        return;
                    }
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // From Android 7 the stored lines are collected in reverse of the order the
                // database returns them and passed as reply history. Group chats reply to the
                // group id, and one-to-one chats reply to the sender's user id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ArrayList<HashMap<String, String>> messageParent = global.trakdDB.getMessageNotifyById(SignId);
                    CharSequence[] replyhistory = new CharSequence[messageParent.size()];
                    List<CharSequence> stringList = new LinkedList<CharSequence>();
                    for (int cnt = messageParent.size() - 1; cnt >= 0; cnt--) {
                        stringList.add(messageParent.get(cnt).get("msg"));
                    }
                    stringList.toArray(replyhistory);
                    if (isgroup.equals("true")) {
                        createInlineNotificationWithHistory(groupid, replyhistory, notificationid, groupname1, pendingIntent, "group", messageParent);
                    } else {
                        createInlineNotificationWithHistory(senderUserId, replyhistory, notificationid, groupname1, pendingIntent, "onetoone", messageParent);
                    }
                } else {
                    // Before Android 7 there is no inline reply, so every stored line is listed in
                    // an inbox style with a count summary.
                    Notification.Builder mBuilder =
                            new Notification.Builder(this)
                                    .setContentTitle(groupname1)

                                    .setContentIntent(pendingIntent)
                                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                    .setAutoCancel(true);
                    mBuilder.setSmallIcon(R.drawable.notification_icon);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                        mBuilder.setSmallIcon(R.drawable.notification_icon);
                    }
                    Notification.InboxStyle inboxStyle =
                            new Notification.InboxStyle();
                    ArrayList<HashMap<String, String>> messageParent = global.trakdDB.getMessageNotifyById(SignId);
                    for (HashMap<String, String> child : messageParent) {
                        inboxStyle.addLine(child.get("msg"));
                    }
                    inboxStyle.setBigContentTitle(groupname1);
                    inboxStyle.setSummaryText(messageParent.size() + " messages");
                    mBuilder.setStyle(inboxStyle);
                    mBuilder.setContentText(messageParent.size() + " messages");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Global.getNotificationChannel(mNotificationManager, mBuilder);
                    }
                    Notification notification = mBuilder.build();
                    mNotificationManager.notify(notificationid, notification);


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a task reply. It marks the task delivered and read, adds the text to the task's
     * history, saves a list entry for tasks still stored locally, and posts an inline-reply
     * notification on Android 7 and later, or an inbox one before that. The messagetaskchat
     * setting can turn it off.
     */
    private void sendResponseNotification(String messageid, String msg_txt) {


        try {
            SharedPreferences pref = this.getSharedPreferences("LoginPrefs", MODE_PRIVATE);
            String user_id = pref.getString("userid", "");
            if (user_id.isEmpty()) {
                return;
            }

            global.trakdDB.updateDelivered(messageid, Global.loginPref.getString("userid", "1"), "true", "true", Global.getCurrTimeFormat(Global.svtimeFormat2));

            Global.StartServiceAccordingly(this);
            final int notificationid = (int) Global.hex2Decimal(messageid);
            String SignId = "" + notificationid;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("messageid", SignId);
            map.put("msg", msg_txt);
            global.trakdDB.insertMessageNotify(map);
            // The setting is checked after the history line is stored but before the list entry,
            // so a muted reply leaves no list entry.
            if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "messagetaskchat", true)) {
                return;
            }

            HashMap<String, String> row = global.trakdDB.getMessageById(messageid);
            if (!row.isEmpty()) {

                String label = row.get("label");
                String fraction = row.get("fraction");
                String attachment = row.get("attachment");
                String createby = row.get("createdby");

                String questionJson = row.get("question");

                // Only the first question is passed on, wrapped back into a one-element array for
                // the intent.
                JSONArray q = new JSONArray(questionJson);
                JSONObject qobj = q.optJSONObject(0);
                String type = row.get("type");
                String responsePrivate = row.get("responsePrivate");
                mNotificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent(this, MessageChat.class);
                intent.putExtra("messageid", messageid);
                intent.putExtra("label", label);
                intent.putExtra("fraction", fraction);
                intent.putExtra("attachment", attachment);
                intent.putExtra("createdby", createby);
                intent.putExtra("question", "" + new JSONArray().put(qobj));
                intent.putExtra("type", type);
                intent.putExtra("responsePrivate", responsePrivate);
                intent.putExtra("createdtime", row.get("time"));
                intent.putExtra("from", "notification");
                intent.putExtra("answertype", qobj.optString("type"));
                intent.putExtra("expirytime", row.get("expiry"));


                // The JSON stored with the list entry repeats the intent's extras, with ccusers
                // left empty, so the entry carries what is needed to reopen the task.
                JSONObject json = new JSONObject();
                json.put("messageid", messageid);
                json.put("label", label);
                json.put("fraction", fraction);
                json.put("attachment", attachment);
                json.put("createdby", createby);
                json.put("question", qobj);
                json.put("type", type);
                json.put("responsePrivate", responsePrivate);

                json.put("createdtime", row.get("time"));
                json.put("from", "notification");
                json.put("ccusers", "");
                global.trakdDB.insertnotifications("messageresponse", label, "", msg_txt, "" + Global.getCurrTimeinMillisecs(), "false", json, type, "", "", "");
                triggerDashboardReceiver();


                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ArrayList<HashMap<String, String>> messageParent = global.trakdDB.getMessageNotifyById(SignId);
                    CharSequence[] replyhistory = new CharSequence[messageParent.size()];
                    List<CharSequence> stringList = new LinkedList<CharSequence>();
                    for (int cnt = messageParent.size() - 1; cnt >= 0; cnt--) {
                        stringList.add(messageParent.get(cnt).get("msg"));
                    }
                    stringList.toArray(replyhistory);
                    // Task replies use type "task", so the inline reply is sent back against the
                    // task id.
                    createInlineNotificationWithHistory(messageid, replyhistory, notificationid, label, pendingIntent, "task", messageParent);
                } else {
                    Notification.Builder mBuilder =
                            new Notification.Builder(this)
                                    .setContentTitle(label)

                                    .setContentIntent(pendingIntent)
                                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                    .setAutoCancel(true);
                    mBuilder.setSmallIcon(R.drawable.notification_icon);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                        mBuilder.setSmallIcon(R.drawable.notification_icon);
                    }
                    Notification.InboxStyle inboxStyle =
                            new Notification.InboxStyle();
                    ArrayList<HashMap<String, String>> messageParent = global.trakdDB.getMessageNotifyById(SignId);
                    for (HashMap<String, String> child : messageParent) {
                        inboxStyle.addLine(child.get("msg"));
                    }
                    inboxStyle.setBigContentTitle(label);
                    inboxStyle.setSummaryText(messageParent.size() + " messages");
                    mBuilder.setStyle(inboxStyle);
                    mBuilder.setContentText(messageParent.size() + " messages");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Global.getNotificationChannel(mNotificationManager, mBuilder);
                    }
                    Notification notification = mBuilder.build();
                    mNotificationManager.notify(notificationid, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Posts a new task. It marks the task delivered and read, adds the text to the task's history,
     * saves a list entry that carries the cc list and attachment types, and posts an inline-reply
     * or inbox notification. The messagetaskcreate setting can turn it off.
     */
    private void sendMessageNotification(String messageid, String msg_txt, String ccAry) {
        try {
            SharedPreferences pref = this.getSharedPreferences("LoginPrefs", MODE_PRIVATE);
            String user_id = pref.getString("userid", "");
            if (user_id.isEmpty()) {
                return;
            }
            global.trakdDB.updateDelivered(messageid, Global.loginPref.getString("userid", "1"), "true", "true", Global.getCurrTimeFormat(Global.svtimeFormat2));

            Global.StartServiceAccordingly(this);

            final int notificationid = (int) Global.hex2Decimal(messageid);
            String SignId = "" + notificationid;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("messageid", SignId);
            map.put("msg", msg_txt);
            global.trakdDB.insertMessageNotify(map);

            // Nothing is listed or shown when the task is not in the local database.
            // onMessageReceived inserts it just before calling here when it was missing.
            HashMap<String, String> row = global.trakdDB.getMessageById(messageid);
            if (!row.isEmpty()) {

                String label = row.get("label");
                String fraction = row.get("fraction");
                String attachment = row.get("attachment");
                String createby = row.get("createdby");
                String attachmentType = row.get("attachmenttype");

                String questionJson = row.get("question");

                JSONArray q = new JSONArray(questionJson);
                JSONObject qobj = q.optJSONObject(0);
                String type = row.get("type");
                String responsePrivate = row.get("responsePrivate");
                mNotificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent(this, MessageChat.class);
                intent.putExtra("messageid", messageid);
                intent.putExtra("label", label);
                intent.putExtra("fraction", fraction);
                intent.putExtra("attachment", attachment);
                intent.putExtra("createdby", createby);
                intent.putExtra("question", "" + new JSONArray().put(qobj));
                intent.putExtra("type", type);
                intent.putExtra("responsePrivate", responsePrivate);
                intent.putExtra("createdtime", row.get("time"));
                intent.putExtra("from", "notification");
                intent.putExtra("ccusers", ccAry);
                intent.putExtra("answertype", qobj.optString("type"));
                intent.putExtra("expirytime", row.get("expiry"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                JSONObject json = new JSONObject();
                json.put("messageid", messageid);
                json.put("label", label);
                json.put("fraction", fraction);
                json.put("attachment", attachment);
                json.put("createdby", createby);
                json.put("question", qobj);
                json.put("type", type);
                json.put("responsePrivate", responsePrivate);

                json.put("createdtime", row.get("time"));
                json.put("from", "notification");
                json.put("ccusers", ccAry);
                json.put("attachmentTypes", attachmentType);


                // The list entry is saved and the dashboard told before the setting is checked, so
                // a muted task still shows in the app's list.
                global.trakdDB.insertnotifications("newmessage", label, "", msg_txt, "" + Global.getCurrTimeinMillisecs(), "false", json, type, "", "", "");
                triggerDashboardReceiver();
                if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "messagetaskcreate", true)) {
                    return;
                }

                int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ArrayList<HashMap<String, String>> messageParent = global.trakdDB.getMessageNotifyById(SignId);
                    CharSequence[] replyhistory = new CharSequence[messageParent.size()];
                    List<CharSequence> stringList = new LinkedList<CharSequence>();
                    for (int cnt = messageParent.size() - 1; cnt >= 0; cnt--) {
                        stringList.add(messageParent.get(cnt).get("msg"));
                    }
                    stringList.toArray(replyhistory);
                    createInlineNotificationWithHistory(messageid, replyhistory, notificationid, label, pendingIntent, "task", messageParent);
                } else {
                    Notification.Builder mBuilder =
                            new Notification.Builder(this)
                                    .setContentTitle(label)

                                    .setContentIntent(pendingIntent)
                                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                    .setAutoCancel(true);
                    mBuilder.setSmallIcon(R.drawable.notification_icon);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                        mBuilder.setSmallIcon(R.drawable.notification_icon);
                    }
                    Notification.InboxStyle inboxStyle =
                            new Notification.InboxStyle();
                    ArrayList<HashMap<String, String>> messageParent = global.trakdDB.getMessageNotifyById(SignId);
                    for (HashMap<String, String> child : messageParent) {
                        inboxStyle.addLine(child.get("msg"));
                    }
                    inboxStyle.setBigContentTitle(label);
                    inboxStyle.setSummaryText(messageParent.size() + " messages");
                    mBuilder.setStyle(inboxStyle);
                    mBuilder.setContentText(messageParent.size() + " messages");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Global.getNotificationChannel(mNotificationManager, mBuilder);
                    }
                    Notification notification = mBuilder.build();
                    mNotificationManager.notify(notificationid, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Builds a notification with a REPLY action. The typed text goes as a broadcast to
     * NotificationReplyReceiver, together with the conversation id, title, notification id and
     * type ("task", "group" or "onetoone"). Posting under the given number replaces the
     * conversation's previous notification.
     */
    private void createInlineNotificationWithHistory(String message_id, CharSequence[] parentdata, int number, String title, PendingIntent pendingIntent, String messagetype, ArrayList<HashMap<String, String>> parentdataList) {
        final String replyLabel = "Enter your reply here";
        Random random = new Random();
        // A random request code below 54325 gives each reply action its own broadcast. Two
        // notifications drawing the same code would share one PendingIntent, and
        // FLAG_UPDATE_CURRENT would give both the later extras.
        int requestCodereply = random.nextInt(54325);

        Intent broadcastIntent = new Intent(this, NotificationReplyReceiver.class);
        broadcastIntent.putExtra("messageid", message_id);
        broadcastIntent.putExtra("label", title);
        broadcastIntent.putExtra("notificationid", number);
        broadcastIntent.putExtra("type", messagetype);
        // The reply PendingIntent is the only mutable one in the class, because the system writes
        // the typed text into its intent.
        PendingIntent replyPendingIntent =
                PendingIntent.getBroadcast(this,
                        requestCodereply,
                        broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        RemoteInput remoteInput = new RemoteInput.Builder(NOTIFICATION_REPLY)
                .setLabel(replyLabel)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.Action action =
                    new NotificationCompat.Action.Builder(android.R.drawable.sym_action_chat,
                            "REPLY", replyPendingIntent)
                            .addRemoteInput(remoteInput)
                            .build();

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)

                            .setContentTitle(title)
                            .addAction(action);
            // The collected lines appear under the title as the reply history.
            if (parentdata != null) {
                mBuilder.setRemoteInputHistory(parentdata);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Global.getNotificationcompatChannel(mNotificationManager, mBuilder);
            }
            mNotificationManager.notify(number, mBuilder.build());
        } else {

            final Notification.Builder mBuilder =
                    new Notification.Builder(this)
                            .setContentTitle(title)

                            .setContentIntent(pendingIntent)
                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                            .setAutoCancel(true);
            mBuilder.setSmallIcon(R.drawable.notification_icon);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }
            Notification.InboxStyle inboxStyle =
                    new Notification.InboxStyle();

            for (HashMap<String, String> child : parentdataList) {
                inboxStyle.addLine(child.get("msg"));
            }
            inboxStyle.setBigContentTitle(title);
            inboxStyle.setSummaryText(parentdataList.size() + " " + String.format("%s", Global.globalization("messages")));
            mBuilder.setStyle(inboxStyle);
            mBuilder.setContentText(parentdataList.size() + " " + String.format(" %s", Global.globalization("messages")));


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Global.getNotificationChannel(mNotificationManager, mBuilder);
            }

            Notification notification = mBuilder.build();
            mNotificationManager.notify(number, notification);

        }
    }

    /**
     * Decides whether an issue event sets, replaces or cancels the due-date reminder. For create,
     * reassign, due-date change, accept and a status change other than to 2, 3 or 5, a reminder is
     * set when the issue is assigned to the current user or to nobody else. It is cancelled when
     * the issue is assigned to others or its status changes to 2, 3 or 5. "add-issue" also asks
     * the dashboard to refresh its issue list.
     */
    private void checkIssueNotification(String IssueId, String title, RemoteMessage remoteMessage) {


        // triggerFrom, assignedToMe and assignedToOthers must all be present. A missing one throws
        // a NullPointerException, which ends the caller's handling through the caller's catch.
        if (remoteMessage.getData().get("triggerFrom").equals("add-issue") || remoteMessage.getData().get("triggerFrom").equals("assignIssue") || remoteMessage.getData().get("triggerFrom").equals("change-due-date") || remoteMessage.getData().get("triggerFrom").equals("accept-issue") || (remoteMessage.getData().get("triggerFrom").equals("change-status") && !"3".equals(remoteMessage.getData().get("issueStatus")) && !"2".equals(remoteMessage.getData().get("issueStatus")) && !"5".equals(remoteMessage.getData().get("issueStatus")))) {

            if (remoteMessage.getData().get("triggerFrom").equals("add-issue")) {
                try {
                    Intent intentde = new Intent();
                    intentde.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
                    intentde.putExtra("issueresponse", "yes");
                    intentde.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(intentde);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // assignedToMe "true" always sets a reminder. Otherwise assignedToOthers decides, and
            // values other than "true" and "false" do nothing.
            if (remoteMessage.getData().get("assignedToMe").equals("true")) {
                sendIssueEscalationNotification(IssueId, title, remoteMessage);


            } else {
                if (remoteMessage.getData().get("assignedToOthers").equals("true")) {
                    cancelAnddDeleteNotificationAlrm(IssueId);
                } else if (remoteMessage.getData().get("assignedToOthers").equals("false")) {
                    sendIssueEscalationNotification(IssueId, title, remoteMessage);
                }
            }
        } else {

            // A status change can only reach this branch with status 2, 3 or 5, so the reminder is
            // cancelled. Other trigger types that reach it change no alarm.
            if (remoteMessage.getData().get("triggerFrom").equals("change-status")) {
                if (remoteMessage.getData().get("issueStatus").equals("3") || remoteMessage.getData().get("issueStatus").equals("2") || remoteMessage.getData().get("issueStatus").equals("5")) {

                    cancelAnddDeleteNotificationAlrm(IssueId);
                } else if (remoteMessage.getData().get("issueStatus").equals("1")) {
                    if (remoteMessage.getData().get("assignedToMe").equals("true")) {
                        sendIssueEscalationNotification(IssueId, title, remoteMessage);
                    } else {
                        if (remoteMessage.getData().get("assignedToOthers").equals("false")) {
                            sendIssueEscalationNotification(IssueId, title, remoteMessage);
                        }
                    }

                }


            }


        }
    }

    /**
     * Reminds the assignee about an hour before a workflow step is due. activeStepDueIn 90 gives a
     * due time of now plus 90 minutes and an alarm at now plus 30 saying "Due in 60 Minutes". 45
     * posts "Due in 45 Minutes" at once. Exactly 60 sets the alarm for the current moment.
     */
    private void sendWorkflowDueInNotification(RemoteMessage remoteMessage, NotificationCompat.Builder mBuilder, String stepId) {
        String title = remoteMessage.getData().get("key6");
        int duein = Integer.parseInt(remoteMessage.getData().get("activeStepDueIn"));
        // duein is in minutes, so it is multiplied by 60 and by 1000 to get milliseconds.
        long alramTime = Global.getCurrTimeinMillisecs() + (duein * 60 * 1000);
        long notif1hrbefore = (alramTime - (1 * 60 * 60 * 1000));
        long currentTimeAdddOneHour = (Global.getCurrTimeinMillisecs() + (1 * 60 * 60 * 1000));
        String workflowInstanceId =  remoteMessage.getData().get("workflowId");
        try {
            // The id is derived from the same instance-plus-step concatenation that
            // sendWorkflowSubmitted passes when it removes step alarms. The alarm's request code
            // and its notification id are this value.
            final int notificationid = (int) Global.hex2Decimal(workflowInstanceId + stepId);

            if (currentTimeAdddOneHour > alramTime) {
                // if due in time exceeds then create notification immediate

                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The builder passed in is the one whose notice was just posted. Only its expanded
                // text changes, and posting with a different id adds a second notification.
                mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("Your " + title + " is Due in " + duein + " Minutes"));
                Notification n = mBuilder.build();
                nm.notify(notificationid, n);


            } else {
                mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("Your " + title + " is Due in 60 Minutes"));
                final Notification n = mBuilder.build();
                // set receiver which have the pendingIntent to show yhe notification after called by the AlarmManager
                Intent notificationIntent = new Intent(this, WorkflowDueInReceiver.class);
                notificationIntent.putExtra("notificationid", notificationid);
                notificationIntent.putExtra("notification", n);

                // The request code comes from the step, so a later call for the same instance and
                // step replaces this alarm instead of adding one.
                PendingIntent broadcast = PendingIntent.getBroadcast(this, notificationid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                alarmManager.set(AlarmManager.RTC, notif1hrbefore, broadcast);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides which due-date notice an issue gets. More than an hour before the due time, a daily
     * repeating alarm is set for one hour before it. Within the hour, the minutes left are posted
     * at once. After the due time, an overdue notice is posted at once.
     */
    private void sendIssueEscalationNotification(String Issueid, String refId, RemoteMessage remoteMessage) {

        // Any reminder already recorded for the issue is cancelled first, so repeated pushes leave
        // at most one tracked alarm per issue.
        cancelAnddDeleteNotificationAlrm(Issueid);
        String siteId = remoteMessage.getData().get("key9");
        String title = remoteMessage.getData().get("key6");
        String dueDate = remoteMessage.getData().get("dueDateTime");


        try {

            // dueDateTime must match this pattern, where Z takes a numeric offset such as +0530. A
            // value that does not match throws ParseException, which is printed, and no notice is
            // given.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm a");

            try {
                long cl = format.parse(dueDate).getTime();
                long curTime = Global.getCurrTimeinMillisecs();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(cl);
                // cal is moved one hour before the due time. That instant is both the "more than
                // an hour left" threshold and the alarm start.
                cal.add(Calendar.HOUR, -1);
                long oneHour = cal.getTimeInMillis();
                if (curTime < cl) {

                    // The issueduedate setting, keyed by user id and on by default, is checked
                    // separately in each of the three cases.
                    if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "issueduedate", true)) {
                        return;
                    }
                    if (curTime < oneHour) {
                        // This clock-based id is the alarm's request code and is stored with
                        // insertIssueNotification. cancelIssueNotificationAlarm can then rebuild
                        // an equal PendingIntent from it and cancel the alarm.
                        final int notificationid = (int) (System.currentTimeMillis() & 0xfffffff);
                        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                                .setContentTitle(title)
                                .setContentText("Your issue is due in one hour")
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(("Your issue is due in one hour")))
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setSmallIcon(R.drawable.notification_icon);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setColor(getResources().getColor(R.color.myPrimaryColor));
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Global.getNotificationcompatChannelBuilder(builder);
                        }
                        final Intent ii = new Intent(this, IssueConversation.class);
                        ii.putExtra("issueId", Issueid);
                        ii.putExtra("siteId", siteId);
                        String istickt = "false";
                        String isTicket = remoteMessage.getData().get("isTicket");
                        if (isTicket != null && !isTicket.isEmpty()) {
                            if (isTicket.equals("true")) {
                                istickt = "true";
                            } else {
                                istickt = "false";
                            }
                        }
                        ii.putExtra("ticket", istickt);

                        final PendingIntent contentIntent =
                                PendingIntent.getActivity(this, notificationid, ii, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        builder.setContentIntent(contentIntent);
                        // The notice is built now and carried inside the alarm's intent, so
                        // ScheduleNotification can post it when the alarm fires.
                        final Notification n = builder.build();
                        final Intent intent = new Intent(this, ScheduleNotification.class);
                        intent.putExtra(ScheduleNotification.NOTIFICATION_ID, notificationid);
                        intent.putExtra(ScheduleNotification.NOTIFICATION, n);
                        final PendingIntent broadcast = PendingIntent.getBroadcast(this, notificationid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        global.trakdDB.insertIssueNotification(Issueid, "" + notificationid);
                        final AlarmManager alarmManager = (AlarmManager) this
                                .getSystemService(Context.ALARM_SERVICE);

                        // RTC does not wake the device. The alarm repeats every day from one hour
                        // before the due time until it is cancelled.
                        alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);

                    } else {
                        if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "issueduedate", true)) {
                            return;
                        }
                        mNotificationManager = (NotificationManager) this
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        // Minutes left use integer division, so 40 minutes and 59 seconds before
                        // the due time shows 40.
                        long time = cl - curTime;
                        Intent intent = new Intent(this, IssueConversation.class);
                        intent.putExtra("issueId", Issueid);
                        intent.putExtra("siteId", siteId);
                        String istickty = "false";
                        String isTicket = remoteMessage.getData().get("isTicket");
                        if (isTicket != null && !isTicket.isEmpty()) {
                            if (isTicket.equals("true")) {
                                istickty = "true";
                            } else {
                                istickty = "false";
                            }
                        }
                        intent.putExtra("ticket", istickty);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        Notification.Builder mBuilder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mBuilder =
                                    new Notification.Builder(this)
                                            .setContentTitle(title)
                                            .setContentText(String.format(getResources().getString(R.string.yourissueisduein), Global.globalization("Issue")) + (time / (1000 * 60)) + getResources().getString(R.string.minutes))
                                            .setContentIntent(pendingIntent)
                                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                            .setColor(getResources().getColor(R.color.myPrimaryColor))
                                            .setSmallIcon(R.drawable.notification_icon)
                                            .setAutoCancel(true);
                        } else {
                            mBuilder =
                                    new Notification.Builder(this)
                                            .setContentTitle(title)
                                            .setContentText(String.format(getResources().getString(R.string.yourissueisduein), Global.globalization("issues")) + (time / (1000 * 60)) + getResources().getString(R.string.minutes))
                                            .setContentIntent(pendingIntent)
                                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                            .setSmallIcon(R.drawable.notification_icon)
                                            .setAutoCancel(true);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Global.getNotificationChannel(mNotificationManager, mBuilder);
                        }
                        Notification notification = mBuilder.build();
                        // Id 1 means this notice replaces any other id-1 notice from this class.
                        mNotificationManager.notify(1, notification);

                    }

                } else {

                    // The due time has passed. The overdue notice is posted at once and no alarm
                    // is set.
                    if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "issueduedate", true)) {
                        return;
                    }
                    mNotificationManager = (NotificationManager) this
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent intent = new Intent(this, IssueConversation.class);
                    intent.putExtra("issueId", Issueid);
                    intent.putExtra("siteId", siteId);
                    String istickty = "false";
                    String isTicket = remoteMessage.getData().get("isTicket");
                    if (isTicket != null && !isTicket.isEmpty()) {
                        if (isTicket.equals("true")) {
                            istickty = "true";
                        } else {
                            istickty = "false";
                        }
                    }
                    intent.putExtra("ticket", istickty);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    Notification.Builder mBuilder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder =
                                new Notification.Builder(this)
                                        .setContentTitle(title)
                                        .setContentText(String.format(getResources().getString(R.string.yourissueisoverduepleasewait), Global.globalization("issues")))
                                        .setContentIntent(pendingIntent)
                                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                        .setColor(getResources().getColor(R.color.myPrimaryColor))
                                        .setSmallIcon(R.drawable.notification_icon)
                                        .setAutoCancel(true);
                    } else {
                        mBuilder =
                                new Notification.Builder(this)
                                        .setContentTitle(title)
                                        .setContentText(String.format(getResources().getString(R.string.yourissueisoverduepleasewait), Global.globalization("issues")))
                                        .setContentIntent(pendingIntent)
                                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                        .setSmallIcon(R.drawable.notification_icon)
                                        .setAutoCancel(true);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Global.getNotificationChannel(mNotificationManager, mBuilder);
                    }
                    Notification notification = mBuilder.build();
                    mNotificationManager.notify(1, notification);
                }
            } catch (ParseException c) {
                c.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Posts a checklist comment notice that opens the comments for the report. It is skipped when
     * the user turned checklistcomment off or when siteId is not the current site.
     */
    private void sendReportScheduleNotify(final String title, final String message, final String reportId, String siteId) {

        if (!Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + "checklistcomment", true)) {
            return;
        }
        if (!global.getSiteId().equals(siteId)) {
            return;
        }
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The report id and name are also left in Global fields, and any saved comment text is
        // cleared, before the screen opens.
        Global.loadreportId = reportId;
        Global.savereportname = title;
        Global.saveComments = "";
        Intent intent = new Intent(this, ReportCommentsActivity.class);
        intent.putExtra("reportId", reportId);
        intent.putExtra("fromnotification", "true");
        intent.putExtra("siteid", siteId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Fixed request code 2 and notification id 2 mean each new comment notice replaces the
        // last. FLAG_UPDATE_CURRENT points the one shared PendingIntent at the newest report.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(title)
                        .setContentText(message).setTicker(message).setPriority(Notification.PRIORITY_MAX);

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
            mBuilder.setSmallIcon(R.drawable.notification_icon);
        }
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        mBuilder.setContentText(message);
        mBuilder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Global.getNotificationcompatChannel(mNotificationManager, mBuilder);
        }
        mNotificationManager.notify(2, mBuilder.build());
    }

    /**
     * Returns the apikey stored in LoginPrefs, or "no" when none is stored. Callers treat "no" as
     * not signed in.
     */
    public String getApikey() {


        SharedPreferences shiftPref = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        String api_key = shiftPref.getString("apikey", "no");

        return api_key;
    }

    // this function will cancel the issue notification alarm and delete its record
    public void cancelAnddDeleteNotificationAlrm(String issueid) {
        final String isexist = global.trakdDB.getIssueNotificationid(issueid);
        if (isexist != null&&!isexist.isEmpty()) {
            cancelIssueNotificationAlarm(isexist);
        }
        try {
            global.trakdDB.deleteIssueNotification("" + isexist);
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds a PendingIntent that matches the scheduled one: the same ScheduleNotification
     * target and the stored id as request code. Extras do not take part in matching, so the
     * placeholder notification extra makes no difference. Cancelling it and removing it from
     * AlarmManager stops future repeats, and the id must be a decimal integer string or parseInt
     * throws.
     */
    public void cancelIssueNotificationAlarm(String isexist) {
        final Intent intent = new Intent(this, ScheduleNotification.class);
        intent.putExtra(ScheduleNotification.NOTIFICATION_ID, Integer.parseInt(isexist));
        intent.putExtra(ScheduleNotification.NOTIFICATION, "notification");
        final PendingIntent broadcast = PendingIntent.getBroadcast(this, Integer.parseInt(isexist), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        broadcast.cancel();

        AlarmManager alarmManager = (AlarmManager) this
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(broadcast);
    }

    /**
     * Parses a time in Global.svtimeFormat1 in the device's time zone and returns epoch
     * milliseconds as a number. Used for chat and response rows.
     */
    public long getSchCreatedDate(String createdDate) {
        long millisecond = 0;
        SimpleDateFormat formatter1 = new SimpleDateFormat(Global.svtimeFormat1);
        formatter1.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = formatter1.parse(createdDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        millisecond = date.getTime();

        return millisecond;
    }


    /**
     * Same parse as getSchCreatedDate, returned as a decimal string. SimpleDateFormat uses the
     * device zone by default, so the two agree for the same input.
     */
    String getTimeinMilisecs(String datetime) {
        String createdDate = datetime;
        SimpleDateFormat formatter1 = new SimpleDateFormat(Global.svtimeFormat1);
        Date date = null;
        try {
            date = formatter1.parse(createdDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String cl = "" + date.getTime();
        return cl;
    }

    private void NewChatNotification(String header, JSONObject obj, String fraction, String title, String mainTitle) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        HashMap<String, String> row = global.trakdDB.getMessageById(obj.optString("messageId"));
        if (row != null && row.size() > 0) {
            try {
                new JSONArray(row.get("question"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, MessageChat.class);
            intent.putExtra("messageid", obj.optString("messageId"));
            intent.putExtra("label", row.get("label"));
            intent.putExtra("fraction", row.get("fraction"));
            intent.putExtra("attachment", row.get("attachment"));
            intent.putExtra("createdby", row.get("createdby"));
            intent.putExtra("question", "" + row.get("question"));
            intent.putExtra("type", row.get("type"));
            intent.putExtra("expirytime", row.get("expiry"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(title)
                            .setContentText(mainTitle).setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(header));
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            }
            mBuilder.setDefaults(0);
            mBuilder.setContentText(mainTitle);
            mBuilder.setAutoCancel(true);
            mNotificationManager.notify(1, mBuilder.build());
        }
    }

    /**
     * Sets due reminders for a task with an expiry, opening MessageChat with the stored task. More
     * than 15 minutes before expiry, two daily repeating alarms are set: one 15 minutes before and
     * one at expiry. Within 15 minutes, the minutes left are posted at once. Past expiry, an
     * overdue notice is posted.
     */
    private void sendMessageEscalationNotification(String messageid, RemoteMessage remoteMessage, String ccAry, String expiry) {
        HashMap<String, String> row = global.trakdDB.getMessageById(messageid);
        if (!row.isEmpty()) {
            String fraction = row.get("fraction");
            String attachment = row.get("attachment");
            String createby = row.get("createdby");
            JSONArray q = null;
            try {
                q = new JSONArray(row.get("question"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject qobj = q.optJSONObject(0);
            String type = row.get("type");
            String responsePrivate = row.get("responsePrivate");
            Intent intent = new Intent(this, MessageChat.class);
            intent.putExtra("messageid", messageid);
            intent.putExtra("label", row.get("label"));
            intent.putExtra("fraction", fraction);
            intent.putExtra("attachment", attachment);
            intent.putExtra("createdby", createby);
            intent.putExtra("question", "" + q);
            intent.putExtra("type", type);
            intent.putExtra("responsePrivate", responsePrivate);
            intent.putExtra("createdtime", row.get("time"));
            intent.putExtra("from", "notification");
            intent.putExtra("ccusers", ccAry);
            intent.putExtra("answertype", qobj.optString("type"));
            intent.putExtra("expirytime", row.get("expiry"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            String title = remoteMessage.getData().get("key6");
            try {
                // expiry must match this pattern with a numeric zone offset. A mismatch throws
                // ParseException, which is printed, and nothing is scheduled.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                try {
                    long cl = format.parse(expiry).getTime();
                    long curTime = Global.getCurrTimeinMillisecs();
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(cl);
                    cal.add(Calendar.MINUTE, -15);
                    long fifteenMinutes = cal.getTimeInMillis();
                    if (curTime < cl) {
                        if (curTime < fifteenMinutes) {
                            // notificationid is the first alarm's request code. The second alarm
                            // uses notificationid plus one as its request code, so the two
                            // PendingIntents stay distinct.
                            final int notificationid = (int) (System.currentTimeMillis() & 0xfffffff);
                            String dueText = "Your " + type + " is due in 15 minutes";
                            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                                    .setContentTitle(title)
                                    .setContentText(dueText)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(dueText))
                                    .setAutoCancel(true)
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                    .setSmallIcon(R.drawable.notification_icon);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder.setColor(getResources().getColor(R.color.myPrimaryColor));
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Global.getNotificationcompatChannelBuilder(builder);
                            }
                            builder.setContentIntent(PendingIntent.getActivity(this, notificationid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            final Notification n = builder.build();
                            final Intent alarmIntent = new Intent(this, ScheduleNotification.class);
                            alarmIntent.putExtra(ScheduleNotification.NOTIFICATION_ID, notificationid);
                            alarmIntent.putExtra(ScheduleNotification.NOTIFICATION, n);
                            final PendingIntent broadcast = PendingIntent.getBroadcast(this, notificationid, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            AlarmManager alarmManager = (AlarmManager) this
                                    .getSystemService(Context.ALARM_SERVICE);
                            alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);
                            // Each alarm id is recorded under the task id plus "1" or "2" in the
                            // same table as issue reminders. cancelAnddDeleteNotificationAlrm with
                            // either key can therefore find and cancel it.
                            global.trakdDB.insertIssueNotification(messageid + "1", "" + notificationid);

                            // second alarm fires at the expiry time itself
                            String expiryText = "Your " + type + " is due now";
                            // The same builder is reused, and only its text and content intent
                            // change for the expiry notice.
                            builder.setContentText(expiryText);
                            builder.setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(expiryText));
                            final int notificationid1 = notificationid + 1;
                            builder.setContentIntent(PendingIntent.getActivity(this, notificationid1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            final Notification n1 = builder.build();
                            final Intent alarmIntent1 = new Intent(this, ScheduleNotification.class);
                            // Both alarm intents carry notificationid as the id to post under, so
                            // the expiry notice replaces the 15-minute one on screen.
                            alarmIntent1.putExtra(ScheduleNotification.NOTIFICATION_ID, notificationid);
                            alarmIntent1.putExtra(ScheduleNotification.NOTIFICATION, n1);
                            final PendingIntent broadcast1 = PendingIntent.getBroadcast(this, notificationid1, alarmIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            AlarmManager alarmManager1 = (AlarmManager) this
                                    .getSystemService(Context.ALARM_SERVICE);
                            alarmManager1.setRepeating(AlarmManager.RTC, cl, AlarmManager.INTERVAL_DAY, broadcast1);
                            global.trakdDB.insertIssueNotification(messageid + "2", "" + notificationid1);
                        } else {
                            mNotificationManager = (NotificationManager) this
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // Minutes left use integer division, and the task type fills the
                            // yourissueisduein string.
                            long time = cl - curTime;
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            Notification.Builder mBuilder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mBuilder =
                                        new Notification.Builder(this)
                                                .setContentTitle(title)
                                                .setContentText(String.format(getResources().getString(R.string.yourissueisduein), type) + (time / (1000 * 60)) + getResources().getString(R.string.minutes))
                                                .setContentIntent(pendingIntent)
                                                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                                .setColor(getResources().getColor(R.color.myPrimaryColor))
                                                .setSmallIcon(R.drawable.notification_icon)
                                                .setAutoCancel(true);
                            } else {
                                mBuilder =
                                        new Notification.Builder(this)
                                                .setContentTitle(title)
                                                .setContentText(String.format(getResources().getString(R.string.yourissueisduein), type) + (time / (1000 * 60)) + getResources().getString(R.string.minutes))
                                                .setContentIntent(pendingIntent)
                                                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                                .setSmallIcon(R.drawable.notification_icon)
                                                .setAutoCancel(true);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Global.getNotificationChannel(mNotificationManager, mBuilder);
                            }
                            Notification notification = mBuilder.build();
                            mNotificationManager.notify(1, notification);
                        }
                    } else {
                        // Expiry has passed. The overdue notice is posted at once under id 1, and
                        // no alarm is set.
                        mNotificationManager = (NotificationManager) this
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        Notification.Builder mBuilder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mBuilder =
                                    new Notification.Builder(this)
                                            .setContentTitle(title)
                                            .setContentText(String.format(getResources().getString(R.string.yourissueisoverduepleasewait), type))
                                            .setContentIntent(pendingIntent)
                                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                            .setColor(getResources().getColor(R.color.myPrimaryColor))
                                            .setSmallIcon(R.drawable.notification_icon)
                                            .setAutoCancel(true);
                        } else {
                            mBuilder =
                                    new Notification.Builder(this)
                                            .setContentTitle(title)
                                            .setContentText(String.format(getResources().getString(R.string.yourissueisoverduepleasewait), type))
                                            .setContentIntent(pendingIntent)
                                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                            .setSmallIcon(R.drawable.notification_icon)
                                            .setAutoCancel(true);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Global.getNotificationChannel(mNotificationManager, mBuilder);
                        }
                        Notification notification = mBuilder.build();
                        mNotificationManager.notify(1, notification);
                    }
                } catch (ParseException c) {
                    c.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a chat log event to the stored group. The group's latest time is updated for any
     * logType, the name for groupNameChanged, and the member list for userAdded or userRemoved. A
     * membership event from another user also goes to the open chat as a broadcast, deduplicated
     * by _id, or otherwise becomes a stored chat row with a notification.
     */
    void ChechIfResponseUpdateGroup(JSONObject objs, RemoteMessage remoteMessage, SharedPreferences chatPageStatus, String groupid) {
        if (objs.optString("logType") != null && !objs.optString("logType").isEmpty()) {
            try {
                JSONObject objgroup = new JSONObject(remoteMessage.getData().get("group"));
                JSONObject replyObject = new JSONObject(remoteMessage.getData().get("reply"));
                if (replyObject.optString("logType") != null && !replyObject.optString("logType").isEmpty()) {
                    // group and reply are parsed again from the raw payload. A missing
                    // lastResponse throws, and this method stops without changing anything.
                    global.trakdDB.updateGroupLatestTime(groupid, getTimeinMilisecs(objgroup.optJSONObject("lastResponse").optString("time")), "" + objgroup.optJSONObject("lastResponse"));
                    if (replyObject.optString("logType").equals("groupNameChanged")) {
                        global.trakdDB.updateGroupname(objgroup.optString("_id"), objgroup.optString("name"));
                    } else if (replyObject.optString("logType").equals("userAdded") || replyObject.optString("logType").equals("userRemoved")) {
                        global.trakdDB.updateGroupUser(groupid, "" + objgroup.optJSONArray("users"));
                        // The ChatPage isActive and groupid preferences must both match for the
                        // open screen to receive the event.
                        if (chatPageStatus.getString("isActive", "false").equals("true") && chatPageStatus.getString("groupid", "").equals(groupid)) {
                            if (!objs.optString("userId").equals(Global.loginPref.getString("userid", "")) && global.trakdDB.checkResponseinDB(objs.optString("_id")) == 0) {
                                Intent intent = new Intent();
                                intent.putExtra("messageNotification", "response");
                                intent.putExtra("data", remoteMessage.getData().get("reply"));
                                intent.putExtra("groupid", groupid);
                                intent.putExtra("log", remoteMessage.getData().get("log"));
                                intent.putExtra("haslog", false);
                                intent.putExtra("message", remoteMessage.getData().get("message"));
                                intent.setAction("com.as400samplecode.intent.action.PROCESS_MESSAGE");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                sendBroadcast(intent);
                            }
                        } else if (!objs.optString("userId").equals(Global.loginPref.getString("userid", ""))) {
                            // Only usertype "false" with a stored API key is notified here, a
                            // narrower set than for ordinary chat replies.
                            if (Global.loginPref.getString("usertype", "false").equals("false") && !global.getApikey().equals("no")) {
                                sendGroupUpdateNotification(groupid, objs, objs.optString("userId"), new JSONObject(remoteMessage.getData().get("group")));
                            }
                            // The event is stored as a chat row with its logType, using the same
                            // fields as an ordinary reply, so the conversation can show it.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("response", "" + objs.optJSONArray("response"));
                            map.put("receiverid", objs.optString("receiverId"));
                            map.put("senderuserid", objs.optString("userId"));
                            map.put("TYPE", objs.optString("type"));
                            map.put("time", objs.optString("time"));
                            map.put("status", "online");
                            map.put("commentTime", Global.convertTimeFormat(objs.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                            map.put("timeinms", "" + getSchCreatedDate(objs.optString("time")));
                            map.put("responsePrivate", "");
                            map.put("deleteSync", "");
                            map.put("deletedTime", "");
                            map.put("isDeleted", objs.optString("isDeleted"));
                            map.put("isgroup", objs.optString("isGroup"));
                            map.put("groupid", groupid);
                            map.put("synctime", Global.convertTimeFormat(objs.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                            map.put("offlineUri", null);
                            map.put("chatid", objs.optString("_id"));
                            map.put("logType", objs.optString("logType"));
                            global.trakdDB.insertchat(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a notification for a group membership change. It works like sendchatNotification, but
     * creates an unknown group under the group JSON's own _id, checks no per-chat setting, and
     * does not skip deleted users.
     */
    private void sendGroupUpdateNotification(String groupid, JSONObject obj, String senderUserId, JSONObject groupdata) {
        try {
            SharedPreferences pref = this.getSharedPreferences("LoginPrefs", MODE_PRIVATE);
            String user_id = pref.getString("userid", "");
            if (user_id.isEmpty()) {
                return;
            }
            Global.StartServiceAccordingly(this);

            JSONObject objres = obj.optJSONArray("response").optJSONObject(0);
            final int notificationid = (int) Global.hex2Decimal(groupid);

            String SignId = "" + notificationid;
            HashMap<String, String> map = new HashMap<String, String>();

            // Non-text responses are stored and shown as "Image". The history and the notification
            // id come from the Global.hex2Decimal value of the group id.
            String mssg = "Image";
            if (objres.optString("type").equals("text")) {
                map.put("messageid", SignId);
                map.put("msg", objres.optString("values"));
                mssg = objres.optString("values");
            } else {
                map.put("messageid", SignId);
                map.put("msg", "Image");
            }

            global.trakdDB.insertMessageNotify(map);

            HashMap<String, String> row = global.trakdDB.getgroup(groupid);
            if (row.size() == 0) {
                global.trakdDB.insertgroup("", groupdata.optString("_id"), groupdata.optString("createdBy"), groupdata.optString("name"), groupdata.optString("createdOn"), "" + groupdata.optJSONArray("users"), "online", "" + groupdata.optBoolean("isGroup"), "", getTimeinMilisecs(groupdata.optString("updatedOn")), getTimeinMilisecs(groupdata.optString("createdOn")), "");

                row.put("groupid", groupid);
                row.put("createdby", groupdata.optString("createdBy"));
                row.put("groupname", groupdata.optString("name"));
                row.put("createdon", groupdata.optString("createdOn"));
                row.put("userary", "" + groupdata.optJSONArray("users"));
                row.put("status", "online");
                row.put("isgroup", "" + groupdata.optBoolean("isGroup"));
            }

            String recivername;
            String sendername;
            try {
                // Names are read from Global.usersmap. The database is used only if reading the
                // map throws.
                sendername = Global.usersmap.get(groupdata.optString("createdBy"));
                recivername = Global.usersmap.get(senderUserId);
            } catch (Exception e) {
                sendername = global.trakdDB.getUsersname(groupdata.optString("createdBy"));
                recivername = global.trakdDB.getUsersname(senderUserId);
            }

            if (row.size() != 0) {

                String createby = row.get("createdby");
                String groupname = row.get("groupname");
                String createdon = row.get("createdon");
                String userary = row.get("userary");
                String status = row.get("status");
                String isgroup = row.get("isgroup");
                String groupname1 = row.get("groupname");

                mNotificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent(this, ChatsConversationPage.class);
                intent.putExtra("receiverId", senderUserId);
                intent.putExtra("name", recivername);
                intent.putExtra("isgroup", isgroup);
                intent.putExtra("from", "notification");
                intent.putExtra("userary", "" + userary);
                intent.putExtra("groupid", groupid);
                intent.putExtra("currentuserid", Global.loginPref.getString("userid", ""));
                intent.putExtra("groupcreator", createby);
                intent.putExtra("groupname", groupname);
                JSONObject json = new JSONObject();
                json.put("groupid", groupid);
                // The list entry's label is the group name for group chats and the creator's name
                // for one-to-one chats.
                if (isgroup.equals("true")) {
                    json.put("label", groupname);
                } else {
                    json.put("label", sendername);
                }

                json.put("createdby", createby);
                json.put("isgroup", isgroup);
                json.put("createdtime", obj.optString("time"));
                json.put("from", "notification");
                json.put("receiverId", senderUserId);
                json.put("userary", userary);

                global.trakdDB.insertnotifications("chatresponse", groupname1, "", Global.getUsernameFromUsermap(senderUserId) + " - " + mssg, "" + Global.getCurrTimeinMillisecs(), "false", json, "groupresponse", "", "", "");
                triggerDashboardReceiver();

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // From Android 7 the history goes into an inline-reply notification. Group chats
                // reply to the group id and one-to-one chats to the sender.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ArrayList<HashMap<String, String>> messageParent = global.trakdDB.getMessageNotifyById(SignId);
                    CharSequence[] replyhistory = new CharSequence[messageParent.size()];
                    List<CharSequence> stringList = new LinkedList<CharSequence>();
                    for (int cnt = messageParent.size() - 1; cnt >= 0; cnt--) {
                        stringList.add(messageParent.get(cnt).get("msg"));
                    }
                    stringList.toArray(replyhistory);
                    if (isgroup.equals("true")) {
                        createInlineNotificationWithHistory(groupid, replyhistory, notificationid, groupname1, pendingIntent, "group", messageParent);
                    } else {
                        createInlineNotificationWithHistory(senderUserId, replyhistory, notificationid, groupname1, pendingIntent, "onetoone", messageParent);
                    }
                } else {
                    Notification.Builder mBuilder =
                            new Notification.Builder(this)
                                    .setContentTitle(groupname1)

                                    .setContentIntent(pendingIntent)
                                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                    .setAutoCancel(true);
                    mBuilder.setSmallIcon(R.drawable.notification_icon);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
                        mBuilder.setSmallIcon(R.drawable.notification_icon);
                    }
                    Notification.InboxStyle inboxStyle =
                            new Notification.InboxStyle();
                    ArrayList<HashMap<String, String>> messageParent = global.trakdDB.getMessageNotifyById(SignId);
                    for (HashMap<String, String> child : messageParent) {
                        inboxStyle.addLine(child.get("msg"));
                    }
                    inboxStyle.setBigContentTitle(groupname1);
                    inboxStyle.setSummaryText(messageParent.size() + " messages");
                    mBuilder.setStyle(inboxStyle);
                    mBuilder.setContentText(messageParent.size() + " messages");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Global.getNotificationChannel(mNotificationManager, mBuilder);
                    }
                    Notification notification = mBuilder.build();
                    mNotificationManager.notify(notificationid, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a settings-change notice that opens PinPhoneLogin in a fresh task. The clock-based
     * request code gives each notice its own id, so notices stack.
     */
    private void notifySettings(String title, String msg) {
        Intent intent = new Intent(this, PinPhoneLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int requestCode2 = (int) (System.currentTimeMillis() & 0xfffffff);
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Global.getNotificationcompatChannel(mNotificationManager, mBuilder);
        }
        mNotificationManager.notify(requestCode2, mBuilder.build());
    }


}
