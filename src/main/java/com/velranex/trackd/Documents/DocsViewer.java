/*
 * Shows one document passed in the Intent extras and can start a quiz attempt for it. Links whose
 * extension is png, jpg, jpeg or gif load through Picasso into the ImageView; any other link is
 * URL-encoded and handed to SupportMethods.loadDocumentNew with the WebView. onCreate records a
 * start time, and onDestroy posts the viewing duration to the viewed-document endpoint, but only
 * when the "viewedby" extra parsed. A non-empty quizReportTypeId extra shows a quiz button;
 * confirming its dialog calls the attempt endpoint and, on success, replaces this screen with
 * NewChecklist. Any 401 response logs an analytics event and deletes all records through Global.
 */
package com.velranex.trackd.Documents;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocsViewer extends AppCompatActivity {

    WebView webView;
    /**
     * startTime is set once in onCreate and endTime in loadApi; their difference is the viewing
     * time that gets reported.
     */
    long startTime, endTime;
    Global global;

    ProgressBar pb;
    String documentId, versionId;
    /**
     * Used only as a gate for the viewing report; it stays null when the "viewedby" extra is
     * missing or not valid JSON, and then onDestroy sends nothing.
     */
    JSONArray viewedBy;
    ImageView iview;
    /**
     * Filled in onCreate; the extension test matches against this array's JSON text, not element
     * by element.
     */
    JSONArray imgeExtensions = new JSONArray();

    Toolbar toolbar;
    TextView menuSelected;

    // Quiz implementation
    Button btn_take_quiz;
    RelativeLayout rellaylistener;
    /**
     * Becomes true only when a quizReportTypeId extra exists and is not an empty string.
     */
    Boolean isChecklistDoc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docs_viewer);
        imgeExtensions.put("png");
        imgeExtensions.put("jpg");
        imgeExtensions.put("jpeg");
        imgeExtensions.put("gif");
        setupToolbar();
        Point size;
        Display display = this.getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        // The viewing duration is measured from here, after the layout and toolbar are set up.
        startTime = System.currentTimeMillis();
        documentId = getIntent().getExtras().getString("documentId");
        versionId = getIntent().getExtras().getString("versionId");

        global = new Global(this);
        pb = (ProgressBar) findViewById(R.id.mLoadingViewer);
        webView = (WebView) findViewById(R.id.wv);

        btn_take_quiz = (Button) findViewById(R.id.btn_take_quiz);
        if (getIntent().getExtras().containsKey("quizReportTypeId") && !getIntent().getExtras().getString("quizReportTypeId").equals("")) {
            isChecklistDoc = true;
        }

        // A parse failure is caught and only logged, which leaves viewedBy null and turns off the
        // duration report.
        try {
            viewedBy = new JSONArray(getIntent().getExtras().getString("viewedby"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = getIntent().getExtras().getString("link");
        // The query string is dropped first so its contents cannot be read as the extension, e.g.
        // "…/manual.pdf?sig=1" gives the path "…/manual.pdf".
        String path = url.split("\\?")[0];
        // Takes the text after the last dot, so "…/manual.pdf" gives "pdf". With no dot,
        // lastIndexOf returns -1 and the whole path becomes the extension.
        String extension = path.substring(path.lastIndexOf(".") + 1);
        iview = (ImageView) findViewById(R.id.iv);
        // For images the spinner is hidden by the Picasso callbacks; for the web path it is hidden
        // right away.
        pb.setVisibility(View.VISIBLE);
        // The test is case-sensitive: "jpg" takes the image path, while "JPG" goes to the WebView.
        if (imgeExtensions.toString().contains(extension)) {
            iview.setVisibility(View.VISIBLE);
            Picasso.with(this).load(getIntent().getExtras().getString("link")).fit().into(iview, new Callback() {
                @Override
                public void onSuccess() {
                    pb.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    pb.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Error in loading picture", Toast.LENGTH_SHORT).show();
                }
            });
        } else {

            pb.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            // The whole link is URL-encoded before loadDocumentNew receives it.
            SupportMethods.loadDocumentNew(URLEncoder.encode(getIntent().getExtras().getString("link")), webView, this);
        }


        // Load Items
        if (isChecklistDoc) {
            btn_take_quiz.setVisibility(View.VISIBLE);
        }

        // Load Listeners
        btn_take_quiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting is blocked only when allowUserToSubmit is present and false; if the
                // key is missing, the confirmation dialog opens.
                if (getIntent().getExtras().containsKey("allowUserToSubmit") && !getIntent().getExtras().getBoolean("allowUserToSubmit")) {
                    Toast.makeText(getApplicationContext(), "You don't have permissions to submit this " + Global.globalization("Checklist") + ". Please contact your Super Admin.", Toast.LENGTH_SHORT).show();
                } else {
                    takeQuizAlert();
                }
            }
        });

    }

    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(com.pazoinc.app.R.id.toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);                   // Setting toolbar as the ActionBar with setSupportActionBar() call

        // The title string's format placeholder is filled with the globalized word for "document".
        getSupportActionBar().setTitle(String.format(getResources().getString(R.string.document_viewer), Global.globalization("document")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    /**
     * The toolbar's Up arrow (android.R.id.home) closes the activity, the same as the back button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly without calling super; the report is still sent in
        // onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Because the report is sent from onDestroy, it also fires when checklistNavigation
        // finishes this activity to open the quiz.
        super.onDestroy();
        if (viewedBy != null)
            loadApi();
    }

    /**
     * Builds and sends the viewing report. The duration is truncated to whole seconds, e.g. 95,400
     * ms gives 95.
     */
    void loadApi() {
        Long duration;
        endTime = System.currentTimeMillis();
        duration = endTime - startTime;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", global.getApikey());
            jsonObject.put("siteId", global.getSiteId());
            jsonObject.put("documentId", documentId);
            jsonObject.put("versionId", versionId);
            jsonObject.put("duration", TimeUnit.MILLISECONDS.toSeconds(duration));
            jsonObject.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A successful response is not acted on, since the status is read but never used. Both
        // failure callbacks treat 401 as lost credentials and clear the stored records.
        AsyncRequestHandler.getInstance().makeRequest(jsonObject, Global.formatLink(Global.vieweddocument), this, new RequestListener() {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject json) {
                String status = json.optString("status");
            }

            @Override
            public void onFailure(int code, Header[] headerse, JSONObject json) {
                if (code == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get documents", "Files page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }

            @Override
            public void onFailureThrowable(int code, Header[] headers, String s, Throwable throwable) {
                if (code == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get documents", "Files page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground while this screen is visible; onPause reverses it.
        Global.setAppStateForeground(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);

    }


    // Operator external quiz implementation
    void takeQuizAlert() {
        // The dialog cannot be dismissed by tapping outside it, so the user must choose Submit or
        // Cancel.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Warning!");
        alertDialogBuilder.setMessage(String.format(getResources().getString(R.string.takequizpopup)));
        alertDialogBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Only the Submit button starts an attempt; Cancel just closes the dialog.
                callAttemptDocumentQuizApi();
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    void callAttemptDocumentQuizApi() {
        // A loading dialog is shown for the request. Each callback dismisses it: optString returns
        // "" rather than null for a missing status, so the success branch always reaches the
        // dismiss.
        global.loadDialog(this, false);
        global.changeDialog("Attempting Quiz.. Please wait");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", global.getApikey());
            jsonObject.put("siteId", global.getSiteId());
            jsonObject.put("documentId", documentId);
            jsonObject.put("versionId", versionId);
            // Unlike the viewing report, this request carries no duration.
            jsonObject.put("time",Global.getCurrTimeFormat(Global.svtimeFormat2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(jsonObject, Global.formatLink(Global.attemptDocumentQuiz), this, new RequestListener() {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject json) {
                String status = json.optString("status");
                if (status != null) {
                    global.dismissAlertDialog();
                    // matches requires the whole status to be exactly "1". Any other value,
                    // including an empty one, shows the server's "msg" as a toast.
                    if (status.matches("1")) {
                        JSONObject attemptObject = json.optJSONObject("attempt");
                        // The attempt's "_id" is passed on so NewChecklist works against this
                        // attempt.
                        String attemptId = attemptObject.optString("_id");
                        checklistNavigation(attemptId);
                    } else {
                        Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headerse, JSONObject json) {
                global.dismissAlertDialog();
                if (code == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get documents", "Files page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }

            @Override
            public void onFailureThrowable(int code, Header[] headers, String s, Throwable throwable) {
                global.dismissAlertDialog();
                if (code == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get documents", "Files page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }


    void checklistNavigation(String attemptId) {
        // This activity finishes before NewChecklist starts, so going back from the quiz does not
        // return to the document.
        finish();
        Intent i = new Intent(getApplicationContext(), NewChecklist.class);
        i.putExtra("documentId", this.documentId);
        i.putExtra("versionId", this.versionId);
        // The quiz-prefixed extras received by this screen are forwarded under the key names
        // NewChecklist reads.
        i.putExtra("scheduleId", getIntent().getExtras().getString("quizScheduleId"));
        i.putExtra("reportTypeId", getIntent().getExtras().getString("quizReportTypeId"));
        i.putExtra("departmentId", getIntent().getExtras().getString("quizDepartmentId"));
        // These extras are fixed values, not taken from the incoming Intent.
        i.putExtra("schedulename", "dummy Schedule Name");
        i.putExtra("isTwelveAM", "false");
        i.putExtra("showsubmit", "true");
        // Flags the checklist as a document quiz, as opposed to a scheduled one.
        i.putExtra("isDocumentChecklist", true);
        i.putExtra("quizDuration", getIntent().getExtras().getString("quizDuration"));
        i.putExtra("attemptId", attemptId);
        i.putExtra("quizTotalAttemptsAvailabel", getIntent().getExtras().getString("quizTotalAttemptsAvailabel"));
        i.putExtra("quizTotalTimesAttempted", getIntent().getExtras().getString("quizTotalTimesAttempted"));
        startActivity(i);
    }


    /**
     * Handles each navigation by loading the new URL in the same WebView and returning true, so
     * links stay inside the view.
     */
    public class AppWebViewClients extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
