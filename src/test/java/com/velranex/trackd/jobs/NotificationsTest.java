package com.velranex.trackd.jobs;

import static com.velranex.trackd.TestSupport.click;
import static com.velranex.trackd.TestSupport.next;
import static com.velranex.trackd.jobs.Background.apiKey;
import static com.velranex.trackd.jobs.Background.as;
import static com.velranex.trackd.jobs.Background.push;
import static com.velranex.trackd.jobs.PushMessagesTest.ISSUE;
import static com.velranex.trackd.jobs.PushMessagesTest.MEERA;
import static com.velranex.trackd.jobs.PushMessagesTest.RAVI;
import static com.velranex.trackd.jobs.PushMessagesTest.S1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.velranex.trackd.Documents.Files;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.Notifications.NotificationSettingsActivity;
import com.velranex.trackd.Notifications.notifications_main;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * The notifications inbox, filled by pushes and opened from the dashboard, each kind of entry
 * opening its screen; and the per-user notification switches.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends JobTest {
    static Activity inbox(Activity dash) {
        click(dash, R.id.laynotifications);
        Activity inbox = next(dash);
        assertEquals(notifications_main.class, inbox.getClass());
        return inbox;
    }

    @Test
    public void eachKindOfEntryOpensItsScreen() throws Exception {
        Activity dash = DashboardTest.dashboard();
        String meera = apiKey("9000000002", "2222");
        push("key1", "docsupdated", "sectionId", "65cb00000000000000000001", "sectionName", "Safety Manuals", "documentId", "65cc00000000000000000001");
        push("key1", "issuechat", "triggerFrom", "add-issue", "key2", ISSUE, "key3", "S-0999", "key6", "Leaking tap in kitchen",
                "key7", "Meera: raised a new issue", "key9", S1, "assignedToMe", "true", "assignedToOthers", "false");
        JSONObject task = PushMessagesTest.meerasTask(meera, "Check the fire exits");
        push("triggerFrom", "newmessage", "message", task.toString(), "key7", "Meera sent you a task");
        String groupId = as(meera, "createGroup", "uid", UUID.randomUUID().toString(), "name", "Night shift",
                "users", new JSONArray().put(RAVI), "createdBy", MEERA, "createdOn", Global.getCurrTimeFormat(Global.svtimeFormat2),
                "isGroup", true).getString("_id");
        as(meera, "groupchatrespond", "uid", UUID.randomUUID().toString(), "type", "comments", "groupId", groupId,
                "time", Global.getCurrTimeFormat(Global.svtimeFormat2), "response", new JSONObject().put("type", "text").put("values", "Who is on the gate?"));
        push("triggerFrom", "groupresponse", "key6", "Night shift", "reply", PushMessagesTest.lastChat(meera, groupId).toString(),
                "group", PushMessagesTest.group(meera, groupId).toString());

        Activity inbox = inbox(dash);
        ListView list = inbox.findViewById(R.id.lvnotifications);
        Object[][] entries = {{"Safety Manuals", Files.class}, {"Leaking tap in kitchen", IssueConversation.class},
                {"Check the fire exits", MessageChat.class}, {"Who is on the gate?", ChatsConversationPage.class}};
        for (Object[] e : entries) {
            IssuesTest.pick(list, (String) e[0]);
            Intent opened = shadowOf(inbox).getNextStartedActivity();
            assertEquals((String) e[0], ((Class<?>) e[1]).getName(), opened.getComponent().getClassName());
        }
    }

    static Switch toggle(Activity settings, String label) {
        ViewGroup rows = settings.findViewById(R.id.ll_notificationsettings);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_label);
            if (name != null && name.getText().toString().equals(label)) return row.findViewById(R.id.switch1);
        }
        throw new AssertionError("no switch " + label + " in " + TestSupport.allText(rows));
    }

    @Test
    public void aSwitchedOffKindIsKeptPerUserAndNoLongerNotified() {
        Activity dash = DashboardTest.dashboard();
        Activity inbox = inbox(dash);
        shadowOf(inbox).clickMenuItem(R.id.action_notification_settings);
        Activity settings = next(inbox);
        assertEquals(NotificationSettingsActivity.class, settings.getClass());
        toggle(settings, "A new Issue is created").performClick();

        Activity again = TestSupport.open(new Intent(settings, NotificationSettingsActivity.class));
        assertFalse(toggle(again, "A new Issue is created").isChecked());
        push("key1", "issuechat", "triggerFrom", "add-issue", "key2", ISSUE, "key3", "S-0999", "key6", "Leaking tap in kitchen",
                "key7", "Meera: raised a new issue", "key9", S1, "assignedToMe", "true", "assignedToOthers", "false");
        assertNull(Background.notification("Leaking tap in kitchen"));
    }
}
