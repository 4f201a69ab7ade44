/*
 * Login screen that signs a user in with a mobile number and PIN, or through a Microsoft account,
 * and forwards a user who already has a stored API key straight to a dashboard. onCreate wires the
 * views, reads deep-link query parameters and intent extras to prefill fields or hand off to the
 * email and licence screens, and calls activityTransition when an API key is already saved. The
 * login button passes through a runtime camera and storage permission check before registerUser
 * posts the PIN, device details and a push token to the login endpoint. The Microsoft button runs
 * an MSAL interactive sign-in whose account reaches registerMicrosoftUser through updateUI. Both
 * login paths compare the returned user id and site permissions with the stored ones, wipe local
 * data for a different user, rebuild per-site permission rows through loaduserSiteperms and
 * calculaterPerms, then open the settings screen.
 */
package com.velranex.trackd.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.http.IHttpRequest;
import com.microsoft.graph.models.extensions.Drive;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.requests.extensions.GraphServiceClient;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalException;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.LoginNetwork.Asynchandlerlogin;
import com.velranex.trackd.LoginNetwork.RequestInterface;
import com.velranex.trackd.R;
import com.velranex.trackd.Realm.RealmInitialiser;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdAlarmManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinPhoneLogin extends AppCompatActivity {

    Bundle bundle;
    /**
     * Push token written by the background thread from getHuwaeiToken. It stays empty until that
     * thread finishes, so a login started earlier sends no pushKitToken.
     */
    String huwaeiRegId = "";
    public static final String GCM_PROJECT_ID="YOUR_GCM_PROJECT_ID";
    /**
     * Alarm helper whose syncServiceStarter is called once near the end of onCreate.
     */
    TrakdAlarmManager Trakdalarm;
    /**
     * Reads incoming SMS to fill the PIN field. onStart starts it only when the screen was opened
     * with a mobileFromForgotPin extra, while onStop stops it every time.
     */
    SmsVerifyCatcher smsVerifyCatcher;
    /**
     * Intent extras read again in onCreate and onStart. They are null when the launching intent
     * carried none.
     */
    Bundle extras;
    /**
     * Deep-link URI of the launching intent. navigateToEmail passes it on as the "Uri" extra.
     */
    Uri data;
    private TextView tv_loginlicense, tv_forgotpin;
    private ProgressDialog dialog = null;
    private Button btnlogin,btnlocalurl;
    private EditText etpin, etusermobile,etIsd, etlocalurl;
    private CountryPicker mCountryPicker;
    /**
     * Dial code sent as "isd" in both login requests. It is set from the detected country or the
     * picker, and stays null when the detected dial code has no '+' or the mobile number came from
     * a deep link.
     */
    private String isdcode, mobileIntent, pinIntent;
    private TextView tvisd, tvloginemail, tvmobilenumber, tvpin, tvterms, tvfieldlabel, tvfieldlabel1;
    private RelativeLayout lllogin;
    /**
     * Firebase push token shared by both login paths and createRegisterId. Once it is non-null it
     * is reused as is; registerUser replaces a missing token with the fcmTokenNotReceived string
     * so that later code can test for it.
     */
    private String regid;
    /**
     * Request code that onRequestPermissionsResult matches to decide whether to continue the
     * login.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    Global global;
    LinearLayout brandlabel;
    /**
     * localbuildpref is assigned only in the debuggable branch of onCreate, and the button that
     * uses it is visible only in that branch.
     */
    SharedPreferences loginprefs, localbuildpref;
    LinearLayout ll_tvmobile, ll_etmobile;

    /**
     * Scopes passed to the interactive MSAL sign-in started from the Microsoft button.
     */
    private static final String[] SCOPES = {
            "Files.Read"
    };
    private static final String TAG = PinPhoneLogin.class.getSimpleName();
    Button btnSignWithMicrosoft;
    /**
     * Stays null until the MSAL creation callback fires. The sign-in button, loadAccount and
     * SignOutMicrosoft all return early while it is null.
     */
    private ISingleAccountPublicClientApplication mSingleAccountApp;
    static final String AUTHORITY = "https://login.microsoftonline.com/common";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_pin);
        global = new Global(this);
        Global.initializeNetworkPrefs();
        tv_forgotpin = findViewById(R.id.forgotpin);
        tv_loginlicense = findViewById(R.id.loginlicense);
        btnSignWithMicrosoft = findViewById(R.id.btnSignWithMicrosoft);
        Trakdalarm=new TrakdAlarmManager();
        mCountryPicker = CountryPicker.newInstance(getResources().getString(R.string.selectcountry));
        tvmobilenumber = findViewById(R.id.tvhintmob);
        tvfieldlabel = findViewById(R.id.tvfieldlabel);
        tvfieldlabel1 = findViewById(R.id.tvfieldlabel1);
        tvisd = findViewById(R.id.tvhintisd);
        tvterms = findViewById(R.id.terms);
        tvpin = findViewById(R.id.tvhintpin);
        tvloginemail = findViewById(R.id.loginemail);
        brandlabel = findViewById(R.id.brandlabel);
        etusermobile = findViewById(R.id.etMob);
        etpin = findViewById(R.id.etpin);
        etIsd = findViewById(R.id.etIsd);
        ll_tvmobile = findViewById(R.id.tvmobilelabel);
        ll_etmobile = findViewById(R.id.etmobile);
        btnlogin = findViewById(R.id.btnSubmit);
        btnlocalurl = findViewById(R.id.btnlocalurl);
        etlocalurl = findViewById(R.id.etlocalurl);
        tvmobilenumber.setTypeface(global.typeface);
        tvisd.setTypeface(global.typeface);
        tvfieldlabel.setTypeface(global.typefacebold);
        tvpin.setTypeface(global.typeface);
        etpin.setTypeface(global.typeface);
        etusermobile.setTypeface(global.typeface);
        etIsd.setTypeface(global.typeface);
        tvloginemail.setTypeface(global.typeface);
        tvfieldlabel1.setTypeface(global.typefacebold);
        loginprefs=getSharedPreferences("LoginPrefs",MODE_PRIVATE);
        // The token fetch starts before any other setup so the background thread has as long as
        // possible to finish before the user submits a login.
        getHuwaeiToken();
        try {
            // Local build URL override is only offered in debuggable builds
            if ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) )
            {
                etlocalurl.setVisibility(View.VISIBLE);
                btnlocalurl.setVisibility(View.VISIBLE);
                // The value "no" marks that no local URL has been saved. Any other stored value is
                // put back into the field for editing.
                localbuildpref =getSharedPreferences("localBuilds", Context.MODE_PRIVATE);
                String localurlprev= localbuildpref.getString("localbuilds","no");
                if(!localurlprev.equals("no"))
                {
                    etlocalurl.setText(localurlprev);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while reading the flag or the preference hides both local-URL
            // controls, so the override is offered only when setup succeeds.
            etlocalurl.setVisibility(View.GONE);
            btnlocalurl.setVisibility(View.GONE);
            e.printStackTrace();
        }

        btnlocalurl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored. Otherwise the URL is saved with commit, which writes
                // before returning, so updateLinks reads the new value back immediately.
                if(etlocalurl.getText().length()>0)
                {
                    localbuildpref.edit().putString("localbuilds",etlocalurl.getText().toString()).commit();
                    updateLinks();
                }
            }
        });

        // The brand label is shown only when the app name resource equals one of these two exact
        // strings.
        if (getResources().getString(R.string.app_name).equals("VR Retailer") || getResources().getString(R.string.app_name).equals("PeeCeee")) {
            brandlabel.setVisibility(View.VISIBLE);
        }

        try {
            data = getIntent().getData();
            bundle = getIntent().getExtras();
            Log.i("apikey",global.getApikey());
            // Any stored API key other than the "no" default means an earlier login succeeded.
            // activityTransition starts the next screen, but onCreate still runs to its end
            // afterwards.
            if (!global.getApikey().equals("no"))
                activityTransition();
            else {
                // A ".nomedia" file in each picture folder stops the Android media scanner from
                // listing these images in galleries. createNewFile does nothing if the file
                // already exists.
                File mediaStorageDir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.storedpics_folder));
                mediaStorageDir.mkdirs();
                File file = new File(mediaStorageDir.getPath(), ".nomedia");

                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                File mediaStorageDir1 = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "TrakdGallery");
                mediaStorageDir1.mkdirs();
                File file1 = new File(mediaStorageDir1.getPath(), ".nomedia");
                try {
                    file1.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
            // Deep-link parameters are checked in priority order: mobile prefills this screen,
            // email hands off to PinEmailLogin, and l hands off to LicenceLogin. A link that
            // carries only a pin fills the PIN field.
            if (data != null) {
                if (data.getQueryParameter("mobile") != null && data.getQueryParameter("mobile").length() > 0) {
                    // URLDecoder turns each '+' into a space. The replace further down restores
                    // it, so a number such as "+4412" typed into the link survives as "+4412" and
                    // not " 4412".
                    mobileIntent = URLDecoder.decode(data.getQueryParameter("mobile"), "UTF-8");
                } else if (data.getQueryParameter("email") != null && data.getQueryParameter("email").length() > 0) {
                    Intent i = new Intent(PinPhoneLogin.this, PinEmailLogin.class);
                    // NEW_TASK together with CLEAR_TASK removes this screen from the back stack,
                    // so the email login replaces it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("email", data.getQueryParameter("email"));
                    i.putExtra("pin", data.getQueryParameter("pin"));
                    startActivity(i);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                } else if (data.getQueryParameter("l") != null && data.getQueryParameter("l").length() > 0) {
                    Intent i = new Intent(PinPhoneLogin.this, LicenceLogin.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("licence", data.getQueryParameter("l"));
                    // Name and phone are optional licence-link parameters and are forwarded only
                    // when non-empty.
                    if (data.getQueryParameter("n") != null && data.getQueryParameter("n").length() > 0) {
                        i.putExtra("name", data.getQueryParameter("n"));
                    }
                    if (data.getQueryParameter("p") != null && data.getQueryParameter("p").length() > 0) {
                        i.putExtra("phone", data.getQueryParameter("p"));
                    }
                    startActivity(i);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                } else if(data.getQueryParameter("l")==null && data.getQueryParameter("email")==null && data.getQueryParameter("mobile")==null
                        && data.getQueryParameter("pin") != null && data.getQueryParameter("pin").length() > 0)
                {
                    pinIntent = URLDecoder.decode(data.getQueryParameter("pin"), "UTF-8");
                    etpin.setText(pinIntent);
                }
                // The PIN is filled whenever a non-empty pin parameter exists, including alongside
                // mobile, email or licence parameters, so a combined mobile-and-PIN link prefills
                // both fields.
                if (data.getQueryParameter("pin") != null && data.getQueryParameter("pin").length() > 0) {
                    pinIntent = URLDecoder.decode(data.getQueryParameter("pin"), "UTF-8");
                    etpin.setText(pinIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("sitesidpin", "Exception" + e.getMessage());
        }

        // The device country supplies a default dial code. A code without '+' clears the field and
        // leaves isdcode as it was.
        final Country country = mCountryPicker.getUserCountryInfo(this);
        if (country.getDialCode().contains("+")) {
            etIsd.setText(country.getDialCode());
            isdcode = country.getDialCode();
        } else {
            etIsd.setText("");
        }

        try {
            // A mobile number from a deep link is taken to include its own country code: the ISD
            // field is hidden and isdcode is set to null, so the request body omits "isd".
            if (mobileIntent != null && mobileIntent.length() > 0) {
                etIsd.setVisibility(View.GONE);
                tvisd.setVisibility(View.GONE);
                isdcode=null;
                mobileIntent = mobileIntent.replace(" ", "+");
                etusermobile.setText(mobileIntent);
                etusermobile.setSelection(etusermobile.getText().length());
                // With the ISD column hidden, the mobile label and field get weight 2 so they fill
                // the freed row width.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_etmobile.getLayoutParams();
                layoutParams.weight = 2.0f;
                etusermobile.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) ll_tvmobile.getLayoutParams();
                layoutParams1.weight = 2.0f;
                tvmobilenumber.setLayoutParams(layoutParams1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            extras = getIntent().getExtras();
            if (extras != null) {
                // A number passed back from the forgot-PIN flow prefills the mobile field. The
                // same extra also decides in onStart whether SMS catching begins.
                if (extras.getString("mobileFromForgotPin") != null && extras.getString("mobileFromForgotPin").length() > 0) {
                    etusermobile.setText(extras.getString("mobileFromForgotPin"));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The text is built as HTML so the white font tag applies; the app name comes from
        // resources, so each build shows its own name.
        String termsofservice = "<font color=#ffffff>" + getResources().getString(R.string.Bylogginginyouagree) + " " + getResources().getString(R.string.app_name) + "'s " + getResources().getString(R.string.termsofservice);
        tvterms.setText(Html.fromHtml(termsofservice));

        tvterms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (global.isNetworkAvailable()) {
                    Intent intent = new Intent(PinPhoneLogin.this, TermsActivity.class);
                    intent.putExtra("link", "https://www.vendor.example/terms/");
                    startActivity(intent);
                }
                // The transition animation runs even when there is no network and no activity was
                // started.
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        etIsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is set on each tap. It writes the chosen dial code into both the
                // field and isdcode, so a manual pick overrides the detected country.
                mCountryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");

                mCountryPicker.setListener(new CountryPickerListener() {

                    @Override
                    public void onSelectCountry(String name, String code, String dialCode,
                                                int flagDrawableResID) {
                        mCountryPicker.dismiss();
                        etIsd.setText(dialCode);
                        isdcode = dialCode;
                    }
                });
            }
        });

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Before API 23 permissions are granted at install time, so the runtime check is
                // skipped and login starts at once.
                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                    registerUser();
                } else
                    CheckPermissions();
            }
        });

        tv_forgotpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgotPin = new Intent(PinPhoneLogin.this, ForgotPin.class);
                startActivity(forgotPin);
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });

        tv_loginlicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (global.isNetworkAvailable()) {
                    Intent intent = new Intent(PinPhoneLogin.this, TermsActivity.class);
                    intent.putExtra("link", "https://www.vendor.example/privacy-policy/");
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        tvloginemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToEmail();

            }
        });
        smsVerifyCatcher=new SmsVerifyCatcher(this, new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                try {
                    // Fill in the 4-digit code from the caught SMS
                    Matcher m = Pattern.compile("(\\d{4})(?=\\s|$)").matcher(message);
                    // find takes the first run of four digits followed by whitespace or the end of
                    // the message. For "code 1234 ok" it yields "1234"; for "12345 ok" the match
                    // starting at "1" fails, and "2345" matches instead.
                    if (m.find()) {
                        etpin.setText(m.group(1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Log.i("pinphonelogin","yes");
        // The sync service is started on every creation of this screen, whether or not a user is
        // already logged in.
        Trakdalarm.syncServiceStarter(this);

        // Creates a MSAL instance
        PublicClientApplication.createSingleAccountPublicClientApplication(getApplicationContext(),
                R.raw.auth_config_single_account, new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        // onCreated arrives asynchronously. loadAccount then signs out any account
                        // cached from a previous run, so a Microsoft login here always goes
                        // through the interactive sign-in.
                        mSingleAccountApp = application;
                        loadAccount();
                    }

                    @Override
                    public void onError(MsalException exception) {
                        displayError(exception);
                    }
                });

        initializeUI();
        // A user whose last login used email, and who holds no API key, is sent to the email
        // screen; this screen stays on the back stack beneath it.
        if(global.loginPref.getString("userLoggedInUsing","").equals("email") && global.getApikey().equals("no"))
        {
            navigateToEmail();
        }
    }

    void navigateToEmail()
    {
        // The deep-link URI is forwarded as the "Uri" extra so the email screen can read the same
        // parameters.
        Intent intent = new Intent(PinPhoneLogin.this, PinEmailLogin.class);
        if(data!=null)
            intent.putExtra("Uri",data);
        startActivity(intent);
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
    }

    /**
     * The token is requested on a plain thread. A token that is empty or missing leaves
     * huwaeiRegId unchanged, and failures are only logged.
     */
    private void getHuwaeiToken() {

// Create a thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = getPackageName();
                    String token = HmsInstanceId.getInstance(PinPhoneLogin.this).getToken(appId, "HCM");
                    Log.i(TAG, "get token: " + token);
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
     * Only logs the token; nothing is sent.
     */
    private void sendRegTokenToServer(String token) {
        Log.i(TAG, "sending token to server. token:" + token);
    }
    private void initializeUI() {
        // Clicks made before MSAL creation completes are ignored because mSingleAccountApp is
        // still null.
        btnSignWithMicrosoft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSingleAccountApp == null) {
                    return;
                }
                mSingleAccountApp.signIn(PinPhoneLogin.this, null, SCOPES, getAuthInteractiveCallback());
            }
        });
    }

    //
