/*
 * Shows one message's question, its reference attachment and the responses to it, and opens
 * attachments through the system DownloadManager. onCreate looks up the message id stored in login
 * preferences, fills the question and attachment icon, and calls processData, which builds the
 * Answers list handed to ResponsesAdapter. For number answers processData totals and averages one
 * site's values; for select and date answers it counts responses matching an option. A tap on the
 * attachment goes processUrl → openDownloadedAttachment, which opens a finished download or
 * enqueues a new one through downloadFile. The onComplete receiver then stores the new download id
 * and opens the file.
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
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetails extends AppCompatActivity {


    private TextView mTextMessage;
    Toolbar toolbar;
    SharedPreferences sharedpreferences;
    RelativeLayout parentLayout;
    RelativeLayout attachLayout;
    RelativeLayout secondHeaderLayout;
    LinearLayout headerLayout;
    ListView listView;

    Global global;
    String type;
    String answerType=null;
    String messageid=null;
    String refAttachment = null;
    String data1;
    TextView tvfirstHeader;
    TextView tvsecondHeader;
    TextView tvthirdHeader;


    private TextView firstHeader;
    private TextView secondHeader;
    private TextView thirdHeader;

    ResponsesAdapter adapter;

    ImageView refAttach;
    DownloadManager downloadManager;

    ArrayList<Long> list = new ArrayList<Long>();
    /**
     * Last path segment of the tapped attachment URL, including its leading slash, e.g.
     * "files/b.pdf" gives "/b.pdf". It keys the stored download id ("message_/b.pdf") and names
     * the downloaded file, so it must be set by processUrl before downloadFile or onComplete read
     * it.
     */
    String fileName;
    /**
     * Set from downloadManager.enqueue in downloadFile; processUrl reads its stored id into a
     * local of the same name instead.
     */
    private long refid;
    String appName;

    RelativeLayout rl_rellaylistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_messagedetails);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvb = (TextView) findViewById(R.id.menuSelected);
        tvb.setText(getResources().getString(R.string.responses));

        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        mTextMessage = (TextView) findViewById(R.id.tvquestion);
        attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
        refAttach = (ImageView) findViewById(R.id.refAttach);
        listView = (ListView) findViewById(R.id.listView);
        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        secondHeaderLayout = (RelativeLayout) findViewById(R.id.secondHeaderLayout);
        global =new Global(this);

        firstHeader = (TextView) findViewById(R.id.firstHeader);
        secondHeader = (TextView) findViewById(R.id.secondHeader);
        thirdHeader = (TextView) findViewById(R.id.thirdHeader);

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.finishAfterTransition(MessageDetails.this);
            }
        });

        Bundle extras = getIntent().getExtras();
        // answertype picks the branch in processData; data1 is a site id for number answers and an
        // option label for the other types.
        answerType= extras.getString("answertype");
        data1 = extras.getString("data1");

        // "1" is the default when no message id is stored, and it ends the activity below;
        // String.matches needs the whole id to equal "1".
        messageid = Global.loginPref.getString("messageid", "1");
        if(!messageid.matches("1")){
            ArrayList<HashMap<String, String>> loginArrayList =
                    Global.trakdDB.getMessageDetails(messageid);
            // Only a single matching row is shown; zero or several rows end the activity.
            if(loginArrayList.size()==1) {
                type = loginArrayList.get(0).get("type");
                mTextMessage.setText(loginArrayList.get(0).get("label"));
                // The attachment URL is stored per message under "<messageid>_attachment"; an
                // empty value hides the attachment row but keeps its space because INVISIBLE is
                // used.
                refAttachment = Global.loginPref.getString(messageid + "_attachment", "");
                if (refAttachment.isEmpty()) {
                    attachLayout.setVisibility(View.INVISIBLE);
                } else {
                    attachLayout.setVisibility(View.VISIBLE);
                    // The returned string is compared whole against "jpeg", "png", "mp4" and "pdf"
                    // to choose an icon; any other value gets the generic file icon, and null or
                    // empty leaves the layout's default image.
                    String attachtype = Global.getMimeType(refAttachment);
                    if (attachtype != null && !attachtype.isEmpty()) {
                        if (attachtype.matches("jpeg") || attachtype.matches("png")) {
                            refAttach.setImageDrawable(getResources().getDrawable(R.drawable.chatattachment));
                        } else if (attachtype.matches("mp4")) {
                            refAttach.setImageDrawable(getResources().getDrawable(R.drawable.attach_video));
                        } else if (attachtype.matches("pdf")) {
                            refAttach.setImageDrawable(getResources().getDrawable(R.drawable.pdf));
                        } else {
                            refAttach.setImageDrawable(getResources().getDrawable(R.drawable.file));
                        }
                    }
                }

                processData(answerType);
            }else{
                // error data not found
                finish();
            }
        }else{
            // error data not found
            finish();
        }
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                    }

                }
        );


        // Registered once here and unregistered in onDestroy.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processUrl(refAttachment);
            }
        });

        // The toolbar area, the header and the back button all end the activity the same way, with
        // any shared-element transition reversed.
        rl_rellaylistener=toolbar.findViewById(R.id.rellaylistener);
        rl_rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.finishAfterTransition(MessageDetails.this);
            }
        });
    }


    @Override
    public void onBackPressed() {
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Builds the list rows and header texts for the current message from its stored answers;
     * messageid and data1 must already be set by onCreate.
     */
    public void processData(String answerType){
        ArrayList<HashMap<String, String>> responseList = Global.trakdDB.getAnswersList(messageid);
        ArrayList<Answers> sectionAnswerList = new ArrayList<Answers>();
        // The second header holds the average and is shown only for number answers.
        if(!answerType.matches(global.answerTypeNumber)){
            secondHeaderLayout.setVisibility(View.INVISIBLE);
        }else{
            secondHeaderLayout.setVisibility(View.VISIBLE);
        }
        if(answerType.matches(global.answerTypeNumber)){
            HashMap<String,String> siteMap = Global.trakdDB.getSitebyId(data1);
            // data 1 is siteid
            firstHeader.setText(siteMap.get("name"));

            Double sumofresponses=0.0;
            Double avgofresponse = 0.0;
            Double sumofvalues =0.0;
            // Only responses whose siteId matches data1 are used, and a response whose JSON fails
            // to parse is skipped entirely.
            for (HashMap<String, String> response : responseList) {
                JSONObject responsesObj = null;
                try {
                    responsesObj = new JSONObject(response.get("response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (responsesObj != null) {
                    if(response.get("siteId").matches(data1)){
                        sumofresponses =sumofresponses+1;
                        Double numanswer= 0.0;
                        try {
                            // A values string that is not a number still counts as a response but
                            // adds 0, e.g. "4", "x", "5" give a sum of 9 over 3 responses and an
                            // average of 3.
                            numanswer= Double.parseDouble( responsesObj.optString("values") );
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        sumofvalues =sumofvalues+numanswer;
                        Answers answers = new Answers();
                        answers.setUsername(Global.trakdDB.getUsersname(response.get("userId")));
                        answers.setTime(response.get("time")+" "+response.get("commenttime"));
                        answers.setAnswer(responsesObj.optString("values"));
                        answers.setAttachment(responsesObj.optString("refAttachment"));
                        sectionAnswerList.add(answers);
                    }
                }
            }

            // Division of doubles never throws, so with no matching responses 0.0 / 0.0 yields NaN
            // and is passed to the formatter.
            try {
                avgofresponse = sumofvalues / sumofresponses;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.US);
            // At most two fraction digits with a dot separator whatever the device locale, e.g. 10
            // / 3 is shown as "3.33" and 4.5 as "4.5".
            final DecimalFormat df = new DecimalFormat("#.##", sym);
            secondHeader.setText(df.format(avgofresponse));
            thirdHeader.setText(df.format(sumofvalues));

        }else if (answerType.matches(global.answerTypeMultiSelect) || answerType.matches(global.answerTypeSingleselect) || answerType.matches(global.answerTypeDate)){
            // for task and approval, data1 is an option label that maps to a value index
            firstHeader.setText(data1);

            // Single-select needs the whole value to equal the option text in data1. A date is
            // compared with String.matches, which treats data1 as a regular expression. Multi-select
            // counts a response whose values array lists data1 as a whole entry.
            int count=0;
            String value = data1;
            for (HashMap<String, String> response : responseList) {
                JSONObject responsesObj = null;
                try {
                    String rsp =  response.get("response");
                    responsesObj = new JSONObject(rsp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For task or approval messages only single-select answers are counted: the option
                // label in data1 is turned into its key, e.g. label "No" stored as key "2", and a
                // response counts when its values string is exactly that key.
                if(type !=null && (type.matches("task") || type.matches("approval"))){
                    if (responsesObj != null &&
                            answerType.matches(global.answerTypeSingleselect) && getQuestionValuesIndex(data1) != null && responsesObj.optString("values").matches(getQuestionValuesIndex(data1))) {
                        count++;
                    }
                }else {

                    if (responsesObj != null &&
                            answerType.matches(global.answerTypeSingleselect) &&  responsesObj.optString("values").equals(value)) {
                        count++;
                    } else if (responsesObj != null &&
                            answerType.matches(global.answerTypeDate) &&  responsesObj.optString("values").matches(value)) {
                        count++;
                    } else if(responsesObj != null &&
                            answerType.matches(global.answerTypeMultiSelect) && SupportMethods.listsOption(responsesObj.optJSONArray("values"), value)){
                        count++;
                    }
                }
            }

            // The third header gets the count, while the first header already shows the option
            // label.
            thirdHeader.setText(count+"");

            // This pass keeps the responses the count above counted: a task or approval value
            // holding the option's key, a single value equal to the label, or a multi-select
            // values array that lists the label whole.
            for (HashMap<String, String> response : responseList) {
                JSONObject responsesObj = null;
                try {
                    String rsp = response.get("response");
                    responsesObj = new JSONObject(rsp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(type !=null && (type.matches("task") || type.matches("approval"))){

                    // This test uses contains, not a whole match, and does not check the answer
                    // type, so any response whose values string holds the key anywhere becomes a
                    // row.
                    if (responsesObj != null && getQuestionValuesIndex(data1) != null && responsesObj.optString("values").contains(getQuestionValuesIndex(data1))) {
                        Answers answers = new Answers();

                        // A section title with the site name is set on the first row and whenever
                        // the site changes from the previous row, so sites A, A, B give titles on
                        // rows one and three; this groups by site only when responseList arrives
                        // ordered by site.
                        if(sectionAnswerList.size()==0) {
                            answers.setSection(Global.trakdDB.getSitebyId(response.get("siteId")).get("name"));
                            answers.setSiteId(response.get("siteId"));
                        }else if(!sectionAnswerList.get(sectionAnswerList.size() - 1).getsiteId().matches(response.get("siteId"))){
                            answers.setSection(Global.trakdDB.getSitebyId(response.get("siteId")).get("name"));
                        }
                        answers.setSiteId(response.get("siteId"));
                        answers.setUsername(Global.trakdDB.getUsersname(response.get("userId")));
                        answers.setTime(response.get("time") + " " + response.get("commenttime"));
                        answers.setAttachment(responsesObj.optString("refAttachment"));
                        sectionAnswerList.add(answers);

                    }
                }else{
                    // An array of values is searched for data1 as a whole entry; a plain string
                    // must equal data1 exactly, so date answers are compared by equality here
                    // rather than by the regular expression used in the count.
                    if (responsesObj != null && (responsesObj.optJSONArray("values") != null
                            ? SupportMethods.listsOption(responsesObj.optJSONArray("values"), data1)
                            : responsesObj.optString("values").equals(data1))) {
                        Answers answers = new Answers();

                        if(sectionAnswerList.size()==0) {
                            answers.setSection(Global.trakdDB.getSitebyId(response.get("siteId")).get("name"));
                            answers.setSiteId(response.get("siteId"));
                        }else if(!sectionAnswerList.get(sectionAnswerList.size() - 1).getsiteId().matches(response.get("siteId"))){
                            answers.setSection(Global.trakdDB.getSitebyId(response.get("siteId")).get("name"));
                        }
                        answers.setSiteId(response.get("siteId"));
                        answers.setUsername(Global.trakdDB.getUsersname(response.get("userId")));
                        answers.setTime(response.get("time") + " " + response.get("commenttime"));
                        answers.setAttachment(responsesObj.optString("refAttachment"));
                        sectionAnswerList.add(answers);
                    }
                }
            }




        }

        // The adapter is rebuilt on every call; for answer types outside both branches the list is
        // empty and the headers keep their layout text.
        adapter = new ResponsesAdapter(MessageDetails.this, sectionAnswerList,R.layout.row_msg_responded,answerType);
        listView.setAdapter(adapter);

    }

    /**
     * Sets up sharedpreferences, appName and downloadManager, which downloadFile and the receiver
     * read, so an attachment tap must go through here first.
     */
    public void processUrl(String url){
        sharedpreferences = getSharedPreferences("AttachmentPref", Context.MODE_PRIVATE);
        appName = getResources().getString(R.string.app_name);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        list.clear();

        // A URL without "/" leaves fileName unchanged, so it keeps the previous tap's value, or
        // null on the first tap.
        if(url.contains("/")) {
            fileName =  url.substring(url.lastIndexOf("/"));
        }

        // With no id stored for this file name the lookup uses id 1.
        long refid = sharedpreferences.getLong("message_" + fileName, 1);

        openDownloadedAttachment(this, refid);
    }

    /**
     * Runs when DownloadManager broadcasts a finished download while this activity is alive.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long referenceId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.attachmentdownloaded), Toast.LENGTH_SHORT).show();
                // The finished id is stored under the current fileName, so it is tied to the
                // attachment tapped last, and a later tap on it reuses that download instead of
                // fetching again.
                sharedpreferences = getSharedPreferences("AttachmentPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = MessageDetails.this.sharedpreferences.edit();
                    editor.putLong("message_" + fileName, referenceId);
                    editor.commit();
                // Opening goes through the same status check, so a download that ended in failure
                // drops its stored id instead of opening.
                openDownloadedAttachment(getApplicationContext(),referenceId);


                list.remove(referenceId);
            }
        }
    };



    /**
     * The attachment opens only when the download exists, is STATUS_SUCCESSFUL and has a local
     * URI. A failed download's stored id is dropped, so the next tap downloads again; a pending one
     * does nothing. The cursor is closed on both paths.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // No row for the id means nothing was downloaded under it yet, so a new download of
        // refAttachment is enqueued rather than of the URL passed to processUrl.
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                sharedpreferences.edit().remove("message_" + fileName).apply();
            }
        }else{
            downloadFile();
        }
        cursor.close();
    }


    /**
     * Enqueues refAttachment for download; completion is reported later through onComplete, not by
     * this method.
     */
    public void downloadFile(){

        // flag turns true only after enqueue returns, so any exception from parsing, building or
        // enqueuing the request ends in the failure toast from the finally block.
        Boolean flag = false;
        try {

            Uri downloadUri = Uri.parse(refAttachment);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setMimeType(getMimeType(downloadUri.toString()))
                    .setTitle(fileName)
                    .setDescription(getResources().getString(R.string.downloading) + fileName)
                    .setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // fileName starts with "/", so the file lands in a folder named after the app inside
            // public Downloads, e.g. "<app name>/b.pdf".
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName+""+fileName);
            refid = downloadManager.enqueue(request);

            flag = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(!flag) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.attachmentcouldnotbedownloaded), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                // FileProvider.getUriForFile throws IllegalArgumentException when the authority is
                // not a configured provider or the file is outside its declared paths.
                attachmentUri = FileProvider.getUriForFile(MessageDetails.this, "com.velranex.trackd", file);
            }
            loadIntent(attachmentUri, attachmentMimeType);
        }
    }

    /**
     * Hands the file to any app that can view the given type; the read grant lets that app open a
     * content URI it has no access to by itself.
     */
    public void loadIntent(Uri path,String mimeType){
        Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);


        openAttachmentIntent.setDataAndType(path, mimeType);


        // setFlags replaces all flags, so the read grant is the only flag on the intent.
        openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(openAttachmentIntent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles this URI and MIME type, e.g. a PDF with no
            // viewer present.
            Toast.makeText(MessageDetails.this, getResources().getString(R.string.Unabletoopenthefile), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the URL's extension to a MIME type, e.g. "b.pdf" gives "application/pdf"; an unknown or
     * missing extension gives null.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        }
        return type;
    }




    /**
     * Returns the key ("1" to "4") of the stored task or approval option whose label equals
     * answer. If several keys match, the last one wins. Returns null when type is neither, when
     * the preference still holds the "1" default, or when nothing matches.
     */
    public String getQuestionValuesIndex(String answer){
        String value = null;
        JSONObject questionFirst=null;
        // type must be non-null here; the callers in processData check it before calling.
        if (type.matches("task")){
            String res = Global.appPref.getString("tasks", "1");
            if(!res.matches("1")) {
                try {
                    questionFirst = new JSONObject(Global.appPref.getString("tasks", "1"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (questionFirst != null) {
                    JSONObject optionsObj = questionFirst.optJSONObject("values");
                    // Only option keys "1" through "4" are checked, e.g. values
                    // {"1":"Yes","2":"No"} and answer "No" give "2".
                    for (int i = 1; i <= 4; i++) {
                        if(answer.equals(optionsObj.optString(""+i))) {
                            value = ""+i;
                        }
                    }
                }
            }
        }else if(type.matches("approval")){
            String res = Global.appPref.getString("approval", "1");
            if(!res.matches("1")) {
                try {
                    questionFirst = new JSONObject(Global.appPref.getString("approval", "1"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (questionFirst != null) {
                    JSONObject optionsObj = questionFirst.optJSONObject("values");
                    for (int i = 1; i <= 4; i++) {
                        if(answer.equals(optionsObj.optString(""+i))) {
                            value = ""+i;
                        }
                    }
                }
            }
        }
        return value;
    }



    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate, which runs even when onCreate has called
        // finish, so a registration exists to undo.
        super.onDestroy();
        unregisterReceiver(onComplete);
    }

}
