/*
 * Runs the sign-in screen: the user enters a mobile number or email plus a PIN, and the activity
 * posts them through LoginModel, stores the returned key and per-site roles, fetches app settings
 * and then chooses which dashboard or site list to open. onCreate either goes straight to
 * navigation when Global already holds an API key, or empties the local tables, then reads
 * deep-link query parameters and wires up the two forms. A submit press runs the runtime
 * permission checks, then registerUser, callLoginApi, loaduserSiteperms, callSettingsApi,
 * storeData and CheckSiteSelected in that order. Each later step reads what an earlier one wrote
 * to SharedPreferences or Global.trakdDB. The shared progress dialog is opened in registerUser and
 * closed by dismissAlertDialog on failed settings responses and on login responses with a
 * non-success status.
 */
package com.velranex.trackd.Login

import android.annotation.TargetApi
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.GsonBuilder
import com.mukesh.countrypicker.fragments.CountryPicker
import com.velranex.trackd.Activities.ForgotPin
import com.velranex.trackd.Activities.LicenceLogin
import com.velranex.trackd.Activities.MultiSiteDashboard
import com.velranex.trackd.Activities.NewDashboard
import com.velranex.trackd.Activities.SiteList
import com.velranex.trackd.Activities.TermsActivity
import com.velranex.trackd.Issues.DashboardIssuer
import com.velranex.trackd.Login.model.SitePermission
import com.velranex.trackd.Login.viewModel.LoginModel
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.SettingsLoader
import com.velranex.trackd.Support.TrakdAlarmManager
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds both login forms in one activity; the fields below carry state between the asynchronous
 * steps, namely the view-model observers and the permission callback.
 */
class LoginActivity : AppCompatActivity() {
    /**
     * Progress dialog shared by loadDialog, changeDialog and dismissAlertDialog; it is null until
     * the first login attempt, and the safe calls in those methods allow for that.
     */
    var dialog: ProgressDialog? = null
    /**
     * Preferences file named by PREF_NAME; its "Site" key holds the chosen site ("nil" is the
     * default when absent), and activityTransition writes the role under "usertype" here.
     */
    var loginprefs: SharedPreferences? = null
    lateinit var global: Global
    /**
     * These go straight to setVisibility.
     */
    var VISIBILE = View.VISIBLE
    var GONE = View.GONE
    lateinit var tvloginusingmobile: TextView
    lateinit var btnemailsubmit: Button
    lateinit var llmobilelogin: LinearLayout
    lateinit var tvloginusingemail: TextView
    lateinit var btnphonesubmit: Button
    /**
     * Dial code chosen in the picker or detected from the device country; empty when the detected
     * code has no plus sign.
     */
    var isdcode: String = ""
    lateinit var etIsd: EditText
    lateinit var tv_forgotpin: TextView
    lateinit var tv_loginlicense: TextView
    lateinit var llemaillogin: LinearLayout
    var et_pin: EditText? = null
    lateinit var btn_phonelogin: Button
    private var tvterms: TextView? = null
    lateinit var btn_emaillogin: Button
    lateinit var viewModel: LoginModel

