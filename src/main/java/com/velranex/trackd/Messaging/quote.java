/*
 * Shows a remote image on a drawable pad so the user can mark it up, rotate it or reset it, then
 * either turns it into a new issue or stores it as an offline feedback entry. The extra
 * "quotetype" picks the mode ("issue", "chats" or "task"), which buttons are shown and where the
 * image address comes from. DownloadImages starts in onCreate and fills the shared bitmap field on
 * a background thread; the clear and rotate handlers redraw from that field, and sending needs
 * imageloaded to be true and the error text to be hidden. The issue path saves the pad image and
 * opens NewIssue. The task and chat paths save it, write a local record marked "offline", register
 * the media file and start the sync service when the network is up. Every save path recycles
 * bitmap, sets mSignaturePad to null and then finishes the activity, so nothing may touch the pad
 * after it.
 */
package com.velranex.trackd.Messaging;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TrakdCamera.ImageUtility;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdSignature;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.velranex.trackd.Support.Global.StartServiceAccordingly;
import static com.velranex.trackd.Support.Global.convertTimeFormat;
import static com.velranex.trackd.Support.Global.formatLink;
import static com.velranex.trackd.Support.Global.getCurrTimeFormat;
import static com.velranex.trackd.Support.Global.getCurrTimeinMillisecs;
import static com.velranex.trackd.Support.Global.loginPref;
import static com.velranex.trackd.Support.Global.mobtimeFormat2;
import static com.velranex.trackd.Support.Global.mobtimeFormat5;
import static com.velranex.trackd.Support.Global.sendresponse;
import static com.velranex.trackd.Support.Global.setAppStateBackground;
import static com.velranex.trackd.Support.Global.setAppStateForeground;
import static com.velranex.trackd.Support.Global.svtimeFormat1;
import static com.velranex.trackd.Support.Global.svtimeFormat2;

