/*
 * Runs a login screen that signs a user in with an email address and a PIN, then opens the
 * settings screen. The login button checks the camera and storage permissions on Android M and
 * newer, and older versions skip the check. Both paths end in registerUser, which checks the
 * fields and gets an FCM token off the main thread. It then posts the login JSON through
 * Asynchandlerlogin. A HMS push token is fetched on its own thread during onCreate and is sent
 * only when no FCM token arrives. On success the code compares the returned user and site
 * permissions with those stored in the login preferences to decide whether stored settings are
 * cleared and rebuilt. Per-site permission rows are written to the local database.
 */
package com.velranex.trackd.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.velranex.trackd.LoginNetwork.Asynchandlerlogin;
import com.velranex.trackd.LoginNetwork.RequestInterface;
import com.velranex.trackd.R;
import com.velranex.trackd.Realm.RealmInitialiser;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdAlarmManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinEmailLogin extends AppCompatActivity {

    private static final String TAG = PinEmailLogin.class.getSimpleName();
    /**
     * Created in onCreate but not read by any code in this class.
     */
    TrakdAlarmManager Trakdalarm;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only handles results
     * that carry this same value.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private RelativeLayout lllogin;
    private EditText etuseremail, etpin;
    private Button btnlogin;
    private TextView tv_forgotpin, tv_loginlicense, tvemailaddress, tvpin, tvloginphone, tvfieldlabel, tvfieldlabel1, tvterms;
    /**
     * pinIntent holds a PIN passed in through the launching intent. regid holds the FCM token, or
     * the fcmTokenNotReceived string, and is set on the AsyncTask's background thread and read in
     * onPostExecute.
     */
    private String pinIntent, regid, isdcode, emailIntent;
    Global global;
    public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
    SharedPreferences loginprefs;

    Uri data;
    Bundle extras;

    /**
     * The one progress dialog shared by loadDialog, changeDialog and dismissAlertDialog; it stays
     * null until the first login attempt.
     */
    private ProgressDialog dialog = null;
    /**
     * Filled in by the background thread in getHuwaeiToken. It stays empty if the token call fails
     * or returns nothing before login reads it.
     */
    String huwaeiRegId = "";

    /**
     * Sets up the views and fonts, starts the HMS token fetch, prefills the fields from intent
     * extras and wires the click handlers; no network login happens until the button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_email_login);
        global = new Global(PinEmailLogin.this);
        // Network preferences are set up before any click can reach the login request, because its
        // failure handlers read the stored API base from them.
        Global.initializeNetworkPrefs();

        tv_forgotpin = (TextView) findViewById(R.id.forgotpin);
        tv_loginlicense = (TextView) findViewById(R.id.loginlicense);
        Trakdalarm = new TrakdAlarmManager();
        tvemailaddress = (TextView) findViewById(R.id.tvhintemail);
        tvfieldlabel = (TextView) findViewById(R.id.tvfieldlabel);
        tvfieldlabel1 = (TextView) findViewById(R.id.tvfieldlabel1);
        tvterms = (TextView) findViewById(R.id.terms);

        tvpin = (TextView) findViewById(R.id.tvhintpin);
        tvloginphone = (TextView) findViewById(R.id.loginphone);

        etuseremail = (EditText) findViewById(R.id.etemail);
        etpin = (EditText) findViewById(R.id.etpin);
        btnlogin = (Button) findViewById(R.id.btnSubmit);

        tvemailaddress.setTypeface(global.typeface);
        tvfieldlabel.setTypeface(global.typefacebold);
        tvpin.setTypeface(global.typeface);
        etpin.setTypeface(global.typeface);
        etuseremail.setTypeface(global.typeface);
        tvloginphone.setTypeface(global.typeface);
        tvfieldlabel1.setTypeface(global.typefacebold);
        // checkForSettingsVersionSame reads from this handle.
        loginprefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);

        // Started early so the HMS token has time to arrive before the user submits; nothing waits
        // on this thread.
        getHuwaeiToken();

        // Any exception while reading the extras is only printed, so a bad intent leaves the
        // fields empty instead of stopping the screen.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.getString("email") != null && extras.getString("email").length() > 0) {
                    etuseremail.setText(extras.getString("email"));
                    etuseremail.setSelection(etuseremail.getText().length());
                }
                if (extras.getString("pin") != null && extras.getString("pin").length() > 0) {
                    pinIntent = extras.getString("pin");
                    etpin.setText(pinIntent);
                }
                // Read after the plain email extra, so when both are present the address coming
                // back from ForgotPin wins.
                if (extras.getString("emailFromForgotPin") != null && extras.getString("emailFromForgotPin").length() > 0) {
                    etuseremail.setText(extras.getString("emailFromForgotPin"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The HTML string opens a white font tag and never closes it; Html.fromHtml applies that
        // colour to the whole agreement text.
        String terms = "<font color=#ffffff>" + getResources().getString(R.string.Bylogginginyouagree) + " " + getResources().getString(R.string.app_name) + "'s " + getResources().getString(R.string.termsofservice);
        tvterms.setText(Html.fromHtml(terms));
        tvterms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (global.isNetworkAvailable()) {
                    Intent i = new Intent(PinEmailLogin.this, TermsActivity.class);
                    i.putExtra("link", "https://www.company.example/terms/");
                    startActivity(i);
                }
                // The transition is overridden even when no network is available and no activity
                // was started.
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before Android M, permissions are granted at install time, so the runtime check
                // is skipped and login starts at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    registerUser();
                } else {
                    CheckPermissions();
                }
            }
        });

        tv_forgotpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PinEmailLogin.this, ForgotPin.class);
                startActivity(i);
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });

        tv_loginlicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (global.isNetworkAvailable()) {
                    Intent i = new Intent(PinEmailLogin.this, TermsActivity.class);
                    i.putExtra("link", "https://www.company.example/privacy-policy/");
                    startActivity(i);
                }
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        tvloginphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored login method before leaving, so the login activity chosen next
                // does not route back to the email screen.
                global.loginPref.edit().putString("userLoggedInUsing", "").commit();
                finish();
                // The target activity is picked by Global; the Uri extra is passed along only when
                // one is held.
                Intent intent = Global.startLoginActivityAccordingly(PinEmailLogin.this);
                if (data != null)
                    intent.putExtra("Uri", data);
                startActivity(intent);
                overridePendingTransition(R.anim.ltor, R.anim.rtol);
            }
        });
    }

    /**
     * Asks HmsInstanceId for a push token on a new thread, because getToken blocks. A failure is
     * only logged, which leaves huwaeiRegId empty.
     */
    private void getHuwaeiToken() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = getPackageName();
                    String pushType = "HCM";
                    String token = HmsInstanceId.getInstance(PinEmailLogin.this).getToken(appId, pushType);
                    // Logs only whether a token came back, not the token itself.
                    Log.i(TAG, "get token: " + (TextUtils.isEmpty(token) ? "empty" : "received"));

                    if (!TextUtils.isEmpty(token)) {
                        huwaeiRegId = token;
                    }

                } catch (ApiException e) {
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();
    }

    /**
     * Hides the keyboard only when the input method is taking text, using the window token of the
     * view that has focus.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);

        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(
                    this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Builds the list of missing permissions; if it is empty, login proceeds straight away.
     * Otherwise it either shows an explanation dialog or requests the permissions directly, and
     * login then continues from onRequestPermissionsResult.
     */
    private void CheckPermissions() {
        List<String> permissionsList = new ArrayList<>();
        List<String> msgList = new ArrayList<>();

        // addPermission returns false only for a permission that is missing and for which no
        // rationale should be shown, so msgList gathers text only in that case.
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            msgList.add(getResources().getString(R.string.readcamera));
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            msgList.add(getResources().getString(R.string.writedata));

        if (permissionsList.size() > 0) {
            if (msgList.size() > 0) {
                // Builds the message as the app name, the grant-access text, then each collected
                // message joined by ", ". For example, two entries give "<app> <grantaccess>
                // <readcamera>, <writedata>".
                String msg = getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.grantaccess) + " " + msgList.get(0);
                for (int i = 1; i < msgList.size(); i++) {
                    msg = msg + ", " + msgList.get(i);
                }
                // Only the OK button requests the permissions; Cancel has a null listener, so the
                // dialog closes and login does not start.
                showMessageOKCancel(msg,
                        new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
            } else {
                // Reached when permissions are missing but each of them needs a rationale, so
                // msgList stayed empty and the request goes out without a dialog.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            registerUser();
        }
    }

    /**
     * Adds the permission to the list when it is not granted. The result is true when the
     * permission is granted or when a rationale should be shown, and false only when it is missing
     * with no rationale.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Handles the answer to the permission request and starts login only when both the camera and
     * storage permissions come back granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Both permissions start at 0, the value of PERMISSION_GRANTED. Any permission not
                // included in this request, because it was already granted, therefore counts as
                // granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.CAMERA, 0);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);

                // Overwrites the defaults with the real results, pairing each name with the grant
                // result at the same index.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // For example, camera 0 with storage -1 (denied) fails this test, and the screen
                // simply stays as it is.
                if ((perms.get(Manifest.permission.CAMERA) == 0)
                        && (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0)) {
                    registerUser();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Checks that the email is non-empty, is a valid address, and that the PIN is non-empty,
     * stopping at the first failure. It then fetches the FCM token in an AsyncTask and sends the
     * login request from onPostExecute on the main thread.
     */
    public void registerUser() {
        hideSoftKeyBoard();

        // validateMobile only checks that the email field is not blank; the format check comes
        // next.
        if (!validateMobile()) {
            return;
        }

        if (!isValidEmail(etuseremail.getText().toString())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enteremailaddress), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!validatePin()) {
            return;
        }
        // The AsyncTask keeps the blocking FirebaseInstanceId.getToken call off the main thread,
        // while onPreExecute and onPostExecute touch the dialog and views on it.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // A failure to show the dialog is reported to analytics, and the login still goes
                // ahead without it.
                try {
                    loadDialog();
                    changeDialog(getResources().getString(R.string.logginin) + " ...");
                } catch (Exception e) {
                    global.addAnalytics("FirebaseRegistration", getApplicationContext(), "Error :" + e.getMessage(), "Pinphone login page");
                }

            }

            @Override
            protected String doInBackground(Void... params) {
                // The returned string tells onPostExecute which path to take: text starting with
                // "Error" means the token call threw.
                String response = "null";
                try {
                    regid = FirebaseInstanceId.getInstance().getToken();
                    if (regid == null) {
                        // A missing FCM token is replaced by this marker string, so onPostExecute
                        // can switch to the HMS token further down.
                        regid = getString(R.string.fcmTokenNotReceived);
                    }
                    response = "Device registered, registration ID=" + regid;
                } catch (Exception ex) {
                    response = "Error :" + ex.getMessage();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String msg) {
                // An exception during the token fetch is shown to the user as a no-internet error,
                // and no login request is sent.
                if (msg.startsWith("Error")) {
                    dismissAlertDialog();
                    global.addAnalytics("FirebaseRegistration", getApplicationContext(), "Error :" + msg, "Pinemail page post");

                    global.errorDialog(getResources().getString(R.string.nointernet), PinEmailLogin.this);
                } else if (regid == null) {
                    global.addAnalytics("FirebaseRegistration", getApplicationContext(), "Error : regid = null", "Pinemail login page post");

                    dismissAlertDialog();
                    global.errorDialog(getResources().getString(R.string.errorinfcmserver), PinEmailLogin.this);
                } else {
                    Log.e("regTokenId", "token received");

                    // The dialog text is set again because the earlier setup may have failed and
                    // been swallowed in onPreExecute.
                    changeDialog(getResources().getString(R.string.logginin) + " ...");

                    String model = android.os.Build.MODEL;
                    String manufacturer = android.os.Build.MANUFACTURER;
                    String sdkVersion = "" + Build.VERSION.SDK_INT;

                    // The request body holds the PIN, IMEI, username, one push token field, the
                    // overwrite flag, the SDK version, model, manufacturer and app version.
                    JSONObject logininfo = new JSONObject();
                    try {
                        logininfo.put("pin", etpin.getText().toString());
                        logininfo.put("imei", global.getImei());
                        logininfo.put("username", etuseremail.getText().toString());

                        // Without an FCM token, fall back to the Huawei push token
                        if (getString(R.string.fcmTokenNotReceived).equals(regid)) {
                            if (huwaeiRegId != "") {
                                logininfo.put("pushKitToken", huwaeiRegId);
                            }
                        } else {
                            // A real FCM token is sent as fcmAndroid and the HMS token is not sent
                            // at all.
                            logininfo.put("fcmAndroid", regid);
                        }
                        // overwrite is always sent as the string "1".
                        logininfo.put("overwrite", "1");
                        logininfo.put("version", sdkVersion);
                        logininfo.put("model", model);
                        logininfo.put("manufacturer", manufacturer);
                        logininfo.put("appVersion", global.getVersionName());
                    } catch (JSONException jsonError) {
                        jsonError.printStackTrace();
                        dismissAlertDialog();
                        global.errorDialog(getResources().getString(R.string.error), PinEmailLogin.this);
                    }

                    // The login URL is built by Global.formatLink from Global.LoginLink. The
                    // callbacks below run with the response, and each path closes the progress
                    // dialog except a 401 failure.
                    Asynchandlerlogin.getInstance().makeRequest(logininfo, Global.formatLink(Global.LoginLink), getApplicationContext(), new RequestInterface() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // The unsynced data service is triggered for every successful HTTP
                            // reply, before the status field is checked.
                            global.UnsyncDataserviceTrigger();
                            // A status of "1" means login succeeded; any other value, or a missing
                            // one, goes to the error branch.
                            if (response.optString("status").matches("1")) {
                                // The user id and site permissions from the last login are read
                                // here, before anything below can clear the preferences, so they
                                // can be compared with the new response.
                                String currentUser = global.loginPref.getString("userid", "");
                                JSONArray currentSitePerms = new JSONArray();
                                try {
                                    currentSitePerms = new JSONArray(global.loginPref.getString("sitepermissionsnew", new JSONArray().toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The new API key is stored first so the Realm setup just below
                                // runs with it.
                                global.loginPref.edit().putString("apikey", response.optString("apiKey")).commit();
                                if (response.has("clientInfo")) {
                                    global.loginPref.edit().putString("clientId", response.optJSONObject("clientInfo").optString("clientId")).commit();
                                }
                                try {
                                    // A failure while opening the Realm instance is printed and
                                    // does not stop login.
                                    new RealmInitialiser().getRealmInstance(2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (response.has("appDashboardView")) {
                                    global.loginPref.edit().putInt("appDashboardView", response.optInt("appDashboardView")).commit();
                                }

                                // Same user with unchanged site permissions may keep the stored settings.
                                Boolean gotAllSettings = false;
                                Boolean callSettingsApi = true;
                                JSONArray newSitePerms = response.optJSONArray("sitePermissions");
                                // For example, stored user "u1" with permissions [A] and a
                                // response for "u1" with [A] keeps the old data. A different _id,
                                // or any change in the permissions JSON text, clears and reloads
                                // it.
                                if (currentUser.equals(response.optString("_id")) && currentSitePerms.toString().equals(newSitePerms.toString())) {
                                    gotAllSettings = true;
                                    // The settings API is skipped only when the stored
                                    // settingsUpdatedOn equals the response value. For example,
                                    // 1000 stored and 1000 received gives callSettingsApi false;
                                    // 1000 against 2000 keeps it true.
                                    if (checkForSettingsVersionSame(response.optLong("settingsUpdatedOn"))) {
                                        callSettingsApi = false;
                                    }
                                }
                                dismissAlertDialog();
                                // A new user or changed permissions wipes the settings records and
                                // the shift, login and app preferences before storing the new
                                // identity.
                                if (!gotAllSettings) {
                                    global.deleteAllRecordsForSettingsCall(getApplicationContext(), true);
                                    global.shiftPref.edit().clear().commit();
                                    global.loginPref.edit().clear().commit();
                                    global.appPref.edit().clear().commit();
                                    // The API key, client id and dashboard view were already
                                    // written above, but the clear just wiped them, so they are
                                    // written again.
                                    global.loginPref.edit().putString("apikey", response.optString("apiKey")).commit();
                                    global.loginPref.edit().putString("userid", response.optString("_id")).commit();
                                    global.loginPref.edit().putString("name", response.optString("name")).commit();
                                    // The raw permissions array is stored as text so the next
                                    // login can compare it against the new response.
                                    global.loginPref.edit().putString("sitepermissionsnew", String.valueOf(response.optJSONArray("sitePermissions"))).commit();
                                    if (response.has("clientInfo")) {
                                        global.loginPref.edit().putString("clientId", response.optJSONObject("clientInfo").optString("clientId")).commit();
                                    }

                                    if (response.has("appDashboardView")) {
                                        global.loginPref.edit().putInt("appDashboardView", response.optInt("appDashboardView")).commit();
                                    }
                                    global.addAnalytics("LoginSuccess", getApplicationContext(), "User Loggedin successful", etuseremail.getText().toString());

                                    // Per-site permission rows are rebuilt only in this clearing
                                    // branch, using the same permissions array and user id.
                                    loaduserSiteperms(response.optJSONArray("sitePermissions"), response.optString("_id"));
                                }
                                // Written after any clear, so the login method survives the wipe.
                                global.loginPref.edit().putString("userLoggedInUsing", "email").commit();

                                // settingsScreen is told whether to call the settings API and
                                // whether the stored settings may still be used.
                                Intent i = new Intent(PinEmailLogin.this, settingsScreen.class);
                                i.putExtra("callSettingsApi", callSettingsApi);
                                i.putExtra("allowOldSettings", gotAllSettings);
                                startActivity(i);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                            } else {
                                dismissAlertDialog();
                                String errorResponse = response.optString("message");
                                // An empty message dismisses the dialog but shows no error and
                                // logs no analytics event.
                                if (errorResponse != null && !errorResponse.isEmpty()) {
                                    // Known server messages are mapped to localised strings; any
                                    // other message is shown to the user exactly as the server
                                    // sent it.
                                    if (errorResponse.equals("Invalid Params")) {
                                        global.errorDialog(getResources().getString(R.string.invalidparams), PinEmailLogin.this);
                                    } else if (errorResponse.equals("User not found")) {
                                        global.errorDialog(getResources().getString(R.string.usernotfound), PinEmailLogin.this);
                                    } else if (errorResponse.equals("Invalid User Access")) {
                                        global.errorDialog(getResources().getString(R.string.invaliduseraccess), PinEmailLogin.this);
                                    } else if (errorResponse.equals("Invalid PIN")) {
                                        global.errorDialog(getResources().getString(R.string.invalidpin), PinEmailLogin.this);
                                    } else if (errorResponse.equals("Unable to Login")) {
                                        global.errorDialog(getResources().getString(R.string.unabletologin), PinEmailLogin.this);
                                    } else {
                                        global.errorDialog(errorResponse, PinEmailLogin.this);
                                    }
                                    global.addAnalytics("LoginFailed", getApplicationContext(), "Pin Email Login: " + errorResponse, "" + etuseremail.getText().toString());

                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                            // A 401 status skips this handling altogether, so nothing is shown and
                            // the dialog stays up.
                            if (statusCode != 401) {
                                dismissAlertDialog();

                                // If the stored API base is still the first URL in netWorkUrls,
                                // the network preferences are reset and a server error is shown.
                                // With any other base, registerUser runs the whole login again,
                                // starting from field checks.
                                if (global.NetworkPref.getString("apibase", global.netWorkUrls.optString(0)).matches(Global.netWorkUrls.optString(0))) {
                                    Global.resetNetworkPrefs();
                                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinEmailLogin.this);
                                } else {
                                    registerUser();
                                }
                            }
                        }

                        @Override
                        public void onFailureThrowable(int statusCode, Header[] headers, String res, Throwable throwable) {
                            dismissAlertDialog();
                            if (global.NetworkPref.getString("apibase", global.netWorkUrls.optString(0)).matches(Global.netWorkUrls.optString(0))) {
                                Global.resetNetworkPrefs();
                                global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinEmailLogin.this);
                            } else {
                                registerUser();
                            }
                        }
                    });
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Compares the settingsUpdatedOn value stored in LoginPrefs with the value from the response.
     * A missing stored value counts as 0, so it matches only a response value of 0.
     */
    Boolean checkForSettingsVersionSame(Long versionfromres) {
        Long myVersion = loginprefs.getLong("settingsUpdatedOn", 0);
        if (myVersion.equals(versionfromres)) {
            return true;
        }
        return false;
    }

    /**
     * Turns each site entry in the response into one permission row and inserts it through
     * trakdDB. Any exception in an entry is swallowed, so that site is skipped and the loop moves
     * on to the next one.
     */
    void loaduserSiteperms(JSONArray sitesperms, String userid) {
        String permisionvalue = "";
        for (int i = 0; i < sitesperms.length(); i++) {
            try {
                JSONObject c = sitesperms.getJSONObject(i);
                // The flags are reset for each site, so the permissions of one site never carry
                // over to the next.
                Boolean issuer = false;
                Boolean fielduser = false;
                Boolean viewer = false;
                Boolean siteadmin = false;
                int assigned = 0;
                // Unknown ids hit the continue and never set assigned.
                for (int j = 0; j < c.optJSONArray("permissions").length(); j++) {
                    // Permission id "6" also sets the Issuerdashboard preference for the whole
                    // login, not only for this site.
                    if (c.optJSONArray("permissions").optJSONObject(j).optString("_id").equals("6")) {
                        global.loginPref.edit().putBoolean("Issuerdashboard", true).commit();
                        issuer = true;
                    } else if (c.optJSONArray("permissions").optJSONObject(j).optString("_id").equals("4")) {
                        fielduser = true;
                    } else if (c.optJSONArray("permissions").optJSONObject(j).optString("_id").equals("3")) {
                        viewer = true;
                    } else if (c.optJSONArray("permissions").optJSONObject(j).optString("_id").equals("7")) {
                        siteadmin = true;
                    } else {
                        continue;
                    }
                    assigned = 1;
                }

                // Worked out for every site, but it is only used when a row is inserted below.
                permisionvalue = calculaterPerms(issuer, fielduser, viewer, siteadmin);
                // A row is written only when the permissions array has entries and at least one of
                // the ids "6", "4", "3" or "7" appeared.
                if (c.optJSONArray("permissions") != null && c.optJSONArray("permissions").length() > 0 && assigned == 1) {
                    HashMap<String, String> sitepermission = new HashMap<>();
                    sitepermission.put("userid", userid);
                    sitepermission.put("siteid", c.optString("_id"));
                    sitepermission.put("permissions", permisionvalue);
                    sitepermission.put("name", c.optString("firstname") + " " + c.optString("lastname"));
                    sitepermission.put("alldeptaccess", c.optString("accessAllDept"));
                    // The department arrays are stored by string concatenation, so a missing array
                    // is stored as the text "null".
                    sitepermission.put("departments", "" + c.optJSONArray("departments"));
                    sitepermission.put("alldeptaccessviewer", c.optString("viewer_accessAllDept"));
                    sitepermission.put("departmentsviewer", "" + c.optJSONArray("viewer_departments"));
                    sitepermission.put("siteAdminDepartments", c.optString("siteAdmin_departments"));
                    sitepermission.put("alldeptsiteadmin", c.optString("siteAdmin_accessAllDept"));
                    // combinedDepts holds the set of departments that matches the role string just
                    // worked out.
                    sitepermission.put("combinedDepts", "" + combineDepartments(permisionvalue, c.optJSONArray("departments"), c.optJSONArray("viewer_departments"), c.optJSONArray("siteAdmin_departments")));
                    global.trakdDB.insertUserperm(sitepermission);
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Chooses the department list for a role string. For "fieldviewer" it merges the field-user
     * and viewer lists, and for "siteadminfielduser" it merges the field-user and site-admin
     * lists. "viewer", "siteadmin" and "false" return one list as it is, and any other string,
     * such as "true" or "", returns an empty array.
     */
    JSONArray combineDepartments(String finalperm, JSONArray userDepts, JSONArray Viewerdepts, JSONArray siteAdminDepts) {
        Set<String> set = new HashSet<>();
        JSONArray combined = new JSONArray();

        // For example, field-user ["a","b"] and viewer ["b","c"] give a, b and c once each; the
        // HashSet removes "b"'s duplicate, and the output order is not fixed.
        if (finalperm.equals("fieldviewer")) {
            for (int i = 0; i < userDepts.length(); i++) {
                set.add(userDepts.optString(i));
            }
            for (int i = 0; i < Viewerdepts.length(); i++) {
                set.add(Viewerdepts.optString(i));
            }
            for (String dept : set) {
                combined.put(dept);
            }
        } else if (finalperm.equals("viewer"))
            return Viewerdepts;
        else if (finalperm.matches("siteadminfielduser")) {
            for (int i = 0; i < userDepts.length(); i++) {
                set.add(userDepts.optString(i));
            }
            for (int i = 0; i < siteAdminDepts.length(); i++) {
                set.add(siteAdminDepts.optString(i));
            }
            for (String dept : set) {
                combined.put(dept);
            }
        } else if (finalperm.equals("siteadmin"))
            return siteAdminDepts;
        else if (finalperm.equals("false"))
            return userDepts;

        return combined;
    }

    /**
     * Maps the four flags to one role string, with issuer ranked above site admin, then viewer,
     * then field user. With no flag set it returns "".
     */
    String calculaterPerms(boolean issuer, boolean fielduser, boolean viewer, boolean siteadmin) {
        String combinedPerms = "";
        // Issuer wins over every other flag, so issuer plus site admin still gives "true".
        if (issuer) {
            combinedPerms = "true";
        } else if (siteadmin) {
            combinedPerms = "siteadmin";
            // The isSiteAdmin preference is set whenever this branch runs, even when the result is
            // changed by the check below.
            global.loginPref.edit().putString("isSiteAdmin", "true").commit();
        } else if (viewer) {
            if (fielduser) {
                combinedPerms = "fieldviewer";
            } else {
                combinedPerms = "viewer";
            }
        } else if (fielduser) {
            combinedPerms = "false";
        }

        // Site admin plus field user first gets "siteadmin" above and is then replaced. For
        // example, (false, true, false, true) gives "siteadminfielduser", while adding viewer, as
        // in (false, true, true, true), gives the same result.
        if (!issuer && siteadmin && fielduser) {
            combinedPerms = "siteadminfielduser";
        }
        return combinedPerms;
    }

    /**
     * Returns the versionName from this package's PackageInfo, or null if the package lookup
     * fails.
     */
    public String getVersionName() {
        String version = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Checks only that the trimmed email field is not empty. It marks the field with the error
     * background and focuses it on failure, and restores the normal background on success.
     */
    private boolean validateMobile() {
        String emailaddress = etuseremail.getText().toString().trim();
        if (emailaddress.isEmpty()) {
            etuseremail.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            requestFocus(etuseremail);
            return false;
        } else {
            etuseremail.setBackgroundColor(getResources().getColor(R.color.opawhite));
        }
        return true;
    }

    /**
     * Checks the text against Android's Patterns.EMAIL_ADDRESS; a null value counts as invalid.
     */
    public final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Same empty check and background switch as validateMobile, applied to the PIN field.
     */
    private boolean validatePin() {
        if (etpin.getText().toString().trim().isEmpty()) {
            etpin.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            requestFocus(etpin);
            return false;
        } else {
            etpin.setBackgroundColor(getResources().getColor(R.color.opawhite));

        }
        return true;
    }


    /**
     * Creates and shows a new progress dialog each time it is called, replacing the reference held
     * in dialog.
     */
    public void loadDialog() {
        try {
            dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setIndeterminate(false);
            // The dialog can be cancelled, so the user can close it while the request is still
            // running.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until loadDialog has created a dialog; any error while setting the text is only
     * printed.
     */
    public void changeDialog(String message) {
        try {
            if (dialog != null) {
                dialog.setMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call before any dialog exists, since a null dialog is skipped and other errors are
     * only printed.
     */
    public void dismissAlertDialog() {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an OK/Cancel dialog where only OK runs the given listener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(PinEmailLogin.this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
