package com.velranex.trackd.Checklist;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

/**
 * A submitted report in two tabs: its answers (DetailsFragment) and its comments
 * (ConversationFragment). Both read the report id from Global.loadreportId; the "reportid" extra
 * sets it when given.
 */
public class ChecklistReport extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_report);
        if (getIntent().getStringExtra("reportid") != null) {
            Global.loadreportId = getIntent().getStringExtra("reportid");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_checklist_report);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Global.savereportname);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_checklist_report);
        viewPager.setAdapter(new ReportPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_checklist_report);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class ReportPagerAdapter extends FragmentPagerAdapter {

        ReportPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new DetailsFragment();
            }
            return new ConversationFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Details";
            }
            return Global.globalization("Comments");
        }
    }
}
