/*
 * Activity that lists the schedule slots for one selected day and opens a slot's detail screen
 * when a row is tapped. The day can be picked from a horizontal calendar strip, the prev/next
 * arrows or two date-picker dialogs. Each pick updates dateSelStr and calls getReportsApi, which
 * posts the site, key and day to the reports endpoint and caches the returned reports in the local
 * database and preferences. Every outcome of that request then calls loadData, which queries slots
 * on a worker thread and posts them to mUpdateResults on the main thread. The "screen" extra
 * chooses between a drawer toolbar and a back/search toolbar whose text filters the adapter.
 */
package com.velranex.trackd.Schedules;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Adapter.ScheduleDashboardAdapter;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDashboard extends AppCompatActivity{

    RelativeLayout calendarlayout;
    /**
     * dateMonthFormat writes the label above the calendar strip and dateDashFormat writes
     * dateSelStr. Both are built in onCreate from Global patterns, and dateDashFormat uses the
     * same pattern as the initial dateSelStr.
     */
    DateFormat dateMonthFormat, dateDashFormat;
    TextView dateSelectedtv;
    HorizontalCalendar horizontalCalendar;
    /**
     * Bounds of the horizontal calendar. loadCalendarBuilder sets them one month either side of
     * the initial day, and loadDateDialog1 re-centres them on the picked day.
     */
    Calendar startDate, endDate;


    /**Variable declaration**/
    Bundle extras = null;
    LinearLayout ll_seldatelayout;
    ImageView im_prevdate, im_nextdate, im_scheduleInfo;
    RelativeLayout rl_next, rl_prev, rl_container;


    /**ListView Declaration**/
    ListView lvschedules;
    TextView tv_Error, tv_dateSelector, tv_dateDetail, tv_menuselected;
    ProgressBar mLoadingView;
    /**
     * Set by loadDateDialog from the detail label. Its OK handler then uses it as the base
     * calendar for the picked day.
     */
    Date datesel = null;
    /**
     * The rows currently shown. It is cleared before each reload and replaced by loadData's result
     * on the main thread, and each new adapter is built over the list as it stands at that moment.
     */
    ArrayList<slotmodel> list_Schedules = new ArrayList<>();
    ArrayList<Schedule> scheduleList;
    ScheduleDashboardAdapter adapter;
    EditText etToolbarSearch;
    ImageView ivToolbarSearch, ivToolbarSearchCancel, ivToolbarBack;
    RelativeLayout rlToolbarBack;
    /**Toolbar and Menu Declarations**/
    Toolbar toolbar;
    ImageView imback;

    /**Handler to run Thread**/
    Handler handler;
    /**
     * The selected day as a string. It is passed to getReportsApi, to the adapter and to the next
     * screen, and loadData compares against it to drop results for a day no longer selected.
     */
    String dateSelStr;
    private ArrayList<HashMap<String, String>> onlineRepDataList;
    private ArrayList<HashMap<String, String>> offlineRepDataList;

    Global global;
    /**
     * The latest reports array, taken either from the server response or from the JSON text cached
     * in preferences.
     */
    JSONArray reports;
    private SwipeRefreshLayout srl_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_dashboard);
        // Instance helper used for typefaces, site id, API key, network state and analytics.
        global = new Global(this);
        dateMonthFormat = new SimpleDateFormat(Global.mobtimeFormat7);
        dateDashFormat = new SimpleDateFormat(Global.mobtimeFormat5);
        extras = getIntent().getExtras();
        handler = new Handler();

        // If a menu fragment already sits in the container, as after recreation, it is reused. A
        // new one is added only when none exists, so two menus are never stacked.
        FragmentManager fm = this.getSupportFragmentManager();
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView)findViewById(R.id.sv);
        if (mMenuFragment == null) {
            FragmentTransaction trans = fm.beginTransaction();
            mMenuFragment = new NewMenuFragment();//create your menu fragment
            trans.add(R.id.id_container_menu, mMenuFragment).commit();
        }
        // The drawer is kept in a static field on Global so other code can toggle it. Each
        // creation of this activity overwrites that field.
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);

        calendarlayout=(RelativeLayout)findViewById(R.id.calendarlayout);
        dateSelectedtv=(TextView)findViewById(R.id.dateSelectedtv);
        calendarlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDateDialog1();
            }
        });

        im_prevdate=(ImageView)findViewById(R.id.ivarrowleft);
        im_nextdate=(ImageView)findViewById(R.id.ivarrowright);
        rl_next=(RelativeLayout)findViewById(R.id.rl_next);
        rl_prev=(RelativeLayout)findViewById(R.id.rl_prev);
        im_scheduleInfo=(ImageView)findViewById(R.id.imscheduleInfo);
        rl_container=(RelativeLayout)findViewById(R.id.rl_container);



        im_scheduleInfo.setVisibility(View.GONE);

        tv_dateSelector=(TextView)findViewById(R.id.tvdateText);
        tv_dateDetail=(TextView)findViewById(R.id.tvdateDetail);
        ll_seldatelayout=(LinearLayout)findViewById(R.id.seldatelayout);
        tv_dateDetail.setTypeface(global.typefacebold);
        tv_dateDetail.setTypeface(global.typefacebold);
        // Seeds the day labels with today's date as dd-MM-yyyy, the pattern setDateSelector
        // parses.
        String month= Global.getCurrTimeFormat("dd-MM-yyyy");
        setDateSelector(month);

        srl_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        tv_Error=(TextView)findViewById(R.id.tvError);
        tv_Error.setVisibility(View.GONE);

        lvschedules=(ListView) findViewById(R.id.lvschedules);

        mLoadingView=(ProgressBar)findViewById(R.id.loading_spinner);

        // "ham" gives the toolbar whose navigation icon toggles the drawer, with the department
        // button and notification area hidden. Any other value gives the back/search toolbar.
        // matches is a regex test, but "ham" has no special characters, so it acts as an equality
        // check.
        if(extras.getString("screen").matches("ham")){
            toolbar=(Toolbar)findViewById(R.id.toolbar_ham);
            toolbar.setVisibility(View.VISIBLE);
            TextView title=(TextView)toolbar.findViewById(R.id.menuSelected);
            Button dept=(Button) toolbar.findViewById(R.id.tvDept);
            dept.setVisibility(View.GONE);
            RelativeLayout notification =(RelativeLayout)toolbar.findViewById(R.id.relmsgnotification);
            notification.setVisibility(View.GONE);
            // The title comes from a format string filled with the localized word for Schedules;
            // the other toolbar branch repeats this.
            title.setText(String.format(getResources().getString(R.string.AllChecklists), Global.globalization("Schedules")));
            title.setTypeface(global.typefacebold);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.white_hamburger_menu);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Global.mLeftDrawerLayout.toggle();
                }
            });

        }
        else{
            toolbar=(Toolbar)findViewById(R.id.toolbar_alt);
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            tv_menuselected=(TextView) findViewById(R.id.menuSelected);
            tv_menuselected.setText(String.format(getResources().getString(R.string.AllChecklists), Global.globalization("Schedules")));
            tv_menuselected.setTypeface(global.typefacebold);
            rlToolbarBack = (RelativeLayout)toolbar.findViewById(R.id.rellaylistener);
            ivToolbarSearch = (ImageView)toolbar.findViewById(com.pazoinc.app.R.id.iv_searchicon);
            ivToolbarSearchCancel = (ImageView)toolbar.findViewById(com.pazoinc.app.R.id.iv_searchcancelicon);
            ivToolbarBack = (ImageView)toolbar.findViewById(com.pazoinc.app.R.id.bckarowblack);
            etToolbarSearch = (EditText)toolbar.findViewById(com.pazoinc.app.R.id.et_searchtext);
            rlToolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backPressed();
                }
            });

            ivToolbarSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSearchviews(View.VISIBLE,View.GONE);
                }
            });

            ivToolbarSearchCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emptying the field and filtering with an empty string brings back every row
                    // before the search views are swapped back to the title.
                    etToolbarSearch.setText("");
                    if (adapter != null) {
                        adapter.getFilter().filter("");
                    }
                    updateSearchviews(View.GONE,View.VISIBLE);
                }
            });

            etToolbarSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Refilters on every keystroke. adapter stays null until the first load
                    // finishes, so text typed earlier filters nothing.
                    if (adapter != null) {
                        adapter.getFilter().filter(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Today in the same Global pattern that dateDashFormat uses, so dateSelStr values produced
        // by either path compare alike.
        dateSelStr = Global.getCurrTimeFormat(Global.mobtimeFormat5);

        // Must run before the listener below is attached, because this call creates
        // horizontalCalendar. Attaching the listener first would dereference null.
        loadCalendarBuilder(dateSelStr);

        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                // A tap on the strip updates the month label, dateSelStr and the day labels, then
                // fetches reports for that single day.
                dateSelectedtv.setText(dateMonthFormat.format(date.getTime()));
                dateSelStr = dateDashFormat.format(date.getTime());
                setDateSelector(dateSelStr);
                getReportsApi(dateSelStr, dateSelStr);
            }
        });


        // The arrow icons and their larger containers all shift the day by one. changeDate reads
        // the current day from tv_dateDetail, not from dateSelStr.
        im_prevdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate(-1);
            }
        });
        im_nextdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate(+1);
            }
        });
        rl_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate(-1);
            }
        });
        rl_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate(+1);
            }
        });

        ll_seldatelayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                loadDateDialog();
            }
        });

        tv_dateSelector.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                loadDateDialog();
            }
        });

        // First load. With network it goes through the server and then the local query; offline it
        // goes straight to the local database.
        checkNetwork(dateSelStr,dateSelStr);
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restores the cached reports for this site and day from preferences. "1" is the
                // marker getReportsApi stores when the server returned no reports, so only other
                // values are parsed. A parse failure leaves reports as an empty array.
                reports = new JSONArray();
                String sitename_key = "";
                sitename_key = global.getSiteId() + "reportSubmitted" + dateSelStr;
                String dept_products_data_saved = Global.appPref.getString(sitename_key, "1");
                if (!dept_products_data_saved.matches("1")) {
                    try {
                        reports = new JSONArray(dept_products_data_saved);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                mLoadingView.setAlpha(1);
                list_Schedules.clear();
                getReportsApi(dateSelStr,dateSelStr);
                // The pull indicator stops at once. Progress is shown instead through
                // mLoadingView's alpha, which getReportsApi raises and mUpdateResults lowers.
                srl_layout.setRefreshing(false);
            }
        });

        lvschedules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is read back through the adapter, which also applies the search filter,
                // rather than from list_Schedules by position.
                slotmodel schedules = (slotmodel) adapterView.getAdapter().getItem(i);
                Intent intent=new Intent(ScheduleDashboard.this,ScheduleSecondLayer.class);
                intent.putExtra("scheduleId",schedules.getScheduleid());
                intent.putExtra("schedulename",schedules.getSchedulename());
                intent.putExtra("reportname",schedules.getReportname());
                intent.putExtra("selDate",dateSelStr);
                intent.putExtra("activity","dashboard");
                // Adhoc slots are forwarded as schedule type "3" with keyword "submitted". All
                // other slots pass their own schedule type.
                if(schedules.getSlottype().equals("adhoc")){
                    intent.putExtra("keyword","submitted");
                    intent.putExtra("scheduletype","3");
                }else {
                    intent.putExtra("scheduletype",schedules.getScheduletype());
                }
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom,R.anim.closeto);
            }
        });

    }

    /**
     * ivvisible of 0 is View.VISIBLE, which means search mode: the back arrow, search field and
     * cancel icon show, while the title and search icon hide. The second argument sets the title
     * and search icon. Callers pass (VISIBLE, GONE) to open search and (GONE, VISIBLE) to close
     * it, and the background is swapped to match.
     */
    public void updateSearchviews(int ivvisible,int tvvisible){
        if(ivvisible==0){
            toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_bottom_shadow));
        }else {
            toolbar.setBackground(getResources().getDrawable(R.color.pazopurple));
        }
        ivToolbarBack.setVisibility(ivvisible);
        tv_menuselected.setVisibility(tvvisible);
        etToolbarSearch.setVisibility(ivvisible);
        ivToolbarSearchCancel.setVisibility(ivvisible);
        ivToolbarSearch.setVisibility(tvvisible);
    }

    /**
     * Calendar.add rolls over month and year boundaries, so the last day of a month plus one gives
     * the first of the next. The result is formatted in the same Global pattern as dateSelStr.
     */
    public static String addDays(Date d, int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DATE, days);
        return new SimpleDateFormat(Global.mobtimeFormat5).format(cal.getTime());
    }

    /**
     * Used by the toolbar back area. It finishes without a custom transition.
     */
    public void backPressed(){
        finish();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Global is told of every resume and pause, so it can track whether the app is in the
        // foreground.
        Global.setAppStateForeground(ScheduleDashboard.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(ScheduleDashboard.this);
    }
    /**
     * Parses the "dd MMM yyyy" text that setDateSelector wrote, so both must keep the same pattern
     * and locale. It then shifts by value days, rewrites the labels and dateSelStr, and fetches.
     * The calendar strip's selection is not moved here.
     */
    public void changeDate(int value) {
        String strDate = tv_dateDetail.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Date datetime = null;
        try {
            datetime = sdf.parse(strDate);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        strDate = addDays(datetime, value);
        setDateSelector(strDate);
        dateSelStr = strDate;
        getReportsApi(dateSelStr, dateSelStr);
    }

    /**
     * currentDate must be dd-MM-yyyy. The upper label shows the Today string when it equals today,
     * otherwise the full weekday name. The lower label gets the "dd MMM yyyy" form that changeDate
     * and loadDateDialog parse back.
     */
    public void setDateSelector(String currentDate){
        SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
        Date tempDate = null;
        try {
            tempDate = sdf.parse(currentDate);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        String dayofWeek = new SimpleDateFormat("EEEE").format(tempDate);
        if(currentDate.matches(Global.getCurrTimeFormat("dd-MM-yyyy"))) {
            tv_dateSelector.setText(getResources().getString(R.string.Today));
        }else {
            tv_dateSelector.setText(dayofWeek);
        }
        tv_dateDetail.setText(Global.convertTimeFormat(currentDate, "dd-MM-yyyy", "dd MMM yyyy"));
    }

    /**
     * Created while the activity is constructed on the main thread, so anything posted to it runs
     * on the UI thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Must run on the main thread. It hides the spinner and builds a fresh adapter over the
     * current list and day. With no rows, it hides the list and shows the localized no-schedules
     * message.
     */
    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            mLoadingView.setAlpha(0);
            lvschedules.setAlpha(1);
            try {
                adapter = new ScheduleDashboardAdapter(ScheduleDashboard.this, list_Schedules, dateSelStr);
                lvschedules.setAdapter(adapter);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (list_Schedules != null && list_Schedules.size() > 0){
                lvschedules.setVisibility(View.VISIBLE);
                tv_Error.setVisibility(View.GONE);
            }
            else{
                lvschedules.setVisibility(View.GONE);
                tv_Error.setVisibility(View.VISIBLE);
                tv_Error.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
            }

        }
    };

    /**
     * Chooses the server path or the local-only path from the network state at call time.
     */
    public void checkNetwork(String fromDate, String toDate){
        if(global.isNetworkAvailable())
            getReportsApi(fromDate,toDate);
        else loadData();
    }

    public void loadData() {
        // The database query runs on a worker thread. The result is posted through mHandler,
        // which was created on the main thread, so the adapter is built on the UI thread.
        final String selDate = dateSelStr;
        mLoadingView.setAlpha(1);
        Thread t = new Thread() {
            @Override
            public void run() {
                // Logs the same date-derived values that are passed to the query, computed from
                // the live dateSelStr.
                Log.i("schdashparams" ,dateSelStr+" "+Global.siteidfrommultisite+" "+Global.getCurrentDaySchDash(dateSelStr)+" "+Global.getCurrentWeekSchDash(dateSelStr)+" "+
                        Global.getDateNumberSchDash(dateSelStr)+" "+Global.getSchDashCurrentMonth(dateSelStr)+" "+
                        Global.getCurrTimeinMillisecsSchdash(dateSelStr)+" "+Global.getSchDashCurrentTimeinsecondsMinusHour(dateSelStr)+" "+
                        Global.getSchDashgetnthday(dateSelStr)+" "+Global.getSchDashStartdaytimeinms(dateSelStr));
                // Every argument is derived from selDate through Global helpers, plus the site id
                // and the stored user id (empty when none is stored). The week-start argument
                // first converts selDate to another Global pattern.
                final ArrayList<slotmodel> slots = Global.trakdDB.getScheduleDashboardSlots(selDate,global.getSiteId(),Global.getCurrentDaySchDash(selDate),
                        Global.getCurrentWeekSchDash(selDate),Global.getDateNumberSchDash(selDate),Global.getSchDashCurrentMonth(selDate),
                        Global.getCurrTimeinMillisecsSchdash(selDate)+"",Global.getSchDashCurrentTimeinsecondsMinusHour(selDate),
                        Global.loginPref.getString("userid",""),Global.getSchDashgetnthday(selDate),Global.getSchDashStartdaytimeinms(selDate),
                        Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate,Global.mobtimeFormat5,Global.mobtimeFormat78)),
                        Global.getSchDashStartOfmonth(selDate),Global.getSchDashDateRangeWeek(selDate),Global.getSchDashDateRangeWeekstart(selDate));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Discards the result if the user moved to another day while the query
                        // ran. Without this, two quick date changes could show the older day's
                        // slots.
                        if (!selDate.equals(dateSelStr)) {
                            return;
                        }
                        // The old list is emptied and then replaced by the query's list, and
                        // mUpdateResults builds a new adapter over it.
                        list_Schedules.clear();
                        list_Schedules = slots;
                        mUpdateResults.run();
                    }
                });
            }
        };
        t.start();
    }


    /**
     * Every caller in this class passes the same day for fromDate and toDate. Each success and
     * failure path ends in loadData, so the list is always rebuilt from the local database.
     */
    public void getReportsApi(final String fromDate, String toDate){
        mLoadingView.setAlpha(1);
        // Hides the list and shows the spinner until mUpdateResults swaps them back.
        lvschedules.setAlpha(0);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        JSONObject js = new JSONObject();
        try{
            js.put("siteId", global.getSiteId());
            js.put("apiKey", global.getApikey());
            js.put("fromDate", fromDate);
            js.put("toDate", toDate);
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.e("jsonparamsschdashboard", ""+ js);
        AsyncRequestHandler.getInstance().makeRequest(js,Global.formatLink(Global.newgetReports),ScheduleDashboard.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String statusid;
                // optString returns an empty string, not null, for a missing status. Any status
                // other than "1" therefore leaves the database and cache untouched and just
                // reloads.
                statusid = response.optString("status");
                if (statusid != null) {
                    reports = new JSONArray();
                    if (statusid.matches("1")) {
                        reports = response.optJSONArray("reports");
                        // With reports present, the stored server-submitted reports are replaced
                        // and the JSON text is cached under site id + "reportSubmitted" + day.
                        // With none, the table is cleared and the "1" marker is cached instead.
                        if (reports != null && reports.length() > 0) {
                            Global.trakdDB.deleteserversubmittedreportsnew();
                            Global.trakdDB.insertServerreports(reports);
                            // commit writes synchronously, so the cache is in place before the
                            // reload below.
                            Global.appPref.edit().putString(global.getSiteId() + "reportSubmitted" + fromDate, reports + "").commit();
                        } else {
                            Global.trakdDB.deleteserversubmittedreportsnew();
                            Global.appPref.edit().putString(global.getSiteId() + "reportSubmitted" + fromDate, "1").commit();
                        }
                    }
                }
                // loadData then reads the database as updated by this response.
                list_Schedules.clear();
                loadData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                // A 401 logs a logout analytics event, deletes all local records through global
                // and clears the server-submitted reports before the reload below.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get reports", "Schedule Dashboard page");
                    global.deleteAllRecords(getApplicationContext());
                    Global.trakdDB.deleteserversubmittedreportsnew();
                }
                // Emptying the shared list and notifying the current adapter blanks the visible
                // rows at once while loadData queries again.
                list_Schedules.clear();
                    /*notify adapters*/
                try {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                loadData();
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                // Same handling as onFailure, for failures that arrive with a throwable and a
                // string body.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get reports", "Schedule Dashboard page");
                    global.deleteAllRecords(getApplicationContext());
                    Global.trakdDB.deleteserversubmittedreportsnew();
                }
                list_Schedules.clear();
                /*notify adapters*/
                try {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                loadData();
            }
        });

    }

    /**
     * Shows a snackbar whose RETRY action refetches the current day. The LONG duration is then
     * overridden to 10000 ms. A NullPointerException from a missing container or text view is
     * caught and printed.
     */
    public void loadError(String message) {
        try {
            Snackbar snackbar = Snackbar
                    .make(rl_container, message, Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getReportsApi(dateSelStr, dateSelStr);
                        }
                    });
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.white));
            snackbar.setDuration(10000);
            snackbar.show();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Binds the alternate toolbar with a back arrow and a back area. Both finish with the
     * closeto/closefrom animation, the reverse of the pair used when opening a slot.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        imback = (ImageView) findViewById(R.id.tvback);
        tv_menuselected=(TextView) findViewById(R.id.menuSelected);
        tv_menuselected.setText(String.format(getResources().getString(R.string.AllChecklists), Global.globalization("Schedules")));

        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });

        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.closeto,R.anim.closefrom);
            }
        });
    }

    /**
     * From the drawer entry, back first closes an open drawer and otherwise does the default. From
     * any other entry, it simply finishes.
     */
    @Override
    public void onBackPressed() {
        if(extras.getString("screen").matches("ham")) {
            if (Global.mLeftDrawerLayout.isShownMenu()) {
                Global.mLeftDrawerLayout.closeDrawer();
            } else {
                super.onBackPressed();
            }
        }else {
            finish();
        }
    }

    /**
     * Opens a date picker preset from the detail label. OK updates the labels and dateSelStr and
     * restores cached reports only when the picked day is today, then fetches that day.
     */
    public void loadDateDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutinflater = getLayoutInflater();
        View myView = layoutinflater.inflate(R.layout.dialog_date, null);
        builder.setView(myView);
        builder.setTitle("Select Date");

        final DatePicker dp = (DatePicker) myView.findViewById(R.id.datePicker1);

        String strDate = tv_dateDetail.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Calendar cal = Calendar.getInstance();

            try{
                datesel=sdf.parse(strDate);
            }catch (ParseException e){
                e.printStackTrace();
            }
            // The parsed label is kept in datesel so the OK handler can reuse it as its base
            // calendar.
            cal.setTime(datesel);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            dp.updateDate(year, month, day);

        builder.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();
                Calendar cal = Calendar.getInstance();
                cal.setTime(datesel);
                // DatePicker months are zero-based like Calendar's, so they pass straight through.
                // Only the date changes; the time fields from the parsed label stay.
                cal.set(year, month, day);

                SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
                String strDate = sdf.format(cal.getTime());

                setDateSelector(strDate);
                dateSelStr = strDate;
                dateSelStr = strDate;

                reports = new JSONArray();
                // Only today's cached reports are restored, read under a key built with another
                // Global pattern. Any other day keeps the empty array set just above.
                if(dateSelStr.matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
                    String sitename_key = "";
                    sitename_key = global.getSiteId() + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat4);
                    String dept_products_data_saved = Global.appPref.getString(sitename_key, "1");
                    if (!dept_products_data_saved.matches("1")) {
                        try {
                            reports = new JSONArray(dept_products_data_saved);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                mLoadingView.setAlpha(1);
                list_Schedules.clear();
                getReportsApi(strDate,strDate);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Opened from the calendar header. It presets the picker by parsing dateSelectedtv as "dd MMM
     * yyyy", so that parse must succeed before cal.setTime.
     */
    public void loadDateDialog1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutinflater = getLayoutInflater();
        View myView = layoutinflater.inflate(R.layout.dialog_date, null);
        builder.setView(myView);
        builder.setTitle("Select Date");
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        final Calendar cal = Calendar.getInstance();
        Date datesel1=null;
        try{
            datesel1=sdf.parse(dateSelectedtv.getText().toString());
        }catch (ParseException e){
            e.printStackTrace();
        }
        cal.setTime(datesel1);
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);

        final DatePicker dp = (DatePicker) myView.findViewById(R.id.datePicker1);
        dp.updateDate(year, month, day);
        // Caps the picker at the millisecond value returned by Global.addDaysnewinms(1).
        dp.setMaxDate(Global.addDaysnewinms(1));

        builder.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                int year = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();
                Calendar selCal = Calendar.getInstance();
                selCal.set(year, month, day);
                cal.add(Calendar.DATE, -1);

                dateSelectedtv.setText(dateMonthFormat.format(selCal.getTime()));
                dateSelStr = dateDashFormat.format(selCal.getTime());

                dialog.dismiss();

                // Calendar is lenient, so month-1 and month+1 roll over. For example, January (0)
                // minus one becomes December of the previous year. The strip is then re-ranged,
                // redrawn and moved to the picked day.
                startDate.set(year,month-1,day);
                endDate.set(year,month+1,day);

                horizontalCalendar.setRange(startDate,endDate);
                horizontalCalendar.refresh();
                horizontalCalendar.selectDate(selCal, true);

                // Same cache restore as loadDateDialog, again only when the picked day is today.
                if(dateSelStr.matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
                    String sitename_key = "";
                    sitename_key = global.getSiteId() + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat4);
                    String dept_products_data_saved = Global.appPref.getString(sitename_key, "1");
                    if (!dept_products_data_saved.matches("1")) {
                        try {
                            reports = new JSONArray(dept_products_data_saved);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                mLoadingView.setAlpha(1);
                list_Schedules.clear();
                getReportsApi(dateSelStr,dateSelStr);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog2 = builder.create();
        alertDialog2.show();
    }
    /**
     * Parses dd-MM-yyyy and builds a strip spanning one month either side of that day, with seven
     * dates visible. Each cell shows the month abbreviation, the day number and the narrow weekday
     * in grey, with the middle text black normally and white when selected. The given day starts
     * selected, and the month label is set from it.
     */
    public void loadCalendarBuilder(String dateString){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date datetime = null;
        try {
            datetime = sdf.parse(dateString);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        startDate = Calendar.getInstance();
        startDate.setTime(datetime);
        startDate.add(Calendar.MONTH, -1);

        endDate = Calendar.getInstance();
        endDate.setTime(datetime);
        endDate.add(Calendar.MONTH, 1);

        final Calendar defaultSelectedDate = Calendar.getInstance();
        defaultSelectedDate.setTime(datetime);
        dateSelectedtv.setText(dateMonthFormat.format(defaultSelectedDate.getTime()));
        horizontalCalendar = new HorizontalCalendar.Builder(ScheduleDashboard.this, R.id.calendarView)
                .range(startDate, endDate)
                .datesNumberOnScreen(7)
                .configure()
                .formatTopText("MMM")
                .formatMiddleText("dd")
                .formatBottomText("EEEEE")
                .colorTextTop(Color.parseColor("#c1c1c1"), Color.parseColor("#c1c1c1"))
                .colorTextBottom(Color.parseColor("#c1c1c1"), Color.parseColor("#c1c1c1"))
                .selectorColor(getResources().getColor(R.color.pazoOrange))
                .showTopText(true)
                .showBottomText(true)
                .selectedDateBackground(getResources().getDrawable(R.color.pazopurple))
                .textSize(14f, 14f, 14f)
                .colorTextMiddle(Color.BLACK, Color.WHITE)
                .end()
                .defaultSelectedDate(defaultSelectedDate)
                .build();
    }
}
