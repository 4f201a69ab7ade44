package com.velranex.trackd.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velranex.trackd.DataModels.ChatModel;
import com.velranex.trackd.DataModels.Groupmodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Support.DashboardHelper;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;
import com.velranex.trackd.Support.SyncRequestHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Uploads what the app keeps offline (files, checklists, check-ins, comments, issues, tickets,
 * shift records, tracking points, messages, responses, groups and chats) and marks each row
 * synced. The sync alarm and Global.StartServiceAccordingly start this service below API 26;
 * from 26 on SyncServiceJobIntent runs the same pass. A row whose upload fails stays for the next
 * pass; a 401 logs the user out and ends the pass.
 */
public class SyncService extends IntentService {

    // Upload paths, joined to the server base by Global.formatLink. Responses and chats go to the
    // paths their screens already send to (Global.sendresponse, Global.groupchatrespond).
    public static final String submitReport = "submitReport";
    public static final String checkIn = "checkIn";
    public static final String addReportComment = "addReportComment";
    public static final String submitIssue = "submitIssue";
    public static final String addIssueComment = "addIssueComment";
    public static final String readIssue = "readIssue";
    public static final String submitTicket = "submitTicket";
    public static final String shiftRecord = "shiftRecord";
    public static final String trackPoints = "trackPoints";
    public static final String newMessage = "newMessage";
    public static final String messageStatus = "messageStatus";
    public static final String deleteResponse = "deleteResponse";
    public static final String createGroup = "createGroup";
    public static final String deleteChat = "deleteChat";

