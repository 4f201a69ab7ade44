/*
 * Shows how many recipients responded to, received or did not receive one message, and lets the
 * user open that message's attachment. onCreate reads the message id and attachment from the
 * launching intent and loads the local message row. It then calls getServerMsgs, which replaces
 * the stored per-user rows with the server's list before loadView fills the three counts; on a
 * failure other than 401, loadView uses whatever rows are already stored. Attachments go through
 * DownloadManager: the download id saved in the "AttachmentPref" preferences under "message_" plus
 * the file name is checked first, a new download is enqueued only when that id is unknown, and the
 * completion receiver saves the new id and opens the file. The field fileName, set by processUrl,
 * ties the lookup, the enqueue and the receiver together.
 */
package com.velranex.trackd.Messaging;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is kept in fields shared by the click handlers, the network callbacks and the download
 * receiver, so the order in which those callbacks run decides what each field holds.
 */
public class MessageStats extends AppCompatActivity {
    private TextView mTextMessage;
    Global global;
    /**
     * Holds the id returned by the most recent enqueue in downloadFile; the receiver gets its own
     * id from the broadcast instead.
     */
    private long refid;
    ImageView refAttach;
    /**
     * Message type from the local row; loadView branches on it, so it must be set before any
     * network callback can reach loadView.
     */
    String type;
    RelativeLayout layresponded,laydelivered,laynotdelivered,attachLayout;
    TextView tvresponded,tvdelivered,tvnotdelivered,tvrespondednumber,tvdeliverednumber,tvnotdeliverednumber;
    String messageid;
    String refAttachment;
    String packages;
    /**
     * Stays null until loadView loads it; getDelivered and getNotDelivered iterate it, so they
     * only work after loadView's first line has run.
     */
    ArrayList<HashMap<String,String>> messageUsers=null;
    BottomNavigationView navigation;
    private ViewPager viewPager;
    MenuItem prevMenuItem;
    Fragment respondedFragment, deliveredFragment, notDeliveredFragment;
    SharedPreferences sharedpreferences;
    ArrayList<Long> list = new ArrayList<>();
    /**
     * fileName is the attachment's last path segment including the leading slash, e.g.
     * "a/b/report.pdf" gives "/report.pdf" and the preference key "message_/report.pdf".
     */
    String fileName,appName,responded,delivered,notdelivered;
    DownloadManager downloadManager;
    Toolbar toolbar;
    ProgressBar loading_spinner;
    RelativeLayout rl_rellaylistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_stats);

        toolbar = findViewById(com.pazoinc.app.R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default home button is hidden; back navigation comes from the rellaylistener view in
        // the toolbar, wired at the end of onCreate.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        final TextView menuselect = findViewById(R.id.menuSelected);
        menuselect.setText(getResources().getString(R.string.responses));
        global = new Global(MessageStats.this);
        packages=global.getpackage(getApplicationContext());
        // This preference file maps "message_" plus a file name to the DownloadManager id of that
        // file's download.
        sharedpreferences = getSharedPreferences("AttachmentPref", Context.MODE_PRIVATE);
        tvresponded = findViewById(R.id.tvresponded);
        tvdelivered = findViewById(R.id.tvdelivered);
        tvnotdelivered = findViewById(R.id.tvnotdelivered);

        tvrespondednumber = findViewById(R.id.tvrespondednumber);
        tvdeliverednumber = findViewById(R.id.tvdeliverednumber);
        tvnotdeliverednumber = findViewById(R.id.tvnotdeliverednumber);

        tvrespondednumber.setTypeface(global.typefacenormal);
        tvdeliverednumber.setTypeface(global.typefacenormal);
        tvnotdeliverednumber.setTypeface(global.typefacenormal);

        mTextMessage = findViewById(R.id.tvquestion);
        attachLayout = findViewById(R.id.attachLayout);
        refAttach = findViewById(R.id.refAttach);
        layresponded=findViewById(R.id.layresponded);
        laydelivered=findViewById(R.id.laydelivered);
        laynotdelivered=findViewById(R.id.laynotdelivered);
        loading_spinner = findViewById(R.id.loading_spinner);
        // getExtras() is null when the activity is started without extras, so the caller must
        // always supply "messageid".
        messageid=getIntent().getExtras().getString("messageid");
        Global.loginPref.edit().putString("messageid",messageid).commit();
        // Stores the attachment under a per-message key, e.g. message "42" gives "42_attachment";
        // commit writes synchronously before the lookups below.
        Global.loginPref.edit().putString(messageid+"_attachment",getIntent().getExtras().getString("attachment")).commit();
        ArrayList<HashMap<String,String>> messageArray=global.trakdDB.getMessageDetails(messageid);
        respondedFragment = new RespondedFragment();
        deliveredFragment = new DeliveredFragment();
        notDeliveredFragment = new NotDeliveredFragment();

        // Exactly one local row is expected; with none or several the activity finishes. finish()
        // does not return from onCreate, so the setup below still runs.
        if(messageArray.size()==1){

            type=messageArray.get(0).get("type");
            mTextMessage.setText(messageArray.get(0).get("label"));
            refAttachment=getIntent().getExtras().getString("attachment");

            // A null or empty attachment hides the attachment panel; INVISIBLE keeps its space in
            // the layout, unlike GONE.
            if(refAttachment != null && !refAttachment.isEmpty()){
                attachLayout.setVisibility(View.VISIBLE);
            }
            else
                attachLayout.setVisibility(View.INVISIBLE);
            // The counts stay empty until this request's callback reaches loadView.
            getServerMsgs();

        }else{
            finish();
        }
        // The responded panel starts highlighted to match the fragment placed in the frame just
        // below.
        tvrespondednumber.setTextColor(getResources().getColor(R.color.statsselector));
        tvresponded.setTextColor(getResources().getColor(R.color.statsselector));
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(com.pazoinc.app.R.id.frameLayout, respondedFragment);
        transaction.commit();

        // Each panel listener colours its own two texts with statsselector and the other four with
        // offWhite, then replaces the frame content with one of the three fragment instances
        // created above, which are reused on every tap.
        layresponded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tvrespondednumber.setTextColor(getResources().getColor(R.color.statsselector));
                tvresponded.setTextColor(getResources().getColor(R.color.statsselector));
                tvdeliverednumber.setTextColor(getResources().getColor(R.color.offWhite));
                tvdelivered.setTextColor(getResources().getColor(R.color.offWhite));
                tvnotdeliverednumber.setTextColor(getResources().getColor(R.color.offWhite));
                tvnotdelivered.setTextColor(getResources().getColor(R.color.offWhite));

                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(com.pazoinc.app.R.id.frameLayout, respondedFragment);
                transaction.commit();
            }
        });

        laydelivered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tvrespondednumber.setTextColor(getResources().getColor(R.color.offWhite));
                tvresponded.setTextColor(getResources().getColor(R.color.offWhite));
                tvdeliverednumber.setTextColor(getResources().getColor(R.color.statsselector));
                tvdelivered.setTextColor(getResources().getColor(R.color.statsselector));
                tvnotdeliverednumber.setTextColor(getResources().getColor(R.color.offWhite));
                tvnotdelivered.setTextColor(getResources().getColor(R.color.offWhite));
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(com.pazoinc.app.R.id.frameLayout, deliveredFragment);
                transaction.commit();

            }
        });
        laynotdelivered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvrespondednumber.setTextColor(getResources().getColor(R.color.offWhite));
                tvresponded.setTextColor(getResources().getColor(R.color.offWhite));
                tvdeliverednumber.setTextColor(getResources().getColor(R.color.offWhite));
                tvdelivered.setTextColor(getResources().getColor(R.color.offWhite));
                tvnotdeliverednumber.setTextColor(getResources().getColor(R.color.statsselector));
                tvnotdelivered.setTextColor(getResources().getColor(R.color.statsselector));
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(com.pazoinc.app.R.id.frameLayout, notDeliveredFragment);
                transaction.commit();
            }
        });
        // Registered once here and unregistered in onDestroy.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                downloadMainAttachment();
            }
        });

        // This toolbar view acts as the back button because the default home button is hidden.
        rl_rellaylistener = toolbar.findViewById(R.id.rellaylistener);// for back press

        rl_rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The extension is the text after the last dot; with no dot, lastIndexOf gives -1, so the
     * whole string is used. For "Report.XLSX" the value is "xlsx", which passes the check.
     * Spreadsheet attachments ask the server for a response link when online; offline they show a
     * toast and fall back to the original attachment, which may already be downloaded.
     */
    void downloadMainAttachment(){

        String fileExtension = refAttachment.substring(refAttachment.lastIndexOf(".")+1);
        String value = Uri.encode(fileExtension);
        value = value.toLowerCase();
        if (value.contains("xls")||value.contains("xlsx")||value.contains("xla")||value.contains("xlb")||value.contains("xlc")||value.contains("xld")||value.contains("xll")){
            if (global.isNetworkAvailable()){
                getExcelLink();
            }
            else{
                Toast.makeText(MessageStats.this,getResources().getString(R.string.Nointernetconnection),Toast.LENGTH_LONG).show();
                downloadAttachment(refAttachment);
            }

        }
        else {
            downloadAttachment(refAttachment);
        }
    }
    /**
     * Sends apiKey and messageId. Status "1" with a non-blank link downloads that link; status "1"
     * with a blank link, or status "0", downloads the original attachment. Any other status only
     * hides the spinner.
     */
    void getExcelLink(){
        loading_spinner.setVisibility(View.VISIBLE);
        JSONObject messageDetails = new JSONObject();

        try {
            messageDetails.put("apiKey", global.getApikey());
            messageDetails.put("messageId", messageid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(messageDetails, Global.formatLink(Global.getExcelResponse), MessageStats.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject serverResponse) {
                try {
                    // The spinner call is wrapped so an exception from the view cannot stop the
                    // response handling below.
                    loading_spinner.setVisibility(View.GONE);
                }catch (Exception e){

                }

                // optString returns an empty string rather than null for a missing key, so a
                // missing status matches neither "1" nor "0" and nothing is downloaded.
                String status = serverResponse.optString("status");
                if (status != null){
                    if (status.matches("1")){
                        if (serverResponse.optString("excelResponselink").trim().length()>0){
                            // The old copy must be removed first: processUrl looks up the saved id
                            // by file name, and a still-successful earlier download under the same
                            // name would be opened instead of fetching the new link.
                            deleteExistingXcel(MessageStats.this,serverResponse.optString("excelResponselink"));
                                downloadAttachment(serverResponse.optString("excelResponselink"));
                        }else {
                            downloadAttachment(refAttachment);
                        }
                    }else if (status.matches("0")){
                        downloadAttachment(refAttachment);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {

                try {
                    loading_spinner.setVisibility(View.GONE);
                }catch (Exception e){

                }
                // Here a 401 is only logged; getServerMsgs also deletes all records on a 401.
                if(statusCode==401){
                    global.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials archive excel responses","Logout");
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                try {
                    loading_spinner.setVisibility(View.GONE);
                }catch (Exception e){

                }
                if(statusCode==401){
                    global.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials archive excel responses","Logout");
                }
            }
        });
    }

    /**
     * The receiver registered in onCreate catches the completion broadcast of a download that
     * processUrl may enqueue, and stores the id and opens the file.
     */
    void downloadAttachment(String attachment){
        processUrl(attachment);
    }

    /**
     * The file name is derived the same way as in processUrl, so the key matches the one the
     * receiver wrote. A missing key gives id 1, and the query for that id decides what is deleted.
     */
    private void deleteExistingXcel(Context context, String mainAttachment) {
        String filename ="";
        if (mainAttachment.contains("/"))
            filename = mainAttachment.substring(mainAttachment.lastIndexOf("/"));
        Long downloadId = sharedpreferences.getLong("message_"+filename,1);


        DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor c = downloadManager.query(query);
        // moveToFirst is false when DownloadManager has no download with that id, so nothing is
        // deleted.
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

            if (status == DownloadManager.STATUS_SUCCESSFUL && fileUri != null) {
                Uri uri = Uri.parse(fileUri);
                // Only file-scheme local URIs are deleted together with their key; for any other
                // scheme both the file and the key are kept.
                if ("file".equals(uri.getScheme())) {

                    File file = new File(uri.getPath());
                    file.delete();

                    // remove key
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.remove("message_"+filename);
                    editor.apply();
                }

            }
        }
        // The cursor is closed whether or not a row was found.
        c.close();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports the foreground state to Global on every resume, paired with the background call
        // in onPause.
        Global.setAppStateForeground(MessageStats.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(MessageStats.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(onComplete);
    }


    /**
     * Joins the label and number with a space and parses the result as HTML, so markup in either
     * argument is rendered, e.g. "Delivered" and "5" give "Delivered 5".
     */
    public Spanned generateTabMenuItem(String menuItem, String number) {
        return Html.fromHtml(menuItem + " " + number);
    }

    public Spanned generateNotDeliveredMenuItem(String menuItem,String number) {
        return Html.fromHtml(menuItem+" "+number);
    }


    /**
     * Counts users whose answered or delivered flag is exactly "true", so an answer also counts as
     * a delivery. Every row must have answered, delivered and read values, because matches is
     * called on each one. Each match also looks up the user's name, though only the count is
     * returned.
     */
    public int getDelivered(String messageid) {

        ArrayList<Answers> answersDelivered = new ArrayList<>();
        for (HashMap<String, String> messageUser : messageUsers) {
            if (messageUser.get("answered").matches("true") || messageUser.get("delivered").matches("true")) { //answered

                Answers answers = new Answers();
                answers.setUsername(global.trakdDB.getUsersname(messageUser.get("userid")));

                if (messageUser.get("read").matches("true"))
                    answers.setRead("true");
                else if (messageUser.get("read").matches("true"))
                    answers.setRead("false");
                answersDelivered.add(answers);
            }

        }
        return answersDelivered.size();
    }

    /**
     * Counts users whose delivered, read and answered values are all exactly "false". A row with
     * delivered "false", read "true" and answered "false" is in neither this count nor
     * getDelivered's.
     */
    public int getNotDelivered(String messageid) {
        ArrayList<Answers> answersNotDelivered = new ArrayList<>();
        for (HashMap<String, String> messageUser : messageUsers) {
            if (messageUser.get("delivered").matches("false") && messageUser.get("read").matches("false")
                    && messageUser.get("answered").matches("false")) {
                Answers answers = new Answers();
                answers.setUsername(global.trakdDB.getUsersname(messageUser.get("userid")));
                answersNotDelivered.add(answers);
            }

        }
        return answersNotDelivered.size();

    }

    /**
     * On a completed download, saves the broadcast's id under the current fileName, then runs the
     * same lookup as processUrl with that id so the file opens at once.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        public void onReceive(Context ctxt, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // The id defaults to 0 when the extra is absent.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // Set the message seen ref download id
                sharedpreferences=getSharedPreferences("AttachmentPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // The key uses fileName as it stands now, i.e. the value set by the latest
                // processUrl call, not necessarily the file that just finished.
                editor.putLong("message_"+fileName, downloadId);
                editor.commit();
                // refAttachment is passed so that, if the id is unknown to DownloadManager, the
                // fallback downloads the original attachment.
                openDownloadedAttachment1(getApplicationContext(),downloadId,refAttachment);
                // downloadId is a long, so Java boxes it and calls remove(Object), removing a
                // matching value rather than an index.
                list.remove(downloadId);
            } else{
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.AttachmentDownloadFailed), Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * Sets fileName from the last "/" onward, looks up the saved id (default 1) and passes it on.
     * If the attachment has no "/", fileName keeps its earlier value.
     */
    public void processUrl(String attachment) {
        appName = getResources().getString(R.string.app_name);
        downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        // list is cleared on every call.
        list.clear();

        if (attachment.contains("/")) {
            fileName = attachment.substring(attachment.lastIndexOf("/"));
        }
        // Pass download id to get download info

        openDownloadedAttachment1(MessageStats.this, Long.valueOf(sharedpreferences.getLong("message_" + fileName, 1)),attachment);
    }

    /**
     * The long argument is a DownloadManager id, not a URI. There are three outcomes: a successful
     * download with a local URI is opened; a found download that is not successful has its key
     * removed and a toast shown; an unknown id starts a new download when the network is
     * available.
     */
    private void openDownloadedAttachment1(final Context context, final long attachmentUri,String refAttachment) {

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(attachmentUri);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            final String fileUri = c.getString(columnIndex);
            columnIndex = c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE);
            String mimeType = c.getString(columnIndex);

            // A download that is still pending or running also takes the else branch, so its key
            // is removed and the unsuccessful toast is shown.
            if (status == DownloadManager.STATUS_SUCCESSFUL && fileUri != null) {

                Uri newUri = Uri.parse(fileUri);
                openDownloadedAttachment(context, Uri.parse(fileUri), mimeType);
            }
            else{
                // Removing the key makes the next lookup fall back to the default id.
                sharedpreferences.edit().remove("message_" +fileName).apply();
                Toast.makeText(MessageStats.this,getResources().getString(R.string.Downloadunsuccessful),Toast.LENGTH_SHORT).show();
            }

        } else {
            if (global.isNetworkAvailable()){
                downloadFile(refAttachment);
            }
            else{
                Toast.makeText(MessageStats.this,getResources().getString(R.string.NoNetworkAvailable),Toast.LENGTH_SHORT).show();
            }

        }
        c.close();
    }

    /**
     * The download goes to the public Downloads folder as the app name followed by fileName, e.g.
     * "/report.pdf", which places it in a subfolder named after the app.
     */
    public void downloadFile(String attachment) {

        Boolean usingDm = false;
        try {
            if (attachment != null && attachment.contains("http")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.DownloadingAttachment), Toast.LENGTH_SHORT).show();
                Uri downloadUri = Uri.parse(attachment);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                // The download may use Wi-Fi or mobile data, but not while roaming.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                // The MIME type comes from the URL's extension and is null when the extension is
                // unknown.
                request.setMimeType(getMimeType(downloadUri.toString()));
                request.setTitle(fileName);
                request.setDescription("Downloading " + fileName);
                request.setVisibleInDownloadsUi(true);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + fileName);
                // The id is not saved here; the receiver saves it to the preferences once the
                // download completes.
                refid = downloadManager.enqueue(request);
            }
            usingDm = true;

        } catch (Exception e) {
            e.printStackTrace();
            usingDm = false;


        } finally {
            if (!usingDm) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.attachmentcouldnotbedownloaded), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * file-scheme URIs are turned into content URIs through FileProvider, using packages as the
     * authority; getUriForFile throws IllegalArgumentException if no provider with that authority
     * covers the file's folder. Other URIs are passed through unchanged.
     */
    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(MessageStats.this, packages, file);
            }

            loadIntent(attachmentUri, attachmentMimeType);
        }
    }

    /**
     * The read-permission flag lets the viewer app read the content URI; if no app handles the
     * type, a toast is shown instead.
     */
    public void loadIntent(Uri contentUri, final String attachmentMimeType) {
        Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
        openAttachmentIntent.setDataAndType(contentUri, attachmentMimeType);
        openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(openAttachmentIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MessageStats.this,getResources().getString(R.string.Unabletoopenthefile),Toast.LENGTH_LONG).show();
        }
    }

    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * On status "1" the stored users for this message are deleted and replaced with the server's
     * list, then loadView runs. On failure, a 401 logs and deletes all records without loading
     * counts; any other failure shows counts from the local rows.
     */
    void getServerMsgs(){

        loading_spinner.setVisibility(View.VISIBLE);
        JSONObject messageDetails = new JSONObject();
        JSONArray messageID = new JSONArray();

        try {
            messageDetails.put("apiKey", global.getApikey());
            messageDetails.put("messageId", messageid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(messageDetails, Global.formatLink(Global.getresponses), MessageStats.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject serverResponse) {

                String status = serverResponse.optString("status");

                if (status != null) {
                    if (status.matches("1")) {
                        // Deleting before inserting keeps the stored rows identical to the server
                        // list, with no duplicates from earlier loads.
                        global.trakdDB.deleteMsgusersByMsgId(messageid);
                        JSONArray users = serverResponse.optJSONObject("message").optJSONArray("users");
                        global.trakdDB.insertMessageUsersSingleMessage(users,messageid);

                        loadView();

                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {

                try {
                    loading_spinner.setVisibility(View.GONE);
                }catch (Exception e){

                }

                if(statusCode==401){
                    global.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials get responses","MessageStats page");
                    global.deleteAllRecords(getApplicationContext());
                }
                else{
                    loadView();
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                try {
                    loading_spinner.setVisibility(View.GONE);
                }catch (Exception e){

                }
                if(statusCode==401){
                    global.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials get responses","MessageStats page");
                    global.deleteAllRecords(getApplicationContext());
                }
                else{
                    loadView();
                }
            }
        });

    }

    /**
     * Reloads messageUsers first, because getDelivered and getNotDelivered below depend on it. For
     * type "message", the responded count is the number of users with at least one comment row;
     * for any other type it is the number of rows from getAnswered.
     */
    public void loadView(){
        messageUsers=global.trakdDB.getAllMessageUsers(messageid);
        if(type.matches("message")){

            ArrayList<Answers> answerList=new ArrayList<>();

            for (HashMap<String, String> messageUser : messageUsers) {
                // Only the first comment row per user is used.
                ArrayList<HashMap<String, String>> array =global.trakdDB.getCommentUserById(messageid,messageUser.get("userid"));
                if (array.size() > 0) {

                    Answers answers = new Answers();
                    JSONObject response=null;
                    try {
                        // If the stored response is not valid JSON, the label is empty but the
                        // user is still counted as having responded.
                        response = new JSONObject(array.get(0).get("response"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(response!=null) {

                        answers.setLabel(response.optString("values"));
                    } else
                        answers.setLabel("");
                    answers.setUsername(global.trakdDB.getUsersname(messageUser.get("userid")));
                    answers.setTime(array.get(0).get("commenttime"));
                    answers.setAnswertype(Global.answerTypeText);
                    answerList.add(answers);

                }
            }
            // Appending "" turns the count into a String, so setText shows it as text rather than
            // treating the int as a resource id.
            tvrespondednumber.setText(answerList.size()+"");
        }
        else { //already responded

            ArrayList<HashMap<String, String>> answersResponded = global.trakdDB.getAnswered(messageid);
            tvrespondednumber.setText(answersResponded.size() + "");

        }
        tvdeliverednumber.setText(getDelivered(messageid)+"");
        tvnotdeliverednumber.setText(getNotDelivered(messageid)+"");
        try {
            // The spinner is hidden only after all three counts are set.
            loading_spinner.setVisibility(View.GONE);
        }catch (Exception e){

        }
    }

}
