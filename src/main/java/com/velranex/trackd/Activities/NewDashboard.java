package com.velranex.trackd.Activities;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.velranex.trackd.Adapter.ScheduleCounterAdapter;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Documents.filesmodel;
import com.velranex.trackd.Messaging.messagemodel;
import com.velranex.trackd.Receiver.NetworkReceiver;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewDashboard extends AppCompatActivity {

    private DashboardReceiver receiver;
    private List<messagemodel> msglist;
    /**
     * These codes are static but not final, so any instance can reassign them, and the change is
     * seen by every instance.
     */
    private static int CAPTURESHIFTDATA = 1;
    private static int APPSCANQRCODE_STOCKENTRY = 2;
    private String selModule;
    private String beatlocCode;
    private String shiftLocCode;
    private FusedLocationProviderClient fusedLocationClient;
    private PendingIntent pendingIntent;
    private ArrayList<slotmodel> slotslist;
    private JSONArray submittedArr;
    double totalExpected;
    Global global;

    /**
     * The flexible and immediate update codes must stay different so that a returned result can be
     * matched to the update flow that started it.
     */
    private static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 123;
    private static final int IMMEDIATE_APP_UPDATE_REQ_CODE = 124;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;

    int submittedCount;
    int totalPending;
    int reviewCount;
    int totalmissedCount;
    int flagsCount;
    /**
     * This is a boxed Boolean and starts as null, so unboxing it before it is assigned throws a
     * NullPointerException.
     */
    private Boolean isGpsOff;
    public String dateSel;
    JSONObject deptobjs;

    /**
     * With no initializer this starts at 0 and is shared by all instances.
     */
    private static int APPSCANQRCODE;
    /**
     * Declared final with no initializer, so every constructor must assign it exactly once or the
     * class will not compile.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION;

    Handler myhandler;
    /**
     * Being static, this adapter outlives any single activity instance and is shared by all of
     * them.
     */
    private static NfcAdapter mAdapter;

    ArrayList<Department> deptList;

    SharedPreferences loginprefs,mprefs;
    SharedPreferences tabcountsprefs;
    StringBuilder deptbuilder;
    Set<String> deptset,deptsetCancel;

    //fab
    private FloatingActionMenu fab_menu;

    private FloatingActionButton fab_beat,fab_stockinward, fab_shift, fab_checklist,fab_issue,fab_newmessage,fab_scanqrnfc;
    String currentSiteId;
    int datalen;

    CoordinatorLayout cl;

    TextView tverrortabs,tv_shiftInfo;
    LinearLayout layoutchecklist,layoutmessages,layoutissues,layoutflags,layoutnotifications,layoutcomments,layoutmissed,layoutreviewpending;
    LinearLayout layoutupdateSettingsNow,layoutupdateSettingsLater;
    LinearLayout maintoolbar;
    RelativeLayout checklists,botchecklistcancel,workflows,laydeptfilter,layfilterbg,drafts,laychecklistdraft;
    RelativeLayout settingsUpdateLayout;
    ArrayList<filesmodel> getALLFilesList;
    ArrayList<filesmodel> notviewedFiles;
    ArrayList<slotmodel> attendanceList;
    ArrayList<slotmodel> workflowList;

    //Chart
    private RingProgressBar mRingProgressBar1;
    ScheduleCounterAdapter schedulesadapter;

    LinearLayout documentshighlight,messageshighlight,activehighlight,openissueshighlight,scheduleshighlight;
    String documentId,versionId;
    ProgressBar pbLoadingDataNew;
    RelativeLayout layouttabdocuments,layouttabMessages,layouttabopenissues,layouttabSchedules;
    RelativeLayout layrefresh,layrefreshbg;
    TextView textView3,tvdrafts,tvnotificationscount,tvreviewpendingcount,tvreviewpendinghead,tvcommentscount,
            tvcommentshead,tvmissedcount,tvmissedhead,tvnotificationsdraft,tvdraftcount,tvflagscount,tvflagshead,
            tvopeniscount,tvschedulescount,tvdocscount,tvapprovalcount;
    TextView tvpercentage,tvnotification,tvchecklist,tvcancelchecklist,tvschedulelist,tvallchecklist,tvissues,tvmesgs,tvapptask,tvtxt,tvtodays,tvdocs,tvopenissues;
    ImageView ivdeptfilter,ivpazologo,ivsync;
    TextView tvappname,unsyncsymbol;
    ListView maintablist,scheduleslistview;
    SharedPreferences docpref;
    int progress;
    int tabselected;
    RelativeLayout burgerlayout,activetab;
    MessageAdapter messageAdapter;
    IssuesAdapter iadapter;
    FilesAdapter fadpater;
    Dialog dialog;
    Dialog messagedialog;
    ProgressBar progressBar3;
    DownloadManager downloadManager;
    /**
     * This starts at 0 until a download is enqueued and its id is stored here.
     */
    long downloadID;
    String fileName;
    JSONArray imgeExtensions;
    /**
     * Like isGpsOff, this is null until it is set and must not be unboxed before then.
     */
    Boolean isIssuesLoaded;
    List<Issues> Issueslist;
    String loadType;
    boolean isLoadingSchedules;

    int completionpercentage;
    Toolbar toolbar;
    NetworkReceiver networkreceiver;
    SupportMethods suppClass;

    View.OnClickListener buttonListener;

    /**
     * These handlers, like the runnables below, are final without initializers and so must each be
     * set in every constructor.
     */
    final Handler mHandler; final Handler mHandler2;
    final Handler reportsHandler;//Handler to update the UI in a timely manner
    final Handler draftsHandler;

    int totalcomments;

    final Runnable mUpdateResults2;

    final Runnable mUpdateResults;

    final Runnable mupdatedrafts;

    final Runnable mUpdateResultsReports;

    private BroadcastReceiver onDownloadComplete;

}
