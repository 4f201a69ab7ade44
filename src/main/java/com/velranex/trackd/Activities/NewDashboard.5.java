package com.velranex.trackd.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.nfc.NfcAdapter;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.velranex.trackd.Issues.LocationDetails.Location_Details;
import com.velranex.trackd.Messaging.NewMessage;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;
import com.velranex.trackd.Support.SupportMethods;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard that starts and stops shifts with location and cell data, offers message types and
 * opens location details from NFC tags.
 */
public class NewDashboard extends AppCompatActivity {
    //Shift Barcode Results
    private static int CAPTURESHIFTDATA = 1;

    Global global;
    private FusedLocationProviderClient fusedLocationClient;
    Dialog dialog;
    private Boolean isGpsOff;
    private FloatingActionButton fab_shift ;
    TextView tv_shiftInfo;
    Dialog messagedialog;
    SharedPreferences mprefs,loginprefs;
    private String shiftLocCode;
    void loadmessagetypeDialog() {
        messagedialog = new Dialog(this);
        messagedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messagedialog.setContentView(com.velranex.trackd.R.layout.message_types);
        // MessageData is cleared on every open so a "questiontype" from an earlier choice does not
        // carry over.
        mprefs = getSharedPreferences("MessageData", 0);
        mprefs.edit().clear().commit();

        ImageView ivclosemsgdialog = (ImageView) messagedialog.findViewById(com.velranex.trackd.R.id.ivclosemsgdialog);
        TextView tvsendmsg = (TextView) messagedialog.findViewById(com.velranex.trackd.R.id.tvsendmsg);
        TextView tvapproval = (TextView) messagedialog.findViewById(com.velranex.trackd.R.id.tvapproval);
        TextView tvtask = (TextView) messagedialog.findViewById(com.velranex.trackd.R.id.tvtask);
        TextView tvquestion = (TextView) messagedialog.findViewById(com.velranex.trackd.R.id.tvquestion);

        tvsendmsg.setText(String.format(getResources().getString(com.velranex.trackd.R.string.sndmsg), Global.globalization("message")));
        tvapproval.setText(String.format(getResources().getString(com.velranex.trackd.R.string.requestapproval), Global.globalization("approval")));
        tvtask.setText(String.format(getResources().getString(com.velranex.trackd.R.string.createtask), Global.globalization("task")));
        tvquestion.setText(String.format(getResources().getString(com.velranex.trackd.R.string.askqstn), Global.globalization("question")));

        tvsendmsg.setTypeface(global.typeface);
        tvapproval.setTypeface(global.typeface);
        tvtask.setTypeface(global.typeface);
        tvquestion.setTypeface(global.typeface);

        ivclosemsgdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messagedialog.dismiss();
            }
        });
        tvsendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent intent = new Intent(NewDashboard.this, NewMessage.class);
                // commit() writes synchronously, so the type is stored before NewMessage is
                // started.
                mprefs.edit().putString("questiontype", "message").commit();
                startActivity(intent);
            }
        });
        tvapproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent intent = new Intent(NewDashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype", "approval").commit();
                startActivity(intent);
            }
        });
        tvtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent intent = new Intent(NewDashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype", "task").commit();
                startActivity(intent);
            }
        });
        tvquestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
                Intent intent = new Intent(NewDashboard.this, NewMessage.class);
                mprefs.edit().putString("questiontype", "question").commit();
                startActivity(intent);
            }
        });
        messagedialog.show();
    }
    void checkSiteIdforShift(String type) {
        final SharedPreferences shiftPrefs = getSharedPreferences("Shift", MODE_PRIVATE);
        try {
            String settings = shiftPrefs.getString("settings", null);
            String siteId = shiftPrefs.getString("sitename", "");
            HashMap<String,String> sitedata = Global.trakdDB.getSitebyId(siteId);
            String sitename = sitedata.get("name");

            if (settings == null) {
                // With no stored settings, a stop is allowed directly only from the site where the
                // shift was started. Any type containing "Stop" counts as a stop.
                if (type.contains("Stop")) {
                    String oldsiteId = shiftPrefs.getString("StartedShiftId", "");
                    if (oldsiteId.equals(global.getSiteId())) {
                        loadShift();
                    } else {
                        ChangeDialog(shiftPrefs.getString("StartedShiftId", ""), shiftPrefs.getString("sitename", ""));
                    }
                } else {
                    // A start records the current site id and name, so the later stop can be
                    // checked against them.
                    SharedPreferences.Editor editor = shiftPrefs.edit();
                    editor.putString("StartedShiftId", global.getSiteId());
                    editor.putString("sitename", Global.loginPref.getString("sitename", ""));
                    editor.commit();
                    loadShift();
                }
            } else {
                // With stored settings, their "siteId" decides whether the shift belongs to the
                // current site. A missing key gives "", which never equals a site id unless
                // getSiteId() returns "".
                JSONObject result = new JSONObject(settings);
                String sideId = result.optString("siteId");
                if (sideId.equals(global.getSiteId())) {
                    loadShift();
                } else {
                    ChangeDialog(result.optString("siteId"), sitename);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void ChangeDialog(final String siteid, String sitename) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewDashboard.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(com.velranex.trackd.R.string.app_name));
        builder.setMessage(getResources().getString(com.velranex.trackd.R.string.shiftbelongsto) + " " + sitename + " " + getResources().getString(com.velranex.trackd.R.string.doyouwanttoswitch));
        builder.setPositiveButton(getResources().getString(com.velranex.trackd.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The chosen site is written to LoginPrefs before the settings are loaded, so the
                // reload works with the new site.
                loginprefs = getSharedPreferences("LoginPrefs", 0);
                loginprefs.edit().putString("Site", siteid).commit();
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
                global.loadDialog(NewDashboard.this, false);
                global.changeDialog(getResources().getString(com.velranex.trackd.R.string.loadingsettings));
                // Settings are loaded off the main thread. LoadSettings then switches back with
                // runOnUiThread before touching dialogs or recreating the activity.
                final Thread gtSettings = new Thread(new Runnable() {
                    public void run() {
                        changeAppSettings(siteid);
                    }

                });
                gtSettings.start();
            }
        });
        builder.setNegativeButton(getResources().getString(com.velranex.trackd.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    void changeAppSettings(String siteId) {
        try {
            // A missing "response" gives "", which throws JSONException, so no settings are
            // loaded. A NullPointerException is swallowed too.
            JSONObject response = new JSONObject(Global.appPref.getString("response", ""));
            LoadSettings(siteId, response);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

        }
    }
    public void LoadSettings(String settings, JSONObject response) {
        SettingsLoader settingsLoader = new SettingsLoader();
        boolean results = settingsLoader.processAppSettings(settings, this, response, true, "Dashboard");
        if(results){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    global.dismissAlertDialog();
                    // Recreating the activity rebuilds the dashboard with the settings of the
                    // newly chosen site.
                    recreate();
                }
            });
        }
    }
    public void loadShift() {
        // With airplane mode on, automatic time off or mock locations enabled, global.checkSetting
        // handles the device state and no shift record is taken.
        if (Global.isAirplaneModeOn(NewDashboard.this) || global.checkForAutomaticTime(getApplicationContext()) != 1 || Global.isMockSettingsON(getApplicationContext())) {
            global.checkSetting(NewDashboard.this);
        } else {
            checkLocSettings(NewDashboard.this);
        }
    }
    void loadshiftData() {
        // Same device checks as loadShift before any shift record is taken.
        if (Global.isAirplaneModeOn(NewDashboard.this) || global.checkForAutomaticTime(getApplicationContext()) != 1 || Global.isMockSettingsON(getApplicationContext())) {
            global.checkSetting(NewDashboard.this);
        } else {
            checkLocSettings(NewDashboard.this);
        }
    }
    private void checkLocSettings(final Activity activity) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(NewDashboard.this);
            alert.setCancelable(false);
            alert.setTitle(getResources().getString(com.velranex.trackd.R.string.locationreq_title));
            alert.setMessage(getResources().getString(com.velranex.trackd.R.string.locationreq_shift_message));
            alert.setPositiveButton(getResources().getString(com.velranex.trackd.R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(NewDashboard.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    // Request code 1 is used for the location permission request.
                                    ActivityCompat.requestPermissions(NewDashboard.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                } else {
                                    ActivityCompat.requestPermissions(NewDashboard.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                }
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    });
            alert.setNegativeButton(getResources().getString(com.velranex.trackd.R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                            // Refusing leaves the shift unchanged; only a toast is shown.
                            Toast.makeText(getApplicationContext(), "Please grant location permission to start/stop shift", Toast.LENGTH_SHORT).show();
                        }
                    });
            alert.create().show();
        } else {
            locationEnabled();
        }
    }
    public void checkForLocMandatory() {
        if (global.checkLocMandatory()) {
            Intent intent = new Intent(this, BarcodeScannerActivity.class);
            // The scan result comes back under request code CAPTURESHIFTDATA.
            startActivityForResult(intent, CAPTURESHIFTDATA);
            overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
        } else {
            // Without a mandatory location the record carries no location id, only coordinates.
            shiftLocCode = null;
            // isGpsOff must be set before this runs, because a null Boolean throws when unboxed
            // here.
            if (isGpsOff) {
                storeShiftRecord("0.0", "0.0");
            } else {
                global.loadDialog(this, false);
                global.changeDialog(getResources().getString(com.velranex.trackd.R.string.retreivinglocation));
                // getLastLocation can succeed with a null location when no fix is cached. That
                // case and a failure both store "0.0", "0.0", so a record is always written.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                global.dismissAlertDialog();
                                if (location != null) {
                                    storeShiftRecord("" + location.getLatitude(), "" + location.getLongitude());
                                } else {
                                    storeShiftRecord("0.0", "0.0");
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                global.dismissAlertDialog();
                                storeShiftRecord("0.0", "0.0");

                            }
                        });
            }

        }
    }
    /**
     * Works out the next shift action from the last stored "shifttype". Nothing stored gives "1"
     * (start), "1" gives "2" (stop) and "2" gives "1". Any other stored value gives null.
     */
    public String getShiftMode() {
        String data = null;
        String shiftData = Global.shiftPref.getString("shifttype", null);
        if (shiftData != null) {
            if (shiftData.matches("1")) {
                data = "2";
            } else if (shiftData.matches("2")) {
                data = "1";
            } else {
                data = null;
            }
        } else {
            data = "1";
        }
        return data;
    }
    public void storeShiftRecord(String Latitude, String Longitude) {
        TelephonyManager mTelephonyManager;
        String shiftMode = getShiftMode();

        int mcc = 0;
        int mnc = 0;
        int cid = 0;
        int lac = 0;
        String txnidtosend = null;
        try {
            mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String networkOperator = mTelephonyManager.getNetworkOperator();
            if (networkOperator != null) {
                // The operator string starts with a three-digit MCC and the rest is the MNC, so
                // "310260" gives mcc 310 and mnc 260. A string shorter than three characters
                // throws here and is caught, leaving mcc, mnc, cid and lac at 0.
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));
            }
            // The cast fails for a non-GSM cell location, and a null location fails on getCid.
            // Both are caught, so cid and lac stay 0 while any mcc and mnc already parsed are
            // kept.
            GsmCellLocation loc = (GsmCellLocation) mTelephonyManager.getCellLocation();
            cid = loc.getCid();
            lac = loc.getLac();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A start record gets a fresh transaction id, which is saved under "txnid" in loginPref. A
        // stop record takes its id from global.getTxnId(). Any other mode sends a null txnid.
        if(shiftMode.matches("1")){
             txnidtosend = UUID.randomUUID().toString();
            Global.loginPref.edit().putString("txnid", txnidtosend).commit();
        }else if(shiftMode.matches("2")){
            txnidtosend = global.getTxnId();
        }

        HashMap<String, String> ShiftRecordValues = new HashMap<String, String>();
        ShiftRecordValues.put("uid", UUID.randomUUID().toString());
        ShiftRecordValues.put("shiftid", global.getShiftId());
        ShiftRecordValues.put("locid", shiftLocCode);
        ShiftRecordValues.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
        ShiftRecordValues.put("lat", Latitude);
        ShiftRecordValues.put("lng", Longitude);
        ShiftRecordValues.put("lac", "" + lac);
        ShiftRecordValues.put("cid", "" + cid);
        ShiftRecordValues.put("mcc", "" + mcc);
        ShiftRecordValues.put("mnc", "" + mnc);
        ShiftRecordValues.put("type", shiftMode);
        ShiftRecordValues.put("txnid", txnidtosend);
        Global.trakdDB.insertShiftRecord(ShiftRecordValues);

        // The new mode is stored only after the record is inserted, so the next getShiftMode call
        // flips to the opposite action.
        Global.shiftPref.edit().putString("shifttype", shiftMode).commit();
        if (shiftMode != null && shiftMode.matches("1")) {
            Global.shiftPref.edit().putString("startshifttime", Global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();
        } else if (shiftMode != null && shiftMode.matches("2")) {
            Global.shiftPref.edit().putString("stopshifttime", Global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();
        }
        if (global.isNetworkAvailable()) {
            Global.StartServiceAccordingly(NewDashboard.this);
        }
        // Refreshes the label and info text from the "shifttype" just saved. shiftLocCode is
        // cleared afterwards so a scanned location is not reused by the next record.
        checkForCurrShift();
        shiftLocCode = null;
    }
    public void checkForCurrShift() {
        global.checkSetting(this);
        String shiftData = Global.shiftPref.getString("shifttype", null);
        if (shiftData != null) {
            // "1" means a shift is running, so the button offers Stop and tracking is enabled. "2"
            // means stopped, so it offers Start. Other values leave the views unchanged.
            if (shiftData.matches("1")) {
                tv_shiftInfo.setVisibility(View.VISIBLE);
                fab_shift.setLabelText(getResources().getString(com.velranex.trackd.R.string.Stopshift));
                global.enableTracking();
                tv_shiftInfo.setText(getResources().getString(com.velranex.trackd.R.string.startedshiftat) + Global.shiftPref.getString("startshifttime", null));

            } else if (shiftData.matches("2")) {
                tv_shiftInfo.setVisibility(View.VISIBLE);
                fab_shift.setLabelText(getResources().getString(com.velranex.trackd.R.string.StartShift));
                tv_shiftInfo.setText(getResources().getString(com.velranex.trackd.R.string.stoppedshiftat) + Global.shiftPref.getString("stopshifttime", null));

            }
        } else {
            tv_shiftInfo.setVisibility(View.GONE);
        }
    }
    public void processLocCode(String code, final Activity activity) {
        ArrayList<HashMap<String, String>> conObj = Global.trakdDB.getLocationbyCode(code, global.getSiteId());
        ArrayList<com.velranex.trackd.DataModels.Location> records = new ArrayList<>();
        // Only an exact single match opens the details screen. No match or several matches show an
        // error with the code, so records.get(0) below always has an element.
        if (conObj.size() == 1) {
            for (HashMap<String, String> conData : conObj) {
                com.velranex.trackd.DataModels.Location location = new com.velranex.trackd.DataModels.Location();
                location.setlocid(conData.get("locid"));
                location.setlocName(conData.get("locname"));
                location.setlocCode(conData.get("loccode"));
                location.setAddress(conData.get("address"));
                location.setArea(conData.get("area"));
                location.setCity(conData.get("city"));
                location.setIncharge(conData.get("incharge"));
                location.setUnitname(conData.get("unitname"));
                try {
                    // Coordinates that are missing or not valid JSON become an empty object
                    // instead of aborting.
                    location.setCordainates(new JSONObject(conData.get("cordinates")));
                } catch (Exception e) {
                    location.setCordainates(new JSONObject());
                    e.printStackTrace();
                }
                records.add(location);
            }
            Intent intent = new Intent(this, Location_Details.class);
            intent.putExtra("locationName", records.get(0).getlocName());
            intent.putExtra("locationId", records.get(0).getlocid());
            intent.putExtra("locCode", records.get(0).getlocCode());
            intent.putExtra("address", records.get(0).getAddress());
            intent.putExtra("area", records.get(0).getArea());
            intent.putExtra("city", records.get(0).getCity());
            intent.putExtra("incharge", records.get(0).getIncharge());
            intent.putExtra("unitname", records.get(0).getUnitname());
            intent.putExtra("cordinates", "" + records.get(0).getCordainates());
            startActivity(intent);
            overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
        } else {
            global.errorDialog("Location not found(" + code + ")", activity);
        }
    }

    public void processTagData(Intent intent) {
        // An api key of "no" sends the user to login and closes the dashboard before any tag is
        // handled.
        if (global.getApikey().matches("no")) {
            finish();
            Intent loginIntent = Global.startLoginActivityAccordingly(NewDashboard.this);
            startActivity(loginIntent);
            overridePendingTransition(com.velranex.trackd.R.anim.closefrom, com.velranex.trackd.R.anim.closeto);
        } else {
            // Only NDEF-discovered intents are processed. A URL payload has its location code
            // extracted, and any other payload is used as the code itself.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                String data = intent.getDataString();
                boolean returnType = SupportMethods.IsValidUrl(data);
                if (returnType) {
                    processLocCode(SupportMethods.extractLocationCodeFromUrl(data), NewDashboard.this);
                } else {
                    processLocCode(data, NewDashboard.this);
                }
            }
        }
    }

}
