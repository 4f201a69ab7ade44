/*
 * Runs the issuer dashboard, which lists issues under four tabs: open, completed, closed and all.
 * Two requests feed it, one for raised issues and one for closed issues. Each caches its JSON
 * array in app preferences and hands it to prepareIssueList or prepareClosedIssueList. Those
 * methods split the issues into per-tab lists, sort them and store the tab counts per site. The
 * shared field tabselected is written by tab clicks and read when a list is rebuilt and when each
 * row is drawn, so a rebuilt list only reaches the screen if its tab is the selected one.
 * Swipe-to-refresh fetches both requests again, and a row tap opens the conversation for the issue
 * at that position in adapterlistv.
 */
package com.velranex.trackd.Issues;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardIssuer extends AppCompatActivity {
    /**
     * Replaced by a new adapter each time loadMyIssues runs.
     */
    IssuesAdapter iadapter;
    Global global;
    RelativeLayout issuerburger;
    ImageView ivallissuesico;
    ImageView ivclosedissuesico;
    ImageView ivcompletedissuesico;
    ImageView ivopenissuesico;
    LinearLayout layoutall;
    LinearLayout layoutclosed;
    LinearLayout layoutcomplete;
    LinearLayout layoutopenissues;
    ListView lvissuerlist;
    TextView tvall;
    TextView tvallcount;
    TextView tvclosed;
    TextView tvclosedcount;
    TextView tvcompleted;
    TextView tvcompletedcount;
    TextView tvopen;
    TextView tvopencount;
    private FloatingActionButton fabaddform;

    ImageView applogo;
    TextView tvissuererror;
    /**
     * Holds the tab counts as strings under keys prefixed with the site id, so each site keeps its
     * own counts.
     */
    SharedPreferences tabcountsprefs;
    SwipeRefreshLayout swipe_refresh_layout_issuer;
    /**
     * Read once in onCreate; the count keys use this value, while each request reads
     * global.getSiteId() again when it is built.
     */
    String currentSiteId;

    TextView tvwelcome,tvusername,tvappname;

    //these are for list
    List<Issues> adapterlistv;
    /**
     * The open, completed and all lists are rebuilt by prepareIssueList and the closed list by
     * prepareClosedIssueList; until those run the fields are null, which loadMyIssues and the
     * adapter tolerate.
     */
    List<Issues> openIssueslist;
    List<Issues> completedIssueslist;
    List<Issues> closedissuelist;
    List<Issues> allIssuelist;
    /**
     * Maps the server's "timeline" label to the short key passed to global.addIssue; a label not
     * in the map yields null.
     */
    Map<String,String> duedatemap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadviews looks up views, and global must exist first
        // because loadviews reads its typefaces.
        setContentView(R.layout.activity_dashboard_issuer);
        global= new Global(this);
        tabcountsprefs=getSharedPreferences("Tabcounts",MODE_PRIVATE);
        swipe_refresh_layout_issuer = findViewById(R.id.swipe_refresh_layout_issuer);
        // Must be set before either prepare method runs, since the count keys are built from it.
        currentSiteId=global.getSiteId();
        // loadviews comes before LoadSIdebar because setupToolbar attaches a listener to
        // issuerburger, which loadviews assigns; changeTabselectors then highlights tab 0, the
        // starting value of tabselected.
        loadviews();
        LoadSIdebar();
        changeTabselectors(tabselected);
        Global.initializeZenDesk(DashboardIssuer.this);
        // The flag is a string defaulting to "true"; it is set to "false" before the requests go
        // out, so every later creation replays the cached arrays instead of fetching.
        if(Global.appPref.getString("firstlogin","true").equals("true")){
            Global.appPref.edit().putString("firstlogin","false").commit();
            loadIssueApi();
            loadClosedIssueApi();
        }else{

            try {
                // With no cache the default is the text of an empty JSONArray, so both lists are
                // built empty, the counts become "0" and tab 0 shows the no-issues message.
                prepareIssueList(new JSONArray(Global.appPref.getString("issuerissues",""+new JSONArray())));
                prepareClosedIssueList(new JSONArray(Global.appPref.getString("issuerclosedissues",""+new JSONArray())));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }



        // The floating button opens location selection with the extra "navigate" set to "front".
        fabaddform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    Intent intent = new Intent(DashboardIssuer.this, SelectLocation.class);
                    intent.putExtra("navigate","front");
                    startActivity(intent);
                    overridePendingTransition(R.anim.closefrom,R.anim.closeto);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });


        lvissuerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(DashboardIssuer.this,IssueConversation.class);
                // The static site id is set before the conversation starts; the issue id comes
                // from the row at the tapped position in adapterlistv.
                Global.siteidforIssueconversation=global.getSiteId();
                intent.putExtra("issueId",adapterlistv.get(i).getissueId());
                intent.putExtra("isRead","1");
                intent.putExtra("lastScreen","1");
                startActivity(intent);
                overridePendingTransition(R.anim.closefrom,R.anim.closeto);

            }
        });
        swipe_refresh_layout_issuer.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clears the row views, then fires both requests; the spinner is turned
                        // off at once rather than on response, and the lists change later when the
                        // callbacks call the prepare methods.
                        lvissuerlist.removeAllViewsInLayout();
                        loadIssueApi();
                        loadClosedIssueApi();

                        swipe_refresh_layout_issuer.setRefreshing(false);
                    }
                }
        );
    }
    /**
     * Stores the drawer in the static Global.mLeftDrawerLayout, which the burger click toggles,
     * and reuses a menu fragment already in the container (for example after recreation), adding a
     * new one only when none is found.
     */
    public void LoadSIdebar(){
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout_newdash);

        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        setupToolbar();

        if (mMenuFragment == null) {
            fm.beginTransaction()
                    .add(R.id.id_container_menu, mMenuFragment = new NewMenuFragment())
                    .commit();
        }
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);
    }
    protected void setupToolbar() {
        issuerburger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.mLeftDrawerLayout.toggle();
            }
        });

    }
    /**
     * Binds the header, tab and list views, applies the shared typefaces, wires the four tab
     * layouts to one listener and picks the header branding.
     */
    void loadviews(){
        fabaddform=findViewById(R.id.fabaddform);
        tvopen=findViewById(R.id.tvopen);
        tvcompleted=findViewById(R.id.tvcompleted);
        tvclosed=findViewById(R.id.tvclosed);
        tvall=findViewById(R.id.tvall);
        tvopencount=findViewById(R.id.tvopencount);
        tvcompletedcount=findViewById(R.id.tvcompletedcount);
        tvclosedcount=findViewById(R.id.tvclosedcount);
        tvallcount=findViewById(R.id.tvallcount);
        tvwelcome=findViewById(R.id.tvwelcome);
        tvusername=findViewById(R.id.tvusername);
        tvappname=findViewById(R.id.tvappname);
        tvissuererror=findViewById(R.id.tvissuererror);
        applogo=findViewById(R.id.applogo);
        lvissuerlist=findViewById(R.id.lvissuerlist);
        // Shows the stored login name, or empty text when none is saved.
        tvusername.setText(Global.loginPref.getString("name",""));



        tvopen.setTypeface(global.typefacenormal);
        tvcompleted.setTypeface(global.typefacenormal);
        tvclosed.setTypeface(global.typefacenormal);
        tvall.setTypeface(global.typefacenormal);
        tvopencount.setTypeface(global.typefacenormal);
        tvcompletedcount.setTypeface(global.typefacenormal);
        tvclosedcount.setTypeface(global.typefacenormal);
        tvallcount.setTypeface(global.typefacenormal);
        tvwelcome.setTypeface(global.typefacenormal);
        tvusername.setTypeface(global.typefacebold);
        tvappname.setTypeface(global.typefacebold);

        layoutopenissues=findViewById(R.id.layoutopenissues);
        layoutcomplete=findViewById(R.id.layoutcomplete);
        layoutclosed=findViewById(R.id.layoutclosed);
        layoutall=findViewById(R.id.layoutall);
        issuerburger=findViewById(R.id.issuerburger);

        ivallissuesico=findViewById(R.id.ivallissuesico);
        ivclosedissuesico=findViewById(R.id.ivclosedissuesico);
        ivcompletedissuesico=findViewById(R.id.ivcompletedissuesico);
        ivopenissuesico=findViewById(R.id.ivopenissuesico);




        // All four tabs share Clicllistener, which tells them apart by view id.
        layoutopenissues.setOnClickListener(Clicllistener);
        layoutcomplete.setOnClickListener(Clicllistener);
        layoutclosed.setOnClickListener(Clicllistener);
        layoutall.setOnClickListener(Clicllistener);
        tvappname.setTypeface(global.typefacebold);

        // The app_name string resource decides between showing the logo image and showing the text
        // title; a name matching none of the branches leaves both as the layout defines them.
        if(getResources().getString(R.string.app_name).equals("Pazo")){
            tvappname.setVisibility(View.GONE);
            applogo.setVisibility(View.VISIBLE);
        }else if(getResources().getString(R.string.app_name).equals("VR Retailer")){
            tvappname.setVisibility(View.GONE);
            applogo.setImageDrawable(getResources().getDrawable(R.drawable.vr_logo));
            applogo.setVisibility(View.VISIBLE);
        }else  if(getResources().getString(R.string.app_name).equals("Tio")){
            applogo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setText(getResources().getString(R.string.tio));

        }else  if(getResources().getString(R.string.app_name).equals("PeeCeee")){

            applogo.setVisibility(View.GONE);
            tvappname.setVisibility(View.VISIBLE);
            tvappname.setTextSize(26);
            tvappname.setText(getResources().getString(R.string.pee_ceee));

        }
    }



    /**
     * Selected tab: 0 open, 1 completed, 2 closed, 3 all.
     */
    int tabselected=0;

    /**
     * A tap on the tab that is already selected does nothing. Otherwise tabselected is updated
     * before loadMyIssues, which matters because getView reads it while rendering. For example,
     * tapping closed from open sets 2 first, so the new rows get the closed icon and colour and
     * hide the due text.
     */
    View.OnClickListener Clicllistener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.layoutopenissues:if(tabselected!=0) {
                    changeTabselectors(0);
                    tabselected=0;
                    loadMyIssues(openIssueslist,"layoutopenissues");
                }
                break;
                case R.id.layoutcomplete: if(tabselected!=1) {
                    changeTabselectors(1);
                    tabselected=1;
                    loadMyIssues(completedIssueslist,"layoutcomplete");
                }
                break;

                case R.id.layoutclosed:if(tabselected!=2) {
                    changeTabselectors(2);
                    tabselected=2;
                    loadMyIssues(closedissuelist,"layoutclosed");
                }
                break;

                case R.id.layoutall:if(tabselected!=3) {
                    changeTabselectors(3);
                    tabselected=3;
                    loadMyIssues(allIssuelist,"layoutall");
                }
                break;
            }
        }
    };


