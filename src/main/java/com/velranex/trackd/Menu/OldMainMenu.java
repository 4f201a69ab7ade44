/*
 * Shows the menu screen, starts the chosen section and then closes itself. One shared click
 * listener dispatches on the tapped view's id. Dashboard, beat patrol, issues and checklist each
 * start their activity, finish this one and apply the close animation. The header only closes, and
 * logout clears stored records through Global and finishes without the custom animation. onResume
 * refreshes the last sync text and the app version each time the screen returns.
 */
package com.velranex.trackd.Menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.Activities.Dashboard;
import com.velranex.trackd.BeatPatrol.BeatLocations;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleDashboard;
import com.velranex.trackd.Support.Global;

public class OldMainMenu extends AppCompatActivity {

    LinearLayout ll_dashboard;
    LinearLayout ll_checklist;
    LinearLayout ll_issue;
    LinearLayout ll_logout;
    LinearLayout ll_headerLayout;
    LinearLayout ll_beatpatrol;
    SharedPreferences loginPref;
    Intent intent;
    Global global;

    TextView tv_menuHead;
    TextView tv_version, tv_lastSync;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dashboard:
                    Intent intent1 = new Intent(OldMainMenu.this, Dashboard.class);
                    startActivity(intent1);
                    // overridePendingTransition is called after startActivity and finish so that
                    // the close animation applies to this exit.
                    closemenu();
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;

                case R.id.headerlayout:
                    closemenu();
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;

                case R.id.beatpatrol:
                    Intent intent2 = new Intent(OldMainMenu.this, BeatLocations.class);
                    startActivity(intent2);
                    closemenu();
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;
                case R.id.issue:
                    Intent intent3 = new Intent(OldMainMenu.this, IssuesListActivity.class);
                    startActivity(intent3);
                    closemenu();
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;
                case R.id.checklist:
                    Intent intent4 = new Intent(OldMainMenu.this, ScheduleDashboard.class);
                    intent4.putExtra("screen", "back");
                    startActivity(intent4);
                    closemenu();
                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    break;
                case R.id.logout:
                    // Records are deleted before finishing. No new screen starts here and no
                    // transition is overridden.
                    global.deleteAllRecords(OldMainMenu.this);
                    closemenu();
                    break;

                }
            }


    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // The Global instance is kept for the logout branch, which passes this activity to
        // deleteAllRecords.
        global = new Global(this);

        // The same "LoginPrefs" file supplies the last sync text shown in onResume.
        loginPref = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        ll_dashboard = (LinearLayout) findViewById(R.id.dashboard);
        ll_headerLayout = (LinearLayout) findViewById(R.id.headerlayout);
        ll_checklist = (LinearLayout) findViewById(R.id.checklist);
        ll_logout = (LinearLayout) findViewById(R.id.logout);
        ll_issue = (LinearLayout) findViewById(R.id.issue);
        ll_beatpatrol = (LinearLayout) findViewById(R.id.beatpatrol);
        tv_menuHead = (TextView) findViewById(R.id.tvmenuhead);
        tv_version = (TextView) findViewById(R.id.version);
        tv_lastSync = (TextView) findViewById(R.id.lastSync);

        // All six items share clickListener, which tells them apart by view id, so a new item
        // needs both a registration here and a case in the switch.
        ll_checklist.setOnClickListener(clickListener);
        ll_issue.setOnClickListener(clickListener);
        ll_headerLayout.setOnClickListener(clickListener);
        ll_dashboard.setOnClickListener(clickListener);
        ll_beatpatrol.setOnClickListener(clickListener);
        ll_logout.setOnClickListener(clickListener);

        // The font is loaded from the app's assets and applied to the heading, version and sync
        // texts.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        tv_menuHead.setTypeface(typeface);
        tv_version.setTypeface(typeface);
        tv_lastSync.setTypeface(typeface);

    }

    /**
     * Closing is just finish(), so the menu leaves the back stack and returning from the started
     * screen does not show it again.
     */
    public void closemenu() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is set in onResume rather than onCreate, so a sync recorded while another screen
        // was on top shows when the menu returns. The default text appears until any sync is
        // stored.
        tv_lastSync.setText("  Last Synced: " + loginPref.getString("lastSync", "Not yet Synced"));
        tv_version.setText("v" + getVersionName());
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Reads versionName from this package's PackageInfo. If the package is not found, the stack
     * trace is printed and null is returned, which onResume shows as "vnull".
     */
    public String getVersionName() {
        String version = null;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


}
