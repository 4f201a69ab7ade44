/*
 * Shows the entries returned under "beats" for one location code on one date, and lets the user
 * open each entry's map or checklist report. onCreate reads the location code, date, name and
 * address from the intent extras and wires up a date dialog. onResume, the dialog's OK button and
 * the retry action all call checkNetwork, which runs getBeats. getBeats posts the site id, stored
 * API key, date and location code, and hands a status "1" response to LoadSingleBeat.
 * LoadSingleBeat builds one row per entry with AddBeatRow. The text of beatdatetv is the shared
 * date state: the dialog reads it, rewrites it, and getBeats sends it.
 */
package com.velranex.trackd.BeatPatrol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpClient;
import com.velranex.trackd.Checklist.ChecklistReport;
import com.velranex.trackd.Checklist.beatMap;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleLocationBeat extends AppCompatActivity {

    /**
     * Supplies typefaces, the network check, the site id, analytics and record deletion; it is
     * created in onCreate before its first use there.
     */
    Global global;

    /**
     * Last array loaded by LoadSingleBeat. Row click handlers look entries up here by view id, so
     * it must line up with the rows currently in beatlist.
     */
    JSONArray beats = null;

    /**
     * Filled once from the intent extras in onCreate; extra_locCode is the location sent with
     * every request.
     */
    String extra_locCode, extra_beatdate, extra_locName, extra_locAddress, extra_assignedto;
    private TextView locationAddresstv, tvlocname, tvloc;
    private TextView locationNametv;
    private TextView beatdatetv;
    private TextView nobeattv;
    private TextView assignedtotv;
    private LinearLayout beatlist;
    private LinearLayout locRow;
    Toolbar toolbar;
    private LinearLayout beatDateLayout;
    /**
     * Date parsed from beatdatetv when the dialog opens; the OK handler uses it as the base
     * calendar before overwriting year, month and day.
     */
    private Date datesel;
    private int selYear, selMonth, selDay;
    TextView title;
    private ImageView im_guideme;
    ProgressBar mLoadingView;
    RelativeLayout rl_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beat_single_location);

        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        title = (TextView) findViewById(R.id.menuSelected);
        // The location word comes from Global.globalization, so the title follows whatever label
        // Global returns rather than fixed text.
        title.setText(String.format(getResources().getString(R.string.LocationBeat), Global.globalization("location")));
        global = new Global(this);
        title.setTypeface(global.typefacebold);

        // The "date" extra is shown as-is in beatdatetv, and the date dialog later parses that
        // text with the "dd MMMM yyyy" pattern.
        Bundle b = getIntent().getExtras();
        extra_locCode = b.getString("locCode");
        extra_beatdate = b.getString("date");
        extra_locName = b.getString("name");
        extra_locAddress = b.getString("address");

        beatlist = (LinearLayout)findViewById(R.id.beatlist);
        beatDateLayout = (LinearLayout)findViewById(R.id.beatDateLayout);
        beatdatetv = (TextView)findViewById(R.id.beatdate);
        nobeattv = (TextView)findViewById(R.id.nobeats);
        locationNametv = (TextView)findViewById(R.id.locationName);
        locationAddresstv = (TextView)findViewById(R.id.address);
        assignedtotv = (TextView)findViewById(R.id.assignedto);

        mLoadingView = findViewById(R.id.loading_spinner);

        tvlocname = (TextView) findViewById(R.id.tvlocname);
        tvloc = (TextView) findViewById(R.id.tvloc);
        tvlocname.setText(String.format(getResources().getString(R.string.locationnamelower), Global.globalization("Location")));
        tvloc.setText(String.format("%1$s", Global.globalization("Location")));
        rl_container = findViewById(R.id.container);

        RelativeLayout rlBack = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        locationAddresstv.setText(extra_locAddress);
        locationNametv.setText(extra_locName);
        // From here on this label is the only record of the selected date; checkNetwork reads it
        // back for each request.
        beatdatetv.setText(extra_beatdate);

        locationNametv.setTypeface(global.typeface);
        locationAddresstv.setTypeface(global.typeface);
        assignedtotv.setTypeface(global.typeface);

        // Tapping the date row opens a picker seeded with the displayed date; confirming rewrites
        // the label and reloads the list.
        beatDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(SingleLocationBeat.this);
                View v = getLayoutInflater().inflate(R.layout.dialog_date, null);
                builder.setView(v);
                builder.setTitle("Select Date");

                String date1 = beatdatetv.getText().toString();
                SimpleDateFormat form = new SimpleDateFormat("dd MMMM yyyy");
                Calendar mydate = Calendar.getInstance();

                // If the text does not match the pattern, the exception is only printed and
                // datesel keeps whatever value it had before.
                try {
                    datesel = form.parse(date1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Calendar.MONTH and DatePicker both count months from zero, so a label in March
                // gives month 2 and the value passes straight to updateDate.
                mydate.setTime(datesel);
                int year = mydate.get(Calendar.YEAR);
                int month = mydate.get(Calendar.MONTH);
                int day = mydate.get(Calendar.DAY_OF_MONTH);

                final DatePicker dp = (DatePicker) v.findViewById(R.id.datePicker1);
                dp.updateDate(year, month, day);
                // The current time is the upper limit, so no future date can be picked.
                dp.setMaxDate(new Date().getTime());

                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selYear = dp.getYear();
                        selMonth = dp.getMonth();
                        selDay = dp.getDayOfMonth();

                        // Starting from datesel and setting only year, month and day keeps the
                        // other calendar fields; only the date part is formatted below.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(datesel);
                        cal.set(selYear, selMonth, selDay);

                        // The same pattern as the parser, so the new label can be parsed again the
                        // next time the dialog opens.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                        String dateVal = dateFormat.format(cal.getTime());

                        beatdatetv.setText(dateVal);

                        dialog.dismiss();
                        // The list reloads for the new date as soon as it is confirmed; Cancel
                        // changes nothing.
                        checkNetwork();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Offline, no request is made; the spinner is hidden by alpha and the no-internet message
     * replaces the list text.
     */
    public void checkNetwork(){
        if(global.isNetworkAvailable()) {
            getBeats(extra_locCode, beatdatetv.getText().toString());
        } else {
            mLoadingView.setAlpha(0);
            nobeattv.setAlpha(1);
            nobeattv.setText(getResources().getString(R.string.nointernet));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first one after onCreate, so the list
        // reloads each time the activity comes to the front.
        Global.setAppStateForeground(this);
        checkNetwork();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    /**
     * Clears the old rows and shows the spinner before the request, so rows from an earlier date
     * never sit beside new ones.
     */
    public void getBeats(final String locationcode, String date){
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setAlpha(1);
        nobeattv.setAlpha(0);
        beatlist.removeAllViews();

        AsyncHttpClient client = new AsyncHttpClient();

        SharedPreferences prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        // Falls back to an empty string when no key was saved, and the request is still sent.
        String apikey = prefs.getString("apikey", "");

        JSONObject jsonParams = new JSONObject();
        // A failed put is only printed; the request goes out with whatever fields were set before
        // it.
        try {
            jsonParams.put("siteId", global.getSiteId());
            jsonParams.put("apiKey", apikey);
            jsonParams.put("date", date);
            jsonParams.put("locationCode", locationcode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callbacks below hide the spinner in every case. Only the success path can fill the
        // list.
        AsyncRequestHandler.getInstance().makeRequest(
                jsonParams,
                Global.formatLink(Global.getbeats),
                getApplicationContext(),
                new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        // optString returns "" for a missing status, which matches neither "1" nor
                        // "0", so only the spinner is hidden and the list stays empty.
                        String Status = response.optString("status");
                        if (Status != null) {
                            mLoadingView.setAlpha(0);

                            // String.matches needs the whole string to match the pattern, so this
                            // holds only for exactly "1".
                            if (Status.matches("1")) {
                                LoadSingleBeat(response);
                            }else if(Status.matches("0")){
                                mLoadingView.setAlpha(0);
                                nobeattv.setAlpha(1);
                                nobeattv.setText(getResources().getString(R.string.nobeatfound));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                        mLoadingView.setAlpha(0);
                        // An unauthorized response logs a logout event and deletes all stored
                        // records through Global; no message is shown on this screen.
                        if (statusCode == 401) {
                            global.addAnalytics("Logout",  getApplicationContext(), "401 Unauthorized Credentials","Single location beat page");
                            global.deleteAllRecords(getApplicationContext());
                        } else {
                            try {
                                // Any other failure shows a snackbar whose Retry action goes back
                                // through checkNetwork, so the network check runs again before the
                                // new request.
                                Snackbar globalSnackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG)
                                        .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                checkNetwork();
                                            }
                                        });
                                TextView view = (TextView) globalSnackbar.getView().findViewById(R.id.snackbar_text);
                                view.setTextColor(getResources().getColor(R.color.white));
                                // This replaces LENGTH_LONG with a fixed 10000 ms.
                                globalSnackbar.setDuration(10000);
                                globalSnackbar.show();

                            }catch (NullPointerException e1){
                                e1.printStackTrace();
                            }
                        }
                    }

                    // Same handling as onFailure, for the callback that carries a raw response
                    // string and a throwable instead of a JSON body.
                    @Override
                    public void onFailureThrowable(int statusCode, Header[] headers,
                                                   String responseString, Throwable throwable) {
                        mLoadingView.setAlpha(0);
                        if (statusCode == 401) {
                            global.addAnalytics("Logout",  getApplicationContext(), "401 Unauthorized Credentials","Single location beat page");
                            global.deleteAllRecords(getApplicationContext());
                        } else {
                            try {
                                Snackbar globalSnackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG)
                                        .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                checkNetwork();
                                            }
                                        });
                                TextView view = (TextView) globalSnackbar.getView().findViewById(R.id.snackbar_text);
                                view.setTextColor(getResources().getColor(R.color.white));
                                globalSnackbar.setDuration(10000);
                                globalSnackbar.show();
                            }catch (NullPointerException e1){
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * A missing or empty "beats" array shows the no-beats message. Otherwise each entry becomes a
     * row whose view id is its index in beats.
     */
    public void LoadSingleBeat(JSONObject res) {
        beats = new JSONArray();
        beats = res.optJSONArray("beats");
        if (beats != null && beats.length() > 0) {
            nobeattv.setAlpha(0);
            beatlist.setAlpha(1);
            for (int i = 0; i < beats.length(); i++) {
                JSONObject obj = new JSONObject();
                obj = beats.optJSONObject(i);

                // optString gives "" for a missing key, so the row shows an empty time rather than
                // failing.
                String time = obj.optString("reportTime");
                String alert = obj.optString("alert");
                String diff = null;
                // The test searches the whole serialized entry, so "diff" appearing in any key or
                // value counts. If the text is absent, diff stays null.
                if (obj.toString().contains("diff")) {
                    if (obj.optString("diff") != null) {
                        diff = obj.optString("diff");
                    }else{
                        diff = "";
                    }
                }

                String report = "no";

                // Android's optString turns a JSON null into the text "null". So
                // {"reportTypeId":null} gives report "no", while {"reportTypeId":4} gives "yes".
                if (obj.toString().contains("reportTypeId") && !obj.optString("reportTypeId").matches("null")) {
                    report = "yes";
                }

                // Only the final entry is flagged: with three entries, index 2 gets "1".
                String LastLocation = "0";
                if (i == beats.length() -1){
                    LastLocation = "1";
                }


                // locRow is overwritten on every pass. Each handler therefore works from the
                // clicked view's id instead of this field or the loop variable.
                locRow = AddBeatRow(i, time, alert, diff, LastLocation,report);
                beatlist.addView(locRow);

                locRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject obj = new JSONObject();
                        // The id set in AddBeatRow is the entry's index, so this fetches the entry
                        // behind the tapped row from the current beats array.
                        obj = beats.optJSONObject(v.getId());

                        Log.i("beatis", obj.optString("reportTypeId"));
                        // Rows whose reportTypeId is null without alert "1", or empty with alert
                        // "0", do nothing when tapped.
                        if ((obj.optString("reportTypeId").matches("null") && !obj.optString("alert").matches("1")) || (obj.optString("reportTypeId").isEmpty() && obj.optString("alert").matches("0"))) {
                        } else if (obj.optString("reportTypeId").matches("null") && obj.optString("alert").matches("1")) {
                            // A null reportTypeId with alert "1" opens the map screen. Both
                            // locations are passed as JSON text, and a missing object becomes
                            // "null" through the string concatenation.
                            Intent outIntent = new Intent(SingleLocationBeat.this, beatMap.class);
                            outIntent.putExtra("tagLoc", "" + obj.optJSONObject("tagLoc"));
                            outIntent.putExtra("reportLoc", "" + obj.optJSONObject("reportLoc"));
                            startActivity(outIntent);
                        } else {
                            // Every remaining case opens the checklist report. That includes a
                            // real type id, and also an empty reportTypeId with an alert other
                            // than "0". The report id and name go into Global's static fields, and
                            // the comments are reset, before the activity starts.
                            Global.loadreportId = obj.optString("reportId");
                            Global.savereportname = obj.optString("reportName");
                            Global.saveComments = "";

                            Intent outIntent = new Intent(SingleLocationBeat.this, ChecklistReport.class);
                            outIntent.putExtra("reportid", obj.optString("reportId"));
                            startActivity(outIntent);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        }
                    }
                });
            }
        } else {
            // Hides the row container through alpha and shows the no-beats text in its place.
            nobeattv.setAlpha(1);
            beatlist.setAlpha(0);
            nobeattv.setText(getResources().getString(R.string.nobeatfound));
        }
    }

    /**
     * Inflates one row with no parent. The caller adds it to beatlist. The row's id is set to the
     * entry index that the click handler relies on.
     */
    public LinearLayout AddBeatRow(Integer id, String time, String alert, String diff, String LastLocation,String report){
        LinearLayout layoutBeteweenTwoLocations = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_beat_single_location, null);
        layoutBeteweenTwoLocations.setId(id);

        TextView ncStartlab = (TextView) layoutBeteweenTwoLocations.findViewById(R.id.timelabel);
        TextView ncstartdate = (TextView) layoutBeteweenTwoLocations.findViewById(R.id.time);
        TextView locDifflab = (TextView) layoutBeteweenTwoLocations.findViewById(R.id.locdifflabel);
        TextView locDiff = (TextView) layoutBeteweenTwoLocations.findViewById(R.id.locdiff);

        LinearLayout locdifflayout = (LinearLayout) layoutBeteweenTwoLocations.findViewById(R.id.locdifflayout);
        // Every optional part starts hidden, and only the flags below make parts visible, so an
        // entry without an alert or report shows just its time.
        locdifflayout.setVisibility(View.GONE);

        ImageView iconreport = (ImageView) layoutBeteweenTwoLocations.findViewById(R.id.iconreport);
        ImageView iconnc = (ImageView) layoutBeteweenTwoLocations.findViewById(R.id.iconnc);
        ImageView arrowreport = (ImageView) layoutBeteweenTwoLocations.findViewById(R.id.arrow);
        iconreport.setVisibility(View.GONE);
        iconnc.setVisibility(View.GONE);
        arrowreport.setVisibility(View.GONE);

        ncStartlab.setTypeface(global.typeface);
        ncstartdate.setTypeface(global.typefacebold);
        locDifflab.setTypeface(global.typeface);
        locDiff.setTypeface(global.typeface);

        ncstartdate.setText(time);
        locDiff.setText(diff);

        // An alert of exactly "1" reveals the difference section and the alert icon; the diff text
        // is set above either way.
        if (alert.matches("1")) {
            locdifflayout.setVisibility(View.VISIBLE);
            iconnc.setVisibility(View.VISIBLE);
        }

        if(report.matches("yes")){
            iconreport.setVisibility(View.VISIBLE);
        }

        // The arrow appears when either the alert icon or the report icon is visible.
        if(alert.matches("1") || report.matches("yes")){
            arrowreport.setVisibility(View.VISIBLE);
        }

        return layoutBeteweenTwoLocations;
    }

    /**
     * Sends the toolbar home item through the same close path as the back key and the toolbar back
     * area.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // finish comes first so the custom transition applies to this close; the super call then
        // performs the default back handling.
        finish();
        overridePendingTransition(R.anim.ltor, R.anim.rtol);
        super.onBackPressed();
    }

}
