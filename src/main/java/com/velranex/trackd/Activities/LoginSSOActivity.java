/*
 * Drives single sign-on login: a WebView loads the SSO page, and when a page on the SSO host whose
 * URL contains "success" finishes loading, its accesstoken query parameter is captured. Runtime
 * permissions are then checked or requested, and once they are granted registerUser posts the
 * token and device details to the login endpoint. A successful login wipes the shift, login and
 * app preferences, saves the user, stores per-site roles in trakdDB, then fetches app settings,
 * stores sites and departments, and opens a dashboard or a site-choice screen. The shared
 * ProgressDialog stays up across these chained requests, and each exit path dismisses it.
 */
package com.velranex.trackd.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;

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

public class LoginSSOActivity extends AppCompatActivity {

    /**
     * Filled during login: regid in onCreate, accesstoken from the success URL, email alongside
     * it; registerUser sends accesstoken and regid.
     */
    String accesstoken,email,regid;

    Global global;
    /**
     * One dialog shared by the login and settings requests; it is shown in registerUser, and each
     * later failure or navigation step checks isShowing before dismissing it.
     */
    ProgressDialog dialog;
    /**
     * Extras of the launching intent, possibly null; its "openSettins" value is forwarded to
     * NewDashboard as "opensettings".
     */
    Bundle bundle;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to this
     * activity's own permission request.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 224;
    /**
     * Loaded at start and again after a 401 from the settings call; its host is also the reference
     * for isSsoHost.
     */
    public static String SSO ="https://sso.example/sso/api?application_id=YOUR_APPLICATION_ID&ver=2.0";
     WebView webView;
    /**
     * Wires the WebView before loading so the very first page already goes through myWebClient.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sso);

        bundle = getIntent().getExtras();

        dialog=new ProgressDialog(this);
        global=new Global(this);
        // getToken can return null until Firebase has produced a token; a null regid makes
        // onPageFinished abort the login.
        regid = FirebaseInstanceId.getInstance().getToken();


        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new myWebClient());
        // The SSO page needs JavaScript to run its login form.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(SSO);

    }



    /**
     * Keeps every navigation inside this WebView and watches finished pages for the SSO success
     * redirect.
     */
    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Loading the URL here and returning true keeps redirects in the WebView instead of an
         * external browser, so onPageFinished still sees the success URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Both tests are needed: "success" in the URL alone would also match pages on other
            // hosts, so the host must equal the SSO host.
            if(url != null && url.contains("success") && isSsoHost(url))
            {
                Uri uri = Uri.parse(url);
                // Null when the parameter is absent, which sends the flow to the error branch
                // below.
                accesstoken = uri.getQueryParameter("accesstoken");

                email ="user@mail.example";

                // Permissions are checked only once the token values are present; otherwise the
                // activity closes with a toast.
                if(regid!=null && accesstoken!=null && email!=null) {
                      CheckPermissions();
                  }
                else {
                    finish();
                    Toast.makeText(getApplicationContext(),"Required Params not found",Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    private static boolean isSsoHost(String url) {
        String expectedHost = Uri.parse(SSO).getHost();
        String host = Uri.parse(url).getHost();
        return expectedHost != null && host != null && expectedHost.equalsIgnoreCase(host);
    }





    /**
     * Collects every permission not yet granted; if none are missing it logs in at once, otherwise
     * it asks the system, showing an explanation dialog first when any missing permission has no
     * rationale to show.
     */
    private void CheckPermissions() {

        String message="";

        List permissionsNeeded = new ArrayList<>();

        final List permissionsList = new ArrayList();
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
        {
            permissionsNeeded.add(getResources().getString(R.string.readphone));
        }

        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
        {
            permissionsNeeded.add(getResources().getString(R.string.readcamera));
        }

        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            permissionsNeeded.add(getResources().getString(R.string.writedata));
        }

        // Non-empty means at least one of the three permissions is still ungranted.
        if (permissionsList.size() > 0)
        {
            if (permissionsNeeded.size() > 0)
            {
                String grantPermission = getResources().getString(R.string.grantaccess);
                // Message is the app name, the grant-access text and each label joined by ", ",
                // e.g. two missing permissions give "App grant Phone, Camera".
                message = getResources().getString(R.string.app_name)+" "+grantPermission+" "+permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);


               // Both buttons share this listener, so it switches on which button was pressed;
               // Cancel closes the activity.
               showMessageOKCancel(message, new DialogInterface.OnClickListener()
                        {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        // requestPermissions exists only from API 23, hence the
                                        // RequiresApi mark on this callback.
                                        requestPermissions((String[]) permissionsList.toArray(new String[permissionsList.size()]),
                                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                        break;
                                    case Dialog.BUTTON_NEGATIVE:
                                        finish();
                                        Toast.makeText(getApplicationContext(), "App Permissions required to continue ", Toast.LENGTH_SHORT).show();

                                        break;

                                    default:
                                        break;
                                }
                            }

                        });
                // Stops here so the system request is made only from the dialog's OK button.
                return;
            }
            requestPermissions((String[]) permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
        // Reached only when all three permissions are already granted.
        registerUser();
         Toast.makeText(getApplicationContext(), "" + "All permissions granted", Toast.LENGTH_SHORT).show();
    }
    /**
     * Adds the permission to the list when it is not granted, then returns false if the system
     * would show no rationale for it (first request or "don't ask again") and true if the
     * permission is granted or a rationale applies.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }
    /**
     * The same listener serves both buttons; callers tell OK from Cancel by the which argument.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), okListener)
                .create().show();
    }

    /**
     * Only the three permissions asked for in CheckPermissions are inspected; any other request
     * code goes to the superclass.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Check for permissions
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Each permission starts as granted, so one left out of this request (because it
                // was already granted) is not counted as denied; the loop below overwrites the
                // requested ones with their real results.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put( Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check that all three permissions are granted
                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get( Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    // All Permissions Granted
                    registerUser();

                }
                else {
                    // Permission Denied
                    showMessageOKCancel("Some permissions were denied. It's required to run the app properly", new DialogInterface.OnClickListener()
                    {
                        // OK restarts the whole check so the user can be asked again; Cancel
                        // closes the activity.
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    CheckPermissions();
                                    break;
                                case Dialog.BUTTON_NEGATIVE:
                                    finish();
                                    Toast.makeText(getApplicationContext(), "App Permissions required to continue ", Toast.LENGTH_SHORT).show();
                                    break;

                                default:
                                    break;
                            }
                        }

                    });
                }  }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Sends the SSO token, device identity and FCM token to the login endpoint; on success it
     * chains into loaduserSiteperms and loadAppSettings, on any failure it only dismisses the
     * dialog and shows a message.
     */
    public void registerUser() {

            dialog.show();
            dialog.setMessage("Logging in ..... Please wait");

            String devicemodel = Build.MODEL,
                    devicemanufacturer = Build.MANUFACTURER,
                    androidversion = Build.VERSION.SDK_INT + "";



            JSONObject paramsforlogin = new JSONObject();

            try {
                paramsforlogin.put("accesstoken", accesstoken);
                paramsforlogin.put("imei", global.getImei());
                paramsforlogin.put("appVersion", global.getVersionName());
                paramsforlogin.put("fcmAndroid", regid);
                // Sent as the fixed value "1" on every login.
                paramsforlogin.put("overwrite", "1");
                paramsforlogin.put("version", androidversion);
                paramsforlogin.put("model", devicemodel);
                paramsforlogin.put("manufacturer", devicemanufacturer);
                paramsforlogin.put("logintype", "aousetech");

            } catch (Exception e) {
                e.printStackTrace();
            }




            AsyncRequestHandler.getInstance().makeRequest(paramsforlogin, Global.formatLink(Global.loginppzlink), getApplicationContext(), new RequestListener() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    global.UnsyncDataserviceTrigger();
                    // matches needs the whole status to be "1", so "10" or a missing status
                    // (optString gives "") go to the error branch.
                    if (response.optString("status").matches("1")) {

                         // The three preference stores are cleared before new values are written,
                         // so nothing from an earlier user or site survives, including the stored
                         // "Site".
                         Global.shiftPref.edit().clear().commit();
                        Global.loginPref.edit().clear().commit();
                        Global.appPref.edit().clear().commit();

                        // A login without any site permission stops here with an alert instead of
                        // storing the user.
                        if(response.optJSONArray("sitePermissions")!=null && response.optJSONArray("sitePermissions").length()>0){
                            // Written with synchronous commits before loadAppSettings starts its
                            // request.
                            Global.loginPref.edit().putString("apikey",response.optString("apiKey")).commit();
                            Global.loginPref.edit().putString("userid",response.optString("_id")).commit();
                            Global.loginPref.edit().putString("name",response.optString("name")).commit();

                            loaduserSiteperms(response.optJSONArray("sitePermissions"),response.optString("_id"));
                            loadAppSettings();
                        }
                        else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginSSOActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle(getResources().getString(R.string.app_name));
                            builder.setMessage("User has not been assigned any site. Please contact admin to rectify issue");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                        }
                    } else {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The server's message is shown only when it is non-empty; otherwise the
                        // failure is silent apart from the closed dialog.
                        String message = response.optString("message");


                        if (message != null && !(message.isEmpty())) {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, JSONObject response) {


                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                   Toast.makeText(getApplicationContext(),"Error in contacting Server",Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailureThrowable(int statusCode, Header[] headers, String someString, Throwable throwable) {


                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }



                    Toast.makeText(getApplicationContext(),"Error in contacting Server",Toast.LENGTH_SHORT).show();
                }
            });




    }

    /**
     * For each site, maps the permission ids to a role string and stores one row per site; the try
     * sits inside the loop, so a site that throws, for example one with no "permissions" array, is
     * skipped while later sites still load.
     */
    void loaduserSiteperms(JSONArray sitepermissions,String userid){
        for(int i=0;i<sitepermissions.length();i++){
            try {
                JSONObject site=sitepermissions.getJSONObject(i);
                boolean isissuer = false,
                        fielduser = false,
                        viewer = false,
                        siteadmin = false;
                // Set to 1 only when one of the four known ids appears, so a site whose
                // permissions are all unknown ids gets no row.
                int data =0;




                String finalperm = "";


                // permission ids: 6 issuer, 4 field user, 3 viewer, 7 site admin
                for (int j = 0; j < site.optJSONArray("permissions").length(); j++) {

                    // Id "6" also flips the global Issuerdashboard flag; the flag is only ever set
                    // true here, never reset to false by this loop.
                    if (site.optJSONArray("permissions").optJSONObject(j).optString("_id").equals("6")) {
                        Global.loginPref.edit().putBoolean("Issuerdashboard", true).commit();
                        isissuer = true;
                        data = 1;
                    } else if (site.optJSONArray("permissions").optJSONObject(j).optString("_id").equals("4")) {
                        fielduser = true;
                        data = 1;
                    } else if (site.optJSONArray("permissions").optJSONObject(j).optString("_id").equals("3")) {
                        viewer = true;
                        data = 1;
                    } else if (site.optJSONArray("permissions").optJSONObject(j).optString("_id").equals("7")) {
                        siteadmin = true;
                        data = 1;
                    }

                }



                // The resulting string is what gets stored and later compared in
                // activityTransition1.
                finalperm = calculaterPerms(isissuer, fielduser, viewer, siteadmin);



                if(site.optJSONArray("permissions")!=null && site.optJSONArray("permissions").length()>0 && data == 1) {
                    HashMap<String, String> userPerm = new HashMap<>();
                    userPerm.put("userid",userid);
                    userPerm.put("siteid",site.optString("_id"));
                    userPerm.put("permissions",finalperm);
                    userPerm.put("name",site.optString("firstname")+" "+ site.optString("lastname"));
                    userPerm.put("alldeptaccess",site.optString("accessAllDept"));
                    // String concatenation turns a missing array into the text "null".
                    userPerm.put("departments",site.optJSONArray("departments")+"");
                    userPerm.put("alldeptaccessviewer",site.optString("viewer_accessAllDept"));
                    userPerm.put("departmentsviewer",site.optJSONArray("viewer_departments")+"");

                    userPerm.put("combinedDepts",combineDepartments(finalperm,site.optJSONArray("departments"),site.optJSONArray("viewer_departments"))+"");

                    Global.trakdDB.insertUserperm(userPerm);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Picks which department list applies to a role: "fieldviewer" gets the union of both lists,
     * duplicates removed, e.g. ["A","B"] and ["B","C"] give A, B and C in HashSet order, not input
     * order.
     */
    JSONArray combineDepartments(String finalperm,JSONArray Filedusrdepts,JSONArray viewerDepts){
        Set<String> hs = new HashSet<>();
        JSONArray finalarr = new JSONArray();
        if(finalperm.equals("fieldviewer")) {
            for (int i=0;i<Filedusrdepts.length();i++){
                hs.add(Filedusrdepts.optString(i));
            }
            for (int i=0;i<viewerDepts.length();i++){
                hs.add(viewerDepts.optString(i));
            }
            for (String s : hs) {
                finalarr.put(s);
            }
            return finalarr;
        }else if(finalperm.equals("viewer")){
            // Returns the viewer list itself, which may be null when the site has no
            // viewer_departments.
            return viewerDepts;
        }else if(finalperm.equals("false")){
            return Filedusrdepts;
        }
        // Issuer, site-admin roles and the empty role all fall through to an empty array.
        return finalarr;
    }

    /**
     * Issuer wins over everything, giving "true"; otherwise site admin gives "siteadmin" or
     * "siteadminfielduser", then viewer gives "viewer" or "fieldviewer", then field user alone
     * gives "false", and no role gives "". For example, ids 7 and 4 yield "siteadminfielduser",
     * while 7 with 3 yields plain "siteadmin".
     */
    String calculaterPerms(boolean isissuer, boolean fielduser, boolean viewer, boolean siteadmin){
        String finalperm = "";
        if(!isissuer){
            if(siteadmin){
                finalperm = fielduser ? "siteadminfielduser" : "siteadmin";
                // Site admin on any site marks the whole login as site admin, stored as the text
                // "true".
                Global.loginPref.edit().putString("isSiteAdmin",true+"").commit();
            }else if(viewer){
                finalperm = fielduser ? "fieldviewer" : "viewer";
            }else if(fielduser){
                finalperm = "false";
            }
        }else {
            finalperm = "true";
        }

        return finalperm;
    }

    /**
     * Returns null when the package lookup fails.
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
     * Fetches settings with the just-saved API key; success stores everything and routes on, a 401
     * wipes the login data and reloads the SSO page, and other failures show an error dialog.
     */
    public void loadAppSettings() {


        JSONObject paramsforloadapp = new JSONObject();

        try {
            paramsforloadapp.put("apiKey", global.getApikey());
            paramsforloadapp.put("appVersion", getVersionName());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(paramsforloadapp, Global.formatLink(Global.newSettingsLink), getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject js) {

                String status = js.optString("status");

                if (status != null) {

                    // Saved whatever the status is; a missing field stores 0 via optLong.
                    Global.loginPref.edit().putLong("settingsUpdatedOn", js.optLong("settingsUpdatedOn")).commit();

                    if (status.matches("1")) {

                        // Searches the whole response text for "sites", so the word anywhere in
                        // the JSON passes this check.
                        if (js.toString().contains("sites")) {



                            // The raw response is cached so CheckSiteSelected can re-parse it for
                            // the single-site case.
                            Global.appPref.edit().putString("response", "" + js).commit();

                            storeData(js);
                            CheckSiteSelected();

                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            global.errorDialog(getResources().getString(R.string.settingsFailed), LoginSSOActivity.this);
                        }

                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        global.errorDialog(getResources().getString(R.string.settingsFailed), LoginSSOActivity.this);
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }


                    global.errorDialog(getResources().getString(R.string.settingsFailed), LoginSSOActivity.this);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, JSONObject js) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }


                // A 401 means the key is no longer accepted: the login and its permission rows are
                // dropped and the user is sent back to the SSO page.
                if (i == 401) {

                    global.addAnalytics("Logout", LoginSSOActivity.this, "401 Unauthorized Credentials App settings ", "LoginSSo activity");

                    Global.loginPref.edit().clear().commit();
                    Global.trakdDB.deleteAllPermsCurrentUser();
                    webView.loadUrl(SSO);

                } else {
                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), LoginSSOActivity.this);
                }
            }

            @Override
            public void onFailureThrowable(int i, Header[] headers, String s, Throwable throwable) {


                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (i == 401) {
                    global.addAnalytics("Logout", LoginSSOActivity.this, "401 Unauthorized Credentials App settings ", "LoginSSo activity");

                    Global.loginPref.edit().clear().commit();
                    Global.trakdDB.deleteAllPermsCurrentUser();
                    webView.loadUrl(SSO);

                } else {
                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), LoginSSOActivity.this);
                }

            }
        });

    }


