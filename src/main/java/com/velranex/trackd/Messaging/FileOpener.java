/*
 * Opens a message attachment from its URL, downloading it first when needed. processUrl takes the
 * URL's last path segment as the file name and looks up a DownloadManager id saved under
 * "message_" plus that name in the AttachmentPref preferences. A saved id is queried: a finished
 * file goes to a viewer through loadIntent, while a missing row or a failed download makes
 * downloadFile enqueue a new request into the public Downloads folder. The constructor sets the
 * context, preferences and download service that the other methods rely on.
 */
package com.velranex.trackd.Messaging;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class FileOpener  {
    private long refid;
    private Uri Download_Uri;
    ArrayList<Long> list = new ArrayList<Long>();
    SharedPreferences sharedpreferences;
    Context mcontext;
    String url;
    DownloadManager downloadManager;
    String fileName,appName;

    public FileOpener(Context context,String appName) {
        sharedpreferences = context.getSharedPreferences("AttachmentPref", Context.MODE_PRIVATE);
        this.mcontext = context;
        this.appName = appName;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void processUrl(String url)
    {

        list.clear();
        this.url = url;
        if (url.contains("/")) {
            fileName = url.substring(url.lastIndexOf("/"));
        }
        // This class reads saved ids but never writes them. 1 is the not-found default, so only a
        // stored id other than 1 is queried; otherwise a new download starts at once.
        Long link = sharedpreferences.getLong("message_" + fileName,1);
        if(link!=1)
            openDownloadedAttachment(mcontext,link);
        else
            downloadFile();

    }


    /**
     * Uses the url and fileName that processUrl set, so it must follow a processUrl call. The
     * request runs only on mobile or Wi-Fi, not while roaming, and shows a notification once it
     * completes.
     */
    public void downloadFile() {

            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setMimeType(getMimeType(uri.toString()));
            request.setTitle("Pazo");
            request.setDescription("Downloading " + fileName);
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The sub-path joins appName and fileName, e.g. "App" and "/plan.pdf" give
            // Downloads/App/plan.pdf.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName+fileName);
            refid = downloadManager.enqueue(request);
    }

    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // No row means the stored id is gone from DownloadManager, so the file is fetched again. A
        // row that failed is fetched again; one still pending or running opens nothing and starts nothing.
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                downloadFile();
            }
        }
        else
        {
            downloadFile();
        }
        cursor.close();
    }


    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                Uri contentUri = FileProvider.getUriForFile(mcontext, "com.velranex.workouts", file);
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
        // Lets the chosen viewer read the content URI that FileProvider produced.
        openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mcontext.startActivity(openAttachmentIntent);
        } catch (ActivityNotFoundException e) {

            // When no installed app handles the type, the user sees a toast instead of a crash.
            Toast.makeText(mcontext,
                    "Unable to open the file",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the URL's extension to a MIME type through the platform table. It returns null when the
     * extension has no mapping, and the request then carries no type.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


}
