package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Drafts.Draftslist;
import com.velranex.trackd.Drafts.NewChecklistDraft;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.AdhocLocations;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Drafts of the seed's ad hoc "Incident Walk" (Quick Check, drafts enabled, Maintenance): saved
 * from the checklist screen to the server, found in the drafts list by search and department
 * filter, resumed through the map screen (a draft kept at a location asks for its code first),
 * then discarded or submitted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class DraftsTest extends JobTest {
    static final String SITE = "65c200000000000000000001";

    static JSONArray serverDrafts(Activity a) throws Exception {
        return Background.as(new Global(a).getApikey(), "DraftList", "siteId", SITE).getJSONArray("drafts");
    }

    /**
     * The drafts an earlier test left are discarded first; then another phone of the same user
     * saved an Incident Walk draft for Housekeeping (at a location, if one is given).
     */
    static void savedElsewhere(Activity a, String observation, String locationId) throws Exception {
        JSONArray left = serverDrafts(a);
        // The dashboard stores the drafts that are left on a thread of its own; when that thread
        // writes after a draft list has stored the new draft, the new draft is gone from the table.
        String serverCount = SITE + "checklistCommentCountFromApi" + Global.getCurrTimeFormat(Global.mobtimeFormat5);
        TestSupport.waitFor("the dashboard's drafts", () -> Global.appPref.contains(serverCount));
        for (int i = 0; i < left.length(); i++) {
            String ref = left.getJSONObject(i).getString("reportRefId");
            TestSupport.waitFor("the dashboard's drafts", () -> Global.trakdDB.CheckifDraftsaved(ref));
        }
        for (int i = 0; i < left.length(); i++) {
            Background.as(new Global(a).getApikey(), "Discarddraft", "draftId", left.getJSONObject(i).getString("_id"));
        }
        Background.as(new Global(a).getApikey(), "SaveDraft", "siteId", SITE, "reportTypeId", "65c600000000000000000002",
                "scheduleId", "65c900000000000000000002", "departmentId", "65c300000000000000000001", "time", "2026-01-05T08:00:00.000Z",
                "customValues", new JSONArray().put(new JSONObject().put("_id", "65c700000000000000000201").put("type", "text")
                        .put("label", "Observation").put("value", observation))
                        .put(new JSONObject().put("_id", "65c700000000000000000202").put("type", "radio").put("label", "All OK?").put("value", "")),
                "locationId", locationId);
    }

    /** The dashboard's checklist panel, its Drafts button, and the list once the server's drafts are in. */
    static Activity draftsList(Activity home, int count) {
        TestSupport.click(home, R.id.laychecklist);
        TestSupport.click(home, R.id.drafts);
        Activity list = TestSupport.next(home);
        assertEquals(Draftslist.class, list.getClass());
        ListView rows = list.findViewById(R.id.lvdraft);
        TestSupport.waitFor("the drafts", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        return list;
    }

    /** Taps the draft at this row; the map screen's Proceed opens it in the checklist screen. */
    static Activity resume(Activity list, int k, String answer) {
        shadowOf((ListView) list.findViewById(R.id.lvdraft)).performItemClick(k);
        Activity map = TestSupport.next(list);
        TestSupport.click(map, R.id.proceed);
        Activity c = TestSupport.next(map);
        assertEquals(NewChecklistDraft.class, c.getClass());
        TestSupport.waitFor("the draft's answers", () -> WorkflowsTest.screen(c).contains("All OK?")
                && ((EditText) WorkflowsTest.answer(c, "Observation", R.id.textlayout)).getText().toString().equals(answer));
        return c;
    }

    static String rows(Activity list) {
        ListView rows = list.findViewById(R.id.lvdraft);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            out.append(TestSupport.allText(rows.getAdapter().getView(i, null, rows))).append("\n--\n");
        }
        return out.toString();
    }

    @Test
    public void aDraftIsSavedFoundInTheListResumedAndDiscarded() throws Exception {
        Activity home = TestSupport.login("9000000001", "1111");
        savedElsewhere(home, "Towels missing", "");
        TestSupport.click(home, R.id.fab_checklist);
        Activity all = TestSupport.next(home);
        assertEquals(AllSchedulestoSubmit.class, all.getClass());
        ListView schedules = all.findViewById(R.id.lvalldschedules);
        TestSupport.waitFor("today's schedules", () -> schedules.getAdapter() != null && schedules.getAdapter().getCount() > 2);
        assertTrue(TestSupport.allText(schedules.getAdapter().getView(2, null, schedules)).contains("Incident Walk"));
        schedules.getAdapter().getView(2, null, schedules).findViewById(R.id.layparent).performClick();
        Activity map = TestSupport.next(all);
        TestSupport.click(map, R.id.proceed);
        Activity c = TestSupport.next(map);
        assertEquals(NewChecklistDraft.class, c.getClass());
        TestSupport.waitFor("the questions", () -> WorkflowsTest.screen(c).contains("All OK?"));
        ((EditText) WorkflowsTest.answer(c, "Observation", R.id.textlayout)).setText("Broken railing on stairs");
        TestSupport.click(c, R.id.savedraft);
        Activity dashboard = TestSupport.next(c);
        assertEquals(NewDashboard.class, dashboard.getClass());
        assertEquals(2, serverDrafts(c).length());

        Activity list = draftsList(dashboard, 2);
        TestSupport.click(list, R.id.iv_searchicon);
        TestSupport.type(list, R.id.et_searchtext, "railing");
        TestSupport.waitFor("the search", () -> ((ListView) list.findViewById(R.id.lvdraft)).getAdapter().getCount() == 1);
        assertTrue(rows(list), rows(list).contains("Broken railing on stairs"));
        TestSupport.click(list, R.id.iv_searchcancelicon);
        TestSupport.waitFor("all drafts", () -> ((ListView) list.findViewById(R.id.lvdraft)).getAdapter().getCount() == 2);
        assertTrue(rows(list), rows(list).contains("Towels missing") && rows(list).contains("Housekeeping"));
        TestSupport.click(list, R.id.layfilter);
        android.app.Dialog filter = TestSupport.latestDialog();
        WorkflowsTest.clickText(filter.getWindow().getDecorView(), "Housekeeping");
        filter.findViewById(R.id.tvOk).performClick();
        assertEquals(1, ((ListView) list.findViewById(R.id.lvdraft)).getAdapter().getCount());
        assertTrue(rows(list), rows(list).contains("Broken railing on stairs") && rows(list).contains("Maintenance"));

        Activity draft = resume(list, 0, "Broken railing on stairs");
        shadowOf(draft).clickMenuItem(R.id.action_discard_draft);
        ((AlertDialog) TestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the dashboard", () -> draft.isFinishing());
        JSONArray left = serverDrafts(draft);
        assertEquals(1, left.length());
        assertEquals("Towels missing", left.getJSONObject(0).getJSONArray("customValues").getJSONObject(0).getString("value"));
    }

    @Test
    public void aResumedDraftIsSubmittedAndLeavesTheList() throws Exception {
        Activity home = TestSupport.login("9000000001", "1111");
        savedElsewhere(home, "Towels missing", "");
        Activity draft = resume(draftsList(home, 1), 0, "Towels missing");
        ((EditText) WorkflowsTest.answer(draft, "Observation", R.id.textlayout)).setText("Towels missing in 204");
        WorkflowsTest.clickText(WorkflowsTest.answer(draft, "All OK?", R.id.singleselectlayout), "No");
        TestSupport.click(draft, R.id.btnsubmit);
        Activity after = TestSupport.next(draft);
        assertEquals("Checklist submitted", TestSupport.latestToast());
        assertEquals(NewDashboard.class, after.getClass());
        ReportsTest.uploadsRun();
        assertEquals(0, serverDrafts(draft).length());
        JSONArray listed = Background.as(new Global(draft).getApikey(), "newgetReports", "siteId", SITE).getJSONArray("reports");
        assertEquals(1, listed.length());
        assertEquals("1", listed.getJSONObject(0).getString("flagsCount"));
        JSONObject r = Background.as(new Global(draft).getApikey(), "get_report_detail", "siteId", SITE,
                "reportId", listed.getJSONObject(0).getString("_id")).getJSONArray("report").getJSONObject(0);
        assertEquals("Towels missing in 204", r.getJSONArray("customValues").getJSONObject(0).getString("value"));
    }

    @Test
    public void aDraftOpenedFromItsNotificationOpensOnceThenTheListShows() throws Exception {
        Activity home = TestSupport.login("9000000001", "1111");
        savedElsewhere(home, "Towels missing", "");
        Intent tap = new Intent(home, Draftslist.class).putExtra("fromnotifications", "true").putExtra("siteid", SITE)
                .putExtra("refid", serverDrafts(home).getJSONObject(0).getString("reportRefId"));
        ActivityController<Draftslist> screen = Robolectric.buildActivity(Draftslist.class, tap).setup();
        Activity list = screen.get();
        TestSupport.next(list);
        // Back from the map screen: the list shows and the draft does not open again.
        screen.pause().resume();
        ListView rows = list.findViewById(R.id.lvdraft);
        TestSupport.waitFor("the drafts", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aDraftSavedAtALocationAsksForThatLocationsCodeFirst() throws Exception {
        Activity home = TestSupport.login("9000000001", "1111");
        savedElsewhere(home, "Grease on the floor", "65c500000000000000000002");
        Activity list = draftsList(home, 1);
        shadowOf((ListView) list.findViewById(R.id.lvdraft)).performItemClick(0);
        Activity map = TestSupport.next(list);
        TestSupport.click(map, R.id.proceed);
        Activity locs = TestSupport.next(map);
        assertEquals(AdhocLocations.class, locs.getClass());
        assertEquals("Kitchen", TestSupport.allText(locs.findViewById(R.id.lvlocations)));
        // The draft's one location: the scanner opens at once, expecting its code.
        Intent scanner = shadowOf(locs).getNextStartedActivity();
        assertEquals("HVH002", scanner.getStringExtra("locationCode"));
        shadowOf(locs).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("locCode", "HVH001"));
        assertEquals("Location not found\nOK", TestSupport.allText(TestSupport.latestDialog().getWindow().getDecorView()));

        shadowOf((ListView) locs.findViewById(R.id.lvlocations)).performItemClick(0);
        shadowOf(locs).receiveResult(shadowOf(locs).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("locCode", "HVH002"));
        Activity c = TestSupport.next(locs);
        assertEquals(NewChecklistDraft.class, c.getClass());
        assertEquals("HVH002", c.getIntent().getStringExtra("locationcode"));
        TestSupport.waitFor("the draft's answers", () -> WorkflowsTest.screen(c).contains("Grease on the floor"));
    }
}
