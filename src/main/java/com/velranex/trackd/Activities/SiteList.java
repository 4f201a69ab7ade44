/*
 * Shows the sites the signed-in user belongs to, each with its issue counts, and switches the app
 * to the site the user taps. onCreate builds the drawer and toolbar, reads the user's site ids
 * from the local database and posts the API key to the multi-site issue endpoint. A successful
 * reply is filtered against those ids into sitenames and bound to the list through SiteAdapter.
 * Tapping a row stores the site id, shows a blocking progress dialog and runs LoadSettings on a
 * new thread. LoadSettings passes the stored login response to SettingsLoader and, once that
 * reports completion, closes the dialog and opens a dashboard.
 */
package com.velranex.trackd.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.DataModels.Sites;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteList extends AppCompatActivity {

/**
 * Private "LoginPrefs" store. A tapped site's id is written here under "Site", and
 * activityTransition1 reads "usertype" from it to choose the dashboard.
 */
SharedPreferences loginprefs;
    ListView lvsites;
    /**
     * Backing list for both the adapter and row taps. loadSitesData clears and refills this same
     * instance, so a list position indexes straight into it.
     */
    ArrayList<Sites> sitenames;
    ArrayList<HashMap<String,String>> sitemap;
    /**
     * rlProgressLay is the full-screen spinner, shown while a request runs. relmsgnotification is
     * hidden at start.
     */
    RelativeLayout relmsgnotification,rlReloadLayout,rlProgressLay;
    /**
     * A new dialog is built by displayDialog on each tap and dismissed by LoadSettings once
     * settings are processed.
     */
    ProgressDialog dialog;
    Global global;
    Map<String, Sites> map;
    /**
     * While this is empty, no site passes the filter in loadSitesData, because no quoted id can be
     * found in an empty string.
     */
    String siteIdsOfUser="";
    Toolbar toolbar;
    /**
     * The reload icon and pbReloadData take turns: the icon shows when idle and the progress bar
     * shows while a request is in flight.
     */
    ImageView ivReloadData;
    ProgressBar pbReloadData;


    @Override
protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_list);
        relmsgnotification=(RelativeLayout)findViewById(R.id.relmsgnotification);
        rlProgressLay=(RelativeLayout) findViewById(R.id.rlProgressLay);
        rlReloadLayout=(RelativeLayout) findViewById(R.id.rlReloadLayout);
        ivReloadData=(ImageView) findViewById(R.id.refreshNew);
        pbReloadData=(ProgressBar) findViewById(R.id.refreshprogressNew);
        // The small reload spinner starts hidden. callMultisiteIssueApi shows it when a request
        // starts.
        pbReloadData.setVisibility(View.GONE);

        rlReloadLayout.setVisibility(View.VISIBLE);
        // The full-screen progress layout stays up until the first reply or failure hides it.
        rlProgressLay.setVisibility(View.VISIBLE);
        relmsgnotification.setVisibility(View.GONE);
        loginprefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        global=new Global(this);
        // Runs before the list view is looked up. It sets up the toolbar, the navigation click and
        // the menu drawer.
        LoadSIdebar();
        lvsites=(ListView)findViewById(R.id.lvsites);
        lvsites.setDivider(null);
        sitemap = Global.trakdDB.getSites();
        // Held as one string, and the filter in loadSitesData looks for each quoted id in it.
        siteIdsOfUser=""+Global.trakdDB.getcurrentuserSiteIds();

        Log.i("sitemapsize", "" + sitemap.size());
        sitenames= new ArrayList<Sites>();
        // The first fetch starts at once. When offline, it only shows a toast, so the progress
        // layout set above stays visible.
        callMultisiteIssueApi();

        // Tapping the reload icon repeats the same request and the same offline check.
        ivReloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callMultisiteIssueApi();

            }
        });

        lvsites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Saves the tapped site's id under "Site", which CheckSiteSelected reads back, and
                // sets "firstlogin" to "true" in the app prefs. A failure here is only printed,
                // and the tap still goes on.
                SharedPreferences.Editor editor = loginprefs.edit();
                try{
                    editor.putString("Site",sitenames.get(position).get_id()).commit();
                    Global.appPref.edit().putString("firstlogin","true").commit();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                // The dialog is shown on the UI thread before the worker starts. It is not
                // cancelable, so the user cannot tap another row while settings load.
                displayDialog();
                // The id is captured as a final value, so the worker uses the site tapped even if
                // a reload refills sitenames meanwhile.
                final String selectedSiteId = sitenames.get(position).get_id();
                new Thread(new Runnable(){
                    public void run() {
                        Log.i("selectedSite",selectedSiteId);
                        LoadSettings(selectedSiteId);
                    }
                }).start();
            }

        });

    }

    /**
     * When offline, only a toast is shown. Otherwise the spinner replaces the reload icon and
     * {"apiKey": ...} is posted to the formatted multiSiteIssueData link. Every callback puts the
     * reload icon back.
     */
    void callMultisiteIssueApi(){
        if(!global.isNetworkAvailable()){
            Toast.makeText(this,getResources().getString(R.string.Nointernetconnection),Toast.LENGTH_SHORT).show();
        }else {
            rlProgressLay.setVisibility(View.VISIBLE);
            ivReloadData.setVisibility(View.GONE);
            pbReloadData.setVisibility(View.VISIBLE);
            JSONObject jobj = null;
            try {
                // The object is created before put is called, so if put throws, an empty object is
                // still sent.
                jobj = new JSONObject();
                jobj.put("apiKey", global.getApikey());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AsyncRequestHandler.getInstance().makeRequest(jobj, Global.formatLink(Global.multiSiteIssueData), this, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // optString gives an empty string when "status" is missing, and an empty
                    // string fails the match below.
                    String dataStatus = response.optString("status");
                    // matches() tests the whole string, so only a status of exactly "1" is
                    // accepted. If "sites" is absent or empty, the current list stays as it is and
                    // the reload icon is restored.
                    if (null != dataStatus && dataStatus.matches("1")) {
                        if (null != response.optJSONArray("sites") && response.optJSONArray("sites").length() > 0) {
                            loadSitesData(response.optJSONArray("sites"));

                        }
                    }
                    showReloadIcon();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                    // The icon is restored before the 401 check, so the view is reset whichever
                    // status comes back.
                    showReloadIcon();
                    // A 401 is logged as a logout and all local records are deleted. Other status
                    // codes only restore the reload icon.
                    if (statusCode == 401) {
                        global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized " + "Credentials Get MultiSIteDashboard", "MultiSIteDashboard page");
                        global.deleteAllRecords(getApplicationContext());
                    }

                }

                @Override
                public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                    showReloadIcon();
                    // A failure that carries a throwable gets the same 401 handling: an analytics
                    // "Logout" entry and deletion of all records.
                    if (statusCode == 401) {
                        global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized " + "Credentials Get MultiSIteDashboard", "MultiSIteDashboard page");
                        global.deleteAllRecords(getApplicationContext());
                    }

                }
            });

        }

    }
    /**
     * Rebuilds sitenames from the response. A site is kept only when its quoted "_id" appears
     * in siteIdsOfUser. The counts stay as strings and are shown exactly as received.
     */
    void loadSitesData(JSONArray jsonArray){
        // A null or empty array changes nothing, so the list keeps what it last showed.
        if(null!=jsonArray && jsonArray.length()>0){
            int mlength = jsonArray.length();
            // The list is cleared only after the array is known to be non-empty. If every entry
            // then fails the filter, the list is shown empty.
            sitenames.clear();

            for(int i=0; i<mlength; i++){
                JSONObject jobj = jsonArray.optJSONObject(i);
                // Wrapping the id in quotes stops it from matching inside a longer id. For
                // example, id 1 is searched as "\"1\"", which is not found in a stored "\"12\"". A
                // missing "_id" is searched as "\"\"".
                if(null!=jobj &&  siteIdsOfUser.contains("\"" + jobj.optString("_id") + "\"")) {
                    Sites sites = new Sites();
                    sites.set_id(jobj.optString("_id"));
                    sites.setName(jobj.optString("name"));
                    sites.setOpenIssues(jobj.optString("openIssues"));
                    sites.setClosedIssues(jobj.optString("closedIssues"));
                    sites.setDuplicateIssues(jobj.optString("duplicateIssues"));
                    sites.setRejectedIssues(jobj.optString("rejectedIssues"));
                    sites.setCompletedIssues(jobj.optString("completedIssues"));
                    sitenames.add(sites);
                }
            }
            // The spinner is hidden here, and by the request callbacks when no list is loaded.
            rlProgressLay.setVisibility(View.GONE);
            ivReloadData.setVisibility(View.VISIBLE);
            pbReloadData.setVisibility(View.GONE);

            // A new adapter is attached on each load, always over the same sitenames list.
            SiteAdapter siteAdapter = new SiteAdapter(this, sitenames);
            lvsites.setAdapter(siteAdapter);

        }
    }


    /**
     * Makes the same three visibility changes that loadSitesData makes after a successful load.
     */
    private void showReloadIcon() {
        rlProgressLay.setVisibility(View.GONE);
        ivReloadData.setVisibility(View.VISIBLE);
        pbReloadData.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as foreground in Global state each time this screen resumes. onPause marks
        // it as background.
        Global.setAppStateForeground(SiteList.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(SiteList.this);
    }


    /**
     * The message is the loadingsitesettings string formatted with the localized "Site" label.
     */
    private void displayDialog()

    {

        dialog =   new ProgressDialog(SiteList.this,ProgressDialog.THEME_HOLO_LIGHT);

        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setMessage(String.format(this.getResources().getString(R.string.loadingsitesettings), Global.globalization("Site")));
        dialog.show();

    }

    /**
     * Runs on the worker thread started by a row tap. The login reply is parsed from the app prefs
     * key "response". If that value is missing or invalid, jobj stays null and is passed on as
     * null.
     */
    public void LoadSettings(String siteid){

        SettingsLoader setLoader= new SettingsLoader();

        JSONObject jobj = null;
        try {
            jobj = new JSONObject(Global.appPref.getString("response",""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean firstTimeLogin = false;
        // firstTimeLogin is true only when "Loadsettingsfirst" already held "false" before this
        // call. For example, the first call reads "" and passes false, then writes "false", so the
        // next call passes true.
        String firstTimeLoginSettings = Global.loginPref.getString("Loadsettingsfirst","");
        if(firstTimeLoginSettings.equals("false"))
        {
            firstTimeLogin=true;
        }
        Global.loginPref.edit().putString("Loadsettingsfirst","false").commit();
        // Only a true result closes the dialog and leaves this screen. On false, the dialog stays
        // up.
        boolean issettingscompleted = setLoader.processAppSettings(siteid, this, jobj,firstTimeLogin,"site");
        if(issettingscompleted) {

            // Any error from dismiss is swallowed, so the transition below still runs.
            try{
                dialog.dismiss();
            } catch (Exception e){

            }
            activityTransition1();

        }

    }
    /**
     * Binds each Sites entry to a siterow view. A vietText holder is kept in each view's tag, so
     * recycled rows skip the findViewById lookups.
     */
    public class SiteAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<Sites> departments;
        LayoutInflater minflator;

        public SiteAdapter(Activity a, ArrayList<Sites> dpts){

            activity=a;
            departments=dpts;
            minflator=LayoutInflater.from(a);

        }

        @Override
        public int getCount() {
            return departments.size();
        }

        @Override
        public Object getItem(int position) {
            return departments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the row's position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            vietText textbox;
            // Views are inflated and looked up only when no recycled view is passed in. Otherwise
            // the holder comes from the tag.
            if(null==convertView){

                convertView=minflator.inflate(R.layout.siterow, parent, false);
                textbox= new vietText();
                textbox.tvSiteName=(TextView) convertView.findViewById(R.id.tvsitename);
                textbox.tvopenisshead=(TextView) convertView.findViewById(R.id.tvopenisshead);
                textbox.tvclosedisshead=(TextView) convertView.findViewById(R.id.tvclosedisshead);
                textbox.tvduplicateisshead=(TextView) convertView.findViewById(R.id.tvduplicateisshead);
                textbox.tvrejecctedisshead=(TextView) convertView.findViewById(R.id.tvrejecctedisshead);
                textbox.tvcompletedisshead=(TextView) convertView.findViewById(R.id.tvcompletedisshead);

                textbox.tvopenisscount=(TextView) convertView.findViewById(R.id.tvopenisscount);
                textbox.tvclosedisscount=(TextView) convertView.findViewById(R.id.tvclosedisscount);
                textbox.tvduplicateisscount=(TextView) convertView.findViewById(R.id.tvduplicateisscount);
                textbox.tvrejectedisscount=(TextView) convertView.findViewById(R.id.tvrejectedisscount);
                textbox.tvcompletedisscount=(TextView) convertView.findViewById(R.id.tvcompletedisscount);
                textbox.rl_enterSiteNewLogo=(RelativeLayout)convertView.findViewById(R.id.rl_enterSiteNewLogo);

                convertView.setTag(textbox);
            }
            else
                textbox=(vietText) convertView.getTag();

            // The row whose id equals the current site id is drawn orange, and every other row
            // light blue. Both branches set both the background and the text color, because a
            // recycled row keeps its old styling.
            if(departments.get(position).get_id().equals(global.getSiteId())){
                textbox.rl_enterSiteNewLogo.setBackground(getResources().getDrawable(R.drawable.curved_normal_orange));
                textbox.tvSiteName.setTextColor(getResources().getColor(R.color.orangeissues));
            }
            else{
                textbox.rl_enterSiteNewLogo.setBackground(getResources().getDrawable(R.drawable.curved_normal_lightblue));
                textbox.tvSiteName.setTextColor(getResources().getColor(R.color.labelColor));
            }


            textbox.tvSiteName.setText(departments.get(position).getName());
            // Every heading is its string resource formatted with the localized "Issues" label.
            textbox.tvopenisshead.setText(String.format(getResources().getString(R.string.OpenIssue),Global.globalization("Issues")));
            textbox.tvclosedisshead.setText(String.format(getResources().getString(R.string.ClosedIssue),Global.globalization("Issues")));
            textbox.tvduplicateisshead.setText(String.format(getResources().getString(R.string.DuplicateIssue),Global.globalization("Issues")));
            textbox.tvrejecctedisshead.setText(String.format(getResources().getString(R.string.RejectedIssue),Global.globalization("Issues")));
            textbox.tvcompletedisshead.setText(String.format(getResources().getString(R.string.CompletedIssue),Global.globalization("Issues")));


            // The counts are the strings stored by loadSitesData, set as they are.
            textbox.tvopenisscount.setText(departments.get(position).getOpenIssues());
            textbox.tvclosedisscount.setText(departments.get(position).getClosedIssues());
            textbox.tvduplicateisscount.setText(departments.get(position).getDuplicateIssues());
            textbox.tvrejectedisscount.setText(departments.get(position).getRejectedIssues());
            textbox.tvcompletedisscount.setText(departments.get(position).getCompletedIssues());



            return convertView;

        }

        /**
         * Per-row holder that caches the name view, five heading views, five count views and the
         * row's background layout.
         */
        private class vietText{
            TextView tvSiteName=null;

            TextView tvopenisshead=null;
            TextView tvclosedisshead=null;
            TextView tvduplicateisshead=null;
            TextView tvrejecctedisshead=null;
            TextView tvcompletedisshead=null;

            TextView tvopenisscount=null;
            TextView tvclosedisscount=null;
            TextView tvduplicateisscount=null;
            TextView tvrejectedisscount=null;
            TextView tvcompletedisscount=null;
            RelativeLayout rl_enterSiteNewLogo=null;
        }

    }

    /**
     * Uses toolbar_alt as the action bar, hides the tvDept button and sets the localized "Select
     * Site" title.
     */
    protected void setupToolbar() {

        this.setSupportActionBar(toolbar = (Toolbar) this.findViewById(R.id.toolbar_alt));
        toolbar.setNavigationIcon(R.drawable.hamburger_menu);


        final TextView tvselectedtitle= (TextView) this.findViewById(R.id.menuSelected);
        final Button tvDept = (Button) this.findViewById(R.id.tvDept);
        tvDept.setVisibility(View.GONE);
        tvselectedtitle.setText(String.format(this.getResources().getString(R.string.Select_Site), Global.globalization("Site")));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens only once a site has been stored. Before that, an error dialog
                // asks the user to pick one.
                if(CheckSiteSelected())
                {
                    Global.mLeftDrawerLayout.toggle();
                }
                else
                {
                    global.errorDialog("Please Select " + Global.globalization("Site") + " to proceed.", SiteList.this);
                }
            }

        });
        tvselectedtitle.setTypeface(global.typefacebold);

    }

    /**
     * Reads "Site" from Global.loginPref with "no" as the default. Any other value, including an
     * empty string, counts as selected.
     */
    private boolean CheckSiteSelected() {
        String loadedSite = Global.loginPref.getString("Site","no");

        if(!loadedSite.equals("no"))
        {
            return true;
        }
        return false;
    }

    public void LoadSIdebar(){
        // Stored in a static Global field, which the toolbar's navigation click uses to toggle the
        // drawer.
        Global.mLeftDrawerLayout = (LeftDrawerLayout)findViewById(R.id.id_drawerlayout);

        global= new Global(this);

        FragmentManager fm = getSupportFragmentManager();


//		Check to see if the menu fragment has already been created

        NewMenuFragment mMenuFragment = ( NewMenuFragment )fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);

        setupToolbar();
        // A menu fragment already in the container, such as one restored after the activity is
        // recreated, is reused. Only when none is found is a new one added.
        if( mMenuFragment == null )
        {
            FragmentTransaction transaction = fm.beginTransaction();
            mMenuFragment = new NewMenuFragment();
            transaction.add(R.id.id_container_menu, mMenuFragment).commit();
        }

        // The fluid view and menu fragment are attached to the drawer after the fragment has been
        // found or added.
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);

    }

    /**
     * Finishes this screen, then routes by "usertype": "true" opens DashboardIssuer. Any other
     * value opens NewDashboard with loadApi true, and its new-task and clear-task flags drop the
     * existing back stack.
     */
    public void activityTransition1(){
        finish();
        Log.i("usertype",loginprefs.getString("usertype","nil"));
        if(loginprefs.getString("usertype","nil").equals("true")){
            startActivity(new Intent(this, DashboardIssuer.class));
        }else {
            Intent startNewDashboardActivity = new Intent(this,NewDashboard.class);
            startNewDashboardActivity.putExtra("loadApi",true);
            startNewDashboardActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startNewDashboardActivity);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }
    }
}
