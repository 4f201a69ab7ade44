package com.velranex.trackd.jobs;

import static com.velranex.trackd.TestSupport.allText;
import static com.velranex.trackd.TestSupport.click;
import static com.velranex.trackd.TestSupport.latestDialog;
import static com.velranex.trackd.TestSupport.latestToast;
import static com.velranex.trackd.TestSupport.next;
import static com.velranex.trackd.TestSupport.type;
import static com.velranex.trackd.TestSupport.waitFor;
import static com.velranex.trackd.jobs.IssuesTest.answer;
import static com.velranex.trackd.jobs.IssuesTest.dialogList;
import static com.velranex.trackd.jobs.IssuesTest.find;
import static com.velranex.trackd.jobs.IssuesTest.photo;
import static com.velranex.trackd.jobs.IssuesTest.pick;
import static com.velranex.trackd.jobs.IssuesTest.rows;
import static com.velranex.trackd.jobs.IssuesTest.serverIssue;
import static com.velranex.trackd.jobs.IssuesTest.serverIssues;
import static com.velranex.trackd.jobs.IssuesTest.sync;
import static com.velranex.trackd.jobs.IssuesTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.velranex.trackd.Issues.MyIssues;
import com.velranex.trackd.R;
import com.velranex.trackd.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The conversation on an issue: the assignee comments (also with a photo), accepts it, moves its
 * due date, changes its status, reassigns it and shares its link; each change comes back from
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueConversationTest extends JobTest {

    /** Waits until the screen shows the issue as the server has it now. */
    static void loaded(Activity conv, String what, java.util.function.BooleanSupplier also) {
        waitFor(what, () -> ((TextView) conv.findViewById(R.id.issuetitle)).getText().length() > 0 && also.getAsBoolean());
    }

    static String chat(Activity conv) {
        return rows((ListView) conv.findViewById(R.id.chat_list_view));
    }

    static void reload(Activity conv) {
        ((TextView) conv.findViewById(R.id.issuetitle)).setText("");
        ((com.velranex.trackd.Issues.IssueConversation) conv).loadIssues();
    }

    @Test
    public void theAssigneeConversesOnAnIssueAndEachChangeComesBackFromTheServer() throws Exception {
        Activity dash = TestSupport.login("9000000001", "1111");
        click(dash, R.id.layissues);
        Activity issues = next(dash);
        pick(tab(issues, MyIssues.class), "Leaking tap in kitchen");
        Activity conv = next(issues);
        loaded(conv, "the issue", () -> chat(conv).contains("Please check before the evening service"));
        String id = find(serverIssues("getMyIssues"), "title", "Leaking tap in kitchen").getString("id");
        assertEquals("Kitchen", ((TextView) conv.findViewById(R.id.location)).getText().toString());

        // Comment: an empty one is refused; a written one is stored offline, synced and listed.
        click(conv, R.id.sendcomment);
        assertEquals("Please enter a comment", latestToast());
        type(conv, R.id.editText, "The washer needs replacing");
        click(conv, R.id.sendcomment);
        assertTrue(chat(conv).contains("The washer needs replacing"));
        // A photo from the camera screen.
        click(conv, R.id.takepic);
        answer(conv, new Intent().setData(photo("tap.png")));
        sync();
        String reviews = serverIssue(id).getJSONArray("reviews").toString();
        assertTrue(reviews, reviews.contains("The washer needs replacing") && reviews.contains("tap.png"));
        reload(conv);
        loaded(conv, "the comment from the server", () -> chat(conv).contains("The washer needs replacing"));

        // The due date can't move before the issue is accepted.
        shadowOf(conv).clickMenuItem(R.id.change_duedate);
        assertEquals("Please Accept Issue Before changing due date", latestToast());
        // Accept.
        assertEquals(View.VISIBLE, conv.findViewById(R.id.acceptLayout).getVisibility());
        click(conv, R.id.acceptIssue);
        waitFor("the accepted issue", () -> conv.findViewById(R.id.assignorchange).getVisibility() == View.VISIBLE
                && conv.findViewById(R.id.acceptLayout).getVisibility() == View.GONE);
        assertTrue(serverIssue(id).getBoolean("isAccepted"));

        // Due date: three days on.
        shadowOf(conv).clickMenuItem(R.id.change_duedate);
        AlertDialog dateDialog = (AlertDialog) latestDialog();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 3);
        ((DatePicker) dateDialog.findViewById(R.id.datePicker1)).updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String day = new java.text.SimpleDateFormat("dd-MM-yyyy").format(due.getTime());
        waitFor("the new due date", () -> ((TextView) conv.findViewById(R.id.duedate)).getText().toString().equals(day));
        assertEquals(day, serverIssue(id).getString("duedate"));

        // Status: Completed, with a comment.
        click(conv, R.id.quickaction2);
        pick(dialogList(), "Completed");
        Dialog commentDialog = latestDialog();
        ((TextView) commentDialog.findViewById(R.id.comment)).setText("Washer replaced");
        commentDialog.findViewById(R.id.submit).performClick();
        waitFor("the new status", () -> ((TextView) conv.findViewById(R.id.status)).getText().toString().equals("Completed"));
        assertEquals("Completed", serverIssue(id).getString("statusLabel"));

        // Reassign to Priya of Housekeeping.
        click(conv, R.id.quickaction1);
        Dialog assign = latestDialog();
        assign.findViewById(R.id.assigndeptlayout).performClick();
        pick(dialogList(), "Housekeeping");
        assign.findViewById(R.id.assignliclayout).performClick();
        pick(dialogList(), "Priya");
        assign.findViewById(R.id.submit).performClick();
        waitFor("the new assignee", () -> ((TextView) conv.findViewById(R.id.assignedto)).getText().toString().startsWith("Priya"));
        JSONObject now = serverIssue(id);
        assertEquals("Housekeeping", now.getJSONObject("department").getString("name"));
        assertTrue(now.getJSONObject("assigned").getString("name").startsWith("Priya"));

        // Share: the text goes to the messaging app with the issue's link.
        shadowOf(conv).clickMenuItem(R.id.share_issue);
        Intent share = shadowOf(conv).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Leaking tap in kitchen") && text.contains("?issueId=" + id));
        assertTrue(allText(conv.getWindow().getDecorView()).contains("Housekeeping"));
    }
}
