package com.velranex.trackd.jobs;

import static com.velranex.trackd.TestSupport.allText;
import static com.velranex.trackd.TestSupport.click;
import static com.velranex.trackd.TestSupport.latestDialog;
import static com.velranex.trackd.TestSupport.login;
import static com.velranex.trackd.TestSupport.next;
import static com.velranex.trackd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Documents.DocsViewer;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Issues.LocationDetails.Location_Details;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Checklist.ChecklistCommentActivity;
import com.velranex.trackd.Schedules.ScheduleFirstLayer;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.Workflow.View.NewWorkflow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The field user's dashboard: today's counts and slots from the server and the local schedules,
 * each kind of row opening its screen, and the issues, messages and documents tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends JobTest {
    static final String SITE = "65c200000000000000000001";

    /** Ravi's dashboard with today's slots listed. */
    static Activity dashboard() {
        Activity dash = login("9000000001", "1111");
        ListView slots = dash.findViewById(R.id.scheduleslistview);
        waitFor("today's slots", () -> slots.getAdapter() != null && IssuesTest.rows(slots).contains("Morning Rounds"));
        return dash;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String opened(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void countsAndTodaysSlotsComeFromTheServerAndATileOpensItsList() {
        Activity first = dashboard();
        // The comment count is the server's, stored from the draft list reply; the dashboard's count
        // of the day's reports reads it, and when it reads before that reply and shows after it, the
        // dashboard shows 0 until it counts again. A dashboard opened once it is stored counts from it.
        String serverCount = SITE + "checklistCommentCountFromApi" + Global.getCurrTimeFormat(Global.mobtimeFormat5);
        waitFor("the server's comment count", () -> Global.appPref.contains(serverCount));
        Activity dash = TestSupport.open(new Intent(first, NewDashboard.class));
        // Yesterday's report carries Meera's review comment (a count the server gives); one schedule is due.
        waitFor("the day's counts", () -> text(dash, R.id.tvcommentscount).equals("1") && text(dash, R.id.tvschedulescount).equals("1"));
        // Nothing is missed or flagged yet.
        assertEquals("0", text(dash, R.id.tvmissedcount));
        assertEquals("0", text(dash, R.id.tvflagscount));
        for (int[] tile : new int[][]{{R.id.layoutmissed, 0}, {R.id.layoutflags, 1}, {R.id.layoutreviewpending, 2}, {R.id.pb, 3}}) {
            click(dash, tile[0]);
            Intent list = shadowOf(dash).getNextStartedActivity();
            assertEquals(ScheduleFirstLayer.class.getName(), list.getComponent().getClassName());
            assertEquals(new String[]{"missed", "flags", "review", "submitted"}[tile[1]], list.getStringExtra("keyword"));
        }
        click(dash, R.id.layoutcomments);
        Activity comments = next(dash);
        assertEquals(ChecklistCommentActivity.class, comments.getClass());
    }

    @Test
    public void eachRowOpensItsScreenAndALaterSlotIsNotYetDue() throws Exception {
        String ravi = Background.apiKey("9000000001", "1111");
        Background.as(ravi, "SaveDraft", "siteId", SITE, "scheduleId", "65c900000000000000000002",
                "reportTypeId", "65c600000000000000000002", "departmentId", "65c300000000000000000002",
                "customValues", new JSONArray(), "time", "2026-01-05T08:00:00.000Z");
        JSONObject raised = Background.as(Background.apiKey("9000000006", "6666"), "workflows/submit", "siteId", SITE,
                "structure", new JSONObject().put("_id", "65d000000000000000000001"), "stepId", "65d100000000000000000001",
                "questions", new JSONArray().put(new JSONObject().put("_id", "65d200000000000000000001").put("type", "text").put("values", "Door jammed")),
                "departmentId", "65c300000000000000000001", "toUserId", "65c400000000000000000001", "time", "2026-01-05T08:00:00.000Z");
        Activity dash = dashboard();
        ListView slots = dash.findViewById(R.id.scheduleslistview);
        waitFor("the draft and workflow rows", () -> IssuesTest.rows(slots).contains("Maintenance Request") && IssuesTest.rows(slots).contains("Incident Walk"));

        IssuesTest.pick(slots, "Maintenance Request");
        Intent workflow = shadowOf(dash).getNextStartedActivity();
        assertEquals(NewWorkflow.class.getName(), workflow.getComponent().getClassName());
        assertEquals(raised.getString("_id"), workflow.getStringExtra("workflowInstanceId"));

        IssuesTest.pick(slots, "Incident Walk");
        Intent draft = shadowOf(dash).getNextStartedActivity();
        assertTrue(draft.hasExtra("draftmodel"));

        IssuesTest.pick(slots, "Submit now");
        Intent checklist = shadowOf(dash).getNextStartedActivity();
        assertTrue(checklist.hasExtra("slotmodel"));

        // The evening slot, moved to later in this hour (the list shows the slots of the hour
        // around now), is listed but not yet due.
        int soon = (Global.getCurrentTimeinseconds() + Global.getCurrentHourTimeinsecondsplusonehour()) / 2;
        Global.trakdDB.getWritableDatabase().execSQL("update slots set timeinseconds = ? where slotid = ?",
                new Object[]{String.valueOf(soon), "65ca00000000000000000002"});
        TestSupport.click(dash, R.id.layrefresh);
        waitFor("the evening slot", () -> IssuesTest.rows(slots).contains("Submit after"));
        IssuesTest.pick(slots, "Submit after");
        assertEquals(null, opened(dash));
        String shown = allText(latestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("mins"));
    }

    @Test
    public void theTabsListMyIssuesMessagesAndDocuments() {
        Activity dash = dashboard();
        ListView list = dash.findViewById(R.id.mainlistview);
        click(dash, R.id.layouttabopenissues);
        waitFor("my issues", () -> IssuesTest.rows(list).contains("Leaking tap in kitchen"));
        assertTrue(IssuesTest.rows(list), IssuesTest.rows(list).contains("Due today"));
        assertEquals("1", text(dash, R.id.tvopeniscount));
        IssuesTest.pick(list, "Leaking tap in kitchen");
        Intent issue = shadowOf(dash).getNextStartedActivity();
        assertEquals(IssueConversation.class.getName(), issue.getComponent().getClassName());
        assertEquals("65d900000000000000000001", issue.getStringExtra("issueId"));

        click(dash, R.id.layouttabMessages);
        waitFor("my messages", () -> IssuesTest.rows(list).contains("Is the lobby ready for the evening event?"));
        assertEquals("1", text(dash, R.id.tvapprovalcount));

        click(dash, R.id.layouttabdocuments);
        waitFor("the documents not yet viewed", () -> IssuesTest.rows(list).contains("Hygiene Basics"));
        waitFor("the documents count", () -> text(dash, R.id.tvdocscount).equals("3"));
        // A document opens in the viewer; leaving it sends the viewed receipt.
        IssuesTest.pick(list, "Hygiene Basics");
        Intent open = shadowOf(dash).getNextStartedActivity();
        assertEquals(DocsViewer.class.getName(), open.getComponent().getClassName());
        ActivityController<DocsViewer> viewer = Robolectric.buildActivity(DocsViewer.class, open).setup();
        viewer.get().onBackPressed();
        viewer.pause().stop().destroy();
        String apiKey = Global.loginPref.getString("apikey", "");
        waitFor("the viewed receipt", () -> DocumentsTest.viewedBy(apiKey, "65cc00000000000000000002").length() == 1);
    }

    /** The shift button, the scanner it opens answered with a location code. */
    static void shiftScan(Activity dash, String code) {
        click(dash, R.id.fab_shift);
        IssuesTest.answer(dash, new Intent().putExtra("locCode", code));
    }

    @Test
    public void aShiftStartsAndStopsAtAScannedLocationAndIsSynced() {
        Activity dash = dashboard();
        shiftScan(dash, "XYZ999");
        String error = allText(latestDialog().getWindow().getDecorView());
        assertTrue(error, error.contains("XYZ999"));
        assertEquals(0, Global.trakdDB.getShiftData().size());

        shiftScan(dash, "HVH001");
        waitFor("the shift record", () -> Global.trakdDB.getShiftData().size() == 1 || !server.uploaded("shifts").isEmpty());
        assertTrue(text(dash, R.id.tv_shiftInfod), text(dash, R.id.tv_shiftInfod).startsWith(dash.getString(R.string.startedshiftat)));
        assertEquals(1, Background.alarmsFor(com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent.UserTrackJobIntentReceiver.class).size());
        Background.runJobs();
        String txn = Global.loginPref.getString("txnid", "");
        waitFor("the shift upload", () -> server.uploaded("shifts").toString().contains(txn));
        assertTrue(server.uploaded("shifts").toString(), server.uploaded("shifts").toString().contains("65c500000000000000000001"));

        shiftScan(dash, "HVH002");
        waitFor("the stop", () -> text(dash, R.id.tv_shiftInfod).startsWith(dash.getString(R.string.stoppedshiftat)));
        Background.runJobs();
        waitFor("the stop upload", () -> server.uploaded("shifts").size() == 2);
    }

    @Test
    public void withAutomaticTimeOffTheShiftAsksForItFirst() {
        Activity dash = dashboard();
        android.provider.Settings.Global.putInt(dash.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0);
        click(dash, R.id.fab_shift);
        for (android.content.Intent i; (i = shadowOf(dash).getNextStartedActivity()) != null; ) {
            assertTrue(i.toString(), !i.getComponent().getClassName().endsWith("BarcodeScannerActivity"));
        }
        String shown = allText(latestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("automatic date & time"));
        android.provider.Settings.Global.putInt(dash.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
    }

    @Test
    public void aScannedQrCodeOrNfcTagOpensItsLocationAndAnUnknownCodeIsNotFound() {
        Activity dash = dashboard();
        click(dash, R.id.fab_scanqrnfc);
        IssuesTest.answer(dash, new Intent().putExtra("locCode", "XYZ999"));
        assertTrue(opened(dash).endsWith("BarcodeScannerActivity"));
        assertEquals(null, opened(dash));
        String shown = allText(latestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Location not found(XYZ999)"));

        ((com.velranex.trackd.Activities.NewDashboard) dash).onNewIntent(new Intent(android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED,
                android.net.Uri.parse("https://trakd.example/l?lc=HVH002")));
        Activity details = next(dash);
        assertEquals(Location_Details.class, details.getClass());
        assertTrue(allText(details.getWindow().getDecorView()).contains("Kitchen"));
    }
}
