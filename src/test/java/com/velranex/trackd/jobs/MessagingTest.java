package com.velranex.trackd.jobs;

import static com.velranex.trackd.TestSupport.allText;
import static com.velranex.trackd.TestSupport.click;
import static com.velranex.trackd.TestSupport.latestDialog;
import static com.velranex.trackd.TestSupport.latestToast;
import static com.velranex.trackd.TestSupport.next;
import static com.velranex.trackd.TestSupport.type;
import static com.velranex.trackd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.velranex.trackd.DataModels.Groupmodel;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.Messaging.ArchivedChats;
import com.velranex.trackd.Messaging.GroupInfo;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.Messaging.MessageDetails;
import com.velranex.trackd.Messaging.MessageStats;
import com.velranex.trackd.Messaging.NewMessage;
import com.velranex.trackd.Messaging.messagemodel;
import com.velranex.trackd.Messaging.quote;
import com.velranex.trackd.MessagingNew.AddParticipants;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.MessagingNew.Editgroup;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.MessagingNew.NewGroup;
import com.velranex.trackd.MessagingNew.StartChatPages.StartChat;
import com.velranex.trackd.MessagingNew.UsersforNewmesage;
import com.velranex.trackd.R;
import com.velranex.trackd.ServicesJobIntent.SyncServiceJobIntent;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.reports.ImageViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Messaging: tasks, questions and approvals (create, list, filter, archive, thread, stats), chats
 * with a person or a group, groups, and quoting an annotated image.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends JobTest {
    static final String RAVI = "65c400000000000000000001", KIRAN = "65c400000000000000000005",
            LEELA = "65c400000000000000000006", PRIYA = "65c400000000000000000004";
    static final String TEAM = "65d500000000000000000001";

    /** Each test starts the app as a new process does. */
    // ------------------------------------------------------------------ helpers

    /** Logs Ravi (a field user) in and opens Messages from the side menu. */
    static MessagesTabs messagesHome() {
        Activity dash = TestSupport.login("9000000001", "1111");
        click(dash, R.id.laymsgs);
        return (MessagesTabs) next(dash);
    }

    static ListView tasksTab(Activity tabs) {
        ((ViewPager) tabs.findViewById(R.id.viewpagermessages)).setCurrentItem(1);
        latestToast();
        return tabs.findViewById(R.id.lvtasks);
    }

    /** Pulls the tasks list down, which fetches the tasks from the server. */
    static ListView refreshTasks(Activity tabs) throws Exception {
        ListView tasks = tasksTab(tabs);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tasks.getParent();
        IssuerDashboardTest.pullToRefresh(swipe);
        waitFor("the tasks to load", () -> !swipe.isRefreshing() && tasks.getVisibility() == View.VISIBLE);
        return tasks;
    }

    /** The logged-in user's apiKey, as the app keeps it. */
    static String apiKey() {
        return new Global(RuntimeEnvironment.getApplication()).getApikey();
    }

    static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (value.equals(list.getJSONObject(i).optString(key))) return list.getJSONObject(i);
        }
        return null;
    }

    static JSONObject serverMessage(String key, String label) throws Exception {
        JSONArray list = Background.post("getMessages", new JSONObject().put("apiKey", key)).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (label.equals(list.getJSONObject(i).getJSONArray("questions").getJSONObject(0).optString("label"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject serverGroup(String name) throws Exception {
        return find(Background.post("groupchatlist", new JSONObject().put("apiKey", apiKey())).getJSONArray("list"), "name", name);
    }

    /** Text of every chat of a group or with a user, as the server lists them. */
    static String serverChats(JSONObject which) throws Exception {
        return Background.post("chatslist", which.put("apiKey", apiKey())).getJSONArray("responses").toString();
    }

    /** Runs the upload job the app queued with JobScheduler, as Android runs it. */
    static void runSync() {
        assertTrue("the app queued no upload", Background.pendingJobs().contains(SyncServiceJobIntent.class.getName()));
        Background.runJobs();
        latestToast();
    }

    static int row(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (allText(a.getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    /** Taps the row of a list whose text contains the given text. */
    static void pick(ListView list, String text) {
        waitFor("a row with " + text + " in " + rows(list), () -> row(list, text) >= 0);
        int i = row(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        latestToast();
    }

    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) b.append(allText(a.getView(i, null, list))).append(" | ");
        return b.toString();
    }

    /** The shown row view of a list (laid out), holding the text. */
    static View shownRow(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (allText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no shown row with " + text + " in " + rows(list));
    }

    static void popup(View anchor, String item) {
        anchor.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).isVisible() && menu.getMenu().getItem(i).getTitle().toString().equals(item)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                latestToast();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    static void waitToast(String text) {
        waitFor("the toast " + text + " (last: " + latestToast() + ")", () -> text.equals(latestToast()));
    }

    // ------------------------------------------------------------------ create a task

    @Test
    public void aTaskForAUserFromTheDirectoryIsSentAndListedBack() throws Exception {
        MessagesTabs tabs = messagesHome();
        tasksTab(tabs);
        click(tabs, R.id.ivnewtask);
        NewMessage form = (NewMessage) next(tabs);

        click(form, R.id.laysubmit);
        assertEquals("The Message box cannot be empty", latestToast());

        type(form, R.id.etqstncontent, "Replace the lobby light bulbs");
        click(form, R.id.selectqtype);
        latestDialog().findViewById(R.id.tvtaskhead).performClick();
        click(form, R.id.laysubmit);
        assertEquals("No users selected", latestToast());

        // Recipients come from the user directory the login synced (issuers are not in it).
        click(form, R.id.linlayusers);
        UsersforNewmesage users = (UsersforNewmesage) next(form);
        ListView lv = users.findViewById(R.id.lvdata);
        String names = rows(lv);
        assertTrue(names, names.contains("Kiran Das") && names.contains("Priya Shah"));
        assertFalse(names, names.contains("Meera Nair") || names.contains("Ravi Kumar"));
        assertTrue(names, names.contains("Arjun Rao"));
        // Filtered by department: Arjun only views the site.
        click(users, R.id.botfilter);
        View filter = users.findViewById(R.id.filterlayout);
        filter.findViewById(R.id.dept).performClick();
        shownRow(users.findViewById(R.id.lvdept), "Housekeeping").findViewById(R.id.radioButton).performClick();
        filter.findViewById(R.id.btnfilter).performClick();
        String filtered = rows(lv);
        assertTrue(filtered, filtered.contains("Kiran Das") && filtered.contains("Priya Shah") && !filtered.contains("Arjun Rao"));
        shownRow(lv, "Kiran Das").findViewById(R.id.checkBoxusrs).performClick();
        shownRow(lv, "Priya Shah").findViewById(R.id.checkBoxcc).performClick();
        click(users, R.id.ivdone);
        assertTrue(users.isFinishing());

        click(form, R.id.laysubmit);
        assertEquals("Task created successfully", latestToast());
        MessagesTabs listed = (MessagesTabs) next(form);
        ListView tasks = tasksTab(listed);
        assertTrue(rows(tasks), row(tasks, "Replace the lobby light bulbs") >= 0);

        runSync();
        JSONObject sent = serverMessage(Background.apiKey("9000000005", "5555"), "Replace the lobby light bulbs");
        assertNotNull("Kiran has no such task", sent);
        assertEquals("task", sent.getString("type"));
        assertEquals(RAVI, sent.getString("createdBy"));
        assertEquals(PRIYA, sent.getJSONArray("ccTo").getJSONObject(0).getString("_id"));
    }

    /**
     * Ravi sends Kiran a one-question message of the given type, Kiran answers it with values, and
     * Ravi opens the message's stats from its thread.
     */
    static MessageStats answeredByKiran(String type, JSONObject question, String uid, Object values) throws Exception {
        String id = Background.post("newMessage", new JSONObject().put("apiKey", Background.apiKey("9000000001", "1111"))
                .put("uid", uid).put("type", type).put("questions", new JSONArray().put(question))
                .put("users", new JSONArray().put(KIRAN))).getString("_id");
        Background.post("sendresponse", new JSONObject().put("apiKey", Background.apiKey("9000000005", "5555"))
                .put("messageId", id).put("uid", uid + "-answer").put("type", "answer")
                .put("response", new JSONObject().put("values", values)));
        MessagesTabs tabs = messagesHome();
        pick(refreshTasks(tabs), question.getString("label"));
        MessageChat thread = (MessageChat) next(tabs);
        ListView stored = thread.findViewById(R.id.lv_msgchat_responses);
        waitFor("the answers", () -> stored.getAdapter() != null && stored.getAdapter().getCount() > 0);
        click(thread, R.id.tv_msgchat_info);
        return (MessageStats) next(thread);
    }

    @Test
    public void aSingleChoiceAnswerWithBracketsIsCountedInTheStats() throws Exception {
        // Ravi asks Kiran a single-choice question; Kiran picks the option with brackets.
        JSONObject question = new JSONObject().put("type", "radio").put("label", "Which shift suits you?")
                .put("values", new JSONArray().put("Morning").put("Morning (6-2)").put("Night"));
        MessageStats stats = answeredByKiran("question", question, "shift-question", "Morning (6-2)");
        ListView answers = stats.findViewById(R.id.listView);
        waitFor("the options " + rows(answers), () -> row(answers, "Morning (6-2)") >= 0);
        assertTrue(rows(answers), allText(answers.getAdapter().getView(row(answers, "Morning (6-2)"), null, answers)).contains("1"));
        pick(answers, "Morning (6-2)");
        MessageDetails details = (MessageDetails) next(stats);
        assertEquals("1", ((TextView) details.findViewById(R.id.thirdHeader)).getText().toString());
        pick(answers, "Morning");
        ListView whoChose = ((MessageDetails) next(stats)).findViewById(R.id.listView);
        assertEquals(0, whoChose.getAdapter().getCount());
    }

    @Test
    public void aMultiChoiceAnswerCountsOnlyTheOptionsPicked() throws Exception {
        // Kiran ticks only "Bedside lamp", whose text holds the option "Bed".
        JSONObject question = new JSONObject().put("type", "checkbox").put("label", "What needs fixing?")
                .put("values", new JSONArray().put("Bed").put("Bedside lamp"));
        MessageStats stats = answeredByKiran("question", question, "fix-question", new JSONArray().put("Bedside lamp"));
        ListView answers = stats.findViewById(R.id.listView);
        waitFor("the options " + rows(answers), () -> row(answers, "Bedside lamp") >= 0);
        TextView bedCount = answers.getAdapter().getView(0, null, answers).findViewById(R.id.secondHeader);
        assertEquals(rows(answers), "0", bedCount.getText().toString());
        pick(answers, "Bed");
        MessageDetails details = (MessageDetails) next(stats);
        assertEquals("0", ((TextView) details.findViewById(R.id.thirdHeader)).getText().toString());
        assertEquals(0, ((ListView) details.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void aGroupListAnsweredAfterThePickerClosesIsDropped() throws Exception {
        MessagesTabs tabs = messagesHome();
        click(tabs, R.id.newchatgroups);
        Intent[] started = new Intent[1];
        waitFor("the chat picker", () -> (started[0] = shadowOf(tabs).getNextStartedActivity()) != null);
        ActivityController<StartChat> picker = Robolectric.buildActivity(StartChat.class, started[0]).setup();
        Global.trakdDB.DeleteGroups();
        IssuerDashboardTest.pullToRefresh((SwipeRefreshLayout) picker.get().findViewById(R.id.lvchats).getParent());
        picker.pause().stop().destroy();
        waitFor("the groups to be saved", () -> !Global.trakdDB.getgroups().isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSingleChoiceQuestionNeedsEveryOption() {
        MessagesTabs tabs = messagesHome();
        tasksTab(tabs);
        click(tabs, R.id.ivnewtask);
        NewMessage form = (NewMessage) next(tabs);
        type(form, R.id.etqstncontent, "Which floor needs cleaning?");
        click(form, R.id.selectqtype);
        latestDialog().findViewById(R.id.multisingle).performClick();
        type(form, R.id.etoptionstatic, "");
        click(form, R.id.laysubmit);
        assertEquals("Options cannot be blank", latestToast());
    }

    // ------------------------------------------------------------------ list, filter, archive

    @Test
    public void tasksAreListedFilteredArchivedAndShownArchived() throws Exception {
        MessagesTabs tabs = messagesHome();
        ListView tasks = refreshTasks(tabs);
        assertTrue(rows(tasks), row(tasks, "Restock the minibar") >= 0);

        // Search by label, then "sent by me".
        Global.etfiltermessagetab.setText("minibar");
        waitFor("the search", () -> row(tasks, "Restock the minibar") >= 0 && tasks.getAdapter().getCount() == 1);
        Global.etfiltermessagetab.setText("");
        popup(tabs.findViewById(R.id.filterlayout), "Sent by me");
        ListView mine = tabs.findViewById(R.id.lvtasks);
        assertTrue(rows(mine), row(mine, "Restock the minibar") >= 0 && row(mine, "Is the lobby ready") < 0);

        // Archive it through the list's selection mode.
        int at = row(mine, "Restock the minibar");
        mine.setItemChecked(at, true);
        Field f = AbsListView.class.getDeclaredField("mChoiceActionMode");
        f.setAccessible(true);
        ActionMode mode = (ActionMode) f.get(mine);
        assertNotNull("no selection mode", mode);
        mode.getMenu().performIdentifierAction(R.id.action_archieve_list, 0);
        waitToast("Chat archived");
        ListView after = tabs.findViewById(R.id.lvtasks);
        waitFor("the list without it", () -> after.getAdapter() != null && row(after, "Restock the minibar") < 0);
        assertNull(serverMessage(apiKey(), "Restock the minibar"));

        popup(tabs.findViewById(R.id.dotsmenu), "Show archived Tasks");
        ArchivedChats archived = (ArchivedChats) next(tabs);
        ListView lv = archived.findViewById(R.id.listView);
        waitFor("the archived task " + rows(lv), () -> row(lv, "Restock the minibar") >= 0);
    }

    // ------------------------------------------------------------------ thread, stats

    @Test
    public void aRecipientRepliesAndAnswersInTheTaskThreadAndSeesWhoGotIt() throws Exception {
        MessagesTabs tabs = messagesHome();
        ListView tasks = refreshTasks(tabs);
        pick(tasks, "Is the lobby ready for the evening event?");
        MessageChat thread = (MessageChat) next(tabs);

        click(thread, R.id.btn_msgchat_send);
        assertEquals("Please enter a comment", latestToast());
        type(thread, R.id.et_msgchat_comment, "Chairs are being set up");
        click(thread, R.id.btn_msgchat_send);
        ListView responses = thread.findViewById(R.id.lv_msgchat_responses);
        assertTrue(rows(responses), row(responses, "Chairs are being set up") >= 0);

        type(thread, R.id.et_msgchat_answer, "Ready by six");
        click(thread, R.id.btn_msgchat_answer);
        assertEquals("Answer saved", latestToast());
        runSync();
        String key = Background.apiKey("9000000002", "2222");
        JSONArray stored = Background.post("getresponses", new JSONObject().put("apiKey", key)
                .put("messageId", "65d600000000000000000001")).getJSONArray("responses");
        assertTrue(stored.toString(), stored.toString().contains("Chairs are being set up")
                && stored.toString().contains("Ready by six"));

        click(thread, R.id.tv_msgchat_info);
        GroupInfo info = (GroupInfo) next(thread);
        ListView recipients = info.findViewById(R.id.listView);
        waitFor("the recipients", () -> rows(recipients).contains("Ravi") && rows(recipients).contains("Priya Shah"));
    }

    @Test
    public void aRecipientGetsTheTaskFileFromItsInfo() throws Exception {
        // Meera sends Ravi a task with a reference file.
        JSONObject question = new JSONObject().put("type", "radio").put("label", "Check the pool pump").put("values", "")
                .put("refAttachment", new JSONArray().put(new JSONObject().put("type", "doc").put("values", Background.BLOBS + "pool-deck-checklist.xlsx")));
        Background.post("newMessage", new JSONObject().put("apiKey", Background.apiKey("9000000002", "2222"))
                .put("uid", "pump-task").put("type", "task").put("questions", new JSONArray().put(question))
                .put("users", new JSONArray().put(RAVI)));
        MessagesTabs tabs = messagesHome();
        pick(refreshTasks(tabs), "Check the pool pump");
        MessageChat thread = (MessageChat) next(tabs);
        click(thread, R.id.tv_msgchat_info);
        ActivityController<GroupInfo> screen = Robolectric.buildActivity(GroupInfo.class, shadowOf(thread).getNextStartedActivity()).setup();
        GroupInfo info = screen.get();
        View attachment = info.findViewById(R.id.attachLayout);
        assertTrue("no file to tap", attachment.isShown());
        attachment.performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) info.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith("pool-deck-checklist.xlsx"));
        // It fails: it is fetched again on the next tap, not before.
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        info.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        latestToast();
        assertEquals(1, downloads.getRequestCount());
        attachment.performClick();
        assertEquals(2, downloads.getRequestCount());
        // However often it is tapped, the screen listens once for downloads to end; closed, not at all.
        assertEquals(1, downloadListeners(GroupInfo.class));
        screen.pause().stop().destroy();
        assertEquals(0, downloadListeners(GroupInfo.class));
    }

    /** How many listeners for finished downloads a screen has registered. */
    static long downloadListeners(Class<?> screen) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() == screen
                        && r.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).count();
    }

    @Test
    public void theCreatorSeesDeliveryAndResponsesAndExportsThem() throws Exception {
        MessagesTabs tabs = messagesHome();
        ListView tasks = refreshTasks(tabs);
        pick(tasks, "Clean the pool deck");
        MessageChat thread = (MessageChat) next(tabs);
        // The thread stores the task's answers when the server's reply lands; the stats count those.
        ListView stored = thread.findViewById(R.id.lv_msgchat_responses);
        waitFor("the task's answers", () -> stored.getAdapter() != null && stored.getAdapter().getCount() > 0);
        click(thread, R.id.tv_msgchat_info);
        MessageStats stats = (MessageStats) next(thread);
        waitFor("the counts", () -> "1".equals(((TextView) stats.findViewById(R.id.tvrespondednumber)).getText().toString()));
        assertEquals("2", ((TextView) stats.findViewById(R.id.tvdeliverednumber)).getText().toString());
        assertEquals("1", ((TextView) stats.findViewById(R.id.tvnotdeliverednumber)).getText().toString());
        // A task's responses are counted per status: Ravi answered "Done".
        ListView answers = stats.findViewById(R.id.listView);
        waitFor("the answers " + rows(answers), () -> row(answers, "Done") >= 0);
        assertTrue(rows(answers), allText(answers.getAdapter().getView(row(answers, "Done"), null, answers)).contains("1"));
        // Who answered "Done", with the task's file.
        pick(answers, "Done");
        MessageDetails details = (MessageDetails) next(stats);
        assertTrue("no file to tap", details.findViewById(R.id.attachLayout).isShown());
        click(stats, R.id.laynotdelivered);
        waitFor("who did not get it", () -> rows((ListView) stats.findViewById(R.id.listView)).contains("Leela"));

        assertTrue("no file to tap", stats.findViewById(R.id.attachLayout).isShown());
        click(stats, R.id.attachLayout);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) stats.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor("the export download", () -> downloads.getRequestCount() > 0);
        String link = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
        assertTrue(link, link.endsWith("responses-65d600000000000000000002.csv"));
    }

    @Test
    public void aTaskStatusWithBracketsListsWhoChoseIt() throws Exception {
        // Ravi gives Kiran a task; Kiran marks it with the status that has brackets.
        JSONObject question = new JSONObject().put("type", "radio").put("label", "Fix the pool pump").put("values", "");
        MessageStats stats = answeredByKiran("task", question, "pump-fix", "4");
        pick((ListView) stats.findViewById(R.id.listView), "Blocked (waiting on parts)");
        MessageDetails details = (MessageDetails) next(stats);
        assertEquals("1", ((TextView) details.findViewById(R.id.thirdHeader)).getText().toString());
    }

    // ------------------------------------------------------------------ chats

    @Test
    public void aGroupChatStartedFromTheDashboardShowsItsMessagesAndASentOneComesBack() throws Exception {
        Activity dash = TestSupport.login("9000000001", "1111");
        click(dash, R.id.fab_newmessage);
        StartChat start = (StartChat) next(dash);
        pick((ListView) start.findViewById(R.id.lvchats), "Harbour Team");
        ChatsConversationPage chat = (ChatsConversationPage) next(start);
        ListView lv = chat.findViewById(R.id.chatlv);
        waitFor("the group's messages " + rows(lv), () -> row(lv, "Welcome to the team chat") >= 0);

        click(chat, R.id.sendcomment);
        assertEquals("Please enter a comment", latestToast());
        type(chat, R.id.etchat, "Lobby is ready");
        click(chat, R.id.sendcomment);
        waitFor("the sent message", () -> {
            try {
                return serverChats(new JSONObject().put("groupId", TEAM)).contains("Lobby is ready");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        click(chat, R.id.refreshlay);
        waitFor("the message back from the server", () -> row(lv, "Lobby is ready") >= 0);
    }

    @Test
    public void aChatWithAPersonStartedFromThePeopleList() throws Exception {
        MessagesTabs tabs = messagesHome();
        click(tabs, R.id.newchatgroups);
        StartChat start = (StartChat) next(tabs);
        ((ViewPager) start.findViewById(R.id.viewpagerstartchat)).setCurrentItem(1);
        latestToast();
        ListView people = start.findViewById(R.id.lvusers);
        pick(people, "Kiran Das");
        ChatsConversationPage chat = (ChatsConversationPage) next(start);
        type(chat, R.id.etchat, "Can you cover the evening shift?");
        click(chat, R.id.sendcomment);
        waitFor("the sent message", () -> {
            try {
                return serverChats(new JSONObject().put("receiverId", KIRAN)).contains("Can you cover the evening shift?");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ListView lv = chat.findViewById(R.id.chatlv);
        click(chat, R.id.refreshlay);
        waitFor("the message back from the server", () -> row(lv, "Can you cover the evening shift?") >= 0);
    }

    // ------------------------------------------------------------------ groups

    @Test
    public void aGroupIsCreatedRenamedChangedAndDeleted() throws Exception {
        MessagesTabs tabs = messagesHome();
        click(tabs, R.id.newchatgroups);
        StartChat start = (StartChat) next(tabs);
        click(start, R.id.fabcreatenewgroup);
        NewGroup form = (NewGroup) next(start);
        click(form, R.id.fab_usersselected);
        assertEquals("Please enter a group name", latestToast());
        type(form, R.id.etgroupname, "Night Shift");
        ListView users = form.findViewById(R.id.lvusers_newgroup);
        pick(users, "Kiran Das");
        pick(users, "Leela Menon");
        click(form, R.id.fab_usersselected);
        assertEquals("Group created", latestToast());
        MessagesTabs home = (MessagesTabs) next(form);
        runSync();
        JSONObject group = serverGroup("Night Shift");
        assertNotNull("the server has no such group", group);
        assertTrue(group.toString(), group.getJSONArray("users").toString().contains(KIRAN)
                && group.getJSONArray("users").toString().contains(LEELA));

        // The chat list shows it once it is synced; its creator edits it from the chat's menu.
        home = (MessagesTabs) TestSupport.open(new Intent(home, MessagesTabs.class));
        pick((ListView) home.findViewById(R.id.lvchats), "Night Shift");
        ChatsConversationPage chat = (ChatsConversationPage) next(home);
        popup(chat.findViewById(R.id.dotsmenu), "Group info");
        Editgroup edit = (Editgroup) next(chat);
        type(edit, R.id.etgroupname, "Night Crew");
        click(edit, R.id.ivTick);
        waitToast("Group updated successfully");
        assertNotNull(serverGroup("Night Crew"));

        ListView members = edit.findViewById(R.id.lvusers_editgroup);
        waitFor("the members", () -> row(members, "Leela Menon") >= 0);
        assertEquals(rows(members), 3, members.getAdapter().getCount());
        shownRow(members, "Leela Menon").findViewById(R.id.rl_deleteUser).performClick();
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("User removed successfully");
        assertFalse(serverGroup("Night Crew").getJSONArray("users").toString().contains(LEELA));

        click(edit, R.id.layaddparticipants);
        AddParticipants add = (AddParticipants) next(edit);
        pick((ListView) add.findViewById(R.id.lvusers_newgroup), "Priya Shah");
        click(add, R.id.fab_usersselected);
        waitToast("Users added successfully");
        assertTrue(serverGroup("Night Crew").getJSONArray("users").toString().contains(PRIYA));

        popup(chat.findViewById(R.id.dotsmenu), "Delete group");
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("Group deleted");
        assertNull(serverGroup("Night Crew"));
    }

    // ------------------------------------------------------------------ quote an image

    @Test
    public void anImageInAChatIsAnnotatedAndQuoted() throws Exception {
        MessagesTabs tabs = messagesHome();
        pick((ListView) tabs.findViewById(R.id.lvchats), "Harbour Team");
        ChatsConversationPage chat = (ChatsConversationPage) next(tabs);
        ListView lv = chat.findViewById(R.id.chatlv);
        waitFor("the picture", () -> rows(lv).contains("Welcome to the team chat") && lv.getAdapter().getCount() >= 2);
        // Another user's picture offers "Quote" beside it.
        View picture = shownRow(lv, "Quote").findViewById(R.id.imgquoteright);
        assertTrue("no picture to quote in " + rows(lv), picture.isShown());
        picture.performClick();
        quote pad = (quote) next(chat);
        waitFor("the picture on the pad", () -> pad.findViewById(R.id.mLoadingquote).getVisibility() == View.GONE);
        draw(pad.findViewById(R.id.quotepic));
        type(pad, R.id.etqstncontent, "These flowers need water");
        click(pad, R.id.sendquote);
        assertTrue(pad.isFinishing());
        runSync();
        String stored = serverChats(new JSONObject().put("groupId", TEAM));
        assertTrue(stored, stored.contains("These flowers need water") && stored.contains("feedback"));
    }

    @Test
    public void clearingTheFilterOfTaskRecipientsListsEveryoneAgain() {
        MessagesTabs tabs = messagesHome();
        tasksTab(tabs);
        click(tabs, R.id.ivnewtask);
        NewMessage form = (NewMessage) next(tabs);
        click(form, R.id.linlayusers);
        UsersforNewmesage users = (UsersforNewmesage) next(form);
        ListView lv = users.findViewById(R.id.lvdata);
        View filter = users.findViewById(R.id.filterlayout);
        for (int pass = 0; pass < 2; pass++) {
            // The first pass ticks Housekeeping, the second unticks it again.
            click(users, R.id.botfilter);
            filter.findViewById(R.id.dept).performClick();
            shownRow(users.findViewById(R.id.lvdept), "Housekeeping").findViewById(R.id.radioButton).performClick();
            filter.findViewById(R.id.btnfilter).performClick();
            assertEquals(rows(lv), pass == 1, row(lv, "Arjun Rao") >= 0);
        }
    }

    @Test
    public void aGroupListsAnAddedMemberAsAdded() throws Exception {
        MessagesTabs tabs = messagesHome();
        ListView chats = tabs.findViewById(R.id.lvchats);
        waitFor("the group " + rows(chats), () -> row(chats, "Harbour Team") >= 0);
        // Opened as the group's info screen opens it.
        AddParticipants add = (AddParticipants) TestSupport.open(new Intent(tabs, AddParticipants.class)
                .putExtra("groupid", TEAM).putExtra("groupname", ""));
        pick((ListView) add.findViewById(R.id.lvusers_newgroup), "Kiran Das");
        click(add, R.id.fab_usersselected);
        waitToast("Users added successfully");
        String last = null;
        for (Groupmodel g : Global.trakdDB.getgroupsinChatpage()) {
            if ("Harbour Team".equals(g.getGroupname())) last = g.getLastresponse();
        }
        assertTrue(last, last.contains("added Kiran Das") && !last.contains("has left"));
    }

    @Test
    public void aChecklistPictureIsAnnotatedAndAnIssueRaisedFromIt() throws Exception {
        Activity dash = TestSupport.login("9000000001", "1111");
        // The picture of a submitted checklist, opened as the report screen opens it.
        Intent view = new Intent(dash, ImageViewActivity.class)
                .putExtra("link", Background.BLOBS + "room-101.png")
                .putExtra("locationid", new JSONObject().put("_id", "65c500000000000000000001").put("nfcTag", "HVH001").toString())
                .putExtra("type", "checklistimage");
        ImageViewActivity viewer = (ImageViewActivity) TestSupport.open(view);
        click(viewer, R.id.but_issue_im);
        quote pad = (quote) next(viewer);
        waitFor("the picture on the pad", () -> pad.findViewById(R.id.mLoadingquote).getVisibility() == View.GONE);
        draw(pad.findViewById(R.id.quotepic));
        click(pad, R.id.savephoto);
        Intent raise = shadowOf(pad).getNextStartedActivity();
        assertNotNull("no issue screen opened", raise);
        assertEquals(NewIssue.class.getName(), raise.getComponent().getClassName());
        assertEquals("true", raise.getStringExtra("GalleryImage"));
        assertTrue(new File(Uri.parse(raise.getStringExtra("imagepath")).getPath()).length() > 0);
        assertEquals("65c500000000000000000001", raise.getStringExtra("locId"));
        assertEquals("Lobby", raise.getStringExtra("locName"));
        TestSupport.open(raise);
    }

    /** A stroke over the pad. */
    static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 60, 0));
    }

    @Test
    public void aGroupSyncedWhileTheChatPickerIsOpenOpensWithItsServerId() throws Exception {
        MessagesTabs tabs = messagesHome();
        click(tabs, R.id.newchatgroups);
        StartChat start = (StartChat) next(tabs);
        click(start, R.id.fabcreatenewgroup);
        NewGroup form = (NewGroup) next(start);
        type(form, R.id.etgroupname, "Day Shift");
        pick((ListView) form.findViewById(R.id.lvusers_newgroup), "Kiran Das");
        click(form, R.id.fab_usersselected);
        MessagesTabs home = (MessagesTabs) next(form);
        click(home, R.id.newchatgroups);
        StartChat picker = (StartChat) next(home);
        runSync();
        pick((ListView) picker.findViewById(R.id.lvchats), "Day Shift");
        ChatsConversationPage chat = (ChatsConversationPage) next(picker);
        assertEquals(serverGroup("Day Shift").getString("_id"), chat.getIntent().getStringExtra("groupid"));
    }

    @Test
    public void aTaskArchivedOnTheServerIsListedAsArchived() throws Exception {
        refreshTasks(messagesHome());
        Background.push("triggerFrom", "archivemessage", "key7", "Task archived",
                "message", new JSONObject().put("_id", "65d600000000000000000001").toString());
        List<messagemodel> archived = Global.trakdDB.getMessages("archived", RAVI);
        assertEquals(1, archived.size());
        assertEquals("65d600000000000000000001", archived.get(0).getMessage_id());
    }
}
