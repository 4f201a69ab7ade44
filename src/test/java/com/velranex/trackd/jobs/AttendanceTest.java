package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.AttendanceDashboard.NewAttendanceDashboard;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.R;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.reports.MapsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Attendance: the attendance user lands on the attendance dashboard, whose settings come from the
 * server (a shift from 12:01 AM to 11:59 PM); checking in and checking out each pass through the
 * map screen and the shift's checklist, and checking out before the shift ends asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends JobTest {

    /** The shift's row as the attendance dashboard shows it once the server's settings are in. */
    static String row(Activity attendance) {
        assertEquals(NewAttendanceDashboard.class, attendance.getClass());
        ListView list = attendance.findViewById(R.id.mainlistview);
        TestSupport.waitFor("the shift", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return TestSupport.allText(list.getAdapter().getView(0, null, list));
    }

    /** The map screen's Proceed, then the shift's checklist answered and submitted. */
    static Activity mapAndChecklist(Activity attendance, String observation) {
        Activity map = TestSupport.next(attendance);
        assertEquals(MapsActivity.class, map.getClass());
        TestSupport.click(map, R.id.proceed);
        Activity checklist = TestSupport.next(map);
        assertEquals(NewChecklist.class, checklist.getClass());
        TextView title = checklist.findViewById(R.id.menuSelected);
        TestSupport.waitFor("the shift's checklist", () -> title.getText().toString().equals("Quick Check")
                && checklist.findViewById(R.id.textlayout) != null && checklist.findViewById(R.id.textlayout).isShown());
        ((EditText) checklist.findViewById(R.id.textlayout)).setText(observation);
        TestSupport.click(checklist, R.id.btnsubmit);
        Activity reloaded = attendanceDashboard(checklist);
        assertEquals("Checklist submitted", TestSupport.latestToast());
        return reloaded;
    }

    /** The dashboard opened next hands the attendance user on to the attendance dashboard. */
    static Activity attendanceDashboard(Activity from) {
        Activity[] found = new Activity[1];
        TestSupport.waitFor("the attendance dashboard", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && (next.getComponent().getClassName().equals(NewDashboard.class.getName())
                    || next.getComponent().getClassName().equals(NewAttendanceDashboard.class.getName()))) {
                Activity opened = TestSupport.open(next);
                if (opened instanceof NewAttendanceDashboard) {
                    found[0] = opened;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void checkInThenConfirmAnEarlyCheckOut() throws Exception {
        Activity attendance = attendanceDashboard(TestSupport.login("9000000006", "6666"));
        assertEquals("Front Office Shift\n12:01 AM\ncheckIn", row(attendance));

        ListView list = attendance.findViewById(R.id.mainlistview);
        shadowOf(list).performItemClick(0);
        attendance = mapAndChecklist(attendance, "Reached the front desk");
        assertEquals("Front Office Shift\n11:59 PM\ncheckout", row(attendance));

        list = attendance.findViewById(R.id.mainlistview);
        shadowOf(list).performItemClick(0);
        AlertDialog early = (AlertDialog) TestSupport.latestDialog();
        assertEquals("Early checkout, do you want to checkout", ((TextView) early.findViewById(android.R.id.message)).getText().toString());
        early.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendance = mapAndChecklist(attendance, "Handed over to the night shift");
        assertTrue(row(attendance), row(attendance).contains("check in after"));

        JSONObject reports = Background.post("DraftList", new JSONObject()
                .put("apiKey", attendance.getSharedPreferences("LoginPrefs", 0).getString("apikey", ""))
                .put("siteId", "65c200000000000000000001")).getJSONObject("attendance").getJSONArray("reports").getJSONObject(0);
        assertEquals(1, reports.getJSONArray("checkIn").length());
        assertEquals(1, reports.getJSONArray("checkOut").length());
    }
}
