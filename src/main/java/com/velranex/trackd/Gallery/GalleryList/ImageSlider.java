/*
 * Shows a swipeable full-screen viewer over the image records held in Global.imagesgalleryarray,
 * with a details block under the pager for the current record: checklist, site, location, answer,
 * submitter and flag. Each page change runs updateSubmittedInfo, which refreshes upobj, imageurl,
 * reportid and siteid; the click handlers and background tasks read those fields later. Raising an
 * issue first compares the record's site with the active site. If they differ, a confirm dialog
 * saves the new site, reloads settings on a worker thread, and then returns to the UI thread to
 * open the issue screen. Sharing runs DownloadFiles, which saves the file to external storage and
 * passes it to a share chooser through FileProvider.
 */
package com.velranex.trackd.Gallery.GalleryList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.Messaging.quote;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;
import com.velranex.trackd.reports.ReportViewActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSlider extends AppCompatActivity {

    /**
     * Created in onCreate. Gives access to trakdDB, the typefaces, the network check and the
     * active site id.
     */
    Global global;
    /**
     * Holds one JSONObject per page, read with keys such as siteId, reportId, url, flag,
     * locationId, value, submittedBy and time. It stays null if the shared gallery array was never
     * filled.
     */
    JSONArray imgary = null;
    ProgressDialog dialog;
    private FullScreenImageAdapter adapter;
    private ViewPager viewPager;
    TextView tvgotochecklist,tvraiseissue,tvchecklist,tvsite,tvlocation,tvanswer,
            tvchecklistvalue,tvsitevalue,tvlocationvalue,tvanswervalue,tvsubmittedvalue,tvsubmitted;
    /**
     * Values assigned to IMAGEUSAGETYPE. DownloadImages.onPostExecute branches on them to decide
     * whether a downloaded image raises an issue or is shared.
     */
    int RAISEISSUE=0,SHAREIMAGE=1;
    int IMAGEUSAGETYPE;
    /**
     * Describe the page last passed to updateSubmittedInfo. Click handlers and the download tasks
     * read them at the moment they run, not when they were started.
     */
    String imageurl,reporttypeid,reportid,siteid;
    LinearLayout loclayout;
    RelativeLayout layshare;
    RelativeLayout bckarowlayout;
    ImageView ivflagged;
    RelativeLayout imagelayoutgallery;
    RelativeLayout imgback;
    PhotoView imagezoomer;
    float x1, x2;
    final int MIN_DISTANCE = 150;
    final int REQUEST_WRITE_EXTERNAL_STORAGE =234;
    Bitmap bitmap=null;
    /**
     * Set by DownloadImages through savePicture. deleteRecentImageFile deletes that file and
     * clears the field.
     */
    Uri fileuri;
    ProgressDialog loadSettingsdialog;
    /**
     * The current page's record. checkCurrentSite compares its siteId with the active site.
     */
    JSONObject upobj;
    /**
     * Maps site id to site name. It is read once per activity instance and used for the site line
     * of each page.
     */
    HashMap<String, String> sitesmap;
    /**
     * Written in the background by downloadSingleFile and read afterwards by onPostExecute on the
     * UI thread.
     */
    File outputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);

        global = new Global(ImageSlider.this);
        sitesmap=global.trakdDB.getSitesMap();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tvgotochecklist =(TextView)findViewById(R.id.tvgotochecklist);
        tvraiseissue = (TextView)findViewById(R.id.tvraiseissue);
        loclayout = (LinearLayout)findViewById(R.id.loclayout);
        layshare = (RelativeLayout)findViewById(R.id.layshare);
        bckarowlayout = (RelativeLayout)findViewById(R.id.bckarowlayout);
        ivflagged = (ImageView)findViewById(R.id.ivflagged);
        imagelayoutgallery = (RelativeLayout) findViewById(R.id.imagelayoutgallery);
        imgback = (RelativeLayout) findViewById(R.id.imgback);
        imagezoomer = (PhotoView) findViewById(R.id.imagezoomer);
        tvsubmittedvalue = (TextView)findViewById(R.id.tvsubmittedvalue);
        tvsubmitted= (TextView)findViewById(R.id.tvsubmitted);
        tvchecklist  = (TextView)findViewById(R.id.tvchecklist);
        tvsite = (TextView)findViewById(R.id.tvsite);
        tvsite.setText(Global.globalization("Site") +":");
        tvlocation = (TextView)findViewById(R.id.tvlocation);
        tvanswer = (TextView)findViewById(R.id.tvanswer);
        tvchecklistvalue=(TextView)findViewById(R.id.tvchecklistvalue);
        tvsitevalue = (TextView)findViewById(R.id.tvsitevalue);
        tvlocationvalue = (TextView)findViewById(R.id.tvlocationvalue);
        tvanswervalue = (TextView)findViewById(R.id.tvanswervalue);

        tvgotochecklist.setTypeface(global.typefacenormal);
        tvraiseissue.setTypeface(global.typefacenormal);

        tvgotochecklist.setText(String.format("%1$s", Global.globalization("Checklist")));
        // Fills the RaiseanIssue format string with the localized term for "Issue".
        tvraiseissue.setText(String.format(getResources().getString(R.string.RaiseanIssue),Global.globalization("Issue")));


        tvchecklist.setTypeface(global.typefacebold);
        tvsite.setTypeface(global.typefacebold);
        tvlocation.setTypeface(global.typefacebold);
        tvanswer.setTypeface(global.typefacebold);

        tvchecklistvalue.setTypeface(global.typefacenormal);
        tvsitevalue.setTypeface(global.typefacenormal);
        tvlocationvalue.setTypeface(global.typefacenormal);
        tvanswervalue.setTypeface(global.typefacenormal);
        tvsubmitted.setTypeface(global.typefacebold);
        tvsubmittedvalue.setTypeface(global.typefacenormal);

        tvchecklist.setText(String.format("%1$s",Global.globalization("Checklist")));
        tvlocation.setText(String.format("%1$s",Global.globalization("Location")));

        // Index of the image to open first. Defaults to 0 when the caller passes no position.
        int position = getIntent().getIntExtra("position", 0);
        Log.e("fnk",String.valueOf(position));

        try {

            imgary = Global.imagesgalleryarray;

        } catch (Exception e) {
            e.printStackTrace();
        }
        reporttypeid = getIntent().getExtras().getString("reporttypeid");

        // The adapter also gets the zoom view and its overlay layout. onBackPressed and the
        // imgback handler hide that overlay again.
        adapter = new FullScreenImageAdapter(ImageSlider.this, imgary, imagezoomer,imagelayoutgallery);
        viewPager.setAdapter(adapter);
        // Called directly because the page-change listener is not attached yet. setCurrentItem(0)
        // would not report a page change anyway, so without this call the first page's fields
        // would stay empty.
        updateSubmittedInfo(position);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ImageSlider.this.updateSubmittedInfo(position);
                // Deletes the file saved for the previous page so it does not outlive that page.
                deleteRecentImageFile();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
            }
        });
        // Runs after the listener is attached, so opening at a position above 0 also goes through
        // onPageSelected.
        viewPager.setCurrentItem(position);

        layshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent();
                intent.setType("image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, imageurl);
                intent.setPackage("com.whatsapp");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ImageSlider.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        tvchecklistvalue.setText(": " + global.trakdDB.getreportobj(reporttypeid).optString("name"));
        tvgotochecklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent checklist = new Intent(ImageSlider.this, ReportViewActivity.class);
                // reportid and siteid come from the last updateSubmittedInfo, so the report opened
                // is the one behind the visible image.
                Global.siteidfrommultisite = siteid;
                checklist.putExtra("reportId", reportid);
                checklist.putExtra("schedulename", "");
                checklist.putExtra("reportname", tvchecklistvalue.getText().toString());

                startActivity(checklist);
                overridePendingTransition(R.anim.closefrom,R.anim.closeto);
            }
        });

        tvraiseissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // May show the site-change dialog first instead of opening the issue screen
                // straight away.
                checkCurrentSite();

            }
        });

        // Replaces the WhatsApp share listener set above
        layshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(global.isNetworkAvailable()) {
                    IMAGEUSAGETYPE=SHAREIMAGE;
                    // execute() passes no arguments. The task downloads whatever imageurl holds
                    // when its background step runs.
                    new ImageSlider.DownloadFiles().execute();
                }
                else{
                    Toast.makeText(ImageSlider.this, "No network available",Toast.LENGTH_SHORT).show();
                }
            }
        });

        bckarowlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagelayoutgallery.setVisibility(View.GONE);

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back first closes the zoom overlay if it is open. Only when the overlay is hidden does
        // it leave the activity.
        if(imagelayoutgallery.getVisibility()==View.VISIBLE)
            imagelayoutgallery.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Deletes the file behind fileuri and clears the field. When nothing was saved, fileuri is
     * null; the resulting exception is caught and ignored, so the call does nothing.
     */
    void deleteRecentImageFile(){
        try{
            File file = new File(fileuri.getPath());
            file.delete();
            fileuri =null;
        }catch (Exception e){

        }
    }

    /**
     * Fills the details block for page index position and stores that record's ids and url for
     * later actions. position must be a valid index into imgary, because the record is
     * dereferenced right away.
     */
    void updateSubmittedInfo(int position) {

        upobj = imgary.optJSONObject(position);
        Log.i("sliderdetails", global.trakdDB.getreportobj(reporttypeid).optString("name"));
        Log.i("sliderdetails", String.valueOf(sitesmap.get(upobj.optString("siteId"))));

        reportid = upobj.optString("reportId");
        siteid = upobj.optString("siteId");
        tvsitevalue.setText(": " + sitesmap.get(upobj.optString("siteId")));
        imageurl = upobj.optString("url");

        // The flag icon shows only for the exact string "1". For example, "1" shows it, while "0"
        // or a missing key, which optString turns into "", hides it.
        if (upobj.optString("flag") != null && !upobj.optString("flag").isEmpty() && upobj.optString("flag").equals("1")) {
            ivflagged.setVisibility(View.VISIBLE);
        } else {
            ivflagged.setVisibility(View.GONE);
        }


        // A JSON null locationId comes back from optString as the text "null", hence the string
        // comparison. The row is shown only when trakdDB also finds a location with that id, and
        // its first match supplies the name.
        if(upobj.optString("locationId")!=null && !upobj.optString("locationId").equals("null")
                && !global.trakdDB.getLocationById(upobj.optString("locationId")).isEmpty()) {

            loclayout.setVisibility(View.VISIBLE);
            tvlocationvalue.setVisibility(View.VISIBLE);
            tvlocation.setVisibility(View.VISIBLE);
            tvlocationvalue.setText(": " + global.trakdDB.getLocationById(upobj.optString("locationId"))
                    .get(0).get("locname"));
            Log.i("sliderdetails", global.trakdDB.getLocationById(upobj.optString("locationId"))
                    .get(0).get("locname"));
        }else{

            tvlocation.setVisibility(View.GONE);
            tvlocationvalue.setVisibility(View.GONE);
            loclayout.setVisibility(View.GONE);
        }

        // The answer row appears only when the record has a non-empty value.
        if(upobj.optString("value")!=null && !upobj.optString("value").isEmpty()) {
            tvanswervalue.setVisibility(View.VISIBLE);
            tvanswer.setVisibility(View.VISIBLE);
            tvanswervalue.setText(" " + upobj.optString("value"));

        }else{
            tvanswer.setVisibility(View.GONE);
            tvanswervalue.setVisibility(View.GONE);
        }

        // The line joins three parts: the user name looked up from the submittedBy id, the result
        // of Global.getCurrTimeFormat for the 12-hour format, and the record's own time string.
        tvsubmittedvalue.setText(": " + Global.getUsernameFromUsermap(upobj.optString("submittedBy"))+" "
                +Global.getCurrTimeFormat(Global.mobtimeFormat12)+" "+upobj.optString("time"));


    }

    /**
     * Saves the bitmap as a JPEG at quality 100 under the app's external Pictures folder in
     * TrakdGallery, then returns a file Uri. It returns null only when that folder cannot be
     * created.
     */
    public static Uri savePicture(Context context, Bitmap bmp) {
        File filedir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "TrakdGallery");
        if (!filedir.exists() && !filedir.mkdirs()) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        // File names have the form img_<yyyyMMddHHmmss>_<epoch millis>.jpg. The millisecond part
        // keeps two saves within the same second from colliding.
        String filepath = filedir.getPath() + File.separator + "img_" + df.format(new Date()) + "_" + System.currentTimeMillis() + ".jpg";
        File saveFile = new File(filepath);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole JPEG is compressed into memory first and then written to the file in a
            // single call.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            FileOutputStream outStream = new FileOutputStream(saveFile);
            outStream.write(bytes.toByteArray());
            outStream.close();
        } catch (IOException e) {
            // A write failure is only printed. The scan broadcast and the returned Uri below still
            // happen.
            e.printStackTrace();
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(saveFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        return contentUri;
    }

    /**
     * Chooses the issue screen from the MIME type of the current url. Image types, such as
     * image/jpeg, open quote as an "issue" quote; anything else opens NewIssue after clearing
     * Global.RaiseIssueFromAttachment. Both screens receive the remote url as imagepath, not a
     * local file.
     */
    void raiseIssueWithImage(){

        String mimetype=Global.getMimeType1(imageurl);
        if(mimetype.contains("image")){

            Intent ri = new Intent(ImageSlider.this, quote.class);
            ri.putExtra("quotetype", "issue");
            ri.putExtra("navigate", "front");
            ri.putExtra("displayLocDetails", "false");
            ri.putExtra("GalleryImage", "true");
            ri.putExtra("imagepath", imageurl);
            startActivity(ri);
            overridePendingTransition(R.anim.closefrom,R.anim.closeto);

        }else{

            Global.RaiseIssueFromAttachment = false;
            Intent raiseIssue  =  new Intent(ImageSlider.this, NewIssue.class);
            raiseIssue.putExtra("navigate", "front");
            raiseIssue.putExtra("displayLocDetails", "false");
            raiseIssue.putExtra("GalleryImage", "true");
            raiseIssue.putExtra("imagepath", ""+imageurl);
            startActivity(raiseIssue);
            overridePendingTransition(R.anim.closefrom,R.anim.closeto);

        }
    }

    /**
     * Progress dialog used while downloading. changeDialog sets its message and dismissAlertDialog
     * closes it; both do nothing while it is null. It is separate from loadSettingsdialog.
     */
    public void loadDialog(){
        dialog = new ProgressDialog(ImageSlider.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.show();
    }
    public void changeDialog(String text){
        if(dialog != null){
            dialog.setMessage(text);
        }
    }
    public void dismissAlertDialog(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Issues are raised under the active site. A record from another site first goes through the
     * confirm-and-switch dialog.
     */
    void checkCurrentSite(){
        if (!global.getSiteId().equals(upobj.optString("siteId"))) {
            ChangeDialog(upobj.optString("siteId"));
        }else{
            raiseIssueWithDownloadedImage();
        }
    }
    /**
     * Runs the network check and records RAISEISSUE before handing over to raiseIssueWithImage.
     * Without a connection it only shows a toast.
     */
    void raiseIssueWithDownloadedImage(){

        if(global.isNetworkAvailable()) {
            IMAGEUSAGETYPE=RAISEISSUE;
            raiseIssueWithImage();
        }
        else{
            Toast.makeText(ImageSlider.this, "No network available",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside it. OK writes the new site to LoginPrefs
     * with a synchronous commit, shows the settings progress dialog, and reloads settings on a new
     * thread so the UI thread is not blocked. Cancel leaves the site unchanged and raises no
     * issue.
     */
    public void ChangeDialog(final String siteid){
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageSlider.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(String.format(getResources().getString(R.string.thisissuebelongstoanothersite ) ,
                Global.globalization("Checklist"),Global.globalization("site")));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor setSite = getSharedPreferences("LoginPrefs",
                        Activity.MODE_PRIVATE).edit();
                setSite.putString("Site", siteid).commit();
                dialog.dismiss();
                loadDialog(ImageSlider.this,false);
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        changeAppSettings(siteid);
                    }
                });
                thread.start();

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
     * Overload with its own field, so the settings progress dialog and the download dialog can be
     * shown and dismissed independently.
     */
    public void loadDialog(Activity mActivity, Boolean cancelable){
        loadSettingsdialog= new ProgressDialog(mActivity, android.app.AlertDialog.THEME_HOLO_LIGHT);
        loadSettingsdialog.setIndeterminate(false);
        loadSettingsdialog.setCancelable(cancelable);
        loadSettingsdialog.setMessage("Loading " + Global.globalization("Site") + " Settings...");
        loadSettingsdialog.show();
    }

    /**
     * Runs on the worker thread started by ChangeDialog.
     */
    void changeAppSettings(String siteid) {

        try {
            // Settings come from the stored "response" JSON. An empty or malformed value, or a
            // null pointer, is swallowed, LoadSettings is then not called and the dialog is closed.
            JSONObject settingsObj = new JSONObject(Global.appPref.getString("response", ""));
            LoadSettings(siteid,settingsObj);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException nullpointer){}
        // The dialog is closed through runOnUiThread because this code runs off the main thread,
        // and Android views must be touched on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                dismissCHangeAlertDialog();
            }
        });

    }

    public void dismissCHangeAlertDialog() {

        try {
            if (loadSettingsdialog != null) {
                loadSettingsdialog.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Marks "firstlogin" as "true", then has SettingsLoader apply the stored settings for siteid.
     * Only when processAppSettings returns true does it close the dialog and continue raising the
     * issue. When it returns false, this method does neither.
     */
    public void LoadSettings(final String siteid, final JSONObject settings) {

        Global.appPref.edit().putString("firstlogin", "true").commit();
        SettingsLoader settingsLoader = new SettingsLoader();
        if (settingsLoader.processAppSettings(siteid, ImageSlider.this, settings, true, "Issueconversation")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissCHangeAlertDialog();
                    // The site now matches, so this continues straight to the network check and
                    // the issue screen without asking checkCurrentSite again.
                    raiseIssueWithDownloadedImage();
                }
            });

        }
    }


    /**
     * Downloads imageurl into the bitmap field, saves it with savePicture into fileuri, then
     * either raises an issue or shares that file, depending on IMAGEUSAGETYPE.
     */
    private class DownloadImages extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            if(imageurl != null && imageurl.length()>0) {
                DownloadImageBitmap(imageurl);
            }
            return null;
        }


        private void DownloadImageBitmap(String sUrl) {

            InputStream input = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl);
                connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = new BufferedInputStream(connection.getInputStream());
                // decodeStream yields null for data it cannot decode, and bitmap then stays null.
                bitmap = BitmapFactory.decodeStream(input);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
                try {
                    if (input != null)
                        input.close();

                    // Placed in finally, so it runs after every attempt. When bitmap is null,
                    // compressing inside savePicture throws, and that exception is caught by the
                    // general catch below.
                    fileuri = ImageSlider.savePicture(ImageSlider.this, bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }


        @Override
        protected void onPostExecute(String pic) {
            try{
                dismissAlertDialog();

                // Runs on the UI thread after the background step, and reads whichever
                // IMAGEUSAGETYPE was set last.
                if(IMAGEUSAGETYPE==RAISEISSUE){

                    raiseIssueWithImage();

                }else {

                    // The file is handed over as a FileProvider content Uri. The authority
                    // string must match a provider declared in the manifest.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/png");
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ImageSlider.this, "com.pazoinc.app",
                                new File(fileuri.getPath())));

                        startActivity(Intent.createChooser(share, "Share"));

                    }
                    else {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ImageSlider.this, "com.pazoinc.app",
                                new File(fileuri.getPath())));
                        startActivity(Intent.createChooser(share, "via"));

                    }

                }

            }catch (Exception e){}

        }
    }

    private class DownloadFiles extends AsyncTask<String, Void, Boolean> {

        /**
         * Streams fileurl into a file under <external storage>/load and returns true only when the
         * whole body was copied. The file name comes from the imageurl field's path; for example,
         * a url ending in /photos/a1.jpg gives load/a1.jpg. A file with that name already present
         * is overwritten.
         */
        private Boolean downloadSingleFile(String fileurl) {
            Boolean status = false;
            if (fileurl != null && fileurl.length()>0) {
                InputStream input = null;
                HttpURLConnection connection = null;
                FileOutputStream fos = null;

                try {
                    URL url = new URL(fileurl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();


                    // The result of mkdirs is not checked. If the folder is missing, opening the
                    // output stream throws IOException, which makes the method return false.
                    String PATH = Environment.getExternalStorageDirectory().toString() + "/load";
                    Log.v("LOG_TAG", "PATH: " + PATH);
                    File file = new File(PATH);
                    file.mkdirs();
                    URL myUrl = new URL(imageurl);

                    outputFile = new File(file, FilenameUtils.getName(myUrl.getPath()));
                    fos = new FileOutputStream(outputFile);

                    input = new BufferedInputStream(connection.getInputStream());
                    // Copies in 4096-byte chunks. read returns -1 at end of stream, which ends the
                    // loop.
                    byte[] buffer = new byte[4096]; //bufferSize
                    int len1 = 0;

                    while ((len1 = input.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);
                    }

                    fos.close();
                    // Reached only after the full copy and close. Any exception above leaves
                    // status false.
                    status = true;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null)
                        connection.disconnect();
                    try {
                        // Closing here again covers the paths where an exception skipped the close
                        // inside the try block.
                        if (fos != null)
                            fos.close();
                        if (input != null)
                            input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return status;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download starts, so the progress dialog appears
            // first.
            super.onPreExecute();
            loadDialog();
            changeDialog("Downloading ... Please wait");

        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // Returns downloadSingleFile's result, which onPostExecute receives as status.
            return downloadSingleFile(imageurl);
        }

        @Override
        protected void onPostExecute(Boolean status) {
            try{
                dismissAlertDialog();

                // The share type comes from the url, not from the downloaded bytes.
                String mimetype=Global.getMimeType1(imageurl);

                // The two branches differ only in how the file is wrapped and in the chooser
                // title. Any exception while sharing is caught and ignored.
                if (status) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType(mimetype);
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ImageSlider.this, "com.pazoinc.app",
                                outputFile));

                        startActivity(Intent.createChooser(share, "Share"));

                    }
                    else {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType(mimetype);
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ImageSlider.this, "com.pazoinc.app",
                                new File(outputFile.getPath())));
                        startActivity(Intent.createChooser(share, "via"));

                    }
                } else {
                    // Shown whenever the download or the file write failed.
                    Toast.makeText(getApplicationContext(), "Unable to download file and share", Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e){}

        }

    }
}
