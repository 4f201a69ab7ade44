package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velranex.trackd.Activities.MultiSiteDashboard;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Gallery.GalleryList.GalleryMain;
import com.velranex.trackd.Gallery.GalleryList.ImageSlider;
import com.velranex.trackd.Messaging.quote;
import com.velranex.trackd.R;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.reports.ReportViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The media gallery of a site admin: pictures of the reports submitted on a day, filtered, opened
 * in the slider, from where the report opens, the picture is shared or an issue is raised with it.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends JobTest {

    /**
     * A site admin picks the site, opens the gallery from the menu and steps back to yesterday,
     * when the seeded report was sent.
     */
    static Activity yesterdaysGallery() {
        Activity sites = TestSupport.login("9000000004", "4444");
        assertEquals(MultiSiteDashboard.class, sites.getClass());
        shadowOf((ListView) sites.findViewById(R.id.lvsites)).performItemClick(0);
        Activity dashboard = TestSupport.next(sites);
        assertEquals(NewDashboard.class, dashboard.getClass());
        TestSupport.click(dashboard, R.id.laygallery);
        Activity gallery = TestSupport.next(dashboard);
        assertEquals(GalleryMain.class, gallery.getClass());
        TextView error = gallery.findViewById(R.id.tverror);
        TestSupport.waitFor("today's pictures", () -> error.isShown());
        assertEquals("No images", error.getText().toString());

        TestSupport.click(gallery, R.id.tvleftswitcher);
        StickyListHeadersListView list = gallery.findViewById(R.id.listv);
        TestSupport.waitFor("yesterday's pictures", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return gallery;
    }

    @Test
    public void yesterdaysPictureOpensInTheSliderWithItsReport() {
        Activity gallery = yesterdaysGallery();
        StickyListHeadersListView list = gallery.findViewById(R.id.listv);
        StickyListHeadersAdapter rows = list.getAdapter();
        assertEquals(1, rows.getCount());
        FrameLayout parent = new FrameLayout(gallery);
        assertEquals("Room Inspection\nRoom photo", TestSupport.allText(rows.getHeaderView(0, null, parent)));
        GridLayout grid = rows.getView(0, null, parent).findViewById(R.id.gridlayout);
        assertEquals(1, grid.getChildCount());

        grid.getChildAt(0).performClick();
        Activity slider = TestSupport.next(gallery);
        assertEquals(ImageSlider.class, slider.getClass());
        assertEquals(": Room Inspection", text(slider, R.id.tvchecklistvalue));
        assertEquals(": Harbour View Hotel", text(slider, R.id.tvsitevalue));
        assertEquals(": Lobby", text(slider, R.id.tvlocationvalue));
        assertTrue(text(slider, R.id.tvsubmittedvalue), text(slider, R.id.tvsubmittedvalue).startsWith(": Ravi Kumar "));

        TestSupport.click(slider, R.id.tvgotochecklist);
        Intent report = shadowOf(slider).getNextStartedActivity();
        assertEquals(ReportViewActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("65da00000000000000000001", report.getStringExtra("reportId"));

        TestSupport.click(slider, R.id.layshare);
        Intent[] share = new Intent[1];
        TestSupport.waitFor("the share chooser", () -> (share[0] = shadowOf(slider).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, share[0].getAction());
        Intent send = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(picture);
        assertTrue(picture.toString(), picture.toString().endsWith("room-101.png"));

        TestSupport.click(slider, R.id.tvraiseissue);
        Intent issue = shadowOf(slider).getNextStartedActivity();
        assertEquals(quote.class.getName(), issue.getComponent().getClassName());
        assertEquals("issue", issue.getStringExtra("quotetype"));
        assertTrue(issue.getStringExtra("imagepath").endsWith("/blob/harbour/room-101.png"));
    }

    @Test
    public void flaggedOnlyFilterLeavesOutUnflaggedPictures() {
        Activity gallery = yesterdaysGallery();
        TestSupport.click(gallery, R.id.layfilter);
        View filter = gallery.findViewById(R.id.filtergallerynew);
        assertTrue(filter.isShown());
        TestSupport.click(gallery, R.id.checkbox_meat);
        TestSupport.click(gallery, R.id.btnfilter);
        TextView error = gallery.findViewById(R.id.tverror);
        TestSupport.waitFor("the filtered pictures", () -> error.isShown());
        assertEquals("No images", error.getText().toString());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
