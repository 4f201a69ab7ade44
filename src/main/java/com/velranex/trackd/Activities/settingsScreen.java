/*
 * Loads app settings, either from the response cached in appPref or from the settings endpoint
 * when the "callSettingsApi" extra is true, and then routes the user to the next screen. A server
 * reply is cached, written into preferences and the local database by storeData, and handed to
 * CheckSiteSelected, which reads the stored "Site" preference and the user's site list to pick
 * SiteList, MultiSiteDashboard or NewDashboard. When one site applies and the role is not
 * viewer-type, LoadSettings processes it after a short delay and activityTransition1 opens a
 * dashboard by role. Failures show a retry and cancel bar, and retry repeats the same path.
 */
package com.velranex.trackd.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class settingsScreen extends AppCompatActivity {
    Global global;
    Button btn_retry, btn_cancel;
    LinearLayout bottomlay;
    ProgressBar statusprogress;
    TextView tv_status;
    /**
     * Extras of the launching intent; their "openSettins" value is passed on to NewDashboard as
     * "opensettings".
     */
    Bundle bundle;
    /**
     * dismissAlertDialog skips this while it is null and logs any exception thrown while
     * dismissing it.
     */
    private ProgressDialog dialog = null;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_screen);
        global=new Global(this);
        bundle = getIntent().getExtras();
        btn_retry = findViewById(R.id.btnretry);
        statusprogress = findViewById(R.id.statusprogress);
        btn_cancel = findViewById(R.id.btncancel);
        bottomlay = findViewById(R.id.bottomlay);
        tv_status = findViewById(R.id.status);
        bottomlay.setVisibility(View.GONE);
        // Bundle.getBoolean returns false when the key is absent, which selects the cached path in
        // loadAppSettings.
        Boolean isSettingsCall = getIntent().getExtras().getBoolean("callSettingsApi");
        loadAppSettings(isSettingsCall);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Retry reuses the flag captured at creation, so it repeats the same cached or network
        // path that failed.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomlay.setVisibility(View.GONE);
                loadAppSettings(isSettingsCall);
            }
        });
    }

    /**
     * Shows the loading state, then either replays the cached settings response or requests fresh
     * settings; the failure branches reveal the retry bar through updateViews, except the 401
     * responses handled below.
     */
    public void loadAppSettings(Boolean isSettingCall) {

        tv_status.setText(R.string.pleasewaitloading);
        statusprogress.setVisibility(View.VISIBLE);

        // The post body is only sent on the network path; a JSONException while filling it is
        // logged and the request goes out with whatever keys were already added.
        JSONObject settingspostData = new JSONObject();
        try {
            settingspostData.put("apiKey", global.getApikey());
            settingspostData.put("appVersion", global.getVersionName());
            settingspostData.put("hasRealm", "true");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final AsyncRequestHandler async = AsyncRequestHandler.getInstance();
        // The cached path reuses the last stored settings response. If none was stored, parsing ""
        // throws JSONException, which is logged and the retry and cancel bar is shown.
        if (!isSettingCall) {
            JSONObject cachedResponse = null;
            try {
                cachedResponse = new JSONObject(Global.appPref.getString("response", ""));
                // The cached text was stored before "users" was removed from the live reply, so it
                // is stripped here as well.
                cachedResponse.remove("users");
                CheckSiteSelected(cachedResponse);
            } catch (JSONException e1) {
                e1.printStackTrace();
                updateViews();
            }

        } else {
            async.makeRequest(settingspostData, Global.formatLink(Global.newSettingsLink), getApplicationContext(), new RequestListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The whole reply, "users" included, is cached before any status check, so
                    // even a failed reply becomes what the cached path later replays.
                    Global.appPref.edit().putString("response", "" + response).commit();
                    response.remove("users");
                    String status = response.optString("status");
                    Global.loginPref.edit().putString("Loadsettingsfirst", "true").commit();
                    // optString returns an empty string for a missing status, so such a reply
                    // matches neither "1" nor "2" and ends in the settings-failed branch below.
                    if (status != null) {
                        // optLong yields 0 when "settingsUpdatedOn" is absent, and that 0 is what
                        // gets stored.
                        Global.loginPref.edit().putLong("settingsUpdatedOn", response.optLong("settingsUpdatedOn")).commit();

                        JSONObject permissionsObj = response.optJSONObject("permissions");
                        if (permissionsObj != null) {

                            // Each permission flag is written only when present, so an absent flag
                            // keeps its earlier stored value.
                            if (permissionsObj.has("enableWorkflows"))
                                Global.loginPref.edit().putInt("isWorkflowEnabled", permissionsObj.optInt("enableWorkflows")).commit();

                            if (permissionsObj.has("enableBeat"))
                                Global.modulePrefs.edit().putInt("enableBeatNew", permissionsObj.optInt("enableBeat")).commit();

                        }
                        // String.matches requires the whole string to match, so only a status of
                        // exactly "1" takes the full refresh branch; "10" or " 1" do not.
                        if (status.matches("1")) {
                            // Status 1 is a full refresh: local records are cleared and "Site" is
                            // reset to "nil", which makes CheckSiteSelected choose a site again
                            // instead of going straight to NewDashboard.
                            global.deleteAllRecordsForSettingsCall(getApplicationContext(), false);
                            Global.loginPref.edit().putString("Site", "nil").commit();
                            // Both blob keys must be present; otherwise a server error is shown
                            // and the method returns before report types, word options or sites
                            // are stored.
                            if (response.has("azureConnectionString") && response.has("container")) {
                                Global.blobPref.edit().putString("azureConnectionString", response.optString("azureConnectionString")).commit();
                                Global.blobPref.edit().putString("azureContainer", response.optString("container")).commit();
                                if (response.has("allReportTypes"))
                                    Global.loginPref.edit().putString("allReportTypes", response.optJSONArray("allReportTypes").toString()).commit();

                                if (response.has("wordOptions")) {
                                    JSONObject wordoptions = new JSONObject();
                                    // Stored word options are replaced wholesale by the set in the
                                    // reply.
                                    Global.trakdDB.deleteWordOptions();
                                    JSONObject word_options = response.optJSONObject("wordOptions");
                                    Global.trakdDB.insertAllWordOptions(word_options);
                                }

                            } else {
                                Global.loginPref.edit().putBoolean("allowNotification", false).commit();
                                updateViews();
                                dismissAlertDialog();
                                global.errorDialog(getResources().getString(R.string.errorincontactingserver), settingsScreen.this);
                                return;
                            }
                            // Routing happens only when the reply lists sites, and storeData must
                            // run first so CheckSiteSelected reads the new site list from the
                            // database.
                            if (response.has("sites")) {
                                storeData(response);
                                CheckSiteSelected(response);
                            }
                            Global.loginPref.edit().putBoolean("allowNotification", true).commit();
                        } else if (status.matches("2")) {
                            CheckSiteSelected(response);
                            Global.loginPref.edit().putBoolean("allowNotification", true).commit();
                        } else {
                            Global.loginPref.edit().putBoolean("allowNotification", false).commit();
                            updateViews();
                            dismissAlertDialog();
                            global.errorDialog(getResources().getString(R.string.settingsFailed), settingsScreen.this);
                            global.addAnalytics("Loginappsettings", getApplicationContext(), "Status 0", "Pinphone login page");
                        }
                    } else {
                        Global.loginPref.edit().putBoolean("allowNotification", false).commit();
                        updateViews();
                        dismissAlertDialog();
                        global.errorDialog(getResources().getString(R.string.settingsFailed), settingsScreen.this);
                    }
                }

                @SuppressLint("CommitPrefEdits")
                @Override
                public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                    // A 401 shows the server's own "error" text and does not reveal the retry bar,
                    // unlike the other failures.
                    if (statusCode == 401) {
                        dismissAlertDialog();
                        global.errorDialog(response.optString("error"), settingsScreen.this);
                        global.addAnalytics("Loginappsettings", getApplicationContext(), response.optString("error"), "Pinphone login page");
                    } else {
                        Global.loginPref.edit().putBoolean("allowNotification", false).commit();
                        updateViews();
                        dismissAlertDialog();
                        global.errorDialog(getResources().getString(R.string.errorincontactingserver), settingsScreen.this);
                    }

                }

                @Override
                public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                    // A 401 here only dismisses the dialog; the screen keeps showing the loading
                    // text and progress bar.
                    if (statusCode == 401) {
                        dismissAlertDialog();
                    } else {
                        Global.loginPref.edit().putBoolean("allowNotification", false).commit();
                        updateViews();
                        dismissAlertDialog();
                        global.errorDialog(getResources().getString(R.string.errorincontactingserver), settingsScreen.this);
                    }
                }
            });
        }
    }

    /**
     * Puts the screen into its error state: retry and cancel bar visible, error text shown,
     * progress bar hidden.
     */
    public void updateViews() {
        bottomlay.setVisibility(View.VISIBLE);
        tv_status.setText(R.string.errorinloading);
        statusprogress.setVisibility(View.GONE);

    }

    public void dismissAlertDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sites are always replaced. A missing "issue-settings" or "departments" array is handled
     * like an empty one.
     */
    void storeData(JSONObject response) {

        Global.trakdDB.deleteAllSites();

        JSONArray availableSites = response.optJSONArray("sites");
        Global.trakdDB.insertSitenew(availableSites);
        // Issue settings are written only when the array is non-empty, so an empty or missing
        // array leaves the previously stored value in place.
        JSONArray issueSettings = response.optJSONArray("issue-settings");
        if (issueSettings != null && issueSettings.length() > 0)
            Global.appPref.edit().putString("issueSettings", "" + issueSettings).commit();

        JSONArray departments = response.optJSONArray("departments");
        if (departments != null && departments.length() > 0) {
            Global.trakdDB.deleteAllDepartment();
            Global.trakdDB.insertDepartmentsnew(departments, global);
        } else
            try {
                Global.trakdDB.deleteAllDepartment();
            } catch (Exception e) {
                e.printStackTrace();
            }

        // Site groups are replaced only when a non-empty array arrives, otherwise the stored
        // groups stay; any exception here is logged so routing still follows.
        try {
            if (response.optJSONArray("siteGroups") != null) {
                if (response.optJSONArray("siteGroups").length() > 0) {
                    JSONArray sitegroups = response.optJSONArray("siteGroups");
                    Global.trakdDB.deleteSiteGroups();
                    Global.trakdDB.insertAllSitegroups(sitegroups);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A "Site" value of "nil" means no site has been chosen. With exactly one site, the user's
     * role on it decides: viewer-type roles go to MultiSiteDashboard, and any other role stores
     * that site and continues through LoadSettings. Zero or several sites go to SiteList when
     * CheckifUserIssuer("true") holds, else to MultiSiteDashboard. An already chosen site opens
     * NewDashboard directly.
     */
    public void CheckSiteSelected(JSONObject responses) {

        if (Global.loginPref.getString("Site", "nil").equals("nil")) {
            try {
                JSONArray SiteIdArray = Global.trakdDB.getcurrentuserSiteIds();

                if (SiteIdArray.length() == 1) {

                    String role;
                    HashMap<String, String> currentUserPermission = Global.trakdDB.getcurrentuserPerm(SiteIdArray.optString(0));
                    try {
                        // An empty permission map means no permission entry for that site was
                        // found; only a toast is shown and the screen stays in its loading state.
                        if (currentUserPermission.size() != 0) {
                            role = currentUserPermission.get("isissuer");
                            if (role.equals("fieldviewer") || role.equals("siteadmin") || role.equals("siteadminfielduser") || role.equals("viewer")) {
                                dismissAlertDialog();
                                Intent multi = new Intent(settingsScreen.this, MultiSiteDashboard.class);
                                multi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(multi);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                            } else {
                                Global.loginPref.edit().putString("Site", SiteIdArray.getString(0)).commit();
                                // The start time is read back by activityTransition1 to log how
                                // long settings processing took.
                                long startTime = System.currentTimeMillis();
                                Global.loginPref.edit().putLong("timetakenstart", startTime).commit();
                                LoadSettings(SiteIdArray.getString(0), responses);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "User Not Found", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                } else {
                    dismissAlertDialog();
                    if (Global.trakdDB.CheckifUserIssuer("true")) {
                        Intent intent = new Intent(settingsScreen.this, SiteList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                    } else {
                        Intent multi = new Intent(settingsScreen.this, MultiSiteDashboard.class);
                        multi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(multi);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent newdash = new Intent(settingsScreen.this, NewDashboard.class);
            if(bundle!=null) {
                // The incoming "openSettins" extra is forwarded under "opensettings", defaulting
                // to "false" when the key is absent or the screen has no extras.
                newdash.putExtra("opensettings",bundle.getString("openSettins", "false"));
            }else{
                newdash.putExtra("opensettings", "false");
            }
            newdash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(newdash);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }
    }

    //get settings
    public void LoadSettings(final String siteid, final JSONObject response) {
        tv_status.setText(R.string.pleasewaitloading);
        statusprogress.setVisibility(View.VISIBLE);
        final SettingsLoader loader = new SettingsLoader();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loader.processAppSettings(siteid, settingsScreen.this, response, false, "pinphone")) {
                    dismissAlertDialog();
                    activityTransition1();
                }
            }
        }, 100);

    }

    /**
     * Logs the milliseconds elapsed since "timetakenstart", which becomes the full current epoch
     * time if that value was never stored. finish() only schedules the close, so this activity can
     * still start the next screen below.
     */
    public void activityTransition1() {
        long starttime = Global.loginPref.getLong("timetakenstart", 0);
        Log.e("timetakentoaddneww", String.valueOf(System.currentTimeMillis() - starttime));
        String role = null;
        dismissAlertDialog();
        finish();

        String userId = Global.loginPref.getString("userid", "");
        // The role for the current site decides the target: "true" opens DashboardIssuer without
        // clearing the task, "false" and the viewer-type roles open NewDashboard with loadApi set,
        // and any other value only shows a toast.
        HashMap<String, String> currentUserPermission = Global.trakdDB.getcurrentuserPerm(global.getSiteId());
        try {
            if (currentUserPermission.size() != 0) {
                role = currentUserPermission.get("isissuer");
                if (role.equals("true")) {
                    startActivity(new Intent(settingsScreen.this, DashboardIssuer.class));
                } else if (role.equals("false") || role.equals("fieldviewer") || role.equals("siteadmin") || role.equals("siteadminfielduser") || role.equals("viewer")) {
                    Intent newdash = new Intent(settingsScreen.this, NewDashboard.class);
                    if(bundle!=null) {
                        newdash.putExtra("opensettings",bundle.getString("openSettins", "false"));
                    }else{
                        newdash.putExtra("opensettings", "false");
                    }
                    newdash.putExtra("loadApi", true);
                    newdash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(newdash);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.usernotfound), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception x) {
            x.printStackTrace();
        }
    }
}
