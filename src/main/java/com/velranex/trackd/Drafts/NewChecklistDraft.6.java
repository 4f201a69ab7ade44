package com.velranex.trackd.Drafts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import com.iceteck.silicompressorr.Util;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.LocationTracker;
import com.velranex.trackd.Support.Global;

import java.io.File;

/**
 * Screen for editing a checklist draft that takes the results of the camera, video, file picker,
 * scanner and GPS screens it starts. Each field row that starts one of those screens carries the
 * request code as its view id, so the result is matched back to its row with
 * findViewById(requestCode).
 */
public class NewChecklistDraft extends AppCompatActivity {

    DraftsFieldPopulator draftfieldpopulate;
    Global global;
    SharedPreferences pref;
    String draftid;

    /**
     * The request-code checks are separate ifs, not an else-if chain, so each result runs through
     * every check, and only the matching block acts. The three outer try blocks are independent. A
     * failure in one section is logged and does not stop the later sections from running.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,final Intent data) {
        // Cleared before any branch runs, so a cancelled or failed result also resets the flag.
        Global.openingNewActivityFromChecklist = false;
        try {
            // Check Weather the RequestCode is matching the Capturing
            // photo.
            if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
                    && resultCode == RESULT_OK) {
                try {
                    String path = data.getData().getPath();
                    // Expected child order of the row: 0 is the ImageView preview, 1 is the
                    // TextView holding the local path, 2 is the TextView holding the upload URL.
                    // Changing the row layout without changing these indexes breaks the casts.
                    LinearLayout secondlayout = (LinearLayout) findViewById(
                            Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                    ImageView imgView = (ImageView) secondlayout.getChildAt(0);
                    TextView imgpath = (TextView) secondlayout.getChildAt(1);
                    TextView imgurl = (TextView) secondlayout.getChildAt(2);
                    File imgFile = new File(path);
                    String imgUrl = global.getImageUploadUrl(imgFile.getName());
                    imgpath.setText(path);
                    imgurl.setText(imgUrl);
                    Picasso.with(getApplicationContext()).load(imgFile).fit().into(imgView);

                    LinearLayout LLayout = (LinearLayout) findViewById(((ViewGroup) secondlayout.getParent()).getId());

                    // nextFocusedImage holds the child index of the next empty image slot as a
                    // decimal string, or "noview" when every slot is already used. In that case no
                    // further slot is shown and the user is told the image limit has been reached.
                    if(!DraftsFieldPopulator.nextFocusedImage.matches("noview")){
                        LinearLayout imageParentLayout = (LinearLayout) LLayout.getChildAt(Integer.parseInt(DraftsFieldPopulator.nextFocusedImage));
                        global.loadNextImllView(imageParentLayout);

                    }else{

                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                    }

                    // The path is stored under the field key that was set when the capture was
                    // started. A second entry, the key plus "isValueEdited", marks the field as
                    // changed.
                    pref.edit().putString(DraftsFieldPopulator.imagepathview, path).commit();
                    pref.edit().putString(DraftsFieldPopulator.imagepathview+"isValueEdited", "true").commit();
                    // Writes back the stored value, or "noVal" when none exists, so the key is
                    // always present after a capture.
                    pref.edit().putString("currentedited", pref.getString("currentedited", "noVal")).commit();

                    // Both static hand-over values are cleared after use, so a later result cannot
                    // write into this field's key or slot.
                    DraftsFieldPopulator.nextFocusedImage=null;
                    DraftsFieldPopulator.imagepathview=null;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes the file the capture produced, so a result that could not be
                    // attached does not leave an orphan file behind.
                    if (data != null) {
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                    }

                    String genericErrorMessageOnPhoto = getResources().getString(
                            R.string.unabletosavephoto);
                    displayExceptionMessage(genericErrorMessageOnPhoto);
                }
            }
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    LocationTracker trackcurrent = new LocationTracker(
                            this, (OnLocationDetectectionListener) this);
                    trackcurrent.startLocating();
                } else if (resultCode == RESULT_CANCELED) {
                    // This local pref shadows the field. The zero coordinates go to the separate
                    // "Traking" preferences file, not to the draft's preferences.
                    SharedPreferences pref = getSharedPreferences(
                            "Traking", MODE_PRIVATE);
                    pref.edit().putString("latitude", "0.0").commit();
                    pref.edit().putString("longitude", "0.0").commit();
                }
            }
            if (requestCode == Global.CAPTURE_ATTACHACTIVITY
                    && resultCode == RESULT_OK) {
                try {
                    Global.fromSelect = "false";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The scanned code comes back in the "locCode" extra and is added as a row of this
            // draft.
            if (requestCode == draftfieldpopulate.CAPTURE_SCANCODE_REQUEST_CODE
                    && resultCode == RESULT_OK) {

                String locCode = data.getStringExtra("locCode");

                draftfieldpopulate.addScannedRow(locCode, draftid,this);
            }

            if (requestCode == draftfieldpopulate.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {

                try {
                    String path = data.getData().toString();

                    LinearLayout secondlayout = (LinearLayout) findViewById(DraftsFieldPopulator.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);

                    ImageView imgView = (ImageView) secondlayout.getChildAt(0);
                    TextView vidpath = (TextView) secondlayout.getChildAt(1);
                    TextView vidurl = (TextView) secondlayout.getChildAt(2);

                    // Videos shown to the user and uploaded are expected under <external Pictures
                    // dir>/<package>/media/videos.
                    final String vavilaFilepath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + getPackageName() + "/media/videos";
                    File videofile = new File(vavilaFilepath);

                    // The file name is the current time in milliseconds plus ".mp4". The same name
                    // is used for the upload URL, the copied file and the stored path.
                    String vidName = Global.getCurrentTimeinMS()+ ".mp4";

                    final String uploadedVidDirecoty = videofile.getPath() + "/" + vidName;

                    String vidUrl = global.getImageUploadUrl(vidName);

                    // The content URI is resolved to a file path before the video is copied under
                    // vidName.
                    CopyVideotoTrakdfolder(Util.getFilePath(NewChecklistDraft.this, Uri.parse(data.getData().toString())), vidName);

                    // storeVideoData receives a path in media/ucvideos. The row and the
                    // preferences get the media/videos path built above. Both paths share the same
                    // file name.
                    final String vidPath= new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/"+getPackageName()+"/media/ucvideos").getPath() + "/" + vidName;

                    storeVideoData(vidPath);

                    vidpath.setText(uploadedVidDirecoty);
                    vidurl.setText(vidUrl);
                    // Videos get a fixed icon instead of a thumbnail.
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.issue_vid));
                    LinearLayout LLayout = (LinearLayout) findViewById(((ViewGroup) secondlayout.getParent()).getId());

                    if (!DraftsFieldPopulator.nextFocusedImage.matches("noview")) {
                        LinearLayout imageParentLayout = (LinearLayout) LLayout.getChildAt(Integer.parseInt(DraftsFieldPopulator.nextFocusedImage));
                        global.loadNextImllView(imageParentLayout);
                    } else {

                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                    }

                    // The stored value is the path inside the app's video folder, not the URI that
                    // was returned.
                    pref.edit().putString(DraftsFieldPopulator.imagepathview, uploadedVidDirecoty).commit();
                    pref.edit().putString(DraftsFieldPopulator.imagepathview+"isValueEdited", "true").commit();
                    pref.edit().putString("currentedited", pref.getString("currentedited", "noVal")).commit();

                    DraftsFieldPopulator.nextFocusedImage = null;
                    DraftsFieldPopulator.imagepathview = null;


                } catch (Exception e) {
                    e.printStackTrace();
                    if (data != null) {
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                    }

                    String genericErrorMessageOnPhoto = getResources().getString(
                            R.string.unabletosavephoto);
                    displayExceptionMessage(genericErrorMessageOnPhoto);
                }

            }

            try {
                if (requestCode == Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES && resultCode == RESULT_OK) {


                    ImageView imgView = null;
                    TextView docpath = null;
                    TextView docurl = null;
                    LinearLayout firstlinearRow, secondlinearRow, thirdlinearRow;

                    try {
                        // The clicked attachment row is found by its id. The parent of that row
                        // holds up to three attachment rows at children 0, 1 and 2.
                        LinearLayout thirdLayout_grandParent = (LinearLayout) findViewById(Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES);
                        imgView = (ImageView) thirdLayout_grandParent.getChildAt(0);
                        docpath = (TextView) thirdLayout_grandParent.getChildAt(1);
                        docurl = (TextView) thirdLayout_grandParent.getChildAt(2);

                        LinearLayout thirdLayout_grandgrandParent = (LinearLayout) findViewById(((ViewGroup) thirdLayout_grandParent.getParent()).getId());

                        firstlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(0);
                        secondlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(1);
                        thirdlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Fall back to the layout remembered when the picker was opened
                        LinearLayout thirdLayout_grandParent =  Global.ivParentLayout;

                        imgView = (ImageView) thirdLayout_grandParent.getChildAt(0);
                        docpath = (TextView) thirdLayout_grandParent.getChildAt(1);
                        docurl = (TextView) thirdLayout_grandParent.getChildAt(2);


                        LinearLayout thirdLayout_grandgrandParent = (LinearLayout) findViewById(((ViewGroup) thirdLayout_grandParent.getParent()).getId());

                        firstlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(0);
                        secondlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(1);
                        thirdlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(2);
                    }


                    if (data != null) {

                        // A multi-select of more than three items is rejected as a whole. Nothing
                        // is attached and nothing is stored.
                        if (null != data.getClipData() && data.getClipData().getItemCount() > 3) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.capturenotmorethan3), Toast.LENGTH_SHORT).show();
                        } else {

                            if (data.getClipData() != null) {
                                int count = data.getClipData().getItemCount();
                                int currentItem = 0;
                                // currentItem is incremented before it is tested, so the cases
                                // here are numbered 1, 2, 3. The document branch below tests 0, 1,
                                // 2 and increments at the end of the loop.
                                while (currentItem < count) {
                                    Uri imageUri = data.getClipData().getItemAt(currentItem).getUri();
                                    currentItem++;

                                    // The first item always goes into the row that opened the
                                    // picker. The row after it is then made visible.
                                    if (currentItem == 1) {
                                        loadImagesAttachedFromImageQT(imageUri, docpath, docurl, imgView, DraftsFieldPopulator.imagepathview);

                                        if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == firstlinearRow.getId()) {
                                            secondlinearRow.setVisibility(View.VISIBLE);

                                        } else if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == secondlinearRow.getId()) {

                                            thirdlinearRow.setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        // Where the second item goes depends on which row opened
                                        // the picker. From the first row it goes to the second
                                        // row, and from the second row it goes to the third. When
                                        // the picker was opened from the third row, there is no
                                        // branch, so the second item is not placed.
                                        if (currentItem == 2) {
                                            if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == firstlinearRow.getId()) {


                                                docpath = (TextView) secondlinearRow.getChildAt(1);
                                                docurl = (TextView) secondlinearRow.getChildAt(2);
                                                imgView = (ImageView) secondlinearRow.getChildAt(0);

                                                // The key for another slot is the base key with its
                                                // last character replaced. For example, "field41"
                                                // becomes "field42". This only works when the slot
                                                // suffix is a single character.
                                                String tempImagePathForAttach = new String(DraftsFieldPopulator.imagepathview).trim();
                                                String uniqueImageBname = tempImagePathForAttach.substring(0, tempImagePathForAttach.length() - 1);
                                                String imagepathtoPass = uniqueImageBname + "2";

                                                loadImagesAttachedFromImageQT(imageUri, docpath, docurl, imgView, imagepathtoPass);

                                                thirdlinearRow.setVisibility(View.VISIBLE);

                                            } else if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == secondlinearRow.getId()) {


                                                docpath = (TextView) thirdlinearRow.getChildAt(1);
                                                docurl = (TextView) thirdlinearRow.getChildAt(2);
                                                imgView = (ImageView) thirdlinearRow.getChildAt(0);

                                                String tempImagePathForAttach = new String(DraftsFieldPopulator.imagepathview).trim();
                                                String uniqueImageBname = tempImagePathForAttach.substring(0, tempImagePathForAttach.length() - 1);
                                                uniqueImageBname = uniqueImageBname + "3";

                                                loadImagesAttachedFromImageQT(imageUri, docpath, docurl, imgView, uniqueImageBname);

                                            }
                                        } else {
                                            // The third item always fills the third row under the
                                            // suffix "3".
                                            if (currentItem == 3) {


                                                docpath = (TextView) thirdlinearRow.getChildAt(1);
                                                docurl = (TextView) thirdlinearRow.getChildAt(2);
                                                imgView = (ImageView) thirdlinearRow.getChildAt(0);

                                                String tempImagePathForAttach = new String(DraftsFieldPopulator.imagepathview).trim();
                                                String uniqueImageBname = tempImagePathForAttach.substring(0, tempImagePathForAttach.length() - 1);
                                                uniqueImageBname = uniqueImageBname + "3";

                                                loadImagesAttachedFromImageQT(imageUri, docpath, docurl, imgView, uniqueImageBname);
                                            }
                                        }
                                    }


                                }
                            } else {
                                // With a single selection, the result arrives in getData instead
                                // of getClipData.
                                Uri docUri = data.getData();
                                if (docUri == null) {
                                    Toast.makeText(getApplicationContext(), "Unable to Extract file", Toast.LENGTH_SHORT).show();
                                    // Returning here also skips the later sections. None of them
                                    // can match this request code.
                                    return;
                                }
                                loadImagesAttachedFromImageQT(docUri, docpath, docurl, imgView, DraftsFieldPopulator.imagepathview);
                            }

                            pref.edit().putString(DraftsFieldPopulator.imagepathview + "isValueEdited", "true").commit();
                            pref.edit().putString("currentedited", pref.getString("currentedited", "noVal")).commit();
                            DraftsFieldPopulator.nextFocusedImage = null;
                            DraftsFieldPopulator.imagepathview = null;
                            if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == firstlinearRow.getId()) {

                                secondlinearRow.setVisibility(View.VISIBLE);

                            } else if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == secondlinearRow.getId()) {

                                thirdlinearRow.setVisibility(View.VISIBLE);
                            }

                            // The hand-over values are kept in two places, DraftsFieldPopulator
                            // and Global, so both copies are cleared.
                            Global.nextFocusedImage = null;
                            Global.imagepathview = null;
                        }
                    }

                }
            } catch (Exception exx) {
                // Any failure while attaching removes the returned file, records the error through
                // addAnalytics and asks the user to attach again.
                if (data != null) {

                    String path = data.getData().getPath();
                    if (path != null) {
                        File file = new File(path);
                        file.delete();
                    }
                }

                exx.printStackTrace();
                global.addAnalytics("ChecklistAttachActivity", getApplicationContext(), "Attaching Doc", exx.getLocalizedMessage());
                displayExceptionMessage("Unable to save doc. Please attach once again");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This section reads the field key from Global.imagepathview, not from
        // DraftsFieldPopulator.
        try {
            // Check Weather the RequestCode is matching the Capturing
            // photo.
            if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1
                    && resultCode == RESULT_OK) {
                try {
                    // In these rows, child 0 is a RelativeLayout that holds the preview ImageView
                    // and a name TextView. The path and URL TextViews are children 1 and 2 of the
                    // row.
                    LinearLayout secondlayout = (LinearLayout) findViewById(Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1);

                    RelativeLayout rl = (RelativeLayout) secondlayout
                            .getChildAt(0);

                    ImageView imgView = (ImageView) rl.getChildAt(0);
                    TextView imgpath = (TextView) secondlayout.getChildAt(1);
                    TextView imgurl = (TextView) secondlayout.getChildAt(2);

                    TextView iconname = (TextView) rl.getChildAt(1);

                    LinearLayout thirdLayout_grandParent = (LinearLayout) secondlayout.getParent();

                    LinearLayout firstlinearRow = (LinearLayout) thirdLayout_grandParent.getChildAt(0);
                    LinearLayout secondlinearRow = (LinearLayout) thirdLayout_grandParent.getChildAt(1);
                    LinearLayout thirdlinearRow = (LinearLayout) thirdLayout_grandParent.getChildAt(2);

                    // The "mandatory file" hint is hidden as soon as a file is attached.
                    TextView mandatory_file_text_placeholder = (TextView) firstlinearRow.findViewById(R.id.attmandatoryinattachmentlay);
                    mandatory_file_text_placeholder.setVisibility(View.GONE);

                    String path = data.getData().getPath();

                    File imgFile = new File(path);

                    String imgUrl = global.getImageUploadUrl(imgFile.getName());
                    imgpath.setText(path);
                    imgurl.setText(imgUrl);

                    imgView.setBackground(getResources().getDrawable(R.drawable.group_1638));
                    // The preview image is hidden, so only the name label identifies the file.
                    imgView.setVisibility(View.GONE);

                    String filename = imgFile.getName();
                    String justExtension = getMimeType(filename);
                    if (justExtension == "image/jpeg") {
                        justExtension = "png";
                    }

                    // Names of up to 10 characters are shown whole, followed by the getMimeType
                    // value. Longer names keep their first 9 characters plus "..". For example,
                    // "photo_0001.jpg" (14 characters) is shown as "photo_000.." followed by that
                    // value.
                    if (filename.length() <= 10) {

                        iconname.setText(filename + justExtension);
                    } else {
                        String uniqueNamePart = filename.substring(0, 9);
                        iconname.setText(uniqueNamePart + ".."
                                + justExtension);
                    }

                    // Attaching into the first or second row reveals the next row. The third row
                    // reveals nothing.
                    if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == firstlinearRow.getId()) {

                        secondlinearRow.setVisibility(View.VISIBLE);

                    } else if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == secondlinearRow.getId()) {

                        thirdlinearRow.setVisibility(View.VISIBLE);
                    }
                    pref.edit().putString(Global.imagepathview, path)
                            .commit();
                    pref.edit().putString(Global.imagepathview + "isValueEdited", "true").commit();

                    Global.nextFocusedImage = null;
                    Global.imagepathview = null;
                } catch (Exception e) {
                    if (data != null) {
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                    }

                    e.printStackTrace();
                    global.addAnalytics("ChecklistAttachActivityDraft", getApplicationContext(), "Attaching Photo", e.getLocalizedMessage());

                    displayExceptionMessage("Unable to save photo. Please do a retake");
                }

            } else if (requestCode == Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1
                    && resultCode == RESULT_OK) {
                try {

                    LinearLayout thirdLayout_grandParent = (LinearLayout) findViewById(Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1);

                    /**
                     * RelativeLayout (first Child of grand parent) -> first
                     * child = ImageView ->second Child = TextView Text view
                     * holding path Text view holding url
                     */