// App callbacks for MSAL
// ======================
// getAuthInteractiveCallback() - callback defined to handle acquiring an access token interactively
// getAuthSilentCallback() - callback defined to handle acquiring an access token silently
//
    /**
     * app callback for an interactive authentication.
     */
    private AuthenticationCallback getAuthInteractiveCallback() {
        // On success the account goes to updateUI with flag true, which registers it with the
        // login server, and the token is also used for a Graph drive request; the two run
        // independently.
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                /* Successfully got a token, call graph now */
                Log.d(TAG, "Successfully authenticated");

                /* Update UI */
                updateUI(authenticationResult.getAccount(),true);

                /* call graph */
                callGraphAPI(authenticationResult);

            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                Log.d(TAG, "Authentication failed: " + exception.toString());
                displayError(exception);
            }

            @Override
            public void onCancel() {
                /* User canceled the authentication */
                Log.d(TAG, "User cancelled login.");
            }
        };
    }
    /**
     * app callback for a silent authentication.
     */
    private SilentAuthenticationCallback getAuthSilentCallback() {
        // On success it only queries Graph and never calls updateUI, so it does not log the user
        // in to this app.
        return new SilentAuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                Log.d(TAG, "Successfully authenticated");
                /* Successfully got a token, call graph now */
                callGraphAPI(authenticationResult);
            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                Log.d(TAG, "Authentication failed: " + exception.toString());
                displayError(exception);
            }
        };
    }

    /**
     * Signs the user out of the Microsoft account.
     */
    private void SignOutMicrosoft() {


        // Nothing happens until MSAL has been created.
        if (mSingleAccountApp == null) {
            return;
        }

        mSingleAccountApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                // updateUI ignores a null account, so after sign-out only the log line from
                // performOperationOnSignOut remains.
                updateUI(null,false);
                performOperationOnSignOut();
            }

            @Override
            public void onError(MsalException exception) {
                displayError(exception);
            }
        });
    }

    /**
     * Reads the signed-in user's drive from Microsoft Graph, authorising each request with
     * the access token from the authentication result.
     */
    private void callGraphAPI(final IAuthenticationResult authenticationResult) {

        // The token is captured once, and every request built by this client sends it as a Bearer
        // Authorization header.
        final String accessToken = authenticationResult.getAccessToken();

        final IGraphServiceClient graphClient =
                GraphServiceClient
                        .builder()
                        .authenticationProvider(new IAuthenticationProvider() {
                            @Override
                            public void authenticateRequest(IHttpRequest request) {
                                Log.d(TAG, "Authenticating request," + request.getRequestUrl());
                                request.addHeader("Authorization", "Bearer " + accessToken);
                            }
                        })
                        .buildClient();

        // Requests the signed-in user's drive. A success logs the raw JSON, and a failure goes to
        // displayError.
        graphClient
                .me()
                .drive()
                .buildRequest()
                .get(new ICallback<Drive>() {
                    @Override
                    public void success(final Drive drive) {
                        Log.d(TAG, "Found Drive " + drive.id);
                        displayGraphResult(drive.getRawObject());
                    }

                    @Override
                    public void failure(final ClientException ex) {
                        displayError(ex);
                    }
                });
    }

    /**
     * Logs the Graph response only; nothing is shown in the UI.
     */
    private void displayGraphResult(final JsonObject graphResponse) {
        Log.i("graph response", graphResponse.toString());
    }

    /**
     * Every MSAL and Graph error path ends here, so errors are only logged.
     */
    private void displayError(final Exception exception) {
        Log.e(TAG,exception.toString());
    }

    /**
     * Only writes a log line; it keeps no state.
     */
    private void performOperationOnSignOut() {
        Log.e(TAG,"Signed Out.");
    }

    /**
     * Load the currently signed-in account, if there's any, then sign it out.
     */
    private void loadAccount() {
        // Called only from the MSAL creation callback, so this check fails only if creation
        // returned null.
        if (mSingleAccountApp == null) {
            return;
        }

        mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                // With flag false, updateUI never registers the account. SignOutMicrosoft then
                // runs whether or not an account was found.
                updateUI(activeAccount,false);
                SignOutMicrosoft();
            }

            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
                // Only a change that leaves no current account shows the toast; a switch to
                // another account is ignored.
                if (currentAccount == null) {
                    // Perform a cleanup task as the signed-in account changed.
                    Toast.makeText(getApplicationContext(), "Account changed", Toast.LENGTH_SHORT).show();
                    performOperationOnSignOut();
                }
            }

            @Override
            public void onError(MsalException exception) {
                displayError(exception);
            }
        });
    }

    /**
     * Registers the account with the server on a first-time login; otherwise only
     * handles the signed-out state when no API key is stored.
     */
    private void updateUI(final IAccount account, boolean flag) {
        if (account != null) {
            if(!flag)
            {
                // The flag-false path comes from loadAccount. With no stored API key it only logs;
                // an existing login is left untouched.
                if(global.getApikey().equals("no"))
                {
                    performOperationOnSignOut();
                }
            }
            else
            {
                registerMicrosoftUser(account);
            }
        }
    }

    void updateLinks()
    {
        // Turns the saved local URL into the only network base. For a saved value "X", apibase
        // becomes "X/api/v5/" and urlPos is reset to 0, so later requests start from that entry.
        String localurlprev= localbuildpref.getString("localbuilds","no");
        if(!localurlprev.equals("no")) {
            localurlprev=localurlprev+"/api/v5/";
            global.networkUrlStrArr=new String[] {localurlprev};
            global.netWorkUrls=new JSONArray(Arrays.asList(global.networkUrlStrArr));
            Global.NetworkPref.edit().putString("apibase",global.netWorkUrls.optString(0)).apply();
            Global.NetworkPref.edit().putInt("urlPos",0).apply();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If extras is null the lookup throws, and the catch swallows it, so SMS catching then
        // does not start.
        try {
            if (extras.getString("mobileFromForgotPin") != null && extras.getString("mobileFromForgotPin").length() > 0) {
                smsVerifyCatcher.onStart();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is currently accepting text.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Stopping runs on every onStop even if onStart never started the catcher. The
            // IllegalArgumentException and any other exception are swallowed.
            smsVerifyCatcher.onStop();

        }
        catch (IllegalArgumentException e)
        {e.printStackTrace();
        }
        catch (Exception e)
        {}

    }

    @TargetApi(23)
    private void CheckPermissions() {
        // permissionsNeeded holds readable labels for the dialog; permissionsList holds the
        // permission strings actually requested.
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add(getResources().getString(R.string.readcamera));

        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add(getResources().getString(R.string.writedata));

        // Nothing missing means login proceeds at once. Otherwise the login resumes only from
        // onRequestPermissionsResult.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.grantaccess) + " " + permissionsNeeded.get(0);
                // Labels are joined with ", " after the first. Two missing permissions give "<app
                // name> <grantaccess> <camera label>, <storage label>".
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request is sent only when the user presses OK; Cancel ends
                                // the flow without logging in.
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        } else {
            registerUser();
        }
    }

    @TargetApi(23)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // A missing permission is always added to the list. The method returns false only when it
        // is missing and the system says no rationale should be shown, and only those permissions
        // get a label in the dialog.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {

            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Both permissions start as granted, so any permission absent from the results
                // counts as granted. Empty result arrays therefore lead straight to registerUser.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA,
                        PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for CAMERA, WRITE_EXTERNAL_STORAGE
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        ) {
                    registerUser();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    public void registerMicrosoftUser(final IAccount account)
    {
        // Runs the same post-login bookkeeping as registerUser, but sends the MSAL username and
        // claims under "azureAd" and posts to the Microsoft login link.
        final AsyncTask<Void, Void, String> mRegisterTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    loadDialog();
                    changeDialog(getResources().getString(R.string.logginin) + " ...");
                } catch (Exception e) {
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    regid = FirebaseInstanceId.getInstance().getToken();
                    // A null Firebase token is replaced by a fixed literal, so onPostExecute never
                    // sees a null regid on this path.
                    if (regid == null) regid = "abcdef123456";
                    msg = "Device registered, registration ID=" + regid;
                } catch (Exception ex) {
                    global.addAnalytics("FirebaseRegistration", getApplicationContext(), "Error :" + ex.getMessage(), "Pinphone login page");
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {


                // An exception in doInBackground produces a message starting with "Error", which
                // shows the no-internet dialog.
                if (msg.startsWith("Error")) {
                    global.addAnalytics("FirebaseRegistration", getApplicationContext(), "Error :" + msg, "Pinphone login page post");
                    dismissAlertDialog();
                    global.errorDialog(getResources().getString(R.string.nointernet), PinPhoneLogin.this);

                } else if (regid == null) {
                    global.addAnalytics("FirebaseRegistration", getApplicationContext(), "Error : regid = null", "Pinphone login page post");
                    dismissAlertDialog();
                    global.errorDialog(getResources().getString(R.string.errorinfcmserver), PinPhoneLogin.this);

                } else {

                    String model = android.os.Build.MODEL;
                    String manufacturer = android.os.Build.MANUFACTURER;
                    String version = "" + Build.VERSION.SDK_INT;

                    JSONObject employee = new JSONObject();
                    try {
                        employee.put("username", account.getUsername());
                        // getClaims is put as a map object. A failure here leaves the employee
                        // object partly filled and the request is still sent.
                        employee.put("account", account.getClaims());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("azureAd", employee);
                        jsonObject.put("imei", global.getImei());
                        jsonObject.put("appVersion", global.getVersionName());
                        // org.json removes the key when the value is null, so a null isdcode means
                        // the body carries no "isd" field.
                        jsonObject.put("isd", isdcode);
                        jsonObject.put("fcmAndroid", regid);
                        jsonObject.put("overwrite", "1");
                        jsonObject.put("version", version);
                        jsonObject.put("model", model);
                        jsonObject.put("manufacturer", manufacturer);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissAlertDialog();
                        global.errorDialog(getResources().getString(R.string.error), PinPhoneLogin.this);
                    }
                    // The request runs even if building the body threw, so a JSON failure can show
                    // the error dialog and still send whatever fields were already set.
                    Asynchandlerlogin.getInstance().makeRequest(jsonObject, Global.formatLink(Global.LoginMicrosoftLink), getApplicationContext(), new RequestInterface() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            global.UnsyncDataserviceTrigger();
                            // Only status "1" counts as success. Any other status shows the server
                            // message mapped to a local string.
                            if (response.optString("status").matches("1")) {
                                String globaluserid = global.loginPref.getString("userid", "");
                                JSONArray prevSitePerm = new JSONArray();
                                try {
                                    prevSitePerm = new JSONArray(global.loginPref.getString("sitepermissionsnew", new JSONArray().toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The API key is stored at once and stored again after the clear
                                // below, because clearing loginPref would otherwise erase it.
                                global.loginPref.edit().putString("apikey", response.optString("apiKey")).commit();

                                global.loginPref.edit().putInt("appDashboardView", response.optInt("appDashboardView")).commit();
                                Boolean calltoSettings = true;
                                Boolean ismatchinguser = false;

                                JSONArray sitePerms = response.optJSONArray("sitePermissions");

                                // A matching user needs the same stored user id and identical
                                // site-permission JSON text. On a fresh install the stored id is
                                // "", so the user never matches and local data is wiped.
                                if (globaluserid.equals(response.optString("_id")) && prevSitePerm.toString().equals(sitePerms.toString())) {
                                    ismatchinguser = true;
                                    Boolean sameversion = checkForSettingsVersionSame(response.optLong("settingsUpdatedOn"));
                                    if (sameversion) {
                                        calltoSettings = false;
                                    }
                                }

                                dismissAlertDialog();

                                // For a different user, settings records and the shift, login and
                                // app preferences are cleared before the new identity and site
                                // permissions are saved.
                                if (!ismatchinguser) {
                                    global.deleteAllRecordsForSettingsCall(getApplicationContext(), true);
                                    global.shiftPref.edit().clear().commit();
                                    global.loginPref.edit().clear().commit();
                                    global.appPref.edit().clear().commit();
                                    global.loginPref.edit().putString("apikey", response.optString("apiKey")).commit();
                                    global.loginPref.edit().putString("userid", response.optString("_id")).commit();
                                    global.loginPref.edit().putString("name", response.optString("name")).commit();

                                    global.loginPref.edit().putString("sitepermissionsnew", String.valueOf(response.optJSONArray("sitePermissions"))).commit();
                                    global.addAnalytics("LoginSuccess", getApplicationContext(), "User Loggedin successful", etusermobile.getText().toString());
                                    loaduserSiteperms(response.optJSONArray("sitePermissions"), response.optString("_id"));
                                }
                                // Microsoft login opens the settings screen, which either fetches
                                // settings or reuses the stored ones. It also clears
                                // userLoggedInUsing, so onCreate no longer forwards to email login.
                                if (calltoSettings || ismatchinguser) {
                                    // calltoSettings becomes false only when ismatchinguser is
                                    // true, so the check above passes on every status-1 response.
                                    global.loginPref.edit().putString("userLoggedInUsing","").commit();
                                    Intent intent = new Intent(PinPhoneLogin.this, settingsScreen.class);
                                    intent.putExtra("callSettingsApi", calltoSettings);
                                    intent.putExtra("allowOldSettings", ismatchinguser);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                }
                            } else {
                                dismissAlertDialog();
                                String errormsg;
                                errormsg = response.optString("message");

                                // An empty server message shows no dialog; the progress dialog has
                                // already been dismissed.
                                if (errormsg == null || errormsg.isEmpty()) {

                                } else {
                                    // Known server messages map to localised strings, and any
                                    // other text is shown verbatim. Each failure is also sent to
                                    // analytics with the typed mobile text.
                                    if (errormsg.equals("Invalid Params"))
                                        global.errorDialog(getResources().getString(R.string.invalidparams), PinPhoneLogin.this);
                                    else if (errormsg.equals("User not found"))
                                        global.errorDialog(getResources().getString(R.string.usernotfound), PinPhoneLogin.this);
                                    else if (errormsg.equals("Invalid User Access"))
                                        global.errorDialog(getResources().getString(R.string.invaliduseraccess), PinPhoneLogin.this);
                                    else if (errormsg.equals("Invalid PIN"))
                                        global.errorDialog(getResources().getString(R.string.invalidpin), PinPhoneLogin.this);
                                    else if (errormsg.equals("Unable to Login"))
                                        global.errorDialog(getResources().getString(R.string.unabletologin), PinPhoneLogin.this);
                                    else
                                        global.errorDialog(errormsg, PinPhoneLogin.this);

                                    global.addAnalytics("LoginFailed", getApplicationContext(), "Pin Phone Login: " + errormsg, "" + etusermobile.getText().toString());

                                }

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, JSONObject Response) {
                            dismissAlertDialog();
                            // Failures here retry the Microsoft login with the same account.
                            if(statusCode != 401) {
                                // When the stored base is still the first URL, the network
                                // preferences are reset and an error is shown. Otherwise the whole
                                // Microsoft registration runs again. A 401 only dismisses the
                                // dialog.
                                if (Global.NetworkPref.getString("apibase", Global.netWorkUrls.optString(0)).matches(global.netWorkUrls.optString(0))) {
                                    Global.resetNetworkPrefs();
                                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinPhoneLogin.this);
                                } else {
                                    registerMicrosoftUser(account);
                                }
                            }
                        }

                        @Override
                        public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            dismissAlertDialog();
                            // Same choice as onFailure, but without the 401 exception: a thrown
                            // failure always either resets or retries.
                            if (Global.NetworkPref.getString("apibase", Global.netWorkUrls.optString(0)).matches(global.netWorkUrls.optString(0))) {
                                Global.resetNetworkPrefs();
                                global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinPhoneLogin.this);
                            } else {
                                registerMicrosoftUser(account);
                            }
                        }
                    });

                }
            }
        };
        // The AsyncTask must be executed from the main thread; its callbacks then update the
        // dialog and start activities on that thread.
        mRegisterTask.execute(null, null, null);

    }

    /**
     * Fills regid synchronously if it is still null, then asynchronously overwrites it with the
     * instance-id token when that task succeeds. A failed task keeps the earlier value.
     */
    public void createRegisterId() {
        if (regid == null) regid = FirebaseInstanceId.getInstance().getToken();

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        regid = task.getResult().getToken();

                        Log.e("hello","hello");
                    }
                });

    }

    /**
     * The keyboard is hidden and both fields are checked first. An empty field marks itself, takes
     * focus and stops the login before any network work.
     */
    public void registerUser() {
        hideSoftKeyBoard();
        if (!validateMobile()) {
            return;
        }
        if (!validatePin()) {
            return;
        }

        final AsyncTask<Void, Void, String> mRegisterTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    loadDialog();
                    changeDialog(getResources().getString(R.string.logginin) + " ...");
                } catch (Exception e) {
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // An existing regid from an earlier attempt or from createRegisterId is
                    // reused, so the Firebase lookup runs only once per screen instance.
                    if (regid == null)
                        regid = FirebaseInstanceId.getInstance().getToken();

                    // A missing token becomes the fcmTokenNotReceived string. The request body
                    // tests for exactly that value to send the other push token.
                    if (regid == null)
                        regid = getString(R.string.fcmTokenNotReceived);

                    msg = "Device registered, registration ID=" + regid;
                } catch (Exception ex) {
                    global.addAnalytics("FirebaseRegistration", getApplicationContext(), "Error :" + ex.getMessage(), "Pinphone login page");
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {


                if (msg.startsWith("Error")) {
                    global.addAnalytics("FirebaseRegistration", getApplicationContext(), "Error :" + msg, "Pinphone login page post");
                    dismissAlertDialog();
                    global.errorDialog(getResources().getString(R.string.nointernet), PinPhoneLogin.this);

                } else if (regid == null) {
                    global.addAnalytics("FirebaseRegistration", getApplicationContext(), "Error : regid = null", "Pinphone login page post");
                    dismissAlertDialog();
                    global.errorDialog(getResources().getString(R.string.errorinfcmserver), PinPhoneLogin.this);

                } else {

                    Log.e ("regTokenId",regid);
                    String model = Build.MODEL;
                    String manufacturer = Build.MANUFACTURER;
                    String version = "" + Build.VERSION.SDK_INT;

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pin", etpin.getText().toString());
                        jsonObject.put("imei", global.getImei());
                        jsonObject.put("appVersion", global.getVersionName());
                        jsonObject.put("username", etusermobile.getText().toString());
                        jsonObject.put("isd", isdcode);
                       // Without an FCM token, send the Huawei push token instead
                       if(regid.equals(getString(R.string.fcmTokenNotReceived)))
                       {
                           // pushKitToken is added only when the background fetch has stored a
                           // token; otherwise the body carries neither push token.
                           if(huwaeiRegId != "")
                           jsonObject.put("pushKitToken", huwaeiRegId);
                       }
                       else
                        jsonObject.put("fcmAndroid", regid);
                        jsonObject.put("overwrite", "1");
                        jsonObject.put("version", version);
                        jsonObject.put("model", model);
                        jsonObject.put("manufacturer", manufacturer);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissAlertDialog();
                        global.errorDialog(getResources().getString(R.string.error), PinPhoneLogin.this);
                    }
                    Asynchandlerlogin.getInstance().makeRequest(jsonObject, Global.formatLink(Global.LoginLink), getApplicationContext(), new RequestInterface() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            global.UnsyncDataserviceTrigger();
                            // Only status "1" counts as success. Other statuses fall through to
                            // the message handling below.
                            if (response.optString("status").matches("1")) {
                                String globaluserid = global.loginPref.getString("userid", "");
                                JSONArray prevSitePerm = new JSONArray();
                                try {
                                    prevSitePerm = new JSONArray(global.loginPref.getString("sitepermissionsnew", new JSONArray().toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Stored before the possible clear and again after it, because
                                // clearing loginPref would erase it.
                                global.loginPref.edit().putString("apikey", response.optString("apiKey")).commit();

                                // Optional fields are written only when present, so an older
                                // stored value survives a response that omits them.
                                if(response.has("appDashboardView"))
                                global.loginPref.edit().putInt("appDashboardView", response.optInt("appDashboardView")).commit();

                                if(response.has("clientInfo"))
                                {
                                    global.loginPref.edit().putString("clientId", response.optJSONObject("clientInfo").optString("clientId")).commit();
                                }

                                // Opens the Realm instance through RealmInitialiser. A failure is
                                // only logged and the login continues.
                                try {
                                    new RealmInitialiser().getRealmInstance(2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Boolean calltoSettings = true;
                                Boolean ismatchinguser = false;

                                JSONArray sitePerms = response.optJSONArray("sitePermissions");

                                // The same user with the same permission JSON keeps local data. If
                                // the settingsUpdatedOn values also match, the settings screen is
                                // told not to call the settings API.
                                if (globaluserid.equals(response.optString("_id")) && prevSitePerm.toString().equals(sitePerms.toString())) {
                                    ismatchinguser = true;
                                    Boolean sameversion = checkForSettingsVersionSame(response.optLong("settingsUpdatedOn"));
                                    if (sameversion) {
                                        calltoSettings = false;
                                    }
                                }

                                dismissAlertDialog();

                                // A different user triggers a full wipe, and the saved fields are
                                // written again after the clears. appDashboardView and clientId
                                // are re-applied because the clear removed the copies stored
                                // above.
                                if (!ismatchinguser) {
                                    global.deleteAllRecordsForSettingsCall(getApplicationContext(), true);
                                    global.shiftPref.edit().clear().commit();
                                    global.loginPref.edit().clear().commit();
                                    global.appPref.edit().clear().commit();
                                    global.loginPref.edit().putString("apikey", response.optString("apiKey")).commit();
                                    global.loginPref.edit().putString("userid", response.optString("_id")).commit();
                                    global.loginPref.edit().putString("name", response.optString("name")).commit();

                                    global.loginPref.edit().putString("sitepermissionsnew", String.valueOf(response.optJSONArray("sitePermissions"))).commit();

                                    if(response.has("appDashboardView"))
                                        global.loginPref.edit().putInt("appDashboardView", response.optInt("appDashboardView")).commit();

                                    if(response.has("clientInfo"))
                                    {
                                        global.loginPref.edit().putString("clientId", response.optJSONObject("clientInfo").optString("clientId")).commit();
                                    }

                                    global.addAnalytics("LoginSuccess", getApplicationContext(), "User Loggedin successful", etusermobile.getText().toString());
                                    loaduserSiteperms(response.optJSONArray("sitePermissions"), response.optString("_id"));
                                }
                                // Unlike the Microsoft path, navigation here is unconditional. The
                                // two extras let settingsScreen skip the settings call or reuse
                                // stored settings.
                                Intent intent = new Intent(PinPhoneLogin.this, settingsScreen.class);
                                intent.putExtra("callSettingsApi", calltoSettings);
                                intent.putExtra("allowOldSettings", ismatchinguser);
                                startActivity(intent);
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                            } else {
                                dismissAlertDialog();
                                String errormsg;
                                errormsg = response.optString("message");

                                // An empty message shows nothing, so the user sees only the
                                // progress dialog close.
                                if (errormsg == null || errormsg.isEmpty()) {

                                } else {
                                    if (errormsg.equals("Invalid Params"))
                                        global.errorDialog(getResources().getString(R.string.invalidparams), PinPhoneLogin.this);
                                    else if (errormsg.equals("User not found"))
                                        global.errorDialog(getResources().getString(R.string.usernotfound), PinPhoneLogin.this);
                                    else if (errormsg.equals("Invalid User Access"))
                                        global.errorDialog(getResources().getString(R.string.invaliduseraccess), PinPhoneLogin.this);
                                    else if (errormsg.equals("Invalid PIN"))
                                        global.errorDialog(getResources().getString(R.string.invalidpin), PinPhoneLogin.this);
                                    else if (errormsg.equals("Unable to Login"))
                                        global.errorDialog(getResources().getString(R.string.unabletologin), PinPhoneLogin.this);
                                    else
                                        global.errorDialog(errormsg, PinPhoneLogin.this);

                                    global.addAnalytics("LoginFailed", getApplicationContext(), "Pin Phone Login: " + errormsg, "" + etusermobile.getText().toString());

                                }

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, JSONObject Response) {
                            dismissAlertDialog();
                            // A 401 only dismisses the dialog. Other failures either reset the
                            // network preferences and show an error, or repeat registerUser from
                            // validation onwards.
                            if(statusCode != 401){
                                if (Global.NetworkPref.getString("apibase", Global.netWorkUrls.optString(0)).matches(global.netWorkUrls.optString(0))) {
                                    Global.resetNetworkPrefs();
                                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinPhoneLogin.this);
                                } else {
                                    registerUser();
                                }
                            }
                        }

                        @Override
                        public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            dismissAlertDialog();
                            if (Global.NetworkPref.getString("apibase", Global.netWorkUrls.optString(0)).matches(global.netWorkUrls.optString(0))) {
                                Global.resetNetworkPrefs();
                                global.errorDialog(getResources().getString(R.string.errorincontactingserver), PinPhoneLogin.this);
                            } else {
                                registerUser();
                            }
                        }
                    });

                }
            }
        };
        mRegisterTask.execute(null, null, null);


    }


    /**
     * Compares the stored settingsUpdatedOn with the response value. When neither side has a
     * value, both are 0 (getLong default and optLong on a missing key) and the result is true.
     */
    Boolean checkForSettingsVersionSame(Long versionfromres) {
        Long localtimestamp = loginprefs.getLong("settingsUpdatedOn", 0);
        if (localtimestamp.equals(versionfromres))
            return true;
        return false;
    }

    /**
     * For each site, the permission ids set role flags, calculaterPerms reduces them to one
     * string, and a row is inserted into trakdDB. Any exception skips only that site.
     */
    void loaduserSiteperms(JSONArray responsearray, String userid) {


        for (int i = 0; i < responsearray.length(); i++) {
            try {
                JSONObject siteobj = responsearray.getJSONObject(i);

                Boolean isissuer = false;
                Boolean isfielduser = false;
                Boolean isviewer = false;
                Boolean  isSiteAdmin = false;
                Boolean havepermission = false;


                    // Each permission _id sets a role flag. Unrecognised ids leave havepermission false.
                    // A site with no "permissions" array throws here, and the empty catch below
                    // skips it.
                    for (int k = 0; k < siteobj.optJSONArray("permissions").length(); k++) {
                        if (siteobj.optJSONArray("permissions").optJSONObject(k).optString("_id").equals("6")) {
                            global.loginPref.edit().putBoolean("Issuerdashboard", true).commit();
                            isissuer = true;
                            havepermission = true;
                        } else if (siteobj.optJSONArray("permissions").optJSONObject(k).optString("_id").equals("4")) {
                            isfielduser = true;
                            havepermission = true;
                        } else if (siteobj.optJSONArray("permissions").optJSONObject(k).optString("_id").equals("3")) {
                            isviewer = true;
                            havepermission = true;
                        } else if(siteobj.optJSONArray("permissions").optJSONObject(k).optString("_id").equals("7")) {
                            isSiteAdmin = true;
                            havepermission = true;
                        }
                    }

                    // Because havepermission is true exactly when some flag is set, and
                    // calculaterPerms returns "" only when none is set, a row is never inserted
                    // with an empty permission.
                    String finalperm = calculaterPerms(isissuer, isfielduser, isviewer, isSiteAdmin);

                    if (siteobj.optJSONArray("permissions") != null && siteobj.optJSONArray("permissions").length() > 0 && havepermission == true)
                    {
                        HashMap<String, String> premData = new HashMap<>();
                        premData.put("userid", userid);
                        premData.put("siteid", siteobj.optString("_id"));
                        premData.put("permissions", finalperm);
                        // Names missing from the site object become "" in each half, so a site
                        // with neither field stores a single space.
                        premData.put("name", siteobj.optString("firstname") + " " + siteobj.optString("lastname"));
                        premData.put("alldeptaccess", siteobj.optString("accessAllDept"));
                        // Concatenating with "" turns a missing array into the text "null", not an
                        // empty array.
                        premData.put("departments", "" + siteobj.optJSONArray("departments"));
                        premData.put("alldeptaccessviewer", siteobj.optString("viewer_accessAllDept"));
                        premData.put("departmentsviewer", "" + siteobj.optJSONArray("viewer_departments"));
                        premData.put("alldeptsiteadmin", siteobj.optString("siteAdmin_accessAllDept"));
                        premData.put("siteAdminDepartments", siteobj.optString("siteAdmin_departments"));
                        // The combined list depends on the role: the union for mixed roles, one
                        // source for a single role, and an empty array for an issuer.
                        premData.put("combinedDepts", "" + combineDepartments(finalperm, siteobj.optJSONArray("departments"), siteobj.optJSONArray("viewer_departments"), siteobj.optJSONArray("siteAdmin_departments") ));

                        Global.trakdDB.insertUserperm(premData);
                    }
            }
            catch (Exception e){
            }
        }

    }

    /**
     * Merges department ids by role. For "fieldviewer" with depts ["a","b"] and viewerDepts
     * ["b","c"] the result holds a, b and c once each, in HashSet order and not input order.
     */
    JSONArray combineDepartments(String finalperm, JSONArray depts, JSONArray viewerDepts, JSONArray siteAdminDepts)
    {
        Set<String> combinedDepts = new HashSet<>();
        JSONArray Depts = new JSONArray();
        if(finalperm.equals("fieldviewer"))
        {
            for(int i =0 ; i< depts.length(); i++)
            {
                combinedDepts.add(depts.optString(i));
            }
            for(int i =0 ; i< viewerDepts.length(); i++)
            {
                combinedDepts.add(viewerDepts.optString(i));
            }
            for (String value : combinedDepts)
            {
                Depts.put(value);
            }
        }
        else if (finalperm.equals("viewer"))
        {
            // The viewer and site-admin branches return the given array itself, so a missing array
            // yields null here.
            Depts = viewerDepts;
        }
        else if (finalperm.matches("siteadminfielduser"))
        {

            for(int i =0 ; i< depts.length(); i++)
            {
                combinedDepts.add(depts.optString(i));
            }
            for(int i =0 ; i< siteAdminDepts.length(); i++)
            {
                combinedDepts.add(siteAdminDepts.optString(i));
            }
            for (String value : combinedDepts)
            {
                Depts.put(value);
            }
        }
        else if (finalperm.equals("siteadmin"))
        {
            Depts = siteAdminDepts;
        }
        else if (finalperm.equals("false"))
        {
            Depts = depts;
        }

        return Depts;
    }

    /**
     * Issuer wins over every other flag. Otherwise site admin gives "siteadminfielduser" or
     * "siteadmin", viewer gives "fieldviewer" or "viewer", field user alone gives "false", and no
     * flag gives "".
     */
    String calculaterPerms(boolean isissuer, boolean isfielduser, boolean isviewer, boolean  isSiteAdmin) {
        String perm;
        perm = "";
        if (isissuer) {
            perm = "true";
        } else if (isSiteAdmin) {
            if (isfielduser)
            {perm = "siteadminfielduser";}
            else
            {perm = "siteadmin";}

            // Side effect: any site-admin site marks the user as site admin in the shared login
            // preferences. Nothing here ever resets it to false.
            Global.loginPref.edit().putString("isSiteAdmin", "true").commit();

        } else {
            if (isviewer) {
                if (isfielduser) {
                    perm = "fieldviewer";
                } else {
                    perm = "viewer";
                }
            } else {
                if (isfielduser) {
                    perm = "false";
                } else {
                    perm = "";
                }
            }

        }
        return perm;
    }

    /**
     * Returns the installed package's versionName, or null if the package lookup fails.
     */
    public String getVersionName() {
        String version = "";
        try {
            PackageInfo packageinfo = null;
            packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = null;
        }
        return version;
    }

    public void saveLastSync() {
        // The last-sync stamp is the current time formatted with Global.mobtimeFormat14 and
        // written with commit.
        global.loginPref.edit().putString("lastSync", Global.getCurrTimeFormat(Global.mobtimeFormat14)).commit();
    }

    /**
     * Routes a logged-in user. With no saved Site it goes to SiteList when usertype is "true",
     * else to MultiSiteDashboard; with a Site it looks up that site's permission row and chooses
     * the issuer or normal dashboard.
     */
    public void activityTransition() {
        Log.i("sitesidpin", loginprefs.getString("Site", "nil"));
        if (loginprefs.getString("Site", "nil").equals("nil")) {
            Log.i("sitesidpin", "1");
            if (global.loginPref.getString("usertype", "").equals("true")) {
                Intent intent = new Intent(PinPhoneLogin.this, SiteList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            } else {
                Intent intent = new Intent(PinPhoneLogin.this, MultiSiteDashboard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        } else {

            HashMap<String, String> premData = Global.trakdDB.getcurrentuserPerm(global.getSiteId());
            Log.i("sitesidpin", "3");
            // An empty permission row skips the issuer check and falls to the NewDashboard branch.
            if (!premData.isEmpty() && premData.get("isissuer").matches("true")) {
                loginprefs.edit().putString("usertype", "true").commit();
                finish();
                Intent intent = new Intent(PinPhoneLogin.this, DashboardIssuer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            } else {
                Log.i("sitesidpin", "4");
                finish();
                // The row's isissuer value is copied into usertype, so a later launch with no Site
                // chooses between SiteList and MultiSiteDashboard from it.
                loginprefs.edit().putString("usertype", premData.get("isissuer")).commit();
                Intent intent = new Intent(PinPhoneLogin.this, NewDashboard.class);
                // The "openSettins" extra of the launching intent becomes "opensettings" for the
                // dashboard; it defaults to "false" when absent or when there are no extras.
                if (bundle != null)
                    intent.putExtra("opensettings", bundle.getString("openSettins", "false"));
                else
                    intent.putExtra("opensettings", "false");

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        }
    }


    private boolean validateMobile() {
        // Only emptiness after trimming is checked; the number's format is left to the server.
        if (etusermobile.getText().toString().trim().isEmpty()) {
            etusermobile.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            requestFocus(etusermobile);
            return false;
        } else {
            etusermobile.setBackgroundColor(getResources().getColor(R.color.opawhite));
        }
        return true;
    }

    private boolean validatePin() {
        // Only emptiness after trimming is checked; the PIN's length and content are validated by
        // the server.
        if (etpin.getText().toString().trim().isEmpty()) {
            etpin.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            requestFocus(etpin);
            return false;
        } else {
            etpin.setBackgroundColor(getResources().getColor(R.color.opawhite));
        }
        return true;
    }

    public void loadDialog() {
        try {
            // A new dialog is created on each call, and dismissAlertDialog closes only the most
            // recent one. Failures are logged, and the login continues without a dialog.
            dialog = new ProgressDialog(this, 3);
            dialog.setIndeterminate(false);
            // Cancelable, so the user can close the dialog with back while the request still runs.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeDialog(String message) {
        try {
            if (dialog != null)
                dialog.setMessage(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismissAlertDialog() {
        // Safe to call when no dialog was ever created; exceptions, for example after the activity
        // has gone, are only logged.
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Cancel has no listener, so declining closes the dialog without requesting permissions or
     * logging in.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        //Android Alert Dialog
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
