/*
 * Shows the locations attached to one schedule slot and makes the user scan a location's code
 * before opening that location's checklist. The slot comes from the static
 * Utills.slotWithLocations, not from the intent. A background thread turns the slot's location ids
 * into Schedule rows for the list. Tapping a row may first show a resubmission prompt, then starts
 * the scanner. The scan result is matched against the code saved from the tapped row before
 * NewChecklist is launched. selSchedule, selLocCode and locid are the state shared between the
 * tap, the scan result and the launch.
 */
package com.velranex.trackd.Schedules;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.Adapter.ScheduleLocationAdapter;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.Utills;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * Every screen exit (back icon, back area, header area) calls finish() followed by an override
 * transition.
 */
@SuppressWarnings("ALL")
public class ScheduleLocations extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView imback;
    private TextView tv_menuselected, tv_checklistname, tv_missedChecklist, tv_scheduleTime,tv_secondHeader;
    private RelativeLayout rl_container;
    private String deptId, slotId, locations;
    LinearLayout ll_checklistname;
    JSONArray reports = new JSONArray();
    ArrayList<Schedule> list_Schedules = new ArrayList<Schedule>();
    ArrayList<HashMap<String, String>> offlineRepDataList;
    ScheduleLocationAdapter adapter = null;
    Global global;
    /**
     * Filled from Global.getReportIdSet() and handed to the adapter. Rows whose composite id is in
     * this set go through the resubmission prompt instead of straight to the scanner.
     */
    Set<String> formattedids;
    private ProgressBar mLoadingView;
    private String reportTypeId;
    private String checklistName, schId, schName, timeStr;
    String showsubmit;
    ListView lv_locations;
    /**
     * Always normalised to the text "true" or "false" in onCreate, so later equals calls never run
     * on null.
     */
    String isTwelveAM = "false";
    /**
     * Set when a row is tapped and read when the scanner returns, which ties the scan result to
     * the last tapped row.
     */
    String selLocCode, locid;
    /**
     * Starts as an empty slotmodel and is replaced by the shared static slot when one is present.
     */
    slotmodel selSchedule;

    /**
     * Never assigned in this class, so it keeps Java's default of 0 and serves as the scanner's
     * request code.
     */
    private static int APPSCANQRCODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_locations);
        setupToolbar();
        global = new Global(ScheduleLocations.this);
        selSchedule = new slotmodel();


        // An api key of "no" sends the user to Splash on a cleared task. The return skips all view
        // setup below.
        if (global.getApikey().equals("no")) {
            finish();
            Intent intent = new Intent(ScheduleLocations.this,
                    Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            return;
        }

        // A value of "false" later blocks checklist navigation and shows an expired message.
        showsubmit = getIntent().getExtras().getString("showsubmit");
        tv_missedChecklist = (TextView) findViewById(R.id.missedChecklistlabel);
        tv_scheduleTime = (TextView) findViewById(R.id.tv_scheduletime);
        tv_checklistname = (TextView) findViewById(R.id.tvchecklistname);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        tv_secondHeader = (TextView)findViewById(R.id.secondHeader);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        lv_locations = (ListView) findViewById(R.id.lvlocations);
        // tv_menuselected was looked up in setupToolbar, which must run before this line.
        tv_menuselected.setText(String.format(getResources().getString(R.string.selectlocationfor), Global.globalization("location")));
        tv_menuselected.setTypeface(global.typeface);
        tv_secondHeader.setTypeface(global.typefacebold);
        tv_checklistname.setTypeface(global.typeface);
        tv_scheduleTime.setTypeface(global.typeface);

        // Any value other than exactly "true", including a missing extra, becomes "false".
        String twelveAM = getIntent().getExtras().getString("isTwelveAM");
        isTwelveAM = twelveAM;
        if (isTwelveAM != null && isTwelveAM.equals("true"))
            isTwelveAM = "true";
        else
            isTwelveAM = "false";

        // Without a shared slot there is nothing to list, so the activity finishes.
        if (Utills.slotWithLocations != null) {
            selSchedule = Utills.slotWithLocations;
            loadSlotLocations();
        } else {
            finish();
        }

        formattedids = new HashSet<>();
        // The set created just above is replaced by the one Global returns.
        formattedids = Global.getReportIdSet();


        lv_locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // "dailyanytime" rows are checked against the database for today's date in
                // day-month-year form, so they can be done once per day. All other rows are
                // checked against formattedids.
                Schedule item = (Schedule) parent.getAdapter().getItem(position);
                if (item.getSlottype() != null && item.getSlottype().equals("dailyanytime")) {
                    if (Global.trakdDB.checkifreportsubmitted(item.getId(), Global.getCurrTimeFormat("dd-MM-yyyy"))) {
                        handleSchedulesClick(item);
                    } else {
                        checklistNavigation(item);
                    }

                } else {
                    if (formattedids.contains(item.getId()))
                        handleSchedulesClick(item);
                    else
                        checklistNavigation(item);
                }
            }
        });

    }

    /**
     * Method to check schedule if it has been already submitted.
     * Throw alert if user wants to submit checklist again.
     */
    private void handleSchedulesClick(final Schedule sch) {

        // When multiple submissions are restricted, only an alert is shown, and there is no path
        // to the scanner.
        if (SupportMethods.restrictMultipleChecklistSubmission()) {

            SupportMethods.showMultipleChecklistSubmissionAlert(ScheduleLocations.this,
                    false, String.format(getResources().getString(R.string.multiplesubmissionstitle)),
                    String.format(getResources().getString(R.string.multiplesubmissionsdescription),
                            Global.globalization("Checklist")));
        } else {
            // The confirmation dialog cannot be dismissed by tapping outside it. Only "Submit"
            // continues on to checklistNavigation.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Warning!");
            builder.setMessage(String.format((getResources().getString(R.string.Thischecklisthasalreadybeensubmitted)), Global.globalization("Checklist"), Global.globalization("Department")));
            builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    checklistNavigation(sch);
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void checklistNavigation(Schedule sch) {

        // A return value of 0 means automatic time is off, so the time-settings alert is shown
        // instead of proceeding.
        if (global.checkForAutomaticTime(ScheduleLocations.this) == 0) {
            Global.showTimesettingsAlert(ScheduleLocations.this, ScheduleLocations.this);
        } else {

            if (showsubmit.equals("false")) {
                Toast.makeText(ScheduleLocations.this, String
                        .format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
            } else {

                // Saved now because the scan result arrives later in a separate callback and is
                // compared against these values.
                selLocCode = sch.getLocCode();
                locid = sch.getLocId();

                Intent qr = new Intent(ScheduleLocations.this,
                        BarcodeScannerActivity.class);
                // The result comes back through onActivityResult under request code APPSCANQRCODE.
                startActivityForResult(qr, APPSCANQRCODE);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A cancelled scan or any other request code is ignored, so nothing happens.
        if (requestCode == APPSCANQRCODE && resultCode == RESULT_OK) {
            processLocCode(data.getStringExtra("locCode"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the foreground and background state to Global on every resume and pause.
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    public void processLocCode(String strCode) {

        // The expected code is compared as plain text, so the whole scanned string must
        // equal it. A null scan or no selected location goes to the error dialog.
        if (strCode != null && selLocCode != null && strCode.equals(selLocCode)) {

            Intent newIntent = new Intent(ScheduleLocations.this,
                    NewChecklist.class);

            newIntent.putExtra("scheduleId", selSchedule.getScheduleid());
            newIntent.putExtra("slotId", selSchedule.getSlotid());
            newIntent.putExtra("locationcode", strCode);
            newIntent.putExtra("locationid", locid);
            newIntent.putExtra("reportTypeId", selSchedule.getReporttypeid());
            newIntent.putExtra("deptId", selSchedule.getDepartment());
            newIntent.putExtra("locationChecklist", "yes");
            newIntent.putExtra("schedulename", selSchedule.getSchedulename());
            newIntent.putExtra("reportname", selSchedule.getReportname());

            // A timeinseconds of "0" marks an anytime slot. Otherwise the scheduled time is
            // computed from the previous day when isTwelveAM is "true", or from the current day
            // when it is not.
            if (selSchedule.getTimeinseconds().equals("0"))
                newIntent.putExtra("scheduledOn", "anytime");
            else if (isTwelveAM.equals("true"))
                newIntent.putExtra("scheduledOn", "" + Global.getPrevDayScheduledOn(selSchedule.getTimeinseconds()));
            else
                newIntent.putExtra("scheduledOn", "" + Global.getScheduledOn(selSchedule.getTimeinseconds()));
            newIntent.putExtra("isTwelveAM", isTwelveAM);

            startActivity(newIntent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);

        } else {
            // The message shows both the expected code and the scanned code, so the user can see
            // the mismatch.
            global.errorDialog(String.format(getResources().getString(R.string.Selectedscannedlocationnew), selLocCode,
                    strCode, Global.globalization("location")), ScheduleLocations.this);
        }
    }


    /**
     * Looks up tv_menuselected and wires three separate views to close the screen. The back icon
     * plays the open animation pair in the opposite order from the other two.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);

        imback = (ImageView) findViewById(R.id.tvback);
        tv_menuselected = (TextView) findViewById(R.id.menuSelected);

        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }

        });

        // The back area closes with closeto/closefrom, the reverse of the icon's order.
        RelativeLayout rellay = (RelativeLayout) findViewById(R.id.rl_back);
        rellay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });

        // The header area also closes the screen, using the same animation order as the back area.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rellay);

        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });

    }

    /**
     * Reads a comma-separated id list for the slot, then looks up each location in the database on
     * a worker thread. For example, with schedule "7", slot "3" and id list "12,15", it builds two
     * rows with ids "7312" and "7315". Rows copy the slot's report type, schedule, department and
     * slot type.
     */
    public void loadSlotLocations() {

        // A fresh list is created on each call, so a reload does not append to the previous rows.
        list_Schedules = new ArrayList<Schedule>();
        new Thread(new Runnable() {
            @Override
            public void run() {

                String locationids = Global.trakdDB.getLocationidsfromSlots(selSchedule.getSlotid());
                // A null or empty id list only hides the spinner and leaves the list without an
                // adapter.
                if (locationids != null && locationids.length() > 0) {

                    String[] ids = locationids.split(",");
                    int len = ids.length;

                    for (int i = 0; i < ids.length; i++) {

                        HashMap<String, String> hm = Global.trakdDB.getLocationInfo(ids[i]);
                        Schedule sch = new Schedule();
                        sch.setReportTypeId(selSchedule.getReporttypeid());
                        sch.setScheduleId(selSchedule.getScheduleid());
                        sch.setSlotId(selSchedule.getSlotid());
                        sch.setLocId(hm.get("locid"));
                        sch.setLocCode(hm.get("loccode"));
                        sch.setLocName(hm.get("locname"));
                        sch.setDeptId(selSchedule.getDepartment());
                        sch.setSlottype(selSchedule.getSlottype());

                        // A timeinseconds that cannot be parsed as an integer, such as an empty
                        // string, falls back to 0.
                        try {

                            sch.setTimeinseconds(Integer.parseInt(selSchedule.getTimeinseconds()));
                        } catch (Exception e) {
                            sch.setTimeinseconds(0);
                        }
                        // The same concatenated id is what formattedids is checked against when a
                        // row is tapped.
                        sch.setId(selSchedule.getScheduleid() + selSchedule.getSlotid() + hm.get("locid"));
                        list_Schedules.add(sch);

                    }

                    // Views may only be touched on the main thread, so the adapter and header
                    // texts are set through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Alpha 0 hides the spinner but keeps its place in the layout.
                            mLoadingView.setAlpha(0);
                            adapter = new ScheduleLocationAdapter(ScheduleLocations.this, list_Schedules, formattedids);
                            lv_locations.setAdapter(adapter);
                            tv_checklistname.setText(selSchedule.getReportname());
                            tv_scheduleTime.setText(selSchedule.getTag());
                            tv_secondHeader.setText(selSchedule.getSchedulename());
                        }
                    });
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.setAlpha(0);
                        }
                    });
                }

            }
        }).start();


    }
}
