/*
 * Shows the beat locations recorded on one chosen day and lets the user open any of them in
 * SingleLocationBeat. The date text view is the single source of the date: the picker dialog
 * writes to it, and checkNetwork reads it for each request. The screen loads on every resume, on
 * swipe-to-refresh, after a date is picked and on Snackbar retry. Each path goes through
 * checkNetwork to getBeatLocations, which posts the site id, API key and date. A successful
 * response is passed to LoadBeatLocations, which builds one row per location with AddBeatListRow.
 * requestSeq is shared by all requests so that only the newest success response fills the list.
 */
package com.velranex.trackd.BeatPatrol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeatLocations extends AppCompatActivity {
    RelativeLayout rl_container;
    private LinearLayout beatlist;
    Global global;
    ProgressBar mLoadingView;
    Toolbar toolbar;
    ScrollView sc_beatscroll;
    SwipeRefreshLayout sr1;
    private LinearLayout beatDateLayout;
    private TextView nobeattv, beatdatetv;
    private LinearLayout locationlist;
    JSONArray beatLocations = null;

    private int selYear;
    private int selMonth;
    private int selDay;
    private Date datesel;
    private LinearLayout locRow;
    /**
     * Counter bumped by each getBeatLocations call; success callbacks compare their captured copy
     * against it so that late replies to older requests are dropped.
     */
    private int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beat_locations);
        global = new Global(this);
        setupToolbar();
        // Stored in a static on Global; the toolbar navigation listener set up just above reads it
        // only when clicked, so assigning it here is early enough.
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);

        beatDateLayout = (LinearLayout)findViewById(R.id.beattDateLayout);
        beatdatetv= (TextView)findViewById(R.id.beatdate);
        // The initial text is today's date, and it uses the same layout that the dialog parses
        // back with the "dd MMMM yyyy" pattern below.
        beatdatetv.setText(Global.getCurrTimeFormat(Global.mobtimeFormat6));

        nobeattv= (TextView)findViewById(R.id.nobeats);
        locationlist = (LinearLayout)findViewById(R.id.locationlist);
        beatlist = (LinearLayout)findViewById(R.id.beatLayout);

        mLoadingView = (ProgressBar)findViewById(R.id.loading_spinner);
        sr1 = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        rl_container = (RelativeLayout)findViewById(R.id.container);

        beatDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(BeatLocations.this);
                View dview = getLayoutInflater().inflate(R.layout.dialog_date,null);
                builder.setView(dview);
                builder.setTitle("Select Date");

                // The picker opens on the date currently displayed, recovered by parsing the label
                // text back into a Date.
                String s=beatdatetv.getText().toString();
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

                Calendar cal = Calendar.getInstance();

                try {
                    datesel=formatter.parse(s);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                cal.setTime(datesel);

                int dpyear = cal.get(Calendar.YEAR);
                int dpmon = cal.get(Calendar.MONTH);
                int dpday = cal.get(Calendar.DAY_OF_MONTH);
                final DatePicker dp= (DatePicker)dview.findViewById(R.id.datePicker1);

                dp.updateDate(dpyear, dpmon, dpday);

                Date date = new Date();
                // Today's time is the upper limit, so future days cannot be chosen.
                dp.setMaxDate(date.getTime());

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        selYear = dp.getYear();
                        selMonth =dp.getMonth();
                        selDay = dp.getDayOfMonth();

                        Calendar cal = Calendar.getInstance();
                        // Starting from the parsed date keeps its time of day; only the year,
                        // month and day are replaced. DatePicker and Calendar both count months
                        // from zero, so selMonth passes through unchanged.
                        cal.setTime(datesel);

                        cal.set(selYear, selMonth, selDay);

                        SimpleDateFormat fomatter_new = new SimpleDateFormat("dd MMMM yyyy");

                        String Date_str = fomatter_new.format(cal.getTime());

                        beatdatetv.setText(Date_str);

                        dialog.dismiss();
                        // Changing the label alone does nothing; this reload fetches the new day's
                        // locations.
                        checkNetwork();
                    }
                });

                builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();
            }
        });

        sr1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkNetwork();
                // The refresh indicator is cleared at once because progress for the reload is
                // shown by mLoadingView instead.
                sr1.setRefreshing(false);
            }
        });

        final FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        // After the activity is recreated, the fragment manager already holds the menu fragment,
        // so a new one is added only when none is found.
        if (mMenuFragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            mMenuFragment = new NewMenuFragment();
            transaction.add(R.id.id_container_menu, mMenuFragment).commit();
        }

        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);

    }

    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_hamburger_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.mLeftDrawerLayout.toggle();
            }
        });
        TextView tv_title = (TextView)findViewById(R.id.menuSelected);
        // The "Beat" prefix is fixed, and only the word passed in is run through
        // Global.globalization.
        tv_title.setText(String.format("Beat %1$s", Global.globalization("Locations")));
        tv_title.setTypeface(global.typefacebold);
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
        // Every return to the foreground refetches, so the list reflects the current server data
        // for the displayed date.
        checkNetwork();

    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    /**
     * Offline, the spinner is hidden and the no-internet message shown, but rows from an earlier
     * load are left in place. Online, the request uses whatever date the label currently shows.
     */
    public void checkNetwork(){
        //check network
        if (global.isNetworkAvailable()) {
            getBeatLocations(beatdatetv.getText().toString());
        } else {
            mLoadingView.setAlpha(0);

            nobeattv.setAlpha(1);
            nobeattv.setText(getResources().getString(R.string.nointernet));
        }
    }

    public void getBeatLocations(String currentDate){

        mLoadingView.setAlpha(1);
        nobeattv.setAlpha(0);
        // Old rows are removed before the request starts, so the list stays empty until a response
        // arrives.
        locationlist.removeAllViews();
        // Example: a refresh gives seq 1 and a date pick gives seq 2 before the first reply
        // arrives. When the reply to request 1 comes back it sees 1 != 2 and is ignored.
        final int seq = ++requestSeq;

        JSONObject saveData = new JSONObject();

        try {
            saveData.put("siteId", global.getSiteId());
            saveData.put("apiKey", global.getApikey());
            saveData.put("date", currentDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(saveData, Global.formatLink(Global.getbeatLocations), getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                if (seq != requestSeq) {
                    return;
                }
                // optString returns an empty string when the key is missing. That matches neither
                // "1" nor "0", so the spinner is hidden and nothing else changes.
                String status = response.optString("status");
                if(status != null) {
                    mLoadingView.setAlpha(0);
                    // matches treats its argument as a regular expression, and for these plain
                    // digits it succeeds only on an exact "1" or "0".
                    if (status.matches("1")) {
                        LoadBeatLocations(response);
                    } else if(status.matches("0")) {
                        mLoadingView.setAlpha(0);
                        nobeattv.setVisibility(View.VISIBLE);
                        nobeattv.setAlpha(1);
                        nobeattv.setText(getResources().getString(R.string.nobeatlocations));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                mLoadingView.setAlpha(0);

                // A 401 is handled by logging a "Logout" analytics event and calling
                // deleteAllRecords, with no Snackbar. Every other failure status offers a retry.
                if(statusCode == 401){
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "Beat locations page");
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    //show error message along with retry button
                    try {
                        Snackbar s = Snackbar
                                .make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG)
                                .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        checkNetwork();
                                    }
                                });
                        View snackbarView = s.getView();
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        // The 10000 ms duration set here replaces the LENGTH_LONG passed to make.
                        s.setDuration(10000);
                        s.show();
                    } catch(NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mLoadingView.setAlpha(0);

                if(statusCode == 401){
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "Beat locations page");
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    //show error message along with retry button
                    try {
                        Snackbar s = Snackbar
                                .make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG)
                                .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        checkNetwork();
                                    }
                                });
                        View snackbarView = s.getView();
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        s.setDuration(10000);
                        s.show();
                    } catch(NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Rebuilds the list from the response's "beatLocations" array. A row's view id is its index in
     * that array, and the click listener uses that id to look the entry up again. The field is
     * reassigned on each load, so clicks always read the latest array.
     */
    public void LoadBeatLocations(JSONObject jsonobject) {
        beatLocations = new JSONArray();
        beatLocations = jsonobject.optJSONArray("beatLocations");
        JSONObject beatobj;

        String time = "", reported = "", faulty = "", beatobject = "no";

        if (beatLocations.length()>0) {


            nobeattv.setVisibility(View.GONE);
            locationlist.setVisibility(View.VISIBLE);
            locationlist.setAlpha(1);
            // rows alternate their background colour
            boolean toggle = false;
            for (int i = 0; i < beatLocations.length(); i++) {

                if (toggle) {
                    beatobject = "yes";
                    toggle = !toggle;
                } else {
                    beatobject = "no";
                    toggle = !toggle;
                }

                // Both flags are reset for each location so that values from the previous row
                // cannot carry over.
                reported = "no";
                faulty = "no";

                beatobj = new JSONObject();
                JSONObject jobj = beatLocations.optJSONObject(i);
                JSONArray reporta = new JSONArray();
                reporta = jobj.optJSONArray("report");
                if (reporta.length() > 0) {
                    beatobj = new JSONObject();
                    // Only the last entry of the "report" array is used for the time, alert and
                    // reported flag. For example, with three reports, index 2 is read.
                    beatobj = reporta.optJSONObject(reporta.length() - 1);
                    time = beatobj.optString("reportTime");
                    faulty = beatobj.optString("alert");
                    if (beatobj.toString().contains("diff")) {
                        if (beatobj.optString("diff") != null) {
                            String fls = beatobj.optString("diff");
                        }
                    }
                    if (beatobj.toString().contains("reportTypeId")) {
                        // On a JSON null, optString yields the text "null", so a location counts
                        // as reported only when reportTypeId is present and non-null.
                        if (beatobj.optString("reportTypeId").matches("null")) {
                        } else {
                            reported = "yes";
                        }
                    }
                } else {
                    // With no reports, the time column shows "No Beat", while reported and faulty
                    // stay "no" and the count column shows "0".
                    time = "No Beat";
                }
                // The count column is the number of report entries turned into a string, and the
                // licence field fills the row's bold second line.
                locRow = AddBeatListRow(i, jobj.optString("nfcTag"), reporta.length() + "", jobj.optString("licence"), time, reported, faulty, beatobject);
                locationlist.addView(locRow);
                locRow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject oldObj = new JSONObject();

                            // v.getId() is the loop index given to the row in AddBeatListRow,
                            // which maps the tapped row back to its JSON entry.
                            oldObj = beatLocations.getJSONObject(v.getId());
                            Intent locbeat = new Intent(BeatLocations.this, SingleLocationBeat.class);
                            locbeat.putExtra("locCode", oldObj.getString("locationCode"));
                            locbeat.putExtra("name", oldObj.getString("nfcTag"));
                            // The address, area and city are joined with " , ". getString throws
                            // if any key is missing, and the catch below then skips opening the
                            // screen.
                            locbeat.putExtra("address", oldObj.getString("address") + " , " + oldObj.getString("area") + " , " + oldObj.getString("city"));
                            // The displayed date is passed along so the next screen works on the
                            // same day.
                            locbeat.putExtra("date", beatdatetv.getText().toString());

                            startActivity(locbeat);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        } else {
            nobeattv.setVisibility(View.VISIBLE);
            nobeattv.setAlpha(1);
            locationlist.setAlpha(0);
            nobeattv.setText(getResources().getString(R.string.nobeatlocations));
        }
    }

    /**
     * Inflates one row and fills it from plain strings. Colour "no" gives a white background and
     * anything else gives offWhite. The report icon appears only for "yes", and the fault icon
     * only for an alert value of "1".
     */
    public LinearLayout AddBeatListRow(Integer rowid, String locationname, String count, String user, String currtime, String report, String fault, String color) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout row = (LinearLayout)inflater.inflate(R.layout.row_beat_location, null);


        if (color.matches("no")) {
            row.setBackgroundColor(getResources().getColor(android.R.color.white));
        } else {
            row.setBackgroundColor(getResources().getColor(R.color.offWhite));
        }
        // The row id is the array index that the click handler in LoadBeatLocations depends on.
        row.setId(rowid);

        TextView location= (TextView)row.findViewById(R.id.locationame);
        TextView license= (TextView)row.findViewById(R.id.licencename);
        TextView time= (TextView)row.findViewById(R.id.time);
        TextView countrp = (TextView)row.findViewById(R.id.count);

        (location).setTypeface(global.typeface);
        (license).setTypeface(global.typefacebold);
        (time).setTypeface(global.typeface);
        (countrp).setTypeface(global.typeface);

        ImageView reportim = (ImageView)row.findViewById(R.id.iconreport);
        ImageView faultim = (ImageView)row.findViewById(R.id.iconnc);

        //hide first
        reportim.setVisibility(View.GONE);
        faultim.setVisibility(View.GONE);

        //show only if necessary
        if (report.matches("yes")){
            reportim.setVisibility(View.VISIBLE);
        }
        if (fault.matches("1")){
            faultim.setVisibility(View.VISIBLE);

        }

        location.setText(locationname);
        license.setText(user);
        time.setText(currtime);
        countrp.setText(count);

        return row;
    }
}
