/*
 * Shows one location's details and its recent history of checklists or issues, and starts the
 * actions tied to it: check-in, checklist submission, raising an issue and viewing open issues.
 * The location comes either from deep-link data checked against the current site and the local
 * database, or from intent extras. History is fetched page by page: MakeNetworkCall sends the
 * stored filter and a paging cursor through PresenterHistory, and the callback posts runnables to
 * a main-thread Handler that update the list, loader and empty message. The filter lives in
 * Global.loginPref under "historyfilter", where 1 means checklists (reports) and 0 means issues.
 * Check-in runs MarkMyPresence, then the permission result, then locationEnabled, then
 * runLocationManager, and ends in storeBeat, which writes a record to the local database.
 */
package com.velranex.trackd.Issues.LocationDetails;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.velranex.trackd.Activities.MultiSiteDashboard;
import com.velranex.trackd.Activities.Splash;
import com.velranex.trackd.DataModels.locationhistorymodel;
import com.velranex.trackd.Issues.FilteredLocationIssues;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.SchedulesLocFiltered;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is kept in fields. onCreate fills the location fields and then calls
 * initailizations, which needs locCode and the views to exist before the first history request.
 */
public class Location_Details extends AppCompatActivity {
    /**
     * Location attributes, filled from deep-link database rows or from intent extras. The history
     * request, the buttons and the detail screen all read them.
     */
    private String locId, locCode, locName, address, area, city, unitname, incharge;
    /**
     * Parsed "cordinates" value. Its "coordinates" array holds longitude at index 0 and latitude
     * at index 1. It stays null if parsing fails.
     */
    JSONObject  obj;
    private String reporttypeid, fieldid;
    LinearLayout linearLayout2;
    TextView tvlocationvalue, tvaddressvalue,tvloccode;
    LinearLayout location_viewmore;
    LinearLayout btncheckin,btnsubmit,btnraiseissue,btnviewopen;
    LinearLayout layloc,backlay,filterlay,viewmore;
    TextView tvcheckin,tvsubmitchecklist,tvraiseissue,tvviewopenissues;
    /**
     * Tells mUpdateResults whether to reuse the adapter and append (false) or build a fresh
     * adapter (true). The success callback sets it before posting.
     */
    boolean refreshdata = true;
    Global global;
    RelativeLayout layoutload;
    ImageView imageView3;
    TextView tverror,tvmap,tvmore;
    ImageView ivback,ivchecklistbot,ivraiseissue,ivblackloc,ivmore;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * gs and ph are created together in initailizations and passed as a pair to ph.getData on
     * every request.
     */
    getLocationHistory gs;
    PresenterHistory ph;
    HistoryAdapter valueAdapter;
    /**
     * Rows on screen. Pages are appended for the same filter, and the list is cleared and refilled
     * when the filter changes.
     */
    List<locationhistorymodel> alist;
    /**
     * Filled only on the deep-link path. setUpVariables reads its first row.
     */
    ArrayList<HashMap<String, String>> locmap = new ArrayList<>();
    ListView lv;
    Dialog dialog;
    /**
     * Filter value (0 or 1) of the list currently on screen. The success callback compares it with
     * the stored filter to choose between appending and replacing.
     */
    int lastselected=1;
    /**
     * Parsed from obj in onCreate and used to build the map URL. Both stay 0.0 when the
     * coordinates are missing or malformed.
     */
    double latitude, longitudeglo;
    /**
     * Paging cursors for issues and reports. An empty string asks for the first page. Every
     * successful response overwrites both. The scroll listener treats "nil" as no further pages.
     */
    String lastissuesid="",lastreportid="";
    /**
     * Choice made in the filter dialog (0 means issues, 1 means checklists). Opening the dialog
     * sets it to the stored filter, and the radio listener changes it.
     */
    int selectedradio=0;
    /**
     * Created with the activity on the main thread. Every view update from the history callback
     * goes through it.
     */
    final Handler mHandler = new Handler();

    // for presence
    private String beatlocCode;

