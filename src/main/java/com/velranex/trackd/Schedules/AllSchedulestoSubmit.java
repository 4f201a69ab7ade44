/*
 * Shows the current user the checklist schedule slots and workflow entries due now, and sends a
 * tap on a row to a map screen or to the workflow screen. onCreate loads the day's, week's and
 * month's slots from the local database. When workflows are enabled for the agency, it appends the
 * workflow slots that pass an access check, then posts mUpdateResults to bind the whole list to
 * FilteredScheduleAdapter. The adapter works out each row's status (submit, submitted, countdown,
 * expired) from the slot's times. On a tap it checks timing again and asks allowUserToSubmit
 * before handleSchedulesClick or ChecklistNavigation opens the next screen. Toolbar search text
 * goes to the adapter's filter, which publishes a new adapter around the matching slots.
 */
package com.velranex.trackd.Schedules;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.velranex.trackd.Activities.HmsMapActivity;
import com.velranex.trackd.Adapter.DeptListAdapter;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.Location;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.SupportMethodsKotlin;
import com.velranex.trackd.Workflow.View.NewWorkflow;
import com.velranex.trackd.Workflow.model.workflowModel;
import com.velranex.trackd.Workflow.viewModel.workflowViewModel;
import com.velranex.trackd.reports.MapsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity holds the full slot list in slotlist, which allowUserToSubmit indexes into, while
 * the adapter on screen may show only a filtered part of it.
 */
public class AllSchedulestoSubmit extends AppCompatActivity {
    /**
     * Schedule slots come first and the accessible workflow slots after them. The field stays null
     * for site admins and viewers, which is why onResume checks it before posting mUpdateResults.
     */
    ArrayList<slotmodel> slotlist;
    ArrayList<Location> locreports = new ArrayList<>();
    TextView title, tverror, tvToolbarHeading;
    Toolbar toolbar;
    RelativeLayout rlToolbarBack;
    ImageView ivToolbarSearch, ivToolbarBack, ivToolbarSearchCancel;
    EditText etToolbarSearch;
    private ProgressBar mLoadingView;
    Timer autoUpdate;

    /**
     * In this class the activity's handler only queues mUpdateResults; onPause clears everything
     * pending on it.
     */
    final Handler mHandler = new Handler();
    Schedule scheduleinfo;
    /**
     * Null until mUpdateResults binds a non-empty list. After that it is replaced, not updated,
     * each time the filter publishes a non-empty result, so the text watcher always filters
     * through the newest adapter.
     */
    FilteredScheduleAdapter adapter;
    SupportMethodsKotlin supportClass;


