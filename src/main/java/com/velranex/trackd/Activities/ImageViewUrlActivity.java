/*
 * Displays an attachment whose address arrives in the "url" extra: jpg, jpeg and png links are
 * drawn straight into the ImageView with Picasso, while any other file is opened in an external
 * viewer. For other files, a copy in the app's attachments folder is opened at once; otherwise a
 * completion receiver is registered and processUrl looks up a download id saved in
 * SharedPreferences under "message_" plus the file name. openDownloadedAttachment1 asks
 * DownloadManager about that id and either opens the finished file, clears the stale id, or
 * enqueues a new download. When the download completes, onComplete saves the new id and runs the
 * same query again, which then opens the file. The fileName, recievedLink and sharedpreferences
 * fields carry state from one step to the next, and loadIntent finishes the activity once a viewer
 * has started.
 */
package com.velranex.trackd.Activities;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageViewUrlActivity extends AppCompatActivity {
    Toolbar toolbar;
    ImageView imv;
    Global global;
    RelativeLayout rl_rellaylistener;
    /**
     * Kept so that onComplete, which receives no URL, can query again with the same link that was
     * used to start the download.
     */
    String recievedLink;
    private long refid;
    /**
     * fileName is set in processUrl to the last path segment together with its leading slash, such
     * as "/doc.pdf". It serves as the preference key suffix, the download title and the
     * destination name.
     */
    String fileName,packages,appName;
    DownloadManager downloadManager;

    SharedPreferences sharedpreferences;           //Variable Used To Store data


    ArrayList<Long> list = new ArrayList<>();
    /**
     * Maps file extensions to MIME types and is filled by loadMimemap. Lookups are case-sensitive,
     * so each extension needs its own key for every letter case it can arrive in.
     */
    HashMap<String,String> mimemap=new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_url);
        toolbar = findViewById(com.pazoinc.app.R.id.toolbar);
        setSupportActionBar(toolbar);
        imv=(ImageView)findViewById(R.id.imageView);
        global=new Global(ImageViewUrlActivity.this);
        sharedpreferences = getSharedPreferences("AttachmentPref", Context.MODE_PRIVATE);
        packages=Global.getpackage(getApplicationContext());
        loadMimemap();
        // getExtras() is read without a check, so the activity must always be started with a "url"
        // extra.
        String url=getIntent().getExtras().getString("url");
        recievedLink=url;
        String path = Uri.parse(url).getPath();
        String name = path.substring(path.lastIndexOf("/") + 1);
        String extension = name.substring(name.lastIndexOf(".") + 1);
        if(url!=null){
            if(extension.toLowerCase().equals("jpg") || extension.toLowerCase().equals("jpeg") || extension.toLowerCase().equals("png")) {
                // fit() scales the image to the ImageView's measured bounds. If loading fails, the
                // activity closes and a short toast explains why.
                Picasso.with(this).load(url).fit().into(imv, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        finish();
                        Toast.makeText(getApplicationContext(),"Unable to Load Image",Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
             openFilelocalyOrDownload(recievedLink);
            }
        }

        // The tappable area inside the toolbar closes the screen and plays any shared-element
        // return transition.
        rl_rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rl_rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.finishAfterTransition(ImageViewUrlActivity.this);
            }
        });
    }

    void openFilelocalyOrDownload(String urllink){
        String url =urllink;
        try {
            String[] viewImageSplitArray = urllink.split("\\?");
            if(viewImageSplitArray.length >0){
                url = viewImageSplitArray[0];
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        File direct;
        // Attachments are cached in a named subfolder of the app-specific external Pictures
        // directory. If that folder cannot be created, the method returns and nothing is shown.
        direct =
                new File(this
                        .getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        this.getString(R.string.TrakdAttachments));
        if (!direct.exists()) {
            if (direct.mkdirs()) {
            }                        else return;
        }
        String path = direct.getPath();
        String localName =url.substring(url.lastIndexOf("/")+1);
        File sourceLocation = new File(path+"/"+localName);

        Uri localFileUri = Uri.fromFile(sourceLocation);

        if (sourceLocation.exists()) {
            // The MIME type comes from the extension as it is written, so "doc" and "DOC" resolve,
            // but a mixed-case "Doc" has no key and the viewer intent gets a null type.
            openDownloadedAttachment(ImageViewUrlActivity.this,localFileUri,mimemap.get(url.substring(url.lastIndexOf(".")+1)));
            //Image Already Downloaded Show It.
        }else{
            downloadAttachment(urllink);
        }
    }
    void downloadAttachment(String link){
        // The receiver is registered before processUrl because processUrl may enqueue a download
        // whose completion broadcast must reach onComplete. onDestroy unregisters it.
        registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        processUrl(link);

    }


    public void processUrl(String url) {
        appName = this.getResources().getString(R.string.app_name);
        downloadManager= (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        list.clear();
        if(url.contains("/")) {
            fileName = url.substring(url.lastIndexOf("/"));
        }
        // Reads the id of an earlier download of the same file, stored under a key such as
        // "message_/doc.pdf". When no id has been saved, the default passed here is used as the id
        // to query.
        Long enqueue =sharedpreferences.getLong("message_"+fileName,1L);
        openDownloadedAttachment1(ImageViewUrlActivity.this,enqueue,url);
    }

    BroadcastReceiver onComplete=new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // The completed download's id is saved under the current fileName key so the next
            // visit can find the same download. The query is then run again with the original
            // link, and this time it normally finds a finished row and opens it.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                sharedpreferences = getSharedPreferences("AttachmentPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putLong("message_"+fileName,reference);
                editor.commit();
                openDownloadedAttachment1(getApplicationContext(),reference,recievedLink);
                list.remove(reference);
            }
            else{
                Toast.makeText(getApplicationContext(),"Attachment Download Failed",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The query has three outcomes. A successful row with a local URI opens the file. A row with
     * any other status clears the saved id and asks the user to try again. No row at all starts a
     * fresh download, provided a network is available.
     */
    private void openDownloadedAttachment1(final Context context, final long downloadId,String url) {
        DownloadManager downloadManager1 = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager1.query(query);
        if (cursor.moveToFirst()) {

            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                Uri uri = Uri.parse(downloadLocalUri);
                openDownloadedAttachment(context,Uri.parse(downloadLocalUri), downloadMimeType);
            }
            else {
                // Removing the key means the next attempt finds no stored id and goes back to the
                // query-then-download path.
                sharedpreferences.edit().remove("message_"+fileName).apply();
                Toast.makeText(this,"Download unsuccessful, Please try again!",Toast.LENGTH_SHORT).show();
            }
        }
        else {
            if(!global.isNetworkAvailable()){
                Toast.makeText(this,"No Network Available",Toast.LENGTH_SHORT).show();
            }else{
                downloadFile(url);
            }

        }
        // The cursor is closed after every branch, including the ones that open a viewer or
        // enqueue a download.
        cursor.close();
    }
    public void downloadFile(String fileurl) {
        Boolean status = false;
        try {
            // Only links containing "http" are enqueued. For any other non-null link, the method
            // returns without a download and without the failure toast.
            if (fileurl != null && fileurl.contains("http")) {
                Toast.makeText(getApplicationContext(),"Downloading Attachment",Toast.LENGTH_SHORT).show();
                Uri uri= Uri.parse(fileurl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The download may use Wi-Fi or mobile data but not roaming, so while roaming it
                // waits in the queue.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverRoaming(false);
                // The type is guessed by Android's MimeTypeMap from the URL's extension and may be
                // null. DownloadManager stores it, and it comes back as COLUMN_MEDIA_TYPE when the
                // file is opened.
                String mimeString = getMimeType(uri.toString());                        //To find type Of Downloaded file i.e pdf,txt
                request.setMimeType(mimeString);
                request.setTitle(fileName);
                request.setDescription("Downloading " + fileName);
                request.setVisibleInDownloadsUi(true);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // appName is prepended to fileName, which starts with "/". For an app name "X" and
                // fileName "/doc.pdf", the file lands in Downloads/X/doc.pdf.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName+fileName);
                // enqueue file
                refid= downloadManager.enqueue(request);
            }
            // status becomes false only when something above throws, and in that case the finally
            // block shows the "could not be downloaded" message.
            status = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (status == false) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.attachmentcouldnotbedownloaded), Toast.LENGTH_SHORT).show();
            }
        }
    }
    private String getMimeType(String url) {
        String type = null;
        // getFileExtensionFromUrl returns an empty string rather than null when the URL has no
        // usable extension, and that then produces a null type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type= MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(this, packages, file);
            }
            loadIntent(attachmentUri, attachmentMimeType);
        }
    }
    public void loadIntent(Uri url,final String attachmentMimeType){
        Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
        openAttachmentIntent.setDataAndType(url, attachmentMimeType);
        // This flag lets the receiving viewer read the content URI without any storage permission
        // of its own.
        openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // After the viewer starts, this screen closes so that Back returns to the caller. If
            // no app can handle the type, a long toast is shown and the activity stays open.
            startActivity(openAttachmentIntent);          //opening File
            finish();
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(this,getResources().getString(R.string.unabletoopenfile),Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Global records whether the app is in the foreground, and onPause reverses it. Both calls
        // must stay paired across the lifecycle.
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
        // Wrapped because onComplete is only registered when a download was needed, and
        // unregistering a receiver that is not registered throws.
        try {
            unregisterReceiver(onComplete);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than through the transition used by the toolbar area.
        finish();
    }
    /**
     * Keys are listed in both lower and upper case because openFilelocalyOrDownload looks them up
     * with the raw extension. Repeated puts overwrite earlier ones, so the later xlsx entry
     * replaces "application/vnd.ms-excel" with the spreadsheetml type. Adding an extension in one
     * case only leaves files in the other case with a null type.
     */
    void loadMimemap(){
        mimemap.put("jpg", "image/jpg");
        mimemap.put("jpeg", "image/jpg");
        mimemap.put("png", "image/png");
        mimemap.put("mp4","video/mp4");
        mimemap.put("txt","text/plain");
        mimemap.put("pdf","application/pdf");
        mimemap.put("doc","application/msword");
        mimemap.put("xls","application/vnd.ms-excel");
        mimemap.put("JPG", "image/jpg");
        mimemap.put("docx","application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimemap.put("DOCX","application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimemap.put("xlsx","application/vnd.ms-excel");
        mimemap.put("JPEG", "image/jpg");
        mimemap.put("ppt","application/vnd.ms-powerpoint");
        mimemap.put("PPT","application/vnd.ms-powerpoint");
        mimemap.put("MP4","video/mp4");
        mimemap.put("TXT","text/plain");
        mimemap.put("PDF","application/pdf");
        mimemap.put("DOC","application/msword");
        mimemap.put("XLS","application/vnd.ms-excel");
        mimemap.put("3gp","video/3gpp");
        mimemap.put("3gp","video/3gpp");
        mimemap.put("csv","text/csv");
        mimemap.put("bmp","image/bmp");
        mimemap.put("btif","image/prs.btif");
        mimemap.put("gif","image/gif");
        mimemap.put("svg","image/svg+xml");
        mimemap.put("tiff","image/tiff");
        mimemap.put("3gp","video/3gpp");
        mimemap.put("3g2","video/3gpp2");
        mimemap.put("avi","video/x-msvideo");
        mimemap.put("wmv","video/x-ms-wmv");
        mimemap.put("mpeg","video/mpeg");
        mimemap.put("webm","video/webm");
        mimemap.put("pptm","application/vnd.ms-powerpoint.presentation.macroenabled.12");
        mimemap.put("xps","application/vnd.ms-xpsdocument");
        mimemap.put("pptx","application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimemap.put("sldx","application/vnd.openxmlformats-officedocument.presentationml.slide");
        mimemap.put("ppsx","application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        mimemap.put("potx","application/vnd.openxmlformats-officedocument.presentationml.template");
        mimemap.put("xlsx","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimemap.put("xltx","application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        mimemap.put("docx","application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimemap.put("dotx","application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        mimemap.put("doc","application/msword");
        mimemap.put("odc","application/vnd.oasis.opendocument.chart");
        mimemap.put("otc","application/vnd.oasis.opendocument.chart-template");
        mimemap.put("odb","application/vnd.oasis.opendocument.database");
        mimemap.put("odf","application/vnd.oasis.opendocument.formula");
        mimemap.put("odft","application/vnd.oasis.opendocument.formula-template");
        mimemap.put("odg","application/vnd.oasis.opendocument.graphics");
        mimemap.put("otg","application/vnd.oasis.opendocument.graphics-template");
        mimemap.put("odi","application/vnd.oasis.opendocument.image");
        mimemap.put("oti","application/vnd.oasis.opendocument.image-template");
        mimemap.put("odp","application/vnd.oasis.opendocument.presentation");
        mimemap.put("otp","application/vnd.oasis.opendocument.presentation-template");
        mimemap.put("ods","application/vnd.oasis.opendocument.spreadsheet");
        mimemap.put("ots","application/vnd.oasis.opendocument.spreadsheet-template");
        mimemap.put("odt","application/vnd.oasis.opendocument.text");
        mimemap.put("odm","application/vnd.oasis.opendocument.text-master");
        mimemap.put("ott","application/vnd.oasis.opendocument.text-template");
        mimemap.put("moov","video/quicktime");
        mimemap.put("mov","video/quicktime");

        mimemap.put("MOOV","video/quicktime");
        mimemap.put("MOV","video/quicktime");
        mimemap.put("3GP","video/3gpp");
        mimemap.put("CSV","text/csv");
        mimemap.put("BMP","image/bmp");
        mimemap.put("BTIF","image/prs.btif");
        mimemap.put("GIF","image/gif");
        mimemap.put("SVG","image/svg+xml");
        mimemap.put("TIFF","image/tiff");
        mimemap.put("3GP","video/3gpp");
        mimemap.put("3G2","video/3gpp2");
        mimemap.put("AVI","video/x-msvideo");
        mimemap.put("WMV","video/x-ms-wmv");
        mimemap.put("MPEG","video/mpeg");
        mimemap.put("WEBM","video/webm");
        mimemap.put("PPTM","application/vnd.ms-powerpoint.presentation.macroenabled.12");
        mimemap.put("XPS","application/vnd.ms-xpsdocument");
        mimemap.put("PPTX","application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimemap.put("SLDX","application/vnd.openxmlformats-officedocument.presentationml.slide");
        mimemap.put("PPSX","application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        mimemap.put("POTX","application/vnd.openxmlformats-officedocument.presentationml.template");
        mimemap.put("XLSX","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimemap.put("XLTX","application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        mimemap.put("DOCX","application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimemap.put("DOTX","application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        mimemap.put("DOC","application/msword");
        mimemap.put("ODC","application/vnd.oasis.opendocument.chart");
        mimemap.put("OTC","application/vnd.oasis.opendocument.chart-template");
        mimemap.put("ODB","application/vnd.oasis.opendocument.database");
        mimemap.put("ODF","application/vnd.oasis.opendocument.formula");
        mimemap.put("ODFT","application/vnd.oasis.opendocument.formula-template");
        mimemap.put("ODG","application/vnd.oasis.opendocument.graphics");
        mimemap.put("OTG","application/vnd.oasis.opendocument.graphics-template");
        mimemap.put("ODI","application/vnd.oasis.opendocument.image");
        mimemap.put("OTI","application/vnd.oasis.opendocument.image-template");
        mimemap.put("ODP","application/vnd.oasis.opendocument.presentation");
        mimemap.put("OTP","application/vnd.oasis.opendocument.presentation-template");
        mimemap.put("ODS","application/vnd.oasis.opendocument.spreadsheet");
        mimemap.put("OTS","application/vnd.oasis.opendocument.spreadsheet-template");
        mimemap.put("ODT","application/vnd.oasis.opendocument.text");
        mimemap.put("ODM","application/vnd.oasis.opendocument.text-master");
        mimemap.put("OTT","application/vnd.oasis.opendocument.text-template");
    }
}
