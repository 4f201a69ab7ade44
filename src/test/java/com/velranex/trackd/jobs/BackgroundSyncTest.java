package com.velranex.trackd.jobs;

import static com.velranex.trackd.jobs.Background.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.google.gson.JsonObject;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Receiver.BootStartupReceiver;
import com.velranex.trackd.Receiver.shiftNotification;
import com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent.JobIntentServiceReceiver;
import com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent.UserTrackJobIntentReceiver;
import com.velranex.trackd.ServicesJobIntent.SyncServiceJobIntent;
import com.velranex.trackd.ServicesJobIntent.UserTrackServiceJobIntent;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/**
 * Background tracking, the upload of what waits offline, and the receivers that start them
 * (boot, network back), for the field user Ravi (U1) on site S1.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest extends JobTest {
    static final String S1 = "65c200000000000000000001";
    static final String RAVI = "65c400000000000000000001", MEERA = "65c400000000000000000002";
    static final String REPORT = "65da00000000000000000001", ISSUE = "65d900000000000000000001";
    static final String MESSAGE = "65d600000000000000000001", TEAM = "65d500000000000000000001";

    @Before
    public void loggedIn() {
        // The battery state Android keeps for every app to read.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TestSupport.login("9000000001", "1111");
        runJobs();
    }

    static String now() {
        return Global.getCurrTimeFormat(Global.svtimeFormat2);
    }

    static String ravi() {
        return Global.loginPref.getString("apikey", "");
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static JsonObject point(String field, String value) {
        for (JsonObject p : server.uploaded("trackPoints")) {
            if (p.get(field) != null && !p.get(field).isJsonNull() && p.get(field).getAsString().equals(value)) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void trackingStoresTheLocationTheDeviceReportsAndUploadsIt() {
        // A running shift leaves its transaction id and turns tracking on.
        Global.loginPref.edit().putString("txnid", "shift-txn-1").commit();
        new Global(app()).enableTracking();
        ScheduledAlarm track = alarmFor(UserTrackJobIntentReceiver.class);
        assertEquals(10 * 60 * 1000L, track.interval);

        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fire(track.operation);
        assertTrue(pendingJobs().contains(UserTrackServiceJobIntent.class.getName()));
        runJobs();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.9221);
        fix.setLongitude(72.8259);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        idle();
        runJobs();

        JsonObject p = point("lat", "18.9221");
        assertNotNull("no point at the reported location", p);
        assertEquals("72.8259", p.get("long").getAsString());
        assertEquals("8.0", p.get("accuracy").getAsString());
        assertEquals("1", p.get("gpsstatus").getAsString());
        assertEquals("80.0", p.get("batteryLevel").getAsString());
        assertEquals("shift-txn-1", p.get("txnid").getAsString());
        assertEquals(RAVI, p.get("userId").getAsString());
        assertEquals(S1, p.get("siteId").getAsString());
        assertTrue(Global.trakdDB.getUserTrackdata().isEmpty());

        // GPS off: the point says so, with no position.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        fire(track.operation);
        runJobs();
        p = point("gpsstatus", "0");
        assertNotNull(p);
        assertEquals("0.0", p.get("lat").getAsString());
        assertEquals("301.0", p.get("accuracy").getAsString());
    }

    static String file(String name, String content) {
        try {
            File f = new File(app().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            return f.getPath();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static HashMap<String, String> row(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static final String[] PLACE = {"reportlat", "18.922", "reportlng", "72.8258", "lac", "0", "cid", "0", "mcc", "0", "mnc", "0", "txnid", ""};

    static HashMap<String, String> row(String[] common, String... keyValues) {
        HashMap<String, String> map = row(common);
        map.putAll(row(keyValues));
        return map;
    }

    /** One row of every kind the screens leave for the sync when they could not send. */
    static void leaveOfflineRows(String tag) throws Exception {
        Global.trakdDB.insertMedia(row("mediafile", file("media/" + tag + "-photo.jpg", "photo " + tag)));
        Global.trakdDB.insertlargeMedia(row("mediafile", file("media/" + tag + "-invoice.pdf", "invoice " + tag), "msguid", ""));
        Global.trakdDB.insertlargemedianew(row("mediafile", file("media/" + tag + "-video.mp4", "video " + tag), "msguid", ""));
        Global.trakdDB.insertOfflinereport(row(PLACE, "uid", tag + "-report", "scheduleid", "65c900000000000000000001",
                "reporttypeid", "65c600000000000000000001", "slotid", "65ca00000000000000000002", "locationid", "65c500000000000000000001",
                "locationcode", "HVH001", "time", now(), "scheduledOn", Global.getCurrTimeFormat("yyyy-MM-dd") + " 18:00:00",
                "siteId", S1, "userId", RAVI, "username", "Ravi Kumar", "departmentid", "65c300000000000000000001",
                "customdata", new JSONArray().put(new JSONObject().put("_id", "65c700000000000000000101").put("type", "text")
                        .put("label", "Inspector remarks").put("value", "Remarks " + tag)).toString(),
                "starttime", now(), "temptime", Global.getCurrTimeFormat("dd-MM-yyyy"), "timeinms", "" + System.currentTimeMillis(),
                "metadata", "", "calcTimeTaken", "60000", "geoFencing", "{\"onLocation\":false}", "scheduletype", "1"), "true");
        Global.trakdDB.insertreportData(row(PLACE, "uid", tag + "-checkin", "reporttypeid", "", "locationcode", "HVH002",
                "customdata", "", "time", now(), "scheduleid", "", "slotid", "", "departmentid", "", "starttime", now(),
                "scheduledOn", now(), "siteId", S1, "userId", RAVI, "temptime", Global.getCurrTimeFormat("dd-MM-yyyy"),
                "timeinms", "" + System.currentTimeMillis(), "metadata", ""));
        Global.trakdDB.insertcomment(row("uid", tag + "-comment", "reportid", REPORT, "comment", "Tap replaced " + tag, "txnid", ""));
        HashMap<String, String> issue = row(PLACE, "uid", tag + "-issue", "issuetypeid", "65d700000000000000000001",
                "departmentid", "65c300000000000000000002", "locationcode", "65c500000000000000000003",
                "customdata", new JSONArray().put(new JSONObject().put("_id", "issueName").put("type", "text").put("label", "Issue title")
                        .put("value", "Broken shelf " + tag)).toString(), "time", now(), "licenceid", "", "siteId", S1,
                "flagobj", "", "manual", "true", "questionIssue", "false", "questionIssueInfo", "", "fromsubmittedchecklistobj", "");
        Global.trakdDB.insertIssueData(issue);
        HashMap<String, String> ticket = new HashMap<>(issue);
        ticket.put("uid", tag + "-ticket");
        ticket.put("customdata", new JSONArray().put(new JSONObject().put("_id", "issueName").put("type", "text").put("label", "Title")
                .put("value", "App question " + tag)).toString());
        Global.trakdDB.insertTicketData(ticket);
        Global.trakdDB.insertissuecomment(row("uid", tag + "-issuecomment", "issueid", ISSUE, "comment", "Washer ordered " + tag,
                "type", "string", "txnid", "", "isTicket", "false"));
        Global.trakdDB.insertIssueRead(row("uid", tag + "-read", "issueid", ISSUE, "txnid", ""));
        Global.trakdDB.insertShiftRecord(row("uid", tag + "-shift", "shiftid", "65db00000000000000000001", "locid", "", "time", now(),
                "lat", "18.922", "lng", "72.8258", "lac", "0", "cid", "0", "mcc", "0", "mnc", "0", "type", "1", "txnid", tag + "-txn"));
        JSONArray question = new JSONArray().put(new JSONObject().put("type", "text").put("label", "Restock towels " + tag)
                .put("values", new JSONArray()).put("refAttachment", "").put("attachmentReq", "false"));
        Global.trakdDB.insertmyMessages(row("message_id", "", "uid", tag + "-message", "expiry", "", "createdby", RAVI, "archived", "false",
                "department", "[]", "sites", "[\"" + S1 + "\"]", "time", now(), "offline", "offline", "label", "Restock towels " + tag,
                "type", "task", "attachment", "", "attachmentreq", "false", "values", "[]", "timeinms", "" + System.currentTimeMillis(),
                "answertype", "text", "users", "[\"" + MEERA + "\"]", "question", question.toString(), "percentage", "0%",
                "fraction", "0 / 1", "responsePrivate", "false", "createdtime", now(), "attachmentfiletype", "", "ccusers", "[]",
                "groupid", "", "receiverid", ""));
        // The dashboard's message list rebuilds this table when it lands: the receipt is left after it.
        TestSupport.waitFor("the dashboard's messages", () -> count("SELECT * FROM messagesUsers WHERE messageid=?", MESSAGE) > 0);
        Global.trakdDB.updateDelivered(MESSAGE, RAVI, "true", "true", now());
        Global.trakdDB.insertresponses(row("messageid", MESSAGE, "response_id", "", "response", "{\"values\":\"Lobby ready " + tag + "\"}",
                "userid", RAVI, "siteId", S1, "TYPE", "comments", "time", Global.getCurrTimeFormat(Global.mobtimeFormat5), "status", "offline",
                "commentTime", Global.getCurrTimeFormat(Global.mobtimeFormat2), "actualtime", "" + System.currentTimeMillis(),
                "uid", tag + "-response", "responseLog", "false", "synctime", now(), "checklistData", "noChecklistData"));
        Global.trakdDB.insertgroup(tag + "-group", "", RAVI, "Pool team " + tag, now(), "[\"" + MEERA + "\",\"" + RAVI + "\"]", "offline",
                "true", "", "" + System.currentTimeMillis(), "" + System.currentTimeMillis(), "");
        Global.trakdDB.insertchat(row("uid", tag + "-chat", "response", "[{\"values\":\"Pool closed " + tag + "\",\"type\":\"text\"}]",
                "receiverid", "", "senderuserid", RAVI, "TYPE", "comments", "time", now(), "status", "offline",
                "commentTime", Global.getCurrTimeFormat(Global.mobtimeFormat2), "timeinms", "" + System.currentTimeMillis(),
                "responsePrivate", "", "deleteSync", "", "deletedTime", "", "isDeleted", "false", "isgroup", "true", "groupid", TEAM,
                "synctime", Global.getCurrTimeFormat(Global.mobtimeFormat5), "chatid", ""));
    }

    static int count(String sql, String... args) {
        try (Cursor c = Global.trakdDB.getReadableDatabase().rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    static boolean lists(JSONArray items, String text) {
        return items.toString().contains(text);
    }

    @Test
    public void everyKindOfOfflineRowReachesTheServerOnTheSyncAlarm() throws Exception {
        leaveOfflineRows("a");
        ScheduledAlarm sync = alarmFor(JobIntentServiceReceiver.class);
        assertEquals(30 * 60 * 1000L, sync.interval);
        fire(sync.operation);
        assertTrue(pendingJobs().contains(SyncServiceJobIntent.class.getName()));
        runJobs();

        // Files
        assertEquals("photo a", new String(download(BLOBS + "a-photo.jpg"), StandardCharsets.UTF_8));
        assertEquals("invoice a", new String(download(BLOBS + "a-invoice.pdf"), StandardCharsets.UTF_8));
        assertEquals("video a", new String(download(BLOBS + "a-video.mp4"), StandardCharsets.UTF_8));
        assertTrue(Global.trakdDB.getMedia().isEmpty());
        assertTrue(Global.trakdDB.getlargeMedia().isEmpty());
        // Checklist: on the server among today's reports, no longer waiting on the phone.
        boolean found = false;
        JSONArray today = as(ravi(), "newgetReports", "siteId", S1).getJSONArray("reports");
        for (int i = 0; i < today.length(); i++) {
            found |= lists(as(ravi(), "get_report_detail", "reportId", today.getJSONObject(i).getString("_id")).getJSONArray("report"), "Remarks a");
        }
        assertTrue(found);
        assertTrue(Global.trakdDB.getOfflinereports().isEmpty());
        // Check-in, comment
        assertTrue(lists(as(ravi(), "getbeats", "siteId", S1, "date", "", "locationCode", "HVH002").getJSONArray("beats"), "reportTime"));
        assertEquals(0, count("SELECT * FROM reportDb WHERE status='offline'"));
        assertTrue(lists(as(ravi(), "get_report_detail", "reportId", REPORT).getJSONArray("report"), "Tap replaced a"));
        // Issue, ticket, issue comment, issue read
        assertTrue(lists(as(ravi(), "getRaisedIssues", "siteId", S1).getJSONArray("issues"), "Broken shelf a"));
        assertTrue(lists(as(ravi(), "getTicketLink", "siteId", S1).getJSONArray("issues"), "App question a"));
        JSONObject seedIssue = as(ravi(), "getIssueReportLink", "issueId", ISSUE).getJSONArray("reports").getJSONObject(0);
        assertTrue(lists(seedIssue.getJSONArray("reviews"), "Washer ordered a"));
        JSONArray mine = as(ravi(), "getMyIssues", "siteId", S1).getJSONArray("issues");
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("id").equals(ISSUE)) {
                assertEquals("1", mine.getJSONObject(i).getString("read"));
            }
        }
        assertTrue(Global.trakdDB.getIssueData().isEmpty() && Global.trakdDB.getticketData().isEmpty()
                && Global.trakdDB.getissuecomment().isEmpty() && Global.trakdDB.getIssueRead().isEmpty());
        // Shift record
        assertTrue(server.uploaded("shifts").toString().contains("a-txn"));
        assertTrue(Global.trakdDB.getShiftData().isEmpty());
        // Message, receipt, response, group, chat: what Meera's phone lists.
        String meera = apiKey("9000000002", "2222");
        JSONArray messages = as(meera, "getMessages").getJSONArray("list");
        assertTrue(lists(messages, "Restock towels a"));
        assertTrue(Global.trakdDB.getOfflineMessages().isEmpty());
        for (int i = 0; i < messages.length(); i++) {
            if (messages.getJSONObject(i).getString("_id").equals(MESSAGE)) {
                assertEquals("true", messages.getJSONObject(i).getJSONArray("users").getJSONObject(0).getJSONObject("delivered").getString("status"));
            }
        }
        assertTrue(lists(as(meera, "getresponses", "messageId", MESSAGE).getJSONArray("responses"), "Lobby ready a"));
        assertTrue(lists(as(meera, "groupchatlist").getJSONArray("list"), "Pool team a"));
        assertTrue(lists(as(meera, "chatslist", "groupId", TEAM).getJSONArray("responses"), "Pool closed a"));
        assertTrue(Global.trakdDB.getofflinecommentresponses().isEmpty() && Global.trakdDB.getgroupsoffline().isEmpty()
                && Global.trakdDB.getchatsoffline().isEmpty() && Global.trakdDB.syncStatusMsgUsers().isEmpty());

        // The pass is recorded and the screens are told.
        assertFalse(Global.loginPref.getString("lastSync", "").isEmpty());
        assertFalse(broadcastsWith("checklistsumitted1").isEmpty());
        assertFalse(broadcastsWith("issueresponse").isEmpty());
        List<Intent> done = broadcastsWith("isDataSynced");
        assertEquals("yes", done.get(done.size() - 1).getStringExtra("isDataSynced"));
    }

    @Test
    public void rowsTheServerRefusesOrCannotReachWaitAndARejectedKeyLogsOut() throws Exception {
        // A chat for a group Ravi is not in is refused; it waits while the rest goes.
        Global.trakdDB.insertchat(row("uid", "b-chat", "response", "[{\"values\":\"Hello?\",\"type\":\"text\"}]", "receiverid", "",
                "senderuserid", RAVI, "TYPE", "comments", "time", now(), "status", "offline", "isDeleted", "false", "isgroup", "true",
                "groupid", "65d5000000000000000000ff", "chatid", ""));
        Global.trakdDB.insertShiftRecord(row("uid", "b-shift", "shiftid", "65db00000000000000000001", "locid", "", "time", now(),
                "lat", "0", "lng", "0", "lac", "0", "cid", "0", "mcc", "0", "mnc", "0", "type", "2", "txnid", "b-txn"));
        Global.StartServiceAccordingly(app());
        runJobs();
        assertTrue(server.uploaded("shifts").toString().contains("b-txn"));
        assertEquals(1, Global.trakdDB.getchatsoffline().size());
        List<Intent> done = broadcastsWith("isDataSynced");
        assertEquals("no", done.get(done.size() - 1).getStringExtra("isDataSynced"));

        // Offline nothing is sent.
        online(false);
        Global.trakdDB.insertShiftRecord(row("uid", "c-shift", "shiftid", "65db00000000000000000001", "locid", "", "time", now(),
                "lat", "0", "lng", "0", "lac", "0", "cid", "0", "mcc", "0", "mnc", "0", "type", "1", "txnid", "c-txn"));
        Global.StartServiceAccordingly(app());
        runJobs();
        assertFalse(server.uploaded("shifts").toString().contains("c-txn"));
        assertEquals(1, Global.trakdDB.getShiftData().size());

        // The server no longer knows the key: the user is logged out.
        online(true);
        Global.loginPref.edit().putString("apikey", "revoked-key").commit();
        Global.StartServiceAccordingly(app());
        runJobs();
        assertFalse(server.uploaded("shifts").toString().contains("c-txn"));
        assertEquals("no", Global.loginPref.getString("apikey", "no"));
    }

    @Test
    public void bootReArmsTrackingAndSyncOnlineAndTheShiftRemindersOffline() {
        Global.shiftPref.edit().putString("shifttype", "1").commit();
        // A restart drops every alarm.
        reboot();
        deliver(new Intent(app(), BootStartupReceiver.class).setAction(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(alarmsFor(UserTrackJobIntentReceiver.class).isEmpty());
        fire(alarmFor(JobIntentServiceReceiver.class).operation);
        assertTrue(pendingJobs().contains(SyncServiceJobIntent.class.getName()));

        // Offline, with no shift running: the shift reminders come back, the sync alarm stays off.
        Global.shiftPref.edit().putString("shifttype", "2").commit();
        online(false);
        reboot();
        deliver(new Intent(app(), BootStartupReceiver.class).setAction(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, alarmsFor(shiftNotification.class).size());
        assertTrue(alarmsFor(JobIntentServiceReceiver.class).isEmpty());
        assertTrue(alarmsFor(UserTrackJobIntentReceiver.class).isEmpty());

        // Logged out: nothing comes back.
        Global.loginPref.edit().putString("apikey", "no").commit();
        reboot();
        deliver(new Intent(app(), BootStartupReceiver.class).setAction(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    static void reboot() {
        for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
            alarmManager().cancel(a.operation);
        }
    }

    @Test
    public void unsyncedDataRemindsTheUserOfflineAndGoesUpWhenTheNetworkIsBack() {
        online(false);
        Global.trakdDB.insertShiftRecord(row("uid", "d-shift", "shiftid", "65db00000000000000000001", "locid", "", "time", now(),
                "lat", "0", "lng", "0", "lac", "0", "cid", "0", "mcc", "0", "mnc", "0", "type", "1", "txnid", "d-txn"));
        new Global(app()).UnsyncDataserviceTrigger();
        runJobs();
        android.app.Notification n = notificationManagerShadow().getNotification(12);
        assertEquals("Please connect to the internet to sync your data to server", text(n));
        assertEquals(PinPhoneLogin.class.getName(), screen(n.contentIntent));
        assertEquals("true", opens(n.contentIntent).getStringExtra("openSettins"));

        online(true);
        // Android tells the receivers registered for it; the user is on the dashboard.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("yes", broadcastsWith("onNetworkChange").get(0).getStringExtra("onNetworkChange"));
        assertTrue(pendingJobs().contains(SyncServiceJobIntent.class.getName()));
        runJobs();
        assertTrue(server.uploaded("shifts").toString().contains("d-txn"));
        assertTrue(Global.trakdDB.getShiftData().isEmpty());
    }

    static org.robolectric.shadows.ShadowNotificationManager notificationManagerShadow() {
        return shadowOf(notificationManager());
    }
}