    // Set by a 401 reply; every later upload of the pass is skipped.
    static boolean loggedOut;
    // Set when an upload failed and its row is left for the next pass.
    static boolean pending;

    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        syncOfflineData(this);
    }

    /**
     * One pass over every offline queue. Files go first, so the URLs the rows carry already
     * resolve on the server. Synchronized: the alarm, the job and the screens may start passes at
     * the same time.
     */
    public static synchronized void syncOfflineData(Context context) {
        Global global = new Global(context);
        if (global.getApikey().equals("no") || !global.isNetworkAvailable()) {
            return;
        }
        loggedOut = false;
        pending = false;
        boolean reportsSynced = false, issuesSynced = false;
        String siteId = global.getSiteId();
        String userId = Global.loginPref.getString("userid", "");

        for (String path : Global.trakdDB.getMedia()) {
            if (upload(context, global, path)) Global.trakdDB.deleteMediafile(path);
        }
        for (String path : Global.trakdDB.getlargeMedia()) {
            if (upload(context, global, path)) Global.trakdDB.deleteLargeMediafile(path);
        }
        for (String path : Global.trakdDB.getCompressedVideoMedia()) {
            if (upload(context, global, path)) Global.trakdDB.deleteVideofile(path);
        }

        // Checklists, submitted drafts and beat check-ins share the row keys of reportstable.
        for (HashMap<String, String> row : Global.trakdDB.getOfflinereports()) {
            JSONObject reply = post(context, global, submitReport, reportBody(row));
            if (reply != null) {
                Global.trakdDB.updateReportIdnew(row.get("uid"), reply.optString("_id"));
                reportsSynced = true;
            }
        }
        for (HashMap<String, String> row : Global.trakdDB.getOfflineDraftsreports()) {
            JSONObject body = reportBody(row);
            put(body, "draftId", row.get("draftid"));
            if (post(context, global, submitReport, body) != null) {
                Global.trakdDB.deleteSubmittedDraftReport(row.get("uid"));
                reportsSynced = true;
            }
        }
        for (HashMap<String, String> row : Global.trakdDB.getBeatDataOffline()) {
            JSONObject reply = post(context, global, checkIn, reportBody(row));
            if (reply != null) Global.trakdDB.updateReportId(row.get("uid"), reply.optString("_id"));
        }
        for (HashMap<String, String> row : Global.trakdDB.getcomment()) {
            JSONObject body = fields(row, "uid", "uid", "reportId", "reportid", "comment", "comment", "txnid", "txnid");
            put(body, "siteId", siteId);
            if (post(context, global, addReportComment, body) != null) Global.trakdDB.deletecomment(row.get("uid"));
        }

        for (HashMap<String, String> row : Global.trakdDB.getIssueData()) {
            if (post(context, global, submitIssue, issueBody(row)) != null) {
                Global.trakdDB.deleteissueData(row.get("uid"));
                issuesSynced = true;
            }
        }
        for (HashMap<String, String> row : Global.trakdDB.getticketData()) {
            if (post(context, global, submitTicket, issueBody(row)) != null) Global.trakdDB.deleteticketData(row.get("uid"));
        }
        for (HashMap<String, String> row : Global.trakdDB.getissuecomment()) {
            JSONObject body = fields(row, "uid", "uid", "issueId", "issueid", "comment", "comment", "type", "type",
                    "txnid", "txnid", "isTicket", "isTicket");
            put(body, "siteId", siteId);
            if (post(context, global, addIssueComment, body) != null) {
                Global.trakdDB.deleteissuecomment(row.get("uid"));
                issuesSynced = true;
            }
        }
        for (HashMap<String, String> row : Global.trakdDB.getIssueRead()) {
            JSONObject body = fields(row, "uid", "uid", "issueId", "issueid", "txnid", "txnid");
            put(body, "siteId", siteId);
            if (post(context, global, readIssue, body) != null) {
                Global.trakdDB.deleteIssueRead(row.get("uid"));
                issuesSynced = true;
            }
        }

        for (HashMap<String, String> row : Global.trakdDB.getShiftData()) {
            JSONObject body = fields(row, "uid", "uid", "shiftId", "shiftId", "locationCode", "locId", "time", "time",
                    "lat", "lat", "lng", "lng", "lac", "lac", "cid", "cid", "mcc", "mcc", "mnc", "mnc",
                    "type", "type", "txnid", "txnid");
            put(body, "siteId", siteId);
            if (post(context, global, shiftRecord, body) != null) Global.trakdDB.deleteshiftRecord(row.get("uid"));
        }
        // Tracking points go in one request, keyed as userTrackDb names them.
        ArrayList<HashMap<String, String>> points = Global.trakdDB.getUserTrackdata();
        if (points.size() > 0) {
            JSONArray pointArray = new JSONArray();
            for (HashMap<String, String> point : points) {
                pointArray.put(new JSONObject(point));
            }
            JSONObject body = new JSONObject();
            put(body, "siteId", siteId);
            put(body, "points", pointArray);
            if (post(context, global, trackPoints, body) != null) {
                for (HashMap<String, String> point : points) {
                    Global.trakdDB.deleteUserTrackData(point.get("uid"));
                }
            }
        }

        for (HashMap<String, String> row : Global.trakdDB.getOfflineMessages()) {
            JSONObject body = fields(row, "uid", "uid", "createdBy", "createdby", "expiry", "expiry", "time", "time",
                    "type", "type", "attachmentReq", "attachmentreq", "attachmentTypes", "attachmentfiletype",
                    "responsePrivate", "responsePrivate", "groupId", "groupid", "receiverId", "receiverid");
            putJson(body, "users", row.get("users"));
            putJson(body, "ccTo", row.get("ccusers"));
            putJson(body, "questions", row.get("question"));
            putJson(body, "attachment", row.get("attachment"));
            JSONObject reply = post(context, global, newMessage, body);
            if (reply != null) {
                Global.trakdDB.updateMsgIdMsgs(reply.optString("_id"), row.get("uid"));
                Global.trakdDB.updateMsgIdMsgusers(reply.optString("_id"), row.get("uid"));
            }
        }
        // Delivered/read receipts are queued for the current user only (sync 'true').
        for (HashMap<String, String> row : Global.trakdDB.syncStatusMsgUsers()) {
            JSONObject body = fields(row, "messageId", "messageid", "read", "read", "delivered", "delivered", "time", "time");
            put(body, "userId", userId);
            if (post(context, global, messageStatus, body) != null) {
                Global.trakdDB.updateMsgSyncStatus(row.get("messageid"), userId, "false");
            }
        }
        ArrayList<JSONObject> responses = Global.trakdDB.getofflineresponses();
        responses.addAll(Global.trakdDB.getofflinecommentresponses());
        for (JSONObject body : responses) {
            put(body, "siteId", siteId);
            JSONObject result = result(post(context, global, Global.sendresponse, body));
            if (result != null) {
                String time = result.optString("time");
                String[] times = serverTimes(time);
                // Answers and comment/feedback rows are marked online by their own update.
                if (body.optString("type").equals("answer")) {
                    Global.trakdDB.updateResponse(body.optString("uid"), result.optString("_id"), "" + result.optJSONObject("response"), times[0], times[1], times[2]);
                } else {
                    Global.trakdDB.updatechat(body.optString("uid"), result.optString("_id"), "" + result.optJSONObject("response"), times[0], times[1], times[2]);
                }
            }
        }
        for (JSONObject row : Global.trakdDB.getofflinedeleteresponses()) {
            // The deleted response's id is kept in response.values.
            String responseId = row.optJSONObject("response").optString("values");
            JSONObject body = new JSONObject();
            put(body, "messageId", row.optString("messageId"));
            put(body, "responseId", responseId);
            put(body, "time", row.optString("time"));
            if (post(context, global, deleteResponse, body) != null) Global.trakdDB.updatedeleteSync(responseId);
        }

        for (Groupmodel group : Global.trakdDB.getgroupsoffline()) {
            JSONObject body = new JSONObject();
            put(body, "uid", group.getUid());
            put(body, "name", group.getGroupname());
            putJson(body, "users", group.getUsersarray());
            put(body, "createdBy", group.getCreatedby());
            put(body, "createdOn", group.getCreatedon());
            put(body, "isGroup", true);
            JSONObject reply = post(context, global, createGroup, body);
            if (reply != null) Global.trakdDB.updategroupIdgroups(reply.optString("_id"), group.getUid());
        }
        // Chats are sent as ChatsConversationPage sends them: the first object of the stored
        // response array, and groupId for a group or receiverId for a one-to-one chat.
        for (ChatModel chat : Global.trakdDB.getchatsoffline()) {
            JSONObject body = new JSONObject();
            put(body, "uid", chat.getUid());
            put(body, "type", chat.getTYPE());
            put(body, "time", chat.getTime());
            try {
                put(body, "response", new JSONArray(chat.getResponse()).optJSONObject(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("true".equals(chat.getIsgroup())) {
                put(body, "groupId", chat.getGroupid());
            } else {
                put(body, "groupId", "");
                put(body, "receiverId", chat.getReceiverid());
            }
            JSONObject result = result(post(context, global, Global.groupchatrespond, body));
            if (result != null) Global.trakdDB.updatechatid(result.optString("_id"), chat.getUid(), result.optString("time"));
        }
        for (JSONObject body : Global.trakdDB.getofflinedeletechats()) {
            if (post(context, global, deleteChat, body) != null) {
                Global.trakdDB.updatedeleteSyncchat(body.optString("groupChatResponseId"));
            }
        }

        if (loggedOut) {
            return;
        }
        new SettingsLoader().saveLastSync();
        // The dashboard reloads its reports and, on the issues tab, its issues.
        if (reportsSynced) {
            new DashboardHelper(context).saveDashboardData();
        }
        if (issuesSynced) {
            Intent issues = new Intent("com.as400samplecode.intent.action.PROCESS_RESPONSE");
            issues.addCategory(Intent.CATEGORY_DEFAULT);
            issues.putExtra("issueresponse", "yes");
            context.sendBroadcast(issues);
        }
        // The unsynced-data screen stops its spinner on "yes", when nothing was left behind.
        Intent done = new Intent("com.as400samplecode.intent.action.PROCESS_RESPONSE1");
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra("isDataSynced", pending ? "no" : "yes");
        context.sendBroadcast(done);
    }

    /**
     * Body of a checklist, a submitted draft or a check-in, under the names the drafts and the
     * report lists use.
     */
    static JSONObject reportBody(HashMap<String, String> row) {
        JSONObject body = fields(row, "uid", "uid", "reportTypeId", "reporttypeid", "scheduleId", "scheduleId",
                "slotId", "slotId", "locationId", "locationid", "locationCode", "locationcode", "time", "time",
                "scheduledOn", "scheduledOn", "startTime", "starttime", "incidentLat", "reportlat",
                "incidentLong", "reportlng", "lac", "lac", "cid", "cid", "mcc", "mcc", "mnc", "mnc",
                "txnid", "txnid", "departmentId", "departmentId", "siteId", "siteId", "userId", "userId",
                "metadata", "metadata", "calcTimeTaken", "calctimetaken", "documentId", "documentId",
                "attemptId", "attemptId");
        putJson(body, "customValues", row.get("customdata"));
        putJson(body, "geoFencing", row.get("geoFencing"));
        return body;
    }

    /**
     * Body of an issue or a ticket; a ticket row has no flag or question columns. The issue row
     * keeps the location id in locationcode.
     */
    static JSONObject issueBody(HashMap<String, String> row) {
        JSONObject body = fields(row, "uid", "uid", "issueTypeId", "issuetypeid", "departmentId", "departmentid",
                "locationId", "locationcode", "time", "time", "incidentLat", "reportlat", "incidentLong", "reportlng",
                "lac", "lac", "cid", "cid", "mcc", "mcc", "mnc", "mnc", "txnid", "txnid", "licenceId", "licenceid",
                "siteId", "siteId", "manual", "manual", "questionIssue", "questionIssue");
        putJson(body, "customValues", row.get("customdata"));
        putJson(body, "flagObj", row.get("flagobj"));
        putJson(body, "questionIssueInfo", row.get("questionIssueInfo"));
        putJson(body, "fromSubmittedChecklist", row.get("fromsubmittedchecklistobj"));
        return body;
    }

    /**
     * Copies row values into a new body; names come in pairs of body field and row key. Null
     * values are left out.
     */
    static JSONObject fields(HashMap<String, String> row, String... names) {
        JSONObject body = new JSONObject();
        for (int i = 0; i + 1 < names.length; i += 2) {
            put(body, names[i], row.get(names[i + 1]));
        }
        return body;
    }

    static void put(JSONObject body, String name, Object value) {
        try {
            body.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a column that holds JSON text as the parsed array or object; text that does not parse
     * goes as it is, an empty column not at all.
     */
    static void putJson(JSONObject body, String name, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Object value = text;
        try {
            value = new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        put(body, name, value);
    }

    /**
     * Blocking POST with the apiKey added. Returns the reply when its status is "1", else null
     * (the row stays). A 401 logs the user out.
     */
    static JSONObject post(final Context context, final Global global, String path, JSONObject body) {
        final JSONObject[] reply = new JSONObject[1];
        if (loggedOut) {
            return null;
        }
        put(body, "apiKey", global.getApikey());
        SyncRequestHandler.getInstance().makeRequest(body, Global.formatLink(path), context, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optString("status").matches("1")) {
                    reply[0] = response;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 401) {
                    logOut(context, global);
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable e) {
                if (statusCode == 401) {
                    logOut(context, global);
                }
            }
        });
        if (reply[0] == null) {
            pending = true;
        }
        return reply[0];
    }

    /**
     * The "result" object of a sendresponse or groupchatrespond reply, or null.
     */
    static JSONObject result(JSONObject reply) {
        if (reply == null || reply.optJSONObject("result") == null) {
            pending = true;
            return null;
        }
        return reply.optJSONObject("result");
    }

    /**
     * A server time (svtimeFormat1) as the responses table keeps it: day (mobtimeFormat5), display
     * time (mobtimeFormat2) and epoch milliseconds.
     */
    static String[] serverTimes(String time) {
        long actualtime = System.currentTimeMillis();
        try {
            actualtime = new SimpleDateFormat(Global.svtimeFormat1).parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat5),
                Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat2), "" + actualtime};
    }

    /**
     * PUTs a local file's bytes to its upload URL, global.getImageUploadUrl of the file name as the
     * screens encoded it. True on a 2xx reply.
     */
    static boolean upload(Context context, Global global, String path) {
        if (loggedOut) {
            return false;
        }
        int code = -1;
        HttpURLConnection connection = null;
        try {
            File file = new File(path);
            String name = Uri.encode(file.getName().replace(" ", ""));
            connection = (HttpURLConnection) new URL(global.getImageUploadUrl(name)).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            connection.setFixedLengthStreamingMode(file.length());
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = connection.getOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
                out.close();
            } finally {
                in.close();
            }
            code = connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (code == 401) {
            logOut(context, global);
        }
        if (code < 200 || code > 299) {
            pending = true;
            return false;
        }
        return true;
    }

    /**
     * The app's usual log-out on a 401, done once per pass.
     */
    static void logOut(Context context, Global global) {
        if (loggedOut) {
            return;
        }
        loggedOut = true;
        global.addAnalytics("Logout", context, "401 Unauthorized Credentials", "Sync service");
        global.deleteAllRecords(context);
    }
}
