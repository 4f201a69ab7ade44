package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.Documents.DocsViewer;
import com.velranex.trackd.Documents.Files;
import com.velranex.trackd.Documents.Sections;
import com.velranex.trackd.Documents.VideoStreamActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Documents: the menu opens the sections the server sends, a section lists its documents (an
 * expired quiz is left out), a document opens in the viewer or the video player, leaving either
 * sends the viewed receipt, and a quiz document opens its checklist.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest extends JobTest {

    /** From the dashboard's menu to the documents of a section (0 Safety Manuals, 1 Training). */
    static Activity documents(int section) {
        Activity dashboard = TestSupport.login("9000000001", "1111");
        TestSupport.click(dashboard, R.id.laydocuments);
        Activity sections = TestSupport.next(dashboard);
        assertEquals(Sections.class, sections.getClass());
        ListView list = sections.findViewById(R.id.listsections);
        TestSupport.waitFor("the sections", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Safety Manuals\nTraining", names(list, R.id.tvsectionname));

        shadowOf(list).performItemClick(section);
        Activity files = TestSupport.next(sections);
        assertEquals(Files.class, files.getClass());
        return files;
    }

    static String names(ListView list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(id);
            out.append(i > 0 ? "\n" : "").append(name.getText());
        }
        return out.toString();
    }

    @Test
    public void aDocumentIsViewedAndTheServerGetsTheReceipt() throws Exception {
        Activity files = documents(1);
        ListView list = files.findViewById(R.id.lvfiles);
        assertEquals("Hygiene Basics", names(list, R.id.filename_tv));

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(DocsViewer.class.getName(), open.getComponent().getClassName());
        ActivityController<DocsViewer> viewer = Robolectric.buildActivity(DocsViewer.class, open).setup();
        assertTrue(viewer.get().findViewById(R.id.btn_take_quiz).isShown());

        String apiKey = files.getSharedPreferences("LoginPrefs", 0).getString("apikey", "");
        viewer.get().onBackPressed();
        assertTrue(viewer.get().isFinishing());
        viewer.pause().stop().destroy();
        TestSupport.waitFor("the viewed receipt", () -> viewedBy(apiKey, "65cc00000000000000000002").length() == 1);
    }

    @Test
    public void aVideoDocumentPlaysAndTheServerGetsTheReceipt() {
        Activity files = documents(0);
        ListView list = files.findViewById(R.id.lvfiles);
        assertEquals("Fire Safety Guide\nFire Drill Walkthrough", names(list, R.id.filename_tv));

        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(VideoStreamActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<VideoStreamActivity> video = Robolectric.buildActivity(VideoStreamActivity.class, open).setup();
        String apiKey = files.getSharedPreferences("LoginPrefs", 0).getString("apikey", "");
        video.get().onBackPressed();
        video.pause().stop().destroy();
        TestSupport.waitFor("the viewed receipt", () -> viewedBy(apiKey, "65cc00000000000000000144").length() == 1);
    }

    static JSONArray viewedBy(String apiKey, String document) {
        try {
            JSONObject reply = Background.post("getdocuments",
                    new JSONObject().put("apiKey", apiKey).put("siteId", "65c200000000000000000001"));
            JSONArray docs = reply.getJSONArray("documents");
            for (int i = 0; i < docs.length(); i++) {
                if (docs.getJSONObject(i).getString("_id").equals(document)) {
                    return docs.getJSONObject(i).getJSONObject("currentVersion").getJSONArray("viewedBy");
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no such document");
    }

    @Test
    public void theQuizOpensItsChecklist() {
        Activity files = documents(1);
        shadowOf((ListView) files.findViewById(R.id.lvfiles)).performItemClick(0);
        Activity viewer = TestSupport.next(files);
        TestSupport.click(viewer, R.id.btn_take_quiz);
        Dialog confirm = TestSupport.latestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity checklist = TestSupport.next(viewer);
        assertEquals(NewChecklist.class, checklist.getClass());
        TextView title = checklist.findViewById(R.id.menuSelected);
        TestSupport.waitFor("the quiz checklist", () -> title.getText().toString().equals("Quick Check"));
        assertFalse(checklist.isFinishing());
    }
}
