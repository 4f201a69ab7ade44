/*
 * Decides where the app goes at launch: from a schedule notification, from a deep-link URI, or
 * from a plain start. Notification extras are checked for a daily expiry and an earlier
 * submission, then turned into a slotmodel for a map screen. A URI is followed only when an API
 * key and site id are stored. It opens an issue conversation, a report or a checklist draft,
 * chosen by which id name the URI text contains. Any other case waits two seconds, then lets
 * Global.startLoginActivityAccordingly pick the screen.
 */
package com.velranex.trackd.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Drafts.NewChecklistDraft;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.reports.MapsActivity;
import com.velranex.trackd.reports.ReportViewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class Splash extends Activity {

    /**
     * The launching intent's URI, which is null when the app was not opened from a link.
     */
    Uri data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        getSharedPreferences("LoginPrefs", MODE_PRIVATE);

        Global global=new Global(this);
        data = getIntent().getData();

        final Bundle bundle= getIntent().getExtras();

        // This branch is taken only when "schedulenotification" is exactly "true". It is tested
        // before the URI, so notification extras win.
        if(bundle != null && bundle.getString("schedulenotification") != null &&
                bundle.getString("schedulenotification").equals("true")){

            JSONObject scheduleinfo=null;
            // The schedule details are read from the local database only for a non-empty
            // scheduleId. Otherwise scheduleinfo stays null.
            if(!bundle.getString("scheduleId").isEmpty()) {
                scheduleinfo = Global.trakdDB.getscheduleDetailsInfo(bundle.getString("scheduleId"));
            }

            // A daily expiry gives a window in minutes after "timeStr". For example, a start of
            // 09:00 with 30 minutes expires at 09:30. Both times are formatted as 24-hour "HH:mm"
            // and compared as strings, so a current time at or after the expiry counts as expired.
            if(bundle.containsKey("isDailyExpiry")&&bundle.getInt("isDailyExpiry")>=1){

                final String currentTime =Global.getCurrTimeFormat("HH:mm");
                String hoursandmintueswithminutesgone = bundle.containsKey("timeStr")?bundle.getString("timeStr"):"";
                // If "timeStr" does not parse with Global.mobtimeFormat2, date stays null, and the
                // check below treats the checklist as expired.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Global.mobtimeFormat2);
                Date date = null;
                try {
                    date = simpleDateFormat.parse(hoursandmintueswithminutesgone);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar calendar = Calendar.getInstance();
                // Only hours and minutes are formatted later, so the date part the calendar
                // carries has no effect on the comparison.
                if (date != null) calendar.setTime(date);
                int minutes = bundle.getInt("isDailyExpiry");
                calendar.add(Calendar.MINUTE, minutes);

                SimpleDateFormat timeFormate = new SimpleDateFormat("HH:mm");
                String futureExpiryTime = timeFormate.format(calendar.getTime());
                String startTime = date != null ? timeFormate.format(date) : "";
                // For example, a 23:50 start plus 30 minutes gives 00:20, which sorts before
                // 23:50, so the window crosses midnight. A current time of 23:55 or 00:10 is then
                // not expired, while 12:00 is.
                boolean wrapsMidnight = futureExpiryTime.compareTo(startTime) < 0;
                if (date == null || hoursandmintueswithminutesgone == "" || !(currentTime.compareTo(futureExpiryTime) < 0
                        || (wrapsMidnight && currentTime.compareTo(startTime) >= 0))) {
                    Toast.makeText(getApplicationContext(), "Checklist is Expired", Toast.LENGTH_SHORT).show();
                    // An expired checklist goes to NewDashboard, and the return skips the rest of
                    // onCreate.
                    Intent startNewDashboardActivity = new Intent(getApplicationContext(),NewDashboard.class);
                    startActivity(startNewDashboardActivity);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    finish();
                    return;
                }
            }

            if(scheduleinfo != null) {

                String scheduleId = bundle.getString("scheduleId");


                // If the schedule was already submitted and repeat submission is restricted, an
                // alert is shown instead of the map screen.
                if (Global.trakdDB.isScheduleSubmitted(scheduleId) && SupportMethods.restrictMultipleChecklistSubmission()) {
                    SupportMethods.showMultipleChecklistSubmissionAlert(Splash.this, true, String.format(Splash.this.getResources().getString(R.string.multiplesubmissionstitle)),
                            String.format(Splash.this.getResources().getString(R.string.multiplesubmissionsdescription), Global.globalization("Checklist")));
                } else {

                    // The slot is built from the notification extras. Its time in seconds is read
                    // from the database by slot id and schedule id.
                    com.velranex.trackd.DataModels.slotmodel slot = new com.velranex.trackd.DataModels.slotmodel();
                    slot.setScheduleid(bundle.getString("scheduleId"));
                    slot.setDepartment(bundle.getString("deptId"));
                    slot.setReporttypeid(bundle.getString("reportTypeId"));
                    slot.setReportname(bundle.getString("reportname"));
                    slot.setSlotid(bundle.getString("slotId"));
                    slot.setSchedulename(bundle.getString("schedulename"));
                    String timeinseconds = Global.trakdDB.gettimesinSecondsofSlot(bundle.getString("slotId"), bundle.getString("scheduleId"));
                    slot.setTimeinseconds(timeinseconds);
                    String locationpresent = bundle.getString("locationpresent");


                    slot.setRecordLocation(scheduleinfo.optString("recordLocation"));
                    Intent intent;
                    // MapsActivity is used when Google Play services are available. Otherwise
                    // HmsMapActivity is used.
                    if (SupportMethods.isGooglePlayServicesAvailable(getApplicationContext())) {
                        intent = new Intent(
                                Splash.this, MapsActivity.class);
                    } else {
                        intent = new Intent(
                                Splash.this, HmsMapActivity.class);
                    }
                    intent.putExtra("locationpresent", locationpresent);
                    intent.putExtra("slotmodel", slot);
                    intent.putExtra("type", Global.schedule);
                    startActivity(intent);

                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    finish();
                }
            }
        }else if(data != null) {
            // A stored key of "no" or a site id of "nil" skips all URI handling and goes straight
            // to login routing.
            if(!global.getApikey().equals("no") && !global.getSiteId().equals("nil")){
                // The tests run on the whole URI text in this order. For example, a URI that
                // contains both "issueId" and "reportId" opens the issue conversation.
                if(data.toString().contains("issueId")){
                    // The current site is kept in Global, while the URI's "loadSiteId" is passed
                    // to the screen separately.
                    Global.siteidforIssueconversation=global.getSiteId();
                    Intent issueIntent = new Intent(Splash.this,IssueConversation.class);
                    issueIntent.putExtra("issueId",data.getQueryParameter("issueId"));
                    issueIntent.putExtra("isRead", "1");
                    issueIntent.putExtra("siteId",data.getQueryParameter("loadSiteId"));
                    startActivity(issueIntent);
                    finish();
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }else if(data.toString().contains("reportId")){
                    // The current site is kept in Global.siteidfrommultisite before the report
                    // opens with the URI's reportId and loadSiteId.
                    Global.siteidfrommultisite=global.getSiteId();
                     Intent intent = new Intent(Splash.this, ReportViewActivity.class);
                    intent.putExtra("reportId",data.getQueryParameter("reportId"));
                    intent.putExtra("siteId",data.getQueryParameter("loadSiteId"));
                    intent.putExtra("deeplink", "true");
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                }else if(data.toString().contains("draftId") && !global.getApikey().equals("no")){
                    String scheduleId="";
                    String draftId="";
                    JSONObject scheduleinfo = null;
                    try {
                        // A missing query parameter gives null. A null scheduleId skips the
                        // database lookup, which leads to the "no schedule info" exit.
                        scheduleId = data.getQueryParameter("scheduleId");
                        draftId = data.getQueryParameter("draftId");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(scheduleId != null && !scheduleId.isEmpty()) {
                        scheduleinfo = Global.trakdDB.getscheduleDetailsInfo(scheduleId);
                    }
                    if(scheduleinfo==null){
                        Toast.makeText(getApplicationContext(), "Unable to get ScheduleInfo.Please contact your Super Admin", Toast.LENGTH_SHORT).show();
                        startActivity(Global.startLoginActivityAccordingly(Splash.this));
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        finish();
                        return;
                    }
                    String userId=Global.loginPref.getString("userid","");
                    // The user must have a user record at the schedule's own site. Without one, a
                    // toast is shown and login routing is used instead.
                    if(Global.trakdDB.getCurrentUserInfo(scheduleinfo.optString("siteId"),userId).size()<=0){
                        Toast.makeText(getApplicationContext(), "You don't have permissions to open this "+Global.globalization("draft")+".Please contact your Super Admin", Toast.LENGTH_SHORT).show();
                        startActivity(Global.startLoginActivityAccordingly(Splash.this));
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        finish();
                    }else{
                        // Opens the draft as an existing one ("old") with scheduletype "3".
                        // draftobj is an empty JSON object rendered as "{}", and "isEditable"
                        // comes from the schedule's allowEditingDrafts.
                        Global.goingToAttachment=false;
                        Intent intentobj = new Intent(Splash.this,NewChecklistDraft.class);
                        intentobj.putExtra("drafttype", "old");
                        intentobj.putExtra("scheduleId", scheduleId);
                        intentobj.putExtra("reportTypeId", scheduleinfo.optString("reportTypeId"));
                        intentobj.putExtra("deptId", scheduleinfo.optString("departmentId"));
                        intentobj.putExtra("scheduletype", "3");
                        intentobj.putExtra("reOpen", "false");
                        intentobj.putExtra("scheduledOn", "");
                        intentobj.putExtra("draftobj", new JSONObject() + "");
                        intentobj.putExtra("draftId",draftId);
                        intentobj.putExtra("isEditable", scheduleinfo.optString("allowEditingDrafts"));
                        startActivity(intentobj);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        finish();
                    }
                }else {
                    if(!global.getApikey().equals("no")) {
                        // Any other URI waits 2000 ms before routing, the same as a plain launch.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                startActivity(Global.startLoginActivityAccordingly(Splash.this));
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                finish();
                            }
                        }, 2000);
                    }else{
                        Global.loginPref.edit().putString("apikey", "no").commit();
                    }
                }


            }else{
                startActivity(Global.startLoginActivityAccordingly(Splash.this));
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                finish();
            }
        }else {

            // A plain launch keeps the splash layout on screen for 2000 ms, then routes and
            // finishes.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    startActivity(Global.startLoginActivityAccordingly(Splash.this));
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    finish();
                }
            }, 2000);

        }

    }
}