    /**
     * Picks the location source, builds the screen, then greys out actions that the user role or a
     * disabled location does not allow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_details_new);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        TextView tvlocationdetails = (TextView) findViewById(R.id.textView3);
        tvlocationdetails.setText(String.format(getResources().getString(R.string.locationdetails), Global.globalization("Location")));
        global = new Global(this);
        tvlocationdetails.setTypeface(global.typefacebold);
        ivback=(ImageView)findViewById(R.id.textView2);
        ivchecklistbot= (ImageView)findViewById(R.id.ivchecklistbot);
        ivblackloc = (ImageView)findViewById(R.id.ivblackloc);
        ivraiseissue = (ImageView)findViewById(R.id.ivraiseissue);
        location_viewmore = (LinearLayout) findViewById(R.id.location_viewmore);
        linearLayout2=(LinearLayout)findViewById(R.id.linearLayout2);
        tverror=(TextView)findViewById(R.id.tverror);
        Intent intent = getIntent();
        // Deep-link path: the location and site come from the intent data instead of extras.
        if (intent.getData() != null) {
            // The decoded data is split on commas: index 0 is the location id and index 2 is the
            // site id. For example, "L1,x,S9" gives location L1 for site S9.
            List<String> getQueryParamsListSuid = Arrays.asList(SupportMethods.decodeUrl(Uri.parse(intent.getData().toString())).split(","));
            // A stored API key equal to "no" restarts the app at Splash in a fresh task, and the
            // return skips all setup.
            if (global.getApikey().equals("no")) {
                finish();
                Intent i = new Intent(Location_Details.this, Splash.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                return;
            } else {
                // Links for another site send the user to MultiSiteDashboard in a cleared task
                // instead of showing the location.
                if (global.getSiteId().equals(getQueryParamsListSuid.get(2))) {
                    locmap = Global.trakdDB.getLocationById(getQueryParamsListSuid.get(0));
                    // An id missing from the local database closes the screen silently. This also
                    // keeps setUpVariables from reading a row that does not exist.
                    if (locmap.isEmpty()) {
                        finish();
                        return;
                    }
                    setUpVariables();
                } else {
                    finish();
                    Intent i = new Intent(Location_Details.this, MultiSiteDashboard.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    return;
                }
            }
        } else {
            // Normal path: each location field is read from extras by key. A missing key leaves
            // its field null.
            Bundle bndl = getIntent().getExtras();
            locId = bndl.getString("locationId");
            locCode = bndl.getString("locCode");
            locName = bndl.getString("locationName");
            address = bndl.getString("address");
            area = bndl.getString("area");
            city = bndl.getString("city");
            unitname = bndl.getString("unitname");
            incharge = bndl.getString("incharge");
            try {
                // A parse failure leaves obj null. The coordinate parsing below then throws inside
                // its catch, and both coordinates stay 0.0.
                obj = new JSONObject(bndl.getString("cordinates"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Read before initailizations starts the first request, so the first response counts as
        // the same filter and is appended to the empty list.
        lastselected= Global.loginPref.getInt("historyfilter", 1);
        initailizations();

        // The fallback text is what the detail screen receives when the address is null or blank.
        if (address == null || address.trim().isEmpty()) {
            address = "No Address found";
        }
        setTextView(tvlocationvalue, locName);
        try {
            // Index 1 is latitude and index 0 is longitude. Any missing array, index or number
            // ends in the catch with the values unchanged.
            latitude = Double.parseDouble(obj.optJSONArray("coordinates").get(1).toString());
            longitudeglo = Double.parseDouble(obj.optJSONArray("coordinates").get(0).toString());
            Double.valueOf(((double)Math.round(latitude * 100)) / 100);
            Double.valueOf(((double)Math.round(longitudeglo * 100)) / 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Site admins and viewers cannot check in or submit checklists. Both buttons are disabled
        // and dimmed, and the click handler checks the role again.
        if (Global.loginPref.getString("usertype", "").equals("siteadmin") || Global.loginPref.getString("usertype","").equals("viewer")){
            btnsubmit.setEnabled(false); btncheckin.setEnabled(false);
            btncheckin.setBackground(getResources().getDrawable(R.drawable.disabled_background));
            btnsubmit.setBackground(getResources().getDrawable(R.drawable.disabled_background));
            tvcheckin.setTextColor(getResources().getColor(R.color.transparentbg));
            tvsubmitchecklist.setTextColor(getResources().getColor(R.color.transparentbg));
            ivchecklistbot.setImageDrawable(getResources().getDrawable(R.drawable.blurrchecklist));
            ivblackloc.setImageDrawable(getResources().getDrawable(R.drawable.blurrcheckin));
        }

        // For a location marked disabled for this site, check-in and raising issues are turned
        // off. Submitting a checklist and viewing issues stay available.
        if (Global.trakdDB.checkLocationDisabled(global.getSiteId(), locCode)) {
            tvcheckin.setTextColor(getResources().getColor(R.color.transparentbg));
            ivblackloc.setImageDrawable(getResources().getDrawable(R.drawable.blurrcheckin));
            btncheckin.setEnabled(false);
            tvraiseissue.setTextColor(getResources().getColor(R.color.transparentbg));
            ivraiseissue.setImageDrawable(getResources().getDrawable(R.drawable.blurrchecklist));
            btnraiseissue.setEnabled(false);
        }
    }

    /**
     * Copies the first database row into the location fields. It must only run after the caller
     * has checked that locmap is not empty.
     */
    public void setUpVariables(){
        locId = locmap.get(0).get("locid");
        locCode = locmap.get(0).get("loccode");
        locName = locmap.get(0).get("locname");
        address = locmap.get(0).get("address");
        area = locmap.get(0).get("area");
        city = locmap.get(0).get("city");
        unitname = locmap.get(0).get("unitname");
        incharge = locmap.get(0).get("incharge");
        try {
            obj = new JSONObject(locmap.get(0).get("cordinates"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // Shows "-" for missing or empty values
    public void setTextView(TextView tv, String modelitem) {
        // A null value throws on isEmpty, and the catch shows "-" for it as well.
        try {
            if (modelitem.isEmpty()) {
                tv.setText("-");
            } else {
                tv.setText(modelitem);
            }
        } catch (NullPointerException e) {
            tv.setText("-");
        }

    }

    /**
     * Binds views, fonts, texts and listeners, then starts the first history page. It runs before
     * onCreate sets the location name, so only the code label is filled here.
     */
    private void initailizations() {
        // Initializations
        lastissuesid = "";lastreportid = "";
        // View lookups must come before any listener or request below touches these fields.
        tvlocationvalue = (TextView) findViewById(R.id.tvlocationvalue);
        tvaddressvalue = (TextView) findViewById(R.id.tvaddressvalue);
        tvloccode = (TextView) findViewById(R.id.tvloccode);
        tvmap = (TextView) findViewById(R.id.tvmap);
        layloc= (LinearLayout)findViewById(R.id.layloc);
        layoutload=(RelativeLayout)findViewById(R.id.layoutload);
        imageView3=(ImageView)findViewById(R.id.imageView3);
        tvmore = (TextView)findViewById(R.id.tvmore);
        ivmore = (ImageView)findViewById(R.id.ivmore);
        tvcheckin = (TextView) findViewById(R.id.tvcheckin);
        tvsubmitchecklist = (TextView) findViewById(R.id.tvsubmitchecklist);
        tvraiseissue = (TextView) findViewById(R.id.tvraiseissue);
        tvviewopenissues = (TextView) findViewById(R.id.tvviewopenissues);
        filterlay=(LinearLayout)findViewById(R.id.filterlay);
        backlay = (LinearLayout)findViewById(R.id.backlay);
        viewmore = (LinearLayout)findViewById(R.id.viewmore);
        lv=findViewById(R.id.lv);
        tvlocationvalue.setTypeface(global.typefacenormal);
        tvaddressvalue.setTypeface(global.typefacenormal);
        tvcheckin.setTypeface(global.typefacenormal);
        tvsubmitchecklist.setTypeface(global.typefacenormal);
        tvraiseissue.setTypeface(global.typefacenormal);
        tvviewopenissues.setTypeface(global.typefacenormal);
        tvloccode.setTypeface(global.typefacenormal);
        tvmore.setTypeface(global.typefacebold);

        // Set buttons
        btncheckin = (LinearLayout) findViewById(R.id.btncheckin);
        // The four action buttons share one click listener and one touch listener. Both dispatch
        // on the view id.
        btnsubmit= (LinearLayout) findViewById(R.id.btnsubmit);
        btnraiseissue= (LinearLayout) findViewById(R.id.btnraiseissue);
        btnviewopen= (LinearLayout) findViewById(R.id.btnviewopen);

        // Add onclick listeners
        btnraiseissue.setOnClickListener(clickListeners);
        btncheckin.setOnClickListener(clickListeners);
        btnviewopen.setOnClickListener(clickListeners);
        btnsubmit.setOnClickListener(clickListeners);
        layloc.setOnClickListener(clickListeners);

        // Add TouchListeners
        btnraiseissue.setOnTouchListener(touchListener);
        btncheckin.setOnTouchListener(touchListener);
        btnviewopen.setOnTouchListener(touchListener);
        btnsubmit.setOnTouchListener(touchListener);
        // Add text to Buttons
        tvraiseissue.setText(String.format(getResources().getString(R.string.RaiseanIssue), Global.globalization("Issue")));
        tvsubmitchecklist.setText(String.format(getResources().getString(R.string.SubmitChecklist),Global.globalization("Checklist")));
        tvviewopenissues.setText(String.format(getResources().getString(R.string.openissues),Global.globalization("issues")));
        tvloccode.setText(locCode);

        // gs, ph and alist must exist before MakeNetworkCall, which uses all three.
        gs = new getLocationHistory();
        ph = new PresenterHistory();
        alist = new ArrayList<>();
        // Offline, no request is made and only the error text appears. A later request happens
        // only through "more" or the filter dialog.
        if (!global.isNetworkAvailable()) {
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(getResources().getString(R.string.no_internet));
        } else {
            MakeNetworkCall();
        }

        // "More" asks for the next page using the cursor from the last response. Taps are ignored
        // while offline.
        tvmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!global.isNetworkAvailable()) {
                    return;
                } else {
                    MakeNetworkCall();
                }
            }
        });

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // "More" appears only when scrolling stops with the last row visible, unless the
                // cursor for the active filter is "nil". For example, with 20 rows, last visible
                // position 19 shows it, while 15 hides it.
                if(scrollState == SCROLL_STATE_IDLE) {
                    if (lv.getLastVisiblePosition() == alist.size() - 1) {
                        tvmore.setVisibility(View.VISIBLE);
                        ivmore.setVisibility(View.VISIBLE);
                        if (Global.loginPref.getInt("historyfilter", 1) == 1 && "nil".equals(lastreportid)){
                            tvmore.setVisibility(View.INVISIBLE);
                            ivmore.setVisibility(View.INVISIBLE);
                        }
                        if (Global.loginPref.getInt("historyfilter", 1) == 0 && "nil".equals(lastissuesid)){
                            tvmore.setVisibility(View.INVISIBLE);
                            ivmore.setVisibility(View.INVISIBLE);
                        }
                    }
                    else {
                        tvmore.setVisibility(View.INVISIBLE);
                        ivmore.setVisibility(View.INVISIBLE);
                    }
                }
            }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        LinearLayout ll = (LinearLayout)findViewById(R.id.linearLayout2);
        filterlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, so its radio state always starts from the
                // stored filter.
                dialog = new Dialog(Location_Details.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.historyfilter);
                RadioGroup rg = (RadioGroup)dialog.findViewById(R.id.radiogroup);
                RadioButton radioButtonchecklist = (RadioButton)rg.findViewById(R.id.radioButtonchecklist);
                RadioButton radioButtonissues = (RadioButton)rg.findViewById(R.id.radioButtonissues);
                radioButtonchecklist.setText(String.format("%1$s", Global.globalization("Checklists")));
                radioButtonissues.setText(String.format("%1$s", Global.globalization("Issues")));
                if (Global.loginPref.getInt("historyfilter", 1) == 1)
                    radioButtonchecklist.setChecked(true);
                else
                    radioButtonissues.setChecked(true);
                // Resetting the choice to the stored value drops any pick left from an earlier
                // dialog that was dismissed without submitting.
                selectedradio = Global.loginPref.getInt("historyfilter", 1);

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                Button submitbtn = (Button) dialog.findViewById(R.id.btnsubmit);
                // The dialog is anchored to the top end corner of the screen instead of the
                // centre.
                wlp.gravity = Gravity.TOP | Gravity.END;
                window.setAttributes(wlp);

                dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg));


                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int i) {
                        RadioButton rb=(RadioButton)group.findViewById(i);

                        // A cleared group reports -1. That case, or a missing button, leaves the
                        // choice unchanged. The issues button maps to 0 and any other button to 1.
                        if (rb != null && i > -1)
                        {
                            if (rb.getId() == R.id.radioButtonissues) {
                                selectedradio =0;
                            }
                            else{
                                selectedradio = 1;
                            }
                        }
                    }
                });
                submitbtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (!global.isNetworkAvailable()) {
                            Toast.makeText(Location_Details.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            return;
                        }
                        // The filter is saved with commit before MakeNetworkCall reads it back.
                        // Submitting the same value only closes the dialog, with no request.
                        if (Global.loginPref.getInt("historyfilter", 1) != selectedradio) {
                            Global.loginPref.edit().putInt("historyfilter", selectedradio).commit();
                            MakeNetworkCall();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        backlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Passes the location fields to Location_Viewmore. The address is the "No Address found"
        // text when none was stored.
        viewmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Location_Details.this, Location_Viewmore.class);
                intent.putExtra("locname", locName);
                intent.putExtra("locaddress", address);
                intent.putExtra("loccode", locCode);
                intent.putExtra("area", area);
                intent.putExtra("city", city);
                intent.putExtra("Locid", locId);
                startActivity(intent);
            }
        });
    }

    /**
     * Hides "more", shows the loader and clears the error. It then sends either type "issues" with
     * lastIssueId or type "reports" with lastReportId, depending on the stored filter.
     */
    void MakeNetworkCall() {

        tvmore.setVisibility(View.INVISIBLE);
        ivmore.setVisibility(View.INVISIBLE);
        layoutload.setVisibility(View.VISIBLE);
        tverror.setVisibility(View.GONE);
        JSONObject obj=new JSONObject();
        try {
            obj.put("apiKey",global.getApikey());
            obj.put("siteId",global.getSiteId());
            obj.put("locationCode",locCode);
            if (Global.loginPref.getInt("historyfilter", 1) == 0) {
                obj.put("type","issues");
                obj.put("lastIssueId",lastissuesid);
            }
            else{
                obj.put("type","reports");
                obj.put("lastReportId",lastreportid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callbacks never touch views directly. The loader, list and messages change only
        // through runnables posted to mHandler.
        ph.getData(Location_Details.this,gs,obj, new LocationInterface.Dataloaded() {
            @Override
            public void onSuccess( final List<locationhistorymodel> newdata,final String issuelastid,final String reportlastid) {

                Log.i("lastids",""+issuelastid+" "+reportlastid);
                // Both cursors are replaced on every success, whichever type was requested.
                lastissuesid=issuelastid;lastreportid=reportlastid;
                mHandler.post(mUpdateResults2);
                // Same filter as the list on screen means this is a further page: rows are
                // appended. The empty message appears only when both the page and the list are
                // empty.
                if (lastselected== Global.loginPref.getInt("historyfilter",1)) {
                    refreshdata=false;
                    if (newdata.size()==0 && alist.size()==0)
                        mHandler.post(mUpdateResults3);
                    else {
                        alist.addAll(newdata);
                        mHandler.post(mUpdateResults);
                    }
                }
                else{
                    Log.i("different","yes");
                    refreshdata=true;
                    alist.clear();
                    alist.addAll(newdata);
                    if (alist.size()==0) {
                        mHandler.post(mUpdateResults);
                        mHandler.post(mUpdateResults3);
                    }
                    else
                        mHandler.post(mUpdateResults);
                }

            }

            @Override
            public void onFailure() {
                // A failure only hides the loader and shows a toast. The rows, cursors and
                // lastselected stay as they were.
                mHandler.post(mUpdateResults2);
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(Location_Details.this, "Unable to load history", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    /**
     * Hides the loader. It is posted on both success and failure.
     */
    final Runnable mUpdateResults2 = new Runnable() {
        public void run() {
            layoutload.setVisibility(View.GONE);
        }
    };
    /**
     * The empty message follows the stored filter: the checklist wording for 1 and the issue
     * wording for 0.
     */
    final Runnable mUpdateResults3 = new Runnable() {
        public void run() {
            tverror.setVisibility(View.VISIBLE);
            if (Global.loginPref.getInt("historyfilter", 1) == 1)
                tverror.setText(String.format(getResources().getString(R.string.no_checklist), Global.globalization("checklist")));
            else
                tverror.setText(String.format(getResources().getString(R.string.no_issue), Global.globalization("issue")));
        }
    };
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            layoutload.setVisibility(View.GONE);
            // lastselected is updated whenever the list is rendered, including the empty list
            // shown after an empty response to a filter change.
            lastselected= Global.loginPref.getInt("historyfilter",1);
            // A further page reuses the adapter through UpdateData. The first load, or a filter
            // change, installs a new adapter, which resets the list view.
            if (valueAdapter != null && !refreshdata) {
                valueAdapter.UpdateData(alist, refreshdata);
            } else {
                valueAdapter = new HistoryAdapter(alist, Location_Details.this);
                lv.setAdapter(valueAdapter);
            }
        }
    };

    // Change background of the buttons
    void changeBackground(LinearLayout ll, TextView tv, int colourid, Drawable id) {
        ll.setBackground(id);
        tv.setTextColor(colourid);
    }

    // Change background on press, back to normal when the touch is released
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            int tint = getResources().getColor(R.color.labelColor);
            Drawable drawbutton = getResources().getDrawable(R.drawable.white_curved_pressed);
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                drawbutton = getResources().getDrawable(R.drawable.white_curved_pressed);
                tint = getResources().getColor(R.color.white);
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                drawbutton = getResources().getDrawable(R.drawable.white_curved_button);
                tint = getResources().getColor(R.color.labelColor);
            }
            switch (v.getId()) {
                case R.id.btncheckin:
                    changeBackground(btncheckin, tvcheckin, tint, drawbutton);
                    break;
                case R.id.btnviewopen:
                    changeBackground(btnviewopen, tvviewopenissues, tint, drawbutton);
                    break;
                case R.id.btnraiseissue:
                    changeBackground(btnraiseissue, tvraiseissue, tint, drawbutton);
                    break;
                case R.id.btnsubmit:
                    changeBackground(btnsubmit, tvsubmitchecklist, tint, drawbutton);
                    break;
            }
            // Returning false lets the click listener still receive the tap after the background
            // change.
            return false;
        }
    };

    // Onclick listener
    View.OnClickListener clickListeners = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i;
            switch (v.getId()) {
                // Opens the coordinates and name in a map app through a view intent. The
                // resolveActivity check keeps it from failing when no app can handle the link.
                case R.id.layloc:
                    String geo = "http://maps.google.com/maps?" +
                            "&z={23}" +
                            "&q=" + latitude + ",+" + longitudeglo + "&q=" + locName;
                    Uri gmmIntentUri = Uri.parse(geo);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }
                    break;
                case R.id.btncheckin:
                    // Site admins and viewers get no action here, even if the button was somehow
                    // clicked.
                    if (Global.loginPref.getString("usertype", "").equals("siteadmin") || Global.loginPref.getString("usertype","").equals("viewer")) { }
                    else{
                        MarkMyPresence();
                    }
                    break;
                case R.id.btnviewopen:
                    i = new Intent(Location_Details.this, FilteredLocationIssues.class);
                    i.putExtra("locationName", locName);
                    i.putExtra("locationId", locId);
                    i.putExtra("locCode", locCode);
                    startActivity(i);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;
                case R.id.btnraiseissue:
                    // Flags that NewIssue reads are set before it starts, marking that the issue
                    // comes from a selected location and not from an attachment.
                    Global.RaiseIssueFromAttachment = false;
                    Global.fromSelect = "true";
                    i = new Intent(Location_Details.this, NewIssue.class);
                    i.putExtra("locId", locId);
                    i.putExtra("locName", locName);
                    i.putExtra("locCode", locCode);
                    i.putExtra("fieldId", fieldid);
                    i.putExtra("reporttypeId", reporttypeid);
                    startActivity(i);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;
                case R.id.btnsubmit:
                    // The same role check as check-in. Other users open the scheduled checklists
                    // filtered to this location.
                    if (Global.loginPref.getString("usertype", "").equals("siteadmin") || Global.loginPref.getString("usertype","").equals("viewer")) { }
                    else{
                        i = new Intent(Location_Details.this, SchedulesLocFiltered.class);
                        i.putExtra("Locid",locId);
                        i.putExtra("Loccode",locCode);
                        startActivity(i);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        break;
                    }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true; // Identify the Up button
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // finish comes before the slide transition so the exit uses that animation, then the
        // default back handling runs.
        finish();
        overridePendingTransition(R.anim.ltor, R.anim.rtol);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's foreground state to Global, paired with onPause.
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }
    //=========================================================Presence==========================================================================//
    public void requestPermissionsforLocation() {
        // Get permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 78 is the one handled in onRequestPermissionsResult. On versions before
            // runtime permissions, the flow goes straight to locationEnabled.
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
            }, 78);
        } else {
            // Pre-Marshmallow
            locationEnabled();
        }
    }


    /**
     * Checks the GPS and network providers. A provider whose check throws counts as disabled. Only
     * when both are off is the user asked to change settings.
     */
    private void locationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) { ex.printStackTrace(); }

        if (!gps_enabled && !network_enabled) {
            new AlertDialog.Builder(this)
                    .setMessage("Please turn on your location settings to check in")
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            // Settings only opens the system location screen. No check-in is
                            // stored, so the user must tap check-in again.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            // Cancel still records the check-in without coordinates. beatlocCode
                            // is set first because storeBeat looks the location up by it.
                            beatlocCode = locCode;
                            storeBeat(null);
                        }
                    })
                    .show();
        }
        else
            runLocationManager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 78: {
                // Only a single granted result continues to the provider check. A denial, or an
                // empty result from a cancelled request, shows the toast.
                if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // permission was granted
                    locationEnabled();
                } else
                    Toast.makeText(Location_Details.this, "Please allow permissions to check in.", Toast.LENGTH_SHORT).show();
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    //Set my location
    private void MarkMyPresence() {
        // Without fine location permission, a non-cancellable dialog explains the need. Yes
        // requests the permission with code 78, and No shows a toast and stops.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(Location_Details.this);
            alert.setCancelable(false);
            alert.setTitle(getResources().getString(R.string.locationreq_title));
            alert.setMessage(getResources().getString(R.string.locationreq_checkin_message));
            alert.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Location_Details.this, Manifest.permission.ACCESS_FINE_LOCATION)){
                            ActivityCompat.requestPermissions(Location_Details.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 78);
                        } else {
                            ActivityCompat.requestPermissions(Location_Details.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 78);
                        }
                        dialog.dismiss();
                    }
                    catch (Exception e){ }
                }
            });
            alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Toast.makeText(getApplicationContext(), "Please grant location permission to checkin", Toast.LENGTH_SHORT).show();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
        else {
            // Enable GPS
            locationEnabled();
        }

    }

    // Fetches the last known location and stores the check-in
    void runLocationManager() {
        // The check-in feature flag gates the whole flow. When it is off, an error dialog shows
        // the site's name for the feature.
        if (global.enableglobalBeat()) {
            beatlocCode = locCode;
            // A progress dialog covers the fetch of the last known location. Success with a null
            // location and failure both still store the check-in, without coordinates.
            global.loadDialog(this, false);
            global.changeDialog(getResources().getString(R.string.retreivinglocation));
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Got last known location. In some rare situations this can be null.
                    global.dismissAlertDialog();
                    if (location != null) {
                        storeBeat(location);
                    } else {
                        storeBeat(null);
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    global.dismissAlertDialog();
                    storeBeat(null);
                }
            });
        } else {
            global.errorDialog(String.format(getResources().getString(R.string.beatisdisabled), Global.globalization(getResources().getString(R.string.beat))), Location_Details.this);
        }
    }

    /**
     * Records one check-in for beatlocCode in the local database and then confirms it to the user.
     * A null location stores "0.0" for both coordinates.
     */
    public void storeBeat(Location location) {
        String userId = Global.trakdDB.getcurrentuserId();
        // Closes any progress dialog left open from the location fetch or the settings prompt.
        global.dismissAlertDialog();
        ArrayList<HashMap<String, String>> locData = Global.trakdDB.getLocationbyCode(beatlocCode, global.getSiteId());
        // Exactly one matching row is required. Zero or several rows show the not-found message
        // instead.
        if (locData.size() == 1) {
            try {
                // The lookup above used the raw code, and the stored record gets the encoded form.
                // For example, "A B" becomes "A+B". Each check-in path resets beatlocCode from
                // locCode first, so encoding does not stack.
                beatlocCode = URLEncoder.encode(beatlocCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int cid = 0, lac = 0;
            int mcc = 0, mnc = 0;
            try {
                TelephonyManager telephonyManager  = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                String networkOperator = telephonyManager.getNetworkOperator();
                if (networkOperator != null) {
                    // The operator string is split after three digits. For example, "310260" gives
                    // mcc 310 and mnc 260.
                    mcc =  Integer.parseInt(networkOperator.substring(0, 3));
                    mnc =  Integer.parseInt(networkOperator.substring(3));
                }
                // A cell location that is not GSM, or any other error here, lands in the catch,
                // and mcc, mnc and cid are stored as 0.
                final GsmCellLocation location1 = (GsmCellLocation)telephonyManager.getCellLocation();
                cid = location1.getCid();
                lac = location1.getLac();
            }
            catch (Exception e){
                mcc = 0;
                mnc = 0;
                cid = 0;
            }

            String reportlat = "0.0", reportlng = "0.0";
            if (location == null) { } else {
                reportlat = "" + location.getLatitude();
                reportlng = "" + location.getLongitude();
            }

            HashMap<String, String> values = new HashMap<>();
            // Each check-in gets a fresh random uid, so repeated taps create separate records.
            values.put("uid", UUID.randomUUID().toString());
            values.put("locationcode", beatlocCode);
            values.put("reporttypeid", "");
            values.put("customdata", "");

            // The time is formatted once and reused, so the text value and the millisecond value
            // describe the same instant.
            String currtime = Global.getCurrTimeFormat(Global.svtimeFormat2);
            values.put("time", currtime);
            values.put("timeinms", Global.getTimeinMilliseconds(currtime, Global.svtimeFormat2));
            values.put("reportlat", reportlat); values.put("reportlng", reportlng);
            values.put("lac", "" + lac);
            values.put("cid", "" + cid);
            values.put("mcc", "" + mcc);
            values.put("mnc", "" + mnc);
            values.put("txnid", global.getTxnId());
            values.put("siteId", global.getSiteId());
            values.put("userId", userId);

            // The record is always written locally. The sync service starts only when a network is
            // available at that moment.
            Global.trakdDB.insertreportData(values);
            if (global.isNetworkAvailable()) {
                Global.StartServiceAccordingly(Location_Details.this);
            }
            // The confirmation uses the location name from the matched database row.
            global.errorDialog(getResources().getString(R.string.presencein) + locData.get(0).get("locname") + " " +getResources().getString(R.string.marked),Location_Details.this);
        } else {
            global.errorDialog(""+beatlocCode + getResources().getString(R.string.locationnotfound) + "Yes", Location_Details.this);
        }
    }
}
