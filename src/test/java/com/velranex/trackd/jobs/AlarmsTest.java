package com.velranex.trackd.jobs;

import static com.velranex.trackd.jobs.Background.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;

import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.Receiver.ScheduleNotification;
import com.velranex.trackd.Receiver.shiftNotification;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** Reminders the app leaves with AlarmManager after a login, fired as Android fires them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest extends JobTest {

    static ScheduledAlarm alarmWith(Class<?> receiver, String extra, String value) {
        for (ScheduledAlarm a : alarmsFor(receiver)) {
            if (value.equals(opens(a.operation).getStringExtra(extra))) {
                return a;
            }
        }
        throw new AssertionError("no " + receiver.getSimpleName() + " alarm with " + extra + "=" + value);
    }

    static Calendar today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The next time of day at or after now, to the minute. */
    static void assertNext(int hour, int minute, long at) {
        Calendar c = today(hour, minute);
        if (c.getTimeInMillis() < at - 60000) {
            c.add(Calendar.DATE, 1);
        }
        long now = System.currentTimeMillis();
        assertTrue("alarm at " + new java.util.Date(at) + ", expected " + c.getTime(), Math.abs(c.getTimeInMillis() - at) < 60000
                && at > now - 60000 && at < now + AlarmManager.INTERVAL_DAY + 60000);
    }

    @Test
    public void checklistReminderAndShiftAlarmsPostTheirNotifications() {
        TestSupport.login("9000000001", "1111");
        runJobs();

        // Morning Rounds has a daily 6 PM slot.
        ScheduledAlarm reminder = alarmWith(ScheduleNotification.class, ScheduleNotification.SCHEDULEID, "65c900000000000000000001");
        assertNext(18, 0, reminder.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.interval);
        fire(reminder.operation);
        Notification n = notification("Morning Rounds");
        assertEquals("It's 06:00 PM, time to submit the Morning Rounds Checklist", text(n));
        Intent open = opens(n.contentIntent);
        assertEquals(Splash.class.getName(), open.getComponent().getClassName());
        assertEquals("true", open.getStringExtra("schedulenotification"));
        assertEquals("65ca00000000000000000002", open.getStringExtra("slotId"));

        // Turned off in the user's notification settings: nothing is shown.
        notificationManager().cancelAll();
        Global.notificationPrefs.edit().putBoolean("65c400000000000000000001checklistreminder", false).commit();
        fire(reminder.operation);
        assertNull(notification("Morning Rounds"));

        // The Day Shift runs 09:00 to 17:00.
        ScheduledAlarm start = alarmWith(shiftNotification.class, shiftNotification.SHIFTTYPE, "startShiftNotify");
        ScheduledAlarm stop = alarmWith(shiftNotification.class, shiftNotification.SHIFTTYPE, "stopShiftNotify");
        assertNext(9, 0, start.triggerAtTime);
        assertNext(17, 0, stop.triggerAtTime);
        // The end reminder only while a shift runs.
        fire(stop.operation);
        assertTrue(notifications().isEmpty());
        Global.shiftPref.edit().putString("shifttype", "1").putString("startshifttime", "09:02").commit();
        fire(stop.operation);
        assertEquals("Your shift Day Shift has ended, please stop it", text(notifications().get(0)));
        // The start reminder clears what is left of the last shift.
        fire(start.operation);
        assertNull(Global.shiftPref.getString("shifttype", null));
        assertNull(Global.shiftPref.getString("startshifttime", null));
        assertNotNull(notificationWithText("Your shift Day Shift starts now"));
    }

    static Notification notificationWithText(String text) {
        for (Notification n : notifications()) {
            if (text.equals(text(n))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void attendanceRemindersAskToCheckInAndOut() {
        TestSupport.login("9000000006", "6666");
        TestSupport.waitFor("the attendance reminders", () -> !alarmsFor(ScheduleNotification.class).isEmpty());
        ScheduledAlarm checkIn = null;
        for (ScheduledAlarm a : alarmsFor(ScheduleNotification.class)) {
            if ("true".equals(opens(a.operation).getStringExtra("isAttendanceChecklist"))) {
                checkIn = a;
            }
        }
        assertNotNull(checkIn);
        assertEquals(7 * AlarmManager.INTERVAL_DAY, checkIn.interval);
        fire(checkIn.operation);
        Notification n = notifications().get(0);
        assertEquals("Front Office Shift", title(n));
        assertTrue(text(n), text(n).contains("time to  mark check"));
    }
}
