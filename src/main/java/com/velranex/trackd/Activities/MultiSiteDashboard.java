package com.velranex.trackd.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Site chooser for the roles SiteList does not serve (field users, viewers, site admins). It
 * lists the user's sites from the local database; a tap stores the site, applies its settings the
 * way SiteList does and opens the dashboard. While it is open the side menu shows only logout.
 */
public class MultiSiteDashboard extends AppCompatActivity {

    SharedPreferences loginprefs;
    ListView lvsites;
    ArrayList<HashMap<String, String>> sites;
    ProgressDialog dialog;
    Global global;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same screen shape as SiteList: drawer, toolbar and the site list.
        setContentView(R.layout.activity_site_list);
        Global.isMultiSiteOpened = true;
        loginprefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        global = new Global(this);
        findViewById(R.id.relmsgnotification).setVisibility(View.GONE);
        findViewById(R.id.rlProgressLay).setVisibility(View.GONE);
        findViewById(R.id.rlReloadLayout).setVisibility(View.GONE);
        LoadSIdebar();

        lvsites = (ListView) findViewById(R.id.lvsites);
        // Only the sites the current user has a permission row for.
        String siteIdsOfUser = "" + Global.trakdDB.getcurrentuserSiteIds();
        List<String> userSiteIds = Arrays.asList(siteIdsOfUser.split("[\\s,\\[\\]\"]+"));
        sites = new ArrayList<HashMap<String, String>>();
        ArrayList<String> names = new ArrayList<String>();
        for (HashMap<String, String> site : Global.trakdDB.getSites()) {
            if (userSiteIds.contains(site.get("siteid"))) {
                sites.add(site);
                names.add(site.get("name"));
            }
        }
        lvsites.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));

        lvsites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String siteid = sites.get(position).get("siteid");
                loginprefs.edit().putString("Site", siteid).commit();
                Global.appPref.edit().putString("firstlogin", "true").commit();
                displayDialog();
                new Thread(new Runnable() {
                    public void run() {
                        LoadSettings(siteid);
                    }
                }).start();
            }
        });
    }

    private void displayDialog() {
        dialog = new ProgressDialog(MultiSiteDashboard.this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setMessage(String.format(this.getResources().getString(R.string.loadingsitesettings), Global.globalization("Site")));
        dialog.show();
    }

    /**
     * Runs on a worker thread, like SiteList.LoadSettings.
     */
    public void LoadSettings(String siteid) {
        SettingsLoader setLoader = new SettingsLoader();
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(Global.appPref.getString("response", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean firstTimeLogin = Global.loginPref.getString("Loadsettingsfirst", "").equals("false");
        Global.loginPref.edit().putString("Loadsettingsfirst", "false").commit();
        if (setLoader.processAppSettings(siteid, this, jobj, firstTimeLogin, "site")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    activityTransition();
                }
            });
        }
    }

    public void activityTransition() {
        Global.isMultiSiteOpened = false;
        finish();
        if (loginprefs.getString("usertype", "nil").equals("true")) {
            startActivity(new Intent(this, DashboardIssuer.class));
        } else {
            Intent startNewDashboardActivity = new Intent(this, NewDashboard.class);
            startNewDashboardActivity.putExtra("loadApi", true);
            startNewDashboardActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startNewDashboardActivity);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }
    }

    /**
     * Drawer and toolbar as in SiteList; the menu opens only once a site has been stored.
     */
    public void LoadSIdebar() {
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        this.setSupportActionBar(toolbar = (Toolbar) this.findViewById(R.id.toolbar_alt));
        toolbar.setNavigationIcon(R.drawable.hamburger_menu);
        TextView tvselectedtitle = (TextView) this.findViewById(R.id.menuSelected);
        Button tvDept = (Button) this.findViewById(R.id.tvDept);
        tvDept.setVisibility(View.GONE);
        tvselectedtitle.setText(String.format(this.getResources().getString(R.string.Select_Site), Global.globalization("Site")));
        tvselectedtitle.setTypeface(global.typefacebold);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Global.loginPref.getString("Site", "no").equals("no")) {
                    Global.mLeftDrawerLayout.toggle();
                } else {
                    global.errorDialog("Please Select " + Global.globalization("Site") + " to proceed.", MultiSiteDashboard.this);
                }
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        if (mMenuFragment == null) {
            mMenuFragment = new NewMenuFragment();
            fm.beginTransaction().add(R.id.id_container_menu, mMenuFragment).commit();
        }
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(MultiSiteDashboard.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(MultiSiteDashboard.this);
    }
}