public class quote extends AppCompatActivity {
    private TrakdSignature mSignaturePad;
    EditText etqstncontent;
    ImageView sendquote;
    TextView clear,quotetvError,tvclearissue,rotatepic;
    ProgressBar mLoadingquote;
    /**
     * Set to true in onPostExecute even when the download gave nothing, so the send handler also
     * checks whether quotetvError is visible before it treats the image as usable.
     */
    boolean imageloaded = false;
    /**
     * url is the image address that onCreate resolves for each mode. messageid, label, responseid
     * and userid are filled only in task mode. receiverId, groupId, isgroup, originalmessageid and
     * userofthatchat are filled only in chats mode.
     */
    String url,label,responseid,userid,locid,loccode,messageid,quotetype,displayLocDetails,navigate,GalleryImage,imagepathissue,chattype,receiverId,groupId
    ,userofthatchat,isgroup,originalmessageid;
    Global global;
    /**
     * Request code passed to requestPermissions when the send button finds write-storage
     * permission missing.
     */
    final int REQUEST_WRITE_EXTERNAL_STORAGE = 234;
    ProgressDialog dialog;
    LinearLayout button_layout_issues,button_layout;
    Button savephoto;
    RelativeLayout rellaylistener;
    /**
     * The downloaded original. The background task writes it, and UI-thread runnables read it to
     * reset or rotate the pad. The send and issue paths recycle it and set it to null before
     * leaving.
     */
    Bitmap bitmap = null;
    /**
     * Absolute rotation applied to the original bitmap, cycling 0, 90, 180, 270 and back to 0. It
     * is not the angle of the current pad content.
     */
    int degrees;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_quotes);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        global = new Global(quote.this);

        etqstncontent = (EditText) findViewById(R.id.etqstncontent);
        sendquote = (ImageView) findViewById(R.id.sendquote);
        mSignaturePad = (TrakdSignature) findViewById(R.id.quotepic);
        clear = (TextView) findViewById(com.pazoinc.app.R.id.clearpad);
        mLoadingquote = (ProgressBar) findViewById(R.id.mLoadingquote);
        quotetvError = (TextView) findViewById(R.id.quotetvError);
        // getExtras() and the "quotetype" value must be non-null, because equals is called on
        // quotetype directly below and would throw NullPointerException.
        quotetype = getIntent().getExtras().getString("quotetype");
        chattype = getIntent().getExtras().getString("chattype");
        button_layout_issues = (LinearLayout) findViewById(R.id.button_layout_issues);
        button_layout = (LinearLayout) findViewById(R.id.button_layout);
        savephoto = (Button) findViewById(R.id.savephoto);
        tvclearissue = (TextView) findViewById(R.id.tvclearissue);
        rotatepic = (TextView) findViewById(R.id.rotatepic);
        int pos;
        // The JSON text the chats and task branches parse for the image address. Issue mode
        // ignores it and takes "imagepath" as a plain string.
        String resResposne = getIntent().getExtras().getString("response");
        // Issue mode shows the save-photo row and keeps locid for the location lookup in
        // gotoIssuePage.
        if(quotetype.equals("issue")) {
             url = getIntent().getExtras().getString("imagepath");
            button_layout_issues.setVisibility(View.VISIBLE);
            button_layout.setVisibility(View.GONE);
             locid = getIntent().getExtras().getString("locid");
             loccode = getIntent().getExtras().getString("loccode");
        }
        else if(quotetype.equals("chats")){
            button_layout.setVisibility(View.VISIBLE);
            button_layout_issues.setVisibility(View.GONE);
            receiverId = getIntent().getExtras().getString("receiverId");
            groupId = getIntent().getExtras().getString("groupId");
            isgroup = getIntent().getExtras().getString("isgroup");
            originalmessageid = getIntent().getExtras().getString("originalmessageid");
            userofthatchat = getIntent().getExtras().getString("userofthatchat");
            // The "type" extra must be present in chats mode. Logs and feedback keep the image
            // under "refAttachment", every other type under "values". optString yields "" for a
            // missing key, and doInBackground then skips the download.
            if(getIntent().getExtras().getString("type").equals("logs") || getIntent().getExtras().getString("type").equals("feedback")){
                try{
                    JSONObject object = new JSONObject(resResposne);
                    url = object.optString("refAttachment"); }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    JSONObject object = new JSONObject(resResposne);
                    url = object.optString("values"); }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(quotetype.equals("task")){
            button_layout.setVisibility(View.VISIBLE);
            button_layout_issues.setVisibility(View.GONE);
           if(chattype.equals("logs")){
                messageid = getIntent().getExtras().getString("messageid");
               label = getIntent().getExtras().getString("label");
               responseid = getIntent().getExtras().getString("responseid");
               userid = getIntent().getExtras().getString("userid");
               pos= getIntent().getExtras().getInt("pos");
               try{
                   JSONObject object = new JSONObject(resResposne);
                   JSONArray dataArray = new JSONArray();
                   JSONObject jsonObject = new JSONObject();
                   url =object.optJSONArray("refAttachment").optJSONObject(pos).optString("values"); }
               catch (JSONException e) {
                   e.printStackTrace();
               }
            }else if(chattype.equals("feedback")) {
               button_layout.setVisibility(View.VISIBLE);
               button_layout_issues.setVisibility(View.GONE);
               messageid = getIntent().getExtras().getString("messageid");
               label = getIntent().getExtras().getString("label");
               responseid = getIntent().getExtras().getString("responseid");
               userid = getIntent().getExtras().getString("userid");
               try{
                   JSONObject object = new JSONObject(resResposne);
                   JSONArray dataArray = new JSONArray();
                   JSONObject jsonObject = new JSONObject();
                   url =object.optJSONArray("refAttachment").optJSONObject(0).optString("values"); }
               catch (JSONException e) {
                   e.printStackTrace();
               }
           }
            else{
               button_layout.setVisibility(View.VISIBLE);
               button_layout_issues.setVisibility(View.GONE);
               messageid = getIntent().getExtras().getString("messageid");
               label = getIntent().getExtras().getString("label");
               responseid = getIntent().getExtras().getString("responseid");
               userid = getIntent().getExtras().getString("userid");
               try {
                JSONObject object = new JSONObject(resResposne);
                url = object.optString("values"); }
            catch (JSONException e) {
                e.printStackTrace();
            }
            }
        }
        // Started only after url has been resolved. Because it runs in the background, the
        // handlers below can fire while bitmap is still null.
        final DownloadImages downloadTask = new DownloadImages();
        downloadTask.execute();

        rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Wipes the strokes, then posts the reset so it runs after the pad has handled the clear.
        // If setting the original bitmap throws, the error text appears, and that also blocks
        // sending.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
                mSignaturePad.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            mSignaturePad.setSignatureBitmap(bitmap);}
                        catch (Exception e){
                            quotetvError.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        // When permission is missing on API 23 or later, this tap only requests it and returns.
        // Below API 23 with no permission, nothing happens. With permission, the image checks run
        // and the mode picks the save path.
        sendquote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(quote.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                        return;
                    }
                }
                else {
                    if (quotetvError.getVisibility() == View.VISIBLE || !imageloaded) {
                        Toast.makeText(quote.this,"No Image to send Quote",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Chats mode writes a chat row; every other mode goes through the
                        // feedback-response path.
                        if (quotetype.equals("chats")){
                            getquoteurichats();
                        }else {
                            getquoteuri();
                        }
                    }
                }
            }
        });
        savephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoIssuePage();
            }
        });
        // Same reset as the clear handler, for the button row shown in issue mode.
        tvclearissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
                mSignaturePad.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            mSignaturePad.setSignatureBitmap(bitmap);}
                        catch (Exception e){
                            quotetvError.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        rotatepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation always starts from the downloaded original, re-encoded as lossless PNG
                // bytes with the absolute angle, so turns do not stack and any strokes on the pad
                // are replaced.
                try{ mSignaturePad.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) return;
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] array = stream.toByteArray();
                        // Steps the angle by 90 and wraps 360 to 0. Starting at 270, the tap gives
                        // 360, which becomes 0 and shows the original orientation again.
                        if(degrees>=0&&degrees<360){
                            degrees=degrees+90;
                        }
                        if (degrees ==360){
                            degrees=0;
                        }
                        mSignaturePad.setSignatureBitmap(ImageUtility.rotatePicture(quote.this,  degrees, array));                    }
                }); }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Fits the bitmap inside the requested box with its aspect ratio kept: setRectToRect with
     * CENTER picks the smaller of the two scale factors. For example, 400x200 into 100x100 scales
     * by 0.25 and returns a 100x50 bitmap, since createBitmap keeps only the transformed size, not
     * the centering offset.
     */
    public static Bitmap scaleBitmapAndKeepRation(Bitmap TargetBmp,int reqHeightInPixels,int reqWidthInPixels)
    {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, TargetBmp.getWidth(), TargetBmp.getHeight()), new RectF(0, 0,  reqWidthInPixels,reqHeightInPixels), Matrix.ScaleToFit.CENTER);
        Bitmap scaledBitmap = Bitmap.createBitmap(TargetBmp, 0, 0, TargetBmp.getWidth(), TargetBmp.getHeight(), m, true);
        int scalewid = scaledBitmap.getWidth();
        int scalehig = scaledBitmap.getHeight();
        return scaledBitmap;
    }
    /**
     * Draws the image onto a new canvas of exactly wantedWidth x wantedHeight, scaling width and
     * height separately, so the aspect ratio is not kept. For example, 200x100 into 50x50 scales
     * by 0.25 across and 0.5 down. The vertical offset works out to zero, because height *
     * vScaleFactor equals wantedHeight apart from float rounding.
     */
    private static Bitmap resize(Bitmap image, int wantedWidth, int wantedHeight) {
        float width = image.getWidth();
        float height = image.getHeight();
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix matrix = new Matrix();
        float vScaleFactor = (float) wantedHeight / height;
        matrix.postTranslate(0, (wantedHeight - height * vScaleFactor) / 2);
        matrix.preScale(wantedWidth / width, vScaleFactor);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(image, matrix, paint);
        int scalewid = image.getWidth();
        int scalehig = image.getHeight();
        return output;
    }

    /**
     * Writes a full-quality JPEG copy of the bitmap into a subfolder of the app's external
     * pictures directory, named after the sixth "/"-separated part of imageurl. Returns null if
     * the folder can't be made or any step outside the write fails.
     */
    public Uri savePicture(Bitmap mSignature, String imageurl)
    {
        Uri uriSavedImage = null;
        try { // Write to the app's external pictures directory
            File wallpaperDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES ), getString(R.string.refPics));
            if (!wallpaperDirectory.exists()) if (!wallpaperDirectory.mkdirs()) {
                return null;
            }
            String[] splitval = imageurl.split("/");
            File file = new File(wallpaperDirectory.getPath() + File.separator + splitval[5]);
            // A failed compress or write is only logged, so the scan broadcast and the returned
            // Uri still follow for that file.
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                mSignature.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                FileOutputStream f = new FileOutputStream(file);
                try {
                    f.write(bytes.toByteArray());
                } finally {
                    f.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Asks the media scanner to index the new file so gallery apps can list it.
            final Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            uriSavedImage = Uri.fromFile(file);
            scanFileIntent.setData(uriSavedImage);
            sendBroadcast(scanFileIntent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return uriSavedImage;
    }

    /**
     * Saves the marked-up pad image and stores it as an offline feedback response in the local
     * database. The request body is built here but not sent; its "response" object and uid are
     * copied into the row. The sync service started when the network is up picks the row up later.
     * The activity finishes whether or not this succeeds.
     */
    private void getquoteuri() {

        // The downloaded original is no longer needed; recycling it first frees memory before the
        // pad's own bitmap is captured.
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
        try {
            Bitmap bmp = mSignaturePad.getSignatureBitmap();
            Uri imgurl = ImageUtility.savePicture(quote.this, bmp);
            bmp.recycle();
            // Nothing may use the pad after this. The method always ends in finish(), which keeps
            // the handlers from reaching it.
            mSignaturePad = null;
            String mediaPath = imgurl.getPath();
            File mediaFile = new File(mediaPath);
            String fileName = mediaFile.getName();
            // The server address is fixed from the local file name before any upload takes place.
            String imgurlnew = global.getImageUploadUrl(fileName);
            JSONObject jsonParams = new JSONObject();
            String uniqueId = UUID.randomUUID().toString();
            // A JSONException is swallowed and leaves jsonParams partly filled. The map below then
            // copies whatever keys were set, and a missing "response" becomes the string "null".
            try {
                jsonParams.put("apiKey", global.getApikey());
                jsonParams.put("messageId", messageid);
                jsonParams.put("siteId", global.getSiteId());
                jsonParams.put("type", "feedback");
                jsonParams.put("time", getCurrTimeFormat(svtimeFormat2));
                JSONObject response = new JSONObject();
                response.put("values", etqstncontent.getText().toString().trim());
                // Task feedback keeps the attachment as an array of one
                // {"type":"img","values":url} object, unlike the chat path, which stores a plain
                // string.
                JSONArray arrayRefatteachment = new JSONArray();
                JSONObject obj= new JSONObject();
                obj.put("type","img");
                obj.put("values",imgurlnew);
                arrayRefatteachment.put(obj);
                response.put("refAttachment", arrayRefatteachment);
                response.put("feedbackOn", responseid);
                response.put("userId", userid);
                jsonParams.put("response", response);
                jsonParams.put("uid", "" + uniqueId);
            } catch (JSONException e) {

            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("messageid", messageid);
            map.put("response_id", "");
            map.put("response", "" + jsonParams.optJSONObject("response"));
            map.put("userid", loginPref.getString("userid", ""));
            map.put("siteId", global.getSiteId());
            map.put("TYPE", jsonParams.optString("type"));
            map.put("time", getCurrTimeFormat(mobtimeFormat5));
            map.put("status", "offline");
            map.put("commentTime", getCurrTimeFormat(mobtimeFormat2));
            // Epoch milliseconds got by formatting the current time with svtimeFormat1 and parsing
            // it back.
            map.put("actualtime", ""+getSchCreatedDate(getCurrTimeFormat(svtimeFormat1)));
            map.put("uid", "" + jsonParams.optString("uid"));
            // The local file Uri, kept so the offline record can find the image before its upload.
            map.put("offlineUri", "" + imgurl);
            map.put("responseLog", "false");
            map.put("synctime", getCurrTimeFormat(svtimeFormat2));
            map.put("isDeleted", "false");
            Global.trakdDB.insertresponses(map);
            final long currTime = getCurrTimeinMillisecs();
            // Stamps the message with the time of this new response.
            Global.trakdDB.updateMsgLatestTimenew(messageid, (currTime + ""));
            HashMap<String, String> mapformedia = new HashMap<String, String>();
            mapformedia.put("mediafile", mediaPath);
            // Registers the local file in the media table alongside the response row.
            Global.trakdDB.insertMedia(mapformedia);

            // When offline, the row stays marked "offline" until a later sync runs.
            if (global.isNetworkAvailable()) {
                StartServiceAccordingly(quote.this);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            displayExceptionMessage("Unable to save photo.Please do a retake");
        }
        finish();
    }


    /**
     * Saves the pad image and opens NewIssue with its Uri as a string. On any exception a message
     * is shown and the activity finishes.
     */
    private void gotoIssuePage() {
        // Same capture order as the send paths: recycle the original, grab the pad bitmap, save
        // it, recycle the capture and drop the pad.
        try {
            if(bitmap != null){
                bitmap.recycle();
                bitmap = null;
            }
            Bitmap bmp = mSignaturePad.getSignatureBitmap();
            Uri imgurl = ImageUtility.savePicture(quote.this, bmp);
            bmp.recycle();
            mSignaturePad = null;

            Global.RaiseIssueFromAttachment = false;
            final Intent NewIssue = new Intent(this, NewIssue.class);
            NewIssue.putExtra("navigate", "front");
            NewIssue.putExtra("displayLocDetails", "false");
            NewIssue.putExtra("GalleryImage", "true");
            // Concatenation turns a null Uri into the text "null" instead of throwing.
            String cameraurl = "" + imgurl;

            NewIssue.putExtra("imagepath", ""+cameraurl);

            // Location extras are added only when a locid came in, as it does in issue mode, and
            // that location is not disabled for the current site. The lookup must return at least
            // one row, otherwise get(0) throws and the catch below shows the message and finishes.
            if (locid != null) {
                ArrayList<HashMap<String, String>> loclist = Global.trakdDB.getLocationById(locid);
                String locdisabled = loclist.get(0).get("loccode");
                boolean checkdisablelocations = Global.trakdDB.checkLocationDisabled(global.getSiteId(), locdisabled);
                if (!checkdisablelocations) {
                    NewIssue.putExtra("locId", loclist.get(0).get("locid"));
                    NewIssue.putExtra("locName", loclist.get(0).get("locname"));
                    NewIssue.putExtra("locCode", loclist.get(0).get("loccode"));
                }
            }
            startActivity(NewIssue);
            // overridePendingTransition is called after finish(), so the closing animation is used
            // for this change of screens.
            finish();
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }catch (Exception e){
            e.printStackTrace();
            displayExceptionMessage("Unable to save photo.Please do a retake");
            finish();
        }

    }
    public void loadDialog() {
        try{
        // Non-cancelable progress dialog. Any exception while building or showing it is swallowed.
        dialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setMessage("Saving image.. Please wait");
        dialog.show();
        }catch (Exception e){

        }
    }


    /**
     * Chat version of the save path. The response object carries "type" and a plain-string
     * "refAttachment", and its user and target come from userofthatchat and originalmessageid. A
     * group chat fills groupId and blanks receiverId, and a direct chat does the reverse. isgroup
     * must be non-null for the equals call.
     */
    private void getquoteurichats() {

        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
        try {
            Bitmap bmp = mSignaturePad.getSignatureBitmap();
            Uri imgurl = ImageUtility.savePicture(quote.this, bmp);
            bmp.recycle();
            mSignaturePad = null;
            String mediaPath = imgurl.getPath();
            File mediaFile = new File(mediaPath);
            String fileName = mediaFile.getName();
            String imgurlnew = global.getImageUploadUrl(fileName);
            JSONObject jsonParams = new JSONObject();
            String uniqueId = UUID.randomUUID().toString();
            JSONObject response = new JSONObject();
            JSONArray arrayresponse = new JSONArray();
            try {
                jsonParams.put("apiKey", global.getApikey());
                jsonParams.put("type", "feedback");

                if (isgroup.equals("true")) {
                    jsonParams.put("groupId", groupId);
                    jsonParams.put("receiverId", "");
                } else {
                    jsonParams.put("groupId", "");
                    jsonParams.put("receiverId", receiverId);
                }
                jsonParams.put("time", getCurrTimeFormat(svtimeFormat2));
                response.put("values", etqstncontent.getText().toString().trim());
                response.put("type","img");
                response.put("refAttachment", imgurlnew);
                response.put("userId", userofthatchat);
                response.put("feedbackOn", originalmessageid);
                jsonParams.put("response", response);
               jsonParams.put("uid", "" + uniqueId);
            } catch (JSONException e) {

            }

            // One timestamp is reused so time, commentTime, timeinms and synctime all describe the
            // same instant in different formats.
            final String timeNow = getCurrTimeFormat(svtimeFormat2);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", uniqueId);
            // JSONArray.put returns the array itself, so the stored text is a one-element array
            // such as [{"values":"hi","type":"img",...}].
            map.put("response", "" + arrayresponse.put(response));
            map.put("receiverid", receiverId);
            map.put("senderuserid", loginPref.getString("userid", ""));
            map.put("TYPE", "feedback");
            map.put("time", timeNow);

            map.put("status", "offline");
            map.put("commentTime", convertTimeFormat(timeNow, svtimeFormat2, mobtimeFormat2));
            // Parses timeNow back with the same svtimeFormat2 pattern it was made with, giving
            // epoch milliseconds.
            map.put("timeinms", "" + getSchCreatedDateformat2(timeNow));
            map.put("responsePrivate", "");
            map.put("deleteSync", "");
            map.put("deletedTime", "");
            map.put("isDeleted", "");
            map.put("isgroup", isgroup);
            map.put("groupid", groupId);
            map.put("synctime", convertTimeFormat(timeNow, svtimeFormat2, mobtimeFormat5));
            Global.trakdDB.insertchat(map);
            HashMap<String, String> mapformedia = new HashMap<String, String>();
            mapformedia.put("mediafile", mediaPath);
            Global.trakdDB.insertMedia(mapformedia);
            if (global.isNetworkAvailable()) {
                StartServiceAccordingly(quote.this);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            displayExceptionMessage("Unable to save photo.Please do a retake");
        }
        // Finishes on success and on failure alike; on failure the user has only seen the toast.
        finish();
    }
    public void displayExceptionMessage(String msg) {
        Toast.makeText(quote.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses a time in svtimeFormat1 in the device's default zone and returns epoch milliseconds.
     * A string that does not parse leaves d null, so getTime throws NullPointerException to the
     * caller.
     */
    public long getSchCreatedDate(String schCreatedDate){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(svtimeFormat1);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        Date d = null;
        try {
            d = simpleDateFormat.parse(schCreatedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millisecondsFromEpoch = d.getTime();
        return millisecondsFromEpoch;
    }
    /**
     * Same as getSchCreatedDate but for svtimeFormat2 strings. It has the same
     * NullPointerException when parsing fails.
     */
    public long getSchCreatedDateformat2(String schCreatedDate){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(svtimeFormat2);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        Date d = null;
        try {
            d = simpleDateFormat.parse(schCreatedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millisecondsFromEpoch = d.getTime();
        return millisecondsFromEpoch;
    }
    /**
     * Posts jsonparams to the send-response endpoint. When the reply's status is exactly "1", it
     * updates the local chat row matched by the returned uid with the server id, the response and
     * the server time converted to the local formats. The reply must contain a "result" object, or
     * the chained calls throw.
     */
    void SendChat(JSONObject jsonparams) {
        AsyncRequestHandler.getInstance().makeRequest(jsonparams, formatLink(sendresponse), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] header, final JSONObject jsonObject) {
                String status = jsonObject.optString("status");
                if (status != null && status.matches("1")) {
                    final String resid = jsonObject.optJSONObject("result").optString("_id");
                    final String uid = jsonObject.optString("uid");
                    String time = jsonObject.optJSONObject("result").optString("time");
                    final String response = "" + jsonObject.optJSONObject("result").optJSONObject("response");
                    Global.trakdDB.updatechat(uid, resid, response, convertTimeFormat(time, svtimeFormat1, mobtimeFormat5),
                            convertTimeFormat(time, svtimeFormat1, mobtimeFormat2),
                            "" + getSchCreatedDate(time));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header, JSONObject jsonObject) {
                // A 401 from either failure callback logs an analytics event and deletes all local
                // records.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "quote page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "quote page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as being in the foreground each time this screen resumes; onPause reverses
        // it.
        setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setAppStateBackground(this);
    }
    // Downloads the image in the background and shows it on the pad when done
    private class DownloadImages extends AsyncTask<String, Void, String> {
        /**
         * Decodes the HTTP response body straight into the activity's bitmap field. A failed
         * connection or decode leaves the field as it was, null unless set earlier. The finally
         * block disconnects, closes the stream and then saves a local copy named from the URL,
         * even when the download failed.
         */
        private void DownloadImageBitmap(String sUrl) {
            HttpURLConnection conn = null;
            BufferedInputStream bis = null;
            InputStream is = null;
            try {
                // Create a URL object holding our url
                URL url = new URL(sUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                bis = new BufferedInputStream(is);
                quote.this.bitmap = BitmapFactory
                        .decodeStream(bis);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }  finally {
                if (conn != null) conn.disconnect();
                try {
                    if (bis!=null)bis.close();
                    // Runs on the background thread; savePicture handles a null bitmap through its
                    // own catch blocks.
                    savePicture(quote.this.bitmap,sUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

        }


        @Override
        protected String doInBackground(String... chat) {
            // With an empty or missing url nothing is downloaded, bitmap stays null and
            // onPostExecute still runs.
            if (url != null && url.length() > 0) {
                DownloadImageBitmap(url);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String redir) {
            try {
                // imageloaded is set before the pad call. If setSignatureBitmap throws, the error
                // text shows, and the send handler refuses to continue because of it.
                imageloaded = true;
                mSignaturePad.setSignatureBitmap(bitmap);
            }
            catch (Exception e){
                quotetvError.setVisibility(View.VISIBLE);
            }
            // The spinner is hidden whether the image loaded or not.
            mLoadingquote.setVisibility(View.GONE);
        }
    }

}