/**
 * Resets all four tabs to the unselected background, white text and plain icon, then gives the one
 * at pos the selected look; a pos outside 0 to 3 leaves every tab unselected.
 */
void changeTabselectors(int pos){
    layoutopenissues.setBackground(getResources().getDrawable(R.drawable.click_effect_after));
    tvopencount.setTextColor(getResources().getColor(R.color.white));
    tvopen.setTextColor(getResources().getColor(R.color.white));
    ivopenissuesico.setImageDrawable(getResources().getDrawable(R.drawable.open_issues));

    layoutcomplete.setBackground(getResources().getDrawable(R.drawable.click_effect_after));
    tvcompleted.setTextColor(getResources().getColor(R.color.white));
    tvcompletedcount.setTextColor(getResources().getColor(R.color.white));
    ivcompletedissuesico.setImageDrawable(getResources().getDrawable(R.drawable.completed_issues));

    layoutclosed.setBackground(getResources().getDrawable(R.drawable.click_effect_after));
    tvclosedcount.setTextColor(getResources().getColor(R.color.white));
    tvclosed.setTextColor(getResources().getColor(R.color.white));
    ivclosedissuesico.setImageDrawable(getResources().getDrawable(R.drawable.closed_issues));

    layoutall.setBackground(getResources().getDrawable(R.drawable.click_effect_after));
    tvallcount.setTextColor(getResources().getColor(R.color.white));
    tvall.setTextColor(getResources().getColor(R.color.white));
    ivallissuesico.setImageDrawable(getResources().getDrawable(R.drawable.all_issues));

    switch (pos){
        case 0:layoutopenissues.setBackground(getResources().getDrawable(R.drawable.click_effect_clicked_issuer));
            tvopencount.setTextColor(getResources().getColor(R.color.orangeissues));
            tvopen.setTextColor(getResources().getColor(R.color.orangeissues));
            ivopenissuesico.setImageDrawable(getResources().getDrawable(R.drawable.open_issues_after));
            break;
        case 1:layoutcomplete.setBackground(getResources().getDrawable(R.drawable.click_effect_clicked_issuer));
            tvcompleted.setTextColor(getResources().getColor(R.color.ticketcompleted));
            tvcompletedcount.setTextColor(getResources().getColor(R.color.ticketcompleted));
            ivcompletedissuesico.setImageDrawable(getResources().getDrawable(R.drawable.completed_issues_after));
            break;
        case 2:layoutclosed.setBackground(getResources().getDrawable(R.drawable.click_effect_clicked_issuer));
            tvclosedcount.setTextColor(getResources().getColor(R.color.myPrimaryColor));
            tvclosed.setTextColor(getResources().getColor(R.color.myPrimaryColor));
            ivclosedissuesico.setImageDrawable(getResources().getDrawable(R.drawable.closed_issues_after));
            break;
        case 3:layoutall.setBackground(getResources().getDrawable(R.drawable.click_effect_clicked_issuer));
            tvallcount.setTextColor(getResources().getColor(R.color.ticketreopen));
            tvall.setTextColor(getResources().getColor(R.color.ticketreopen));
            ivallissuesico.setImageDrawable(getResources().getDrawable(R.drawable.all_issues_after));
            break;

    }
}



