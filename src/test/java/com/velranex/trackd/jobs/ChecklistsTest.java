package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TrakdCamera.CameraActivity;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Checklist.FileDocActivity;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleLocations;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.reports.ChecklistinfoActivity;
import com.velranex.trackd.reports.MapsActivity;
import com.velranex.trackd.reports.ReportViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/**
 * A slot's checklist (Morning Rounds, Room Inspection: one question of each kind) opened from the
 * dashboard's schedule row through the map screen and the slot's location list, where the
 * location's code is scanned first. A tall screen lays out every question.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class ChecklistsTest extends JobTest {
    static final String SITE = "65c200000000000000000001";

    static String row(Activity home, int k) {
        ListView list = home.findViewById(R.id.scheduleslistview);
        TestSupport.waitFor("the schedules", () -> list.getAdapter() != null && list.getAdapter().getCount() > k);
        return TestSupport.allText(list.getAdapter().getView(k, null, list));
    }

    /** The dashboard's first slot, the map screen's Proceed, then the slot's location list. */
    static Activity locations(Activity home) {
        row(home, 0);
        shadowOf((ListView) home.findViewById(R.id.scheduleslistview)).performItemClick(0);
        Activity map = TestSupport.next(home);
        assertEquals(MapsActivity.class, map.getClass());
        TestSupport.click(map, R.id.proceed);
        Activity locs = TestSupport.next(map);
        assertEquals(ScheduleLocations.class, locs.getClass());
        ListView list = locs.findViewById(R.id.lvlocations);
        TestSupport.waitFor("the locations", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return locs;
    }

    /** Picks the location at this row, and the scanner hands back this code. */
    static void scan(Activity locs, int k, String code) {
        shadowOf((ListView) locs.findViewById(R.id.lvlocations)).performItemClick(k);
        Intent scanner = shadowOf(locs).getNextStartedActivity();
        shadowOf(locs).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("locCode", code));
    }

    static String error(Activity c, String label) {
        View e = WorkflowsTest.answer(c, label, R.id.errorTextView);
        return ((TextView) e).getText().toString();
    }

    @Test
    public void aSlotsChecklistIsScannedFilledSubmittedAndListed() throws Exception {
        Activity home = TestSupport.login("9000000001", "1111");
        assertTrue(row(home, 0), row(home, 0).contains("Morning Rounds") && row(home, 0).contains("Submit now"));
        TextView count = home.findViewById(R.id.tvreviewpendingcount);
        // The count shown once the dashboard has counted the day's reports from the server.
        TestSupport.waitFor("the day's counts", () -> Global.appPref.getAll().entrySet().stream().anyMatch(
                e -> e.getKey().contains("reviewedCount") && e.getValue().equals(count.getText().toString())));
        String pending = String.valueOf(Integer.parseInt(count.getText().toString()) + 1);
        Activity locs = locations(home);
        assertEquals("Lobby\nKitchen", TestSupport.allText(locs.findViewById(R.id.lvlocations)));
        scan(locs, 0, "HVH002");
        assertEquals("The selected Location (HVH001) does not match the scanned Location (HVH002)\nOK",
                TestSupport.allText(TestSupport.latestDialog().getWindow().getDecorView()));
        scan(locs, 0, "HVH001");
        Activity c = TestSupport.next(locs);
        assertEquals(NewChecklist.class, c.getClass());
        TestSupport.waitFor("the questions", () -> WorkflowsTest.screen(c).contains("Walkthrough video"));
        String s = WorkflowsTest.screen(c);
        assertTrue(s, s.contains("Room Inspection") && s.contains("Wear gloves while cleaning the bathroom") && s.contains("Flagged before"));

        TestSupport.click(c, R.id.btnsubmit);
        assertEquals("Question Mandatory", error(c, "Inspector remarks"));
        ((EditText) WorkflowsTest.answer(c, "Inspector remarks", R.id.textlayout)).setText("Room 101 ready");
        ((EditText) WorkflowsTest.answer(c, "Guest phone", R.id.textlayout)).setText("98x7654321");
        TestSupport.click(c, R.id.btnsubmit);
        assertEquals("Enter Valid Phone Number", error(c, "Guest phone"));
        ((EditText) WorkflowsTest.answer(c, "Guest phone", R.id.textlayout)).setText("9876543210");
        ((EditText) WorkflowsTest.answer(c, "Guest email", R.id.textlayout)).setText("guest@harbour");
        TestSupport.click(c, R.id.btnsubmit);
        assertEquals("Enter Valid Email", error(c, "Guest email"));
        ((EditText) WorkflowsTest.answer(c, "Guest email", R.id.textlayout)).setText("guest@harbour.example");

        ((EditText) WorkflowsTest.answer(c, "Room temperature (C)", R.id.numberlayout)).setText("22");
        ((EditText) WorkflowsTest.answer(c, "Detailed notes", R.id.longtextlayout)).setText("Fresh linen on the bed");
        ((EditText) WorkflowsTest.answer(c, "Electricity meter", R.id.meterreadinglayout)).setText("1520");
        WorkflowsTest.clickText(WorkflowsTest.answer(c, "Is the room clean?", R.id.singleselectlayout), "Yes");
        WorkflowsTest.clickText(WorkflowsTest.answer(c, "Items checked", R.id.checkboxgrouplayout), "Bath");
        WorkflowsTest.answer(c, "Overall condition", R.id.dropdownlayout).performClick();
        shadowOf((android.app.AlertDialog) TestSupport.latestDialog()).clickOnItem(0);
        WorkflowsTest.pickDates(c, "Last deep clean", "Next service due");
        RatingBar rating = (RatingBar) WorkflowsTest.answer(c, "Guest readiness", R.id.ratingBar);
        for (int i = 0; i < 4; i++) {
            rating.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // The scanner, the camera, the signature pad and the location screen hand back their results.
        WorkflowsTest.clickText(WorkflowsTest.answer(c, "Scan asset tag", R.id.ll_scancode), "Scan code");
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("locCode", "AST-42"));
        ((ViewGroup) ((ViewGroup) WorkflowsTest.answer(c, "Room photo", R.id.picturelayout)).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(WorkflowsTest.file(c, "room.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF})));
        WorkflowsTest.answer(c, "Supervisor signature", R.id.qt_signature).performClick();
        ((android.app.AlertDialog) TestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Background.idle();
        WorkflowsTest.answer(c, "Capture location", R.id.fieldValue).performClick();
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("Latitude", 18.922).putExtra("Longitude", 72.8258).putExtra("fieldid", "65c700000000000000000115"));
        ((ViewGroup) ((ViewGroup) WorkflowsTest.answer(c, "Walkthrough video", R.id.picturelayout)).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(WorkflowsTest.file(c, "walk.mp4", "video".getBytes(StandardCharsets.US_ASCII))));
        assertTrue(WorkflowsTest.screen(c), WorkflowsTest.screen(c).contains("AST-42") && WorkflowsTest.screen(c).contains("18.922"));

        TestSupport.click(c, R.id.btnsubmit);
        Activity after = TestSupport.next(c);
        assertEquals("Checklist submitted", TestSupport.latestToast());
        assertEquals(NewDashboard.class, after.getClass());
        ReportsTest.uploadsRun();
        // The upload makes the dashboard reload the day's reports from the server; a dashboard
        // opened after that reload has stored them counts from them.
        String day = SITE + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5);
        TestSupport.waitFor("the reloaded reports", () -> Global.appPref.getString(day, "1").contains("HVH001"));
        Activity again = TestSupport.open(new Intent(after, NewDashboard.class));
        TestSupport.waitFor("the count", () -> ((TextView) again.findViewById(R.id.tvreviewpendingcount)).getText().toString().equals(pending));

        String key = new Global(c).getApikey();
        JSONArray listed = Background.as(key, "newgetReports", "siteId", SITE).getJSONArray("reports");
        JSONObject lobby = listed.getJSONObject(0).getString("locationCode").equals("HVH001") ? listed.getJSONObject(0) : listed.getJSONObject(1);
        assertEquals("HVH001", lobby.getString("locationCode"));
        JSONObject r = Background.as(key, "get_report_detail", "siteId", SITE, "reportId", lobby.getString("_id"))
                .getJSONArray("report").getJSONObject(0);
        String[] sent = {"Room 101 ready", "22", "Yes", "[\"Bath\"]", "Good", "15 Jan 2026", "02 Feb 2026, 10:30 AM", "Fresh linen on the bed",
            "room.jpg", "sign_", "AST-42", "{\"currentReading\":\"1520\",\"previousReading\":\"1490\"}", "4.0", "", "18.922,72.8258", "", ".mp4", "9876543210", "guest@harbour.example"};
        JSONArray values = r.getJSONArray("customValues");
        for (int i = 0; i < sent.length; i++) {
            assertTrue(values.getJSONObject(i).toString(), values.getJSONObject(i).get("value").toString().contains(sent[i]));
        }
        // The report view shows the option and the reading; its list is scrolled to the meter's row.
        Global.siteidfrommultisite = SITE;
        Activity view = TestSupport.open(new Intent(c, ReportViewActivity.class).putExtra("reportId", r.getString("_id")));
        TestSupport.waitFor("the report", () -> ReportsTest.row(view, "Overall condition") != null);
        assertEquals("Good", ((TextView) ReportsTest.row(view, "Overall condition").findViewById(R.id.tv_ans)).getText().toString());
        // The scroll is asked again on each try, as a later load of the report redraws the list from the top.
        TestSupport.waitFor("the meter's row", () -> {
            ((RecyclerView) view.findViewById(R.id.rc_report)).scrollToPosition(11);
            return ReportsTest.row(view, "Electricity meter") != null;
        });
        assertEquals("1520", ((TextView) ReportsTest.row(view, "Electricity meter").findViewById(R.id.tv_ans)).getText().toString());
    }

    @Test
    public void photosADocumentAndACommentAreAttachedToAnAnswer() throws Exception {
        Activity locs = locations(TestSupport.login("9000000001", "1111"));
        scan(locs, 1, "HVH002");
        Activity c = TestSupport.next(locs);
        TestSupport.waitFor("the questions", () -> WorkflowsTest.screen(c).contains("Walkthrough video"));
        TestSupport.click(c, R.id.im_checklistinfoIcon);
        Activity info = TestSupport.next(c);
        assertEquals(ChecklistinfoActivity.class, info.getClass());
        assertTrue(WorkflowsTest.screen(info), WorkflowsTest.screen(info).contains("Room Inspection\nDaily room readiness checks\nSchedule\nMorning Rounds")
                && WorkflowsTest.screen(info).contains("Housekeeping\nSite: \nHarbour View Hotel\nLocations assigned: \nLobby\nKitchen"));

        ((EditText) WorkflowsTest.answer(c, "Inspector remarks", R.id.textlayout)).setText("Tap leaking");
        WorkflowsTest.answer(c, "Inspector remarks", R.id.qt_attachheader).performClick();
        ViewGroup slots = (ViewGroup) WorkflowsTest.answer(c, "Inspector remarks", R.id.qt_attachslots);
        slots.getChildAt(0).performClick();
        shadowOf((android.app.AlertDialog) TestSupport.latestDialog()).clickOnItem(0);
        Intent camera = shadowOf(c).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(c).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(WorkflowsTest.file(c, "tap.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF})));
        slots.getChildAt(1).performClick();
        shadowOf((android.app.AlertDialog) TestSupport.latestDialog()).clickOnItem(1);
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(WorkflowsTest.file(c, "invoice.pdf", "%PDF-1.4 invoice".getBytes(StandardCharsets.US_ASCII))));
        ((EditText) WorkflowsTest.answer(c, "Inspector remarks", R.id.qt_attcomment)).setText("Plumber called");
        assertTrue(TestSupport.allText(slots), TestSupport.allText(slots).startsWith("tap.jpg"));
        TestSupport.click(c, R.id.btnsubmit);
        TestSupport.next(c);
        ReportsTest.uploadsRun();

        String key = new Global(c).getApikey();
        JSONArray listed = Background.as(key, "newgetReports", "siteId", SITE).getJSONArray("reports");
        JSONObject r = Background.as(key, "get_report_detail", "siteId", SITE, "reportId", listed.getJSONObject(listed.length() - 1).getString("_id"))
                .getJSONArray("report").getJSONObject(0);
        JSONObject remarks = r.getJSONArray("customValues").getJSONObject(0);
        assertEquals("Plumber called", remarks.getString("attComment"));
        JSONArray files = remarks.getJSONArray("attImage");
        assertEquals(2, files.length());
        assertEquals(3, Background.download(files.getString(0)).length);
        assertEquals("%PDF-1.4 invoice", new String(Background.download(files.getString(1)), StandardCharsets.US_ASCII));

        // The submitted report shows the attached document, which opens in the document viewer.
        Global.siteidfrommultisite = SITE;
        Activity view = TestSupport.open(new Intent(c, ReportViewActivity.class).putExtra("reportId", r.getString("_id")));
        TestSupport.waitFor("the report", () -> ReportsTest.row(view, "Inspector remarks") != null);
        ReportsTest.row(view, "Inspector remarks").findViewById(R.id.attphotoView2).performClick();
        Activity doc = TestSupport.next(view);
        assertEquals(FileDocActivity.class, doc.getClass());
        assertEquals(files.getString(1), doc.getIntent().getStringExtra("link"));
        String shown = shadowOf((android.webkit.WebView) doc.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(shown, shown.endsWith(java.net.URLEncoder.encode(files.getString(1), "UTF-8")));
    }
}
