/*
 * Screen where a user writes an issue description, attaches up to three photos and saves the
 * result as a ticket in the local database for later sync. Each of three image slots opens a
 * camera-or-gallery dialog, and the returned picture is recorded in two slot-keyed maps: one of
 * local file paths and one of upload strings. Submitting builds a JSON array of description,
 * photos and due date, stores it through storeRecord together with location and cell data, then
 * stores the photo paths as media rows. When online it starts the sync service; when offline it
 * posts a notification instead.
 */
package com.velranex.trackd.TicketingModule;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TrakdCamera.CameraActivity;
import com.TrakdCamera.ImageUtility;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.squareup.picasso.Picasso;
import android.location.Location;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.LocationTracker;
import com.velranex.trackd.Support.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnLocationDetectectionListener lets the activity be handed to LocationTracker as
 * its callback target.
 */
public class CreateTicket extends AppCompatActivity implements OnLocationDetectectionListener {

    TextView tvticketAttachment,tvdescription,menuSelected;
    ImageView picone,pictwo,picthree;
    EditText etDescription;
    RelativeLayout rellistener;
    Toolbar toolbar;
    Global global;
    Button btnsubmitticket;
    /**
     * Rebuilt from scratch on each submit, so a second attempt after a failed store does not
     * duplicate entries.
     */
    JSONArray customValuesArry;
    /**
     * Both maps are keyed by slot number 1 to 3, and re-picking a slot overwrites its entry.
     * imageMap holds local file paths, used for media rows and for deletion on back; imageBlobMap
     * holds the strings placed in the ticket JSON.
     */
    Map<Integer,String> imageMap, imageBlobMap;
    /**
     * Screen size in pixels; its x value bounds both dimensions when decoding gallery images.
     */
    private Point mSize;
    /**
     * Starts false and is changed only in the location-settings callback. While false, storeRecord
     * reads coordinates from global.
     */
    Boolean isGpsOff = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ticket);

        tvticketAttachment = (TextView) findViewById(R.id.tvticketAttachment);
        tvdescription = (TextView) findViewById(R.id.tvdescription);
        toolbar = (Toolbar) findViewById(R.id.toolbar_ticket);
        menuSelected  = (TextView) toolbar.findViewById(R.id.menuSelected);
        rellistener = (RelativeLayout)toolbar.findViewById(R.id.rellaylistener);
        global = new Global(this);
        tvticketAttachment.setTypeface(global.typeface);
        tvdescription.setTypeface(global.typeface);
        menuSelected.setText(getResources().getString(R.string.createticket));
        menuSelected.setTypeface(global.typefacebold);
        btnsubmitticket = (Button)findViewById(R.id.btnsubmitticket);
        picone = (ImageView) findViewById(R.id.picone);
        pictwo = (ImageView) findViewById(R.id.pictwo);
        picthree = (ImageView) findViewById(R.id.picthree);
        etDescription = (EditText) findViewById(R.id.etDescription);
        imageMap = new HashMap<>();
        imageBlobMap = new HashMap<>();
        mSize = new Point();
        // Filled once here, before any gallery image can be decoded with mSize.x.
        getWindowManager().getDefaultDisplay().getSize(mSize);
        btnsubmitticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCustomvalues();
            }
        });
        /*  listener for back arrow  */
        rellistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // Slot request codes follow one pattern: camera uses the slot number (1 to 3), gallery
        // uses slot plus 3 (4 to 6). onActivityResult relies on this mapping, so pictwo's gallery
        // result arrives as code 5 and lands in slot 2.
        picone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicResourse(1,4);

            }
        });
        pictwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicResourse(2,5);

            }
        });

        picthree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicResourse(3,6);
            }
        });


    }

    /**
     * Builds the choice dialog for one slot. The two request codes are captured by the click
     * listeners so the result comes back tagged with the right slot and source.
     */
    public void selectPicResourse(final int camerarequestcode,final int galleryrequestcode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_take_pic,null);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog PicDialog = builder.create();

        TextView dialogHeader = (TextView) view.findViewById(R.id.dialogHeader);
        TextView btngallery = (TextView) view.findViewById(R.id.btngallery);
        TextView btncamera = (TextView) view.findViewById(R.id.btncamera);

        dialogHeader.setTypeface(global.typefacebold);
        btngallery.setTypeface(global.typeface);
        btncamera.setTypeface(global.typeface);

        // The dialog is shown before the listeners are attached, which works because clicks can
        // only arrive after this method returns on the UI thread.
        PicDialog.show();

        btngallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                // Dismissed before launching so the dialog is not left over the screen when the
                // user returns.
                PicDialog.dismiss();
                Intent intent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,galleryrequestcode);

            }
        });

        btncamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PicDialog.dismiss();
                Intent imgintent=new Intent(CreateTicket.this, CameraActivity.class);
                startActivityForResult(imgintent,camerarequestcode);
            }
        });
    }

    /**
     * Validates the description, assembles the custom-data array and stores the ticket. A blank or
     * whitespace-only description only shows a toast, and nothing is stored.
     */
    void getCustomvalues(){
        if(etDescription.getText().toString().trim().length() == 0){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.enterdescription),Toast.LENGTH_SHORT).show();
        } else{
            customValuesArry = new JSONArray();

            JSONObject descObj = new JSONObject();
            try {
                // The untrimmed text is stored; trimming was only used for the emptiness check.
                descObj.put("value",etDescription.getText().toString());
                descObj.put("type","text");
                descObj.put("label","Issue Name");
                descObj.put("_id","issueName");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            customValuesArry.put(descObj);

            // The photos entry is added only when at least one slot holds an image. Its values
            // keep slot order with empty slots skipped, so photos in slots 1 and 3 give a
            // two-element array with slot 1 first.
            if(imageBlobMap !=null && imageBlobMap.size()>0) {
                JSONObject picsObj = new JSONObject();
                JSONArray picsB64Arry = new JSONArray();
                for (int i = 1; i <= 3; i++) {
                    if(imageBlobMap.get(i) != null) {
                        picsB64Arry.put(imageBlobMap.get(i).toString());
                    }
                }

                try {
                    picsObj.put("value", picsB64Arry);
                    picsObj.put("type", "picture");
                    picsObj.put("label", "Add photos of the Issue");
                    picsObj.put("_id", "issuePics");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                customValuesArry.put(picsObj);
            }

            JSONObject scheduleObj = new JSONObject();
            SimpleDateFormat sdfadf = new SimpleDateFormat(Global.svtimeFormat2);
            long mytime = System.currentTimeMillis();
            // 86400000 ms is 24 hours, so the due date is exactly one day after submission,
            // formatted with Global.svtimeFormat2.
            mytime = mytime + 86400000; /**** Adding one day ****/
            String dueDt = sdfadf.format(new Date(mytime));
            try {
                scheduleObj.put("value",dueDt+"");
                scheduleObj.put("type","datetime");
                scheduleObj.put("label","Due Date");
                scheduleObj.put("_id","dueDate");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            customValuesArry.put(scheduleObj);

            /**** Creating new record and we will be storing Images *****/
            if(storeRecord(customValuesArry+"","",this)){
                if(imageMap !=null && imageMap.size()>0) {
                    storeImageData(imageMap);
                }
                if(global.isNetworkAvailable()) {
                    // Online submission hands the queued record to the background service for
                    // upload.
                    Global.StartServiceAccordingly(CreateTicket.this);
                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.Issuehasbeensubmitted), Global.globalization(getResources().getString(R.string.ticket))), Toast.LENGTH_SHORT).show();
                    finish();
                } else{
                    Toast.makeText(getApplicationContext(),String.format(getResources().getString(R.string.offlineissue), getResources().getString(R.string.ticket)),Toast.LENGTH_SHORT).show();
                    // Offline submission leaves the record queued and posts a notification
                    // reminding the user to reconnect.
                    NotifyIssue("Ticket", " Ticket yet to be synced.Please turn on your Internet");
                    finish();
                }
            }
        }
    }

    /*********** Handling the camera or gallery result ************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch(requestCode) {
            case 1:
                try {
                    displayPic(data, picone, 1);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    displayPic(data, pictwo, 2);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    displayPic(data, picthree, 3);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case 4:
                try {
                    displaypicGallery(data, picone, 1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    displaypicGallery(data, pictwo, 2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 6:
                try {
                    displaypicGallery(data, picthree, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Gallery images are not referenced in place. The picked file is resolved to a path, decoded,
     * rotated and saved as a new file in the app's external pictures folder, and that copy is what
     * the slot records. If the resolved file does not exist or the folder cannot be created, the
     * method returns without changing the slot.
     */
    void displaypicGallery(Intent imageReturnedIntent, ImageView imView,int imageno){
        try {
            final Uri imageUri = imageReturnedIntent.getData();
            final String imageFilePath = Global.getPath(getApplicationContext(), imageUri);

            File imgFile = new File(imageFilePath);
            if (imgFile.exists()) {
                // Sampling to at most screen width in both dimensions keeps large gallery photos
                // from being decoded at full resolution.
                Bitmap bitmapimage = ImageUtility.decodeSampledBitmapFromPath(imageFilePath, mSize.x, mSize.x);
                int orientation = Global.getExifOrientation(imageFilePath);
                Matrix matrix = new Matrix();
                // Applies the EXIF orientation as a rotation in degrees, so a photo tagged 90 is
                // stored upright, with width and height swapped.
                matrix.postRotate(orientation);
                bitmapimage = Bitmap.createBitmap(bitmapimage, 0, 0,bitmapimage.getWidth(), bitmapimage.getHeight(), matrix, true);

                File folder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),getString(R.string
                        .storedpics_folder));
                if (folder.exists() || folder.mkdirs()) {
                    // The timestamp plus current milliseconds makes names unique even for two
                    // saves within the same second.
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    File file = new File(folder.getPath() + File.separator + "img_" + timeStamp + "_" +
                            System.currentTimeMillis() + ".jpg");
                    try {
                        file.createNewFile();
                        FileOutputStream out = new FileOutputStream(file);
                        // PNG is lossless, so the quality argument of 100 has no effect here.
                        bitmapimage.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file, and the early return leaves both maps
                        // untouched for this slot.
                        file.delete();
                        displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                        return;
                    }
                    String pickImagePath = file.getPath();
                    File imgPressFile = new File(pickImagePath);
                    // The upload string is derived only from the saved copy's file name, while
                    // imageMap keeps the full path for the later media insert.
                    final String b64img = global.getImageUploadUrl(file.getName());
                    imageBlobMap.put(imageno,b64img);
                    imageMap.put(imageno,pickImagePath);
                    Picasso.with(getApplicationContext()).load(imgPressFile).fit().into(imView);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            if(imageReturnedIntent != null) {
                String imgPath = imageReturnedIntent.getData().getPath();
                if(imgPath != null) {
                    File imgFile = new File(imgPath);
                    imgFile.delete();
                }
            }
            // Any failure while reading or decoding ends in the same toast, so the user sees one
            // message for every error path.
            displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
        }
    }

    /**
     * Camera results are used in place: the returned URI's path is taken as the image file, with
     * no copy or re-encoding, and both maps point at that file.
     */
    void displayPic(Intent data, ImageView imView,int imageno){
        try{

            String imgPath = data.getData().getPath();
            File imgFile = new File(imgPath);
            final String b64img = global.getImageUploadUrl(imgFile.getName());
            imageBlobMap.put(imageno,b64img);
            imageMap.put(imageno,imgPath);
            Picasso.with(this).load(imgFile).fit().into(imView);

        }
        catch (Exception e) {
            e.printStackTrace();
            // On failure the captured file is removed so it does not remain on disk without a slot
            // referring to it.
            if(data != null) {
                String imgPath = data.getData().getPath();
                if(imgPath != null) {
                    File imgFile = new File(imgPath);
                    imgFile.delete();
                }
            }
            displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
        }
    }

    public void displayExceptionMessage(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

   @Override
    public void onBackPressed(){
       for(int i = 1; i <= 3; i++) {
           String tempImgPath = imageMap.get(i);
           if(tempImgPath != null) {
               File tempImgFile = new File(tempImgPath);
               tempImgFile.delete();
           }
       }
       finish();
       startActivity(new Intent(this,TicketList.class));
       super.onBackPressed();
   }

    /**
     * Writes one media row per non-null path. The same map instance is refilled under the single
     * key "mediafile" and passed to insertMedia on each iteration. Iteration follows HashMap value
     * order, not slot order.
     */
    public void storeImageData(Map<Integer,String> imageData){
        final HashMap<String,String > mediaMap = new HashMap<>();
        for (String mediaFile : imageData.values()) {
            if(mediaFile != null) {
                mediaMap.put("mediafile", mediaFile);
                Global.trakdDB.insertMedia(mediaMap);
            }
        }
    }

    /**
     * Creates one ticket row with a new random UUID and reports whether the insert completed
     * without throwing. The activity argument is used only to reach the telephony service.
     */
    public Boolean storeRecord(String customdata,String typeid,Activity activity) {
        boolean st = false;

        final String uid = UUID.randomUUID().toString();
        try{
            double latitude = 0;
            double longitude = 0;
            String strLat = "0.0";
            String strLng = "0.0";
            // With GPS marked off, the stored coordinates are the literal strings "0.0" rather
            // than whatever global last held.
            if(!isGpsOff){
                latitude = global.getLatitude();
                longitude = global.getLongitude();
                strLat = latitude+"";
                strLng = longitude +"";
            }

            int cellLac = 0;
            int cellId = 0;
            int mcc = 0;
            int mnc = 0;
            // Cell data is best-effort. Any exception here, such as an operator string shorter
            // than three characters or a cell location that is not a GsmCellLocation, leaves the
            // remaining values at 0 without failing the ticket.
            try {
                TelephonyManager manager = (TelephonyManager) (activity.getSystemService(Context.TELEPHONY_SERVICE));

                String networkOperator = manager.getNetworkOperator();
                if (networkOperator != null) {
                    // The operator string is the MCC (first three digits) followed by the MNC, so
                    // an operator string of 40410 gives mcc 404 and mnc 10.
                    mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    mnc = Integer.parseInt(networkOperator.substring(3));
                }

                GsmCellLocation cellLocation = (GsmCellLocation) manager.getCellLocation();
                cellId = cellLocation.getCid();
                cellLac = cellLocation.getLac();
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, String> ticketMap = new HashMap<>();
            ticketMap.put("uid",uid);
            ticketMap.put("issuetypeid",typeid);
            ticketMap.put("departmentid","");
            ticketMap.put("locationcode","");
            ticketMap.put("customdata",customdata);
            ticketMap.put("time",Global.getCurrTimeFormat(Global.svtimeFormat2));
            ticketMap.put("reportlat",strLat);
            ticketMap.put("reportlng", strLng);
            ticketMap.put("lac", cellLac + "");
            ticketMap.put("cid", cellId + "");
            ticketMap.put("mcc", mcc + "");
            ticketMap.put("mnc", mnc + "");
            ticketMap.put("txnid", global.getTxnId());
            ticketMap.put("licenceid","");
            ticketMap.put("siteId",global.getSiteId());
            // st becomes true only after this insert returns; any earlier exception in the block
            // skips it and the method returns false.
            Global.trakdDB.insertTicketData(ticketMap);
            st = true;

        }catch (Exception e){
            e.printStackTrace();
        }

        return st;
    }

    /**
     * Asks Play Services whether the device's location settings satisfy a default request and sets
     * isGpsOff from the answer, which decides the coordinates storeRecord writes. The check is
     * asynchronous, so isGpsOff changes only when the callback runs.
     */
    private void displayLocationSettingsRequest(final Activity memberlistActivity) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(memberlistActivity).
                addApi(LocationServices.API).build();
        googleApiClient.connect();

        getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        LocationRequest locationRequest =LocationRequest.create();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow asks for the settings dialog to be shown without a "never" option when a
        // resolution is offered.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient,builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();

                switch (status.getStatusCode()) {

                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location
                        // requests here.
                        Log.i("Location","All location settings are satisfied.");
                        // Location tracking starts only after the settings check succeeds, with
                        // this activity as the listener for fixes.
                        LocationTracker classobj = new LocationTracker(CreateTicket.this,(OnLocationDetectectionListener) CreateTicket.this);
                        classobj.startLocating();
                        isGpsOff = false;
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be
                        // fixed by showing the user
                        // a dialog.
                        Log.i("Location", "Location settings are not satisfied. Show the user a dialog to" + " upgrade location settings ");
                        // Only the flag is set, so later tickets use 0.0 coordinates until a
                        // successful check clears it.
                        isGpsOff = true;
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are inadequate, and cannot be
                        // fixed here. Dialog not created.
                        Log.i("Location", "Location settings are inadequate, and cannot be " + "fixed here. Dialog not created.");
                        SharedPreferences shsprefs =getSharedPreferences("Traking", MODE_PRIVATE);
                        // Resets the stored coordinates in the "Traking" preferences to "0.0" so
                        // no stale position is read later.
                        shsprefs.edit().putString("latitude","0.0").commit();
                        shsprefs.edit().putString("longitude","0.0").commit();
                        isGpsOff = true;
                        break;
                }
            }

        });

    }

    /**
     * Posts a high-priority, auto-cancelling notification whose tap opens the activity chosen by
     * Global.startLoginActivityAccordingly in a fresh task.
     */
    private void NotifyIssue(String header,String message){
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent i = Global.startLoginActivityAccordingly(this);
        // NEW_TASK with CLEAR_TASK makes the tap start a new task and clear any existing one for
        // that activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // 692 serves as both the PendingIntent request code and the notification id. Later offline
        // submissions therefore replace the existing notification instead of adding new ones, and
        // FLAG_UPDATE_CURRENT refreshes its intent.
        int requestID = 692;
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,requestID,i,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder notificationBuilder = new Notification.Builder(this).setContentTitle(header)
                .setContentText(message).setTicker(message).setPriority(Notification.PRIORITY_MAX);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The accent color is applied only from Lollipop on.
            notificationBuilder.setColor(getResources().getColor(R.color.myPrimaryColor));
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        }
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a notification must belong to a channel to be shown, so the builder
            // is bound to one here before notify.
            Global.getNotificationChannel(notificationManager, notificationBuilder);
        }

        notificationManager.notify(requestID, notificationBuilder.build());
    }

    /**
     * LocationTracker has already stored the fix in the "Traking" preferences, which is where
     * this screen reads it.
     */
    @Override
    public void onLocationDetected(Location location) {
    }
}