    ArrayList<Schedule> scheduleList;
    private ArrayList<HashMap<String, String>> offlineRepDataList, onlineRepDataList;
    private ListView lv_schedules;
    JSONArray submittedArr;
    String dateSel;
    ArrayList<Schedule> list_Schedules, list_SchedulesAnytime, list_SchedulesAdhoc;
    /**
     * Filled from Global.getReportIdSet(). loadData marks a slot as submitted when its id is in
     * this set and it has no location.
     */
    Set<String> formattedids, set = new HashSet<>();
    private Global global;
    /**
     * Set only when a department is tapped in changeDepartment, and read by the Submit button in
     * assignDepartment. Nothing here clears it, so an earlier pick stays in effect until another
     * department is tapped.
     */
    String deptIdSelected = null;
    /**
     * Binds slotlist on the main thread. An empty list hides the list view and shows the "no
     * schedules" text; otherwise a new adapter is set. The progress bar is hidden by alpha, not by
     * visibility, and ChecklistNavigation shows it again by setting alpha back to 1.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            mLoadingView.setAlpha(0);
            if (slotlist.isEmpty()) {
                lv_schedules.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
            } else {
                adapter = new FilteredScheduleAdapter(AllSchedulestoSubmit.this, slotlist);
                lv_schedules.setAdapter(adapter);
                lv_schedules.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);
            }
        }
    };
    String locationcode;
    /**
     * Request code sent by requestPermissionsforLocation and matched in
     * onRequestPermissionsResult; any other code goes to the superclass.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_schedulesto_submit);
        supportClass = new SupportMethodsKotlin();
        // Must run before the typeface call on tvToolbarHeading and before the listeners below,
        // because the toolbar views are only looked up inside setupToolbar.
        setupToolbar();
        list_Schedules = new ArrayList<>();
        list_SchedulesAnytime = new ArrayList<>();
        list_SchedulesAdhoc = new ArrayList<>();
        // Needed before the typefaces and site id below are read from it.
        global = new Global(AllSchedulestoSubmit.this);
        lv_schedules = (ListView) findViewById(R.id.lvalldschedules);
        tverror = (TextView) findViewById(R.id.tverror);
        tverror.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
        tverror.setTypeface(global.typefacebold);
        tvToolbarHeading.setTypeface(global.typefacebold);
        mLoadingView = (ProgressBar) findViewById(R.id.progressBar2);
        // Today's date in Global.mobtimeFormat5, passed to getAllSlots as the day to load.
        dateSel = Global.getCurrTimeFormat(Global.mobtimeFormat5);
        // Workflow slots for the current site. The loop keeps a slot only if the access check on
        // its workflow definition passes.
        ArrayList<slotmodel> allWorkflowSlots = Global.trakdDB.getAllWorkflowSlots(global.getSiteId());
        ArrayList<slotmodel> allWorkflowSlotstoDisplaInTabs = new ArrayList<>();

        for (int i = 0; i < allWorkflowSlots.size(); i++) {

            workflowViewModel workflowViewModel = new workflowViewModel(allWorkflowSlots.get(i).getWorkflowId());

            JSONObject workFlowData = Global.trakdDB.getWorkflowDetails(allWorkflowSlots.get(i).getWorkflowId());
            // Gson fills workflowModel from the stored workflow JSON, so the keys in that JSON
            // have to map onto the model for getSites and getSteps to return data.
            workflowModel workflowModel = new Gson().fromJson(workFlowData.toString(), workflowModel.class);
            // Site list and all-sites flag come from the workflow itself. Departments, the
            // all-departments flag and user tags come only from step 0's accessTo, so later steps
            // play no part in whether the slot is listed.
            JSONObject accessToInfo = new JSONObject();
            try {
                accessToInfo.put("sites", workflowModel.getSites());
                accessToInfo.put("allSites", workflowModel.getAllSites());
                accessToInfo.put("departments", workflowModel.getSteps().get(0).getAccessTo().getDepartments());
                accessToInfo.put("alldepartment", workflowModel.getSteps().get(0).getAccessTo().getAllDepartments());
                // The usertags key is left out when the list is null or empty, so both cases reach
                // the access check in the same form as a workflow with no tags.
                if (workflowModel.getSteps().get(0).getAccessTo().getUserTags() != null && workflowModel.getSteps().get(0).getAccessTo().getUserTags().size() > 0)
                    accessToInfo.put("usertags", workflowModel.getSteps().get(0).getAccessTo().getUserTags());
            } catch (JSONException e) {
                // A failed put is only logged, and the partly built object still goes through the
                // access check below.
                e.printStackTrace();
            }
            // Slots that fail the check are dropped here and never shown, searched or tapped.
            if (new SupportMethodsKotlin().checkForSiteDepartmetUserAccess(accessToInfo, AllSchedulestoSubmit.this)) {
                allWorkflowSlotstoDisplaInTabs.add(allWorkflowSlots.get(i));
            }

        }


        formattedids = Global.getReportIdSet();


        // Getting schedule slots for the current day, week and month
        if (Global.loginPref.getString("usertype", "").equals("siteadmin")
                || Global.loginPref.getString("usertype", "").equals("viewer")) {
            // Site admins and viewers get no list at all: slotlist and adapter stay null, the
            // search watcher does nothing for them, and onResume skips the bind.
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
            mLoadingView.setVisibility(View.GONE);
        } else {

            slotlist = new ArrayList<>();
            // The empty list assigned just above is replaced at once by the database result. The
            // Global date values fix the query to the current day, week, date number, month and
            // time.
            slotlist = Global.trakdDB.getAllSlots(dateSel, global.getSiteId(), Global.getCurrentDay(), Global.getCurrentWeek(), Global.getDateNumber(), Global.getCurrentMonth(), Global.getCurrTimeinMillisecs() + "", Global.getnthday(), Global.getStartdaytimeinms(), Global.getDateRangeWeek());
            // Workflow slots are appended after all schedule slots, so they form one run at the
            // end; loadData shows the "WorkFlow" header only on the first row of such a run.
            if(global.isWorkflowEnabledInAgency())
            slotlist.addAll(allWorkflowSlotstoDisplaInTabs);
            // Posted instead of run in place, so the list is filled on a later pass of the main
            // loop. onPause drops it if it has not run yet, and onResume posts it again.
            mHandler.post(mUpdateResults);
            ArrayList<Schedule> schedules = new ArrayList<>();
        }


        // Every text change filters through whichever adapter is current. Before the first bind,
        // or for user types with no list, adapter is null and typing has no effect.
        etToolbarSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                if (adapter != null) {
                    adapter.getFilter().filter(sequence.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        rlToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen through backPressed, without the transition that onBackPressed
                // adds.
                backPressed();
            }
        });
        ivToolbarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters search mode: the search box, cancel icon and back icon appear, and the
                // heading and search icon are hidden.
                updateSearchviews(View.VISIBLE, View.GONE);
            }
        });
        ivToolbarSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text and filtering with "" makes performFiltering return its saved
                // full list, so every slot shows again before the toolbar leaves search mode.
                etToolbarSearch.setText("");
                if (adapter != null) {
                    adapter.getFilter().filter("");
                }
                updateSearchviews(View.GONE, View.VISIBLE);
            }
        });
    }


    /**
     * Both arguments are used directly as View visibility values. (VISIBLE, GONE) shows the
     * search box and hides the heading; (GONE, VISIBLE) does the reverse.
     */
    public void updateSearchviews(int searchVisibility, int titleVisibility) {
        if (searchVisibility == View.VISIBLE) {
            // The shadow drawable is only used while searching; leaving search mode puts back the
            // plain color background.
            toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_bottom_shadow));
        } else {
            toolbar.setBackground(getResources().getDrawable(R.color.pazopurple));
        }
        ivToolbarBack.setVisibility(searchVisibility);
        tvToolbarHeading.setVisibility(titleVisibility);
        etToolbarSearch.setVisibility(searchVisibility);
        ivToolbarSearchCancel.setVisibility(searchVisibility);
        ivToolbarSearch.setVisibility(titleVisibility);
    }

    protected void setupToolbar() {

        // Each toolbar view is looked up inside the toolbar view, so the layout must give these
        // ids to views inside it, or the later calls on them fail.
        toolbar = (Toolbar) findViewById(com.pazoinc.app.R.id.toolbar);
        tvToolbarHeading = (TextView) toolbar.findViewById(R.id.menuSelected);
        rlToolbarBack = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        ivToolbarSearch = (ImageView) toolbar.findViewById(com.pazoinc.app.R.id.iv_searchicon);
        ivToolbarSearchCancel = (ImageView) toolbar.findViewById(com.pazoinc.app.R.id.iv_searchcancelicon);
        ivToolbarBack = (ImageView) toolbar.findViewById(com.pazoinc.app.R.id.bckarowblack);
        etToolbarSearch = (EditText) toolbar.findViewById(com.pazoinc.app.R.id.et_searchtext);
        // The heading is built from a format string filled with the localized word for
        // "Checklist".
        tvToolbarHeading.setText(String.format(getResources().getString(R.string.SubmitChecklist), Global.globalization("Checklist")));

    }


    public void backPressed() {
        // Finishes directly; the hardware back key goes through onBackPressed instead, which also
        // sets the exit animation.
        AllSchedulestoSubmit.this.finish();
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the progress bar that ChecklistNavigation made visible just before opening the
        // next screen.
        mLoadingView.setAlpha(0);
        // Posts the bind again only when a list exists but no adapter was ever set. That happens
        // when onPause removed mUpdateResults before it ran, or when the list was empty.
        // removeCallbacks first keeps two copies from being queued.
        if (slotlist != null && adapter == null) {
            mHandler.removeCallbacks(mUpdateResults);
            mHandler.post(mUpdateResults);
        }
        // Global is told about foreground and background state on every resume and pause.
        Global.setAppStateForeground(AllSchedulestoSubmit.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending callback and message on this handler, including an
        // mUpdateResults that has not run yet.
        mHandler.removeCallbacksAndMessages(null);
        Global.setAppStateBackground(AllSchedulestoSubmit.this);


    }


    @Override
    public void onBackPressed() {
        // finish comes first so the transition set by overridePendingTransition applies to this
        // close; super.onBackPressed then runs on an activity that is already finishing.
        AllSchedulestoSubmit.this.finish();
        overridePendingTransition(R.anim.ltor, R.anim.rtol);
        super.onBackPressed();


    }

    /**
     * Reads its argument as seconds, whatever its name. For 5430, toHours gives 1 and toMinutes
     * gives 90, and 90 % 60 leaves 30, so it returns "01 hrs 30 mins left". Callers pass
     * differences of seconds values.
     */
    public static String getDiffinHrsandMinsnew(long milliSeconds) {
        // Convert seconds to hours and minutes
        return String.format("%02d hrs %02d mins left",
                TimeUnit.SECONDS.toHours(milliSeconds),
                TimeUnit.SECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1));
    }

    /**
     * Same format, but reads milliseconds: 5,430,000 gives "01 hrs 30 mins left". Hours do not
     * wrap at 24, so 90,000,000 gives "25 hrs 00 mins left".
     */
    public static String getDiffinHrsandMins(long milliSeconds) {
        // Convert milliseconds to hours and minutes
        return String.format("%02d hrs %02d mins left",
                TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1));
    }


    /**
     * ArrayAdapter over the slots it was built with. Filtering never changes this adapter's items;
     * publishResults wraps the matches in a new adapter instead.
     */
    public class FilteredScheduleAdapter extends ArrayAdapter<slotmodel> implements Filterable {
        private List<ViewHolder> lstHolders;
        private Context context;
        /**
         * Copied from the activity's slotlist on the first filter pass of this adapter. Because
         * every published result gets a new adapter, each search runs against the full slotlist,
         * not against the previous matches.
         */
        private ArrayList<slotmodel> mOriginalValues; // Original Values
        private ArrayList<slotmodel> mDisplayedValues;    // Values to be displayed
        private LayoutInflater lf;
        private Handler mHandler = new Handler();

        /**
         * items becomes the ArrayAdapter's backing list, so getItem and getCount read it directly.
         * Resource id 0 is passed because getView inflates its own row layout.
         */
        public FilteredScheduleAdapter(Context context, List<slotmodel> items) {
            super(context, 0, items);
            this.context = context;
            this.lf = LayoutInflater.from(context);
            lstHolders = new ArrayList<ViewHolder>();
        }


        /**
         * Reuses rows through the ViewHolder kept as the view tag, binds text and status with
         * loadData, then sets the submit label's visibility by user type. The click listener is
         * set again on every bind, so it always uses the current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = lf.inflate(R.layout.row_schedule_filtered, parent, false);

                holder = new ViewHolder();
                holder.scheduletypetv = (TextView) convertView.findViewById(R.id.scheduletypetv);
                holder.tvSchedule = (TextView) convertView.findViewById(com.pazoinc.app.R.id.tv_schedulename);
                holder.tvChecklist = (TextView) convertView.findViewById(R.id.tv_checklistname);
                holder.tvtimerange = (TextView) convertView.findViewById(R.id.tvtimeRange);
                holder.checklistSubmitStatusLayout = (RelativeLayout) convertView.findViewById(R.id.checklistSubmitStatusLayout);
                holder.tvlocs = (TextView) convertView.findViewById(R.id.locationtv);
                holder.icon_location = (ImageView) convertView.findViewById(R.id.icon_location);
                holder.icon_submitted = (ImageView) convertView.findViewById(R.id.submitted_tick_icon);
                holder.department_tv = (TextView) convertView.findViewById(R.id.department_tv);
                holder.submitText = (TextView) convertView.findViewById(R.id.submitText);
                holder.slottimelayout = (LinearLayout) convertView.findViewById(R.id.slottimelayout);
                holder.scheduleinfolayout = (LinearLayout) convertView.findViewById(R.id.scheduleinfolayout);
                holder.layparent = (LinearLayout) convertView.findViewById(R.id.layparent);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both typefaces are loaded from assets on every bind; they are not cached on the
            // holder.
            Typeface typefaceheadeing = Typeface.createFromAsset(context.getAssets(),
                    "FaktSoftPro-Bold.ttf");
            Typeface typefacetxt = Typeface.createFromAsset(context.getAssets(),
                    "FaktSoftPro-Light.ttf");
            holder.tvSchedule.setTypeface(typefaceheadeing);
            holder.tvChecklist.setTypeface(typefacetxt);
            holder.tvtimerange.setTypeface(typefaceheadeing);
            holder.scheduletypetv.setTypeface(typefaceheadeing);
            holder.department_tv.setTypeface(typefacetxt);
            holder.tvlocs.setTypeface(typefacetxt);
            holder.submitText.setTypeface(typefaceheadeing);

            // loadData runs first, and the user-type rules below may then hide the submit label it
            // just set.
            holder.loadData(getItem(position), position);

            // Workflow rows skip these user-type rules, so their submit label keeps the visibility
            // it already had.
            if (!getItem(position).getTag().equals("Workflow")) {
                if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
                    // INVISIBLE rather than GONE keeps the row the same height for users who
                    // cannot submit.
                    holder.submitText.setVisibility(View.INVISIBLE);
                } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
                    holder.submitText.setVisibility(View.INVISIBLE);
                } else if (Global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {
                    // The permission record is read from the database on each bind of a row for
                    // this user type.
                    HashMap<String, String> permission_info = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
                    // Department access needs the slot's department as a whole id in the stored
                    // departments string, or is granted outright when "alldeptaccess" is "true".
                    if (SupportMethods.containsWholeId(permission_info.get("departments").toString(), getItem(position).getDepartment()) || permission_info.get("alldeptaccess").toString().equals("true")) {
                        holder.submitText.setVisibility(View.VISIBLE);
                    } else {
                        holder.submitText.setVisibility(View.INVISIBLE);
                    }

                } else if (Global.loginPref.getString("usertype", "").equals("fieldviewer")) {
                    HashMap<String, String> permission_info = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
                    if (SupportMethods.containsWholeId(permission_info.get("departments").toString(), getItem(position).getDepartment()) || permission_info.get("alldeptaccess").toString().equals("true")) {
                        holder.submitText.setVisibility(View.VISIBLE);
                    } else {
                        holder.submitText.setVisibility(View.INVISIBLE);
                    }

                } else {
                    // For schedule rows, any user type not named above sees the submit label.
                    holder.submitText.setVisibility(View.VISIBLE);
                }
            }


            holder.layparent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap only goes further when the device uses automatic time; when
                    // checkForAutomaticTime returns 0, the time settings alert is all that
                    // happens.
                    if (global.checkForAutomaticTime(AllSchedulestoSubmit.this) == 0) {
                        Global.showTimesettingsAlert(AllSchedulestoSubmit.this, AllSchedulestoSubmit.this);
                    } else {
                        if (getItem(position).getTag().equals("Workflow")) {
                            // Workflow rows go straight to WorkflowNavigate with the user id and
                            // skip the schedule permission and time checks.
                            WorkflowNavigate(getItem(position), global.loginPref.getString("userid", ""));
                        } else {
                            // position refers to the shown, possibly filtered, list, while
                            // allowUserToSubmit indexes slotlist, so the item is mapped back with
                            // indexOf.
                            if (allowUserToSubmit(slotlist.indexOf(getItem(position)))) {
                                // Start time and current time are both seconds values; their
                                // difference is the countdown passed to the time dialog.
                                int startTime = Integer.parseInt(getItem(position).getTimeinseconds());
                                int currentTime = Global.getCurrentTimeinseconds();
                                // matches with a plain digit pattern compares the whole string.
                                // Type "5" uses millisecond times: before the slot's specific time
                                // the countdown dialog shows, at or after expiry the expired toast
                                // shows, and in between the tap goes on to handleSchedulesClick.
                                if (getItem(position).getScheduletype().matches("5")) {
                                    //specific checklist
                                    if (Global.getCurrentTimeinMS() <= getItem(position).getSlotspecifictimeinms()) {
                                        // e.g. a start of 36000 with now at 34200 leaves 1800
                                        // seconds, shown as "00 hrs 30 mins left".
                                        Global.ScheduleTimeDialog(AllSchedulestoSubmit.this, "" + getItem(position).getTag(), getDiffinHrsandMinsnew(startTime - Global.getCurrentTimeinseconds()));
                                    } else if (Global.getCurrentTimeinMS() >= getItem(position).getExpiresInSpecificChecklist()) {
                                        Toast.makeText(AllSchedulestoSubmit.this, String.format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                    } else if (Global.getCurrentTimeinMS() >= getItem(position).getSlotspecifictimeinms() && Global.getCurrentTimeinMS() <= getItem(position).expiresInSpecificChecklist) {
                                        handleSchedulesClick(getItem(position));
                                    }
                                } else if (getItem(position).getScheduletype().equals("3")) {
                                    // Type "3" opens the map screen directly, skipping the
                                    // already-submitted check in handleSchedulesClick.
                                    ChecklistNavigation(getItem(position));
                                } //adhoc
                                else {
                                    slotmodel slotmodel = getItem(position);
                                    // Other types compare seconds. A slot that has not started yet
                                    // shows the countdown dialog; after the start, a known next
                                    // slot time or a daily expiry time can still block the tap.
                                    if (currentTime <= startTime) {
                                        Global.ScheduleTimeDialog(AllSchedulestoSubmit.this, "" + slotmodel.getTag(), getDiffinHrsandMinsnew(startTime - Global.getCurrentTimeinseconds()));
                                    } else if (!getItem(position).getNextslotseconds().matches("na")) {
                                        if (Global.getCurrentTimeinseconds() > Integer.parseInt(getItem(position).getNextslotseconds())) {
                                            Toast.makeText(AllSchedulestoSubmit.this, String.format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                        } else {
                                            // With the next slot still ahead, a stored daily
                                            // expiry time is the last limit; a null one lets the
                                            // tap through.
                                            if (getItem(position).getDailyExpiryTime() != null) {
                                                if (Global.getCurrentTimeinseconds() > Integer.parseInt(getItem(position).getDailyExpiryTime())) {
                                                    Toast.makeText(AllSchedulestoSubmit.this, String.format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    handleSchedulesClick(getItem(position));
                                                }
                                            } else {
                                                handleSchedulesClick(getItem(position));
                                            }
                                        }

                                    } else {
                                        // With no next slot time, only the optional daily expiry
                                        // can stop the tap.
                                        if (getItem(position).getDailyExpiryTime() != null) {
                                            if (Global.getCurrentTimeinseconds() > Integer.parseInt(getItem(position).getDailyExpiryTime())) {
                                                Toast.makeText(AllSchedulestoSubmit.this, String.format(getResources().getString(R.string.Thischecklisthasexpired), Global.globalization("Checklist")), Toast.LENGTH_SHORT).show();
                                            } else {
                                                handleSchedulesClick(getItem(position));
                                            }
                                        } else {
                                            handleSchedulesClick(getItem(position));
                                        }
                                    }
                                }


                            } else {
                                // Shown whenever allowUserToSubmit returns false, which is always
                                // the case for site admins and viewers.
                                Toast.makeText(getApplicationContext(), "You don't have permissions to submit this " + Global.globalization("Checklist") + ". Please contact your Super Admin.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });


            return convertView;
        }


        @Override
        public Filter getFilter() {
            // A new Filter is made on each call, so filter passes share nothing but this adapter's
            // mOriginalValues.
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Runs on the main thread after performFiltering. A non-empty result is
                    // wrapped in a new adapter, which becomes the activity's adapter, so the next
                    // change in the search text filters through it.
                    mDisplayedValues = (ArrayList<slotmodel>) results.values; // has the filtered values
                    // An empty result hides the list and shows the "no schedules" text, but leaves
                    // the previous adapter in place.
                    if (mDisplayedValues.isEmpty()) {
                        lv_schedules.setVisibility(View.GONE);
                        tverror.setVisibility(View.VISIBLE);
                        tverror.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
                    } else {
                        adapter = new FilteredScheduleAdapter(AllSchedulestoSubmit.this, mDisplayedValues);
                        lv_schedules.setAdapter(adapter);
                        lv_schedules.setVisibility(View.VISIBLE);
                        tverror.setVisibility(View.GONE);
                    }
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Android runs performFiltering off the main thread. It only reads slotlist,
                    // which is assigned in onCreate.
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<slotmodel> FilteredArrList = new ArrayList<slotmodel>();

                    if (mOriginalValues == null) {
                        // Copying slotlist, and not this adapter's own items, is what lets a
                        // shorter or different search text bring back rows an earlier search
                        // removed.
                        mOriginalValues = new ArrayList<slotmodel>(slotlist); // saves the original data in mOriginalValues
                    }

                    /********
                     *
                     *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                     *  else does the Filtering and returns FilteredArrList(Filtered)
                     *
                     ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Matching is a case-insensitive substring test on the schedule name only:
                        // "fire" matches "Fire Exit Check". Rows whose schedule name is null never
                        // match, and text found only in the checklist name does not count.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).getSchedulename();
                            if (data != null && data.toLowerCase().contains(constraint.toString())) {
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
        }

        /**
         * Before opening a slot, checks whether it was already submitted online without a
         * location. If multiple submissions are restricted, SupportMethods shows its blocking
         * alert. Otherwise a warning lets the user submit again or cancel. Every other slot opens
         * straight away.
         */
        private void handleSchedulesClick(slotmodel scheduleObject) {
            // The location test here is case-sensitive and matches only "Nolocation", unlike
            // loadData, which ignores case for this check.
            if (scheduleObject.getSubmittedreportStatus() != null && scheduleObject.getSubmittedreportStatus().equals("online") && scheduleObject.getLocationid() != null && scheduleObject.getLocationid().equals("Nolocation")) {
                if (SupportMethods.restrictMultipleChecklistSubmission()) {
                    SupportMethods.showMultipleChecklistSubmissionAlert(AllSchedulestoSubmit.this, false, String.format(getResources().getString(R.string.multiplesubmissionstitle)), String.format(getResources().getString(R.string.multiplesubmissionsdescription), Global.globalization("Checklist")));
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(AllSchedulestoSubmit.this);
                    // With setCancelable(false), only Submit or Cancel can close the warning.
                    builder.setCancelable(false);
                    builder.setTitle("Warning!");
                    builder.setMessage(String.format(getResources().getString(R.string.Thischecklisthasalreadybeensubmitted), Global.globalization("Checklist"), Global.globalization("Department")));
                    builder.setPositiveButton("Submit",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    ChecklistNavigation(scheduleObject);
                                }
                            });
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();


                                }
                            });
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                ChecklistNavigation(scheduleObject);
            }
        }

        /**
         * Builds the departments the user may pick for the workflow's first step. All of step 0's
         * departments are kept when the user has all-department access; otherwise only those found
         * in the user's departments string are kept. More than one opens assignDepartment;
         * otherwise WorkflowNavigate gets the first entry's id.
         */
        void showFirstStepDept(slotmodel slotmodel) throws JSONException {
            JSONArray fccesSToDepartmentArr = slotmodel.getWorkflowSteps().getJSONObject(0).getJSONObject("accessTo").optJSONArray("departments");
            JSONArray formedDepartmentIds = new JSONArray();
            HashMap<String, String> permission_info = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));

            ArrayList<Department> deptslistNew = new ArrayList<>();
            if (!permission_info.get("alldeptaccess").toString().equals("true")) {
                for (int j = 0; j < fccesSToDepartmentArr.length(); j++) {


                    // Membership is a whole-id match in the stored departments string.
                    if (SupportMethods.containsWholeId(permission_info.get("departments").toString(), fccesSToDepartmentArr.get(j).toString()))
                        formedDepartmentIds.put(fccesSToDepartmentArr.get(j));

                }
                // The filtered array replaces the original, so the loop below only builds
                // departments the user has access to.
                fccesSToDepartmentArr = formedDepartmentIds;
            }
            for (int j = 0; j < fccesSToDepartmentArr.length(); j++) {
                Department deptsObj = new Department();
                // Each id is cast to String, so the stored array must hold string ids, not
                // numbers.
                deptsObj.setdeptid((String) fccesSToDepartmentArr.get(j));
                deptsObj.setdeptName(Global.trakdDB.getDepartmentname((String) fccesSToDepartmentArr.get(j)));
                // Every entry is marked "no", so none of the listed departments counts as the
                // current one.
                deptsObj.setCurrentdept("no");
                deptslistNew.add(deptsObj);
            }
            if (deptslistNew.size() > 1) {
                assignDepartment(deptslistNew, slotmodel);
            } else {
                AllSchedulestoSubmit.this.WorkflowNavigate(slotmodel, deptslistNew.get(0).getdeptid());
            }
        }

        void ChecklistNavigation(slotmodel scheduleObject) {
            // Shows the progress bar again by alpha; onResume hides it when the user comes back.
            mLoadingView.setAlpha(1);
            Intent intent;
            // MapsActivity is used when Google Play services are available, and HmsMapActivity
            // otherwise.
            if (SupportMethods.isGooglePlayServicesAvailable(AllSchedulestoSubmit.this.getApplicationContext())) {
                intent = new Intent(AllSchedulestoSubmit.this, MapsActivity.class);
            } else {
                intent = new Intent(AllSchedulestoSubmit.this, HmsMapActivity.class);

            }
            // putExtra only accepts a slotmodel if it is Serializable or Parcelable. The receiving
            // screen gets the slot plus Global.schedule as its type.
            intent.putExtra("slotmodel", scheduleObject);
            intent.putExtra("type", Global.schedule);
            SupportMethods.navigateToActivity(intent, AllSchedulestoSubmit.this);
        }

        /**
         * Keeps a row's views so a reused row is bound without more findViewById calls. loadData
         * sets them up for one of two layouts, a workflow row or a schedule row.
         */
        private class ViewHolder {
            public TextView tvSchedule, tvChecklist, tvlocs, tvtimerange, submitText, department_tv, scheduletypetv;
            public ImageView icon_location, icon_submitted;
            public LinearLayout slottimelayout, scheduleinfolayout, layparent;
            public RelativeLayout checklistSubmitStatusLayout;

            public void loadData(slotmodel slotmodel, int position) {
                if (slotmodel.getTag().equals("Workflow")) {
                    scheduleinfolayout.setVisibility(View.VISIBLE);
                    scheduletypetv.setVisibility(View.VISIBLE);
                    scheduletypetv.setText("WorkFlow");
                    tvSchedule.setText(slotmodel.getWorkflowName());
                    tvChecklist.setVisibility(View.GONE);
                    department_tv.setVisibility(View.GONE);
                    // Workflow rows get a fixed label and color and never go through
                    // getSubmitChecklistStatus.
                    submitText.setText("Submit Workflow");
                    submitText.setTextColor(getResources().getColor(R.color.pazoOrange));
                    icon_location.setVisibility(View.GONE);
                    tvlocs.setVisibility(View.GONE);
                    icon_submitted.setVisibility(View.GONE);
                    slottimelayout.setVisibility(View.GONE);
                    // Only the first workflow in a run of consecutive entries shows the "WorkFlow"
                    // header; the row before is read from the shown list.
                    if (position != 0 && getItem(position - 1).getTag().equals("Workflow")) {
                        scheduletypetv.setVisibility(View.GONE);
                    }
                } else {
                    // Location and department views are turned back on because a reused workflow
                    // row may have hidden them.
                    tvlocs.setVisibility(View.VISIBLE);
                    department_tv.setVisibility(View.VISIBLE);
                    // Case-insensitive: "Nolocation" or "NoLocation" shows "---" and hides the
                    // pin. Other slots show their location count, or "-" when none is stored.
                    if (slotmodel.getLocationid().toLowerCase().equals(("Nolocation").toLowerCase())) {
                        tvlocs.setText("---");
                        icon_location.setVisibility(View.INVISIBLE);
                    } else {
                        if (slotmodel.getLocationCount() != null) {
                            tvlocs.setText(slotmodel.getLocationCount());
                        } else {
                            tvlocs.setText("-");
                        }
                        icon_location.setVisibility(View.VISIBLE);
                    }
                    // Type codes map to labels: "1" daily, "2" weekly, "3" adhoc, "4" monthly, "5"
                    // specific time. Any other code leaves the text the row already had.
                    if (slotmodel.getScheduletype().matches("1")) {
                        scheduletypetv.setText(getResources().getString(R.string.daily_schedule));
                        scheduletypetv.setVisibility(View.VISIBLE);
                    } else if (slotmodel.getScheduletype().matches("2")) {
                        scheduletypetv.setText(getResources().getString(R.string.weekly_schedule));
                    } else if (slotmodel.getScheduletype().matches("3")) {
                        scheduletypetv.setText(getResources().getString(R.string.adhoc_schedule));
                    } else if (slotmodel.getScheduletype().matches("4")) {
                        scheduletypetv.setText(getResources().getString(R.string.monthly_schedule));
                    } else if (slotmodel.getScheduletype().matches("5")) {
                        scheduletypetv.setText(getResources().getString(R.string.specific_time_schedule));
                    }
                    // Adhoc rows are grouped like workflow rows: only the first in a run of adhoc
                    // rows shows the info header, and that header hides the slot time.
                    if (slotmodel.getTag().equals("Adhoc")) {
                        if (position != 0 && getItem(position - 1).getTag().equals("Adhoc")) {
                            scheduleinfolayout.setVisibility(View.GONE);
                        } else {
                            scheduleinfolayout.setVisibility(View.VISIBLE);
                            scheduletypetv.setText(getResources().getString(R.string.adhoc_schedule));
                            slottimelayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Timed rows always show the header and a time range text from returnTag,
                        // e.g. the tag "Today" becomes the localized R.string.Today text.
                        scheduleinfolayout.setVisibility(View.VISIBLE);
                        slottimelayout.setVisibility(View.VISIBLE);
                        returnTag(slotmodel.getTag(), tvtimerange);
                    }
                    if (slotmodel.getReportname() != null) {
                        tvChecklist.setText(slotmodel.getReportname());
                        tvChecklist.setVisibility(View.VISIBLE);
                    }
                    if (slotmodel.getSchedulename() != null) {
                        tvSchedule.setText(slotmodel.getSchedulename());
                        tvSchedule.setVisibility(View.VISIBLE);
                    }
                    // The department name is looked up in the database on each bind.
                    department_tv.setText(Global.trakdDB.getDepartmentname(slotmodel.getDepartment()));

                    // Status is set in several passes, and the last call to
                    // getSubmitChecklistStatus wins: first the time window, then the submitted
                    // marks, then the daily expiry. A daily slot in formattedids whose expiry has
                    // passed ends as status 3 "Expired".
                    if (slotmodel.getTag().equals("Adhoc")) {
                        getSubmitChecklistStatus("1", checklistSubmitStatusLayout, submitText, icon_submitted, "Submit");
                    } else {

                        // diff is the number of seconds until the slot starts: a start of 36000
                        // with now at 32400 gives 3600, shown as "01 hrs 00 mins left".
                        int startTime1 = Integer.parseInt(slotmodel.getTimeinseconds());
                        int time = Global.getCurrentTimeinseconds();
                        int diff = startTime1 - time;
                        if (slotmodel.getScheduletype().matches("5")) {
                            //specific checklist
                            if (Global.getCurrentTimeinMS() >= slotmodel.slotspecifictimeinms && Global.getCurrentTimeinMS() <= slotmodel.expiresInSpecificChecklist) {
                                String bp = Global.getDateandtimeFromMillsec(slotmodel.expiresInSpecificChecklist);
                                getSubmitChecklistStatus("1", checklistSubmitStatusLayout, submitText, icon_submitted, context.getResources().getString(R.string.submitnow));
                            } else if (Global.getCurrentTimeinMS() < slotmodel.slotspecifictimeinms) {
                                getSubmitChecklistStatus("3", checklistSubmitStatusLayout, submitText, icon_submitted, getDiffinHrsandMinsnew((diff)));
                            } else if (Global.getCurrentTimeinMS() >= slotmodel.expiresInSpecificChecklist) {
                                getSubmitChecklistStatus("3", checklistSubmitStatusLayout, submitText, icon_submitted, "Expired");
                                // After expiry the row already reads "Expired", so this daily
                                // expiry check can only set the same status again.
                                if (slotmodel.getDailyExpiryTime() != null) {
                                    if (Global.getCurrentTimeinseconds() > Integer.parseInt(slotmodel.getDailyExpiryTime())) {
                                        getSubmitChecklistStatus("3", checklistSubmitStatusLayout, submitText, icon_submitted, "Expired");
                                    }
                                }

                            }
                        } else {
                            // With a next slot time, passing it means expired. Before that, the
                            // row can be submitted once started and shows a countdown until then;
                            // the "na" branch below does the same without the expiry step.
                            if (!slotmodel.getNextslotseconds().matches("na")) {
                                if (Global.getCurrentTimeinseconds() > Integer.parseInt(slotmodel.getNextslotseconds())) {
                                    getSubmitChecklistStatus("3", checklistSubmitStatusLayout, submitText, icon_submitted, "Expired");
                                } else {
                                    if (startTime1 <= time) {
                                        getSubmitChecklistStatus("1", checklistSubmitStatusLayout, submitText, icon_submitted, "Submit");
                                    } else {
                                        getSubmitChecklistStatus("3", checklistSubmitStatusLayout, submitText, icon_submitted, getDiffinHrsandMinsnew((diff)));
                                    }
                                }
                            } else {
                                if (startTime1 <= time) {
                                    getSubmitChecklistStatus("1", checklistSubmitStatusLayout, submitText, icon_submitted, "Submit");
                                } else {
                                    getSubmitChecklistStatus("3", checklistSubmitStatusLayout, submitText, icon_submitted, getDiffinHrsandMinsnew((diff)));
                                }
                            }
                        }
                    }

                    // A slot whose id is in formattedids and that has no location (either
                    // spelling) is shown as submitted, except adhoc rows, which keep their Submit
                    // status.
                    if (formattedids.contains(slotmodel.getId())) {
                        if (slotmodel.getLocationid().equals("NoLocation") || slotmodel.getLocationid().equals("Nolocation")) {
                            if (!slotmodel.getTag().equals("Adhoc")) {
                                getSubmitChecklistStatus("2", checklistSubmitStatusLayout, submitText, icon_submitted, "Submit");
                            }
                        }
                    }


                    // A slot with "online" status is shown as submitted unless its location id is
                    // exactly "NoLocation"; only that exact spelling is left out.
                    if (slotmodel.getSubmittedreportStatus() != null) {
                        if (!slotmodel.getLocationid().equals("NoLocation")) {
                            if (slotmodel.getSubmittedreportStatus().equals("online")) {
                                getSubmitChecklistStatus("2", checklistSubmitStatusLayout, submitText, icon_submitted, "Submit");
                            }

                        }
                    }

                    // daily schedules expire after their daily expiry time
                    if (slotmodel.getScheduletype().matches("1")) {
                        // Compares the current seconds with the stored expiry: expiry "64800" with
                        // now at 65000 turns the row to Expired even if a step above marked it as
                        // submitted.
                        if (slotmodel.getDailyExpiryTime() != null) {
                            if (Global.getCurrentTimeinseconds() > Integer.parseInt(slotmodel.getDailyExpiryTime())) {
                                getSubmitChecklistStatus("3", checklistSubmitStatusLayout, submitText, icon_submitted, "Expired");
                            }
                        }
                    }


                }

            }


        }

    }

    /**
     * Styles a row's status area by code. "1" is orange and enabled, for a slot that can be
     * submitted. "2" has a white background, green text and the tick, for a submitted slot. "3"
     * has black text and is disabled, for a countdown or an expired slot. Callers pass these
     * string literals; any other value leaves the views as they were.
     */
    public void getSubmitChecklistStatus(String status, RelativeLayout checklistSubmitStatusLayout, TextView submit_status, ImageView icon_submitted, String submittext) {

        if (status == "1") {
            checklistSubmitStatusLayout.setBackgroundColor(getResources().getColor(R.color.sardarlightorange));
            submit_status.setTextColor(getResources().getColor(R.color.pazoOrange));
            submit_status.setText(submittext);
            icon_submitted.setVisibility(View.INVISIBLE);
            checklistSubmitStatusLayout.setEnabled(true);
        } else if (status == "2") {
            checklistSubmitStatusLayout.setBackgroundColor(getResources().getColor(R.color.white));
            submit_status.setTextColor(getResources().getColor(R.color.sadardarkgreen));
            submit_status.setText(submittext);
            icon_submitted.setVisibility(View.VISIBLE);
            checklistSubmitStatusLayout.setEnabled(true);
        } else if (status == "3") {
            checklistSubmitStatusLayout.setBackgroundColor(getResources().getColor(R.color.sardarlightorange));
            submit_status.setTextColor(getResources().getColor(R.color.zs_color_black));
            icon_submitted.setVisibility(View.INVISIBLE);
            submit_status.setText(submittext);

            // setEnabled(false) affects only this layout; the tap handler on layparent runs its
            // own time checks.
            checklistSubmitStatusLayout.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Results go on to the superclass; this screen does nothing with them.
        super.onActivityResult(requestCode, resultCode, intent);
    }


    public void requestPermissionsforLocation() {
        // On Android 10 (Q) and later, coarse and background location are asked for together; on
        // Android 6 to 9 only coarse location; below Android 6 nothing is requested, as
        // permissions are granted at install time there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                try {
                    // Counts as granted when the only result is granted, or when there are several
                    // results and the second, background location on Q and later, is granted. So
                    // [DENIED, GRANTED] shows no toast, while [GRANTED, DENIED] does.
                    if ((grantResults.length == 1 && (grantResults[0]) == PackageManager.PERMISSION_GRANTED) || (grantResults.length > 0 && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    } else {
                        Toast.makeText(this, "Please allow permissions to submit your checklist.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any exception while reading the results is only logged, and no toast is
                    // shown.
                    e.printStackTrace();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    //    tag name : Today,ThisMonth,ThisWeek
    void returnTag(String tag, TextView textview) {
        // Tags are matched as exact text, including the space in "This Month" and "This Week"; any
        // other tag is shown as it is.
        if (tag != null && tag.equals("Today")) {
            textview.setText(getResources().getString(R.string.Today));
        } else if (tag.equals("This Month")) {
            textview.setText(getResources().getString(R.string.ThisMonth));
        } else if (tag.equals("This Week")) {
            textview.setText(getResources().getString(R.string.Thisweek));
        } else {
            textview.setText(tag);
        }
    }

    /**
     * Site admins and viewers can never submit. All other types need access to the slot's
     * department, by whole-id match or by "alldeptaccess" being "true", and, when the schedule's
     * access object has "usertags", a matching user tag as well.
     */
    public Boolean allowUserToSubmit(int position) {
        Boolean allowUserToSubmit = false;
        if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
            allowUserToSubmit = false;

        } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
            allowUserToSubmit = false;
        } else if (Global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {
            // position must index slotlist, not the filtered list; the click handler converts it
            // with indexOf before calling.
            HashMap<String, String> permission_info = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
            if (SupportMethods.containsWholeId(permission_info.get("departments").toString(), slotlist.get(position).getDepartment()) || permission_info.get("alldeptaccess").toString().equals("true")) {
                // The schedule's access object is looked up by site and schedule id. If it is
                // missing, or has no "usertags", department access alone allows submission.
                JSONObject accessTobj = Global.trakdDB.getscheduleDeptid(Global.getSiteIdnew(), slotlist.get(position).getScheduleid());
                if (accessTobj != null && accessTobj.has("usertags")) {
                    // When usertags are present, the result is whatever doesUserHasUserTagPerm
                    // returns for that object.
                    allowUserToSubmit = supportClass.doesUserHasUserTagPerm(accessTobj);
                } else {
                    allowUserToSubmit = true;
                }
            } else {
                allowUserToSubmit = false;
            }

        } else if (Global.loginPref.getString("usertype", "").equals("fieldviewer")) {
            HashMap<String, String> permission_info = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
            if (SupportMethods.containsWholeId(permission_info.get("departments").toString(), slotlist.get(position).getDepartment()) || permission_info.get("alldeptaccess").toString().equals("true")) {
                JSONObject accessTobj = Global.trakdDB.getscheduleDeptid(Global.getSiteIdnew(), slotlist.get(position).getScheduleid());
                if (accessTobj != null && accessTobj.has("usertags")) {
                    allowUserToSubmit = supportClass.doesUserHasUserTagPerm(accessTobj);
                } else {
                    allowUserToSubmit = true;
                }
            } else {
                allowUserToSubmit = false;
            }

        } else {
            // Any user type not named above follows the same department and tag rules as the two
            // field user types.
            HashMap<String, String> permission_info = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
            if (SupportMethods.containsWholeId(permission_info.get("departments").toString(), slotlist.get(position).getDepartment()) || permission_info.get("alldeptaccess").toString().equals("true")) {
                JSONObject accessTobj = Global.trakdDB.getscheduleDeptid(Global.getSiteIdnew(), slotlist.get(position).getScheduleid());
                if (accessTobj != null && accessTobj.has("usertags")) {
                    allowUserToSubmit = supportClass.doesUserHasUserTagPerm(accessTobj);
                } else {
                    allowUserToSubmit = true;
                }
            } else {
                allowUserToSubmit = false;
            }
        }
        return allowUserToSubmit;
    }


    /**
     * Department picker for a workflow. The licence row is hidden, tapping the department row
     * opens changeDepartment with deptList, and Submit either opens the workflow with
     * deptIdSelected or asks for a department. Submit closes the dialog in both cases, so without
     * a pick the user has to tap the workflow again.
     */
    public void assignDepartment(final ArrayList<Department> deptList, final slotmodel slotmodel) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(AllSchedulestoSubmit.this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_assign_user, null);
        dialog.setView(view);
        dialog.setCancelable(true);

        TextView headerView = (TextView) view.findViewById(R.id.dialogHeader);
        headerView.setText(String.format(getResources().getString(R.string.select_department)));
        headerView.setTypeface(global.typefacebold);

        final LinearLayout ll_assigndept = (LinearLayout) view.findViewById(R.id.assigndeptlayout);
        final LinearLayout ll_assignlic = (LinearLayout) view.findViewById(R.id.assignliclayout);
        ll_assignlic.setVisibility(View.GONE);
        final ImageView im_assignlic = (ImageView) view.findViewById(R.id.licimageView);
        final ImageView im_assigndept = (ImageView) view.findViewById(R.id.deptimageView);

        final TextView tvDept = (TextView) view.findViewById(R.id.tvdept);
        tvDept.setText(getResources().getString(R.string.SelectDept));
        final TextView tvLicence = (TextView) view.findViewById(R.id.tvlicence);
        TextView submitView = (TextView) view.findViewById(R.id.submit);
        // The dialog is created before the listeners are set so the Submit handler can dismiss it.
        final AlertDialog reassignDialog = dialog.create();
        ll_assigndept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDepartment(tvDept, tvLicence, ll_assigndept, im_assigndept, ll_assignlic, im_assignlic, deptList);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deptIdSelected may still hold a department picked in an earlier dialog, because
                // only changeDepartment sets it.
                if (deptIdSelected != null) {

                    WorkflowNavigate(slotmodel, deptIdSelected);

                } else {
                    Toast.makeText(AllSchedulestoSubmit.this, "Please select Department", Toast.LENGTH_SHORT).show();
                }
                reassignDialog.dismiss();
            }
        });
        reassignDialog.show();

    }

    /**
     * Opens NewWorkflow with the slot's workflow id. For the client id matching the string
     * resource checked here, this only happens while Global.getCurrentTimeinMinutes() is between
     * 480 and 1200 inclusive; outside that range showWorkflowTimeAlert appears.
     */
    private void WorkflowNavigate(slotmodel slotmodel, String FirstStepUserId) {
        // A missing clientId reads as "no", so those users always take the path without the time
        // limit.
        if (global.loginPref.getString("clientId", "no").equals(getResources().getString(R.string.vr_mall_client_id))) {
            int currentTime = Global.getCurrentTimeinMinutes();
            // Both ends are included: 479 and 1201 show the alert, while 480 and 1200 open the
            // workflow.
            if (currentTime >= 480 && currentTime <= 1200) {
                Intent intent = new Intent(AllSchedulestoSubmit.this, NewWorkflow.class);
                intent.putExtra("workflowStrucId", slotmodel.getWorkflowId());
                SupportMethods.navigateToActivity(intent, AllSchedulestoSubmit.this);
            } else {
                showWorkflowTimeAlert();
            }
        } else {
            Intent intent = new Intent(AllSchedulestoSubmit.this, NewWorkflow.class);
            intent.putExtra("workflowStrucId", slotmodel.getWorkflowId());
            SupportMethods.navigateToActivity(intent, AllSchedulestoSubmit.this);
        }
    }

    public void showWorkflowTimeAlert() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(AllSchedulestoSubmit.this);
        // The alert can only be closed with its OK button.
        builder.setCancelable(false);
        builder.setTitle("Warning!");
        builder.setMessage(String.format(getResources().getString(R.string.youcansubmitworkflowafter)));
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();


                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists deptList in a dialog through DeptListAdapter. Tapping a department closes the list,
     * shows its name on the picker row in white on orange, and stores its id in deptIdSelected for
     * the Submit button in assignDepartment. An empty list shows a toast and opens no dialog.
     */
    public void changeDepartment(final TextView tvdept, final TextView tvlicence, final LinearLayout ll_assigndept, final ImageView im_assigndept, final LinearLayout ll_assignlic, final ImageView im_assignlic, final ArrayList<Department> deptList) {

        if (deptList.size() > 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(AllSchedulestoSubmit.this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_list_names, null);
            dialog.setView(view);
            dialog.setCancelable(true);

            TextView headerView = (TextView) view.findViewById(R.id.dialogHeader);
            headerView.setText(String.format(getResources().getString(R.string.choosedeptforworkflow)));
            headerView.setTypeface(global.typefacebold);
            ListView deptListView = (ListView) view.findViewById(R.id.dialogList);

            headerView.setTypeface(global.typefacebold);
            deptListView.setAdapter(new DeptListAdapter(AllSchedulestoSubmit.this, deptList));
            // Created before the item listener is set, so a tap can dismiss the list.
            final AlertDialog allTagsListDialog = dialog.create();
            deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    allTagsListDialog.dismiss();
                    // position is read from deptList, which assumes DeptListAdapter shows the
                    // departments in the same order as the list.
                    tvdept.setText(deptList.get(position).getdeptName());
                    deptIdSelected = deptList.get(position).getdeptid();
                    tvdept.setTextColor(getResources().getColor(R.color.white));
                    ll_assigndept.setBackgroundColor(getResources().getColor(R.color.selorange));
                    im_assigndept.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));

                }
            });
            allTagsListDialog.show();
        } else {
            // The toast text is the string resource filled with the localized word for
            // "department".
            Toast.makeText(AllSchedulestoSubmit.this.getApplicationContext(), String.format(getResources().getString(R.string.nodeptsavail), Global.globalization("department")), Toast.LENGTH_SHORT).show();

        }
    }
}
