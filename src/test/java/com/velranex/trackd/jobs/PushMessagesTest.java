package com.velranex.trackd.jobs;

import static com.velranex.trackd.jobs.Background.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Documents.Files;
import com.velranex.trackd.Drafts.Draftslist;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.Notifications.notificationsmodel;
import com.velranex.trackd.Receiver.ReviewPendingReceiver;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.Receiver.WorkflowDueInReceiver;
import com.velranex.trackd.Services.MyFirebaseMessagingService;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.Workflow.View.NewWorkflow;
import com.velranex.trackd.Workflow.View.workflowCommentsPage;
import com.velranex.trackd.reportComment.View.ReportCommentsActivity;
import com.velranex.trackd.reports.ReportViewActivity;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Push messages reaching the field user Ravi (U1) on site S1, and replies typed into their notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends JobTest {
    static final String S1 = "65c200000000000000000001", S2 = "65c200000000000000000002";
    static final String RAVI = "65c400000000000000000001", MEERA = "65c400000000000000000002";
    static final String REPORT = "65da00000000000000000001", ISSUE = "65d900000000000000000001";

    @Before
    public void loggedIn() {
        TestSupport.login("9000000001", "1111");
        // The dashboard's first load replaces the stored messages with the server's; a pushed
        // message is stored after that.
        TestSupport.waitFor("the dashboard's messages", () -> {
            try (Cursor c = Global.trakdDB.getReadableDatabase().rawQuery("SELECT * FROM messages", null)) {
                return c.getCount() > 0;
            }
        });
    }

    static String dueIn(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(System.currentTimeMillis() + millis);
    }

    static List<String> storedNotifications(String type) {
        List<String> out = new ArrayList<>();
        for (notificationsmodel n : Global.trakdDB.getnotifications()) {
            if (type.equals(n.getType())) {
                out.add(n.getTitle() + ": " + n.getText());
            }
        }
        return out;
    }

    @Test
    public void checklistAndDraftPushesNotifyAndRefreshTheDashboard() {
        push("key1", "reporttrigger", "key2", REPORT, "scheduleId", "65c900000000000000000001", "key6", "Room Inspection",
                "key7", "Meera commented on your checklist", "key9", S1);
        Notification n = notification("Room Inspection");
        assertEquals("Meera commented on your checklist", text(n));
        assertEquals(ReportViewActivity.class.getName(), screen(n.contentIntent));
        assertEquals(REPORT, opens(n.contentIntent).getStringExtra("reportId"));

        push("key1", "drafttrigger", "key3", "D-1001", "key6", "Draft shared with you", "key7", "Incident Walk", "key9", S1);
        assertEquals(Draftslist.class.getName(), screen(notification("Draft shared with you").contentIntent));

        // The pushes count at once, before the main looper runs; the dashboard's reload that their
        // broadcast starts then stores the server's count, none for Ravi.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("key1", "newdraft")));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("key1", "newdraft")));
        assertEquals(2, Global.loginPref.getInt("draftcount", 0));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("isDraft", "true")));
        assertEquals(1, Global.loginPref.getInt("draftcount", 0));
        assertEquals("newdraft", broadcastsWith("newmessage").get(broadcastsWith("newmessage").size() - 1).getStringExtra("newmessage"));
        TestSupport.waitFor("the dashboard to reload its drafts", () -> Global.loginPref.getInt("draftcount", 0) == 0);

        // A report of another site leaves the dashboard alone; one of this site reloads it.
        push("key1", "newreport", "key9", S2);
        assertEquals(0, broadcastsWith("checklistsumitted1").size());
        push("key1", "newreport", "key9", S1);
        assertEquals(1, broadcastsWith("checklistsumitted1").size());

        push("key1", "newcomment", "key2", REPORT, "key6", "New comment", "key7", "Please recheck the minibar", "key9", S2);
        assertNull(notification("New comment"));
        push("key1", "newcomment", "key2", REPORT, "key6", "New comment", "key7", "Please recheck the minibar", "key9", S1);
        n = notification("New comment");
        assertEquals("Please recheck the minibar", text(n));
        assertEquals(ReportCommentsActivity.class.getName(), screen(n.contentIntent));

        // The hourly "to be reviewed" reminder of a report: armed, fired, then withdrawn once the
        // checklist is reviewed.
        service.TriggerReviewNotification(REPORT, new NotificationCompat.Builder(app(), "1001")
                .setContentTitle("Room Inspection").setContentText("This checklist has to be reviewed")
                .setSmallIcon(com.velranex.trackd.R.drawable.notification_icon));
        ScheduledAlarm review = alarmFor(ReviewPendingReceiver.class);
        assertTrue(review.triggerAtTime > System.currentTimeMillis() + 55 * 60 * 1000);
        fire(review.operation);
        assertEquals("This checklist has to be reviewed", text(notificationManagerShadow().getNotification((int) Global.hex2Decimal(REPORT))));
        push("key1", "checklist-reviewed", "key2", REPORT);
        assertNull(notificationManagerShadow().getNotification((int) Global.hex2Decimal(REPORT)));
        assertTrue(alarmsFor(ReviewPendingReceiver.class).isEmpty());
    }

    static org.robolectric.shadows.ShadowNotificationManager notificationManagerShadow() {
        return org.robolectric.Shadows.shadowOf(notificationManager());
    }

    @Test
    public void issuePushesStoreTheMessageNotifyAndRemindBeforeTheDueTime() {
        push("key1", "issuechat", "triggerFrom", "add-issue", "key2", ISSUE, "key3", "I1024", "key6", "Leaking tap in kitchen",
                "key7", "Meera: raised a new issue", "key9", S1, "assignedToMe", "true", "assignedToOthers", "false",
                "dueDateTime", dueIn(3 * 3600 * 1000L));
        assertEquals("yes", broadcastsWith("issueresponse").get(0).getStringExtra("issueresponse"));
        assertEquals(1, Global.trakdDB.getIssueNotifyById(ISSUE).size());
        assertTrue(storedNotifications("issue").contains("Leaking tap in kitchen: Meera: raised a new issue"));
        Notification n = notificationManagerShadow().getNotification(1024);
        assertEquals("Leaking tap in kitchen", title(n));
        assertEquals(IssueConversation.class.getName(), screen(n.contentIntent));
        assertEquals(ISSUE, opens(n.contentIntent).getStringExtra("issueId"));

        // Reminder one hour before the due time, every day until the issue moves on.
        ScheduledAlarm due = issueReminders().get(0);
        assertTrue(Math.abs(due.triggerAtTime - (System.currentTimeMillis() + 2 * 3600 * 1000L)) < 5 * 60 * 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, due.interval);

        // Reassigned to someone else: the reminder is withdrawn; assigned back: set again, and it fires.
        push("key1", "issuechat", "triggerFrom", "assignIssue", "key2", ISSUE, "key3", "I1024", "key6", "Leaking tap in kitchen",
                "key7", "Meera assigned the issue to Priya", "key9", S1, "assignedToMe", "false", "assignedToOthers", "true");
        assertTrue(issueReminders().isEmpty());
        assertNull(Global.trakdDB.getIssueNotificationid(ISSUE));
        push("key1", "issuechat", "triggerFrom", "assignIssue", "key2", ISSUE, "key3", "I1024", "key6", "Leaking tap in kitchen",
                "key7", "Meera assigned the issue to you", "key9", S1, "assignedToMe", "true", "assignedToOthers", "false",
                "dueDateTime", dueIn(3 * 3600 * 1000L));
        fire(issueReminders().get(0).operation);
        assertNotNull(notificationWithText("Your issue is due in one hour"));

        push("key1", "issuechat", "triggerFrom", "add_comment", "key2", ISSUE, "key3", "I1024", "key6", "Leaking tap in kitchen",
                "key7", "Meera: please hurry", "key9", S1);
        assertEquals(4, Global.trakdDB.getIssueNotifyById(ISSUE).size());
        assertTrue(text(notificationManagerShadow().getNotification(1024)).startsWith("4 "));

        // With the issue's chat open, the message goes to the screen instead.
        app().getSharedPreferences("IssueChatPage", Context.MODE_PRIVATE).edit().putString("isActive", "true").putString("issueid", ISSUE).commit();
        push("key1", "issuechat", "triggerFrom", "add_comment", "key2", ISSUE, "key3", "I1024", "key6", "Leaking tap in kitchen",
                "key7", "Meera: on my way", "key9", S1);
        Intent chat = broadcastsWith("issuedatatype").get(0);
        assertEquals("com.intent.action.PROCESS_ISSUE_CHAT", chat.getAction());
        assertEquals(" on my way", chat.getStringExtra("body"));
        assertEquals(4, Global.trakdDB.getIssueNotifyById(ISSUE).size());
        app().getSharedPreferences("IssueChatPage", Context.MODE_PRIVATE).edit().putString("isActive", "false").commit();

        // Assigned back, then closed: that reminder is withdrawn, not set again.
        int reminders = issueReminders().size();
        push("key1", "issuechat", "triggerFrom", "assignIssue", "key2", ISSUE, "key3", "I1024", "key6", "Leaking tap in kitchen",
                "key7", "Meera assigned the issue to you", "key9", S1, "assignedToMe", "true", "assignedToOthers", "false",
                "dueDateTime", dueIn(3 * 3600 * 1000L));
        assertEquals(reminders + 1, issueReminders().size());
        push("key1", "issuechat", "triggerFrom", "change-status", "key2", ISSUE, "key3", "I1024", "key6", "Leaking tap in kitchen",
                "key7", "Meera closed the issue", "key9", S1, "issueStatus", "3", "assignedToMe", "true", "assignedToOthers", "false",
                "dueDateTime", dueIn(3 * 3600 * 1000L));
        assertEquals(reminders, issueReminders().size());
        assertNull(Global.trakdDB.getIssueNotificationid(ISSUE));
    }

    /** The "due in one hour" reminders of issues. */
    static List<ScheduledAlarm> issueReminders() {
        List<ScheduledAlarm> out = new ArrayList<>();
        for (ScheduledAlarm a : alarmsFor(ScheduleNotification.class)) {
            Notification n = opens(a.operation).getParcelableExtra(ScheduleNotification.NOTIFICATION);
            if (n != null && "Your issue is due in one hour".equals(text(n))) {
                out.add(a);
            }
        }
        return out;
    }

    static Notification notificationWithText(String text) {
        for (Notification n : notifications()) {
            if (text.equals(text(n))) {
                return n;
            }
        }
        return null;
    }

    /** Meera's task for Ravi, created on the server, as the push carries it. */
    static JSONObject meerasTask(String meera, String label) throws Exception {
        JSONObject question = new JSONObject().put("type", "text").put("label", label).put("values", new JSONArray())
                .put("refAttachment", "").put("attachmentReq", "false").put("attachmentTypes", "");
        String id = as(meera, "newMessage", "uid", UUID.randomUUID().toString(), "createdBy", MEERA, "type", "task",
                "users", new JSONArray().put(RAVI), "ccTo", new JSONArray(), "expiry", "", "time",
                Global.getCurrTimeFormat(Global.svtimeFormat2), "questions", new JSONArray().put(question),
                "attachment", new JSONArray(), "responsePrivate", "false", "groupId", "", "receiverId", "").getString("_id");
        for (Object m : iterate(as(meera, "getMessages").getJSONArray("list"))) {
            if (((JSONObject) m).getString("_id").equals(id)) {
                return (JSONObject) m;
            }
        }
        throw new AssertionError("the server does not list the new task");
    }

    static List<Object> iterate(JSONArray a) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.opt(i));
        }
        return out;
    }

    static JSONObject group(String apiKey, String id) throws Exception {
        for (Object g : iterate(as(apiKey, "groupchatlist").getJSONArray("list"))) {
            if (((JSONObject) g).getString("_id").equals(id)) {
                return (JSONObject) g;
            }
        }
        throw new AssertionError("no group " + id);
    }

    static JSONObject lastChat(String apiKey, String groupId) throws Exception {
        JSONArray chats = as(apiKey, "chatslist", "groupId", groupId).getJSONArray("responses");
        return chats.getJSONObject(chats.length() - 1);
    }

    @Test
    public void messagePushesStoreMessagesResponsesGroupsAndChats() throws Exception {
        String meera = apiKey("9000000002", "2222");
        JSONObject task = meerasTask(meera, "Check the fire exits");
        String taskId = task.getString("_id");
        push("triggerFrom", "newmessage", "message", task.toString(), "key7", "Meera sent you a task");
        assertEquals(1, Global.trakdDB.checkMsginDB(taskId));
        Notification n = notification("Check the fire exits");
        assertEquals(MessageChat.class.getName(), screen(n.contentIntent));
        assertEquals("REPLY", n.actions[0].title.toString());
        assertTrue(storedNotifications("newmessage").contains("Check the fire exits: Meera sent you a task"));
        assertFalse(broadcastsWith("newmessage").isEmpty());

        // Meera comments on her task.
        String responseId = as(meera, "sendresponse", "uid", UUID.randomUUID().toString(), "messageId", taskId, "type", "comments",
                "time", Global.getCurrTimeFormat(Global.svtimeFormat2), "response", new JSONObject().put("values", "Before 6 please"))
                .getJSONObject("result").getString("_id");
        JSONObject reply = new JSONObject().put("_id", responseId).put("messageId", taskId).put("userId", MEERA).put("type", "comments")
                .put("siteId", S1).put("time", Global.getCurrTimeFormat(Global.svtimeFormat1)).put("response", new JSONObject().put("values", "Before 6 please"));
        push("triggerFrom", "newresponse", "reply", reply.toString(), "key7", "Meera: Before 6 please");
        assertEquals(1, Global.trakdDB.checkResponseinDB(responseId));
        assertTrue(notifications().size() >= 1);
        assertTrue(storedNotifications("messageresponse").contains("Check the fire exits: Meera: Before 6 please"));

        push("triggerFrom", "archivemessage", "message", task.toString(), "key7", "Meera archived the task");
        try (Cursor c = Global.trakdDB.getReadableDatabase().rawQuery("SELECT archived FROM messages WHERE message_id=?", new String[]{taskId})) {
            assertTrue(c.moveToFirst());
            assertEquals("true", c.getString(0));
        }

        // Meera opens a group with Ravi, then writes in it.
        String groupId = as(meera, "createGroup", "uid", UUID.randomUUID().toString(), "name", "Night shift",
                "users", new JSONArray().put(RAVI), "createdBy", MEERA, "createdOn", Global.getCurrTimeFormat(Global.svtimeFormat2),
                "isGroup", true).getString("_id");
        push("key6", "Group", "group", group(meera, groupId).toString());
        assertFalse(Global.trakdDB.getgroup(groupId).isEmpty());
        assertEquals(ChatsConversationPage.class.getName(), screen(notification("New Group - Night shift").contentIntent));

        as(meera, "groupchatrespond", "uid", UUID.randomUUID().toString(), "type", "comments", "groupId", groupId,
                "time", Global.getCurrTimeFormat(Global.svtimeFormat2), "response", new JSONObject().put("type", "text").put("values", "Who is on the gate?"));
        JSONObject chat = lastChat(meera, groupId);
        push("triggerFrom", "groupresponse", "key6", "Night shift", "reply", chat.toString(), "group", group(meera, groupId).toString());
        assertEquals(1, chatRows(chat.getString("_id")));
        n = notificationManagerShadow().getNotification((int) Global.hex2Decimal(groupId));
        assertEquals("Night shift", title(n));
        assertEquals("REPLY", n.actions[0].title.toString());

        // With the group's conversation open, a new line goes to the screen.
        app().getSharedPreferences("ChatPage", Context.MODE_PRIVATE).edit().putString("isActive", "true").putString("groupid", groupId).commit();
        as(meera, "groupchatrespond", "uid", UUID.randomUUID().toString(), "type", "comments", "groupId", groupId,
                "time", Global.getCurrTimeFormat(Global.svtimeFormat2), "response", new JSONObject().put("type", "text").put("values", "Anyone?"));
        chat = lastChat(meera, groupId);
        push("triggerFrom", "groupresponse", "key6", "Night shift", "reply", chat.toString(), "group", group(meera, groupId).toString());
        Intent shown = broadcastsWith("messageNotification").get(0);
        assertEquals("com.as400samplecode.intent.action.PROCESS_MESSAGE", shown.getAction());
        assertEquals(groupId, shown.getStringExtra("groupid"));
        assertEquals(0, chatRows(chat.getString("_id")));
    }

    static int chatRows(String chatId) {
        try (Cursor c = Global.trakdDB.getReadableDatabase().rawQuery("SELECT * FROM chats WHERE chatid=?", new String[]{chatId})) {
            return c.getCount();
        }
    }

    /** Types text into the notification's reply action, which Android then broadcasts with the text filled in. */
    static void replyTo(Notification n, String text) {
        Notification.Action action = n.actions[0];
        Intent fill = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence(MyFirebaseMessagingService.NOTIFICATION_REPLY, text);
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), fill, results);
        Intent sent = new Intent(opens(action.actionIntent));
        // An immutable PendingIntent is sent as it was made: Android drops the fill-in.
        if (!org.robolectric.Shadows.shadowOf(action.actionIntent).isImmutable()) {
            sent.fillIn(fill, 0);
        }
        deliver(sent);
    }

    @Test
    public void aReplyTypedIntoANotificationIsPosted() throws Exception {
        String meera = apiKey("9000000002", "2222");
        JSONObject task = meerasTask(meera, "Count the linen");
        push("triggerFrom", "newmessage", "message", task.toString(), "key7", "Meera sent you a task");
        Notification n = notification("Count the linen");
        replyTo(n, "Counting now");
        TestSupport.waitFor("the reply to reach the server", () -> {
            try {
                for (Object r : iterate(as(meera, "getresponses", "messageId", task.getString("_id")).getJSONArray("responses"))) {
                    JSONObject o = (JSONObject) r;
                    if (o.getString("userId").equals(RAVI) && o.getJSONObject("response").getString("values").equals("Counting now")) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNull(notification("Count the linen"));

        String groupId = "65d500000000000000000001";
        as(meera, "groupchatrespond", "uid", UUID.randomUUID().toString(), "type", "comments", "groupId", groupId,
                "time", Global.getCurrTimeFormat(Global.svtimeFormat2), "response", new JSONObject().put("type", "text").put("values", "Lobby lights?"));
        push("triggerFrom", "groupresponse", "key6", "Harbour Team", "reply", lastChat(meera, groupId).toString(), "group", group(meera, groupId).toString());
        replyTo(notificationManagerShadow().getNotification((int) Global.hex2Decimal(groupId)), "Fixed them");
        TestSupport.waitFor("the group reply to reach the server", () -> {
            try {
                JSONObject last = lastChat(meera, groupId);
                return last.getString("userId").equals(RAVI) && last.getJSONArray("response").getJSONObject(0).getString("values").equals("Fixed them");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void documentSupportSettingsWordingAndWorkflowPushes() throws Exception {
        push("key1", "docsupdated", "sectionId", "65cb00000000000000000001", "sectionName", "Safety Manuals", "documentId", "65cc00000000000000000001");
        Notification n = notification("New Document Update");
        assertEquals(Files.class.getName(), screen(n.contentIntent));
        assertTrue(text(n).startsWith("Safety Manuals"));
        assertTrue(app().getSharedPreferences("Docsprefs", 0).getStringSet("fileset", null).contains("65cc00000000000000000001"));
        assertEquals(1, storedNotifications("document").size());

        push("key1", "zendesk-ticket", "ticketid", "77", "key6", "Printer jam", "key7", "An agent replied");
        n = notification("Support - Printer jam");
        assertTrue(screen(n.contentIntent).endsWith("RequestActivity"));

        push("key1", "get-app-settings", "key6", "settings", "key7", "updated", "paramSpecific", "reportTypes");
        assertTrue(Global.loginPref.getStringSet("SettingsParama", null).contains("reportTypes"));

        // A shift settings push tells the user, unless the stored shift type is "1".
        push("key1", "work-shift-settings", "key6", "Shift settings", "key7", "Your shift starts at 7");
        n = notification(app().getString(com.velranex.trackd.R.string.app_name) + " Shift settings");
        assertEquals("Your shift starts at 7", text(n));
        assertEquals(PinPhoneLogin.class.getName(), screen(n.contentIntent));
        app().getSharedPreferences("Shift", 0).edit().putString("shifttype", "1").commit();
        push("key1", "work-shift-settings", "key6", "Shift settings", "key7", "Your shift starts at 19");
        assertNull(notificationWithText("Your shift starts at 19"));

        Global.trakdDB.deleteWordOptions();
        assertTrue(Global.trakdDB.getWordOption("checklist", "en") == null || Global.trakdDB.getWordOption("checklist", "en").isEmpty());
        push("key1", "get-globalization-settings");
        assertEquals("Checklist", Global.trakdDB.getWordOption("checklist", "en"));

        String workflow = "65e100000000000000000001";
        push("key1", "workflow", "notificationFor", "workflow-commented", "workflowId", workflow, "key6", "Maintenance Request",
                "key7", "Meera commented", "key9", S1);
        assertEquals(workflowCommentsPage.class.getName(), screen(notification("Maintenance Request").contentIntent));
        notificationManager().cancelAll();
        Global.workflowChatOpenedId = workflow;
        push("key1", "workflow", "notificationFor", "workflow-commented", "workflowId", workflow, "key6", "Maintenance Request",
                "key7", "Meera commented again", "key9", S1);
        Global.workflowChatOpenedId = "";
        assertNull(notification("Maintenance Request"));
        assertEquals(workflow, broadcastsWith("workflowInstanceId").get(0).getStringExtra("workflowInstanceId"));

        // A step assigned to Ravi, due in three hours: notified now, reminded an hour before.
        push("key1", "workflow", "notificationFor", "workflow-step-assigned", "workflowId", workflow, "assignedStepId", "65d100000000000000000002",
                "activeStepDueIn", "180", "key6", "Fix and close", "key7", "Meera assigned you a step", "key9", S1);
        assertEquals(NewWorkflow.class.getName(), screen(notification("Fix and close").contentIntent));
        ScheduledAlarm due = alarmFor(WorkflowDueInReceiver.class);
        assertTrue(Math.abs(due.triggerAtTime - (System.currentTimeMillis() + 2 * 3600 * 1000L)) < 5 * 60 * 1000);
        notificationManager().cancelAll();
        fire(due.operation);
        Notification reminder = notificationManagerShadow().getNotification((int) Global.hex2Decimal(workflow + "65d100000000000000000002"));
        assertEquals("Your Fix and close is Due in 60 Minutes", reminder.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // An issue message with a picture shows the picture.
        push("key1", "issuerefimage", "triggerFrom", "add_comment", "key2", ISSUE, "key3", "I1024", "key5", BLOBS + "room-101.png",
                "key6", "Leaking tap in kitchen", "key7", "Meera sent a photo", "key9", S1);
        n = notificationManagerShadow().getNotification(1);
        assertEquals("Meera sent a photo", title(n));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void silentPushesAndPushesWhileNotAllowedOrLoggedOutAreDropped() {
        push("key1", "reporttrigger", "notifySilent", "true", "key2", REPORT, "key6", "Room Inspection", "key7", "silent", "key9", S1);
        Global.loginPref.edit().putBoolean("allowNotification", false).commit();
        push("key1", "reporttrigger", "key2", REPORT, "key6", "Room Inspection", "key7", "not allowed", "key9", S1);
        Global.loginPref.edit().putBoolean("allowNotification", true).putString("apikey", "no").commit();
        push("key1", "reporttrigger", "key2", REPORT, "key6", "Room Inspection", "key7", "logged out", "key9", S1);
        assertNull(notification("Room Inspection"));
    }
}
