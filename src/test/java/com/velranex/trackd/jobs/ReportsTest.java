package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velranex.trackd.Activities.ImageViewUrlActivity;
import com.velranex.trackd.Checklist.ChecklistReport;
import com.velranex.trackd.Checklist.ConversationFragment;
import com.velranex.trackd.Checklist.beatMap;
import com.velranex.trackd.Messaging.quote;
import com.velranex.trackd.R;
import com.velranex.trackd.ServicesJobIntent.SyncServiceJobIntent;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.reportComment.View.ReportCommentsActivity;
import com.velranex.trackd.reports.ImageViewActivity;
import com.velranex.trackd.reports.ReportViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A submitted report (the seed's: yesterday's Room Inspection by Ravi, a flagged answer, a photo,
 * a review comment and a question comment) viewed, reviewed, shared, commented on and its flag
 * resolved. A tall screen lays out every answer row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ReportsTest extends JobTest {
    static final String REPORT = "65da00000000000000000001";
    static final String SITE = "65c200000000000000000001";

    /** The report as the server holds it now, asked with the logged-in user's key. */
    static JSONObject serverReport(Activity a) throws Exception {
        return Background.as(new Global(a).getApikey(), "get_report_detail", "siteId", SITE, "reportId", REPORT)
                .getJSONArray("report").getJSONObject(0);
    }

    /** The upload job the screen queued runs, as Android runs it soon after. */
    static void uploadsRun() {
        assertTrue(Background.pendingJobs().toString(), Background.pendingJobs().contains(SyncServiceJobIntent.class.getName()));
        Background.runJobs();
    }

    /** A reviewer (Priya, site admin) opens the report the way the schedule and search screens do. */
    static Activity openReport() {
        Activity home = TestSupport.login("9000000004", "4444");
        Global.siteidfrommultisite = SITE;
        Intent i = new Intent(home, ReportViewActivity.class);
        i.putExtra("reportId", REPORT);
        Activity a = TestSupport.open(i);
        TestSupport.waitFor("the report", () -> row(a, "Room photo") != null);
        return a;
    }

    static String screen(Activity a) {
        return TestSupport.allText(a.getWindow().getDecorView());
    }

    static String dialogText(Dialog d) {
        return TestSupport.allText(d.getWindow().getDecorView());
    }

    /** The answer row whose question label is the given text. */
    static View row(Activity a, String label) {
        RecyclerView rv = a.findViewById(R.id.rc_report);
        for (int k = 0; k < rv.getChildCount(); k++) {
            TextView l = rv.getChildAt(k).findViewById(R.id.tv_label);
            if (l != null && l.getText().toString().equals(label)) {
                return rv.getChildAt(k);
            }
        }
        return null;
    }

    static void waitToast(String text) {
        TestSupport.waitFor("toast " + text, () -> text.equals(TestSupport.latestToast()));
    }

    @Test
    public void aReviewerSeesAnswersFlagsAndLocation() {
        Activity a = openReport();
        String s = screen(a);
        assertTrue(s, s.contains("Room Inspection") && s.contains("Ravi Kumar") && s.contains("Morning Rounds"));
        assertTrue(s, s.contains("All good except the bathroom tap"));
        assertEquals("No", ((TextView) row(a, "Is the room clean?").findViewById(R.id.tv_ans)).getText().toString());
        assertEquals(View.VISIBLE, row(a, "Is the room clean?").findViewById(R.id.im_flagInfo).getVisibility());
        assertEquals(View.GONE, row(a, "Inspector remarks").findViewById(R.id.im_flagInfo).getVisibility());
        assertTrue(row(a, "Room photo").findViewById(R.id.photoView1).isShown());

        shadowOf(a).clickMenuItem(R.id.detailedreportinfo);
        s = screen(a);
        assertTrue(s, s.contains("T-0998") && s.contains("1 Flags") && s.contains("Lobby"));
        assertTrue(s, s.contains("Latitude - 18.9221") && s.contains("Longitude -72.8259"));
        assertTrue(s, s.contains("Harbour View Hotel") && s.contains("Housekeeping") && s.contains("Daily"));
    }

    @Test
    public void previousCommentsAreListedAndAQuestionCommentJoinsThem() throws Exception {
        Activity a = openReport();
        View remarks = row(a, "Inspector remarks");
        assertTrue(TestSupport.allText(remarks), TestSupport.allText(remarks).contains("Which tap is leaking?"));

        remarks.findViewById(R.id.llSendQuestionComment).performClick();
        assertEquals("Type a comment", TestSupport.latestToast());

        ((EditText) remarks.findViewById(R.id.et_custval_comment)).setText("The one in the bathroom");
        remarks.findViewById(R.id.llSendQuestionComment).performClick();
        waitToast("Comment Added Successfully");
        TestSupport.waitFor("the reloaded comments", () -> row(a, "Inspector remarks") != null
                && TestSupport.allText(row(a, "Inspector remarks")).contains("The one in the bathroom"));
        JSONArray reviews = serverReport(a).getJSONArray("customValues").getJSONObject(0)
                .getJSONObject("questionReview").getJSONArray("reviews");
        assertEquals("The one in the bathroom", reviews.getJSONObject(reviews.length() - 1).getString("comment"));
    }

    @Test
    public void aReviewWithACommentAndScoresIsStored() throws Exception {
        Activity a = openReport();
        EditText clean = row(a, "Is the room clean?").findViewById(R.id.et_custval_score);
        assertTrue(clean.isShown());
        assertEquals("5", clean.getText().toString());
        clean.setText("");
        TestSupport.type(a, R.id.et_final_comment, "Fix the tap before tonight");
        TestSupport.click(a, R.id.but_reviewed);
        assertEquals("Score cant be empty", TestSupport.latestToast());
        assertFalse(a.isFinishing());

        clean.setText("2");
        TestSupport.click(a, R.id.but_reviewed);
        waitToast("Reviewed Successfully");
        assertTrue(a.isFinishing());

        JSONObject report = serverReport(a);
        JSONArray checked = report.getJSONArray("checkedBy");
        assertEquals("Fix the tap before tonight", checked.getJSONObject(checked.length() - 1).getString("comment"));
        assertEquals("2", report.getJSONArray("customValues").getJSONObject(1)
                .getJSONObject("questionReview").getJSONObject("latestScore").getString("obtainedScore"));
    }

    @Test
    public void theReportIsSharedByEmail() {
        Activity a = openReport();
        shadowOf(a).clickMenuItem(R.id.detailedreportshare);
        Dialog d = TestSupport.latestDialog();
        ((TextView) d.findViewById(R.id.etemail)).setText("manager@harbour");
        d.findViewById(R.id.sharechecklist).performClick();
        assertEquals(a.getString(R.string.enteremailaddress), TestSupport.latestToast());

        ((TextView) d.findViewById(R.id.etemail)).setText("manager@harbour.example,owner@harbour.example");
        d.findViewById(R.id.sharechecklist).performClick();
        waitToast("Checklist Report Shared Successfully");

        // A space after the comma still makes a valid list.
        shadowOf(a).clickMenuItem(R.id.detailedreportshare);
        Dialog spaced = TestSupport.latestDialog();
        ((TextView) spaced.findViewById(R.id.etemail)).setText("manager@harbour.example, owner@harbour.example");
        int shown = ShadowToast.shownToastCount();
        spaced.findViewById(R.id.sharechecklist).performClick();
        TestSupport.waitFor("the share", () -> ShadowToast.shownToastCount() > shown);
        assertEquals("Checklist Report Shared Successfully", TestSupport.latestToast());
    }

    @Test
    public void aFlagIsResolvedWithAComment() throws Exception {
        Activity a = openReport();
        RecyclerView.Adapter<?> answers = ((RecyclerView) a.findViewById(R.id.rc_report)).getAdapter();
        row(a, "Is the room clean?").findViewById(R.id.im_flagInfo).performClick();
        Dialog flag = TestSupport.latestDialog();
        assertTrue(dialogText(flag), dialogText(flag).contains("Resolve Flag"));
        flag.findViewById(R.id.relUser).performClick();
        Dialog comment = TestSupport.latestDialog();
        ((EditText) comment.findViewById(R.id.comment)).setText("Room cleaned again");
        comment.findViewById(R.id.submit).performClick();
        waitToast("Flag Resolved");

        assertEquals(2, serverReport(a).getJSONArray("customValues").getJSONObject(1).getJSONObject("flagInfo").getInt("status"));
        TestSupport.waitFor("the reloaded report", () -> ((RecyclerView) a.findViewById(R.id.rc_report)).getAdapter() != answers
                && row(a, "Is the room clean?") != null);
        row(a, "Is the room clean?").findViewById(R.id.im_flagInfo).performClick();
        String resolved = dialogText(TestSupport.latestDialog());
        assertTrue(resolved, resolved.contains("This Flag has been Resolved by Priya Shah"));
        assertFalse(resolved, resolved.contains("Resolve Flag"));
    }

    @Test
    public void commentsPostedOnAReportComeBackFromTheServer() throws Exception {
        Activity report = openReport();
        shadowOf(report).clickMenuItem(R.id.detailreportcoment);
        Activity c = TestSupport.next(report);
        assertEquals(ReportCommentsActivity.class, c.getClass());
        TestSupport.waitFor("the comments", () -> screen(c).contains("Please get the tap fixed"));
        assertTrue(screen(c), screen(c).contains("Which tap is leaking?") && screen(c).contains("Meera Nair"));

        TestSupport.click(c, R.id.ivSendCommentNew);
        assertEquals("Enter a Comment", TestSupport.latestToast());
        TestSupport.type(c, R.id.etEnterCommentNew, "Tap replaced this morning");
        TestSupport.click(c, R.id.ivSendCommentNew);
        uploadsRun();
        JSONArray reviews = serverReport(c).getJSONArray("reviews");
        assertEquals("Tap replaced this morning", reviews.getJSONObject(reviews.length() - 1).getString("comment"));

        Activity again = TestSupport.open(c.getIntent());
        TestSupport.waitFor("the comment from the server", () -> screen(again).contains("Tap replaced this morning"));
    }

    @Test
    public void theTwoTabReportShowsDetailsMapAndComments() throws Exception {
        Activity home = TestSupport.login("9000000001", "1111");
        Intent i = new Intent(home, ChecklistReport.class);
        i.putExtra("reportid", REPORT);
        Activity r = TestSupport.open(i);
        TestSupport.waitFor("the details", () -> screen(r).contains("T-0998"));
        String s = screen(r);
        assertTrue(s, s.contains("Ravi Kumar") && s.contains("Lobby") && s.contains("All good except the bathroom tap"));

        TestSupport.click(r, R.id.viewmap);
        Activity map = TestSupport.next(r);
        assertEquals(beatMap.class, map.getClass());
        assertTrue(map.getIntent().getStringExtra("tagLoc"), map.getIntent().getStringExtra("tagLoc").contains("18.922"));
        assertFalse(map.isFinishing());

        ((ViewPager) r.findViewById(R.id.vp_checklist_report)).setCurrentItem(1);
        TestSupport.waitFor("the comments tab", () -> screen(r).contains("Please get the tap fixed"));
        TestSupport.type(r, R.id.editText, "Checked the map");
        TestSupport.click(r, R.id.sendcomment);
        assertTrue(screen(r).contains("Checked the map"));
        uploadsRun();
        JSONArray reviews = serverReport(r).getJSONArray("reviews");
        assertEquals("Checked the map", reviews.getJSONObject(reviews.length() - 1).getString("comment"));
    }

    /** Ravi's lobby report, sent to the server with no position, opened on its report screen. */
    static Activity reportSentWithoutAPosition(String uid) throws Exception {
        Activity home = TestSupport.login("9000000001", "1111");
        String id = Background.as(new Global(home).getApikey(), "submitReport", "siteId", SITE, "reportTypeId", "65c600000000000000000001",
                "locationCode", "HVH001", "time", String.valueOf(System.currentTimeMillis()), "uid", uid).getString("_id");
        Intent i = new Intent(home, ChecklistReport.class);
        i.putExtra("reportid", id);
        return TestSupport.open(i);
    }

    @Test
    public void aReportSentWithoutAPositionShowsNoDistance() throws Exception {
        Activity r = reportSentWithoutAPosition("no-position-1");
        TestSupport.waitFor("the details", () -> screen(r).contains("Lobby"));
        assertEquals("No difference", ((TextView) r.findViewById(R.id.locdiff)).getText().toString());
    }

    @Test
    public void aPhotoIsAnnotatedAndAnIssueRaisedFromIt() throws Exception {
        Activity a = openReport();
        row(a, "Room photo").findViewById(R.id.photoView1).performClick();
        Activity image = TestSupport.next(a);
        assertEquals(ImageViewActivity.class, image.getClass());
        TestSupport.waitFor("the picture", () -> image.findViewById(R.id.tv_edit_pic).isShown());
        TestSupport.waitFor("the picture to edit", () -> {
            TestSupport.click(image, R.id.tv_edit_pic);
            return image.findViewById(R.id.btn_edit_save_photo) != null;
        });
        MessagingTest.draw(image.findViewById(R.id.iv_edit_save_photo));
        TestSupport.click(image, R.id.btn_edit_save_photo);
        waitToast("Image saved");
        assertTrue(image.isFinishing());
        JSONArray reviews = serverReport(a).getJSONArray("customValues").getJSONObject(2)
                .getJSONObject("questionReview").getJSONArray("reviews");
        String blob = reviews.getJSONObject(reviews.length() - 1).getString("blobUrl");
        assertTrue(reviews.toString(), blob.endsWith(".jpg"));
        // The saved picture carries the stroke.
        File saved = new File(image.getExternalFilesDir(Environment.DIRECTORY_PICTURES), image.getString(R.string.storedpics_folder));
        int stroke = BitmapFactory.decodeFile(new File(saved, Uri.parse(blob).getLastPathSegment()).getPath()).getPixel(35, 35);
        assertTrue(Integer.toHexString(stroke), Color.red(stroke) + Color.green(stroke) + Color.blue(stroke) < 100);

        Activity again = TestSupport.open(image.getIntent());
        TestSupport.waitFor("the issue button", () -> again.findViewById(R.id.but_issue_im).isShown());
        TestSupport.click(again, R.id.but_issue_im);
        Intent issue = shadowOf(again).getNextStartedActivity();
        assertEquals(quote.class.getName(), issue.getComponent().getClassName());
        assertEquals(image.getIntent().getStringExtra("link"), issue.getStringExtra("imagepath"));
    }

    @Test
    public void thePhotoEditorIsStillShownWhenTheScreenResumes() {
        Activity a = openReport();
        row(a, "Room photo").findViewById(R.id.photoView1).performClick();
        Intent[] started = new Intent[1];
        TestSupport.waitFor("the picture screen", () -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        ActivityController<ImageViewActivity> screen = Robolectric.buildActivity(ImageViewActivity.class, started[0]).setup();
        Activity image = screen.get();
        TestSupport.waitFor("the picture", () -> image.findViewById(R.id.tv_edit_pic).isShown());
        TestSupport.waitFor("the picture to edit", () -> {
            TestSupport.click(image, R.id.tv_edit_pic);
            return image.findViewById(R.id.btn_edit_save_photo) != null;
        });
        // Back from another app: the editor is still on screen.
        screen.pause().resume();
        assertTrue(image.findViewById(R.id.btn_edit_save_photo).isShown());
    }

    @Test
    public void anAttachmentImageIsShownOrTheScreenCloses() {
        Activity home = TestSupport.login("9000000001", "1111");
        Intent i = new Intent(home, ImageViewUrlActivity.class);
        i.putExtra("url", Background.BLOBS + "room-101.png");
        Activity shown = TestSupport.open(i);
        i.putExtra("url", Background.BLOBS + "missing.png");
        Activity missing = TestSupport.open(i);
        waitToast("Unable to Load Image");
        assertTrue(missing.isFinishing());
        assertFalse(shown.isFinishing());
    }

    @Test
    public void aCommentSentAfterRefreshingAReportWithoutCommentsIsShown() throws Exception {
        Activity r = reportSentWithoutAPosition("no-comments-1");
        ((ViewPager) r.findViewById(R.id.vp_checklist_report)).setCurrentItem(1);
        View tab = null;
        for (Fragment f : ((FragmentActivity) r).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) tab = f.getView();
        }
        View spinner = tab.findViewById(R.id.loading_spinner);
        TestSupport.waitFor("the comments", () -> spinner.getAlpha() == 0);
        TestSupport.type(r, R.id.editText, "First note");
        TestSupport.click(r, R.id.sendcomment);
        IssuerDashboardTest.pullToRefresh(tab.findViewById(R.id.swipe_refresh_layout));
        TestSupport.waitFor("the refreshed comments", () -> spinner.getAlpha() == 0);
        TestSupport.type(r, R.id.editText, "Second note");
        TestSupport.click(r, R.id.sendcomment);
        assertTrue(screen(r), screen(r).contains("Second note"));
    }

    @Test
    public void aDocumentLeftWhileItDownloadsIsNotReportedOnLater() {
        Activity home = TestSupport.login("9000000001", "1111");
        Intent i = new Intent(home, ImageViewUrlActivity.class);
        i.putExtra("url", Background.BLOBS + "manual.pdf");
        ActivityController<ImageViewUrlActivity> screen = Robolectric.buildActivity(ImageViewUrlActivity.class, i).setup();
        assertEquals("Downloading Attachment", TestSupport.latestToast());
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        DownloadManager dm = home.getSystemService(DownloadManager.class);
        long id = shadowOf(dm).getRequestCount() - 1;
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Background.idle();
        assertFalse(ShadowToast.showedToast("Download unsuccessful, Please try again!"));
    }
}
