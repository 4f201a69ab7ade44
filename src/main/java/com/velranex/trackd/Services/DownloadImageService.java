/*
 * Downloads reference images and records where each one was saved. Each intent starts a
 * DownloadImages AsyncTask, which reads the rows Global.trakdDB returns for the file value "nil",
 * fetches each row's url over HTTP, decodes it into a Bitmap and hands it to savePicture. When
 * saving produces a URI, the database row for that url is updated with it, so a later run no
 * longer finds it pending. The network and disk work runs on the AsyncTask's background thread,
 * not on the service's own worker thread.
 */
package com.velranex.trackd.Services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadImageService extends IntentService {
    Global global;
    String ImgUrl;
    public DownloadImageService() {super("DownloadImageService"); }
    @Override
    protected void onHandleIntent(Intent intent) {
        global=new Global(getApplicationContext());
        downloadRefImages();
    }

    public void downloadRefImages(){

        try {
            // execute returns at once, so onHandleIntent finishes while the downloads continue in
            // the background.
            new DownloadImages().execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private class DownloadImages extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... sUrl) {

            // The "nil" file value is what ScheduleSettingsService stores for a URL that has not
            // been downloaded yet.
            ArrayList<HashMap<String, String>> refFiles = Global.trakdDB.getRefImage("nil");
            for(HashMap<String, String> hashMap:refFiles){
                if(refFiles.size()!=0)
                {

                    DownloadImageBitmap(hashMap.get("url"));

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String bitmapPic) {
        }

        /**
         * Any failure to connect or decode leaves mBitpic null; the finally block still calls
         * savePicture, which then returns null, so the row keeps its pending value.
         */
        private void DownloadImageBitmap(String imageHttpAddress)
        {
            URL imageUrl = null;
            HttpURLConnection conn = null;
            Bitmap mBitpic = null;
            BufferedInputStream is = null;

            try {
                imageUrl = new URL(imageHttpAddress);
                conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is =new BufferedInputStream(conn.getInputStream());
                mBitpic = BitmapFactory.decodeStream(is);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(conn!=null)
                    conn.disconnect();
                try {
                    if(is!=null)
                        is.close();

                    Uri imageUri = savePicture(mBitpic, imageHttpAddress);

                    if(imageUri!=null)

                        global.trakdDB.updateFile(imageHttpAddress,""+imageUri);


                } catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a subfolder, named from R.string.refPics, of
     * the app-specific external pictures directory. Returns the file URI, or null if the folder
     * cannot be created, the bitmap is null or any write fails.
     */
    public Uri savePicture(Bitmap bitmap,String url)
    {
        Uri imgUri=null;
        try {

            File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),getString(R.string.refPics));
            if (!storageDir.exists()) {
                if (!storageDir.mkdirs()) {
                    return null;
                }
            }
            String[] retVal=url.split("/");
            File storagePath = new File(storageDir.getPath() + File.separator + retVal[5]);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);//compress image

                FileOutputStream fos = new FileOutputStream(storagePath);
                try {
                    fos.write(out.toByteArray());
                } finally {
                    fos.close();
                }


            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // The broadcast asks the media scanner to index the newly written file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(storagePath);
            imgUri=contentUri;
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

        }
        catch (Exception e){e.printStackTrace();}
        return imgUri;
    }
}