    /**
     * Request body for the login call; it is reused across attempts, so each put in setLoginValues
     * replaces the earlier value for that key.
     */
    val jsonObject = JSONObject()
    /**
     * Body for the settings call; callSettingsApi puts only apiKey into it.
     */
    val jsonSetting = JSONObject()
    /**
     * Firebase instance token sent as deviceId; set in registerUser and null when no token was
     * returned.
     */
    var regid: String? = null
    /**
     * Request code matched in onRequestPermissionsResult to recognise this screen's permission
     * request.
     */
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124
    private var mobileIntent: String? = null
    private var pinIntent: String? = null
    lateinit var et_mobile: EditText
    lateinit var et_email: EditText
    var aappii: String? = null
    var Trakdalarm: TrakdAlarmManager? = null
    var brandlabel: LinearLayout? = null
    var data: Uri? = null
    var bundle: Bundle? = null
    /**
     * 0 for phone login, 1 for email login and -1 before any submit; kept in a field because
     * onRequestPermissionsResult has no other way to know which form started the request.
     */
    var isemailorphonenumber: Int = -1
    val PREF_NAME = "LoginPrefs"
    var extras: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)


        llemaillogin = findViewById(R.id.llemaillogin)
        // The email form starts hidden, so the mobile form is shown first; showViews switches
        // between the two.
        llemaillogin.visibility = GONE
        tvloginusingmobile = findViewById(R.id.tvloginphone)

        btnemailsubmit = findViewById(R.id.btnemailSubmit)
        llmobilelogin = findViewById(R.id.llisdmobile)
        tvloginusingemail = findViewById(R.id.loginemail)
        btnphonesubmit = findViewById(R.id.btnphoneSubmit)
        etIsd = findViewById(R.id.etIsd)

        tv_loginlicense = findViewById(R.id.loginlicense)
        tv_forgotpin = findViewById(R.id.forgotpin)

        // These resolve to the same views as btnphonesubmit and btnemailsubmit, so the click
        // listeners set later apply to the buttons that showViews toggles.
        btn_phonelogin = findViewById(R.id.btnphoneSubmit)
        btn_emaillogin = findViewById(R.id.btnemailSubmit)

        // Global must be built before any of its instance members (apikey, siteId,
        // isNetworkAvailable) are read below.
        global = Global(applicationContext)

        et_pin = findViewById(R.id.etpin)


        Global.initializeNetworkPrefs()
        Trakdalarm = TrakdAlarmManager()

        tvterms = findViewById(R.id.terms)
        brandlabel = findViewById(R.id.brandlabel)
        loginprefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        // The brand label is shown only for these two app_name values; for any other build it
        // keeps the visibility set in the layout.
        if (resources.getString(R.string.app_name) == "VR Retailer" || resources.getString(R.string.app_name) == "PeeCeee") {
            brandlabel!!.visibility = View.VISIBLE
        }

        try {
            data = this.intent.data
            bundle = this.intent.extras

            // Global reports the string "no" when it holds no API key; the log records only
            // whether a key exists, not the key itself.
            Log.i("apikey", if (global.apikey == "no") "no" else "present")
            // With a key present the user counts as logged in and activityTransition starts the
            // next screen; onCreate still goes on to set up the form views below.
            if (global.apikey != "no") {
                activityTransition()
            } else {
                // Without a key this is a fresh login. Both picture folders are created and each
                // gets an empty .nomedia file so Android media scanners skip their images; a
                // failed create is only printed.
                val storedpicitem = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.storedpics_folder))
                storedpicitem.mkdirs()
                val noMedia = File(storedpicitem.path, ".nomedia")
                try {
                    noMedia.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                val folder = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "TrakdGallery")
                folder.mkdirs()
                val noMedia2 = File(folder.path, ".nomedia")
                try {
                    noMedia2.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Every cached table listed here, plus the report ids, is emptied before a new
                // user logs in, so the inserts made after login start from empty tables.
                Global.trakdDB.deleteAllSchedules()
                Global.trakdDB.deleteAllLocations()
                Global.trakdDB.deleteAllDepartment()
                Global.trakdDB.deleteAllRefImage()
                Global.trakdDB.deleteAllUserTrackData()
                Global.trakdDB.deleteAllcomment()
                Global.trakdDB.deleteAllIssuecomment()
                Global.trakdDB.deleteAllissueData()
                Global.trakdDB.deleteAllIssueNotifications()
                Global.trakdDB.deleteresponses()
                Global.trakdDB.deletemessages()
                Global.trakdDB.deleteAllMsgusers()
                Global.trakdDB.deleteAllPermsCurrentUser()
                Global.trakdDB.deleteSiteGroups()
                Global.trakdDB.deleteMultisitedata()
                Global.deleteReportIds()
            }

            // deep link parameters: mobile, licence (l) with name (n) and phone (p), pin
            if (data != null) {
                val mobileparam = data!!.getQueryParameter("mobile")
                val licenceparam = data!!.getQueryParameter("l")

                // A non-empty mobile parameter takes priority over the licence parameter; only the
                // first matching branch of this chain runs.
                if (mobileparam != null && mobileparam.length > 0) {
                    mobileIntent = URLDecoder.decode(data!!.getQueryParameter("mobile"), "UTF-8")
                } else if (licenceparam != null && licenceparam.length > 0) {
                    // A licence link hands off to LicenceLogin in a fresh task; name and phone are
                    // forwarded only when present and non-empty.
                    val intent1 = Intent(this, LicenceLogin::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    intent1.putExtra("licence", data!!.getQueryParameter("l"))
                    if (data!!.getQueryParameter("n") != null) {
                        val nameparam = data!!.getQueryParameter("n")
                        if (nameparam != null && nameparam.length > 0) {
                            intent1.putExtra("name", data!!.getQueryParameter("n"))
                        }
                    }

                    if (data!!.getQueryParameter("p") != null) {
                        val phoneparam = data!!.getQueryParameter("p")
                        if (phoneparam != null && phoneparam.length > 0) {
                            intent1.putExtra("phone", data!!.getQueryParameter("p"))
                        }
                    }
                    startActivity(intent1)
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto)

                } else if (data!!.getQueryParameter("l") == null && data!!.getQueryParameter("email") == null && data!!.getQueryParameter("mobile") == null) {
                    if (data!!.getQueryParameter("pin") != null) {
                        val pinparam = data!!.getQueryParameter("pin")

                        if (pinparam != null && pinparam.length > 0) {
                            pinIntent = URLDecoder.decode(data!!.getQueryParameter("pin"), "UTF-8")
                            et_pin!!.setText(pinIntent)
                        }
                    }
                }


                // A non-empty pin parameter is decoded and placed in the PIN field, whatever other
                // parameters the link carries.
                if (data!!.getQueryParameter("pin") != null) {
                    val pinparam = data!!.getQueryParameter("pin")
                    if (pinparam != null && pinparam.length > 0) {
                        pinIntent = URLDecoder.decode(data!!.getQueryParameter("pin"), "UTF-8")
                        et_pin!!.setText(pinIntent)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure in the session check or the link parsing is printed and logged, and the
            // rest of the screen is still built.
            e.printStackTrace()
            Log.i("sitesidpin", "Exception" + e.message)
        }

        // The sentence is wrapped in a white font tag and rendered through Html.fromHtml, so the
        // tag colours the text.
        val replacedLink = "<font color=#ffffff>" + resources.getString(R.string.Bylogginginyouagree) + " " + resources.getString(R.string.app_name) +
                "'s " + resources.getString(R.string.termsofservice)
        tvterms!!.text = Html.fromHtml(replacedLink)
        // TermsActivity opens only when the network is available; the transition override runs
        // either way.
        tvterms!!.setOnClickListener {
            val i: Intent
            if (global.isNetworkAvailable) {
                i = Intent(this, TermsActivity::class.java)
                i.putExtra("link", "https://www.app-vendor.example/terms/")
                startActivity(i)
            }
            overridePendingTransition(R.anim.closefrom, R.anim.closeto)

        }

        tvloginusingemail.setOnClickListener { showViews(VISIBILE, GONE) }
        tvloginusingmobile.setOnClickListener { showViews(GONE, VISIBILE) }

        // One picker instance serves both the default-code lookup and the dialog shown on click.
        val picker = CountryPicker.newInstance(resources.getString(R.string.selectcountry)); // dialog title

        val userCountryInfo = picker.getUserCountryInfo(this)
        // The device country's dial code is used only when it contains a plus sign, for example
        // "+44"; otherwise the field is left empty for the user to pick.
        if (userCountryInfo.dialCode.contains("+")) {
            etIsd.setText(userCountryInfo.dialCode)
            isdcode = userCountryInfo.dialCode
        } else {
            etIsd.setText("")
        }


        etIsd.setOnClickListener {
            picker.show(supportFragmentManager, "COUNTRY_PICKER")
            // The listener is set again on each click, replacing the previous one; choosing a
            // country closes the picker and updates both the field and isdcode.
            picker.setListener { name, code, dialCode, flagDrawableResID ->
                picker.dismiss()
                etIsd.setText(dialCode)
                isdcode = dialCode
            }
        }

        tv_forgotpin.setOnClickListener {
            startActivity(Intent(this, ForgotPin::class.java))
            overridePendingTransition(R.anim.closeto, R.anim.closefrom)
        }

        // This link opens the privacy policy page in TermsActivity, only when the network is
        // available; the transition override runs either way.
        tv_loginlicense.setOnClickListener {
            val i: Intent
            if (global.isNetworkAvailable) {
                i = Intent(this, TermsActivity::class.java)
                i.putExtra("link", "https://www.app-vendor.example/privacy-policy/")
                startActivity(i)
            }

            overridePendingTransition(R.anim.closefrom, R.anim.closeto)

        }
        // The view model is created before either submit button can be pressed, because
        // callLoginApi and callSettingsApi depend on it.
        viewModel = ViewModelProvider(this).get(LoginModel::class.java)

        // Mode 0 is phone login. Below API level M, permissions are granted at install, so
        // registration starts directly; otherwise CheckPermissions gates it.
        btn_phonelogin.setOnClickListener {
            isemailorphonenumber = 0
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                registerUser(0)
            } else {
                CheckPermissions(0)
            }
        }

        // Same flow for email login, with mode 1.
        btn_emaillogin.setOnClickListener {
            isemailorphonenumber = 1
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                registerUser(1)
            } else {
                CheckPermissions(1)
            }
        }

    }

    /**
     * Posts jsonObject and observes the result on this activity's lifecycle. Status 1 clears the
     * shift, login and app preferences, stores apiKey, user id and name, saves per-site roles to
     * the database and then requests settings. Any other status maps known server messages to
     * localized text and shows any other message as given. A null response shows the
     * server-contact error.
     */
    fun callLoginApi() {
        viewModel.Login(jsonObject.toString()).observe(
            this
        ) { response ->
            if (response != null) {
                global.UnsyncDataserviceTrigger()
                when {
                    response.status == 1 -> {
                        // The stores are cleared before the new values are written, so no key from
                        // an earlier account survives in these three preference stores.
                        Global.shiftPref.edit().clear().apply()
                        Global.loginPref.edit().clear().apply()
                        Global.appPref.edit().clear().apply()
                        Global.loginPref.edit().putString("apikey", response.apiKey)
                            .apply()
                        Global.loginPref.edit()
                            .putString("userid", response._id)
                            .apply()
                        Global.loginPref.edit()
                            .putString("name", response.name)
                            .apply()
                        global.addAnalytics(
                            "LoginSuccess",
                            this.applicationContext,
                            "User Loggedin successful",
                            et_mobile.text.toString()
                        )
                        // Roles must be in the database before callSettingsApi, whose chain ends
                        // in CheckSiteSelected and getcurrentuserPerm lookups that read them.
                        loaduserSiteperms(
                            response.sitePermissions,
                            response._id
                        )
                        callSettingsApi()
                    }

                    else -> {
                        // A null or empty message closes the progress dialog but shows no error
                        // and records no analytics event.
                        dismissAlertDialog()
                        val message = response.message
                        if (message != null && message.isNotEmpty()) {
                            when (message) {
                                "User not found" -> global.errorDialog(
                                    resources.getString(R.string.usernotfound),
                                    this
                                )

                                "Invalid PIN" -> global.errorDialog(
                                    resources.getString(R.string.invalidpin),
                                    this
                                )

                                "Unable to Login" -> global.errorDialog(
                                    resources.getString(
                                        R.string.unabletologin
                                    ), this
                                )

                                "Invalid User Access" -> global.errorDialog(
                                    resources.getString(
                                        R.string.invaliduseraccess
                                    ), this
                                )

                                "Invalid Params" -> global.errorDialog(
                                    resources.getString(
                                        R.string.invalidparams
                                    ), this
                                )

                                else -> global.errorDialog(
                                    message,
                                    this
                                )
                            }
                            global.addAnalytics(
                                "LoginFailed",
                                this.applicationContext,
                                "Pin Phone Login: $message",
                                et_mobile.text.toString()
                            )
                        }
                    }
                }
            } else {
                global.errorDialog(
                    resources.getString(R.string.errorincontactingserver),
                    this
                )
            }

        }
    }

    /**
     * Sends global.apikey to the settings endpoint; it is called only after the login success
     * branch has stored the new key. On status "1" the response object is turned back into JSON
     * with Gson, saved under "response" in appPref, parsed for storeData and then read again from
     * appPref by CheckSiteSelected. A status other than "1", a missing status and a null response
     * each close the dialog and show an error.
     */
    fun callSettingsApi() {
        val apikey = global.apikey
        jsonSetting.put("apiKey", apikey)
        viewModel.CallSettings(jsonSetting.toString()).observe(
            this
        ) { response ->
            if (response != null) {
                if (response.status != null) {
                    if (response.status == "1") {
                        // Gson throws on NaN or Infinity unless special floating-point values are
                        // allowed, so this builder writes them as literal tokens such as Infinity.
                        val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()
                        val json: JSONObject?
                        val responseJson = gson.toJson(response)
                        val responseText = responseJson.toString()
                        // non-finite values are stored as a large number
                        val storedJson = responseText.replace("Infinity", "999999")
                        // CheckSiteSelected parses this stored string later, so it must be written
                        // before storeData and CheckSiteSelected run.
                        Global.appPref.edit()
                            .putString("response", storedJson).apply()
                        json = JSONObject(storedJson)
                        storeData(json)
                        CheckSiteSelected()
                    } else {
                        dismissAlertDialog()
                        global.errorDialog(
                            resources.getString(R.string.settingsFailed),
                            this
                        )
                        global.addAnalytics(
                            "Loginappsettings",
                            this.applicationContext,
                            "Status 0",
                            "Pinphone login page"
                        )
                    }
                } else {
                    dismissAlertDialog()
                    global.errorDialog(
                        resources.getString(R.string.settingsFailed),
                        this
                    )
                }

            } else {
                dismissAlertDialog()
                global.errorDialog(
                    resources.getString(R.string.errorincontactingserver),
                    this
                )
            }

        }
    }

    /**
     * Updates the text of the current progress dialog; does nothing when no dialog exists, and any
     * exception is only printed.
     */
    fun changeDialog(msg: String) {
        try {
            dialog?.setMessage(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when dialog is null; exceptions from dismiss are printed, not rethrown, so
     * error paths can call it without checking the dialog's state.
     */
    fun dismissAlertDialog() {
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates a new cancelable progress dialog on each call and replaces the field; the message is
     * set afterwards through changeDialog.
     */
    fun loadDialog() {
        try {
            dialog = ProgressDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT)
            dialog!!.isIndeterminate = false
            dialog!!.setCancelable(true)
            dialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the login body. username is the mobile number or the email, depending on the form; pin
     * is read from the field; deviceId is the token fetched in registerUser.
     */
    fun setLoginValues(username: String) {
        val pin = et_pin?.text.toString()
        jsonObject.put("username", username)
        jsonObject.put("pin", pin)
        jsonObject.put("overwrite", "1")
        jsonObject.put("deviceId", regid)
    }

    /**
     * The first argument applies to the email form, its submit button and the login-by-mobile
     * link; the second applies to the mobile form, its button and the login-by-email link. So
     * showViews(VISIBILE, GONE) shows the email form with a link back to mobile. The PIN is
     * cleared on each switch.
     */
    fun showViews(emailvisibility: Int, ismobilevisibility: Int) {
        et_pin?.text?.clear()
        llemaillogin.visibility = emailvisibility
        tvloginusingmobile.visibility = emailvisibility
        btnemailsubmit.visibility = emailvisibility
        llmobilelogin.visibility = ismobilevisibility
        tvloginusingemail.visibility = ismobilevisibility
        btnphonesubmit.visibility = ismobilevisibility
    }

    /**
     * Routes a user who already has an API key. With no stored Site, usertype "true" leads to
     * SiteList and anything else to MultiSiteDashboard. With a Site, the role stored for
     * global.siteId decides: "true" leads to DashboardIssuer, and any other value leads to
     * NewDashboard after the role is written to usertype. Each target starts in a cleared task.
     */
    fun activityTransition() {
        if (loginprefs!!.getString("Site", "nil") == "nil") {
            Log.i("sitesidpin", "1")
            if (Global.loginPref.getString("usertype", "") == "true") {
                val i = Intent(this, SiteList::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                overridePendingTransition(R.anim.closefrom, R.anim.closeto)
            } else {
                val i = Intent(this, MultiSiteDashboard::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                overridePendingTransition(R.anim.closefrom, R.anim.closeto)
            }

        } else {
            val userPerm = Global.trakdDB.getcurrentuserPerm(global.siteId)
            Log.i("sitesidpin", "3")
            var editor: SharedPreferences.Editor
            // The empty check comes first, so a site with no stored role falls through to
            // NewDashboard instead of reaching the non-null assertion.
            if (!userPerm.isEmpty() && userPerm["isissuer"]!!.matches("true".toRegex())) {
                editor = loginprefs!!.edit()
                editor.putString("usertype", "true").commit()
                finish()
                val i = Intent(this, DashboardIssuer::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                overridePendingTransition(R.anim.closefrom, R.anim.closeto)
            } else {
                Log.i("sitesidpin", "4")
                finish()
                editor = loginprefs!!.edit()
                editor.putString("usertype", userPerm["isissuer"]).commit()
                val i = Intent(this, NewDashboard::class.java)
                // The incoming extra "openSettins" is forwarded under the key "opensettings",
                // defaulting to "false" when there are no extras or the key is absent.
                if (bundle != null) {
                    i.putExtra("opensettings", bundle!!.getString("openSettins", "false"))
                } else {
                    i.putExtra("opensettings", "false")
                }
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                overridePendingTransition(R.anim.closefrom, R.anim.closeto)
            }
        }
    }

    /**
     * Rewrites the site-related tables from a settings response. Sites are always replaced. Issue
     * settings are saved only when the array is non-empty, so an empty one leaves the previous
     * value in appPref. Departments are always cleared and are re-inserted only when present. Site
     * groups are replaced only when the array exists and is non-empty.
     */
    open fun storeData(response: JSONObject) {
        Global.trakdDB.deleteAllSites()
        val sites = response.optJSONArray("sites")
        Global.trakdDB.insertSitenew(sites)
        val issueSettings = response.optJSONArray("issue-settings")
        if (issueSettings.length() > 0) Global.appPref.edit()
            .putString("issueSettings", issueSettings.toString()).commit()


        val departments = response.optJSONArray("departments")

        if (departments.length() > 0) {
            Global.trakdDB.deleteAllDepartment()
            Global.trakdDB.insertDepartmentsnew(departments, global)
        } else {
            try {
                // On the empty path a failed delete is printed and ignored.
                Global.trakdDB.deleteAllDepartment()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        try {
            if (response.optJSONArray("siteGroups") !== null && response.optJSONArray("siteGroups").length() > 0) {
                val enterpriseAssociated: JSONArray
                enterpriseAssociated = response.optJSONArray("siteGroups")
                Global.trakdDB.deleteSiteGroups()
                Global.trakdDB.insertAllSitegroups(enterpriseAssociated)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Chooses the first screen after a fresh login. With a stored Site it goes straight to
     * NewDashboard. Otherwise it counts the user's site ids. With exactly one, the role decides
     * between opening MultiSiteDashboard and pinning that site and loading its settings. With zero
     * or several, SiteList opens when CheckifUserIssuer("true") reports true, and
     * MultiSiteDashboard opens otherwise.
     */
    fun CheckSiteSelected() {
        if (loginprefs?.getString("Site", "nil") == "nil") {
            try {
                val siteIds = Global.trakdDB.getcurrentuserSiteIds()
                // callSettingsApi wrote the "response" string; if it is empty, JSONObject throws
                // JSONException, which is caught below and leaves the user on this screen.
                val response = JSONObject(Global.appPref.getString("response", ""))
                if (siteIds.length() == 1) {

                    // Worked case: a single site whose role is "viewer" opens MultiSiteDashboard
                    // without storing Site, while a role of "true", "false" or "" stores that site
                    // id under Site and continues in LoadSettings.
                    val userPerm = Global.trakdDB.getcurrentuserPerm(siteIds.optString(0))
                    try {

                        if (userPerm.size != 0) {

                            if (userPerm["isissuer"] == "fieldviewer" || userPerm["isissuer"] == "siteadmin" || userPerm["isissuer"] == "siteadminfielduser"
                                || userPerm["isissuer"] == "viewer"
                            ) {
                                dismissAlertDialog()
                                val i = Intent(this, MultiSiteDashboard::class.java)
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(i)
                                overridePendingTransition(R.anim.closefrom, R.anim.closeto)
                            } else {
                                val editor = loginprefs!!.edit()
                                editor.putString("Site", siteIds.getString(0)).commit()
                                LoadSettings(siteIds.getString(0), response)
                            }
                        } else {
                            // When the single site has no role row, only a toast is shown and no
                            // screen is opened.
                            Toast.makeText(applicationContext, "User Not Found", Toast.LENGTH_SHORT).show()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    if (Global.trakdDB.CheckifUserIssuer("true")) {
                        val i = Intent(this, SiteList::class.java)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(i)
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto)
                    } else {

                        val i = Intent(this, MultiSiteDashboard::class.java)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(i)
                        overridePendingTransition(R.anim.closefrom, R.anim.closeto)

                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            val i = Intent(this, NewDashboard::class.java)
            if (bundle != null) {
                i.putExtra("opensettings", bundle!!.getString("openSettins", "false"))
            } else {
                i.putExtra("opensettings", "false")
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(i)
            overridePendingTransition(R.anim.closefrom, R.anim.closeto)
        }
    }

    /**
     * Turns each site's permission list into one role row in Global.trakdDB. For each site, the
     * ids are scanned into four flags, calculaterPerms reduces them to one role string, and a row
     * is inserted only when at least one of the ids 3, 4, 6 or 7 was seen. Any exception for a
     * site is swallowed and the loop moves on, so a malformed entry skips only that site.
     */
    open fun loaduserSiteperms(sitepermissions: List<SitePermission>, userid: String) {
        var i = 0
        while (i < sitepermissions.size) {
            try {
                var isissuer = false
                var fielduser = false
                var viewer = false
                var siteadmin = false
                var perms_detected = false
                var j = 0
                // Permission ids are scanned in list order; id 6 makes the site an issuer with
                // role "true" whatever its place in the list.
                while (j < sitepermissions[i].permissions.size) {
                    if (sitepermissions[i].permissions[j]._id == 6) {
                        perms_detected = true
                        isissuer = true
                        // Issuerdashboard is set in loginPref as soon as any site grants id 6 and
                        // is never set back to false here.
                        Global.loginPref.edit().putBoolean("Issuerdashboard", true).commit()
                    } else if (sitepermissions[i].permissions[j]._id == 4) {
                        perms_detected = true
                        fielduser = true
                    } else if (sitepermissions[i].permissions[j]._id == 3) {
                        perms_detected = true
                        viewer = true
                    } else if (sitepermissions[i].permissions[j]._id == 7) {
                        perms_detected = true
                        siteadmin = true
                    }
                    j++
                }
                // Example: ids [4, 3] set fielduser and viewer, so finalperm is "fieldviewer"; ids
                // [7] give "siteadmin".
                val finalperm = calculaterPerms(isissuer, fielduser, viewer, siteadmin)
                if (sitepermissions[i].permissions != null && sitepermissions[i].permissions.size > 0) {
                    if (perms_detected) {
                        val fields: HashMap<String, String> = HashMap()
                        fields["userid"] = userid
                        fields["siteid"] = sitepermissions[i]._id
                        fields["permissions"] = finalperm
                        fields["name"] = "Alex Sample"
                        // Department lists and access flags are stored as their toString text,
                        // with one pair of columns per role.
                        fields["alldeptaccess"] = sitepermissions[i].accessAllDept.toString()+""
                        fields["departments"] = sitepermissions[i].departments.toString()+""

                        fields["alldeptaccessviewer"] = sitepermissions[i].viewer_accessAllDept.toString()+""
                        fields["departmentsviewer"] = sitepermissions[i].viewer_departments.toString()+""

                        fields["siteAdminDepartments"] = sitepermissions[i].siteAdmin_departments.toString()+""
                        fields["alldeptsiteadmin"] = sitepermissions[i].siteAdmin_accessAllDept.toString()+""

                        // combinedDepts holds the departments that apply to finalperm, as computed
                        // by combineDepartments.
                        val combined = combineDepartments(finalperm,sitepermissions[i].departments,sitepermissions[i].viewer_departments,sitepermissions[i].siteAdmin_departments)
                        fields["combinedDepts"] = combined.toString()+""


                        Global.trakdDB.insertUserperm(fields)
                    }
                }
            } catch (e: Exception) {
            }
            i++
        }
    }


    /**
     * Builds the department list for a role. "fieldviewer" joins the field-user and viewer
     * departments, and "siteadminfielduser" joins the field-user and site-admin departments, both
     * through a HashSet, so duplicates drop out and order is not kept: ["A","B"] and ["B","C"]
     * give three entries in any order. "viewer", "siteadmin" and "false" each copy one list;
     * "true" and "" give an empty array.
     */
    fun combineDepartments(finalperm:String,fielduserdepartments: List<String>, viewerdepartments: List<*>, sitedamindepartments: List<*>): JSONArray {
        val combinedSet: MutableSet<String> = HashSet()
        var combinedArray: JSONArray = JSONArray()

        if (finalperm == "fieldviewer") {
            for (i in fielduserdepartments) {
                combinedSet.add(i)
            }
            for (i in viewerdepartments) {
                // Elements of the untyped lists are cast to String; a non-string element throws
                // ClassCastException, which the catch in loaduserSiteperms absorbs.
                combinedSet.add(i as String)
            }
            for (s in combinedSet) {
                combinedArray.put(s)
            }
        }else if(finalperm == "viewer"){
            combinedArray = JSONArray(viewerdepartments)
        }else if(finalperm == "siteadminfielduser"){
            for (i in fielduserdepartments) {
                combinedSet.add(i)
            }
            for (i in sitedamindepartments) {
                combinedSet.add(i as String)
            }
            for (s in combinedSet) {
                combinedArray.put(s)
            }
        }else if(finalperm == "siteadmin"){
            combinedArray = JSONArray(sitedamindepartments)
        }else if(finalperm == "false"){
            combinedArray = JSONArray(fielduserdepartments)
        }

        return combinedArray
    }

    /**
     * Reduces four flags to one role string, with issuer taking precedence over site admin and
     * site admin over viewer. Issuer gives "true". Site admin gives "siteadminfielduser" with
     * field user and "siteadmin" without. Viewer gives "fieldviewer" or "viewer" the same way.
     * Field user alone gives "false", and no flags give "". Example: siteadmin and viewer both
     * true yield "siteadmin".
     */
    fun calculaterPerms(isissuer: Boolean, fielduser: Boolean, viewer: Boolean, siteadmin: Boolean): String {
        var finalperm = ""

        if (isissuer) finalperm = "true"
        else {
            if (siteadmin) {
                if (fielduser) finalperm = "siteadminfielduser"
                else finalperm = "siteadmin"

                // isSiteAdmin is written to loginPref whenever a site-admin role is computed, in
                // addition to the returned value.
                Global.loginPref.edit().putString("isSiteAdmin", "true").commit()
            } else if (viewer) {
                if (fielduser) finalperm = "fieldviewer"
                else finalperm = "viewer"
            } else {
                if (fielduser) finalperm = "false"
                else finalperm = ""
            }
        }

        return finalperm
    }

    /**
     * Validates the active form, opens the progress dialog and gets the Firebase token. When a
     * token is present and the network is up, it fills the login body and calls the login API.
     * Validation stops at the first failure: an empty mobile number or email, then an empty PIN,
     * then, in email mode, a malformed address. The edit texts are looked up here because
     * validateMobile reads them.
     */
    fun registerUser(ismobileoremail: Int) {
        dismissAlertDialog()
        var registered_id = ""
        et_mobile = findViewById(R.id.etMob)
        val et_m = et_mobile.text.toString()
        et_email = findViewById(R.id.etemail)
        val et_e = et_email.text.toString()

        if (!validateMobile(ismobileoremail)) return
        if (!validatePin()) return
        if (ismobileoremail == 1 && !isValidEmail(et_email.text.toString())) {
            Toast.makeText(applicationContext,resources.getString((R.string.enteremailaddress)),
                Toast.LENGTH_SHORT).show()
            return
        }
        try {
            loadDialog()
            changeDialog(resources.getString(R.string.logginin) + " ...")
        } catch (e: Exception) {
        }

        try {
            // A thrown exception is recorded in registered_id and analytics; a null token without
            // an exception is handled by the regid == null branch below.
            regid = FirebaseInstanceId.getInstance().token
            registered_id = "Device registered, registration ID=" + regid
        } catch (e: Exception) {
            global.addAnalytics("FirebaseRegistration", this.applicationContext, "Error :" + e.message, "Pinphone login page")
            registered_id = "Error :" + e.message
        }

        if (registered_id.contains("error")) {
            global.addAnalytics("FirebaseRegistration", this.applicationContext, "Error :" + registered_id, "Pinphone login page post")
            dismissAlertDialog()
            global.errorDialog(
                resources.getString(R.string.errorincontactingserver),
                this
            )
        } else if (regid == null) {
            global.addAnalytics("FirebaseRegistration", this.applicationContext, "Error : regid = null", "Pinphone login page post")
            dismissAlertDialog()
            global.errorDialog(
                resources.getString(R.string.nointernet),
                this
            )

        } else {

            // Mode 0 sends the mobile field as username and mode 1 sends the email field.
            if (ismobileoremail == 0) setLoginValues(et_m)
            if (ismobileoremail == 1) setLoginValues(et_e)

            // The login call is made only when checkForInternet reports a connection; otherwise
            // checkForInternet has already shown its own error dialog.
            if (checkForInternet()) {
                callLoginApi()
            }
        }
    }

    /**
     * Collects CAMERA and WRITE_EXTERNAL_STORAGE when they are not yet granted. If nothing is
     * missing, registration goes ahead at once. If some are missing and at least one of them has
     * no rationale to show, a dialog lists their labels and its OK button starts the system
     * request; otherwise the request starts directly. In both request cases registration resumes
     * in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun CheckPermissions(ismobileoremail: Int) {
        val permissionsNeeded = ArrayList<String>()
        val permissionsList = ArrayList<String>()

        if (!addPermission(permissionsList, android.Manifest.permission.CAMERA)) permissionsNeeded.add(resources.getString(R.string.readcamera))
        if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) permissionsNeeded.add(
            resources.getString(R.string.writedata)
        )

        if (permissionsList.size > 0) {
            if (permissionsNeeded.size > 0) {

                // Example: with both permissions missing and no rationale, the message is
                // app_name, grantaccess and the camera label, then a comma and the storage label.
                var message = resources.getString(R.string.app_name) + " " + resources.getString(R.string.grantaccess) + " " + permissionsNeeded[0]
                for (i in 1 until permissionsNeeded.size) message = message + ", " + permissionsNeeded[i]
                showMessageOKCancel(message,
                    DialogInterface.OnClickListener { dialog, which ->
                        requestPermissions(
                            permissionsList.toTypedArray(),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
                        )
                    })
                return
            }
            requestPermissions(
                permissionsList.toTypedArray(),
                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
            )
            return
        }
        registerUser(ismobileoremail)
    }

    /**
     * Both permissions default to granted and the reported results then overwrite them, so a
     * permission granted earlier and absent from this request still counts as granted.
     * Registration resumes with the mode saved in isemailorphonenumber only when both are granted;
     * a denial leaves the user on the form.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS -> {
                val perms = HashMap<String, Int>()

                perms[android.Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] =
                    PackageManager.PERMISSION_GRANTED

                for (i in permissions.indices) perms[permissions[i]] = grantResults[i]
                if (perms[android.Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED) {
                    if (perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED) {
                        registerUser(isemailorphonenumber)
                    }
                }
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    /**
     * Hands the settings response for the chosen site to SettingsLoader; only a true result closes
     * the dialog and moves on, and a false result leaves this screen as it is.
     */
    fun LoadSettings(siteid: String, response: JSONObject) {

        val settingsLoader = SettingsLoader()
        if (settingsLoader.processAppSettings(siteid, this, response, false, "pinphone")) {
            dismissAlertDialog()
            activityTransition1()
        }

    }

    /**
     * Opens the dashboard for the site now in global.siteId once settings have loaded, finishing
     * this activity first. Role "true" opens DashboardIssuer on the existing task. "false",
     * "fieldviewer", "siteadmin", "siteadminfielduser" and "viewer" open NewDashboard in a cleared
     * task with loadApi set. Any other role shows a not-found toast, and no stored role opens
     * nothing.
     */
    fun activityTransition1() {
        finish()

        val userid = Global.loginPref.getString("userid", "")
        val userPerm = Global.trakdDB.getcurrentuserPerm(global.siteId)
        try {

            if (userPerm.size != 0) {

                if (userPerm["isissuer"] == "true") {
                    val i = Intent(this, DashboardIssuer::class.java)
                    startActivity(i)
                } else if (userPerm["isissuer"] == "false" || userPerm["isissuer"] == "fieldviewer" || userPerm["isissuer"] == "siteadmin" || userPerm["isissuer"] == "siteadminfielduser"
                    || userPerm["isissuer"] == "viewer"
                ) {
                    val i = Intent(this, NewDashboard::class.java)
                    if (bundle != null) {
                        i.putExtra("opensettings", bundle!!.getString("openSettins", "false"))
                    } else {
                        i.putExtra("opensettings", "false")
                    }
                    i.putExtra("loadApi", true)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(i)
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto)
                } else {
                    Toast.makeText(applicationContext, resources.getString(R.string.usernotfound),
                        Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Adds the permission to the list when it is not granted, and in that case returns false when
     * no rationale should be shown. Granted permissions, and missing ones with a rationale, return
     * true. CheckPermissions uses a false result to add the permission's label to its explanatory
     * message.
     */
    private fun addPermission(permissionsList: MutableList<String>, permission: String):
            Boolean {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission)

            if (!shouldShowRequestPermissionRationale(permission)) return false
        }
        return true
    }

    /**
     * Shows the no-connection dialog when offline and returns whether a network is available.
     */
    fun checkForInternet(): Boolean {
        if (!global.isNetworkAvailable()) {
            global.errorDialog(
                resources.getString(R.string.Nointernetconnection),
                this
            )
        }

        return global.isNetworkAvailable()
    }

    /**
     * Cancel only closes the dialog, so no permission request is made and registration does not
     * start.
     */
    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(resources.getString(R.string.ok), okListener)
            .setNegativeButton(resources.getString(R.string.cancel), null)
            .create()
            .show()
    }

    /**
     * Checks only that the active field is non-blank: the mobile field in mode 0 and the email
     * field in any other mode. A blank field gets the error background and focus; a filled one is
     * reset to the normal colour, which clears an earlier error mark.
     */
    private fun validateMobile(ismobileoremail: Int): Boolean {
        if (ismobileoremail == 0) {
            // The trim predicate drops spaces and control characters at both ends, so "   " counts
            // as empty.
            if (et_mobile.text.toString().trim { it <= ' ' }.isEmpty()) {
                et_mobile.setBackgroundDrawable(resources.getDrawable(R.drawable.errbg))
                requestFocus(et_mobile)
                return false
            } else {
                et_mobile.setBackgroundColor(resources.getColor(R.color.opawhite))
            }
            return true
        } else {

            if (et_email.text.toString().trim { it <= ' ' }.isEmpty()) {
                et_email.setBackgroundDrawable(resources.getDrawable(R.drawable.errbg))
                requestFocus(et_email)
                return false
            } else {
                et_email.setBackgroundColor(resources.getColor(R.color.opawhite))
            }
            return true

        }

    }

    fun isValidEmail(target: CharSequence?): Boolean {

        return if (target == null) {

            false

        } else {

            android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()

        }

    }

    /**
     * Applies the same blank check and error marking as validateMobile to the PIN field.
     */
    private fun validatePin(): Boolean {
        if (et_pin?.text.toString().trim { it <= ' ' }.isEmpty()) {
            et_pin?.setBackgroundDrawable(resources.getDrawable(R.drawable.errbg))
            et_pin?.let { requestFocus(it) }
            return false
        } else {
            et_pin?.setBackgroundColor(resources.getColor(R.color.opawhite))
        }

        return true
    }

    /**
     * The soft keyboard is forced open only when the view actually took focus.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }
    }


}
