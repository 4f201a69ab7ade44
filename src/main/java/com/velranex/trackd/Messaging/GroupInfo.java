/*
 * Shows one message's details: its label, an optional reference attachment and the people it went
 * to. onCreate reads the message id and a comma-separated CC list from the launching intent. It
 * fills the label and attachment icon from the local message row, registers a download-complete
 * receiver, then calls getServerMsgs, whose response replaces the local recipient rows before
 * loadView builds the list. Tapping the attachment runs processUrl, which opens an earlier
 * download by the id saved in AttachmentPref or starts a new one. onComplete saves the finished id
 * under that same key and opens it, so one tap both downloads and displays the file.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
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

public class GroupInfo extends AppCompatActivity  {


    Global global;
    private TextView mTextMessage;
    RelativeLayout attachLayout;
    ImageView refAttach;
    TextView error;
    ProgressBar loading_spinner;

    /**
     * Attachment entries from the first question. Only entry 0's "values" string is used, kept as
     * refattachmentlink.
     */
    JSONArray refAttachment;
    String refattachmentlink,ccuserstr,messageid;
    DeliveredAdapter adapter;
    DownloadManager downloadManager;
    ArrayList<Long> list = new ArrayList<Long>();
    ListView listView;
    /**
     * fileName is shared by processUrl, downloadFile and onComplete, so the receiver always keys
     * the id under the file that was tapped last.
     */
    String type,fileName,appName;
    private long refid;
    Toolbar toolbar;
    RelativeLayout rl_rellaylistener;
    SharedPreferences sharedpreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_type_stats);

        toolbar = (Toolbar) findViewById(com.pazoinc.app.R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        TextView menuSelected = (TextView) findViewById(R.id.menuSelected);
        menuSelected.setText(String.format(getResources().getString(R.string.taskinfo), Global.globalization("Task")));

        listView = (ListView) findViewById(R.id.listView);

        global = new Global(GroupInfo.this);
        mTextMessage = (TextView) findViewById(R.id.tvquestion);
        attachLayout = (RelativeLayout)findViewById(R.id.attachLayout) ;
        refAttach = (ImageView)findViewById(R.id.refAttach) ;
        loading_spinner = (ProgressBar) findViewById(R.id.loading_spinner);
        error = (TextView) findViewById(R.id.error);
        error.setVisibility(View.GONE);
        // Both extras are read without checking getExtras() for null, so the launching intent must
        // carry a bundle. commit writes messageid to loginPref synchronously before onCreate goes
        // on.
        messageid = getIntent().getExtras().getString("messageid");
        ccuserstr = getIntent().getExtras().getString("ccusers");
        Global.loginPref.edit().putString("messageid", messageid).commit();

        ArrayList<HashMap<String,String>> trakdMessage = Global.trakdDB.getMessageDetails(messageid);

        // Label and attachment are filled only when the local database holds exactly one row for
        // this id; otherwise both views stay as inflated.
        if(trakdMessage.size()==1) {
            type =trakdMessage.get(0).get("type");
            mTextMessage.setText(trakdMessage.get(0).get("label"));

            String questions = trakdMessage.get(0).get("question");

            if(questions!=null) {

                try {
                    Log.e("asked question", questions);

                    // The question column holds a JSON array, and only its first object's
                    // refAttachment array is read. A parse error is just logged and leaves the
                    // attachment views as they were.
                    JSONArray jsonQuestions = new JSONArray(questions);
                    refAttachment = jsonQuestions.optJSONObject(0).optJSONArray("refAttachment");

                    if (refAttachment != null && refAttachment.length() != 0) {

                        refattachmentlink = refAttachment.optJSONObject(0).optString("values");
                        attachLayout.setVisibility(View.VISIBLE);



                        String mimeType = Global.getMimeType(refAttachment.optJSONObject(0).optString("values"));

                        // The icon is chosen by substring of the MIME type, and the first match
                        // wins. For example, "image/png" gets the image icon, "video/mp4" the
                        // video icon, "application/pdf" the PDF icon, and anything unmatched the
                        // generic document icon. A null or empty type keeps the layout's icon.
                        if (mimeType != null && !mimeType.isEmpty()) {
                            if (mimeType.contains("jpeg") || mimeType.contains("png") || mimeType.contains("jpg")) {
                                refAttach.setImageDrawable(getResources().getDrawable(R.drawable.images_ico));
                            } else if (mimeType.contains("mp4") || mimeType.contains("3gp")) {
                                refAttach.setImageDrawable(getResources().getDrawable(R.drawable.video_respond_ico));
                            } else if (mimeType.contains("pdf")) {
                                refAttach.setImageDrawable(getResources().getDrawable(R.drawable.pdf_ico));
                            } else if (mimeType.contains("xls") || mimeType.contains("xlsx")) {
                                refAttach.setImageDrawable(getResources().getDrawable(R.drawable.xl_ico));
                            }else{
                                refAttach.setImageDrawable(getResources().getDrawable(R.drawable.documents_ico));
                            }
                        }

                    }
                    else
                        attachLayout.setVisibility(View.INVISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
                attachLayout.setVisibility(View.INVISIBLE);
        }

        // Registered once here, before any tap's processUrl, so the completion broadcast for a
        // download it starts is received; onDestroy unregisters it.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                processUrl(refattachmentlink);

            }
        });

        rl_rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rl_rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Runs last, after the spinner, list and error views it updates have been bound.
        getServerMsgs();
    }



    /**
     * Preferences, app name and the download service are filled on every tap, and downloadFile and
     * onComplete need them set first. fileName is the link from its last slash on, e.g.
     * ".../files/plan.pdf" gives "/plan.pdf" and the key "message_/plan.pdf"; a link without a
     * slash keeps the previous fileName.
     */
    public void processUrl(String url)
    {
        sharedpreferences = getSharedPreferences("AttachmentPref", MODE_PRIVATE);
        appName = getResources().getString(R.string.app_name);
        downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        list.clear();
        if (url.contains("/")) {
            fileName = url.substring(url.lastIndexOf("/"));
        }
        // With nothing saved, the default 1 is passed on as the id to query. What that query
        // returns decides between opening the file, forgetting the key or downloading.
        Long link = sharedpreferences.getLong("message_" + fileName,1);
        openDownloadedAttachment(GroupInfo.this,link);
    }

    /**
     * When no row exists for the id, downloadFile starts a fetch. The cursor is closed after every
     * branch.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // A row that failed is forgotten, so the next tap fetches the file again; one still pending or
        // running opens nothing and starts no download.
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                sharedpreferences.edit().remove("message_" + fileName).apply();
            }
        }
        else
        {
            downloadFile();
        }
        cursor.close();
    }



    /**
     * A request is enqueued only when the link contains "http". Any other link does nothing and
     * shows no toast, because failed is cleared either way. An exception while building or
     * enqueuing the request leaves failed true, so the finally block shows the failure toast.
     */
    public void downloadFile() {

        boolean failed = true;
        try {
            if(refattachmentlink != null && refattachmentlink.contains("http")) {
                Toast.makeText(getApplicationContext(),"Downloading Attachment",Toast.LENGTH_SHORT).show();

                Uri uri = Uri.parse(refattachmentlink);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverRoaming(false);
                request.setMimeType(getMimeType(uri.toString()));
                request.setTitle(fileName);
                request.setDescription("Downloading " + fileName);
                request.setVisibleInDownloadsUi(true);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saves to Downloads under appName + fileName, e.g. "App" and "/plan.pdf" give
                // Downloads/App/plan.pdf.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + fileName);
                refid = downloadManager.enqueue(request);
            }
            failed = false;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (failed)
                Toast.makeText(getApplicationContext(),"Attachment could not be downloaded",Toast.LENGTH_SHORT).show();
        }

    }



    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                Uri contentUri = FileProvider.getUriForFile(GroupInfo.this, "com.velranex.trackd", file);
                loadIntent(contentUri,attachmentMimeType);
            } else {
                loadIntent(attachmentUri,attachmentMimeType);


            }
        }
    }



    public void loadIntent(Uri contentUri, final String attachmentMimeType)
    {
        Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
        openAttachmentIntent.setDataAndType(contentUri, attachmentMimeType);
        // Gives the chosen viewer read access to a FileProvider content URI, which it could not
        // open otherwise.
        openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(openAttachmentIntent);
        } catch (ActivityNotFoundException e) {

            // When no installed app handles the type, the user sees a toast instead of a crash.
            Toast.makeText(GroupInfo.this,
                    "Unable to open the file",
                    Toast.LENGTH_LONG).show();
        }
    }

    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Receives each completion broadcast that matches the filter registered in onCreate. The
     * finished id is saved under the key for the current fileName, then handed to
     * openDownloadedAttachment, which opens the file on success or removes the key again on
     * failure.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        public void onReceive(Context ctxt, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // The default 0 is used only when the broadcast carries no id.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                sharedpreferences = getSharedPreferences("AttachmentPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putLong("message_" + fileName, downloadId);
                editor.commit();
                openDownloadedAttachment(getApplicationContext(), downloadId);
                // A long argument cannot narrow to int, so Java picks remove(Object) with a boxed
                // Long, and this removes the entry by value.
                list.remove(downloadId);
            } else {
                Toast.makeText(getApplicationContext(),"Attachment Download Failed",Toast.LENGTH_SHORT).show();//not downloaded.
            }
        }
    };



    /**
     * Fetches the recipients for messageid from the server. On status "1", the local recipient
     * rows are replaced with the response's users before loadView reads them back; any other
     * status only hides the spinner. On failure, a 401 clears all local records through Global,
     * and any other code builds the list from the rows already stored.
     */
    void getServerMsgs() {

        loading_spinner.setVisibility(View.VISIBLE);

        JSONObject params = new JSONObject();
        JSONArray userArray = new JSONArray();

        try {

            params.put("apiKey",global.getApikey());
            params.put("messageId",messageid);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getresponses), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                loading_spinner.setVisibility(View.GONE);

                String status = response.optString("status");
                // matches needs the whole string to equal "1", so "10" or " 1" does not count.
                // optString returns an empty string, not null, when the key is absent.
                if(status!=null && status.matches("1")) {
                    global.trakdDB.deleteMsgusersByMsgId(messageid);
                    JSONObject serverMsg = response.optJSONObject("message");
                    JSONArray users = serverMsg.optJSONArray("users");
                    global.trakdDB.insertMessageUsersSingleMessage(users,messageid);
                    loadView();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                // Any exception while hiding the spinner is swallowed, so the status handling
                // below still runs.
                try {
                    loading_spinner.setVisibility(View.GONE);
                }catch (Exception e){}

                if(statusCode==401)
                    global.deleteAllRecords(getApplicationContext());
                else {
                    loadView();
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                try {
                    loading_spinner.setVisibility(View.GONE);
                }catch (Exception e){}

                if(statusCode==401)
                    global.deleteAllRecords(getApplicationContext());
                else {
                    loadView();
                }
            }
        });

    }

    /**
     * Builds the rows in order: database recipients first, tagged "Users", then CC names, tagged
     * "CC Users". A user id with no stored name shows the deleted-user string.
     */
    public void loadView(){

        ArrayList<Answers> usersAnswers = new ArrayList<>();

        ArrayList<HashMap<String,String>> users = Global.trakdDB.getAllMessageUsers(messageid);
        for(HashMap<String,String> hs : users)
        {
            Answers answer = new Answers();



            String username = Global.trakdDB.getUsersname(hs.get("userid"));
            if(username == null || username.isEmpty()) {

                username = getResources().getString(R.string.thisuserisdeleted);
            }

            answer.setUsername(username);
            answer.setIsccuser("Users");
            usersAnswers.add(answer);



        }

        if(ccuserstr!=null && !ccuserstr.isEmpty()) {
            // The CC list is split on commas and each piece trimmed, with blank pieces skipped:
            // "a, ,b" yields two rows, "a" and "b".
            String[] ccusers = ccuserstr.split(",");

            for(int i=0;i<ccusers.length;i++)
            {
                Answers answer = new Answers();
                if( ccusers[i].trim() != null && !ccusers[i].trim().isEmpty()) {
                    answer.setUsername(ccusers[i].trim());
                    answer.setIsccuser("CC Users");
                    usersAnswers.add(answer);
                }
            }
        }
        // An empty result shows the error text and leaves any earlier adapter in place.
        if(usersAnswers.size()==0)
            error.setVisibility(View.VISIBLE);
        else {
            adapter = new DeliveredAdapter(GroupInfo.this, usersAnswers, R.layout.info_row);
            listView.setAdapter(adapter);
        }
    }


    MenuItem prevMenuItem;
    private ViewPager viewPager;
    DeliveredFragment deliveredFragment;
    NotDeliveredFragment notDeliveredFragment;
    BottomNavigationView navigation;

    @Override
    protected void onResume() {
        super.onResume();
        // Reports foreground or background state to Global on each resume and pause.
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering the same instance stops
        // broadcasts from reaching the destroyed activity.
        unregisterReceiver(onComplete);
    }
}
