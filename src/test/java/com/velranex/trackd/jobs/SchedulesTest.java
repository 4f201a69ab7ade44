package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velranex.trackd.Checklist.ChecklistCommentActivity;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Schedules.ScheduleFirstLayer;
import com.velranex.trackd.Schedules.ScheduleSecondLayer;
import com.velranex.trackd.Schedules.ScheduleSecondLayerNew;
import com.velranex.trackd.Schedules.Scheduleinfo;
import com.velranex.trackd.Schedules.SchedulesLocFiltered;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.reportComment.View.ReportCommentsActivity;
import com.velranex.trackd.reports.MapsActivity;
import com.velranex.trackd.reports.ReportViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Schedules by date (Morning Rounds: two slots at the lobby and the kitchen; yesterday's 6 PM
 * lobby round is the seed's report, today a kitchen round was submitted from another phone), the
 * dashboard's counts opening their checklists, a location's schedules, and checklist comments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class SchedulesTest extends JobTest {
    static final String SITE = "65c200000000000000000001";

    /** Ravi logs in after today's anytime kitchen round was submitted from his other phone. */
    static Activity home() throws Exception {
        Background.as(Background.apiKey("9000000001", "1111"), "submitReport", "siteId", SITE, "uid", "kitchen-round", "reportTypeId", "65c600000000000000000001",
                "scheduleId", "65c900000000000000000001", "slotId", "65ca00000000000000000001", "locationCode", "HVH002",
                "departmentId", "65c300000000000000000001", "time", String.valueOf(System.currentTimeMillis()),
                "customValues", new JSONArray().put(new JSONObject().put("_id", "65c700000000000000000101").put("type", "text").put("value", "Kitchen spotless")));
        return TestSupport.login("9000000001", "1111");
    }

    static String rows(Activity a, int list) {
        ListView lv = a.findViewById(list);
        TestSupport.waitFor("the list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.append(TestSupport.allText(lv.getAdapter().getView(i, null, lv))).append("\n");
        }
        return out.toString();
    }

    /** The screen of this class that the activity opens next (the scanner it opened earlier is skipped). */
    static Activity next(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        TestSupport.waitFor(cls.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return TestSupport.open(found[0]);
    }

    /** The schedule dashboard, opened from the home dashboard's checklist menu. */
    static Activity scheduleDashboard() throws Exception {
        Activity home = home();
        TestSupport.click(home, R.id.laychecklist);
        TestSupport.click(home, R.id.checklists);
        return TestSupport.next(home);
    }

    @Test
    public void theScheduleDashboardShowsEachDaysSlotsAndOpensTheirReportsAndInfo() throws Exception {
        Activity sd = scheduleDashboard();
        assertEquals(ScheduleDashboard.class, sd.getClass());
        TestSupport.waitFor("today's counts", () -> rows(sd, R.id.lvschedules).contains("1 Submitted"));
        assertTrue(rows(sd, R.id.lvschedules).startsWith("Morning Rounds\nRoom Inspection\n2 Locations\n2 times\n1 Submitted\n0 Missed\n3 Pending"));
        TestSupport.click(sd, R.id.rl_prev);
        TestSupport.waitFor("yesterday's counts", () -> rows(sd, R.id.lvschedules).contains("1 Missed"));
        assertTrue(rows(sd, R.id.lvschedules).startsWith("Morning Rounds\nRoom Inspection\n2 Locations\n2 times\n1 Submitted\n1 Missed\n2 Pending\n1 Flags"));

        shadowOf((ListView) sd.findViewById(R.id.lvschedules)).performItemClick(0);
        Activity second = TestSupport.next(sd);
        assertEquals(ScheduleSecondLayer.class, second.getClass());
        TestSupport.waitFor("the slots", () -> WorkflowsTest.screen(second).contains("Missed"));
        String s = WorkflowsTest.screen(second);
        assertTrue(s, s.contains("06:00 PM\nLobby\nRavi Kumar\n16-12-2026 06:05 PM\n1 Flag\nKitchen\nMissed".replace("16-12-2026",
                second.getIntent().getStringExtra("selDate"))));
        TestSupport.click(second, R.id.getInfolayout);
        Activity info = TestSupport.next(second);
        assertEquals(Scheduleinfo.class, info.getClass());
        assertTrue(WorkflowsTest.screen(info), WorkflowsTest.screen(info).contains("Morning Rounds\nChecklist ASSIGNED\nRoom Inspection\n"
                + "Department ASSIGNED\nHousekeeping\nLocations ASSIGNED\nLobby\nKitchen\nSchedule PLAN: DAILY\nAnytime today\n06:00 PM"));
        shadowOf((ListView) second.findViewById(R.id.lvLocations)).performItemClick(0);
        Activity report = TestSupport.next(second);
        assertEquals(ReportViewActivity.class, report.getClass());
        assertEquals("65da00000000000000000001", report.getIntent().getStringExtra("reportId"));
    }

    /**
     * The signed-in user's Housekeeping, as stored from the login, becomes a department whose id
     * holds Housekeeping's and one digit more (as 12 holds 1).
     */
    static void housekeepingBecomesALongerId() {
        Global.trakdDB.getWritableDatabase().execSQL("update currentuser set departments = replace(departments, ?, ?)",
                new Object[]{"65c300000000000000000001", "65c3000000000000000000012"});
    }

    @Test
    public void aSiteAdminFieldUserMayNotSubmitASlotWhoseDepartmentIdIsOnlyPartOfHers() throws Exception {
        Activity sites = TestSupport.login("9000000004", "4444");
        shadowOf((ListView) sites.findViewById(R.id.lvsites)).performItemClick(0);
        Activity home = TestSupport.next(sites);
        housekeepingBecomesALongerId();
        TestSupport.click(home, R.id.laychecklist);
        TestSupport.click(home, R.id.checklists);
        Activity sd = TestSupport.next(home);
        TestSupport.waitFor("today's counts", () -> rows(sd, R.id.lvschedules).contains("Pending"));
        shadowOf((ListView) sd.findViewById(R.id.lvschedules)).performItemClick(0);
        Activity second = TestSupport.next(sd);
        assertEquals(ScheduleSecondLayer.class, second.getClass());
        TestSupport.waitFor("the slots", () -> WorkflowsTest.screen(second).contains("Lobby"));
        shadowOf((ListView) second.findViewById(R.id.lvLocations)).performItemClick(0);
        assertTrue(String.valueOf(TestSupport.latestToast()), String.valueOf(TestSupport.latestToast()).startsWith("You don't have permissions"));
    }

    @Test
    public void aFieldUserMayNotSubmitASlotWhoseDepartmentIdIsOnlyPartOfHis() throws Exception {
        Activity home = TestSupport.login("9000000001", "1111");
        housekeepingBecomesALongerId();
        TestSupport.click(home, R.id.fab_checklist);
        Activity all = TestSupport.next(home);
        assertEquals(AllSchedulestoSubmit.class, all.getClass());
        ListView lv = all.findViewById(R.id.lvalldschedules);
        TestSupport.waitFor("today's schedules", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        assertTrue(TestSupport.allText(row), TestSupport.allText(row).contains("Morning Rounds"));
        row.findViewById(R.id.layparent).performClick();
        assertTrue(String.valueOf(TestSupport.latestToast()), String.valueOf(TestSupport.latestToast()).startsWith("You don't have permissions"));
    }

    @Test
    public void anArrowStepsFromTheDayPickedOnTheStrip() throws Exception {
        Activity sd = scheduleDashboard();
        TestSupport.waitFor("today's counts", () -> rows(sd, R.id.lvschedules).contains("1 Submitted\n0 Missed"));
        java.time.LocalDate today = java.time.LocalDate.now();
        int yesterday = (int) java.time.temporal.ChronoUnit.DAYS.between(today.minusMonths(1), today) - 1;
        ((android.view.ViewGroup) ((android.view.ViewGroup) sd.findViewById(R.id.calendarView)).getChildAt(0)).getChildAt(yesterday).performClick();
        TestSupport.waitFor("yesterday's counts", () -> rows(sd, R.id.lvschedules).contains("1 Missed"));
        TestSupport.click(sd, R.id.rl_next);
        TestSupport.waitFor("a day's counts", () -> rows(sd, R.id.lvschedules).contains("0 Missed"));
        assertTrue(rows(sd, R.id.lvschedules).startsWith("Morning Rounds\nRoom Inspection\n2 Locations\n2 times\n1 Submitted\n0 Missed\n3 Pending"));
    }

    @Test
    public void theDashboardsSubmittedCountOpensTodaysSubmittedChecklists() throws Exception {
        Activity home = home();
        TestSupport.waitFor("the dashboard's counts", () -> "1".equals(
                ((android.widget.TextView) home.findViewById(R.id.tvreviewpendingcount)).getText().toString()));
        TestSupport.click(home, R.id.pb);
        Activity first = TestSupport.next(home);
        assertEquals(ScheduleFirstLayer.class, first.getClass());
        assertEquals("Room Inspection\nMorning Rounds\nDaily schedule\n1 Submitted\n", rows(first, R.id.lvschedules));
        shadowOf((ListView) first.findViewById(R.id.lvschedules)).performItemClick(0);
        Activity second = TestSupport.next(first);
        assertEquals(ScheduleSecondLayerNew.class, second.getClass());
        TestSupport.waitFor("the submitted round", () -> WorkflowsTest.screen(second).contains("Today\nKitchen\nRavi Kumar"));
    }

    @Test
    public void aDepartmentsMissedListShowsYesterdaysMissedRound() throws Exception {
        Activity home = home();
        String yesterday = java.time.LocalDate.now().minusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        Activity missed = TestSupport.open(new Intent(home, ScheduleFirstLayer.class).putExtra("keyword", "missed")
                .putExtra("deptid", "65c300000000000000000001").putExtra("loadreportsapi", "true")
                .putExtra("siteid", SITE).putExtra("dateselected", yesterday));
        // Yesterday's 6 PM kitchen round went unsubmitted.
        assertEquals("Room Inspection\nMorning Rounds\nDaily schedule\n1 Missed\n", rows(missed, R.id.lvschedules));
    }

    @Test
    public void aLocationsSchedulesOpenItsChecklist() throws Exception {
        Activity home = home();
        Activity details = LocationDetailsTest.scan(home, "HVH001");
        TestSupport.click(details, R.id.btnsubmit);
        Activity filtered = next(details, SchedulesLocFiltered.class);
        assertTrue(rows(filtered, R.id.lvfilteredschedules).endsWith("Morning Rounds\nRoom Inspection\nHousekeeping\nToday\nSubmit\n"));
        ListView lv = filtered.findViewById(R.id.lvfilteredschedules);
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.layparent).performClick();
        Activity map = next(filtered, MapsActivity.class);
        TestSupport.click(map, R.id.proceed);
        Activity c = TestSupport.next(map);
        assertEquals(NewChecklist.class, c.getClass());
        assertEquals("HVH001", c.getIntent().getStringExtra("locationcode"));
        assertEquals("65ca00000000000000000001", c.getIntent().getStringExtra("slotId"));
    }

    @Test
    public void aCommentOnACommentedChecklistComesBack() throws Exception {
        Activity home = home();
        // The list shows the departments the dashboard's filter holds, which its load sets up first.
        TestSupport.waitFor("the department filter", () -> !home.getSharedPreferences("DEPTFILTER", 0)
                .getStringSet(SITE, java.util.Collections.emptySet()).isEmpty());
        TestSupport.click(home, R.id.layoutcomments);
        Activity list = TestSupport.next(home);
        assertEquals(ChecklistCommentActivity.class, list.getClass());
        assertTrue(rows(list, R.id.list), rows(list, R.id.list).startsWith("Room Inspection\nT-0998\nMeera Nair"));
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
        Activity thread = TestSupport.next(list);
        assertEquals(ReportCommentsActivity.class, thread.getClass());
        TestSupport.type(thread, R.id.etEnterCommentNew, "Tap replaced");
        TestSupport.click(thread, R.id.ivSendCommentNew);
        ReportsTest.uploadsRun();
        Activity again = TestSupport.open(new Intent(home, ChecklistCommentActivity.class).putExtra("keyword", "review"));
        TestSupport.waitFor("the new comment's author", () -> rows(again, R.id.list).contains("Ravi Kumar"));
        assertTrue(rows(again, R.id.list), rows(again, R.id.list).startsWith("Room Inspection\nT-0998\nRavi Kumar"));
    }
}