                    RelativeLayout relativeChild_of_thirdLayout_grandParent = (RelativeLayout) thirdLayout_grandParent.getChildAt(0);
                    ImageView imgView = (ImageView) relativeChild_of_thirdLayout_grandParent.getChildAt(0);

                    TextView docpath = (TextView) thirdLayout_grandParent.getChildAt(1);
                    TextView docurl = (TextView) thirdLayout_grandParent.getChildAt(2);
                    TextView filename = (TextView) relativeChild_of_thirdLayout_grandParent.getChildAt(1);

                    LinearLayout thirdLayout_grandgrandParent = (LinearLayout) thirdLayout_grandParent.getParent();

                    LinearLayout firstlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(0);
                    LinearLayout secondlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(1);
                    LinearLayout thirdlinearRow = (LinearLayout) thirdLayout_grandgrandParent.getChildAt(2);

                    TextView mandatory_file_text_placeholder = (TextView) firstlinearRow.findViewById(R.id.attmandatoryinattachmentlay);
                    mandatory_file_text_placeholder.setVisibility(View.GONE);

                    if (data != null) {

                        // The same three-item limit applies to documents.
                        if (null != data.getClipData() && data.getClipData().getItemCount() > 3) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.capturenotmorethan3), Toast.LENGTH_SHORT).show();
                        } else {

                            if (data.getClipData() != null) {
                                int count = data.getClipData().getItemCount();
                                int currentItem = 0;
                                while (currentItem < count) {
                                    Uri imageUri = data.getClipData().getItemAt(currentItem).getUri();

                                    // Items here are numbered from 0, and currentItem is
                                    // incremented at the end of each pass.
                                    if (currentItem == 0) {

                                        // The first document fills the row that opened the picker.
                                        loadAttachmentAttached(getApplicationContext(), imageUri, docpath, docurl, imgView, filename, Global.imagepathview);
                                        if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == firstlinearRow.getId()) {

                                            secondlinearRow.setVisibility(View.VISIBLE);

                                        } else if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == secondlinearRow.getId()) {

                                            thirdlinearRow.setVisibility(View.VISIBLE);
                                        }

                                    } else if (currentItem == 1) {

                                        if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == firstlinearRow.getId()) {

                                            docpath = (TextView) secondlinearRow.getChildAt(1);
                                            docurl = (TextView) secondlinearRow.getChildAt(2);

                                            RelativeLayout secondLinearLayoutsChildOfGrandparent = (RelativeLayout) secondlinearRow.getChildAt(0);
                                            imgView = (ImageView) secondLinearLayoutsChildOfGrandparent.getChildAt(0);
                                            filename = (TextView) secondLinearLayoutsChildOfGrandparent.getChildAt(1);

                                            // The second document gets the base key with its last
                                            // character replaced by "2", or by "3" when it goes
                                            // into the third row.
                                            String tempImagePathForAttach = new String(Global.imagepathview).trim();
                                            String uniqueImageBname = tempImagePathForAttach.substring(0, tempImagePathForAttach.length() - 1);
                                            String imagepathtoPass = uniqueImageBname + "2";

                                            loadAttachmentAttached(getApplicationContext(), imageUri, docpath, docurl, imgView, filename, imagepathtoPass);

                                            thirdlinearRow.setVisibility(View.VISIBLE);

                                        } else if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == secondlinearRow.getId()) {

                                            docpath = (TextView) thirdlinearRow.getChildAt(1);
                                            docurl = (TextView) thirdlinearRow.getChildAt(2);

                                            RelativeLayout thirdLinearLayoutsChildOfGrandparent = (RelativeLayout) thirdlinearRow.getChildAt(0);
                                            imgView = (ImageView) thirdLinearLayoutsChildOfGrandparent.getChildAt(0);
                                            filename = (TextView) thirdLinearLayoutsChildOfGrandparent.getChildAt(1);

                                            String tempImagePathForAttach = new String(Global.imagepathview).trim();
                                            String uniqueImageBname = tempImagePathForAttach.substring(0, tempImagePathForAttach.length() - 1);
                                            uniqueImageBname = uniqueImageBname + "3";

                                            loadAttachmentAttached(getApplicationContext(), imageUri, docpath, docurl, imgView, filename, uniqueImageBname);

                                        }

                                    } else if (currentItem == 2) {

                                        docpath = (TextView) thirdlinearRow.getChildAt(1);
                                        docurl = (TextView) thirdlinearRow.getChildAt(2);

                                        RelativeLayout thirdLinearLayoutsChildOfGrandparent = (RelativeLayout) thirdlinearRow.getChildAt(0);
                                        imgView = (ImageView) thirdLinearLayoutsChildOfGrandparent.getChildAt(0);
                                        filename = (TextView) thirdLinearLayoutsChildOfGrandparent.getChildAt(1);

                                        String tempImagePathForAttach = new String(Global.imagepathview).trim();
                                        String uniqueImageBname = tempImagePathForAttach.substring(0, tempImagePathForAttach.length() - 1);
                                        uniqueImageBname = uniqueImageBname + "3";
                                        loadAttachmentAttached(getApplicationContext(), imageUri, docpath, docurl, imgView, filename, uniqueImageBname);
                                    }
                                    currentItem++;
                                }
                            } else {
                                Uri docUri = data.getData();
                                if (docUri == null) {
                                    Toast.makeText(getApplicationContext(), "Unable to Extract file", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                loadAttachmentAttached(getApplicationContext(), docUri, docpath, docurl, imgView, filename, Global.imagepathview);
                                if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == firstlinearRow.getId()) {

                                    secondlinearRow.setVisibility(View.VISIBLE);

                                } else if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == secondlinearRow.getId()) {

                                    thirdlinearRow.setVisibility(View.VISIBLE);
                                }
                            }


                            // Only the "isValueEdited" flag is written in this branch.
                            pref.edit().putString(Global.imagepathview + "isValueEdited", "true").commit();

                            Global.nextFocusedImage = null;
                            Global.imagepathview = null;
                        }

                    }


                } catch (Exception e) {
                    if (data != null) {
                        String path = data.getData().getPath();
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                        }
                    }

                    e.printStackTrace();
                    global.addAnalytics("ChecklistAttachActivityDraft", getApplicationContext(), "Attaching document", e.getLocalizedMessage());

                    displayExceptionMessage("Unable to save doc. Please attach once again");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            global.addAnalytics("ChecklistAttachActivityDraft", getApplicationContext(), "Attaching file", e.getLocalizedMessage());
            displayExceptionMessage("Unable to save file. Please attach once again");
        }


        try {
            if (requestCode == Global.CAPTURE_GPS_LOCATION && resultCode == RESULT_OK) {

                // The GPS field's RelativeLayout also uses the request code as its id. Its first
                // child is the card that holds the value text.
                RelativeLayout gpsLayout = (RelativeLayout) findViewById(Global.CAPTURE_GPS_LOCATION);

                CardView gpsCard = (CardView) gpsLayout.getChildAt(0);

                TextView gpsResultView = (TextView) gpsCard.findViewById(R.id.fieldValue);

                // Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate shows as
                // 0.0 and is not treated as an error.
                Double latitude = data.getExtras().getDouble("Latitude");
                Double longitude = data.getExtras().getDouble("Longitude");

                // The "fieldid" extra names the preferences key that the coordinates are stored
                // under.
                String qid = data.getExtras().getString("fieldid");


                // Double.toString formatting is used. For example, 12.5 and 77.25 give
                // "12.5,77.25".
                String formative = latitude + "," + longitude;

                gpsResultView.setText(formative);

                // apply() writes in the background, unlike the commit() calls elsewhere in this
                // method.
                pref.edit().putString(qid, formative).apply();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
