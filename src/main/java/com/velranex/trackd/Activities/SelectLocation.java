package com.velranex.trackd.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.Adapter.AutoCompleteLocationAdapter;
import com.velranex.trackd.DataModels.Location;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks a location of the current site before an issue is raised. With "navigate" = "back" the
 * choice is returned to the caller (extras locName, locId, locCode); with "front" NewIssue opens
 * with the same extras. The search box filters the list by name.
 */
public class SelectLocation extends AppCompatActivity {

    Global global;
    ListView lvlocations;
    EditText etsearch;
    AutoCompleteLocationAdapter adapter;
    String navigate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        global = new Global(this);
        setTitle("Select " + Global.globalization("Location"));

        navigate = getIntent().getStringExtra("navigate");
        lvlocations = (ListView) findViewById(R.id.lv_select_location);
        etsearch = (EditText) findViewById(R.id.et_select_location_search);

        ArrayList<Location> locations = new ArrayList<Location>();
        ArrayList<HashMap<String, String>> rows = Global.trakdDB.getAllLocations(global.getSiteId());
        for (HashMap<String, String> row : rows) {
            Location location = new Location();
            location.setlocid(row.get("locid"));
            location.setlocName(row.get("locname"));
            location.setlocCode(row.get("loccode"));
            locations.add(location);
        }
        adapter = new AutoCompleteLocationAdapter(this, R.layout.row_select_location, locations);
        lvlocations.setAdapter(adapter);

        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lvlocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectLocation(adapter.getItem(position));
            }
        });
    }

    void selectLocation(Location location) {
        if ("back".equals(navigate)) {
            Intent result = new Intent();
            result.putExtra("locName", location.getlocName());
            result.putExtra("locId", location.getlocid());
            result.putExtra("locCode", location.getlocCode());
            setResult(RESULT_OK, result);
            finish();
        } else {
            Global.fromSelect = "true";
            Intent intent = new Intent(this, NewIssue.class);
            intent.putExtra("locId", location.getlocid());
            intent.putExtra("locName", location.getlocName());
            intent.putExtra("locCode", location.getlocCode());
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }
}
