package com.velranex.trackd.jobs;

import static com.velranex.trackd.jobs.Background.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import com.velranex.trackd.R;
import com.velranex.trackd.ServicesJobIntent.VideoCompresseionService;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The reference pictures of the checklists, and the videos recorded in them. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest extends JobTest {

    @Test
    public void theChecklistsReferencePicturesAreDownloadedAfterTheSettings() {
        TestSupport.login("9000000001", "1111");
        String url = BLOBS + "gloves-sign.png";
        runJobs();
        TestSupport.waitFor("the reference picture", () -> {
            List<java.util.HashMap<String, String>> rows = Global.trakdDB.getRefImageByUrl(url);
            return rows.size() == 1 && !"nil".equals(rows.get(0).get("file"));
        });
        File saved = new File(Uri.parse(Global.trakdDB.getRefImageByUrl(url).get(0).get("file")).getPath());
        assertTrue(saved.getPath(), saved.getParentFile().getPath().endsWith(app().getString(R.string.refPics)));
        assertEquals("gloves-sign.png", saved.getName());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void aRecordedVideoIsCompressedAndUploadedWhenTheDashboardRefreshes() throws Exception {
        Activity dashboard = TestSupport.login("9000000001", "1111");
        runJobs();
        // What a video question leaves: the recording in media/ucvideos, queued uncompressed.
        byte[] video = "stand-in video bytes".getBytes();
        File folder = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + app().getPackageName() + "/media/ucvideos");
        folder.mkdirs();
        File recording = new File(folder, "walk-101.mp4");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(video);
        }
        Global.trakdDB.insertlargeMediaChecklist(recording.getPath());

        TestSupport.click(dashboard, R.id.layrefresh);
        assertTrue(pendingJobs().contains(VideoCompresseionService.class.getName()));
        runJobs();
        File compressed = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + app().getPackageName() + "/media/videos/walk-101.mp4");
        assertTrue(compressed.exists());
        assertArrayEquals(video, download(BLOBS + "walk-101.mp4"));
        assertTrue(Global.trakdDB.getUnCompressedVideoMedia().isEmpty());
        assertTrue(Global.trakdDB.getCompressedVideoMedia().isEmpty());
    }
}
