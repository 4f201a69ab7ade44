/*
 * Hosts the issues screen. Most users get a three-tab pager of issue fragments with a slide-in
 * filter panel, while a user whose stored usertype is "true" is sent on to DashboardIssuer
 * instead. onCreate reads the intent extras into static and instance fields, seeds the stored
 * department selection through setupToolbar and CheckDeptsFirstLogin, then builds the pager and
 * the custom tab headers. The filter panel keeps its choices in reptids, statustype and sorttype,
 * shown through three list adapters. Its apply button copies them into shared preferences, Global
 * and static flags, then posts a "refresh" message on the shared bus. A second path,
 * loadIssuerLayout to loadIssues to loadIssueApi to loadMyIssues, fetches raised issues and draws
 * them as rows grouped by due timeline.
 */
package com.velranex.trackd.Issues;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.EventsBusClass;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are public static so other classes can read the entry mode and the chosen
 * filters. Each onCreate resets filterflag and statussets, but sortBy and sortDescendingFlag keep
 * whatever an earlier instance left in them until the filter is applied again.
 */
public class IssuesListActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private FloatingActionButton fabAddForm;
    View issuer;
    Global global;
    private ProgressBar mLoadingView;
    SharedPreferences loginprefs;
    /**
     * Static and set from the flagged checkbox only when the filter is applied; each onCreate
     * resets it to false.
     */
    public static boolean filterflag;
    /**
     * True when the intent asked for the open-issues view. It switches the navigation icon to a
     * back arrow and skips the drawer menu setup. Without an "arguments" extra, it also starts the
     * pager on tab 1.
     */
    public static boolean openissues;
    private SwipeRefreshLayout srl;
    ListView lvstatus,lvdepartment;
    private ScrollView sc_issueScroll;
    private TextView tverror;
    private RelativeLayout rl_container;
    private LinearLayout ll_rowContainer;
    CheckBox flaggedissue,sortDescending;
    LinearLayout btnfilter;
    ImageView ivdeptfilter;
    RelativeLayout others,maximiseothers,minimiseothers,minimisestatus,maximisestatus,minimisedepartment,maximisedepartment,closebtn,department,status,closebtnn;
    LinearLayout layoutothersview,layoutstatusview,layoutdepartmentview;
    ListView lvsort;
    TextView tabMyIssues, tabDept, tabRaised;
    /**
     * The {@link TabLayout}.
     */
    private TabLayout tabLayout;
    /**
     * The ViewPager that will host the section contents.
     */
    private ViewPager viewPager;
    RelativeLayout viewlayout,filterlay,maximisesort,minimisesort;
    LinearLayout layoutsortview;
    RelativeLayout sortby;
    TextView sortcount;
    TabLayout tabs;
    ArrayList<Department> departmenttypeslist;
    ValueAdapterDeptartment valueAdapterdepartment;
    ValueStatusAdapter valuestatusadapter;
    ValueSortAdapter valuesortadapter;
    HashMap<String, String> deptmap;
    TextView departmentcount, statuscount, othercount,Departmentss;
    ArrayList<String> statustypelist,sorttypelist;
    /**
     * Recreated as an empty set in each onCreate.
     */
    public static Set<String> statussets;
    /**
     * reptids holds the department ids ticked in the filter panel and is the set the apply button
     * saves. alldeptids collects every department id read in initdeptData.
     */
    Set<String> alldeptids, reptids;
    /**
     * issuesList and the five timeline buckets below are replaced with fresh lists at the start of
     * each loadMyIssues call, so results from an earlier response never carry over.
     */
    private ArrayList<Issues> issuesList = new ArrayList<Issues>();
    private ArrayList<Issues> overdueList = new ArrayList<Issues>();
    private ArrayList<Issues> todayList = new ArrayList<Issues>();
    private ArrayList<Issues> tomList = new ArrayList<Issues>();
    private ArrayList<Issues> noduedateList = new ArrayList<Issues>();
    private ArrayList<Issues> dateList = new ArrayList<Issues>();
    /**
     * reportallselected drives the "All" row's checked state in the department list, and
     * statusallselected in the status list.
     */
    boolean isFilterForeground = false,reportallselected=false,statusallselected=false;
    /**
     * Status labels ticked in the filter panel. "All" is removed whenever it is added; the All
     * row's tick lives in statusallselected instead.
     */
    HashSet<String> statustype = new HashSet<String>();
    /**
     * Sort labels ticked; each selection in the sort adapter replaces this with a new set holding
     * only that label.
     */
    HashSet<String> sorttype = new HashSet<String>();
    /**
     * Maps each sort label to the code stored in sortBy: Created On 1, Last Activity 2, Due Time
     * 3.
     */
    HashMap<String, Integer> sortByMap = new HashMap<>();
    /**
     * -1 means no sort option is chosen; otherwise it holds one of the codes from sortByMap.
     */
    public static int sortBy = -1;
    public static boolean sortDescendingFlag = false;
    /**
     * True when the intent carried arguments "dept"; CheckDeptsFirstLogin then narrows the stored
     * department selection to deptid alone.
     */
    public static boolean depttab  ;
    Dialog dialog;
    /**
     * Department id from the intent's "deptid" extra, read only together with depttab; it is set
     * to empty when no "arguments" extra is present.
     */
    String deptid ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        // Every filter widget is looked up inside filterlay, the panel that takes the place of
        // viewlayout and the tabs while filters are being edited.
        filterlay = (RelativeLayout)findViewById(R.id.filterissuesnew);
        issuer = findViewById(R.id.layoutIssuer);


        // Global.mLeftDrawerLayout is static, so both the drawer toggle in setupToolbar and the
        // menu wiring below reach this activity's drawer through it.
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        global = new Global(IssuesListActivity.this);

        viewlayout = (RelativeLayout) findViewById(R.id.viewlayout);
        closebtn = (RelativeLayout) filterlay.findViewById(R.id.closebtn);
        maximisedepartment = (RelativeLayout) filterlay.findViewById(R.id.maximisedepartment);
        maximisestatus = (RelativeLayout) filterlay.findViewById(R.id.maximisestatus);
        maximiseothers = (RelativeLayout) filterlay.findViewById(R.id.maximiseothers);
        minimiseothers = (RelativeLayout) filterlay.findViewById(R.id.minimiseothers);
        minimisestatus = (RelativeLayout) filterlay.findViewById(R.id.minimisestatus);
        minimisedepartment = (RelativeLayout) filterlay.findViewById(R.id.minimisedepartment);
        layoutdepartmentview = (LinearLayout) filterlay.findViewById(R.id.layoutdepartmentview);
        layoutstatusview = (LinearLayout) filterlay.findViewById(R.id.layoutstatusview);
        layoutothersview = (LinearLayout) filterlay.findViewById(R.id.layoutothersview);
        maximisesort = (RelativeLayout) filterlay.findViewById(R.id.maximisesort);
        minimisesort = (RelativeLayout) filterlay.findViewById(R.id.minimisesort);
        layoutsortview = (LinearLayout) filterlay.findViewById(R.id.layoutsortview);
        lvsort = (ListView) filterlay.findViewById(R.id.lvsort);


        sortby = (RelativeLayout) filterlay.findViewById(R.id.sort);
        sortcount = (TextView) filterlay.findViewById(R.id.sortcount);
        closebtnn = (RelativeLayout) filterlay.findViewById(R.id.closebtn);
        lvdepartment = (ListView) filterlay.findViewById(R.id.lvdepartment);
        lvstatus = (ListView) filterlay.findViewById(R.id.lvstatus);

        tabs = (TabLayout) findViewById(R.id.tabs);
        btnfilter = (LinearLayout) filterlay.findViewById(R.id.btnfilter);
        flaggedissue = (CheckBox) filterlay.findViewById(R.id.checkbox_meat);
        sortDescending = (CheckBox) filterlay.findViewById(R.id.checkbox_descending);


        department = (RelativeLayout) filterlay.findViewById(R.id.departments);
        status = (RelativeLayout) filterlay.findViewById(R.id.status);
        others = (RelativeLayout) filterlay.findViewById(R.id.others);


        departmentcount = (TextView) filterlay.findViewById(R.id.departmentcount);
        statuscount = (TextView) filterlay.findViewById(R.id.statuscount);
        othercount = (TextView) filterlay.findViewById(R.id.othercount);


        // The checkbox label is a format string filled with the localized term for issues from
        // Global.globalization.
        flaggedissue.setText(String.format(getResources().getString(R.string.flaggedChecklists), Global.globalization("issues")));

        // Each creation starts with the flagged filter off and an empty statussets, whatever an
        // earlier instance left in these static fields.
        filterflag = false;
        statussets = new HashSet<String>();

        // Apply button: copies the panel's choices to where other code reads them, then closes the
        // panel. Preferences and static fields are written before the "refresh" message is posted,
        // so the new values are already in place when the message goes out.
        btnfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences issueprefs = getSharedPreferences("ISSUESDEPTTFILTER", MODE_PRIVATE);
                SharedPreferences.Editor iedit = issueprefs.edit();
                // Saves the ticked department ids under the "departments" key. reptids was created
                // by loaddeptfilter when the panel first opened, since this button is only
                // reachable with the panel visible.
                iedit.putStringSet("departments", reptids);
                iedit.apply();

                // A copy, so later ticks in the panel do not change the applied status list until
                // the button is pressed again.
                Global.filterbystatustype = new ArrayList<String>(statustype);

                // The flagged and descending choices go into static fields rather than travelling
                // with the bus message.
                if (flaggedissue.isChecked()) {
                    filterflag = true;
                } else {
                    filterflag = false;
                }
                if (sortDescending.isChecked()) {
                    sortDescendingFlag = true;
                } else {
                    sortDescendingFlag =  false;
                }
                EventsBusClass.ActivityFragmentMessage myMessage = new EventsBusClass.ActivityFragmentMessage("refresh");
                Global.getBus().post(myMessage);
                filterlay.setVisibility(View.GONE);
                viewlayout.setVisibility(View.VISIBLE);
                tabs.setVisibility(View.VISIBLE);
                ivdeptfilter.setVisibility(View.VISIBLE);
            }
        });

        // getExtras() returns null when the activity was started without extras. The exception is
        // caught and siteidforissues falls back to an empty string, which CheckDeptsFirstLogin
        // replaces with Global.getSiteIdnew().
        try {
            Global.siteidforissues = getIntent().getExtras().getString("siteid");
        } catch (Exception e) {
            Global.siteidforissues = "";
        }
        // Same fallback pattern: missing extras leave openissues false, as does a missing key,
        // because getBoolean defaults to false.
        try {
            openissues = getIntent().getExtras().getBoolean("openissues");
            Log.i("openissues", "" + openissues);
        } catch (Exception e) {
            openissues = false;
        }

        // There are three outcomes. arguments "dept" sets depttab and takes deptid from the
        // extras; any other arguments value clears depttab. No arguments value clears depttab and
        // empties deptid. A missing bundle lands in the catch with the last case's defaults, and
        // also clears siteidforissues.
        try {
            if(getIntent().getExtras().getString("arguments") !=null){
                if(getIntent().getExtras().getString("arguments").equals("dept")){
                    deptid  = getIntent().getExtras().getString("deptid") ;
                    depttab  = true;
                }
                else depttab = false;
            }
            else {
                deptid = "";
                depttab = false;
            }

        } catch (Exception e) {
            Global.siteidforissues = "";
            deptid = "";
            depttab = false;
        }

        // Must run after the extras above are parsed. setupToolbar reads openissues for the
        // navigation icon, and its call to CheckDeptsFirstLogin reads depttab, deptid and
        // siteidforissues.
        setupToolbar();

        ivdeptfilter = (ImageView) findViewById(R.id.ivfilter);
        ivdeptfilter.setVisibility(View.VISIBLE);

        /**
         * Onclick listener for opening the filter view
         */

        ivdeptfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewlayout.setVisibility(View.GONE);
                tabs.setVisibility(View.GONE);
                filterlay.setVisibility(View.VISIBLE);
                ivdeptfilter.setVisibility(View.GONE);
                isFilterForeground = true;
                openfilters();
            }
        });

        // The drawer menu is set up only on the normal entry; the open-issues entry uses a back
        // arrow instead. findFragmentById reuses a menu fragment that the fragment manager has
        // already restored, so a recreated activity does not add a second one.
        if (openissues == false) {
            FragmentManager fm = getSupportFragmentManager();
            NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
            FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
            if (mMenuFragment == null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                mMenuFragment = new NewMenuFragment();
                fragmentTransaction.add(R.id.id_container_menu, mMenuFragment).commit();
            }
            Global.mLeftDrawerLayout.setFluidView(mFlowingView);
            Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);

        }
            loginprefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);


        // A stored usertype of "true" sends the user to DashboardIssuer and finishes this screen,
        // so the pager and tabs below are never built for them.
        if (loginprefs.getString("usertype", "nil").equals("true")) {

            Intent issueintent = new Intent(IssuesListActivity.this, DashboardIssuer.class);
            startActivity(issueintent);
            finish();

        } else {
            // setupViewPager may already move to tab 1. The "raised" check below runs later and so
            // wins, moving to tab 2.
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            // changeLayoutDimens needs the tabs that setupWithViewPager has just created. It must
            // also run before the colour calls, because it is what assigns tabMyIssues, tabDept
            // and tabRaised.
            changeLayoutDimens();
            // Colours are ARGB hex. "#FFFFFF" is opaque white for the highlighted tab; "#99FFFFFF"
            // is white at alpha 0x99 (153 of 255, about 60 percent) for the others.
            tabMyIssues.setTextColor(Color.parseColor("#FFFFFF"));
            tabDept.setTextColor(Color.parseColor("#99FFFFFF"));
            tabRaised.setTextColor(Color.parseColor("#99FFFFFF"));

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.getString("raised") != null) {
                    viewPager.setCurrentItem(2);
                }
            }

            // Recolours the three custom tab labels so only the selected page's label is fully
            // opaque; positions outside 0 to 2 change nothing.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Log.i("position", position + "");
                    if (position == 0) {
                        tabMyIssues.setTextColor(Color.parseColor("#FFFFFF"));
                        tabDept.setTextColor(Color.parseColor("#99FFFFFF"));
                        tabRaised.setTextColor(Color.parseColor("#99FFFFFF"));
                    }
                    if (position == 1) {
                        tabMyIssues.setTextColor(Color.parseColor("#99FFFFFF"));
                        tabDept.setTextColor(Color.parseColor("#FFFFFF"));
                        tabRaised.setTextColor(Color.parseColor("#99FFFFFF"));
                    }
                    if (position == 2) {
                        tabMyIssues.setTextColor(Color.parseColor("#99FFFFFF"));
                        tabDept.setTextColor(Color.parseColor("#99FFFFFF"));
                        tabRaised.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

    }
    /**
     * Installs the toolbar as the action bar and picks a back arrow or a hamburger icon from
     * openissues. It ends by seeding the department preferences through CheckDeptsFirstLogin.
     */
    protected void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        if (openissues)
            toolbar.setNavigationIcon(R.drawable.arrow_backcopy);
        else
            toolbar.setNavigationIcon(R.drawable.white_hamburger_menu);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is decided on each click from the static openissues, not from the
                // icon that was chosen when the toolbar was set up.
                if (openissues)
                    onBackPressed();
                else
                    Global.mLeftDrawerLayout.toggle();
            }
        });

        TextView tvSelectedMenu = (TextView) findViewById(R.id.menuSelected);
        tvSelectedMenu.setText(String.format("%s", Global.globalization("Issues")));
        tvSelectedMenu.setTypeface(global.typefacebold);
        CheckDeptsFirstLogin();
    }

    /**
     * Chooses the site the issue screens use and makes sure a department selection is stored for
     * it before the tabs load. Results go to the ISSUESDEPTFILTER preferences under the
     * "departments" key and under the site id key. The first-time branch is the exception: it
     * writes only "departments" and marks the site as seen.
     */
    void CheckDeptsFirstLogin() {
        String siteidforissues;

        // A missing or empty site id from the intent falls back to Global.getSiteIdnew(). The
        // chosen id is also published as Global.siteidforIssueconversation.
        if (Global.siteidforissues == null || Global.siteidforissues.isEmpty()) {
            siteidforissues = Global.getSiteIdnew();

        } else {
            siteidforissues = Global.siteidforissues;
        }

        Global.siteidforIssueconversation = siteidforissues;

        if (depttab){
            SharedPreferences issueprefs = getSharedPreferences("ISSUESDEPTFILTER", MODE_PRIVATE);
            // The set returned by getStringSet must not be modified, so it is copied into a new
            // HashSet before any clear or add.
            Set<String> deptset = new HashSet<String>(issueprefs.getStringSet(siteidforissues, new HashSet<String>()));
            // Department entry: whatever was stored is discarded and the selection becomes deptid
            // alone. commit writes synchronously, so the new set is stored by the time this method
            // returns.
            deptset.clear();
            deptset.add(""+deptid);
            SharedPreferences.Editor edit = issueprefs.edit();
            edit.putStringSet("departments", deptset);
            edit.putStringSet(siteidforissues, deptset);
            edit.commit();
        }
        else{
            SharedPreferences issueprefs = getSharedPreferences("ISSUESDEPTFILTER", MODE_PRIVATE);
            Set<String> deptset = new HashSet<String>(issueprefs.getStringSet(siteidforissues, new HashSet<String>()));
            // This branch runs only when the site's "firsttime" flag is still at its default "yes"
            // and no set is stored yet. It fills the set with every department in the local
            // database.
            if (issueprefs.getString(global.getSiteId() + "firsttime", "yes").equals("yes") && deptset.size() == 0) {
                ArrayList<HashMap<String, String>> alldepartments = Global.trakdDB.getAllDepartments();
                for (int i = 0; i < alldepartments.size(); i++) {
                    deptset.add("" + alldepartments.get(i).get("deptid"));
                }
                SharedPreferences.Editor edit = issueprefs.edit();
                edit.putStringSet("departments", deptset);
                edit.putString(global.getSiteId() + "firsttime", "no");
                edit.commit();
            } else {
                // Otherwise every local department id is added to the stored ids, so the set only
                // grows. For example, stored {"3"} with database departments 1 and 2 becomes
                // {"1","2","3"}.
                ArrayList<HashMap<String, String>> alldepartments = Global.trakdDB.getAllDepartments();
                for (int i = 0; i < alldepartments.size(); i++) {
                    deptset.add("" + alldepartments.get(i).get("deptid"));
                }
                SharedPreferences.Editor edit = issueprefs.edit();
                edit.putStringSet("departments", deptset);
                edit.putStringSet(siteidforissues, deptset);
                edit.commit();
            }

        }
        Log.i("deptsizeissueslist", "" + getSharedPreferences("ISSUESDEPTFILTER", MODE_PRIVATE).getStringSet(siteidforissues, new HashSet<String>()).size());
    }

    /**
     * Reports the app as backgrounded through Global; onResume reports it as foregrounded again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(IssuesListActivity.this);
    }

    @Override
    protected void onResume() {
        // Issuer users (usertype "true") reload the raised-issue list every time the screen
        // returns to the front.
        SharedPreferences lp = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        if (lp.getString("usertype", "nil").equals("true")) {
            loadIssues();
        }
        super.onResume();
        Global.setAppStateForeground(IssuesListActivity.this);

    }


    /**
     * Tab order is fixed by the order of adding: 0 my issues, 1 department issues, 2 raised by me.
     * The tab indexes used elsewhere in this class depend on it.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyIssues(), String.format(getResources().getString(R.string.myissues), Global.globalization("Issues")));
        adapter.addFragment(new DeptIssues(), String.format(getResources().getString(R.string.deptissues), Global.globalization("Issues")));
        adapter.addFragment(new RaisedByMe(), getResources().getString(R.string.assignedbyme));
        viewPager.setAdapter(adapter);
        // arguments "dept" opens the department tab, and so does openissues when no arguments
        // extra is present. Missing extras throw inside the try and leave the pager on tab 0.
        try{
            if(getIntent().getExtras().getString("arguments") !=null){
                if (getIntent().getExtras().getString("arguments").equals("dept")) {
                    viewPager.setCurrentItem(1, true);
                }
            } else {
                if (openissues == true) {
                    viewPager.setCurrentItem(1, true);
                }
            }
        }  catch ( Exception e){

        }

    }
    /**
     * Replaces each tab's default view with an inflated custom_layout whose label uses the bold
     * typeface. getTabAt(0) to getTabAt(2) assume the three tabs from setupViewPager exist.
     */
    public void changeLayoutDimens() {
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
        tabMyIssues = (TextView) relativeLayout.findViewById(R.id.request_status);
        tabMyIssues.setText(String.format(String.format(getResources().getString(R.string.myissues), Global.globalization("Issues"))));
        tabMyIssues.setTypeface(global.typefacebold);
        tabLayout.getTabAt(0).setCustomView(relativeLayout);

        relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
        tabDept = (TextView) relativeLayout.findViewById(R.id.request_status);
        tabDept.setText(String.format(String.format(getResources().getString(R.string.deptissues), Global.globalization("Issues"))));
        tabDept.setTypeface(global.typefacebold);
        tabLayout.getTabAt(1).setCustomView(relativeLayout);

        relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
        tabRaised = (TextView) relativeLayout.findViewById(R.id.request_status);
        tabRaised.setText(getResources().getString(R.string.assignedbyme));
        tabRaised.setTypeface(global.typefacebold);
        tabLayout.getTabAt(2).setCustomView(relativeLayout);
    }

    /**
     * Walks the TabLayout's first child, whose children are the tab views, and sets the bold
     * typeface on every TextView directly inside each tab.
     */
    private void changeTabsFont() {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(global.typefacebold);
                }
            }
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, so the same index returns a page and its
     * title. addFragment fills both lists together, which keeps them the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The closed-issues item's title is formatted with the localized issue term, as the tab
        // labels are.
        getMenuInflater().inflate(R.menu.menu_issues, menu);
        MenuItem itemClosed = menu.findItem(R.id.action_View_Closed_Issues);
        itemClosed.setTitle(String.format(getResources().getString(R.string.viewclosedissues), Global.globalization("Issues")));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens Closed_Issues with an "isTicket" extra and the same transition animation used for
        // the location picker.
        if (id == R.id.action_View_Closed_Issues) {
            Intent intent = new Intent(IssuesListActivity.this, Closed_Issues.class);
            intent.putExtra("isTicket", "false   ");
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            return true;
        }

        // The home item goes through onBackPressed, so it too closes an open filter panel before
        // leaving.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open filter panel and restores the pager, tabs and filter icon. The
        // edited choices stay in memory but are not saved or posted. Only with the panel closed
        // does back finish the screen.
        if (isFilterForeground) {
            filterlay.setVisibility(View.GONE);
            viewlayout.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);
            isFilterForeground = false;
            ivdeptfilter.setVisibility(View.VISIBLE);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Binds the issuer view's list widgets and then starts the first load. loadIssues and the
     * request callbacks use srl, tverror, sc_issueScroll, mLoadingView and ll_rowContainer, all of
     * which are bound here.
     */
    public void loadIssuerLayout() {
        global = new Global(IssuesListActivity.this);
        srl = (SwipeRefreshLayout) issuer.findViewById(R.id.swipe_refresh_layout);
        sc_issueScroll = (ScrollView) issuer.findViewById(R.id.ListScroll);
        tverror = (TextView) issuer.findViewById(R.id.error);
        rl_container = (RelativeLayout) issuer.findViewById(R.id.container);
        ll_rowContainer = (LinearLayout) issuer.findViewById(R.id.rowcontainer);
        tverror.setVisibility(View.GONE);
        mLoadingView = (ProgressBar) issuer.findViewById(R.id.loading_spinner);
        fabAddForm = (FloatingActionButton) issuer.findViewById(R.id.fabaddform);
        ll_rowContainer.removeAllViews();
        // The add button opens SelectLocation with navigate "front"; if starting it throws, the
        // exception is only logged.
        fabAddForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(IssuesListActivity.this, SelectLocation.class);
                    intent.putExtra("navigate", "front");
                    startActivity(intent);
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The swipe spinner is stopped right away; progress for the request is shown by
        // mLoadingView instead.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadIssues();
                srl.setRefreshing(false);
            }
        });

        loadIssues();
    }

    /**
     * Resets the views to a neutral state, then gates the request. checkIssueConfig must allow
     * issues and the network must be available; each failed gate shows its own message in tverror
     * instead of loading.
     */
    public void loadIssues() {
        tverror.setVisibility(View.GONE);
        sc_issueScroll.setVisibility(View.GONE);
        // The spinner is shown and hidden through alpha, not visibility. loadIssueApi sets it to 1
        // and every callback sets it back to 0.
        mLoadingView.setAlpha(0);
        boolean isPermssion = global.checkIssueConfig();
        if (isPermssion) {
            ll_rowContainer.removeAllViews();
            if (global.isNetworkAvailable()) {
                loadIssueApi();
            } else {
                sc_issueScroll.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText("Internet not available");
            }
        } else {
            sc_issueScroll.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(String.format(getResources().getString(R.string.issuesettingsFailed), Global.globalization("Issue"))));
        }
    }


    /**
     * Sends the site id, API key and issue type id to the raised-issues endpoint through the
     * shared AsyncRequestHandler; the results come back in the listener below.
     */
    public void loadIssueApi() {
        mLoadingView.setAlpha(1);
        JSONObject jsonparams = new JSONObject();
        try {
            jsonparams.put("siteId", global.getSiteId());
            jsonparams.put("apiKey", global.getApikey());
            jsonparams.put("issueTypeId", global.getIssueTypeId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(jsonparams, Global.formatLink(Global.getRaisedIssues),
                IssuesListActivity.this, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        mLoadingView.setAlpha(0);

                        // optString returns "" for a missing key, so a response without "status"
                        // matches neither branch. The list and error text then stay hidden, as
                        // loadIssues left them. matches() requires the whole string to fit the
                        // pattern, so only exactly "1" or "0" is accepted.
                        String status = response.optString("status");
                        if (status != null) {
                            if (status.matches("1")) {
                                sc_issueScroll.setVisibility(View.VISIBLE);
                                tverror.setVisibility(View.GONE);
                                // The raw issues array is cached in Global.appPref under
                                // "issuerissues" with commit before it is drawn.
                                Global.appPref.edit().putString("issuerissues", response.optJSONArray("issues").toString()).commit();
                                loadMyIssues(response.optJSONArray("issues"));
                                Log.e("loadmyissues", String.valueOf(response.optJSONArray("issues")));

                            } else if (status.matches("0")) {
                                sc_issueScroll.setVisibility(View.GONE);
                                tverror.setVisibility(View.VISIBLE);
                                tverror.setText(response.optString("msg"));
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                        mLoadingView.setAlpha(0);
                        // A 401 logs an analytics logout event and clears stored records through
                        // deleteAllRecords. Other codes offer a retry that restarts from
                        // loadIssues, so the permission and network checks run again.
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials loadIssueApi", "Issues list page");
                            global.deleteAllRecords(getApplicationContext());
                        } else {
                            try {
                                final Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadIssues();
                                    }
                                });

                                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                tv.setTextColor(getResources().getColor(R.color.white));
                                // setDuration(10000) replaces LENGTH_LONG, keeping the retry
                                // action on screen for ten seconds.
                                snackbar.setDuration(10000);
                                snackbar.show();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailureThrowable(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                        mLoadingView.setAlpha(0);
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials loadIssueApi", "Issues list page");
                            global.deleteAllRecords(getApplicationContext());
                        } else {
                            try {
                                final Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadIssues();
                                    }
                                });
                                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                tv.setTextColor(getResources().getColor(R.color.white));
                                snackbar.setDuration(10000);
                                snackbar.show();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Keeps only issues whose departmentId is in the site's stored department set and sorts them
     * into timeline buckets through global.addIssue. It then merges the buckets into one list,
     * orders it and draws the rows.
     */
    public void loadMyIssues(JSONArray issuesArr) {
        issuesList = new ArrayList<Issues>();
        overdueList = new ArrayList<Issues>();
        tomList = new ArrayList<Issues>();
        todayList = new ArrayList<Issues>();
        noduedateList = new ArrayList<Issues>();
        dateList = new ArrayList<Issues>();
        SharedPreferences issueprefs = getSharedPreferences("ISSUESDEPTFILTER", MODE_PRIVATE);
        // The set is read under global.getSiteId(). When nothing is stored, the empty default
        // filters out every issue.
        Set<String> departmentids = issueprefs.getStringSet(global.getSiteId(), new HashSet<String>());

        // Shows a short toast when no status type is ticked; loading continues either way.
        if(statustype.size()==0){
            Toast.makeText(this,"Please Select Pazo",Toast.LENGTH_SHORT).show();
        }

            try {
                for (int i = 0; i < issuesArr.length(); i++) {
                    JSONObject iObj = new JSONObject();
                    iObj = issuesArr.getJSONObject(i);
                    // Timelines are compared with matches(), which acts as exact equality here
                    // because none of the literals contain regex metacharacters. An issue with any
                    // other timeline, or none, is dropped. Each bucket passes its own type string
                    // to addIssue.
                    if (departmentids.contains(iObj.optString("departmentId"))) {
                        if (iObj.optString("timeline").matches("Due Tomo")) {
                            Issues issobj = global.addIssue(iObj, "tom", "assign");
                            tomList.add(issobj);

                        } else if (iObj.optString("timeline").matches("Due Today")) {
                            Issues issobj = global.addIssue(iObj, "today", "assign");
                            todayList.add(issobj);

                        } else if (iObj.optString("timeline").matches("Overdue")) {
                            Issues issobj = global.addIssue(iObj, "overdue", "assign");
                            overdueList.add(issobj);

                        } else if (iObj.optString("timeline").matches("No Due Date")) {
                            Issues issobj = global.addIssue(iObj, "nodate", "assign");
                            noduedateList.add(issobj);

                        } else if (iObj.optString("timeline").matches("Due Later Date")) {
                            Issues issobj = global.addIssue(iObj, "laterdate", "assign");
                            dateList.add(issobj);
                        }
                    }
                }
                ll_rowContainer.removeAllViews();
                // Buckets are joined in this order: tomorrow, today, overdue, no due date, later
                // date.
                ArrayList<Issues> allList = new ArrayList<Issues>();
                allList.addAll(tomList);
                allList.addAll(todayList);
                allList.addAll(overdueList);
                allList.addAll(noduedateList);
                allList.addAll(dateList);

                // Comparing other to one gives descending order by getLastrecentactivity.
                // Collections.sort is stable, so issues with equal values keep the bucket order
                // above. For example, a tomorrow issue and an overdue issue with the same value
                // stay tomorrow first.
                Collections.sort(allList, new Comparator<Issues>() {
                    public int compare(Issues one, Issues other) {
                        return other.getLastrecentactivity().compareTo(one.getLastrecentactivity());
                    }
                });

                // global.addIssueRow fills ll_rowContainer. The child count afterwards decides
                // between showing the scroll view and showing the no-issue message.
                global.addIssueRow(ll_rowContainer, allList, this, "raisedissue");
                if (ll_rowContainer.getChildCount() > 0) {
                    sc_issueScroll.setVisibility(View.VISIBLE);
                    tverror.setVisibility(View.GONE);

                } else {
                    sc_issueScroll.setVisibility(View.GONE);
                    tverror.setVisibility(View.VISIBLE);
                    tverror.setText(String.format(getResources().getString(R.string.no_issue), Global.globalization("issue")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }



    }

    /**
     * Runs every time the panel opens. It re-wires the section headers and builds new department,
     * status and sort adapters over the selections kept in reptids, statustype and sorttype.
     */
    public void openfilters() {
        showmaxmin();
        loaddeptfilter();
        loadstatusfilter();
        loadsortfilter();
    }

    /**
     * Makes the four sections (department, status, others, sort) behave as an accordion. Opening
     * one collapses the other three and swaps their minimise and maximise icons, while clicking an
     * open section only collapses it. Every click first refreshes the header counts.
     */
    public void showmaxmin() {
        /**
         * Onclick listener for departments filter on maximise minimise click
         */
        department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCount();
                if (layoutdepartmentview.getVisibility() == View.GONE) {
                    layoutdepartmentview.setVisibility(View.VISIBLE);
                    layoutstatusview.setVisibility(View.GONE);
                    layoutothersview.setVisibility(View.GONE);
                    minimisedepartment.setVisibility(View.VISIBLE);
                    maximisedepartment.setVisibility(View.GONE);
                    minimisestatus.setVisibility(View.GONE);
                    maximisestatus.setVisibility(View.VISIBLE);
                    maximiseothers.setVisibility(View.VISIBLE);
                    minimiseothers.setVisibility(View.GONE);
                    layoutsortview.setVisibility(View.GONE);
                    minimisesort.setVisibility(View.GONE);
                    maximisesort.setVisibility(View.VISIBLE);
                } else {
                    layoutdepartmentview.setVisibility(View.GONE);
                    minimisedepartment.setVisibility(View.GONE);
                    maximisedepartment.setVisibility(View.VISIBLE);
                }
            }
        });
        /**
         * Onclick listener for status type filter on maximise minimise click
         */
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCount();
                if (layoutstatusview.getVisibility() == View.GONE) {
                    layoutdepartmentview.setVisibility(View.GONE);
                    layoutstatusview.setVisibility(View.VISIBLE);
                    layoutothersview.setVisibility(View.GONE);
                    maximisedepartment.setVisibility(View.VISIBLE);
                    minimisedepartment.setVisibility(View.GONE);
                    minimisestatus.setVisibility(View.VISIBLE);
                    maximisestatus.setVisibility(View.GONE);
                    maximiseothers.setVisibility(View.VISIBLE);
                    minimiseothers.setVisibility(View.GONE);
                    layoutsortview.setVisibility(View.GONE);
                    minimisesort.setVisibility(View.GONE);
                    maximisesort.setVisibility(View.VISIBLE);
                } else {
                    layoutstatusview.setVisibility(View.GONE);
                    minimisestatus.setVisibility(View.GONE);
                    maximisestatus.setVisibility(View.VISIBLE);
                }
            }
        });
        /**
         * Onclick listener for others filter on maximise minimise click
         */
        others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCount();
                if (layoutothersview.getVisibility() == View.GONE) {
                    layoutdepartmentview.setVisibility(View.GONE);
                    layoutstatusview.setVisibility(View.GONE);
                    layoutothersview.setVisibility(View.VISIBLE);
                    minimisedepartment.setVisibility(View.GONE);
                    maximisedepartment.setVisibility(View.VISIBLE);
                    minimisestatus.setVisibility(View.GONE);
                    maximisestatus.setVisibility(View.VISIBLE);
                    maximiseothers.setVisibility(View.GONE);
                    minimiseothers.setVisibility(View.VISIBLE);
                    layoutsortview.setVisibility(View.GONE);
                    minimisesort.setVisibility(View.GONE);
                    maximisesort.setVisibility(View.VISIBLE);

                } else {
                    layoutothersview.setVisibility(View.GONE);
                    minimiseothers.setVisibility(View.GONE);
                    maximiseothers.setVisibility(View.VISIBLE);
                }
            }
        });

        /**
         * Onclick listener for sort filter on maximise minimise click
         */
        sortby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCount();
                if (layoutsortview.getVisibility() == View.GONE) {
                    layoutdepartmentview.setVisibility(View.GONE);
                    layoutstatusview.setVisibility(View.GONE);
                    layoutothersview.setVisibility(View.GONE);
                    minimisedepartment.setVisibility(View.GONE);
                    maximisedepartment.setVisibility(View.VISIBLE);
                    minimisestatus.setVisibility(View.GONE);
                    maximisestatus.setVisibility(View.VISIBLE);
                    maximiseothers.setVisibility(View.VISIBLE);
                    minimiseothers.setVisibility(View.GONE);
                    layoutsortview.setVisibility(View.VISIBLE);
                    minimisesort.setVisibility(View.VISIBLE);
                    maximisesort.setVisibility(View.GONE);

                } else {
                    layoutsortview.setVisibility(View.GONE);
                    minimisesort.setVisibility(View.GONE);
                    maximisesort.setVisibility(View.VISIBLE);
                }
            }
        });
        /**
         * Onclick listener for closing the filter view
         */
        closebtnn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterlay.setVisibility(View.GONE);
                viewlayout.setVisibility(View.VISIBLE);
                tabs.setVisibility(View.VISIBLE);
                ivdeptfilter.setVisibility(View.VISIBLE);
                isFilterForeground = false;
            }
        });
    }

    /**
     * Method to count number of filtered values selected in a particular filter
     */
    public void updateCount() {
        // Counts come from the live sets. After ticking All with three departments, reptids holds
        // three ids and the header reads "3  Selected". The others count reflects only the flagged
        // checkbox, so it is 1 or 0.
        departmentcount.setText(reptids.size() + "  Selected");
        statuscount.setText(statustype.size() + "  Selected");
        sortcount.setText(sorttype.size() + "  Selected");

        if (flaggedissue.isChecked())
            othercount.setText("1  Selected");
        else
            othercount.setText("0 Selected");
    }

    void loaddeptfilter() {
        // reptids is created once and then kept across openings of the panel within this activity.
        // It starts empty rather than from the stored preferences, so the department count begins
        // at 0.
        if(reptids == null)
            reptids = new HashSet<>();
        // The list must exist before the adapter is built, because the adapter keeps a reference
        // to departmenttypeslist.
        initdeptData();
        valueAdapterdepartment = new ValueAdapterDeptartment(departmenttypeslist,IssuesListActivity.this);
        lvdepartment.setAdapter(valueAdapterdepartment);
    }

    /**
     * Builds the department rows from the local database, starting with a synthetic row named
     * "All" that carries id "786" and enabled "true". The adapter recognises that row by position
     * 0 and by its "786" tag.
     */
    private void initdeptData() {
        departmenttypeslist = new ArrayList<>();
        alldeptids = new HashSet<String>();
        ArrayList<HashMap<String, String>> deptlist = Global.trakdDB.getAllDepartments();
        deptmap = new HashMap<String, String>();

        Department objdepts=new Department();
        objdepts.setdeptid("786");
        objdepts.setdeptName("All");
        objdepts.setIsEnabled("true");
        departmenttypeslist.add(objdepts);

        for (int i = 0; i < deptlist.size(); i++) {
            Department objdept=new Department();
            objdept.setdeptName(deptlist.get(i).get("deptname"));
            objdept.setdeptid(deptlist.get(i).get("deptid"));
            objdept.setIsEnabled(deptlist.get(i).get("enabled"));
            Log.e("deptname",objdept.getdeptName());
            // alldeptids is filled before removeDisabledDepartments runs, so it holds the id of
            // every department read from the database.
            alldeptids.add(objdept.getdeptid());
            departmenttypeslist.add(objdept);
        }
        Log.e("allidss",alldeptids.toString());
        // The list is replaced by whatever SupportMethods.removeDisabledDepartments returns;
        // selectalldeptids and the adapter then work on that result.
        departmenttypeslist= SupportMethods.removeDisabledDepartments(departmenttypeslist);
        Log.e("allidss",alldeptids.toString());

    }

    /**
     * The loop covers the whole adapter list, including the "All" row, whose placeholder "786" is
     * then removed so reptids holds only the real department ids. That set is then saved by the
     * filter button and counted by updateCount.
     */
    void selectalldeptids() {
        for (int i = 0; i < departmenttypeslist.size(); i++) {

            reptids.add(departmenttypeslist.get(i).getdeptid());
        }
        reptids.remove("786");

        // notifyDataSetChanged redraws the rows so each one ticks itself from reptids.
        valueAdapterdepartment.notifyDataSetChanged();
    }

    /**
     * Clears every department id. The All row unticks through reportallselected, which the click
     * handler sets false before calling this.
     */
    void removealldeptids(){
        reptids.clear();
        valueAdapterdepartment.notifyDataSetChanged();
    }

    /**
     * Status rows are rebuilt from the fixed label list each time; their ticks come from
     * statustype, which survives between openings.
     */
    void loadstatusfilter() {

        initstatusData();
        valuestatusadapter = new ValueStatusAdapter(statustypelist,IssuesListActivity.this);
        lvstatus.setAdapter(valuestatusadapter);
    }

    /**
     * Adds every label and then drops "All", so statustype ends with the six real statuses and the
     * header reads "6  Selected".
     */
    void selectallfiletype() {
        for (int i = 0; i < statustypelist.size(); i++) {

            statustype.add(statustypelist.get(i));
        }
        statustype.remove("All");
        valuestatusadapter.notifyDataSetChanged();
    }

    void removeallfiletype() {
        statustype.clear();
        valuestatusadapter.notifyDataSetChanged();
    }

    /**
     * Fixed status labels. "All" sits at index 0, the position where the adapter reads
     * statusallselected for its tick.
     */
    private void initstatusData() {
        statustypelist = new ArrayList<>();
        statustypelist.add("All");
        statustypelist.add("Open");
        statustypelist.add("Reopened");
        statustypelist.add("Duplicate");
        statustypelist.add("Completed");
        statustypelist.add("Deferred");
        statustypelist.add("Reject");
    }

    /**
     * Sort rows are rebuilt from the three labels; sortBy and sorttype keep the last choice
     * between openings.
     */
    void loadsortfilter() {

        initSortData();
        valuesortadapter = new ValueSortAdapter(sorttypelist,IssuesListActivity.this);
        lvsort.setAdapter(valuesortadapter);
    }

    /**
     * Ticks every sort label and redraws the sort rows.
     */
    void selectallsorttype() {
        for (int i = 0; i < sorttypelist.size(); i++) {

            sorttype.add(sorttypelist.get(i));
        }
        sorttype.remove("All");
        valuesortadapter.notifyDataSetChanged();
    }

    void removeallsorttype() {
        sorttype.clear();
        valuesortadapter.notifyDataSetChanged();
    }

    /**
     * sortByMap is refilled on each call; put overwrites the same three keys, so it keeps three
     * entries.
     */
    private void initSortData() {
        sortByMap.put("Created On", 1);
        sortByMap.put("Last Activity", 2);
        sortByMap.put("Due Time", 3);
        sorttypelist = new ArrayList<>();
        sorttypelist.add("Created On");
        sorttypelist.add("Last Activity");
        sorttypelist.add("Due Time");
    }

    /**
     * Shows the department rows as checkboxes. Ticks come from reptids, except for row 0, the All
     * row, whose tick comes from reportallselected. A click edits those shared fields directly.
     */
    public class ValueAdapterDeptartment extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Department> mStringList;
        private ArrayList<String> mStringFilterList;

        /**
         * Keeps a reference to the caller's list, not a copy. When initdeptData replaces
         * departmenttypeslist, a new adapter is needed, and loaddeptfilter creates one.
         */
        public ValueAdapterDeptartment(ArrayList<Department> planetList, Context context) {
            mStringList = planetList;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int i) {
            return mStringList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ValueAdapterDeptartment.Holder holder;

            // A row view reused from another position keeps its Holder, so the text, tick, tag and
            // listener below are all set again on every call.
            if (view == null) {
                holder = new ValueAdapterDeptartment.Holder();
                view = mInflater.inflate(R.layout.fragmentdeptrow, null);
                holder.nameTv = (CheckBox) view.findViewById(R.id.radioButton);
                view.setTag(holder);
            } else {
                holder = (ValueAdapterDeptartment.Holder) view.getTag();
            }
            holder.nameTv.setText(mStringList.get(position).getdeptName().toString());
            holder.nameTv.setTypeface(global.typefacenormal);
            if (reptids.contains(mStringList.get(position).getdeptid())) {
                holder.nameTv.setChecked(true);
            } else {
                holder.nameTv.setChecked(false);
            }
            // Row 0 is tagged with the string "786" and other rows with their Integer position.
            // The click handler tells them apart with equals("786"), which an Integer tag never
            // satisfies.
            if(position == 0){
                holder.nameTv.setTag("786");
                if(reportallselected){
                    holder.nameTv.setChecked(true);
                }else {
                    holder.nameTv.setChecked(false);
                }
            }else {
                holder.nameTv.setTag(position);
            }
            final Holder finalHolder1 = holder;
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isChecked already reflects the new state when the click listener runs, so it
                    // tells whether the row was just ticked or unticked.
                    if (finalHolder1.nameTv.getTag().equals("786")){
                        if (finalHolder1.nameTv.isChecked()) {
                            reportallselected=true;
                            selectalldeptids();
                        }else{
                            reportallselected=false;
                            removealldeptids();
                        }
                    }else {
                        // Ticking a department only adds it; the All row keeps its state even when
                        // every department ends up ticked. Unticking removes the id and clears
                        // reportallselected, and the redraw then unticks the All row.
                        if (finalHolder1.nameTv.isChecked()) {
                            reptids.add(mStringList.get(position).getdeptid());
                        } else {
                            reptids.remove(mStringList.get(position).getdeptid());
                            reportallselected = false;
                            valueAdapterdepartment.notifyDataSetChanged();
                        }
                    }
                }
            });
            return view;
        }

        /**
         * Caches the row's checkbox so a recycled view skips the findViewById lookup.
         */
        private class Holder {
            CheckBox nameTv;

        }
    }

    /**
     * Adapter for displaying the list of status types in filter lay
     */
    public class ValueStatusAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<String> mStringList;
        private ArrayList<String> mStringFilterList;

        public ValueStatusAdapter(ArrayList<String> planetList, Context context) {
            mStringList = planetList;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int i) {
            return mStringList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ValueStatusAdapter.Holder holder;

            if (view == null) {
                holder = new ValueStatusAdapter.Holder();
                view = mInflater.inflate(R.layout.fragmentdeptrow, null);

                holder.nameTv = (CheckBox) view.findViewById(R.id.radioButton);
                view.setTag(holder);
            } else {
                holder = (ValueStatusAdapter.Holder) view.getTag();
            }

            holder.nameTv.setText(mStringList.get(position));
            holder.nameTv.setTypeface(global.typefacenormal);
            // Row ticks come from statustype, but row 0's tick is then overridden by
            // statusallselected, because "All" is removed from statustype whenever it is added.
            if (statustype.contains(mStringList.get(position))) {
                holder.nameTv.setChecked(true);
            } else {
                holder.nameTv.setChecked(false);
            }
            if(position == 0){
                if(statusallselected==true){
                    holder.nameTv.setChecked(true);
                }else {
                    holder.nameTv.setChecked(false);
                }
            }
            final Holder finalHolder1 = holder;
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The All row is recognised by its label text rather than by a tag. Ticking it
                    // fills statustype with every real status; unticking it clears the set.
                    if (finalHolder1.nameTv.getText().equals("All")) {
                        if (finalHolder1.nameTv.isChecked()) {
                            statusallselected=true;
                            selectallfiletype();
                        } else {
                            statusallselected = false;
                            removeallfiletype();

                        }
                    } else {
                        // Single rows add or remove their own label. Unticking also clears
                        // statusallselected, so the redraw unticks the All row.
                        if (finalHolder1.nameTv.isChecked()) {
                            statustype.add(mStringList.get(position));
                            valuestatusadapter.notifyDataSetChanged();
                        } else {
                            statustype.remove(mStringList.get(position));
                            statusallselected = false;
                            valuestatusadapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            return view;
        }

        private class Holder {
            CheckBox nameTv;

        }
    }

    /**
     * Shows the three sort options as radio buttons. sortBy carries the chosen code and sorttype
     * the chosen label, which the redraw uses to decide which row is ticked.
     */
    public class ValueSortAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<String> mStringList;
        private ArrayList<String> mStringFilterList;

        public ValueSortAdapter(ArrayList<String> planetList, Context context) {
        mStringList = planetList;
        mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
        return mStringList.size();
        }

        @Override
        public Object getItem(int i) {
        return mStringList.get(i);
        }

        @Override
        public long getItemId(int i) {
        return i;
        }


        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
        ValueSortAdapter.Holder holder;

        if (view == null) {
        holder = new ValueSortAdapter.Holder();
        view = mInflater.inflate(R.layout.radiorowforoptions, null);
        holder.nameTv = (RadioButton) view.findViewById(R.id.radioButton2);
        view.setTag(holder);
        } else {
        holder = (ValueSortAdapter.Holder) view.getTag();
        }
        holder.nameTv.setText(mStringList.get(position));
        holder.nameTv.setTypeface(global.typefacenormal);
        // Ticks follow sorttype, so after notifyDataSetChanged only rows whose labels are in the
        // set stay checked.
        if (sorttype.contains(mStringList.get(position))) {
        holder.nameTv.setChecked(true);
        } else {
        holder.nameTv.setChecked(false);
        }

        final Holder finalHolder1 = holder;
        holder.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Choosing an option looks up its code, so "Due Time" sets sortBy to 3. It
                    // then replaces sorttype with a new set holding only that label, so the
                    // previous choice unticks on redraw.
                    if(finalHolder1.nameTv.isChecked()){
                       sortBy=sortByMap.get(mStringList.get(position));
                        sorttype=new HashSet<String>();
                        sorttype.add(mStringList.get(position));
                        valuesortadapter.notifyDataSetChanged();
                    }else{
                        // The unticked branch resets sortBy to -1, meaning no sort, and drops the
                        // label from sorttype.
                        sortBy= -1;
                         sorttype.remove(mStringList.get(position));
                        reportallselected = false;
                        valuesortadapter.notifyDataSetChanged();
                    }
                }

        });
        return view;
        }

/**
 * Caches the row's radio button so a recycled view skips the findViewById lookup.
 */
private class Holder {
    RadioButton nameTv;

}
}

    }
