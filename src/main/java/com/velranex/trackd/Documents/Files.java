/*
 * Shows the documents of one section as a list and lets the user view each one in an in-app viewer
 * or download it. Entries come either from the local database for the section id passed in the
 * launching intent, or, when opened from the notification page, from a server fetch that clears
 * the stored sections and files and then reloads this section from the database on a background
 * thread. Both paths pass the list through filterFilesForExpiry before wrapping it in
 * Filesadapter. A download queues a DownloadManager request and records its id together with
 * documentId and versionId. The registered receiver reads that shared state on completion to
 * report the view to the server and hand the file to an external app.
 */
package com.velranex.trackd.Documents;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;
import com.velranex.trackd.Support.SupportMethods;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Files extends AppCompatActivity
{

    Toolbar toolbar;
    TextView tverrornetwork, sectionNameTv;
    ArrayList<filesmodel> fileslist;
    LinearLayout dummylayout;
    ListView lvfiles;
    Filesadapter fadapter;
    RelativeLayout rellaylistener;
    DownloadManager downloadManager;
    Global global;
    ProgressDialog loaddialog;
    SharedPreferences loginprefs,pref;
    long downloadID = 0;
    String fileName;
    int pos;
    JSONArray imgeExtensions=new JSONArray(); String documentId =null, versionId = null;

    /**
     * DownloadManager broadcasts completion for every download in the system, so the id comparison
     * limits the work to the download this screen enqueued. The receiver is registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver onDownloadComplete=new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
           // A broadcast without the extra yields -1, which does not match the initial downloadID
           // of 0, so nothing happens before a download has been queued here.
           long checkDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Only the latest enqueue is tracked. Starting a second download before the first
            // finishes overwrites downloadID, so the first one's completion is not acted on.
            if(downloadID == checkDownloadId){
                // These two ids are assigned only by the Download button, so the viewed report is
                // sent only for a download started from this screen.
                if(documentId != null && versionId != null){
                    loadViewedDocApi(documentId, versionId);
                }
                openFileDownloaded(downloadID);
                Toast.makeText(Files.this, "Download Completed", Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);

        imgeExtensions.put("png");imgeExtensions.put("jpg");imgeExtensions.put("jpeg"); imgeExtensions.put("gif");


        // Registering before the list loads means a completion that arrives at any time while the
        // activity exists is caught. It must stay paired with the unregister in onDestroy.
        registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        tverrornetwork = findViewById(R.id.tverrornetwork);
        sectionNameTv = findViewById(R.id.sectionNameTv);
        global = new Global(this);
        // Maps each capitalised file name to the DownloadManager id of its latest download.
        pref = global.savepref("documentDownloadedFiles");
        getSupportActionBar().setTitle(String.format(getResources().getString(R.string.doc),Global.globalization("documents")));
        // The launching intent must carry extras, including "sectionname" and "sectionid". A null
        // extras bundle would throw here and in LoadData.
        sectionNameTv.setText(getIntent().getExtras().getString("sectionname"));
        LoadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this matching unregister, the receiver would outlive the destroyed activity and
        // leak it.
        unregisterReceiver(onDownloadComplete);
    }

    Set<String> fileset, sectionset;
    SharedPreferences docsprefs;

    void LoadData() {
        docsprefs = getSharedPreferences("Docsprefs", Context.MODE_PRIVATE);
       fileset = new HashSet<>();
       sectionset = new HashSet<>();
        // The set returned by getStringSet must not be edited in place, so it is copied into a new
        // HashSet and the copy is written back.
        sectionset.addAll(docsprefs.getStringSet("sectionset", new HashSet<String>()));
        // Drops this section's id from the stored set and commits synchronously. For example,
        // stored {"4","7"} opened for section "4" leaves {"7"}.
        sectionset.remove(getIntent().getExtras().getString("sectionid"));
        docsprefs.edit().putStringSet("sectionset", sectionset).commit();
        fileset.addAll(docsprefs.getStringSet("fileset", new HashSet<String>()));
        lvfiles = findViewById(R.id.lvfiles);
        // The null check comes first, so an intent without "from" takes the local-database branch.
        if (getIntent().getExtras().getString("from") !=null &&getIntent().getExtras().getString("from").equals("notificationpage")) {
            JSONObject jsobj = new JSONObject();
            try {
                jsobj.put("apiKey", global.getApikey());
                jsobj.put("siteId", global.getSiteId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only credentials are sent. fileslist and the adapter are created later by savedata,
            // after a successful response.
            loadApi(jsobj);
        } else {
            fileslist = new ArrayList<>();
            // Reads the cached files for this section straight from the database, with no network
            // call.
            fileslist.addAll(global.trakdDB.getfiles(getIntent().getExtras().getString("sectionid")));

            filterFilesForExpiry();
            fadapter = new Filesadapter();
            lvfiles.setAdapter(fadapter);
        }
        // The position i indexes fileslist directly. This is valid because the adapter renders the
        // same list in the same order.
        lvfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                try {

                // The final path segment is used as the file name, with its first letter
                // uppercased. For example, ".../docs/report.pdf" becomes "Report.pdf". A link
                // ending in '/' gives an empty name, so substring(0,1) throws and the catch makes
                // the tap do nothing.
                final   String link=fileslist.get(i).getMaindoc();
                    fileName=link.substring(link.lastIndexOf('/') + 1);
                    fileName = fileName.substring(0, 1).toUpperCase() + fileName.substring(1);
                    pref.getLong(fileName, 1000000);

                    // Download-enabled files get a three-button dialog. Any other file opens
                    // directly in the in-app viewer.
                    if(fileslist.get(i).downloadEnabled) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Files.this);
                        builder.setTitle("Document");
                        //Setting message manually and performing action on button click
                        builder.setMessage("You have the option to download/View this file. Please choose.");

                        builder
                                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The notification stays visible while running and after
                                        // completion, and the download may use metered and roaming
                                        // networks.
                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link)).
                                                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).setTitle(fileslist.get(i).filename).setDescription("Downloading").setAllowedOverMetered(true).
                                                setAllowedOverRoaming(true);
                                        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                        // enqueue returns the id that the completion broadcast
                                        // will carry. Storing it in downloadID is what lets the
                                        // receiver recognise the download.
                                        downloadID = downloadManager.enqueue(request);
                                        // The key is the capitalised file name, so two documents
                                        // with the same name share one entry and the later
                                        // download's id replaces the earlier one.
                                        pref.edit().putLong(fileName, downloadID).apply();
                                        // Saved for the receiver, which reports the viewed
                                        // document once the download completes.
                                        documentId = fileslist.get(i).fileid;
                                        versionId = fileslist.get(i).versionid;
                                        dialog.dismiss();
                                    }
                                })

                                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //  Action for 'NO' Button
                                        dialog.dismiss();
                                    }
                                });

                        // "View" follows the same path as a file without downloads enabled.
                        builder.setNegativeButton("View", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openDoc(link, i);
                                dialog.dismiss();
                            }
                        });

                        //Creating dialog box
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }else{
                        openDoc(link, i);
                    }
                }catch (Exception ex){}
            }
        });
    }

    /**
     * Looks up the download by id and returns its DownloadManager status constant. It returns 0
     * when the manager no longer knows the id or reports an unlisted status. Only a successful
     * download is opened. The finally block closes the cursor on every return path.
     */
    public int openFileDownloaded(long enqueue) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(enqueue);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        try {
        // An empty cursor, for example after the download was removed from the manager, falls
        // through to return 0.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:

                    // Local URI and media type come from the manager's record, so the viewer app
                    // receives the type the server sent rather than one guessed from the name.
                    String downloadFileLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    String downloadFileMediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

                    openDownloadedAttachment(Uri.parse(downloadFileLocalUri), downloadFileMediaType);
                    return DownloadManager.STATUS_SUCCESSFUL;

                case DownloadManager.STATUS_PAUSED:
                    return DownloadManager.STATUS_PAUSED;
                case DownloadManager.STATUS_PENDING:
                    return DownloadManager.STATUS_PENDING;
                case DownloadManager.STATUS_RUNNING:
                    return DownloadManager.STATUS_RUNNING;
                case DownloadManager.STATUS_FAILED:
                    return DownloadManager.STATUS_FAILED;
            }

        }
        return 0;
        } finally {
            cursor.close();
        }
    }

    private void openDownloadedAttachment(final Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                final File file = new File(attachmentUri.getPath());
                final Uri contentUri = FileProvider.getUriForFile(this, getApplication().getPackageName(), file);
                openAttachment(contentUri, attachmentMimeType);
            } else {
                openAttachment(attachmentUri, attachmentMimeType);
            }
        }
    }

    /**
     * Starts an external viewer with no chooser. FLAG_GRANT_READ_URI_PERMISSION lets that app read
     * the content URI, and setFlags replaces any other flags. When no installed app handles the
     * type, a toast is shown instead.
     */
    private void openAttachment(Uri attachmentUri, String attachmentMimeType) {
        Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
        openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
        openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(openAttachmentIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Unable to open files", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports to the server that a document version was viewed, using a duration of 0 and the
     * current time. On status "1" it writes the returned document back into the database. A 401
     * from either failure callback clears all local records, and other failures are ignored.
     */
    void loadViewedDocApi(String documentId, String versionId) {
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("apiKey", global.getApikey());
            jsobj.put("siteId", global.getSiteId());
            jsobj.put("documentId", documentId);
            jsobj.put("versionId",versionId);
            jsobj.put("duration", 0);
            jsobj.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(jsobj,Global.formatLink(Global.vieweddocument),this,new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                String status = response.optString("status");
                if (status!=null) {
                    // optString returns an empty string for a missing key. That fails this
                    // exact-match test, so the database is left untouched.
                    if (status.matches("1")) {
                        global.trakdDB.updateDocFile(response.optJSONObject("document"));
                        Log.e("dov viewed",""+response);
                    } 
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                switch (statusCode) {
                    case 401:
                        global.addAnalytics("Logout",getApplicationContext(), "401 Unauthorized Credentials get documents", "Files page");
                        global.deleteAllRecords(getApplicationContext());
                        break;
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                switch (statusCode) {
                    case 401:
                        global.addAnalytics("Logout",getApplicationContext(), "401 Unauthorized Credentials get documents", "Files page");
                        global.deleteAllRecords(getApplicationContext());
                        break;
                }
            }
        });

    }

    /**
     * When checkForAutomaticTime returns 0, only the time-settings alert is shown and no viewer
     * opens. Otherwise the viewer is picked by MIME type and given the document ids plus any quiz
     * details.
     */
    public void openDoc(String link, int i) {

        if (global.checkForAutomaticTime(this) == 0) {
            Global.showTimesettingsAlert(this,this);
        } else {
            Intent intent=null;

            if(link!=null){
                // For example, "clip.mp4" maps to "video/mp4" and opens VideoStreamActivity.
                // "a.pdf" maps to "application/pdf" and opens DocsViewer. An unknown extension
                // gives null, which also opens DocsViewer.
                String mimeType = getMimeType(link);
                if(mimeType != null && mimeType.contains("video")){
                    intent = new Intent(this,VideoStreamActivity.class);
                }else{
                    intent = new Intent(this,DocsViewer.class);
                }
            }else{
                intent = new Intent(this,DocsViewer.class);
            }

            try {
                // The department ids are stored as a JSON array string. Malformed JSON skips only
                // this extra, and the viewer still opens.
                intent.putExtra("allowUserToSubmit", SupportMethods.allowUserToSubmitChecklist(new JSONArray(fileslist.get(i).getDocumentDeptIds())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("link", link);
            intent.putExtra("viewedby", fileslist.get(i).getViewedBy().toString());
            intent.putExtra("documentId", fileslist.get(i).getFileid());
            intent.putExtra("versionId", fileslist.get(i).getVersionid());

            // Quiz extras are added only when the quiz report type id is non-null and non-empty,
            // so plain documents carry none of them.
            if(fileslist.get(i).getQuizReportTypeId() != null && !fileslist.get(i).getQuizReportTypeId().equals("")) {
                intent.putExtra("quizReportTypeId", fileslist.get(i).getQuizReportTypeId());
                intent.putExtra("quizDuration",fileslist.get(i).getQuizDuration());
                intent.putExtra("quizScheduleId",fileslist.get(i).getQuizScheduleId());
                intent.putExtra("quizDepartmentId",fileslist.get(i).getQuizDepartmentId());
                intent.putExtra("quizTotalAttemptsAvailabel",fileslist.get(i).getQuizTotalAttemptsAvailabel());
                intent.putExtra("quizTotalTimesAttempted", fileslist.get(i).getQuizTotalTimesAttempted());
            }
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen and returns to the previous one.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The extension is cut from the URL and mapped through the platform MIME table. For example,
     * ".../notes.txt" gives "txt" and then "text/plain". An extension the table does not know
     * returns null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        Log.e("extension type",type+" "+extension);
        return type;
    }

    /**
     * Reads the outer fileslist field on every call rather than keeping its own copy. After the
     * field is replaced, the list must be redrawn through a new adapter or notifyDataSetChanged.
     */
    public class Filesadapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return fileslist.size();
        }

        @Override
        public Object getItem(int i) {
            return fileslist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // The inflater is fetched once and reused for all later rows.
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null) {
                view = inflater.inflate(R.layout.filescardrow, null);
                // On first inflation the layout's default icon is stored as a tag on the view.
                // Recycled rows are reset to it before the type checks, so a row whose MIME type
                // matches no check does not keep the icon of the item it showed before.
                view.findViewById(R.id.im_type_icon).setTag(R.id.im_type_icon, ((ImageView) view.findViewById(R.id.im_type_icon)).getDrawable());
            }
            TextView filename = (TextView) view.findViewById(R.id.filename_tv);
            TextView versionnumber = (TextView) view.findViewById(R.id.version_tv);
            ImageView im_type_icon = (ImageView) view.findViewById(R.id.im_type_icon);
            im_type_icon.setImageDrawable((Drawable) im_type_icon.getTag(R.id.im_type_icon));
            filename.setTypeface(global.typefacebold);
            versionnumber.setTypeface(global.typefacenormal);

            filename.setText(fileslist.get(i).getFilename());
            versionnumber.setText(fileslist.get(i).getVersionnumber());
            try {
                String link=fileslist.get(i).getMaindoc();
                // The MIME type derived from the link's extension drives the icon choice below.
                String url=getMimeType(link);

            // The checks run in this order because Office MIME types overlap. A spreadsheet such
            // as application/vnd.openxmlformats-officedocument.spreadsheetml.sheet also contains
            // "document", so "sheet" and "presentation" must be tested before "document". A null
            // MIME type throws here and the catch leaves the icon as inflated.
            if (link != null && url.contains("pdf")) {
                im_type_icon.setImageDrawable(getResources().getDrawable(R.drawable.adobe_pdf_icon));
            } else if (link != null && url.contains("sheet")) {
                im_type_icon.setImageDrawable(getResources().getDrawable(R.drawable.excel_doc_icon));
            } else if ((link != null && url.contains("presentation"))||(url.contains("powerpoint"))) {
                im_type_icon.setImageDrawable(getResources().getDrawable(R.drawable.powerpoint_doc_icon));
            } else if (link != null && url.contains("document")) {
                im_type_icon.setImageDrawable(getResources().getDrawable(R.drawable.word_doc_icon));
            } else if (link != null && url.contains("text/plain")) {
                im_type_icon.setImageDrawable(getResources().getDrawable(R.drawable.text_doc_icon));
            } else if (link != null && url.contains("video")) {

                im_type_icon.setImageDrawable(getResources().getDrawable(R.drawable.multimedia));
            } else if (link != null && url.contains("image")) {
                im_type_icon.setImageDrawable(getResources().getDrawable(R.drawable.image_icon_doc));
            }
            }catch (Exception ex){}

            return view;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return to this screen. The adapter is null on the notification path
        // until the fetch has finished.
        if (fadapter != null)
        {fadapter.notifyDataSetChanged();}
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    /**
     * Builds a non-cancelable confirmation. OK commits the new site id to LoginPrefs
     * synchronously, shows a non-cancelable progress dialog, and then applies site settings on a
     * worker thread.
     */
    public void ChangeDialog(final String siteid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(String.format(getResources().getString(R.string.thisissuebelongstoanothersite),Global.globalization("issues"),Global.globalization("site")));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                loginprefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                loginprefs.edit().putString("Site", siteid).commit();
                dialog.dismiss();
                loadDialog(Files.this, false);
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        changeAppSettings(siteid);
                    }
                }).start();

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Parses the cached server response from Global.appPref. When nothing is cached, the
     * empty-string default makes the JSONObject constructor throw, the exception is caught, and no
     * settings are loaded.
     */
    void changeAppSettings(String siteid) {
        try {

            LoadSettings(siteid, new JSONObject(Global.appPref.getString("response", "")));

        } catch (JSONException e)
        {

            e.printStackTrace();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Runs on the worker thread started by ChangeDialog. SettingsLoader receives the site id, this
     * activity, the cached response, and the "Files" tag.
     */
    public void LoadSettings(final String siteid, final JSONObject response) {
        SettingsLoader settingsLoader = new SettingsLoader();
        if (settingsLoader.processAppSettings(siteid, Files.this, response, true, "Files")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * The cancelable flag comes from the argument. ChangeDialog passes false, so back and outside
     * taps cannot dismiss the dialog.
     */
    public void loadDialog(Activity act, Boolean loadingdialog)
    {
        loaddialog = new ProgressDialog(act, 3);
        loaddialog.setIndeterminate(false);
        loaddialog.setCancelable(loadingdialog);
        loaddialog.setMessage("Loading "+ Global.globalization("site") +" Settings...");
        loaddialog.show();
    }

    /**
     * Fetches all documents for the site. On status "1" it deletes every stored section and file
     * before savedata repopulates this section. Any other status shows the server's "msg". On
     * failure, a 401 wipes local records, and other codes show the network-error banner and a
     * toast.
     */
    void loadApi(JSONObject jsobj) {
        Log.e("get documents",""+jsobj);
        AsyncRequestHandler.getInstance().makeRequest(jsobj, Global.formatLink(Global.getdocuments),this,new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {

                global.dismissAlertDialog();
                String status = response.optString("status");
                tverrornetwork.setVisibility(View.GONE);

                if (status != null) {
                    if (status.matches("1")) {
                        // This throws when "sections" is absent, so the deletions below run only
                        // for responses that carry that array.
                        response.optJSONArray("sections").length();
                        // The clear must come before savedata, which then reloads this section
                        // from the freshly written rows.
                        global.trakdDB.deleteSections();
                        global.trakdDB.deletefiles();

                        savedata(response);
                    } else {
                        Toast.makeText(Files.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {

                global.dismissAlertDialog();
                switch (statusCode) {
                    case 401:
                        global.addAnalytics("Logout",getApplicationContext(), "401 Unauthorized Credentials get documents", "Files page");
                        global.deleteAllRecords(getApplicationContext());
                        break;
                    default:
                        tverrornetwork.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                global.dismissAlertDialog();
                switch (statusCode) {
                    case 401:
                        global.addAnalytics("Logout",getApplicationContext(), "401 Unauthorized Credentials get documents", "Files page");
                        global.deleteAllRecords(getApplicationContext());
                        break;
                    default:
                        tverrornetwork.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * The database write runs off the main thread. The list rebuild and adapter swap are posted
     * back to the UI thread, because ListView may only be changed there.
     */
    void savedata( final JSONObject response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Documents from the response are stored under the section id from the intent,
                // which is the id that getfiles reads back on the next line's path.
                global.trakdDB.updateFiles(response.optJSONArray("documents"),getIntent().getExtras().getString("sectionid"));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileslist=new ArrayList<>();          fileslist.addAll(global.trakdDB.getfiles(getIntent().getExtras().getString("sectionid")));
                        filterFilesForExpiry();
                        fadapter = new Filesadapter();
                        lvfiles.setAdapter(fadapter);
                    }
                });

            }
        }).start();
    }

    /**
     * Keeps only entries that SupportMethods reports as not expired, based on quiz expiry and
     * creation time. For example, three files with one expired leave two. If every file is
     * expired, the temporary list is empty and fileslist is left unchanged. A null or empty list
     * is also left as it is.
     */
    void filterFilesForExpiry() {
        ArrayList<filesmodel> fileslistTemp = new ArrayList<>();
        if(fileslist != null && fileslist.size()>0){
            for(int i=0;i<fileslist.size();i++){
                filesmodel files = fileslist.get(i);
                if(!SupportMethods.isDocumentExpired(files.getQuizExpiryTime(),files.getQuizCreatedOn())){
                    if(files.getQuizReportTypeId() != null && !files.getQuizReportTypeId().equals("") ) {
                        fileslistTemp.add(files);
                    } else {
                        fileslistTemp.add(files);
                    }
                }
            }

            if(fileslistTemp.size()>0){
                fileslist.clear();
                // fileslist now refers to a new list object. The adapter reads the field on each
                // call, so it shows the filtered entries.
                fileslist = fileslistTemp;
            }
        }

    }

}
