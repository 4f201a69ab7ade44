package com.velranex.trackd.jobs;

import static com.velranex.trackd.jobs.Background.post;
import static com.velranex.trackd.TestSupport.allText;
import static com.velranex.trackd.TestSupport.click;
import static com.velranex.trackd.TestSupport.latestDialog;
import static com.velranex.trackd.TestSupport.latestToast;
import static com.velranex.trackd.TestSupport.next;
import static com.velranex.trackd.TestSupport.open;
import static com.velranex.trackd.TestSupport.type;
import static com.velranex.trackd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Issues.DeptIssues;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.Issues.MyIssues;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.Issues.RaisedByMe;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.SyncService;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Issues: raising one from the dashboard (location, category, department, due date, assignee,
 * photo and document), kept offline until the sync pass uploads it, and the issue lists (mine, my
 * departments', raised by me, closed) with their filter and sort.
 */
@RunWith(RobolectricTestRunner.class)
public class IssuesTest extends JobTest {
    static final String BASE = "http://127.0.0.1:8765/api/v5/";

    /** The list filter and sort live in statics of the issues screen. */
    @After
    public void resetListFilter() {
        IssuesListActivity.filterflag = false;
        IssuesListActivity.sortBy = -1;
        IssuesListActivity.sortDescendingFlag = false;
    }

    // ------------------------------------------------------------------ helpers

    /** An issue list of the logged-in user, as the list screens ask for it. */
    static JSONArray serverIssues(String path) throws Exception {
        Global global = new Global(RuntimeEnvironment.getApplication());
        JSONObject body = new JSONObject().put("apiKey", global.getApikey()).put("siteId", global.getSiteId())
                .put("issueTypeId", global.getIssueTypeId());
        return post(path, body).getJSONArray("issues");
    }

    static JSONObject serverIssue(String id) throws Exception {
        Global global = new Global(RuntimeEnvironment.getApplication());
        JSONObject body = new JSONObject().put("apiKey", global.getApikey()).put("siteId", global.getSiteId()).put("issueId", id);
        return post("getIssueReportLink", body).getJSONArray("reports").getJSONObject(0);
    }

    static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.getJSONObject(i).optString(key))) return list.getJSONObject(i);
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the upload pass the sync job runs (JobIntentService work isn't run by Robolectric). */
    static void sync() {
        SyncService.syncOfflineData(RuntimeEnvironment.getApplication());
    }

    /** Taps the row of a list whose text contains the given text. */
    static void pick(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (allText(row).contains(text)) {
                list.performItemClick(row, i, a.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows(list));
    }

    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) b.append(allText(a.getView(i, null, list))).append("\n---\n");
        return b.toString();
    }

    /** The list of the latest dialog. */
    static ListView dialogList() {
        Dialog d = latestDialog();
        assertNotNull("no dialog", d);
        return (ListView) d.findViewById(R.id.dialogList);
    }

    /** A picture file as the camera screen leaves it. */
    static Uri photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** A document as a file picker hands it over: a content address of the app's file provider. */
    static Uri document(String name) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("%PDF-1.4 wiring plan".getBytes(StandardCharsets.UTF_8));
        }
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.velranex.trackd.provider", f);
    }

    /** Answers the screen's latest request for a result (camera, picker) with the given data. */
    static void answer(Activity a, Intent data) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("no screen started for a result", r);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
        idle();
    }

    static Intent requested;

    /** Opens the screen started for a result, for the test to drive; handBack returns its result. */
    static Activity forResult(Activity a) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("no screen started for a result", r);
        requested = r.intent;
        return open(r.intent);
    }

    static void handBack(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(requested, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    static NewIssue raiseFromDashboard(Activity dash, String location) {
        click(dash, R.id.fab_issue);
        Activity select = next(dash);
        pick((ListView) select.findViewById(R.id.lv_select_location), location);
        return (NewIssue) next(select);
    }

    // ------------------------------------------------------------------ raise an issue

    @Test
    public void raiseAnIssueOfflineThenSyncItAndTheServerListsIt() throws Exception {
        Activity dash = TestSupport.login("9000000001", "1111");
        NewIssue form = raiseFromDashboard(dash, "Kitchen");
        assertTrue(allText(form.getWindow().getDecorView()).contains("Kitchen"));

        // Category: Electrical (its only sub category is chosen with it).
        click(form, R.id.ll_categorycontainer);
        pick(dialogList(), "Electrical");
        // Department: picked on its own screen.
        click(form, R.id.layoutDepartment);
        Activity depts = forResult(form);
        pick((ListView) depts.findViewById(R.id.lvDepartment), "Housekeeping");
        handBack(depts, form);
        // Assignee of that department.
        click(form, R.id.layoutLicence);
        pick(dialogList(), "Priya");
        // Due tomorrow.
        click(form, R.id.tomorrow);
        type(form, R.id.issuename, "Flickering light in the pantry");
        // A photo from the camera screen, into the form's picture field.
        ViewGroup row = (ViewGroup) form.findViewById(R.id.rowcontainer);
        View slot = firstPhotoSlot(row);
        slot.performClick();
        answer(form, new Intent().setData(photo("pantry.png")));
        // And a document, picked from the files through a long tap on the next slot.
        ((ViewGroup) slot.getParent()).getChildAt(1).performLongClick();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
        answer(form, new Intent().setData(document("wiring-plan.pdf")));

        click(form, R.id.btnsubmit);
        assertEquals("Issue has been submitted", latestToast());
        Intent landed = shadowOf(form).getNextStartedActivity();
        assertEquals(NewDashboard.class.getName(), landed.getComponent().getClassName());
        assertEquals(1, Global.trakdDB.getIssueData().size());

        sync();
        assertEquals(0, Global.trakdDB.getIssueData().size());
        // Priya sees it among her issues; the raiser among the issues he raised.
        JSONObject raised = find(serverIssues("getRaisedIssues"), "title", "Flickering light in the pantry");
        assertNotNull(raised);
        assertEquals("Housekeeping", raised.getString("department"));
        assertEquals("Kitchen", raised.getString("location"));
        assertTrue(raised.getString("assignedTo").startsWith("Priya"));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(tomorrow.getTime()), raised.getString("dueDate"));
        JSONObject detail = serverIssue(raised.getString("id"));
        String values = detail.getJSONArray("customValues").toString();
        assertTrue(values, values.contains("Electrical"));
        assertTrue(values, values.contains("pantry.png"));
        assertTrue(values, values.contains("wiring-plan.pdf"));
        for (String file : new String[]{"pantry.png", "wiring-plan.pdf"}) {
            HttpURLConnection blob = (HttpURLConnection) new URL(Background.BLOBS + file).openConnection();
            assertEquals(file, 200, blob.getResponseCode());
        }
    }

    static View firstPhotoSlot(ViewGroup rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            if (r instanceof ViewGroup && ((ViewGroup) r).getChildCount() > 1 && ((ViewGroup) r).getChildAt(1) instanceof ViewGroup) {
                ViewGroup slots = (ViewGroup) ((ViewGroup) r).getChildAt(1);
                if (slots.getChildCount() == 3) return slots.getChildAt(0);
            }
        }
        throw new AssertionError("no picture field in the form");
    }

    @Test
    public void anIssueNeedsANameAndADepartment() {
        Activity dash = TestSupport.login("9000000001", "1111");
        NewIssue form = raiseFromDashboard(dash, "Lobby");
        type(form, R.id.issuename, "");
        click(form, R.id.btnsubmit);
        assertEquals("Please enter the Issue name", latestToast());

        type(form, R.id.issuename, "Wet floor near the entrance");
        click(form, R.id.btnsubmit);
        assertEquals("Please assign a Department", latestToast());
        assertEquals(0, Global.trakdDB.getIssueData().size());
    }

    // ------------------------------------------------------------------ issue lists

    /** The list of one tab of the issues screen, once its answer has come. */
    static ListView tab(Activity issues, Class<?> fragment) {
        ListView[] list = new ListView[1];
        waitFor(fragment.getSimpleName() + " to load", () -> {
            for (Fragment f : ((FragmentActivity) issues).getSupportFragmentManager().getFragments()) {
                if (fragment.isInstance(f) && f.getView() != null) {
                    ListView l = f.getView().findViewById(R.id.issuelistview);
                    View error = f.getView().findViewById(R.id.error);
                    if ((l.getAdapter() != null && l.getVisibility() == View.VISIBLE) || error.getVisibility() == View.VISIBLE) {
                        list[0] = l;
                        return true;
                    }
                }
            }
            return false;
        });
        return list[0];
    }

    static String tabText(Activity issues, Class<?> fragment) {
        ListView l = tab(issues, fragment);
        View root = (View) l.getParent().getParent();
        return rows(l) + allText(root.findViewById(R.id.error));
    }

    @Test
    public void theIssueListsShowMineMyDepartmentsRaisedByMeAndClosedWithFilterAndSort() throws Exception {
        Activity dash = TestSupport.login("9000000001", "1111");
        // A second issue for Ravi, due in five days, raised by him through the server.
        Global global = new Global(dash);
        JSONArray values = new JSONArray().put(new JSONObject().put("_id", "issueName").put("value", "Loose handrail on stairs"))
                .put(new JSONObject().put("_id", "dueDate").put("value", global.addDays(5)));
        post("submitIssue", new JSONObject().put("apiKey", global.getApikey()).put("siteId", global.getSiteId())
                .put("uid", "list-test-1").put("issueTypeId", global.getIssueTypeId()).put("departmentId", "65c300000000000000000001")
                .put("locationId", "65c500000000000000000001").put("licenceId", Global.loginPref.getString("userid", ""))
                .put("time", Global.getCurrTimeFormat(Global.svtimeFormat2)).put("customValues", values));

        click(dash, R.id.layissues);
        Activity issues = next(dash);
        String mine = tabText(issues, MyIssues.class);
        assertTrue(mine, mine.contains("Leaking tap in kitchen") && mine.contains("Loose handrail on stairs"));
        String dept = tabText(issues, DeptIssues.class);
        assertTrue(dept, dept.contains("Leaking tap in kitchen"));
        ((TabLayout) issues.findViewById(R.id.tabs)).getTabAt(2).select();
        String raised = tabText(issues, RaisedByMe.class);
        assertTrue(raised, raised.contains("Loose handrail on stairs") && !raised.contains("Leaking tap"));

        ((TabLayout) issues.findViewById(R.id.tabs)).getTabAt(0).select();
        // Most recent activity comes first; sorted by due time, the tap (due today) comes first.
        ListView myList = tab(issues, MyIssues.class);
        assertTrue(rows(myList), allText(myList.getAdapter().getView(0, null, myList)).contains("Loose handrail"));
        click(issues, R.id.ivfilter);
        click(issues, R.id.sort);
        pickChecked((ListView) issues.findViewById(R.id.lvsort), "Due Time");
        click(issues, R.id.btnfilter);
        ListView sorted = tab(issues, MyIssues.class);
        assertTrue(rows(sorted), allText(sorted.getAdapter().getView(0, null, sorted)).contains("Leaking tap"));
        // Only Maintenance: the handrail (Housekeeping) goes.
        click(issues, R.id.ivfilter);
        click(issues, R.id.departments);
        pickChecked((ListView) issues.findViewById(R.id.lvdepartment), "Maintenance");
        click(issues, R.id.btnfilter);
        mine = rows(tab(issues, MyIssues.class));
        assertTrue(mine, mine.contains("Leaking tap in kitchen") && !mine.contains("Loose handrail"));
        // Flagged issues only: none.
        click(issues, R.id.ivfilter);
        ((CheckBox) issues.findViewById(R.id.checkbox_meat)).setChecked(true);
        click(issues, R.id.btnfilter);
        assertTrue(tabText(issues, MyIssues.class).contains("No Issue assigned to you"));

        // Closed issues, from the menu, after the handrail is closed on the server.
        post("changeStatus", new JSONObject().put("apiKey", global.getApikey()).put("issueId", find(serverIssues("getRaisedIssues"), "title", "Loose handrail on stairs").getString("id"))
                .put("status", 3).put("othercomment", "Fixed"));
        shadowOf(issues).clickMenuItem(R.id.action_View_Closed_Issues);
        Activity closed = next(issues);
        ListView closedList = closed.findViewById(R.id.issuelistview);
        waitFor("closed issues", () -> closedList.getAdapter() != null && closedList.getAdapter().getCount() > 0);
        assertTrue(rows(closedList), rows(closedList).contains("Loose handrail on stairs"));
    }

    static void pickChecked(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (allText(row).contains(text)) {
                ((ViewGroup) row).getChildAt(0).performClick();
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows(list));
    }
}
