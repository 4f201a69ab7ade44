package com.velranex.trackd.jobs;

import static com.velranex.trackd.jobs.Background.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.Workflow.View.NewWorkflow;
import com.velranex.trackd.Workflow.View.workflowCommentsPage;
import com.velranex.trackd.Workflow.workflowLists;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Workflows of the seed: "Maintenance Request" (Housekeeping raises, Maintenance fixes) and
 * "Site Survey" (one question of each kind, then a check, both by Housekeeping). Leela (U6,
 * Housekeeping) starts them; Ravi (U1, Housekeeping and Maintenance) is the next user. A tall
 * screen lays out every step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class WorkflowsTest extends JobTest {
    static final String SITE = "65c200000000000000000001";
    static final String REQUEST = "65d000000000000000000001";
    static final String SURVEY = "65d000000000000000000002";
    static final String LEELA = "65c400000000000000000006";
    static final String RAVI = "65c400000000000000000001";
    static final String KIRAN = "65c400000000000000000005";

    static String keyOf(String phone, String pin) {
        return Background.apiKey(phone, pin);
    }

    /** The workflow as the server holds it now. */
    static JSONObject serverWorkflow(String id) throws Exception {
        return post("workflows/get_detail", new JSONObject().put("apiKey", keyOf("9000000006", "6666")).put("_id", id))
                .getJSONObject("workflow");
    }

    /**
     * Leela has already submitted the first step of a workflow (answer "Leaking tap") for the
     * next step's department, assigned to the given user ("" leaves it to be accepted).
     */
    static String raised(String structure, String step, String question, String toUser) throws Exception {
        JSONObject sub = post("workflows/submit", new JSONObject().put("apiKey", keyOf("9000000006", "6666")).put("siteId", SITE)
                .put("structure", new JSONObject().put("_id", structure)).put("stepId", step)
                .put("questions", new JSONArray().put(new JSONObject().put("_id", question).put("type", "text").put("values", "Leaking tap")))
                .put("departmentId", "65c300000000000000000001").put("toUserId", toUser).put("time", "2026-01-05T08:00:00.000Z"));
        return sub.getString("_id");
    }

    static String raised(String toUser) throws Exception {
        return raised(REQUEST, "65d100000000000000000001", "65d200000000000000000001", toUser);
    }

    /** The next user opens the workflow the way the dashboard and the workflow list do. */
    static Activity openInstance(Activity home, String id) {
        Intent i = new Intent(home, NewWorkflow.class);
        i.putExtra("workflowInstanceId", id);
        i.putExtra("callWorkflowDetail", true);
        Activity w = TestSupport.open(i);
        TestSupport.waitFor("the workflow", () -> w.findViewById(R.id.pb_progressBar).getVisibility() == View.GONE
                && ((ViewGroup) w.findViewById(R.id.ll_workflowStepsList)).getChildCount() > 0);
        return w;
    }

    static Activity startNew(Activity home, String structure) {
        Intent i = new Intent(home, NewWorkflow.class);
        i.putExtra("workflowStrucId", structure);
        return TestSupport.open(i);
    }

    static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first view with this id that the user can see. */
    static View shown(Activity a, int id) {
        for (View v : all(a.getWindow().getDecorView())) {
            if (v.getId() == id && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    static String screen(Activity a) {
        return TestSupport.allText(a.getWindow().getDecorView());
    }

    static boolean menuShows(Activity w, int item) {
        Menu m = ((Toolbar) w.findViewById(R.id.toolbar_alt)).getMenu();
        return m.findItem(item) != null && m.findItem(item).isVisible();
    }

    static void confirm() {
        ((AlertDialog) TestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Background.idle();
    }

    /** Picks the row with this text in the list dialog on screen. */
    static void pick(String text) {
        ListView list = TestSupport.latestDialog().findViewById(R.id.dialogList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.allText(list.getChildAt(i)).equals(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + TestSupport.allText(list));
    }

    static void waitToast(String text) {
        TestSupport.waitFor("toast " + text, () -> text.equals(TestSupport.latestToast()));
    }

    @Test
    public void aWorkflowIsStartedAndItsFirstStepSubmitted() throws Exception {
        Activity home = TestSupport.login("9000000006", "6666");
        Activity w = startNew(home, REQUEST);
        assertTrue(screen(w), screen(w).contains("Maintenance Request") && screen(w).contains("Describe the problem"));

        shown(w, R.id.btn_submit).performClick();
        assertEquals("Question Mandatory", ((TextView) shown(w, R.id.errorTextView)).getText().toString());
        assertFalse(w.isFinishing());

        ((EditText) shown(w, R.id.textlayout)).setText("Leaking tap in room 101");
        for (View v : all(w.getWindow().getDecorView())) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals("High")) v.performClick();
        }
        shown(w, R.id.tv_selectUser).performClick();
        pick("Ravi Kumar");
        assertEquals("Ravi Kumar", ((TextView) shown(w, R.id.tv_selectUser)).getText().toString());
        shown(w, R.id.btn_submit).performClick();
        waitToast("Workflow Submitted Successfully");
        assertEquals(NewDashboard.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());

        JSONArray mine = post("list-drafts-new", new JSONObject().put("apiKey", new Global(home).getApikey())
                .put("siteId", SITE).put("workflows", 1).put("allworkflows", 1)).getJSONArray("workflows");
        JSONObject wf = mine.getJSONObject(0);
        JSONArray answers = wf.getJSONArray("steps_progressed").getJSONObject(0).getJSONArray("questions");
        assertEquals("Leaking tap in room 101", answers.getJSONObject(0).getString("values"));
        assertEquals("High", answers.getJSONObject(1).getString("values"));
        assertEquals("Fix and close", wf.getJSONObject("activeStep").getString("stepName"));
        assertEquals(RAVI, wf.getJSONObject("activeStep").getString("userId"));
    }

    @Test
    public void theNextUserAcceptsTheStepAndCompletesTheWorkflow() throws Exception {
        String id = raised("");
        Activity w = openInstance(TestSupport.login("9000000001", "1111"), id);
        assertTrue(screen(w), screen(w).contains("Leaking tap"));
        assertNull(shown(w, R.id.btn_submit));

        shown(w, R.id.accept_workflow).performClick();
        TestSupport.waitFor("the step to work on", () -> shown(w, R.id.btn_submit) != null);
        ((EditText) shown(w, R.id.textlayout)).setText("Replaced the washer");
        shown(w, R.id.btn_submit).performClick();
        waitToast("Workflow Submitted Successfully");

        JSONObject wf = serverWorkflow(id);
        assertEquals("2", wf.getString("status"));
        assertEquals("Replaced the washer", wf.getJSONArray("steps_progressed").getJSONObject(1)
                .getJSONArray("questions").getJSONObject(0).getString("values"));
    }

    @Test
    public void theNextUserAssignsTheWorkflowBack() throws Exception {
        String id = raised(RAVI);
        Activity w = openInstance(TestSupport.login("9000000001", "1111"), id);
        assertTrue(menuShows(w, R.id.reject_workflow));
        shadowOf(w).clickMenuItem(R.id.reject_workflow);
        confirm();
        waitToast("Workflow Assigned Back Succesfully");

        JSONObject active = serverWorkflow(id).getJSONObject("activeStep");
        assertEquals("Raise request", active.getString("stepName"));
        assertEquals(LEELA, active.getString("userId"));
    }

    @Test
    public void theNextUserReassignsTheStepToAColleague() throws Exception {
        String id = raised(SURVEY, "65d100000000000000000003", "65d200000000000000000005", RAVI);
        Activity w = openInstance(TestSupport.login("9000000001", "1111"), id);
        assertTrue(menuShows(w, R.id.reassign_workflow));
        shadowOf(w).clickMenuItem(R.id.reassign_workflow);
        pick("Kiran Das");
        assertTrue(TestSupport.allText(TestSupport.latestDialog().getWindow().getDecorView()).contains("This workflow will be assigned to Kiran Das"));
        confirm();
        waitToast("Workflow Reassigned Successfully");
        assertEquals(KIRAN, serverWorkflow(id).getJSONObject("activeStep").getString("userId"));
    }

    @Test
    public void aSubmittedAnswerIsCommentedOn() throws Exception {
        String id = raised(RAVI);
        Activity w = openInstance(TestSupport.login("9000000001", "1111"), id);
        shown(w, R.id.workflow_step_toplayout).performClick();
        TestSupport.waitFor("the first step's answers", () -> shown(w, R.id.iv_sendAdditionalComment) != null);
        shown(w, R.id.iv_sendAdditionalComment).performClick();
        assertEquals("Please Enter Comment", TestSupport.latestToast());

        ((EditText) shown(w, R.id.qt_commentbox).findViewById(R.id.editText)).setText("Which room?");
        shown(w, R.id.iv_sendAdditionalComment).performClick();
        waitToast("Comment Added");
        JSONArray comments = serverWorkflow(id).getJSONArray("steps_progressed").getJSONObject(0)
                .getJSONArray("questions").getJSONObject(0).getJSONArray("comments");
        assertEquals("Which room?", comments.getJSONObject(0).getString("value"));
    }

    /** Ravi opens the comments of the workflow raised to him and types one. */
    static Activity commentTyped(String id) throws Exception {
        Activity w = openInstance(TestSupport.login("9000000001", "1111"), id);
        shown(w, R.id.rl_commentList).performClick();
        Activity c = TestSupport.next(w);
        TestSupport.type(c, R.id.editText, "Parts ordered");
        return c;
    }

    @Test
    public void theWorkflowCommentsPageSendsAComment() throws Exception {
        String id = raised(RAVI);
        Activity c = commentTyped(id);
        assertEquals(workflowCommentsPage.class, c.getClass());
        TestSupport.click(c, R.id.sendcomment);
        TestSupport.waitFor("the comment from the server", () -> serverHasComment(id));
        assertTrue(screen(c), screen(c).contains("Parts ordered"));
    }

    @Test
    public void theWorkflowCommentsPageStopsListeningOnceLeft() throws Exception {
        String id = raised(RAVI);
        Activity w = openInstance(TestSupport.login("9000000001", "1111"), id);
        shown(w, R.id.rl_commentList).performClick();
        Intent[] started = new Intent[1];
        TestSupport.waitFor("the comments page", () -> (started[0] = shadowOf(w).getNextStartedActivity()) != null);
        ActivityController<workflowCommentsPage> page = Robolectric.buildActivity(workflowCommentsPage.class, started[0]).setup();
        TestSupport.click(page.get(), R.id.rellaylistener);
        page.pause().stop().destroy();
        assertTrue(shadowOf(Background.app()).getReceiversForIntent(new Intent(Global.PROCESS_RESPONSE_WORKFLOWS)).isEmpty());
    }

    @Test
    public void aCommentSentOfflineStaysInTheBox() throws Exception {
        Activity c = commentTyped(raised(RAVI));
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestSupport.click(c, R.id.sendcomment);
        assertEquals("No network available", TestSupport.latestToast());
        assertEquals("Parts ordered", ((EditText) c.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void theKeyboardOpeningBeforeTheCommentsLoadLeavesThePageOpen() {
        DashboardTest.dashboard();
        Activity c = TestSupport.open(new Intent(Background.app(), workflowCommentsPage.class)
                .putExtra("workflowInsatnceId", "65ff00000000000000000009").putExtra("callWorkflowDetail", true));
        RecyclerView list = c.findViewById(R.id.rv_commentList);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static boolean serverHasComment(String id) {
        try {
            return serverWorkflow(id).getJSONArray("comments").toString().contains("Parts ordered");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theCreatorSavesADraftAndDiscardsIt() throws Exception {
        Activity home = TestSupport.login("9000000006", "6666");
        Activity w = startNew(home, REQUEST);
        ((EditText) shown(w, R.id.textlayout)).setText("Broken window");
        shown(w, R.id.btn_save_draft).performClick();
        waitToast("Workflow Submitted Successfully");
        JSONArray mine = post("list-drafts-new", new JSONObject().put("apiKey", new Global(home).getApikey())
                .put("siteId", SITE).put("workflows", 1).put("allworkflows", 1)).getJSONArray("workflows");
        String id = mine.getJSONObject(0).getString("_id");
        assertEquals("Broken window", mine.getJSONObject(0).getJSONArray("steps_progressed").getJSONObject(0)
                .getJSONArray("questions").getJSONObject(0).getString("values"));

        Activity draft = openInstance(home, id);
        assertEquals("Broken window", ((EditText) shown(draft, R.id.textlayout)).getText().toString());
        assertTrue(menuShows(draft, R.id.discard_workflow));
        shadowOf(draft).clickMenuItem(R.id.discard_workflow);
        confirm();
        waitToast("Workflow Discarded Successfully");
        assertEquals("3", serverWorkflow(id).getString("status"));
    }

    @Test
    public void theWorkflowIsDownloadedAsAPdf() throws Exception {
        String id = raised(RAVI);
        Activity w = openInstance(TestSupport.login("9000000001", "1111"), id);
        assertTrue(menuShows(w, R.id.download_pdf));
        shadowOf(w).clickMenuItem(R.id.download_pdf);
        confirm();
        DownloadManager dm = w.getApplicationContext().getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = null;
        for (long n = 0; request == null && n < 3; n++) {
            request = shadowOf(dm).getRequest(n);
        }
        String url = shadowOf(request).getUri().toString();
        assertTrue(url, url.contains("downloadWorkflowPdf") && url.contains("workflowId=" + id));
        assertEquals("%PDF", new String(Background.download(url), 0, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void ongoingWorkflowsAreListedAndOpen() throws Exception {
        String id = raised(RAVI);
        Activity home = TestSupport.login("9000000001", "1111");
        Activity list = TestSupport.open(new Intent(home, workflowLists.class));
        TestSupport.waitFor("the list", () -> ((RecyclerView) list.findViewById(R.id.rv_workflowList)).getChildCount() > 0);
        RecyclerView rv = list.findViewById(R.id.rv_workflowList);
        assertTrue(screen(list), screen(list).contains("Maintenance Request"));
        rv.getChildAt(0).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(NewWorkflow.class.getName(), opened.getComponent().getClassName());
        Activity w = openInstance(home, opened.getStringExtra("workflowInstanceId"));
        assertTrue(screen(w), screen(w).contains("Leaking tap") || screen(w).contains("Fix and close"));
    }

    /** The innermost question view around the label that holds a shown widget with this id. */
    static View answer(Activity w, String label, int widget) {
        for (View v : all(w.getWindow().getDecorView())) {
            if (v.getId() == R.id.fieldLabel && ((TextView) v).getText().toString().equals(label) && v.isShown()) {
                for (View up = v; up.getParent() instanceof View; up = (View) up.getParent()) {
                    View found = up.findViewById(widget);
                    if (found != null && found.isShown()) return found;
                }
            }
        }
        throw new AssertionError("no answer widget for " + label);
    }

    /** A date question set to 15 Jan 2026 and a date-and-time question to 2 Feb 2026, 10:30, through their pickers. */
    static void pickDates(Activity a, String dateLabel, String dateTimeLabel) {
        answer(a, dateLabel, R.id.datelayout).performClick();
        DatePickerDialog date = (DatePickerDialog) TestSupport.latestDialog();
        date.updateDate(2026, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(a, dateTimeLabel, R.id.datetimelayout).performClick();
        DatePickerDialog day = (DatePickerDialog) TestSupport.latestDialog();
        day.updateDate(2026, 1, 2);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) TestSupport.latestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void clickText(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** A file the camera, the file picker or a document app hands back. */
    static Uri file(Activity w, String name, byte[] data) throws Exception {
        File f = new File(w.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
        return Uri.fromFile(f);
    }

    static JSONObject valueOf(JSONArray answers, String id) throws Exception {
        for (int i = 0; i < answers.length(); i++) {
            if (answers.getJSONObject(i).getString("_id").equals(id)) return answers.getJSONObject(i);
        }
        throw new AssertionError("no answer " + id + " in " + answers);
    }

    @Test
    public void eachKindOfQuestionIsFilledAndSubmitted() throws Exception {
        Activity home = TestSupport.login("9000000006", "6666");
        Activity w = startNew(home, SURVEY);
        assertTrue(screen(w), screen(w).contains("Keep fire exits clear"));

        ((EditText) answer(w, "Surveyor remarks", R.id.textlayout)).setText("Lobby in good shape");
        ((EditText) answer(w, "Detailed findings", R.id.longtextlayout)).setText("Carpet worn near the lifts");
        ((EditText) answer(w, "Rooms checked", R.id.numberlayout)).setText("12");
        ((EditText) answer(w, "Water meter", R.id.meterreadinglayout)).setText("1520");

        pickDates(w, "Survey date", "Next visit");

        clickText(answer(w, "Lift working?", R.id.singleselectlayout), "No");
        answer(w, "Floor", R.id.dropdownlayout).performClick();
        shadowOf((android.app.AlertDialog) TestSupport.latestDialog()).clickOnItem(1);
        clickText(answer(w, "Areas covered", R.id.checkboxgrouplayout), "Kitchen");
        RatingBar rating = (RatingBar) answer(w, "Overall rating", R.id.ratingBar);
        for (int i = 0; i < 4; i++) {
            rating.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        clickText(w.getWindow().getDecorView(), "Reviewed with manager");

        // The scanner, the camera, the file picker and the location screen hand back their results.
        clickText(answer(w, "Asset tag", R.id.ll_scancode), "Scan code");
        Intent scan = shadowOf(w).getNextStartedActivity();
        shadowOf(w).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("locCode", "AST-42"));
        ((ViewGroup) ((ViewGroup) answer(w, "Photo of lobby", R.id.picturelayout)).getChildAt(0)).getChildAt(0).performClick();
        Intent camera = shadowOf(w).getNextStartedActivity();
        shadowOf(w).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(file(w, "lobby.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF})));
        answer(w, "Surveyor signature", R.id.qt_signature).performClick();
        ((android.app.AlertDialog) TestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Background.idle();
        ((ViewGroup) ((ViewGroup) answer(w, "Survey report", R.id.picturelayout)).getChildAt(0)).getChildAt(0).performClick();
        Intent picker = shadowOf(w).getNextStartedActivity();
        shadowOf(w).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file(w, "survey.pdf", "%PDF-1.4 survey".getBytes(StandardCharsets.US_ASCII))));
        answer(w, "Survey location", R.id.fieldValue).performClick();
        Intent gps = shadowOf(w).getNextStartedActivity();
        shadowOf(w).receiveResult(gps, Activity.RESULT_OK, new Intent().putExtra("Latitude", 18.922).putExtra("Longitude", 72.8258)
                .putExtra("fieldid", "65d200000000000000000021"));
        assertTrue(screen(w), screen(w).contains("AST-42") && screen(w).contains("18.922,72.8258"));

        shown(w, R.id.btn_submit).performClick();
        waitToast("Workflow Submitted Successfully");

        JSONArray mine = post("list-drafts-new", new JSONObject().put("apiKey", new Global(home).getApikey())
                .put("siteId", SITE).put("workflows", 1).put("allworkflows", 1)).getJSONArray("workflows");
        JSONArray a = null;
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("structureId").equals(SURVEY)) {
                a = mine.getJSONObject(i).getJSONArray("steps_progressed").getJSONObject(0).getJSONArray("questions");
            }
        }
        assertNotNull(a);
        assertEquals("Lobby in good shape", valueOf(a, "65d200000000000000000005").getString("values"));
        assertEquals("Carpet worn near the lifts", valueOf(a, "65d200000000000000000006").getString("values"));
        assertEquals("12", valueOf(a, "65d200000000000000000007").getString("values"));
        assertEquals("1520", valueOf(a, "65d200000000000000000008").getString("values"));
        assertEquals("15 Jan 2026", valueOf(a, "65d200000000000000000009").getString("values"));
        assertEquals("02 Feb 2026, 10:30 AM", valueOf(a, "65d200000000000000000010").getString("values"));
        assertEquals("No", valueOf(a, "65d200000000000000000011").getString("values"));
        assertEquals("First", valueOf(a, "65d200000000000000000012").getString("values"));
        assertEquals("[\"Kitchen\"]", valueOf(a, "65d200000000000000000013").getJSONArray("values").toString());
        assertTrue(rating.getRating() > 0);
        assertEquals(rating.getRating(), valueOf(a, "65d200000000000000000014").getDouble("values"), 0.01);
        assertEquals("true", valueOf(a, "65d200000000000000000015").getString("values"));
        assertEquals("[\"AST-42\"]", valueOf(a, "65d200000000000000000017").getJSONArray("values").toString());
        assertTrue(valueOf(a, "65d200000000000000000018").getJSONArray("values").getString(0).endsWith("lobby.jpg"));
        assertTrue(valueOf(a, "65d200000000000000000019").getJSONArray("values").getString(0).endsWith(".png"));
        assertTrue(valueOf(a, "65d200000000000000000020").getJSONArray("values").getString(0).endsWith(".pdf"));
        assertEquals("18.922,72.8258", valueOf(a, "65d200000000000000000021").getString("values"));
    }

    static void assertNull(Object o) {
        org.junit.Assert.assertNull(o);
    }
}