    /**
     * Replaces local settings data: sites are always replaced, departments are always cleared and
     * refilled only when present, while issue settings and site groups are overwritten only when
     * the response has non-empty arrays, otherwise earlier values stay.
     */
    void storeData(JSONObject js){



        Global.trakdDB.deleteAllSites();
        JSONArray sites = js.optJSONArray("sites");
        Global.trakdDB.insertSitenew(sites);





        JSONArray site = js.optJSONArray("issue-settings");

        if (site != null && site.length() > 0) {
            Global.appPref.edit().putString("issueSettings", site + "").commit();
        }

        JSONArray departments = js.optJSONArray("departments");
        if (departments != null && departments.length() > 0) {
            Global.trakdDB.deleteAllDepartment();
            Global.trakdDB.insertDepartmentsnew(departments, global);


        } else {
            try {
                Global.trakdDB.deleteAllDepartment();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            if (js.optJSONArray("siteGroups") != null && js.optJSONArray("siteGroups").length() > 0) {

                JSONArray jsonArray = js.optJSONArray("siteGroups");
                Global.trakdDB.deleteSiteGroups();
                Global.trakdDB.insertAllSitegroups(jsonArray);


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }





    }


    /**
     * When reached from this login flow, "Site" was cleared in registerUser, so the first branch
     * runs: exactly one site is chosen automatically, and zero or several sites send issuers to
     * SiteList and everyone else to MultiSiteDashboard.
     */
    public void CheckSiteSelected() {

        if (Global.loginPref.getString("Site", "nil").equals("nil")) {

            try {
                JSONArray jsonArray = Global.trakdDB.getcurrentuserSiteIds();
                // Parses the response cached in loadAppSettings; a parse failure is caught below
                // and no screen is opened.
                JSONObject js = new JSONObject(Global.appPref.getString("response", ""));
                if (jsonArray.length() == 1) {
                    Global.loginPref.edit().putString("Site", jsonArray.getString(0)).commit();
                    LoadSettings(jsonArray.getString(0), js);
                } else {

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (Global.trakdDB.CheckifUserIssuer("true")) {

                        Intent intent = new Intent(this, SiteList.class);
                        // NEW_TASK with CLEAR_TASK drops this activity from the back stack, so
                        // Back does not return to login.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                    } else {

                        Intent intent = new Intent(this, MultiSiteDashboard.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            Intent intent;
                intent = new Intent(this, NewDashboard.class);

                if (bundle != null) {
                    intent.putExtra("opensettings", bundle.getString("openSettins", "false"));
                } else {
                    intent.putExtra("opensettings", "false");
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);


        }
    }

    /**
     * The dashboard opens only when processAppSettings reports success; otherwise this method does
     * nothing more.
     */
    public void LoadSettings(String siteid, JSONObject settings) {
        SettingsLoader loader = new SettingsLoader();
        boolean appSync = loader.processAppSettings(siteid, this, settings, false, "pinphone");
        if (appSync) {
            activityTransition1();
        }
    }

    /**
     * Opens the dashboard that fits the stored role for the current site: "true" opens
     * DashboardIssuer, the five non-issuer strings from calculaterPerms open NewDashboard, and any
     * other value, such as the empty role, shows a toast.
     */
    public void activityTransition1() {

        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        // The activity is finished before deciding where to go, so a user with no matching role
        // just sees a toast after login closes.
        finish();

        Intent intent;
        Global.loginPref.getString("userid", "");
        HashMap<String, String> perms = Global.trakdDB.getcurrentuserPerm(global.getSiteId());
        try {
            // An empty map, with no permission row for the site, opens nothing; a missing
            // "isissuer" key throws and is swallowed by the catch below.
            if (perms.size() != 0) {
                if (perms.get("isissuer").equals("true")) {
                    intent = new Intent(this, DashboardIssuer.class);
                    startActivity(intent);
                }else if(perms.get("isissuer").equals("false") || perms.get("isissuer").equals("fieldviewer") || perms.get("isissuer").equals("siteadmin") || perms.get("isissuer").equals("siteadminfielduser") || perms.get("isissuer").equals("viewer")){
                    intent = new Intent(this, NewDashboard.class);

                    if (bundle != null) {
                        intent.putExtra("opensettings", bundle.getString("openSettins", "false"));
                    } else {
                        intent.putExtra("opensettings", "false");
                    }
                    // Tells NewDashboard it was opened right after a fresh login.
                    intent.putExtra("loadApi",true);


                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.usernotfound), Toast.LENGTH_SHORT).show();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
