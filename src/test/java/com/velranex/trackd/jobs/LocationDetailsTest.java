package com.velranex.trackd.jobs;

import static com.velranex.trackd.TestSupport.allText;
import static com.velranex.trackd.TestSupport.click;
import static com.velranex.trackd.TestSupport.latestDialog;
import static com.velranex.trackd.TestSupport.next;
import static com.velranex.trackd.TestSupport.waitFor;
import static com.velranex.trackd.jobs.IssuesTest.answer;
import static com.velranex.trackd.jobs.Background.post;
import static com.velranex.trackd.jobs.IssuesTest.rows;
import static com.velranex.trackd.jobs.IssuesTest.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velranex.trackd.Issues.FilteredLocationIssues;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Issues.LocationDetails.Location_Viewmore;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.SchedulesLocFiltered;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A location's details, reached by scanning its code from the dashboard: its history of
 * checklists and issues, a check-in, and raising an issue, opening its issues or a checklist there.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailsTest extends JobTest {

    static Activity scan(Activity dash, String code) {
        click(dash, R.id.fab_scanqrnfc);
        answer(dash, new Intent().putExtra("locCode", code));
        return next(dash);
    }

    static String history(Activity details) {
        View error = details.findViewById(R.id.tverror);
        return rows((ListView) details.findViewById(R.id.lv)) + (error.getVisibility() == View.VISIBLE ? allText(error) : "");
    }

    @Test
    public void aScannedLocationShowsItsHistoryAndTakesACheckIn() throws Exception {
        Activity dash = TestSupport.login("9000000001", "1111");
        Activity details = scan(dash, "HVH002");
        assertTrue(allText(details.getWindow().getDecorView()).contains("Kitchen"));
        // Checklists first (none here), then the issues raised at the kitchen.
        waitFor("the checklist history", () -> details.findViewById(R.id.layoutload).getVisibility() == View.GONE
                && history(details).contains("No Checklist"));
        // Submitting the filter unchanged keeps the checklists.
        click(details, R.id.filterlay);
        latestDialog().findViewById(R.id.btnsubmit).performClick();
        assertEquals(1, Global.loginPref.getInt("historyfilter", 1));
        click(details, R.id.filterlay);
        Dialog filter = latestDialog();
        ((RadioButton) filter.findViewById(R.id.radioButtonissues)).setChecked(true);
        filter.findViewById(R.id.btnsubmit).performClick();
        waitFor("the issue history", () -> history(details).contains("Leaking tap in kitchen"));
        assertTrue(history(details).contains("S-0999"));
        ListView list = details.findViewById(R.id.lv);
        View row = list.getAdapter().getView(0, null, list);
        ((android.view.ViewGroup) row).getChildAt(0).performClick();
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(IssueConversation.class.getName(), opened.getComponent().getClassName());

        // Check-in where the phone is.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.9225);
        here.setLongitude(72.8262);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(details, R.id.btncheckin);
        waitFor("the check-in", () -> latestDialog() != null && allText(latestDialog().getWindow().getDecorView()).contains("Kitchen"));
        assertTrue(allText(latestDialog().getWindow().getDecorView()), allText(latestDialog().getWindow().getDecorView()).contains("marked"));
        sync();
        Global global = new Global(details);
        JSONObject beats = post("getbeats", new JSONObject().put("apiKey", global.getApikey()).put("siteId", global.getSiteId())
                .put("locationCode", "HVH002"));
        JSONArray rows = beats.getJSONArray("beats");
        assertEquals(1, rows.length());
        assertTrue(rows.toString(), rows.getJSONObject(0).optJSONObject("reportLoc") != null);
    }

    @Test
    public void fromALocationAUserRaisesAnIssueOpensItsIssuesAChecklistOrMoreDetails() {
        Activity dash = TestSupport.login("9000000001", "1111");
        Activity details = scan(dash, "HVH002");

        click(details, R.id.btnraiseissue);
        Activity form = next(details);
        assertEquals(NewIssue.class, form.getClass());
        assertEquals("Kitchen", ((TextView) form.findViewById(R.id.location)).getText().toString());

        click(details, R.id.btnviewopen);
        Activity open = next(details);
        assertEquals(FilteredLocationIssues.class, open.getClass());
        waitFor("the kitchen's issues", () -> allText(open.getWindow().getDecorView()).contains("Leaking tap in kitchen"));

        click(details, R.id.btnsubmit);
        Intent checklist = shadowOf(details).getNextStartedActivity();
        assertEquals(SchedulesLocFiltered.class.getName(), checklist.getComponent().getClassName());
        assertEquals("65c500000000000000000002", checklist.getStringExtra("Locid"));

        click(details, R.id.viewmore);
        Activity more = next(details);
        assertEquals(Location_Viewmore.class, more.getClass());
        String shown = allText(more.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Kitchen") && shown.contains("HVH002"));
    }
}