//api calls here

    public void loadIssueApi() {
        // The request carries siteId, apiKey and issueTypeId from Global; a failed put is only
        // logged, and the request is sent anyway.
        JSONObject issuerRequest=new JSONObject();
        try {
            issuerRequest.put("siteId",global.getSiteId());
            issuerRequest.put("apiKey",global.getApikey());
            issuerRequest.put("issueTypeId",global.getIssueTypeId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(issuerRequest, Global.formatLink(Global.getRaisedIssues),DashboardIssuer.this , new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optString returns an empty string for a missing key, so only a status of exactly
                // "1" goes on; matches on a plain literal acts as an exact comparison.
                String status=response.optString("status");
                if(status!=null) {
                    if (status.matches("1")) {
                        // The raw array is cached before parsing, so the next non-first-login
                        // start replays the same data; any other status leaves both the cache and
                        // the lists unchanged.
                        global.appPref.edit().putString("issuerissues",response.optJSONArray("issues").toString()).commit();
                        prepareIssueList(response.optJSONArray("issues"));

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                // Only a 401 is handled: it logs an analytics logout event and calls
                // deleteAllRecords; other failure codes are ignored.
                if (statusCode == 401) {
                    global.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials issues api","Dashboard issuer page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                if (statusCode == 401) {
                    global.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials issues api","Dashboard issuer page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }
    /**
     * Rebuilds the open, completed and all lists and the due-date map on every call;
     * closedissuelist is left as it is.
     */
    void prepareIssueList(JSONArray issarray){

        openIssueslist=new ArrayList<Issues>();
        completedIssueslist=new ArrayList<Issues>();
        allIssuelist=new ArrayList<Issues>();
        duedatemap=new HashMap<String,String>();
        duedatemap.put("Due Tomo","tom");
        duedatemap.put("Due Today","today");
        duedatemap.put("Overdue","overdue");
        duedatemap.put("No Due Date","nodate");
        duedatemap.put("Due Later Date","laterdate");
        try {
            int len=issarray.length();

            for(int k=0;k<len;k++){
                JSONObject issue=new JSONObject();
                // getJSONObject throws if an element is not an object, which jumps to the outer
                // catch and skips the count saving and the sorting, though the partly filled lists
                // are still shown below.
                issue=issarray.getJSONObject(k);
                // An exception while adding one issue skips that issue's remaining adds, including
                // the all-list add, but the loop goes on to the next issue.
                try {

                    // Status "Open" or "Reopened" goes to the open list, while "Completed",
                    // "Deferred" or "Duplicate" goes to the completed list. Each issue then also
                    // goes to the all list. For example, a "Closed" issue from this response lands
                    // only in the all list.
                    if(issue.optString("statusLabel").equals("Open")|| issue.optString("statusLabel").equals("Reopened")){
                        loadAppropriateList(0,issue);
                    }else if(issue.optString("statusLabel").equals("Completed")|| issue.optString("statusLabel").equals("Deferred")||issue.optString("statusLabel").equals("Duplicate")){
                        loadAppropriateList(1,issue);
                    }

                    loadAppropriateList(3,issue);
                }catch (Exception e){

                }
            }
            //using current siteid to saprate Tab counts
            tabcountsprefs.edit().putString(currentSiteId +"openissuescountissuer",""+openIssueslist.size()).commit();
            tabcountsprefs.edit().putString(currentSiteId +"completedissuescountissuer",""+completedIssueslist.size()).commit();
            tabcountsprefs.edit().putString(currentSiteId +"allissuescountissuer",""+allIssuelist.size()).commit();
            loadtabcounts();
             // Each list is sorted in descending order of getLastrecentactivity, because o2 is
             // compared against o1.
             Collections.sort(openIssueslist,
                    new Comparator<Issues>() {
                        public int compare(Issues o1, Issues o2) {
                            return o2.getLastrecentactivity().compareTo(o1.getLastrecentactivity());
                        }

                    });
             Collections.sort(completedIssueslist,
                    new Comparator<Issues>() {
                        public int compare(Issues o1, Issues o2) {
                            return o2.getLastrecentactivity().compareTo(o1.getLastrecentactivity());
                        }

                    });
             Collections.sort(allIssuelist,
                    new Comparator<Issues>() {
                        public int compare(Issues o1, Issues o2) {
                            return o2.getLastrecentactivity().compareTo(o1.getLastrecentactivity());
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only shows the rebuilt list if its tab is selected; the closed tab (2) is refreshed from
        // prepareClosedIssueList instead.
        if(tabselected==0){
            loadMyIssues(openIssueslist,"tabopen");
        }else if(tabselected==1){
            loadMyIssues(completedIssueslist,"tabcompleted");
        }else if(tabselected==3){
            loadMyIssues(allIssuelist,"taball");
        }
    }

    /**
     * Reads all four counts for the current site, including the closed count saved by the other
     * request; a key never written shows "0".
     */
    void loadtabcounts(){
        tvopencount.setText(""+tabcountsprefs.getString(currentSiteId +"openissuescountissuer","0"));
        tvcompletedcount.setText(""+tabcountsprefs.getString(currentSiteId +"completedissuescountissuer","0"));
        tvclosedcount.setText(""+tabcountsprefs.getString(currentSiteId +"closedissuescountissuer","0"));
        tvallcount.setText(""+tabcountsprefs.getString(currentSiteId +"allissuescountissuer","0"));
    }

    /**
     * tabid picks the target list, which must already have been created by the matching prepare
     * method. Tabs 0, 1 and 3 map the issue's timeline through duedatemap, while closed issues
     * always pass "tom". Every call passes "assign", and a tabid outside 0 to 3 adds nothing.
     */
    void loadAppropriateList(int tabid, JSONObject iss){


        switch (tabid){
            case 0:  openIssueslist.add(global.addIssue(iss,duedatemap.get(iss.optString("timeline")),"assign"));
                break;
            case 1:  completedIssueslist.add(global.addIssue(iss,duedatemap.get(iss.optString("timeline")),"assign"));
                break;
            case 2:  closedissuelist.add(global.addIssue(iss,"tom","assign"));
                break;
            case 3: allIssuelist.add(global.addIssue(iss,duedatemap.get(iss.optString("timeline")),"assign"));
                break;


        }
    }


    /**
     * calledfrom is only logged. A null or empty list shows the no-issues message, formatted with
     * the localized word for issues. A new adapter is installed even for an empty list so the
     * previous rows disappear.
     */
    public void loadMyIssues(List<Issues> issuelist,String calledfrom) {

           Log.i("calledfrom",calledfrom);

        if(issuelist==null || issuelist.size()==0){
            tvissuererror.setVisibility(View.VISIBLE);
            tvissuererror.setText(String.format(getResources().getString(R.string.noissueshere), Global.globalization("issues")));
        }else{
            tvissuererror.setVisibility(View.GONE);
        }
        lvissuerlist.removeAllViewsInLayout();
        iadapter = new IssuesAdapter(issuelist);
        lvissuerlist.setAdapter(iadapter);
    }

    /**
     * Copies the given list into the activity's adapterlistv, so rebuilding a source list does not
     * change the rows on screen until loadMyIssues installs a new adapter.
     */
    public class IssuesAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        public IssuesAdapter(List<Issues> ilist) {
            adapterlistv = new ArrayList<Issues>();
            // the list is still null while its issues have not been loaded
            if (ilist != null) {
                adapterlistv.addAll(ilist);
            }
        }

        @Override
        public int getCount() {
            return adapterlistv.size();
        }

        @Override
        public Object getItem(int position) {
            return adapterlistv.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }



        /**
         * Reuses convertView when the list offers one, looks up the four text views and the icon
         * on every call, and styles the row by the tab selected at the moment of drawing.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is fetched once per adapter, on the first row drawn.
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null)
                convertView = inflater.inflate(R.layout.dashrowissues, null);
            TextView tvone = convertView.findViewById(R.id.tvone);
            TextView tvthree = (TextView) convertView.findViewById(R.id.tvthree);
            TextView tvfour = (TextView) convertView.findViewById(R.id.tvfour);
            TextView tvtwo = (TextView) convertView.findViewById(R.id.tvtwo);

            ImageView ivPrio = convertView.findViewById(R.id.ivPrio);

            tvone.setTypeface(global.typefacenormal);
            tvthree.setTypeface(global.typefacenormal);
            tvfour.setTypeface(global.typefacenormal);
            tvtwo.setTypeface(global.typefacenormal);


            if(tabselected==0){
                tvfour.setTextColor(getResources().getColor(R.color.orangeissues));
                ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.issues_ico));
            }else if(tabselected==1){
                tvfour.setTextColor(getResources().getColor(R.color.ticketcompleted));
                ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.issues_completed_row));
            }else if(tabselected==2){
                tvfour.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.issues_closed_row));
                tvtwo.setVisibility(View.GONE);
            }else if(tabselected==3){

                // On the all tab the style comes from each issue's own status: Open, Reopened,
                // Duplicate and Deferred get the open look, Completed the completed look, and
                // Closed the closed look; other statuses are not restyled by this block.
                if(adapterlistv.get(position).getstatus().equals("Open")|| adapterlistv.get(position).getstatus().equals("Reopened")||adapterlistv.get(position).getstatus().equals("Duplicate")||adapterlistv.get(position).getstatus().equals("Deferred")){
                    tvfour.setTextColor(getResources().getColor(R.color.orangeissues));
                    ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.issues_ico));
                }
                else if(adapterlistv.get(position).getstatus().equals("Completed")){
                    tvfour.setTextColor(getResources().getColor(R.color.ticketcompleted));
                    ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.issues_completed_row));
                }
                else if(adapterlistv.get(position).getstatus().equals("Closed")){
                    tvfour.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                    ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.issues_closed_row));
                }
            }


            // These colours are set on every call, so a recycled row never keeps another row's
            // text colours.
            tvtwo.setTextColor(getResources().getColor(R.color.textColor));
            tvone.setTextColor(getResources().getColor(R.color.textColor));
            tvthree.setTextColor(getResources().getColor(R.color.labelColor));

            tvone.setText(adapterlistv.get(position).getRaisedby());
            tvthree.setText(adapterlistv.get(position).getIssueName());
            tvfour.setText(adapterlistv.get(position).getDepartment());
            // For the sections "Overdue" and "Your Overdue Issues" the second line shows
            // global.getNoOfDays applied to the actual due date; every other section shows the
            // stored due-date text.
            if(adapterlistv.get(position).getSection().matches("Overdue")||adapterlistv.get(position).getSection().matches("Your Overdue Issues")){
                tvtwo.setText(global.getNoOfDays(adapterlistv.get(position).getActualDueDate()));
            }else {
                tvtwo.setText(adapterlistv.get(position).getDuedate());

            }
            return convertView;
        }
    }






//    THIS METHOD IS ONLY FOR CLOSE TAB

    public void loadClosedIssueApi() {
        // Same three request fields as loadIssueApi, sent to the closed-issue endpoint with the
        // application context.
        JSONObject closedissuerRequest=new JSONObject();
        try {
            closedissuerRequest.put("siteId",global.getSiteId());
            closedissuerRequest.put("apiKey",global.getApikey());
            closedissuerRequest.put("issueTypeId",global.getIssueTypeId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(closedissuerRequest, Global.formatLink(Global.closedIssueLink),getApplicationContext() , new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("closedresponse",""+response);
                // Status "1" caches and parses the returned array. Status "0" caches an empty
                // array and rebuilds an empty closed list, so the closed count drops to 0. Any
                // other status changes nothing.
                String status=response.optString("status");
                if(status!=null) {
                    if (status.matches("1")) {
                        global.appPref.edit().putString("issuerclosedissues",response.optJSONArray("issues").toString()).commit();
                        prepareClosedIssueList(response.optJSONArray("issues"));

                    } else if (status.matches("0")) {
                        global.appPref.edit().putString("issuerclosedissues",""+new JSONArray()).commit();
                        prepareClosedIssueList(new JSONArray());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                // A 401 clears the stored records; unlike the raised-issue request, no analytics
                // event is logged here.
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                if (statusCode == 401) {
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }
    /**
     * Rebuilds only closedissuelist and adds every returned issue to it whatever its statusLabel;
     * a non-object element aborts the loop as in prepareIssueList.
     */
    void prepareClosedIssueList(JSONArray issarray){

        closedissuelist=new ArrayList<Issues>();
        try {
            int len=issarray.length();

            for(int k=0;k<len;k++){
                JSONObject issue=new JSONObject();
                issue=issarray.getJSONObject(k);
                try {
                    loadAppropriateList(2,issue);
                }catch (Exception e){

                }
            }
            //using current siteid to saprate Tab counts
            tabcountsprefs.edit().putString(currentSiteId +"closedissuescountissuer",""+closedissuelist.size()).commit();
            loadtabcounts();
            Collections.sort(closedissuelist,
                    new Comparator<Issues>() {
                        public int compare(Issues o1, Issues o2) {
                            return o2.getLastrecentactivity().compareTo(o1.getLastrecentactivity());
                        }

                    });


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The rebuilt closed list reaches the screen only when the closed tab is selected.
        if(tabselected==2){
            loadMyIssues(closedissuelist,"tabclosedfromcloselist");
        }
    }
}
