/*
 * Shows a date-scoped list of checklist slots for one category, chosen by the "keyword" extra, and
 * reads them from the local database through Global.trakdDB. onCreate reads the extras and sets
 * static site ids on Global. It then either requests reports from the server for a given date or
 * reads local data for today straight away. Both paths end in loadpagedata, which fills pagelist
 * and posts mUpdateResults to rebuild the list adapter. Picking a date in the horizontal strip or
 * the date dialog updates dateSelStr and repeats the request, and tapping a row opens a
 * second-layer screen with that row's ids and the current date.
 */
package com.velranex.trackd.Schedules;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Adapter.ScheduleAdapter;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.schedulefirstlayermodel;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Interface.RequestListener;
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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFirstLayer extends AppCompatActivity{

    /**
     * Created anew by mUpdateResults on each non-empty load and null before the first one, which
     * is why both search listeners check it before filtering.
     */
    ScheduleAdapter adapter;
    ListView lvschedules;
    RelativeLayout rl_container;
    TextView tv_Error;
    private ArrayList<HashMap<String, String>> offlineRepDataList;
    private ArrayList<HashMap<String, String>> onlineRepDataList;

    Global global;
    ArrayList<Schedule> list_Schedules = new ArrayList<Schedule>();
    ArrayList<slotmodel> slotModelList = new ArrayList<slotmodel>();

    JSONArray submittedArr;
    JSONArray reports;

    RelativeLayout calendarlayout;
    TextView dateSelectedtv;
    /**
     * dateMonthFormat writes the date label shown to the user; dateDashFormat writes dateSelStr,
     * the form sent to the server and the database queries.
     */
    DateFormat dateMonthFormat;
    DateFormat dateDashFormat;

    /**
     * startDate and endDate are shared by loadCalendarBuilder, which creates them, and the date
     * dialog, which moves them and re-applies them as the strip's range.
     */
    HorizontalCalendar horizontalCalendar;
    Calendar startDate;
    Calendar endDate;

    /**
     * Selected day in Global.mobtimeFormat5 form; loadCalendarBuilder and the missed branch of
     * loadpagedata parse it with the "dd-MM-yyyy" pattern.
     */
    String dateSelStr;

    /**
     * Built with the no-argument constructor while the activity is created, so runnables posted to
     * it run on the main thread where views may be touched.
     */
    final Handler mHandler = new Handler();

    ArrayList<Schedule> scheduleList= new ArrayList<Schedule>();
    /**
     * Replaced by whichever loadpagedata branch matches keyword; a keyword with no branch, such as
     * "pending", leaves it as it was.
     */
    ArrayList<schedulefirstlayermodel> pagelist= new ArrayList<schedulefirstlayermodel>();

    String keyword;
    String deptid;
    Set<String> deptset;
    Calendar calInstance;
    boolean multisite = false;
    Toolbar toolbar;
    ImageView ivToolbarSearch,ivToolbarSearchCancel,ivToolbarBack;
    EditText etToolbarSearch;
    TextView tvToolbarHeading;
    RelativeLayout rlToolbarBack;
    /**
     * Posted from onCreate instead of called, so it runs from the message queue after onCreate has
     * bound the toolbar heading and error view.
     */
    final Runnable mHelpText = new Runnable() {
        public void run() {
            setHelpText();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.activity_schedule_first_layer);
        global = new Global(this);
        dateMonthFormat = new SimpleDateFormat(Global.mobtimeFormat7);
        dateDashFormat = new SimpleDateFormat(Global.mobtimeFormat5);

        // Must run before the search and back listeners are attached further down, since it is
        // what binds etToolbarSearch, rlToolbarBack and the search icons.
        setupToolbar();

        calendarlayout = (RelativeLayout)findViewById(R.id.calendarlayout);
        dateSelectedtv = (TextView)findViewById(R.id.dateSelectedtv);
        rl_container = (RelativeLayout)findViewById(R.id.rl_container);
        tv_Error  =(TextView) findViewById(R.id.tvError);
        lvschedules  =(ListView) findViewById(R.id.lvschedules);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        // The extras bundle is dereferenced right away, so this screen expects to be started with
        // extras; keyword stays null when its extra is absent.
        Bundle title = getIntent().getExtras();

        if(title.getString("keyword")!=null){
            keyword=title.getString("keyword");
        }
        if(title.getString("deptid")!=null){
            deptid=title.getString("deptid");
        }else {
            deptid=null;
        }
        // Only the exact string "true" turns multisite on; any other value, a missing extra or an
        // exception leaves it false.
        try {
            if(title.getString("frommultisite")!=null && title.getString("frommultisite").equals("true")){
                multisite =true;
            }else {
                multisite =false;
            }
        }catch (Exception e){
            multisite =false;
        }

        calendarlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDateDialog();
            }
        });


        mHandler.post(mHelpText);


        // There are two start paths. With loadreportsapi="true" the site id and date come from the
        // extras and the server is asked first. Otherwise the date is today in mobtimeFormat5, the
        // site is the logged-in one, and only local data is read.
        if(getIntent().getExtras().getString("loadreportsapi")!=null && getIntent().getExtras().getString("loadreportsapi").equals("true")){

            // Alpha 1 shows the spinner; mUpdateResults and the empty-reports branch of
            // getReportsApiNew set it back to 0.
            mLoadingView.setAlpha(1.0f);
            Global.siteidfrommultisite = getIntent().getExtras().getString("siteid");
            dateSelStr = getIntent().getExtras().getString("dateselected");
            Global.siteidforIssueconversation=Global.siteidfrommultisite;

            getReportsApiNew();
        }else {

            dateSelStr = Global.getCurrTimeFormat(Global.mobtimeFormat5);
            Global.siteidfrommultisite=global.getSiteId();
            Global.siteidforIssueconversation=Global.siteidfrommultisite;

            loadpagedata();
        }



        // Must run after dateSelStr is set, since it parses that string, and before
        // setCalendarListener, which dereferences the horizontalCalendar it builds.
        loadCalendarBuilder(dateSelStr);

        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {

                // A tap on the strip updates the label and dateSelStr together, then fetches
                // reports for the new day.
                dateSelectedtv.setText(dateMonthFormat.format(date.getTime()));

                dateSelStr=dateDashFormat.format(date.getTime());
                getReportsApiNew();
            }
        });

        lvschedules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                schedulefirstlayermodel items = (schedulefirstlayermodel) parent.getAdapter().getItem(position);
                // Adhoc rows open ScheduleSecondLayer with a fixed "submitted" keyword and
                // schedule type "3"; every other keyword opens ScheduleSecondLayerNew.
                if(keyword.equals("adhoc")){
                    Intent scheduleSecondLayer = new Intent(ScheduleFirstLayer.this, ScheduleSecondLayer.class);
                    scheduleSecondLayer.putExtra("scheduleId", items.getScheduleid());
                    scheduleSecondLayer.putExtra("schedulename", items.getSchedulename());
                    scheduleSecondLayer.putExtra("reportname", items.getReportname());
                    scheduleSecondLayer.putExtra("selDate", dateSelStr);
                    scheduleSecondLayer.putExtra("activity", "dashboard");
                    scheduleSecondLayer.putExtra("keyword", "submitted");
                    scheduleSecondLayer.putExtra("deptid",deptid);
                    scheduleSecondLayer.putExtra("multisite",""+multisite);
                    scheduleSecondLayer.putExtra("scheduletype","3");    //Adhoc
                    startActivity(scheduleSecondLayer);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }else{
                    Intent scheduleSecondLayer = new Intent(ScheduleFirstLayer.this, ScheduleSecondLayerNew.class);
                    // With no regex metacharacters in these patterns, matches acts as an exact
                    // comparison, so only these six keywords are forwarded and any other value
                    // sends no keyword extra.
                    if(keyword!=null && keyword.matches("submitted")){
                        scheduleSecondLayer.putExtra("keyword", "submitted");
                    }else if(keyword!=null && keyword.matches("pending")){
                        scheduleSecondLayer.putExtra("keyword", "pending");
                    }else if(keyword!=null && keyword.matches("missed")){
                        scheduleSecondLayer.putExtra("keyword", "missed");
                    }else if(keyword!=null && keyword.matches("flags")){
                        scheduleSecondLayer.putExtra("keyword", "flags");
                    }else if(keyword!=null && keyword.matches("review")){
                        scheduleSecondLayer.putExtra("keyword", "review");
                    }else if(keyword!=null && keyword.matches("submittedlate")){
                        scheduleSecondLayer.putExtra("keyword", "submittedlate");
                    }
                    scheduleSecondLayer.putExtra("scheduleId", items.getScheduleid());
                    scheduleSecondLayer.putExtra("slotId", items.getSlotid());
                    try{
                        if(items.getScheduletype().equals("3")){
                            scheduleSecondLayer.putExtra("scheduletype","Adhoc");
                        }
                    }catch (Exception e){}
                    scheduleSecondLayer.putExtra("scheduletype",items.getScheduletype());
                    scheduleSecondLayer.putExtra("schedulename", items.getSchedulename());
                    scheduleSecondLayer.putExtra("reportname", items.getReportname());
                    scheduleSecondLayer.putExtra("deptid",deptid);
                    // The frommultisite extra is added only when true; the adhoc branch above
                    // instead always sends "multisite" as the text "true" or "false".
                    if(multisite){
                        scheduleSecondLayer.putExtra("frommultisite","true");
                    }
                    scheduleSecondLayer.putExtra("selDate", dateSelStr);
                    startActivity(scheduleSecondLayer);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }

            }
        });

        // Filters the current adapter on every keystroke; nothing is filtered before the first
        // non-empty load has created an adapter.
        etToolbarSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(adapter!=null)
                    adapter.getFilter().filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });


        rlToolbarBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        ivToolbarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSearchviews(View.VISIBLE,View.GONE);
            }
        });
        // Clears the text and resets the filter to the empty string, then swaps the search views
        // back for the heading and search icon.
        ivToolbarSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etToolbarSearch.setText("");
                if(adapter!=null)
                    adapter.getFilter().filter("");
                updateSearchviews(View.GONE,View.VISIBLE);
            }
        });
    }

    public void backPressed(){
        finish();
    }

    /**
     * Arguments are View visibility values. (VISIBLE,GONE) shows the search box, back arrow and
     * cancel icon and hides the heading and search icon; (GONE,VISIBLE) reverses that.
     * The toolbar gets the shadow drawable while searching and the plain color otherwise.
     */
    public void updateSearchviews(int searchVisibility,int titleVisibility){
        if (searchVisibility==View.VISIBLE){
            toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_bottom_shadow));
        }else {
            toolbar.setBackground(getResources().getDrawable(R.color.pazopurple));
        }
        tvToolbarHeading.setVisibility(titleVisibility);
        ivToolbarBack.setVisibility(searchVisibility);
        etToolbarSearch.setVisibility(searchVisibility);
        ivToolbarSearchCancel.setVisibility(searchVisibility);
        ivToolbarSearch.setVisibility(titleVisibility);
    }


    ProgressBar mLoadingView;
    private DatePickerDialog datePickerDialog;
    /**
     * Builds a date dialog preset from the day shown in the label; OK moves the strip and
     * dateSelStr to the picked day and fetches its reports.
     */
    public void loadDateDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ScheduleFirstLayer.this);
        LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(R.layout.dialog_date, null);
        alertDialog.setView(view);
        alertDialog.setTitle("Select Date");
        // This pattern has to match what dateMonthFormat (Global.mobtimeFormat7) writes into
        // dateSelectedtv for the parse below to recover the shown day.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy");

        Calendar newCalendar = Calendar.getInstance();
        Date date = null;
        try {
            date = dateFormatter.parse(dateSelectedtv.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        newCalendar.setTime(date);

        int myYear = newCalendar.get(Calendar.YEAR);
        int myMonth = newCalendar.get(Calendar.MONTH);
        int myDay = newCalendar.get(Calendar.DAY_OF_MONTH);

        final DatePicker dp = (DatePicker) view.findViewById(R.id.datePicker1);
        dp.updateDate(myYear,myMonth,myDay);

        // The latest day the picker offers comes from Global.addDaysnewinms(1), a value in
        // milliseconds as setMaxDate requires.
        long date1 = Global.addDaysnewinms(1);
        dp.setMaxDate(date1);


        alertDialog.setPositiveButton(
                getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are zero-based, the same as Calendar.set, so the
                        // values are passed through unchanged; the new Calendar keeps the current
                        // time of day.
                        int day = dp.getDayOfMonth();
                        int month = dp.getMonth();
                        int year = dp.getYear();
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year,month,day);

                        newCalendar.add(Calendar.DATE,(-1));

                        dateSelectedtv.setText(dateMonthFormat.format(calendar.getTime()));
                        dateSelStr = dateDashFormat.format(calendar.getTime());

                        dialog.dismiss();
                        // Re-centres the strip on the picked day, one month either side.
                        // Calendar.set is lenient, so in the first month month-1 becomes -1 and
                        // rolls back to the last month of the previous year.
                        startDate.set(year,month-1,day);
                        endDate.set(year,month+1,day);
                        // The range is set and the strip refreshed before selectDate, so the
                        // picked day is inside the new range when it is selected.
                        horizontalCalendar.setRange(startDate,endDate);
                        horizontalCalendar.refresh();
                        horizontalCalendar.selectDate(calendar,true);
                        getReportsApiNew();
                    }
                });
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //Show the dialog!
        final AlertDialog al = alertDialog.create();
        al.show();

    }


    /**
     * Tells Global the app is in the foreground on every resume; onPause below reports the
     * background state, so the two calls come in pairs.
     */
    @Override
    public void onResume(){
        super.onResume();
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }


