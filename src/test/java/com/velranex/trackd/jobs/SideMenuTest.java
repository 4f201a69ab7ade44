package com.velranex.trackd.jobs;

import static com.velranex.trackd.TestSupport.allText;
import static com.velranex.trackd.TestSupport.click;
import static com.velranex.trackd.TestSupport.latestDialog;
import static com.velranex.trackd.TestSupport.latestToast;
import static com.velranex.trackd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velranex.trackd.Activities.ChangePin;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.BeatPatrol.BeatLocations;
import com.velranex.trackd.Documents.Sections;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.Menu.OldMainMenu;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.Notifications.NotificationSettingsActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.Workflow.View.NewWorkflow;
import com.velranex.trackd.reports.ReportViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The side menu of the dashboard: what each role sees and the screen each entry opens, the
 * search by ID, and the department filter of the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends JobTest {
    static View menu(Activity dash) {
        return dash.findViewById(R.id.id_container_menu);
    }

    static Intent tap(Activity dash, int id) {
        menu(dash).findViewById(id).performClick();
        TestSupport.latestToast();
        return shadowOf(dash).getNextStartedActivity();
    }

    @Test
    public void eachEntryOpensItsScreenForTheRolesThatMaySeeIt() {
        Activity dash = DashboardTest.dashboard();
        assertEquals("Ravi Kumar\nHarbour View Hotel\nDashboard\nSchedules\nGallery\nMessages\nIssues\nSearch by ID\nBeat patrol\nDocuments\nChange PIN\nSupport\nNotification settings",
                allText(menu(dash)).split("\nv1")[0]);
        Object[][] entries = {{R.id.laychecklist, ScheduleDashboard.class}, {R.id.laymsgs, MessagesTabs.class},
                {R.id.layissues, IssuesListActivity.class}, {R.id.laybeat, BeatLocations.class}, {R.id.laydocuments, Sections.class},
                {R.id.laypin, ChangePin.class}, {R.id.laynotificationSettings, NotificationSettingsActivity.class}};
        for (Object[] e : entries) {
            Intent opened = tap(dash, (Integer) e[0]);
            assertEquals(((Class<?>) e[1]).getName(), opened == null ? null : opened.getComponent().getClassName());
        }
        Intent mail = tap(dash, R.id.laysupport);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A field user may not open the gallery.
        assertEquals(null, tap(dash, R.id.laygallery));
        String refused = allText(latestDialog().getWindow().getDecorView());
        assertTrue(refused, refused.contains("You don't have permission to view this"));
    }

    @Test
    public void theOldMenuOpensTheChecklistsAndLogsOut() {
        Activity dash = DashboardTest.dashboard();
        Activity menu = TestSupport.open(new Intent(dash, OldMainMenu.class));
        click(menu, R.id.checklist);
        Intent checklists = shadowOf(menu).getNextStartedActivity();
        assertEquals(ScheduleDashboard.class.getName(), checklists.getComponent().getClassName());
        TestSupport.open(checklists);
        menu = TestSupport.open(new Intent(dash, OldMainMenu.class));
        click(menu, R.id.logout);
        assertEquals(PinPhoneLogin.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("no", dash.getSharedPreferences("LoginPrefs", 0).getString("apikey", ""));
    }

    static Intent search(Activity dash, String id) {
        menu(dash).findViewById(R.id.laybyid).performClick();
        Dialog d = latestDialog();
        ((EditText) d.findViewById(R.id.etId)).setText(id);
        d.findViewById(R.id.tvOk).performClick();
        return shadowOf(dash).getNextStartedActivity();
    }

    @Test
    public void searchByIdOpensTheIssueReportOrWorkflow() {
        Activity dash = DashboardTest.dashboard();
        Intent issue = search(dash, "s-0999");
        assertEquals(IssueConversation.class.getName(), issue.getComponent().getClassName());
        Activity conversation = TestSupport.open(issue);
        waitFor("the issue", () -> allText(conversation.getWindow().getDecorView()).contains("Leaking tap in kitchen"));

        Intent report = search(dash, "T-0998");
        assertEquals(ReportViewActivity.class.getName(), report.getComponent().getClassName());
        Activity view = TestSupport.open(report);
        waitFor("the report", () -> allText(view.getWindow().getDecorView()).contains("All good except the bathroom tap"));

        Intent workflow = search(dash, "W-9999");
        assertEquals(NewWorkflow.class.getName(), workflow.getComponent().getClassName());
        TestSupport.open(workflow);
        waitFor("the refusal", () -> "Invalid Workflow Reference ID".equals(latestToast()));

        assertEquals(null, search(dash, "X-1"));
        assertEquals("Invalid ID", latestToast());
    }

    static Dialog untickHousekeeping(Activity dash) {
        click(dash, R.id.laydeptfilter);
        Dialog d = latestDialog();
        LinearLayout depts = d.findViewById(R.id.parent);
        for (int i = 0; i < depts.getChildCount(); i++) {
            CheckBox box = (CheckBox) ((LinearLayout) depts.getChildAt(i)).getChildAt(0);
            if (box.getText().toString().equals("Housekeeping")) box.setChecked(false);
        }
        return d;
    }

    @Test
    public void theDepartmentFilterReloadsTheCountsAndKeepsTheChoice() {
        Activity dash = DashboardTest.dashboard();
        assertEquals("1", DashboardTest.text(dash, R.id.tvschedulescount));
        String housekeeping = "65c300000000000000000001";
        assertTrue(dash.getSharedPreferences("DEPTFILTER", 0).getStringSet(DashboardTest.SITE, null).contains(housekeeping));
        // Cancel leaves the stored filter as it was.
        untickHousekeeping(dash).findViewById(R.id.tvCancel).performClick();
        assertTrue(dash.getSharedPreferences("DEPTFILTER", 0).getStringSet(DashboardTest.SITE, null).contains(housekeeping));

        untickHousekeeping(dash).findViewById(R.id.tvOk).performClick();
        ListView slots = dash.findViewById(R.id.scheduleslistview);
        waitFor("the counts without Housekeeping", () -> DashboardTest.text(dash, R.id.tvschedulescount).equals("0")
                && !IssuesTest.rows(slots).contains("Morning Rounds"));
        // A new process reads the filter from its file again.
        TestSupport.freshProcess();
        ReflectionHelpers.setStaticField(dash.getBaseContext().getClass(), "sSharedPrefsCache", null);
        assertFalse(dash.getSharedPreferences("DEPTFILTER", 0).getStringSet(DashboardTest.SITE, null).contains(housekeeping));
    }
}
