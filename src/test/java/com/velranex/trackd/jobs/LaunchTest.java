package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Drafts.NewChecklistDraft;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.reports.MapsActivity;
import com.velranex.trackd.reports.ReportViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalTime;

/** The launcher (Splash): a plain launch, links to an issue, report or draft, and checklist reminders. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends JobTest {

    static final String SITE1 = "65c200000000000000000001";
    static final String ISSUE = "65d900000000000000000001";
    static final String REPORT = "65da00000000000000000001";
    static final String ROUNDS = "65c900000000000000000001";
    static final String WALK = "65c900000000000000000002";

    static Activity splash(Intent intent) {
        return Robolectric.buildActivity(Splash.class, intent.setClass(RuntimeEnvironment.getApplication(), Splash.class)).setup().get();
    }

    static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.issues.example/?" + query));
    }

    static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void plainLaunchOpensTheLoginAfterItsDelay() {
        Activity splash = splash(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull("nothing before the delay", started(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(PinPhoneLogin.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void linksOpenTheirScreenOnlyForALoggedInUser() throws Exception {
        // Logged out: the login screen at once.
        Activity out = splash(link("issueId=" + ISSUE + "&loadSiteId=" + SITE1));
        assertEquals(PinPhoneLogin.class.getName(), started(out));

        TestSupport.login("9000000001", "1111");

        Intent issue = shadowOf(splash(link("issueId=" + ISSUE + "&loadSiteId=" + SITE1))).getNextStartedActivity();
        assertEquals(IssueConversation.class.getName(), issue.getComponent().getClassName());
        assertEquals(ISSUE, issue.getStringExtra("issueId"));
        Activity conversation = TestSupport.open(issue);
        TestSupport.waitFor("the issue to load", () -> TestSupport.allText(conversation.getWindow().getDecorView()).contains("Leaking tap in kitchen"));

        Intent report = shadowOf(splash(link("reportId=" + REPORT + "&loadSiteId=" + SITE1))).getNextStartedActivity();
        assertEquals(ReportViewActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(REPORT, report.getStringExtra("reportId"));
        assertEquals("true", report.getStringExtra("deeplink"));

        // A draft saved on the server for the user's ad hoc schedule.
        JSONObject draft = new JSONObject().put("apiKey", SessionTest.apiKey()).put("scheduleId", WALK)
                .put("reportTypeId", "65c600000000000000000002").put("siteId", SITE1)
                .put("customValues", new JSONArray().put(new JSONObject().put("_id", "65c700000000000000000201").put("value", "Wet floor")));
        String draftId = Background.post("SaveDraft", draft).getString("_id");
        Intent open = shadowOf(splash(link("draftId=" + draftId + "&scheduleId=" + WALK))).getNextStartedActivity();
        assertEquals(NewChecklistDraft.class.getName(), open.getComponent().getClassName());
        assertEquals(draftId, open.getStringExtra("draftId"));
        assertEquals("old", open.getStringExtra("drafttype"));
        // A draft link without its schedule is refused with a message.
        splash(link("draftId=" + draftId));
        assertEquals("Unable to get ScheduleInfo.Please contact your Super Admin", TestSupport.latestToast());
    }

    /** The extras of a checklist reminder, as Global.setReminder puts them on its notification. */
    static Intent reminder(String timeStr, Integer expiryMinutes) {
        Intent i = new Intent().putExtra("schedulenotification", "true").putExtra("scheduleId", ROUNDS)
                .putExtra("slotId", "65ca00000000000000000002").putExtra("deptId", "65c300000000000000000001")
                .putExtra("reportTypeId", "65c600000000000000000001").putExtra("reportname", "Room Inspection")
                .putExtra("schedulename", "Morning Rounds").putExtra("timeStr", timeStr).putExtra("locationpresent", "true");
        if (expiryMinutes != null) {
            i.putExtra("isDailyExpiry", expiryMinutes.intValue());
        }
        return i;
    }

    @Test
    public void aReminderOpensItsChecklistUnlessItsWindowHasPassed() throws InterruptedException {
        TestSupport.login("9000000001", "1111");

        Activity reminded = splash(reminder("06:00 PM", null));
        Intent checklist = shadowOf(reminded).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), checklist.getComponent().getClassName());
        assertTrue("the splash closes behind the checklist", reminded.isFinishing());
        slotmodel slot = (slotmodel) checklist.getSerializableExtra("slotmodel");
        assertEquals(ROUNDS, slot.getScheduleid());
        assertEquals("65ca00000000000000000002", slot.getSlotid());

        // A slot at midnight with a one-minute window has closed by now (past 00:01).
        while (LocalTime.now().isBefore(LocalTime.of(0, 1))) {
            Thread.sleep(1000);
        }
        Activity expired = splash(reminder("12:00 AM", 1));
        assertEquals("Checklist is Expired", TestSupport.latestToast());
        assertEquals(NewDashboard.class.getName(), started(expired));
    }
}
