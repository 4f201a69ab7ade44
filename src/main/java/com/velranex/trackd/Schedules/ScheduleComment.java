/*
 * Shows the review comments of one report and lets the user add new ones. onCreate needs a
 * "reportId" extra and picks the site to query. A notification for another site first goes through
 * ChangeDialog, which saves the site, re-parses the cached settings on a worker thread with
 * SettingsLoader and then calls back into checkNetwork. checkNetwork calls loadReportApi, and a
 * successful response is passed to loadComments, which rebuilds the list and its adapter. A new
 * comment is stored in the local database by addcomment and appended to the same list through
 * updateCommentAdapter.
 */
package com.velranex.trackd.Schedules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Adapter.ChecklistCommentListAdapter;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleComment extends AppCompatActivity {


    /**
     * Required extra: it is sent as the "reportId" request parameter and stored as "reportid" with
     * each locally added comment.
     */
    String reportId;

    ProgressDialog loaddialog;

    Global global;
    /**
     * Set only when the "fromnotification" extra is exactly the string "true"; together with
     * siteIdfromNotification it decides whether a site switch is offered.
     */
    boolean fromnotification = false;
    Toolbar toolbar;
    SharedPreferences loginprefs;

    TextView tv_menuselected;

    SwipeRefreshLayout srl;

    ListView chatlv;

    EditText etcomment;

    LinearLayout ll_sendcommentlayout, ll_imagelayout;

    RelativeLayout acceptLayout, rlconvwindow, rl_converselayout;

    ImageView imsendmsg, im_checklisticon;

    Bundle extras;

    String siteid, issueStatus;

    /**
     * Site carried by the notification extra "siteid"; it is compared with Global.getSiteIdnew()
     * to choose between loading at once and asking to switch.
     */
    String siteIdfromNotification;

    ChecklistCommentListAdapter commentListAdapter;

    /**
     * Backing list shared with commentListAdapter, so in-place changes need only
     * notifyDataSetChanged. It stays null until loadComments or the first added comment creates
     * it.
     */
    ArrayList<com.velranex.trackd.DataModels.Comment> comment;

    /**
     * Toggled by alpha rather than visibility: 1 while loadReportApi waits for the server, 0 once
     * any callback runs or when offline.
     */
    private ProgressBar mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_comment);
        global = new Global(this);
        // Must run before the title is set below, because setupToolbar assigns tv_menuselected; it
        // also needs global, created on the line above, for the bold typeface.
        setupToolbar();
        srl = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        imsendmsg = (ImageView) findViewById(R.id.sendcomment);
        etcomment = (EditText) findViewById(R.id.editText);
        im_checklisticon = (ImageView) findViewById(R.id.im_checklisticon);
        chatlv = (ListView) findViewById(R.id.chat_list_view);
        rlconvwindow = (RelativeLayout) findViewById(R.id.conversewindow);
        rl_converselayout = (RelativeLayout) findViewById(R.id.coverselayout);
        mLoadingView = (ProgressBar) this.findViewById(R.id.loading_spinner);
        extras = getIntent().getExtras();
        tv_menuselected.setText(getResources().getString(R.string.reviewcomments));
        if (extras.getString("fromnotification") != null && extras.getString("fromnotification").equals("true")) {
            fromnotification = true;
        } else {
            fromnotification = false;
        }
        // Without a report id nothing can be loaded, so the activity closes and returns before any
        // listener is attached or request made.
        if (extras.getString("reportId") != null) {
            reportId = extras.getString("reportId");

        } else {
            finish();
            return;
        }

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped right away; progress is shown through mLoadingView
                // while the request runs.
                checkNetwork();
                srl.setRefreshing(false);
            }
        });

        imsendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trim is used only for this check, so whitespace-only text is rejected but
                // accepted text is stored and shown untrimmed.
                if (etcomment.getText().toString().trim().length() > 0) {
                    // addcomment reads etcomment, so it must run before the field is cleared
                    // below.
                    addcomment();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The comment is already in the local database at this point; the service is
                    // only started when a network is available.
                    if (global.isNetworkAvailable()) {
                        Global.StartServiceAccordingly(ScheduleComment.this);
                    }
                    etcomment.setText("");
                } else {
                    Toast.makeText(ScheduleComment.this, "Enter a Comment", Toast.LENGTH_SHORT).show();
                }


            }
        });

        im_checklisticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        siteIdfromNotification = extras.getString("siteid");
        // Example: a notification for site B while the current site is A sets siteidfrommultisite
        // to B and defers loading until the user confirms and settings succeed; if both are A, it
        // loads at once.
        if (siteIdfromNotification != null && fromnotification) {

            if (Global.getSiteIdnew().equals(siteIdfromNotification)) {
                Global.siteidfrommultisite = Global.getSiteIdnew();
                checkNetwork();

            } else {
                Global.siteidfrommultisite = siteIdfromNotification;
                ChangeDialog(siteIdfromNotification);
            }

        } else {
            // Normal launch or no notification site: the request uses the current site.
            Global.siteidfrommultisite = Global.getSiteIdnew();
            checkNetwork();
        }

    }

    /**
     * Cancel only closes the dialog. siteidfrommultisite already holds the notification's site,
     * and no load is started from here.
     */
    public void ChangeDialog(final String siteid) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleComment.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(String.format(getResources().getString(R.string.thisissuebelongstoanothersite),
                Global.globalization("Checklist"), Global.globalization("site")));
        builder.setPositiveButton(getResources().getString(R.string.ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // commit() writes the new "Site" synchronously, before settings are
                        // reprocessed for it.
                        loginprefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                        loginprefs.edit().putString("Site", siteid).commit();
                        dialog.dismiss();
                        // Shown before the worker starts. LoadSettings dismisses it once settings
                        // are processed, and changeAppSettings when they can't be read.
                        loadDialog(ScheduleComment.this, false);
                        // Settings parsing runs off the UI thread; results reach the UI only
                        // through runOnUiThread in LoadSettings or dismissLoadDialog.
                        new Thread(new Runnable() {
                            public void run() {
                                changeAppSettings(siteid);
                            }
                        }).start();

                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    void changeAppSettings(String toSiteId) {
        try {
            // Re-parses the cached settings response. An empty cache gives a JSONException, which
            // is printed; either failure closes the loading dialog.
            JSONObject appSettingsResponse = new JSONObject(Global.appPref.getString("response", ""));
            LoadSettings(toSiteId, appSettingsResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            dismissLoadDialog();
        } catch (NullPointerException e) {
            dismissLoadDialog();
        }
    }

    /**
     * Posts to the UI thread because it is called from the worker thread. Any exception, including
     * a null loaddialog, is swallowed.
     */
    private void dismissLoadDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    loaddialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Runs on the worker thread; processAppSettings receives this activity, the parsed response,
     * the flag true and the tag "Schedulescomment". Only a true result closes the dialog and
     * reloads comments.
     */
    public void LoadSettings(final String siteid, final JSONObject response) {
        SettingsLoader settingsloader = new SettingsLoader();
        Boolean is_success = settingsloader.processAppSettings(siteid, ScheduleComment.this,
                response, true, "Schedulescomment");

        if (is_success) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        loaddialog.dismiss();
                    } catch (Exception e) {
                    }
                    // Runs on the UI thread here because checkNetwork changes mLoadingView and
                    // shows toasts.
                    checkNetwork();
                }
            });

        }
    }

    /**
     * Each call replaces the loaddialog field, so dismiss calls reach only the most recent dialog.
     * The message uses the globalized word for "site".
     */
    public void loadDialog(Activity activity, Boolean cancelable) {
        loaddialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        loaddialog.setIndeterminate(false);
        loaddialog.setCancelable(cancelable);
        loaddialog.setMessage("Loading " + Global.globalization("site") + " Settings...");
        loaddialog.show();
    }

    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        LinearLayout back = (LinearLayout) findViewById(R.id.ll_backButton);
        tv_menuselected = (TextView) findViewById(R.id.menuSelected);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_menuselected.setTypeface(global.typefacebold);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is a string, hence the parse. Only the first press goes to
        // onBackPressed; held-key repeats and other keys fall through to super.
        if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly without other back handling.
        finish();
    }

    public void checkNetwork() {
        // Hides the spinner first so the offline path leaves none showing; loadReportApi shows it
        // again.
        mLoadingView.setAlpha(0);
        if (global.isNetworkAvailable()) {
            loadReportApi();

        } else {
            Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT)
                    .show();

        }
    }

    static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 805;


    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
    }


    /**
     * Posts siteId (Global.siteidfrommultisite, always assigned in onCreate or ChangeDialog before
     * this runs), the API key and reportId to the getReportByid endpoint.
     */
    public void loadReportApi() {
        mLoadingView.setAlpha(1);
        JSONObject params = new JSONObject();
        try {
            params.put("siteId", Global.siteidfrommultisite);
            params.put("apiKey", global.getApikey());
            params.put("reportId", reportId);

        } catch (JSONException e) {
            // A put failure is only printed; the request still goes out with the keys added so
            // far.
            e.printStackTrace();
        }
        Log.i("commentsparams", "" + params);
        // make the asychronous request using the request handler
        AsyncRequestHandler.getInstance().makeRequest(params,
                Global.formatLink(Global.getReportByid), this,
                new RequestListener() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        mLoadingView.setAlpha(0);
                        // matches() needs the whole string to match, so only exactly "1" loads
                        // comments and exactly "0" shows the error toast; any other status does
                        // nothing.
                        String status = response.optString("status");
                        if (status != null) {
                            if (status.matches("1")) {
                                JSONArray reportArr = new JSONArray();
                                reportArr = response.optJSONArray("report");
                                JSONObject param = new JSONObject();
                                // Only the first report object is read; its "reviews" array
                                // becomes the comment list.
                                JSONObject item = reportArr.optJSONObject(0);
                                ArrayList<HashMap<String, String>> reportData = new ArrayList<>();
                                if (reportData.size() > 0) {
                                    tv_menuselected.setText(reportData.get(0).get("checklistname"));
                                }
                                JSONArray historyArr = item.optJSONArray("reviews");
                                loadComments(historyArr);

                            } else if (status.matches("0")) {
                                Toast.makeText(ScheduleComment.this,
                                        getResources().getString(R.string.error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          JSONObject errorResponse) {
                        mLoadingView.setAlpha(0);
                        // A 401 logs a logout analytics event and deletes all stored records
                        // instead of showing an error; every other status shows the server-error
                        // dialog.
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials in reports api", "Schedule comments page");
                            global.deleteAllRecords(getApplicationContext());
                            return;
                        } else {
                            global.errorDialog(getResources().getString(R.string.errorincontactingserver), ScheduleComment.this);
                        }

                    }

                    @Override
                    public void onFailureThrowable(int statusCode,
                                                   Header[] headers, String responseBody,
                                                   Throwable error) {
                        mLoadingView.setAlpha(0);
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials in reports api", "Schedule comments page");
                            global.deleteAllRecords(getApplicationContext());
                            return;
                        } else {
                            global.errorDialog(getResources().getString(R.string.errorincontactingserver), ScheduleComment.this);
                        }
                    }


                });
    }

    /**
     * Adds the comment locally only: a database row with a random UUID, report id, text, type
     * "string" and a transaction id, plus a display item labelled "Me" with the current time.
     */
    public void addcomment() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", UUID.randomUUID().toString());
        map.put("reportid", reportId);
        map.put("comment", etcomment.getText().toString());
        map.put("type", "string");
        map.put("txnid", global.getTxnId());
        Global.trakdDB.insertcomment(map);
        com.velranex.trackd.DataModels.Comment c = new com.velranex.trackd.DataModels.Comment();
        c.setName("Me");
        // Uses the same two formats that loadComments uses for server times, so local and fetched
        // comments show and group the same way.
        c.settime(Global.getCurrTimeFormat(Global.mobtimeFormat2));
        c.setComment(etcomment.getText().toString());
        c.setType("string");
        c.setUserType("me");
        c.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));

        updateCommentAdapter(c);
    }


    /**
     * Appends one item, creating the list or adapter only when loadComments has not yet done so.
     * Example: after three reviews are loaded, sending one gives four items and only
     * notifyDataSetChanged runs.
     */
    public void updateCommentAdapter(com.velranex.trackd.DataModels.Comment comments) {
        try {
            if (comment != null) {
                comment.add(comments);

                if (commentListAdapter != null) {
                    commentListAdapter.notifyDataSetChanged();

                } else {
                    commentListAdapter = new ChecklistCommentListAdapter(this, comment);
                    chatlv.setAdapter(commentListAdapter);
                }
            } else {
                comment = new ArrayList<com.velranex.trackd.DataModels.Comment>();
                comment.add(comments);
                commentListAdapter = new ChecklistCommentListAdapter(this, comment);
                chatlv.setAdapter(commentListAdapter);
            }
        } catch (NullPointerException f) {
            f.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Foreground and background state is reported to Global in pairs, on resume and on pause.
        global.setAppStateForeground(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        global.setAppStateBackground(this);

    }

    public void loadComments(JSONArray historyarr) {
        // The list is rebuilt from scratch, and the adapter is replaced even with no reviews.
        comment = new ArrayList<com.velranex.trackd.DataModels.Comment>();
        // With an empty reviews array the loop is skipped, and an empty list is still bound below.
        if (historyarr.length() > 0) {
            for (int i = 0; i < historyarr.length(); i++) {
                JSONObject historyobject = new JSONObject();
                historyobject = historyarr.optJSONObject(i);
                com.velranex.trackd.DataModels.Comment c = new com.velranex.trackd.DataModels.Comment();
                // The contains check looks at the whole serialized object; the length check then
                // decides, so a missing or empty "comment" becomes "".
                if (historyobject.toString().contains("comment") && historyobject.optString("comment").length() > 0) {
                    c.setComment(historyobject.optString("comment"));

                } else {
                    c.setComment("");
                }
                c.setType("string");

                // Only the string "true" marks the user's own comment; a missing key gives "" and
                // is shown as "other".
                if (historyobject.optString("byMe").matches("true")) {
                    c.setUserType("me");
                } else {
                    c.setUserType("other");
                }
                JSONObject userobject = new JSONObject();
                userobject = historyobject.optJSONObject("user");
                // First and last names are joined with no separator, so "Ann" and "Lee" show as
                // "AnnLee".
                c.setName(userobject.optString("firstname") + userobject.optString("lastname"));
                // Server times are parsed with svtimeFormat1 and shown as mobtimeFormat2, with
                // mobtimeFormat5 used as the grouping date.
                c.settime(Global.convertTimeFormat(historyobject.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                c.setGroupdate(Global.convertTimeFormat(historyobject.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                comment.add(c);
            }

        }
        commentListAdapter = new ChecklistCommentListAdapter(this, comment);
        chatlv.setAdapter(commentListAdapter);
        // After the list is bound, any alert dialog Global is tracking is closed.
        global.dismissAlertDialog();
    }
}
