package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.BeatPatrol.BeatLocations;
import com.velranex.trackd.BeatPatrol.SingleLocationBeat;
import com.velranex.trackd.Checklist.ChecklistReport;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Beat patrol from the menu: the site's locations with the visits of the chosen day (a check-in
 * at the kitchen today, the seed's Room Inspection in the lobby yesterday), one location's beats,
 * and a visited report opened from them.
 */
@RunWith(RobolectricTestRunner.class)
public class BeatTest extends JobTest {
    static String locations(Activity beat) {
        return TestSupport.allText(beat.findViewById(R.id.locationlist));
    }

    /** No request of the app's HTTP client is still being sent or read. */
    static boolean requestsDone() {
        return Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith("com.loopj.android.http.")));
    }

    @Test
    public void pullingToRefreshWhileTheListLoadsListsEachLocationOnce() throws Exception {
        Activity home = TestSupport.login("9000000001", "1111");
        TestSupport.click(home, R.id.laybeat);
        Activity beat = TestSupport.next(home);
        SwipeRefreshLayout swipe = beat.findViewById(R.id.swipe_refresh_layout);
        IssuerDashboardTest.pullToRefresh(swipe);
        IssuerDashboardTest.pullToRefresh(swipe);
        TestSupport.waitFor("the locations", () -> locations(beat).contains("Store Room") && requestsDone());
        assertEquals(locations(beat), 3, ((ViewGroup) beat.findViewById(R.id.locationlist)).getChildCount());
    }

    @Test
    public void beatLocationsShowTheDaysVisitsAndOpenAVisitedReport() {
        Activity home = TestSupport.login("9000000001", "1111");
        Background.as(new Global(home).getApikey(), "checkIn", "siteId", "65c200000000000000000001", "locationCode", "HVH002",
                "time", String.valueOf(System.currentTimeMillis()), "uid", "beat-visit-1");
        TestSupport.click(home, R.id.laybeat);
        Activity beat = TestSupport.next(home);
        assertEquals(BeatLocations.class, beat.getClass());
        TestSupport.waitFor("the locations", () -> locations(beat).contains("Store Room"));
        assertTrue(locations(beat), locations(beat).startsWith("Lobby\nNo Beat\n0\nKitchen\nRavi Kumar\n") && locations(beat).contains("\n1\nStore Room"));

        ((ViewGroup) beat.findViewById(R.id.locationlist)).getChildAt(1).performClick();
        Activity kitchen = TestSupport.next(beat);
        assertEquals(SingleLocationBeat.class, kitchen.getClass());
        assertEquals("HVH002", kitchen.getIntent().getStringExtra("locCode"));
        TestSupport.waitFor("the kitchen's beats", () -> ((ViewGroup) kitchen.findViewById(R.id.beatlist)).getChildCount() == 1);

        TestSupport.click(beat, R.id.beattDateLayout);
        AlertDialog pick = (AlertDialog) TestSupport.latestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        ((DatePicker) pick.findViewById(R.id.datePicker1)).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("yesterday's visits", () -> locations(beat).startsWith("Lobby\nRavi Kumar\n06:05 PM\n1\nKitchen\nNo Beat"));

        ((ViewGroup) beat.findViewById(R.id.locationlist)).getChildAt(0).performClick();
        Activity lobby = TestSupport.next(beat);
        ViewGroup beats = lobby.findViewById(R.id.beatlist);
        TestSupport.waitFor("the lobby's beats", () -> beats.getChildCount() == 1);
        assertTrue(TestSupport.allText(beats), TestSupport.allText(beats).contains("06:05 PM"));
        beats.getChildAt(0).performClick();
        Activity report = TestSupport.next(lobby);
        assertEquals(ChecklistReport.class, report.getClass());
        assertEquals("65da00000000000000000001", report.getIntent().getStringExtra("reportid"));
    }
}