/**
 * Requests the server reports for dateSelStr, using the same day as both the from and the to date,
 * for the site held in Global.siteidfrommultisite. Each response or failure decides whether the
 * stored server reports are replaced or cleared, and whether the list is rebuilt from the local
 * database through loadpagedata.
 */
public void getReportsApiNew(){
    final JSONObject repParams = new JSONObject();
    try {
        repParams.put("siteId", Global.siteidfrommultisite);
        repParams.put("apiKey", global.getApikey());
        SimpleDateFormat dateDashFormat = new SimpleDateFormat(Global.mobtimeFormat5);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE,-1);
        repParams.put("fromDate", dateSelStr);
        repParams.put("toDate", dateSelStr);
        repParams.put("prevDay", "true");
        Log.i("reportsparams", "" + repParams);
    } catch (JSONException e) {
        e.printStackTrace();
    }
    AsyncRequestHandler.getInstance().makeRequest(repParams, Global.formatLink(Global.newgetReports),
            this, new RequestListener() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Only a status of exactly "1" is handled; any other status leaves the screen
                    // as it is, spinner included.
                    String status = response.optString("status");
                    if (status != null && status.matches("1")) {
                        try {
                            global.dismissAlertDialog();
                        } catch (Exception e) {
                        }
                        // The stored server reports are deleted before the new array is inserted,
                        // so the database holds only this response's reports when loadpagedata
                        // queries it.
                        if (response.optJSONArray("reports") != null && response.optJSONArray("reports").length() > 0) {
                            submittedArr = response.optJSONArray("reports");
                            Global.trakdDB.deleteserversubmittedreportsnew();
                            Global.trakdDB.insertServerreports(response.optJSONArray("reports"));
                            loadpagedata();
                        }else if(response.optJSONArray("reports") != null &&
                                response.optJSONArray("reports").length() == 0 && keyword.equals("adhoc") ||
                                keyword.equals("missed") ){
                            Global.trakdDB.deleteserversubmittedreportsnew();
                            loadpagedata();
                        }else {
                            lvschedules.setVisibility(View.GONE);
                            mLoadingView.setAlpha(0.0f);
                            tv_Error.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                    // A 401 logs an analytics event and has Global delete all records; any other
                    // failure falls back to whatever local data is stored for dateSelStr.
                    if (statusCode == 401){//session expired
                        global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials getreports", "Schedule first layer");
                        global.deleteAllRecords(getApplicationContext());
                    }else {
                        global.dismissAlertDialog();
                        loadpagedata();
                    }
                }

                @Override
                public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                    // Same handling as onFailure for failures that arrive with a raw string body
                    // and a Throwable.
                    if (statusCode == 401){//session expired
                        global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials getreports", "Schedule first layer");
                        global.deleteAllRecords(getApplicationContext());
                    }else {
                        global.dismissAlertDialog();
                        loadpagedata();
                    }
                }

            });
}

    /**
     * Chooses one Global.trakdDB query per keyword, each keyed on dateSelStr and deptid. Global
     * helpers turn the date into the day, week and month values the query needs. The adhoc query
     * is the only one that takes its week and month values from helpers given no date.
     */
    void loadpagedata(){

        if(keyword.equals("missed")){
            pagelist = Global.trakdDB.getMissedslotsfirstlayer(dateSelStr, Global.siteidfrommultisite, Global.getCurrentDaySchDash(dateSelStr), Global.getCurrentWeekSchDash(dateSelStr), Global.getDateNumberSchDash(dateSelStr), Global.getSchDashCurrentMonth(dateSelStr), ""+Global.getCurrTimeinMillisecsSchdash(dateSelStr), Global.getSchDashCurrentTimeinsecondsMinusHour(dateSelStr), Global.getSchDashgetnthday(dateSelStr), Global.getSchDashStartdaytimeinms(dateSelStr), deptid);
            // For missed slots, dateSelStr is parsed to the start of its day; if
            // Global.getCurrTimeinMillisecs is earlier than that, the day is still ahead and
            // nothing is listed.
            Date tilldate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            try {
                tilldate = format.parse(dateSelStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(Global.getCurrTimeinMillisecs()<tilldate.getTime()){
                pagelist.clear();
            }

        }else if(keyword.equals("review")){
            pagelist = Global.trakdDB.getReviewpendingslots(dateSelStr, Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(dateSelStr,Global.mobtimeFormat5,Global.mobtimeFormat78)), Global.getSchDashStartOfmonth(dateSelStr), Global.getSchDashDateRangeWeekstart(dateSelStr), deptid, Global.getCurrTimeinMillisecsSchdash(dateSelStr));
        }else if(keyword.equals("flags")) {
            pagelist = Global.trakdDB.getFlagslots(dateSelStr, Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(dateSelStr,Global.mobtimeFormat5,Global.mobtimeFormat78)), Global.getSchDashStartOfmonth(dateSelStr), Global.getSchDashDateRangeWeekstart(dateSelStr), deptid, Global.getCurrTimeinMillisecsSchdash(dateSelStr));
        }else if(keyword.equals("submitted")){
            pagelist = Global.trakdDB.getSubmittedlotsFirstlayer(dateSelStr, Global.siteidfrommultisite, Global.getCurrentDaySchDash(dateSelStr), Global.getCurrentWeekSchDash(dateSelStr), Global.getDateNumberSchDash(dateSelStr), Global.getSchDashCurrentMonth(dateSelStr), ""+Global.getCurrTimeinMillisecsSchdash(dateSelStr), Global.getSchDashCurrentTimeinsecondsMinusHour(dateSelStr), Global.getSchDashgetnthday(dateSelStr),Global.convertTimeFormat(dateSelStr,Global.mobtimeFormat5,Global.mobtimeFormat78),Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(dateSelStr,Global.mobtimeFormat5,Global.mobtimeFormat78)), Global.getSchDashStartOfmonth(dateSelStr), Global.getSchDashStartdaytimeinms(dateSelStr),  Global.getSchDashDateRangeWeekstart(dateSelStr), deptid);
        }else if(keyword.equals("submittedlate")){
            pagelist = Global.trakdDB.getSubmittedlateslots(dateSelStr, Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(dateSelStr,Global.mobtimeFormat5,Global.mobtimeFormat78)), Global.getSchDashStartOfmonth(dateSelStr), Global.getSchDashDateRangeWeekstart(dateSelStr), deptid);
        }else if(keyword.equals("adhoc")){
            pagelist = Global.trakdDB.getAdhocSubmitted( dateSelStr, Global.getStartOfWeekDate(), Global.getStartOfMonth(), Global.getDateRangeWeekstart(), deptid);
        }

        // The view update is posted to the main-thread handler, so loadpagedata can be called from
        // the request callbacks as well as from onCreate.
        mHandler.post(mUpdateResults);
    }


    /**
     * An empty pagelist hides the list and shows the error text set by setHelpText. Otherwise a
     * new ScheduleAdapter is built on pagelist and keyword, which starts unfiltered even if search
     * text is still in the box.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if(pagelist.isEmpty()){
                lvschedules.setVisibility(View.GONE);
                mLoadingView.setAlpha(0.0f);
                tv_Error.setVisibility(View.VISIBLE);
            }else{
                tv_Error.setVisibility(View.GONE);
                adapter = new ScheduleAdapter(ScheduleFirstLayer.this, pagelist,keyword);
                lvschedules.setAdapter(adapter);
                lvschedules.setVisibility(View.VISIBLE);
                mLoadingView.setAlpha(0.0f);
            }
        }
    };

    /**
     * Binds the views inside the toolbar that updateSearchviews and the search listeners use; the
     * heading gets the bold typeface held by global.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(com.pazoinc.app.R.id.toolbar);
        tvToolbarHeading = (TextView) toolbar.findViewById(R.id.menuSelected);
        tvToolbarHeading.setTypeface(global.typefacebold);
        rlToolbarBack = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        ivToolbarSearch = (ImageView) toolbar.findViewById(com.pazoinc.app.R.id.iv_searchicon);
        ivToolbarSearchCancel = (ImageView) toolbar.findViewById(com.pazoinc.app.R.id.iv_searchcancelicon);
        ivToolbarBack = (ImageView) toolbar.findViewById(com.pazoinc.app.R.id.bckarowblack);
        etToolbarSearch = (EditText) toolbar.findViewById(com.pazoinc.app.R.id.et_searchtext);
    }

    /**
     * The home button finishes the activity, and the item is still passed to the superclass
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Sets both the toolbar heading and the empty-list message for the current keyword. Each uses
     * a format string from resources filled with a term from Global.globalization, and the message
     * also gets the not-found text.
     */
    public void setHelpText(){

        if(keyword!=null && keyword.matches("missed")){
            tvToolbarHeading.setText(String.format(getResources().getString(R.string.missedChecklists), Global.globalization("Checklists")));
            tv_Error.setText(String.format(getResources().getString(R.string.missedChecklists), Global.globalization("Checklists"))+" "+getResources().getString(R.string.notfound));
        } else if(keyword!=null && keyword.matches("pending")){
            tvToolbarHeading.setText(String.format(getResources().getString(R.string.pendingChecklists), Global.globalization("Schedules")));
            tv_Error.setText(String.format(getResources().getString(R.string.pendingChecklists), Global.globalization("Schedules"))+" "+getResources().getString(R.string.notfound));
        }else if(keyword!=null && keyword.matches("submitted")){
            tvToolbarHeading.setText(String.format(getResources().getString(R.string.submittedChecklists), Global.globalization("Checklists")));
            tv_Error.setText(String.format(getResources().getString(R.string.submittedChecklists), Global.globalization("Checklists")+" "+getResources().getString(R.string.notfound)));
        }else if(keyword!=null && keyword.matches("review")){
            tvToolbarHeading.setText(String.format(getResources().getString(R.string.reviewpendingchecklists), Global.globalization("Checklists")));
            tv_Error.setText(String.format(getResources().getString(R.string.reviewpendingchecklists), Global.globalization("Checklists"))+" "+getResources().getString(R.string.notfound));
        }else if(keyword!=null && keyword.matches("flags")){
            tvToolbarHeading.setText(String.format(getResources().getString(R.string.flaggedChecklists), Global.globalization("Checklists")));
            tv_Error.setText(String.format(getResources().getString(R.string.flaggedChecklists), Global.globalization("Checklists")+" "+getResources().getString(R.string.notfound)));
        }else if(keyword!=null && keyword.matches("submittedlate")){
            tvToolbarHeading.setText(String.format(getResources().getString(R.string.submittedlateChecklists), Global.globalization("Checklists")));
            tv_Error.setText(String.format(getResources().getString(R.string.submittedlateChecklists), Global.globalization("Checklists"))+" "+getResources().getString(R.string.notfound));
        }else if(keyword!=null && keyword.matches("adhoc")){
            tvToolbarHeading.setText(String.format(getResources().getString(R.string.adhocChecklists), Global.globalization("Checklists")));
            tv_Error.setText(String.format(getResources().getString(R.string.adhocChecklists), Global.globalization("Checklists")) + " "+getResources().getString(R.string.notfound));
        }

    }

    /**
     * Parses selectedDate with "dd-MM-yyyy", writes the label and builds the strip with that day
     * preselected. Calendar.add clamps the day of month, so a 31st moved one month back into a
     * 30-day month lands on the 30th.
     */
    public void loadCalendarBuilder(String selectedDate){

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date selectedTime = null;
        try {
            selectedTime = dateFormat.parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        startDate = Calendar.getInstance();
        startDate.setTime(selectedTime);
        startDate.add(Calendar.MONTH, -1);

        endDate = Calendar.getInstance();
        endDate.setTime(selectedTime);
        endDate.add(Calendar.MONTH, 1);


        Calendar defaultSelectedDate = Calendar.getInstance();
        defaultSelectedDate.setTime(selectedTime);

        dateSelectedtv.setText(dateMonthFormat.format(defaultSelectedDate.getTime()));
        // Seven days fit on screen. Each cell shows the short month name, the day number and the
        // weekday in its narrowest form (pattern "EEEEE"), and the selected day is drawn on the
        // theme's purple background.
        horizontalCalendar = new HorizontalCalendar.Builder(this, R.id.calendarView).range(startDate, endDate)
                .datesNumberOnScreen(7).configure()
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
                .colorTextMiddle(Color.BLACK, Color.WHITE).end()
                .defaultSelectedDate(defaultSelectedDate)
                .build();

    }



}
