package com.velranex.trackd.Drafts;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.Support.Global;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewChecklistDraft extends AppCompatActivity  {


    Bundle InstanceState;


    Toolbar toolbar;

    private enum PendingGeofenceTask {
        ADD, REMOVE, NONE
    }

    static final String GEOFENCES_ADDED_KEY = "packageName.GEOFENCES_ADDED_KEY";


    static final float GEOFENCE_RADIUS_IN_METERS = 500;
    // One hour
    static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = 3600000L;
    /**
     * Keep this equal to GEOFENCE_EXPIRATION_IN_MILLISECONDS: 1 h × 60 × 60 × 1000 = 3,600,000 ms,
     * so changing one without the other gives two different expiry times.
     */
    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 1;


    Global global;

    ProgressBar mLoadingView;

    private LinearLayout ll_totalScore;
    TextView title;
    ImageView infoIcon;
    boolean isDialogClosed;

    ScrollView scrollView;

    boolean isGpsOff = false;
    String recordLocation = "no";

    ArrayList<String> imageData = new ArrayList<>();

    ArrayList<String> signaturedata = new ArrayList<String>();
    String locationcode = "";
    JSONObject reportObj = null;

    protected static final int REQUEST_CHECK_SETTINGS = 1;


    private static final String TAG = NewChecklist.class.getSimpleName();
    private JSONArray fieldsArr;


    /**
     * Must differ from REQUEST_CHECK_SETTINGS (1) so the results of the two requests can be told
     * apart.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    String submissionTime;
    private LinearLayout rowContainer;


    private String customValues = null;
    boolean fromnotification;

    HashMap<String, String> blankimagevalueMap;
    private Button btnSubmit;
    String scheduleType = "0";
    SharedPreferences pref;

    private LinearLayout ll_savebut;


    SharedPreferences LastFilledChecklist;
    boolean fromcamera;


    HashMap<String, String> draftvalues;

    JSONArray fieldGroupArr;
    String isTwelveAM = "false", drafttype = "";

    /**
     * Starts as NONE, so no geofence add or remove is pending until one is set.
     */
    private PendingGeofenceTask mPendingGeofenceTask = PendingGeofenceTask.NONE;

    public NewChecklistDraft() {
    }

    /**
     * Reopen, isEditable and draftid start as null rather than "", so readers must check for null.
     */
    String metadata, schedule = "", reporttypeid, site = "", siteId, department = "", deptId, checklist = "", locationid = "", Reopen = null, isEditable = null, draftid = null;
    String AttachCOmmentTag, scheduledOn, phototime = "", scheduleId, slotId;
    private Button savedraft;
    GoogleAnalytics analytics;
    Tracker tracker;
    LinearLayout laydiscarddraft;
    HashMap<String, String> siteMap;
    Bundle extras;
    Set<String> fieldidOffilled;
    JSONArray customValArr;
    DraftsFieldPopulator draftfieldpopulate;

    JSONObject draftObjForolddraft;

    TextView tv_liveScoreLabel, tv_liveScoreValue;
    /**
     * These are boxed, so the false start values keep unboxing from throwing NullPointerException
     * before a click sets them.
     */
    Boolean expandGroupsClicked = false, collapseGroupsClicked = false;

}
