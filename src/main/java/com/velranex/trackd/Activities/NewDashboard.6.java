package com.velranex.trackd.Activities;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pazoinc.app.R;
import com.velranex.trackd.Stocks.StocksListActivity;
import com.velranex.trackd.Support.Global;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Dashboard screen. onActivityResult routes scanned location codes from three request codes: a
 * plain scan, a stock-entry scan and a shift start/stop scan.
 */
public class NewDashboard extends AppCompatActivity {
    Global global;

    TextView tv_shiftInfo;

    TextView tvcommentscount;

    TextView tvcommentshead;

    TextView tvflagscount;

    TextView tvflagshead;

    TextView tvreviewpendingcount;
    TextView tvreviewpendinghead;
    TextView tvopenissues;
    TextView tvschedulescount;
    TextView tvapprovalcount;
    TextView tvopeniscount;
    TextView tvdocscount;
    TextView tvschedulelist;

    TextView tvdocs;
    TextView tvapptask;
    TextView tvmesgs;
    TextView tvissues;
    TextView tvchecklist;
    TextView tvnotification;
    TextView tvtxt;
    TextView tvmissedcount;
    TextView tvmissedhead;
    TextView tvtodays;
    TextView tverrortabs;
    RelativeLayout layouttabMessages;
    RelativeLayout laydeptfilter;
    RelativeLayout layfilterbg;
    RelativeLayout layrefresh;
    RelativeLayout layrefreshbg;
    RelativeLayout layouttabSchedules;
    RelativeLayout layouttabopenissues;
    RelativeLayout layouttabdocuments;
    LinearLayout scheduleshighlight;
    LinearLayout messageshighlight;
    LinearLayout openissueshighlight;
    LinearLayout documentshighlight;
    LinearLayout layoutflags;
    LinearLayout layoutmissed;
    LinearLayout layoutreviewpending;
    private RingProgressBar mRingProgressBar1;

    LinearLayout layoutcomments;
    LinearLayout layoutmessages;
    LinearLayout layoutissues;
    LinearLayout layoutchecklist;

    LinearLayout layoutnotifications;
    private static int CAPTURESHIFTDATA = 1;
    Dialog dialog;

