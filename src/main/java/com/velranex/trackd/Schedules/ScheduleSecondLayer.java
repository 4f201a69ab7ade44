/*
 * Shows the slots of one schedule for one date and decides, when a slot is tapped, whether the
 * user may start it or view its report. onCreate reads the schedule id, date, keyword, site and
 * schedule type from the intent extras. onResume reloads the slots from the local database on a
 * background thread and posts them back through mHandler to mUpdateResults, which fills the list
 * or shows the empty message. A tap on a pending or missed slot runs role, time-window and date
 * checks, then either opens the checklist map screen directly or starts the barcode scanner. The
 * scan result comes back through onActivityResult and processLocCode, which rely on selSchedule
 * and selLocCode stored by the tap.
 */
package com.velranex.trackd.Schedules;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.HmsMapActivity;
import com.velranex.trackd.Adapter.ScheduleSecondLayerAdapter;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.TrakdDB;
import com.velranex.trackd.reports.MapsActivity;
import com.velranex.trackd.reports.ReportViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class ScheduleSecondLayer extends AppCompatActivity {

    private String checklistname,keyword,schId,schedulename,activity,selDate;
    /**
     * Request code shared by the scanner launch and onActivityResult; nothing in this class
     * assigns it, so both sides use the int default of 0.
     */
    private static int APPSCANQRCODE;
    TextView tv_scheduleName,tv_checklistname,scheduletypetv,getInfo;
    Global global;
    RelativeLayout rl_container,getInfolayout;
    /**
     * Static, so it points at the view of the most recently created instance; mUpdateResults shows
     * it in place of lvLocations when there are no slots.
     */
    public static TextView tv_Error;
    ListView lvLocations;
    /**
     * Request code for the coarse-location prompt, matched again in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;
    Bundle extras = null;
    ImageView imback;
    private SwipeRefreshLayout srl_layout;
    ProgressBar mLoadingView;
    JSONArray reports,submittedArr;
    /**
     * Slots shown in the list; Loadpagedata replaces the whole list on the main thread, and this
     * class never changes it in place.
     */
    ArrayList<slotmodel> list_Schedules = new ArrayList<>();

    private ArrayList<HashMap<String, String>> onlineRepDataList;
    private ArrayList<HashMap<String, String>> offlineRepDataList;

    TextView tv_menuselected;
    String scheduletype,deptid,locid;
    private String reportTypeId;
    String finalsiteid;
    ArrayList<slotmodel> scheduleList = new ArrayList<>();
    /**
     * Slot from the last tap; processLocCode reads it again after the scanner returns, so it must
     * stay set across the scan.
     */
    slotmodel selSchedule;
    ScheduleSecondLayerAdapter adapter;
    Toolbar toolbar;
    /**
     * Created while the activity is being constructed on the main thread, so runnables posted here
     * from the loader thread run on the UI thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Expected location code for the tapped slot, looked up before the scanner starts; null until
     * a slot with a location is tapped.
     */
    String selLocCode = null;
    /**
     * onCreate replaces this with Global.ScheduleDashBoard or Global.NotScheduleDashBoard,
     * depending on whether the activity extra is "dashboard".
     */
    int scheduleDash = 8;

    /**
     * Touches views, so it must run on the main thread; Loadpagedata posts it through mHandler. A
     * new adapter is built on every run rather than refreshing an existing one, and the spinner is
     * hidden by alpha, not by visibility.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {

            if (list_Schedules.isEmpty()) {
                lvLocations.setVisibility(View.GONE);
                tv_Error.setVisibility(View.VISIBLE);
                tv_Error.setText(String.format(getResources().getString(R.string.NoSchedulesFound),Global.globalization("Schedules")));
            } else {
                lvLocations.setVisibility(View.VISIBLE);
                tv_Error.setVisibility(View.GONE);
                ScheduleSecondLayerAdapter adapter = new ScheduleSecondLayerAdapter(
                        ScheduleSecondLayer.this, list_Schedules,selDate);
                lvLocations.setAdapter(adapter);
            }
            mLoadingView.setAlpha(0.0f);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_second_layer);
        global = new Global(this);
        // setupToolbar runs before keyword is read, so its setHelpText call finds keyword null and
        // sets no title; the later call in onCreate sets it.
        setupToolbar();
        // Precondition: the intent must carry extras, since they are read below without a null
        // check.
        extras = getIntent().getExtras();
        scheduletypetv = findViewById(R.id.scheduletypetv);
        getInfo = findViewById(R.id.getInfo);
        getInfolayout = findViewById(R.id.getInfolayout);
        tv_scheduleName = findViewById(R.id.schedulenametv);
        tv_checklistname = findViewById(R.id.checklistnametv);
        srl_layout = findViewById(R.id.swipe_refresh_layout);
        tv_Error = findViewById(R.id.tvError);
        lvLocations = findViewById(R.id.lvLocations);
        mLoadingView = findViewById(R.id.loading_spinner);
        tv_scheduleName.setTypeface(global.typefacebold);
        tv_checklistname.setTypeface(global.typeface);
        tv_checklistname.setText(extras.getString("reportname"));
        tv_scheduleName.setText(extras.getString("schedulename"));
        // A missing keyword falls back to "all", which selects the all-checklists title in
        // setHelpText.
        if(extras.getString("keyword") != null)
            keyword  = extras.getString("keyword");
        else
            keyword = "all";

        // The multisite flag picks the site used by the adhoc query in Loadpagedata, which is also
        // copied into Global.siteidfrommultisite when a report is opened.
        if(extras.getString("multisite") != null && extras.getString("multisite").equals("true")){
            finalsiteid = Global.siteidfrommultisite;
        }else{
            finalsiteid = global.getSiteId();
        }

        // Type codes 1 to 5 map to the daily, weekly, adhoc, monthly and specific-time labels; any
        // other value or a missing one leaves the label as the layout has it.
        if(extras.getString("scheduletype") != null && extras.getString("scheduletype").matches("1")) scheduletypetv.setText(getResources().getString(R.string.daily_schedule));
        else if(extras.getString("scheduletype") != null && extras.getString("scheduletype").matches("2")) scheduletypetv.setText(getResources().getString(R.string.weekly_schedule));
        else if(extras.getString("scheduletype") != null && extras.getString("scheduletype").matches("3")) scheduletypetv.setText(getResources().getString(R.string.adhoc_schedule));
        else if(extras.getString("scheduletype") != null && extras.getString("scheduletype").matches("4")) scheduletypetv.setText(getResources().getString(R.string.monthly_schedule));
        else if(extras.getString("scheduletype") != null && extras.getString("scheduletype").matches("5")) scheduletypetv.setText(getResources().getString(R.string.specific_time_schedule));


        // Only type 3 takes the adhoc query in Loadpagedata; every other type, including a missing
        // one, uses the regular query.
        if(extras.getString("scheduletype") != null &&  extras.getString("scheduletype").equals("3")) {
            scheduletype =  "Adhoc";
        } else {
            scheduletype =  "notAdhoc";
        }

        if(extras.getString("activity") != null && extras.getString("activity").equals("dashboard")) {
            scheduleDash = Global.ScheduleDashBoard;
        } else {
            scheduleDash = Global.NotScheduleDashBoard;
        }

        if(extras.getString("deptid") != null) {
            deptid =  extras.getString("deptid");
        } else {
            deptid =  null;
        }

        // finish() does not end onCreate, so the rest of the setup still runs with schId or
        // selDate null; the activity is then destroyed without reaching onResume, so Loadpagedata
        // does not run.
        if(extras.getString("scheduleId") != null)
            schId = extras.getString("scheduleId");
        else
            finish();

        if (extras.getString("selDate") != null)
            selDate = extras.getString("selDate");
        else
            finish();

        setHelpText();

        // Opens the schedule details screen for the same schedule id.
        getInfolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScheduleSecondLayer.this,Scheduleinfo.class);
                intent.putExtra("scheduleId",schId);
                startActivity(intent);
            }
        });

        // Dispatches on the slot's counts: pending slots first, then missed ones, and anything
        // else is treated as already submitted.
        lvLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception in this handler, such as a non-numeric time string or no row for
                // the location id, ends the tap with nothing shown and is logged.
                try{
                    selSchedule = (slotmodel) parent.getAdapter().getItem(position);
                // Role checks: siteadmin and viewer are always refused. siteadminfielduser and
                // fieldviewer pass only if the slot's department is in their department list or
                // they have all-department access. Other user types skip these checks.
                if(selSchedule.getSchDashPendingcount()>0) {

                    if (Global.loginPref.getString("usertype", "").equals("siteadmin")) {

                        Toast.makeText(getApplicationContext(),"You don't have permissions to submit this "+Global.globalization("checklist")+". Please contact your Super Admin", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (Global.loginPref.getString("usertype", "").equals("viewer")) {

                        Toast.makeText(getApplicationContext(),"You don't have permissions to submit this "+Global.globalization("checklist")+". Please contact your Super Admin", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (Global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {

                        HashMap<String, String> accesss = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid",""));

                        // Refusal needs both conditions: the department test fails and
                        // alldeptaccess is not "true".
                        if (!(SupportMethods.containsWholeId(accesss.get("departments").toString(), selSchedule.getDepartment())) && !accesss.get("alldeptaccess").toString().equals("true")) {

                            Toast.makeText(getApplicationContext(),"You don't have permissions to submit this "+Global.globalization("checklist")+". Please contact your Super Admin", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }  else if (Global.loginPref.getString("usertype", "").equals("fieldviewer")) {

                        HashMap<String, String> accesss = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid",""));

                        if (!(SupportMethods.containsWholeId(accesss.get("departments").toString(), selSchedule.getDepartment())) && !accesss.get("alldeptaccess").toString().equals("true")) {

                            Toast.makeText(getApplicationContext(),"You don't have permissions to submit this "+Global.globalization("checklist")+". Please contact your Super Admin", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Type 5 may only be opened between its start time and its expiry time. Every
                    // path through it returns, so the general checks below do not apply to it.
                    if (selSchedule.getScheduletype().matches("5")) { // specific time schedule

                        // The window is inclusive at both ends, so a tap exactly at
                        // slotspecifictimeinms or at expiresInSpecificChecklist is accepted.
                        if ((Global.getCurrentTimeinMS() >= selSchedule.slotspecifictimeinms) && (Global.getCurrentTimeinMS() <= selSchedule.expiresInSpecificChecklist)) {

                            // When checkForAutomaticTime returns 0, the tap ends with the
                            // time-settings alert instead of opening a checklist.
                            if (global.checkForAutomaticTime(ScheduleSecondLayer.this) == 0) {
                                Global.showTimesettingsAlert(ScheduleSecondLayer.this, ScheduleSecondLayer.this);
                                return;
                            }

                            // When allowChecklistSubmissionnew refuses, the location permission is
                            // requested and the tap ends; the checklist is not opened here after
                            // the answer.
                            if (Global.allowChecklistSubmissionnew(selSchedule.getRecordLocation(), ScheduleSecondLayer.this)) {
                                if (selSchedule.getLocationid().matches("Nolocation")) {
                                    openNewChecklist(selSchedule, null);
                                } else {
                                    locid = selSchedule.getLocationid();

                                    // The expected code is saved before the scanner starts so
                                    // processLocCode can compare it with the scanned one.
                                    selLocCode = global.trakdDB.getLocationById(selSchedule.getLocationid()).get(0).get("loccode");

                                    Intent scanIntent = new Intent(ScheduleSecondLayer.this, BarcodeScannerActivity.class);
                                    // The result returns to onActivityResult under the same
                                    // APPSCANQRCODE code.
                                    startActivityForResult(scanIntent, APPSCANQRCODE);
                                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                }
                            } else {
                                requestPermissionsforLocation();
                            }
                        } else {
                            if ((Global.getCurrentTimeinMS() < selSchedule.slotspecifictimeinms)) {

                                // Remaining wait in milliseconds until the slot opens, formatted
                                // by Global.convertMStoDMS for the wait dialog.
                                String time = Global.convertMStoDMS(selSchedule.slotspecifictimeinms - Global.getCurrentTimeinMS());
                                Log.e("fsdf", time);
                                Global.ScheduleTimeDialog(ScheduleSecondLayer.this, "" + selSchedule.getTag(), time);
                            } else if ((Global.getCurrentTimeinMS() >= selSchedule.expiresInSpecificChecklist)) {
                                Toast.makeText(ScheduleSecondLayer.this, String.format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        return;
                    }

                    // A daily slot past its expiry is refused before the date check; a null expiry
                    // skips this test.
                    if (selSchedule.getScheduletype().matches("1")) {
                        if (selSchedule.getDailyExpiryTime() != null) {
                            if (Global.getCurrentTimeinseconds() > Integer.parseInt(selSchedule.getDailyExpiryTime())) {
                                Toast.makeText(ScheduleSecondLayer.this, String.format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    // Only today's slots can be started: selDate is matched against today's date
                    // string in mobtimeFormat5, so a past or future date picked on the dashboard
                    // stops here.
                    if (!selDate.matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
                        Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.noprovisiontosubmitchecklist), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Worked case for a slot whose start value is 36000 and next slot is 39600: a
                    // current value of 37000 passes both tests and opens the slot. A value of
                    // 40000 fails the next-slot test and shows the expired toast. A value of 34200
                    // goes to the wait dialog with 1800 left. "na" means no later slot bounds it.
                    if(Global.getCurrentTimeinseconds()>Integer.parseInt(selSchedule.getTimeinseconds())) {

                        if(selSchedule.getNextslotseconds().equals("na") || Integer.parseInt(selSchedule.getNextslotseconds()) > Global.getCurrentTimeinseconds()) {

                            if(selSchedule.getLocationid().matches("Nolocation")) {

                                openNewChecklist(selSchedule, null);
                                return;

                            } else {

                                locid = selSchedule.getLocationid();

                                selLocCode = global.trakdDB.getLocationById(selSchedule.getLocationid()).get(0).get("loccode");

                                Intent scanIntent = new Intent(ScheduleSecondLayer.this, BarcodeScannerActivity.class);
                                startActivityForResult(scanIntent, APPSCANQRCODE);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                return;
                            }

                        } else {

                            Toast.makeText(ScheduleSecondLayer.this,String.format(getResources().getString(R.string.Thischecklisthasexpired),(Global.globalization("Checklist"))), Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } else {
                        // The difference here is in seconds, which is the unit
                        // getDiffinHrsandMinsnew expects; 1800 shows "00 hrs 30 mins left".
                        Global.ScheduleTimeDialog(ScheduleSecondLayer.this,""+selSchedule.getTag(),getDiffinHrsandMinsnew(Integer.parseInt(selSchedule.getTimeinseconds()) - Global.getCurrentTimeinseconds()));
                        return;
                    }

                } else if(selSchedule.getSchDashmissedcount()>0) {

                    // Missed slots repeat the role checks in a different order; each user type
                    // gets the same outcome as for pending slots.
                    if (Global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {

                        HashMap<String, String> accesss = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid",""));

                        if (!(SupportMethods.containsWholeId(accesss.get("departments").toString(), selSchedule.getDepartment())) && !accesss.get("alldeptaccess").toString().equals("true")) {

                            Toast.makeText(getApplicationContext(),"You don't have permissions to submit this "+Global.globalization("checklist")+". Please contact your Super Admin", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (Global.loginPref.getString("usertype", "").equals("siteadmin")) {

                        Toast.makeText(getApplicationContext(),"You don't have permissions to submit this "+Global.globalization("checklist")+". Please contact your Super Admin", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (Global.loginPref.getString("usertype", "").equals("viewer")) {

                        Toast.makeText(getApplicationContext(),"You don't have permissions to submit this "+Global.globalization("checklist")+". Please contact your Super Admin", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (Global.loginPref.getString("usertype", "").equals("fieldviewer")) {

                        HashMap<String, String> accesss = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid",""));

                        if (!(SupportMethods.containsWholeId(accesss.get("departments").toString(), selSchedule.getDepartment())) && !accesss.get("alldeptaccess").toString().equals("true")) {

                            Toast.makeText(getApplicationContext(),"You don't have permissions to submit this "+Global.globalization("checklist")+". Please contact your Super Admin", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (selSchedule.getScheduletype().matches("5")) {

                    }

                    if (selSchedule.getScheduletype().matches("1")) {
                        if (selSchedule.getDailyExpiryTime() != null) {
                            if (Global.getCurrentTimeinseconds() > Integer.parseInt(selSchedule.getDailyExpiryTime())) {
                                Toast.makeText(ScheduleSecondLayer.this, String.format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                return;

                            }
                        }
                    }

                    if (!selDate.matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {

                        Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.noprovisiontosubmitchecklist), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // getCanSubmitChecklist decides whether a missed slot can still be started.
                    // When it can, the same time-setting, location-permission and scan flow as for
                    // pending slots follows.
                    if (selSchedule.getCanSubmitChecklist()) {

                        if (global.checkForAutomaticTime(ScheduleSecondLayer.this) == 0) {
                            Global.showTimesettingsAlert(ScheduleSecondLayer.this, ScheduleSecondLayer.this);
                            return;
                        }

                        if (Global.allowChecklistSubmissionnew(selSchedule.getRecordLocation(), ScheduleSecondLayer.this)) {

                            if (selSchedule.getLocationid().matches("Nolocation")) {

                                openNewChecklist(selSchedule, null);
                                return;

                            } else {

                                locid = selSchedule.getLocationid();

                                selLocCode = global.trakdDB.getLocationById(selSchedule.getLocationid()).get(0).get("loccode");

                                Intent scanIntent = new Intent(ScheduleSecondLayer.this, BarcodeScannerActivity.class);
                                startActivityForResult(scanIntent, APPSCANQRCODE);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                return;
                            }
                        } else {

                            requestPermissionsforLocation();
                            return;
                        }

                    } else {

                        // A missed slot that can no longer be started gets the date check again
                        // and then the expired toast.
                        if(selSchedule.getSchDashmissedcount()>0) {

                            if (!selDate.matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {

                                Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.noprovisiontosubmitchecklist), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Toast.makeText(ScheduleSecondLayer.this, String.format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                            return;

                        } else {
                            return;
                        }
                    }

                } else {

                    // An offline report does not open. A daily one past its expiry shows the
                    // expired toast; otherwise the tap does nothing.
                    if (selSchedule.getSubmittedreportStatus() != null && selSchedule.getSubmittedreportStatus().equals("offline")) {

                        if (selSchedule.getScheduletype().matches("1")) {
                            if (selSchedule.getDailyExpiryTime() != null) {
                                if (Global.getCurrentTimeinseconds() > Integer.parseInt(selSchedule.getDailyExpiryTime())) {
                                    Toast.makeText(ScheduleSecondLayer.this, String.format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                    return;

                                }
                            }
                        }

                        return;

                    } else {

                        Intent iReportView = new Intent(ScheduleSecondLayer.this, ReportViewActivity.class);
                        // Copies this screen's site into Global.siteidfrommultisite before the
                        // report screen starts.
                        Global.siteidfrommultisite = finalsiteid;
                        iReportView.putExtra("reportId", selSchedule.getReportid());
                        iReportView.putExtra("schedulename", selSchedule.getSchedulename());
                        iReportView.putExtra("reportname", selSchedule.getReportname());
                        startActivity(iReportView);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        return;
                    }
                }
                } catch (Exception e) {
                    Log.e("ScheduleSecondLayer", "Slot tap failed", e);
                }
            }
        });
    }

    /**
     * The argument is read as seconds: 5400 gives "01 hrs 30 mins left". Minutes are taken modulo
     * 60 and hours are not capped, so 90000 gives "25 hrs 00 mins left".
     */
    public static String getDiffinHrsandMinsnew(long milliSeconds) {

        String hms = String.format("%02d hrs %02d mins left",
                TimeUnit.SECONDS.toHours(milliSeconds),
                TimeUnit.SECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1));
        return hms;
    }

    /**
     * Runs the slot query off the main thread and hands the result over through mHandler, so
     * list_Schedules is only assigned on the UI thread. Adhoc schedules query with finalsiteid and
     * the others with global.getSiteId(), so the multisite extra affects only the adhoc query.
     * Every Global date helper receives selDate; the week-start helper gets it after conversion
     * from mobtimeFormat5 to mobtimeFormat78.
     */
    void Loadpagedata() {
        new Thread(){
            public void run() {

                final ArrayList<slotmodel> loaded;

                if (scheduletype.equals("Adhoc")) {
                    loaded = global.trakdDB.getScheduleDashboardSecondSlotsAdhoc(schId,selDate,finalsiteid,Global.getCurrentDaySchDash(selDate), Global.getCurrentWeekSchDash(selDate), Global.getDateNumberSchDash(selDate),Global.getSchDashCurrentMonth(selDate), "" + Global.getCurrTimeinMillisecsSchdash(selDate), Global.getSchDashCurrentTimeinsecondsMinusHour(selDate), Global.loginPref.getString("userid",""),Global.getSchDashgetnthday(selDate),Global.getSchDashStartdaytimeinms(selDate),Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate,Global.mobtimeFormat5,Global.mobtimeFormat78)),Global.getSchDashStartOfmonth(selDate),Global.getSchDashDateRangeWeek(selDate),Global.getSchDashDateRangeWeekstart(selDate),deptid);

                } else {
                    loaded = global.trakdDB.getScheduleDashboardSecondSlots(schId,selDate,global.getSiteId(),Global.getCurrentDaySchDash(selDate), Global.getCurrentWeekSchDash(selDate), Global.getDateNumberSchDash(selDate),Global.getSchDashCurrentMonth(selDate), "" + Global.getCurrTimeinMillisecsSchdash(selDate), Global.getSchDashCurrentTimeinsecondsMinusHour(selDate), Global.loginPref.getString("userid",""),Global.getSchDashgetnthday(selDate),Global.getSchDashStartdaytimeinms(selDate),Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate,Global.mobtimeFormat5,Global.mobtimeFormat78)),Global.getSchDashStartOfmonth(selDate),Global.getSchDashDateRangeWeek(selDate),Global.getSchDashDateRangeWeekstart(selDate),deptid);
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        list_Schedules = loaded;
                        // Makes the spinner visible just before mUpdateResults, which hides it
                        // again at its end.
                        mLoadingView.setAlpha(1.0F);
                        mUpdateResults.run();
                    }
                });
            }
        }.start();
    }
    @Override
    public void onResume() {
        // Each resume hides the list, shows the spinner and queries the slots again, so returning
        // from a checklist or report screen re-reads the database.
        super.onResume();
        mLoadingView.setAlpha(1.0F);
        lvLocations.setVisibility(View.GONE);
        Global.setAppStateForeground(ScheduleSecondLayer.this);
        Loadpagedata();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(ScheduleSecondLayer.this);
    }

    /**
     * Sets the action-bar title from keyword; a null keyword or any value outside these seven
     * leaves the title unchanged. matches needs the whole string, so "submittedlate" is not caught
     * by the "submitted" branch.
     */
    public void setHelpText(){
        if(keyword != null && keyword.matches("missed")) {
            getSupportActionBar().setTitle(String.format(getResources().getString(R.string.missedChecklists),Global.globalization("Schedules")));
        } else if(keyword != null && keyword.matches("pending")) {
            getSupportActionBar().setTitle(String.format(getResources().getString(R.string.pendingChecklists),Global.globalization("Schedules")));
        } else if (keyword != null && keyword.matches("submitted")) {
            getSupportActionBar().setTitle(String.format(getResources().getString(R.string.submittedChecklists),Global.globalization("Checklists")));
        } else if (keyword != null && keyword.matches("flags")) {
            getSupportActionBar().setTitle(String.format(getResources().getString(R.string.flagraisedinchecklists),Global.globalization("Flags"),Global.globalization("Checklists")));

        } else if (keyword != null && keyword.matches("review")) {
            getSupportActionBar().setTitle(String.format("%1$s %2$s", Global.globalization("Checklists"),Global.globalization(getResources().getString(R.string.reviewpending))));
        } else if (keyword != null && keyword.matches("submittedlate")) {
            getSupportActionBar().setTitle(String.format(getResources().getString(R.string.submittedlateChecklists),Global.globalization("Checklists")));
        } else if (keyword != null && keyword.matches("all")) {
            getSupportActionBar().setTitle(String.format(getResources().getString(R.string.AllChecklists),Global.globalization("Schedules")));
        }
    }

    /**
     * Must run after setContentView because it looks the toolbar up in the inflated layout, and
     * getSupportActionBar returns the toolbar's bar only after setSupportActionBar.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(com.pazoinc.app.R.id.toolbar);
        setSupportActionBar(toolbar);
        setHelpText();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen; the call still goes on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

    return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data)
    {

        // A cancelled scan or any other result code leaves the screen unchanged.
        if (requestCode == APPSCANQRCODE) {
            if (resultCode == RESULT_OK) {
                processLocCode(data.getStringExtra("locCode"));
            }
        }
    }

    /**
     * Opens the checklist only when the scanned code equals the expected one exactly; a null on
     * either side or a mismatch shows an error dialog naming both codes.
     */
    public void processLocCode(String locCode) {
        if(locCode != null && selLocCode !=null && locCode.equals(selLocCode)) {
            openNewChecklist(selSchedule, locCode);
        } else {
            global.errorDialog(String.format(getResources().getString(R.string.Selectedscannedlocationnew),selLocCode,locCode,Global.globalization("location")),this);
            return;
        }
    }

    /**
     * Checks automatic time again, because scan results also reach this method. It then copies a
     * fixed set of fields from the tapped slot into a new slotmodel. The location id is resolved
     * from the scanned code, so it stays unset for slots opened without a scan.
     */
    public void openNewChecklist(slotmodel selSchedule, String locCode) {

        if (global.checkForAutomaticTime(ScheduleSecondLayer.this) == 0) {
            Global.showTimesettingsAlert(ScheduleSecondLayer.this, ScheduleSecondLayer.this);
            return;
        }

        slotmodel slot_model = new slotmodel();
        if (locCode != null)
            slot_model.setLocationid(TrakdDB.getInstance(getApplicationContext()).getLocId(locCode));
        slot_model.setScheduleid(selSchedule.getScheduleid());
        slot_model.setSlotid(selSchedule.getSlotid());
        slot_model.setReporttypeid(selSchedule.getReporttypeid());
        slot_model.setDepartment(selSchedule.getDepartment());
        slot_model.setSchedulename(selSchedule.getSchedulename());
        slot_model.setReportname(selSchedule.getReportname());
        slot_model.setRecordLocation(selSchedule.getRecordLocation());
        slot_model.setTimeinseconds(selSchedule.getTimeinseconds());
        slot_model.setNextslotseconds(selSchedule.getNextslotseconds());

        Intent iRec;
        // Google Play services availability picks MapsActivity, otherwise HmsMapActivity; both get
        // the slot and the location code, which is null for no-location slots.
        if (SupportMethods.isGooglePlayServicesAvailable(getApplicationContext()) ) {
            iRec = new Intent(getApplicationContext(), MapsActivity.class);
        } else {
            iRec = new Intent(getApplicationContext(), HmsMapActivity.class);
        }
        iRec.putExtra("slotmodel", slot_model);
        iRec.putExtra("locationcode", locCode);
        SupportMethods.navigateToActivity(iRec, this);
    }

    public static String getDiffinHrsandMins(long milliSeconds) {

        String hms = String.format("%02d hrs %02d mins left",
                TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1));
        return hms;
    }

    /**
     * Only coarse location is requested; the answer arrives in onRequestPermissionsResult.
     */
    public void requestPermissionsforLocation() {
        requestPermissions(
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // A grant takes no action here, so the slot has to be tapped again. A denial, or an empty
        // result array when the prompt is dismissed, shows the allow-permissions toast.
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, String.format(getResources().getString(R.string.pleaseallowpermissions),Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
