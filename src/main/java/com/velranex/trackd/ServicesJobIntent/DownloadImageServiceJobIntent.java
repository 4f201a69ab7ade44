/*
 * Downloads the reference images recorded in the local database, saves each as a JPEG in the app's
 * external pictures area, and stores the saved file's URI back against its URL. onHandleWork
 * builds a Global and starts a DownloadImages AsyncTask. Its background step walks the rows
 * returned by the database, fetches each URL into a Bitmap, and hands it to savePicture.
 * savePicture writes the file and asks the media scanner to index it. Only a non-null URI from
 * savePicture updates the database row.
 */
package com.velranex.trackd.ServicesJobIntent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.core.app.JobIntentService;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadImageServiceJobIntent extends JobIntentService {
    /**
     * Unique identifier to our job service
     * Note: This should be unique among all
     * the Job Services of the app.
     */
    static final int JOB_ID = 7786;
    Global global;

    /**
     * A convenience/helper method which gets called
     * from activity/fragment to enqueue work
     * to this service.
     * @param context
     * @param work
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, DownloadImageServiceJobIntent.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        global =new Global(getApplicationContext());
        downloadRefImages();
    }
    public void downloadRefImages()
    {
        try {
            // execute returns without waiting, so onHandleWork can finish while downloads are
            // still running; exceptions thrown inside the task are not caught here.
            new DownloadImages().execute();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    // AsyncTask class to download reference images and store them in SdCard.
    private class DownloadImages extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            //To Download images and send them to savePicture method
            ArrayList<HashMap<String, String>> imagesUrlList = global.trakdDB.getRefImage("nil");
            // The query passes "nil", the same file value ScheduleSettingServiceJobIntent stores
            // when it first records a reference image URL; each row's "url" entry is then fetched
            // one at a time.
            for (HashMap<String, String> image : imagesUrlList) {
                if (imagesUrlList.size() != 0) {
                    String url = image.get("url");
                    DownloadImageBitmap(url);
                }
            }
            return null;
        }
        private void DownloadImageBitmap(String sUrl) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(sUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                inputStream = new BufferedInputStream(connection.getInputStream());
                //To create Bitmap from url using inputStream.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                //Disconnecting connection and closing inputStream.
                try {
                    // If the URL could not be opened, connection is still null here and disconnect
                    // throws into the catch below, so neither savePicture nor updateFile runs for
                    // that entry.
                    connection.disconnect();
                    if(inputStream!=null){
                        inputStream.close();
                    }
                    // Runs even when decoding failed; a null bitmap makes savePicture return null,
                    // so the row keeps its old file value.
                    Uri uri=savePicture(bitmap,sUrl);
                    if(uri!=null) {
                        global.trakdDB.updateFile(sUrl, "" + uri);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        @Override
        protected void onPostExecute(String o) {
        }
    }
    /* create a folder and store the file by using it's url*/
    public Uri savePicture(Bitmap bitmap,String imagePath) {
        File imageFileFolder = null;
        File image = null;
        Uri uri=null;
        try {
            imageFileFolder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.refPics));


            if (!imageFileFolder.exists()) {
                if (!imageFileFolder.mkdirs()) {
                    return null;
                }
            }

            String tempUrl []= imagePath.split("/");
            image = new File(imageFileFolder.getPath() + File.separator + tempUrl[5]);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The whole image is held in memory before the file is written, and an existing
                // file with the same name is overwritten.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                try (FileOutputStream outputStream = new FileOutputStream(image)) {
                    outputStream.write(bytes.toByteArray());
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // uri is only set after a successful write, so every earlier failure returns null.
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            uri= Uri.fromFile(image);
            intent.setData(uri);
            sendBroadcast(intent);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return uri;
    }
}