    /**
     * This field is never assigned here, so it holds Java's default 0, and any OK result with
     * request code 0 takes the first branch.
     */
    private static int APPSCANQRCODE;
    private static int APPSCANQRCODE_STOCKENTRY = 2;
    private Boolean isGpsOff;
    private String shiftLocCode;
    private FloatingActionButton fab_shift;
    private FusedLocationProviderClient fusedLocationClient;
    View.OnClickListener buttonListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK, so cancelled or failed scans fall through every branch and do
        // nothing.
        if (requestCode == APPSCANQRCODE && resultCode == -1) {
            processLocCode(intent.getStringExtra("locCode"), this);

        }else if (requestCode == APPSCANQRCODE_STOCKENTRY && resultCode == -1) {
            // The stock screen opens only when exactly one location matches the code for the
            // current site. Zero or several matches both show "Location not found".
            ArrayList<HashMap<String,String>> map=Global.trakdDB.getLocationbyCode(intent.getStringExtra("locCode"), global.getSiteId());
            if(map.size()==1) {
                // The flag is compared as the text "false". Any other stored value counts as
                // disabled.
                if(map.get(0).get("isDisabled").matches("false")) {
                    Intent intent1 = new Intent(getApplicationContext(), StocksListActivity.class);
                    intent1.putExtra("locationId", map.get(0).get("locid"));
                    startActivity(intent1);
                    overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
                }else{
                    global.errorDialog("Location is disabled (" + intent.getStringExtra("locCode") + ")", this);
                }
            }else {
                global.errorDialog("Location not found(" + intent.getStringExtra("locCode") + ")", this);
            }

        }else if (requestCode == CAPTURESHIFTDATA && resultCode == -1) {
            // At first this holds the scanned code. Once a location is matched, it is overwritten
            // with the location id (see the later assignments), and that id is what
            // storeShiftRecord sees.
            shiftLocCode = intent.getStringExtra("locCode");
            SharedPreferences shiftSettings1 = getSharedPreferences("Shift", 0);
            try {
                // A missing "settings" preference falls back to "{}", so optString("startNfcLoc")
                // returns "" and the scan is checked against the local location table.
                JSONObject shiftSettings11 = new JSONObject(shiftSettings1.getString("settings", "" + new JSONObject()));
                // With no start tag configured, any known location starts or stops the shift.
                // Otherwise the scan must equal the configured startNfcLocInfo.locationCode.
                if (shiftSettings11.optString("startNfcLoc").isEmpty()) {
                    ArrayList<HashMap<String, String>> arrLoc = new ArrayList<>();
                    arrLoc=Global.trakdDB.getLocationbyCode(shiftLocCode, global.getSiteId());
                    HashMap<String, String> shiftlocObject = new HashMap<>();
                    // A null or empty lookup leaves the map empty, which leads to the
                    // invalid-location message. Unlike stock entry, several matches are allowed,
                    // and the first one is used.
                    if (arrLoc != null && arrLoc.size() > 0) {
                        shiftlocObject = arrLoc.get(0);
                    }
                    Log.i("Locmapsize", shiftLocCode + shiftlocObject.size());
                    if (shiftlocObject.size() > 0) {
                        shiftLocCode=shiftlocObject.get("locid");
                        // With GPS off, no location lookup is made and the shift is stored with
                        // "0.0", "0.0" as coordinates.
                        if (isGpsOff) {
                            storeShiftRecord("0.0", "0.0");
                        }else {
                            // The loading dialog opens before the asynchronous lookup. Each
                            // callback dismisses it, so a new callback path must dismiss it too.
                            global.loadDialog(this, false);
                            global.changeDialog(getResources().getString(com.velranex.trackd.R.string.retreivinglocation));
                        fusedLocationClient.getLastLocation()
                                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        // Got last known location. In some rare situations this can be null.
                                        global.dismissAlertDialog();
                                        if (location != null) {
                                            // Coordinates are passed as strings made by
                                            // concatenation; for example, a latitude of 12.5
                                            // becomes "12.5".
                                            storeShiftRecord(location.getLatitude() + "", location.getLongitude() + "");

                                        } else {
                                            // A null last-known location is stored with the same
                                            // 0.0 coordinates as GPS-off.
                                            storeShiftRecord("0.0", "0.0");
                                        }
                                    }
                                }).addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                global.dismissAlertDialog();
                                storeShiftRecord("0.0", "0.0");
                            }
                        });
                        }
                    } else {
                        global.errorDialog(getResources().getString(com.velranex.trackd.R.string.invalidlocation) + " (" + shiftLocCode + "). Please try again", this);
                    }
                } else {
                    // startNfcLocInfo supplies three fields: locationCode to compare against, _id
                    // to store, and nfcTag to show when the scan does not match.
                    JSONObject jsonArray = shiftSettings11.optJSONObject("startNfcLocInfo");
                    // Any exception in this block, including a null scanned code reaching equals,
                    // ends in the invalid-location message rather than the outer catch.
                    try {
                    if (jsonArray != null) {
                        if (shiftLocCode.equals(jsonArray.optString("locationCode"))) {
                            shiftLocCode=jsonArray.optString("_id");
                            if (isGpsOff) {
                                storeShiftRecord("0.0", "0.0");
                            }else {
                                global.loadDialog(this, false);
                                global.changeDialog(getResources().getString(com.velranex.trackd.R.string.retreivinglocation));
                            fusedLocationClient.getLastLocation()
                                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                        @Override
                                        public void onSuccess(Location location) {
                                            global.dismissAlertDialog();
                                            // Got last known location. In some rare situations this can be null.
                                            if (location != null) {

                                                storeShiftRecord(location.getLatitude() + "", location.getLongitude() + "");

                                            } else {
                                                storeShiftRecord("0.0", "0.0");
                                            }
                                        }
                                    }).addOnFailureListener(this, new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    global.dismissAlertDialog();
                                    storeShiftRecord("0.0", "0.0");
                                }
                            });
                            }
                        } else {
                            // The label check is case-sensitive. Any label without "Start" gets
                            // the stop-shift message. Both messages end with the expected tag.
                            if(fab_shift.getLabelText().toString().contains("Start"))
                                global.errorDialog(getResources().getString(com.velranex.trackd.R.string.startshift) + jsonArray.optString("nfcTag") + ".", this);
                            else
                                global.errorDialog(getResources().getString(com.velranex.trackd.R.string.stopshift) + jsonArray.optString("nfcTag") + ".", this);
                        }
                    } else {
                        global.errorDialog(getResources().getString(com.velranex.trackd.R.string.invalidlocation) + " (" + shiftLocCode + "). Please try again", this);
                    }
                    } catch (Exception e) {
                        global.errorDialog(getResources().getString(com.velranex.trackd.R.string.invalidlocation) + " (" + shiftLocCode + "). Please try again", this);
                    }
                }

            }catch (Exception e)
            {
                // Unreadable stored settings JSON lands here and is only printed, so the user sees
                // no message for the scan.
                e.printStackTrace();
            }

        }

    }


    /**
     * Method used to load and initialize all the layouts of this screen
     */
    void LoadLayouts() {

        // buttonListener is read at call time, so it must be assigned before this runs, or these
        // views get no click handler.
        layoutmessages = (LinearLayout) findViewById(R.id.laymsgs);
        layoutissues = (LinearLayout) findViewById(R.id.layissues);
        layoutchecklist = (LinearLayout) findViewById(R.id.laychecklist);
        layoutnotifications = (LinearLayout) findViewById(R.id.laynotifications);
        layoutmessages.setOnClickListener(buttonListener);
        layoutissues.setOnClickListener(buttonListener);
        layoutchecklist.setOnClickListener(buttonListener);
        layoutnotifications.setOnClickListener(buttonListener);

        layouttabSchedules = (RelativeLayout) findViewById(com.velranex.trackd.R.id.layouttabSchedules);
        layouttabMessages = (RelativeLayout) findViewById(com.velranex.trackd.R.id.layouttabMessages);
        layouttabopenissues = (RelativeLayout) findViewById(com.velranex.trackd.R.id.layouttabopenissues);
        layouttabdocuments = (RelativeLayout) findViewById(com.velranex.trackd.R.id.layouttabdocuments);
        layouttabSchedules.setOnClickListener(buttonListener);
        layouttabMessages.setOnClickListener(buttonListener);
        layouttabopenissues.setOnClickListener(buttonListener);
        layouttabdocuments.setOnClickListener(buttonListener);
        scheduleshighlight = (LinearLayout) findViewById(com.velranex.trackd.R.id.scheduleshighlight);
        messageshighlight = (LinearLayout) findViewById(com.velranex.trackd.R.id.messageshighlight);
        openissueshighlight = (LinearLayout) findViewById(com.velranex.trackd.R.id.openissueshighlight);
        documentshighlight = (LinearLayout) findViewById(com.velranex.trackd.R.id.documentshighlight);


        layoutflags = (LinearLayout)findViewById(com.velranex.trackd.R.id.layoutflags);
        layoutmissed = (LinearLayout)findViewById(com.velranex.trackd.R.id.layoutmissed);
        layoutcomments = (LinearLayout)findViewById(com.velranex.trackd.R.id.layoutcomments);
        layoutreviewpending = (LinearLayout)findViewById(com.velranex.trackd.R.id.layoutreviewpending);
        layoutflags.setOnClickListener(buttonListener);
        layoutmissed.setOnClickListener(buttonListener);
        layoutcomments.setOnClickListener(buttonListener);
        layoutreviewpending.setOnClickListener(buttonListener);


        // The filter and refresh layouts are only looked up here; no listener is attached to them
        // in this method.
        laydeptfilter = (RelativeLayout) findViewById(com.velranex.trackd.R.id.laydeptfilter);
        layfilterbg = (RelativeLayout) findViewById(com.velranex.trackd.R.id.layfilterbg);
        layrefresh = (RelativeLayout) findViewById(R.id.layrefresh);
        layrefreshbg = (RelativeLayout) findViewById(com.velranex.trackd.R.id.layrefreshbg);


    }

    /**
     * Method used to load and initialize all the textviews of this screen
     */
    public void LoadTextViews() {

        tvflagshead = (TextView) findViewById(com.velranex.trackd.R.id.tvflagshead);
        tvflagscount = (TextView) findViewById(R.id.tvflagscount);
        tvcommentshead = (TextView) findViewById(com.velranex.trackd.R.id.tvcommentshead);
        tvcommentscount = (TextView) findViewById(R.id.tvcommentscount);
        tvmissedhead = (TextView) findViewById(com.velranex.trackd.R.id.tvmissedhead);
        tvmissedcount = (TextView) findViewById(R.id.tvmissedcount);
        tvreviewpendinghead = (TextView) findViewById(com.velranex.trackd.R.id.tvreviewpendinghead);
        tvreviewpendingcount = (TextView) findViewById(R.id.tvreviewpendingcount);
        tverrortabs = (TextView) findViewById(R.id.tverrortabs);


        tvschedulelist = (TextView) findViewById(com.velranex.trackd.R.id.tvschedulelist);
        tvapptask = (TextView) findViewById(com.velranex.trackd.R.id.tvapptask);
        tvopenissues = (TextView) findViewById(com.velranex.trackd.R.id.tvopenissues);
        tvdocs = (TextView) findViewById(com.velranex.trackd.R.id.tvdocs);
        tvschedulescount = (TextView) findViewById(com.velranex.trackd.R.id.tvschedulescount);
        tvapprovalcount = (TextView) findViewById(com.velranex.trackd.R.id.tvapprovalcount);
        tvopeniscount = (TextView) findViewById(com.velranex.trackd.R.id.tvopeniscount);
        tvdocscount = (TextView) findViewById(com.velranex.trackd.R.id.tvdocscount);


        tvmesgs = (TextView) findViewById(com.velranex.trackd.R.id.tvmesgs);
        tvissues = (TextView) findViewById(com.velranex.trackd.R.id.tvissues);
        tvchecklist = (TextView) findViewById(com.velranex.trackd.R.id.tvchecklist);
        tvnotification = (TextView) findViewById(com.velranex.trackd.R.id.tvnotification);

        tvtxt = (TextView) findViewById(com.velranex.trackd.R.id.tvtxt);

        // This method needs global, tvtodays and mRingProgressBar1 already assigned; none of them
        // is set here.
        this.tv_shiftInfo = (TextView) findViewById(com.velranex.trackd.R.id.tv_shiftInfod);
        this.tv_shiftInfo.setTypeface(global.typefacenormal);

        // Headings use global.typefacenormal and counts use global.typeface.
        tvflagshead.setTypeface(global.typefacenormal);
        tvflagscount.setTypeface(global.typeface);
        tvcommentshead.setTypeface(global.typefacenormal);
        tvcommentscount.setTypeface(global.typeface);
        tvmissedhead.setTypeface(global.typefacenormal);
        tvmissedcount.setTypeface(global.typeface);
        tvreviewpendinghead.setTypeface(global.typefacenormal);
        tvreviewpendingcount.setTypeface(global.typeface);

        tvschedulelist.setTypeface(global.typeface);
        tvapptask.setTypeface(global.typeface);
        tvopenissues.setTypeface(global.typeface);
        tvdocs.setTypeface(global.typeface);
        tvschedulescount.setTypeface(global.typeface);
        tvapprovalcount.setTypeface(global.typeface);
        tvopeniscount.setTypeface(global.typeface);
        tvdocscount.setTypeface(global.typeface);

        tvmesgs.setTypeface(global.typefacenormal);
        tvissues.setTypeface(global.typefacenormal);
        tvchecklist.setTypeface(global.typefacenormal);
        tvnotification.setTypeface(global.typefacenormal);

        tvtxt.setTypeface(global.typefacenormal);
        tvtodays.setTypeface(global.typefacenormal);
        tverrortabs.setTypeface(global.typefacenormal);

        tvtodays.setOnClickListener(buttonListener);
        mRingProgressBar1.setOnClickListener(buttonListener);

        // A "%1$s" pattern with one argument just yields that argument's text.
        tvdocs.setText(String.format("%1$s",Global.globalization(getResources().getString(com.velranex.trackd.R.string.Documents))));
        tvflagshead.setText(String.format("%1$s",Global.globalization("Flags")));
        tvschedulelist.setText(String.format("%1$s",Global.globalization("Schedules")));
        // The trailing space is part of the label text.
        tvapptask.setText(String.format("%1$s ",Global.globalization("task")));
        tvschedulelist.setText(String.format("%1$s",Global.globalization("Schedules")));
        // The OpenIssue string resource is used as the format pattern, so it must hold one string
        // placeholder for the translated "Issues".
        tvopenissues.setText(String.format(getResources().getString(com.velranex.trackd.R.string.OpenIssue),Global.globalization("Issues")));
        tvmesgs.setText(String.format("%1$s",Global.globalization("Messages")));
        tvissues.setText(String.format("%1$s",Global.globalization("Issues")));
        tvchecklist.setText(String.format("%1$s",Global.globalization("Checklists")));
    }

    /**
     * *
     * Method to show alert dialog box
     *
     * @param msg message string
     **/
    void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back presses and outside taps do not close it; only OK does.
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(com.velranex.trackd.R.string.app_name));
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(com.velranex.trackd.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exceptions from dismiss are ignored so the OK tap never ends in a crash.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
        // This local dialog shadows the dialog field, which is left unchanged.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
