package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.velranex.trackd.Activities.SelectDepartment;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Documents.Files;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.ServicesJobIntent.SyncServiceJobIntent;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.TicketingModule.CreateTicket;
import com.velranex.trackd.TicketingModule.TicketList;
import com.velranex.trackd.UnsyncedDataModule.UnsyncedDataActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Unsynced data: work a field user submitted that the sync has not sent yet (a checklist, an
 * issue, a ticket's photo) is listed on the hidden screen behind the menu's version row; its sync
 * button sends it all, the spinner stops when the sync reports back, and the lists empty.
 */
@RunWith(RobolectricTestRunner.class)
public class UnsyncedDataTest extends JobTest {

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * The document quiz's checklist (Documents menu, Training, the quiz) opened while online, then
     * answered and submitted offline; returns the dashboard it goes back to.
     */
    static Activity offlineQuizChecklist(Activity dashboard) {
        TestSupport.click(dashboard, R.id.laydocuments);
        Activity sections = TestSupport.next(dashboard);
        ListView sectionList = sections.findViewById(R.id.listsections);
        TestSupport.waitFor("the sections", () -> sectionList.getAdapter() != null && sectionList.getAdapter().getCount() == 2);
        shadowOf(sectionList).performItemClick(1);
        Activity files = TestSupport.next(sections);
        assertEquals(Files.class, files.getClass());
        shadowOf((ListView) files.findViewById(R.id.lvfiles)).performItemClick(0);
        Activity viewer = TestSupport.next(files);
        TestSupport.click(viewer, R.id.btn_take_quiz);
        ((AlertDialog) TestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity checklist = TestSupport.next(viewer);
        TestSupport.waitFor("the quiz checklist", () -> checklist.findViewById(R.id.textlayout) != null && checklist.findViewById(R.id.textlayout).isShown());
        ((EditText) checklist.findViewById(R.id.textlayout)).setText("Gloves are changed between rooms");
        network(false);
        TestSupport.click(checklist, R.id.btnsubmit);
        Activity back = TestSupport.next(checklist);
        assertEquals("Checklist submitted", TestSupport.latestToast());
        return back;
    }

    static NetworkInfo connected;

    /** The device's network on or off, as the app sees it. */
    static void network(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (!on) {
            connected = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
    }

    /** An issue from the dashboard's issue button: a location, a department, a title. */
    static void raiseIssue(Activity dashboard) {
        TestSupport.click(dashboard, R.id.fab_issue);
        Activity select = TestSupport.next(dashboard);
        assertEquals(SelectLocation.class, select.getClass());
        ListView locations = select.findViewById(R.id.lv_select_location);
        TestSupport.waitFor("the locations", () -> locations.getAdapter() != null && locations.getAdapter().getCount() > 0);
        shadowOf(locations).performItemClick(0);
        Activity issue = TestSupport.next(select);
        assertEquals(NewIssue.class, issue.getClass());
        TestSupport.type(issue, R.id.issuename, "Broken chair in lobby");
        TestSupport.click(issue, R.id.layoutDepartment);
        ShadowActivity.IntentForResult pick = shadowOf(issue).getNextStartedActivityForResult();
        Activity departments = TestSupport.open(pick.intent);
        assertEquals(SelectDepartment.class, departments.getClass());
        ListView list = departments.findViewById(R.id.lvDepartment);
        TestSupport.waitFor("the departments", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int maintenance = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (TestSupport.allText(list.getAdapter().getView(i, null, list)).contains("Maintenance")) {
                maintenance = i;
            }
        }
        shadowOf(list).performItemClick(maintenance);
        shadowOf(issue).receiveResult(pick.intent, shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());
        TestSupport.click(issue, R.id.btnsubmit);
        assertEquals("Issue saved offline. It will sync when you are online", TestSupport.latestToast());
    }

    /** A ticket with a photo from the camera screen; the photo waits for the sync as a file. */
    static void ticketWithPhoto() throws Exception {
        Activity list = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), TicketList.class));
        TestSupport.click(list, R.id.fabcreateTicket);
        Activity create = TestSupport.next(list);
        assertEquals(CreateTicket.class, create.getClass());
        TestSupport.click(create, R.id.picone);
        TestSupport.latestDialog().findViewById(R.id.btncamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
        File photo = new File(create.getExternalFilesDir(null), "TrakdPics/ticket_photo.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.type(create, R.id.etDescription, "Lift button stuck");
        TestSupport.click(create, R.id.btnsubmitticket);
        assertEquals("Ticket saved offline. It will sync when you are online", TestSupport.latestToast());
    }

    /** Five taps on the menu's version row, then the version without its dots. */
    static Activity unsyncedScreen(Activity dashboard) {
        for (int i = 0; i < 6; i++) {
            TestSupport.click(dashboard, R.id.versionlayout1);
        }
        AlertDialog code = (AlertDialog) TestSupport.latestDialog();
        EditText field = findEditText(code.getWindow().getDecorView());
        field.setText("10");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity unsynced = TestSupport.next(dashboard);
        assertEquals(UnsyncedDataActivity.class, unsynced.getClass());
        return unsynced;
    }

    static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows a tab shows (the tab is selected and laid out first); null when it shows none. */
    static RecyclerView tab(Activity unsynced, int position, int list) {
        ViewPager2 pager = unsynced.findViewById(R.id.viewPager);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        layout(unsynced.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        layout(unsynced.getWindow().getDecorView());
        RecyclerView rows = pager.findViewById(list);
        return rows.isShown() ? rows : null;
    }

    @Test
    public void offlineWorkIsListedAndResyncSendsIt() throws Exception {
        Activity dashboard = offlineQuizChecklist(TestSupport.login("9000000001", "1111"));
        HashMap<String, String> quiz = Global.trakdDB.getOfflinereports().get(0);
        assertTrue(quiz.toString(), quiz.get("documentId").startsWith("65cc") && !quiz.get("attemptId").isEmpty());
        assertEquals("1 Checklists yet to be synced",
                Background.text(Background.notification(dashboard.getString(R.string.app_name) + " Checklist")));
        raiseIssue(dashboard);
        ticketWithPhoto();
        // A sync the dashboard queued runs while the phone is offline and leaves everything.
        Background.runJobs();
        network(true);

        Activity unsynced = unsyncedScreen(dashboard);
        Intent screen = unsynced.getIntent();
        assertEquals("Incident Walk\nQuick Check\nHarbour View Hotel",
                TestSupport.allText(tab(unsynced, 0, R.id.rvUnsyncedChecklist)).replaceAll("\n[^\n]*$", ""));
        assertEquals(1, tab(unsynced, 1, R.id.rvUnsyncedDocument).getAdapter().getItemCount());
        assertTrue(TestSupport.allText(tab(unsynced, 2, R.id.rvUnsyncedIssue)).contains("Maintenance"));

        TestSupport.click(unsynced, R.id.ivSyncData);
        assertEquals("Syncing started please wait....", TestSupport.latestToast());
        assertTrue(unsynced.findViewById(R.id.pbSyncData).isShown());
        assertTrue("the app queued no upload", Background.pendingJobs().contains(SyncServiceJobIntent.class.getName()));
        Background.runJobs();
        TestSupport.waitFor("the sync to report back", () -> unsynced.findViewById(R.id.ivSyncData).isShown());
        assertFalse(unsynced.findViewById(R.id.pbSyncData).isShown());

        Activity again = TestSupport.open(screen);
        assertEquals(null, tab(again, 0, R.id.rvUnsyncedChecklist));
        assertEquals(null, tab(again, 1, R.id.rvUnsyncedDocument));
        assertEquals(null, tab(again, 2, R.id.rvUnsyncedIssue));
        String apiKey = again.getSharedPreferences("LoginPrefs", 0).getString("apikey", "");
        JSONObject site = new JSONObject().put("apiKey", apiKey).put("siteId", "65c200000000000000000001");
        assertTrue(Background.post("getRaisedIssues", site).toString().contains("Broken chair in lobby"));
        assertTrue(Background.post("getTicketLink", site).toString().contains("Lift button stuck"));
    }
}
