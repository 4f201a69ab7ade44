/*
 * Shows a read-only summary of one stored schedule. onCreate reads the "scheduleId" extra, styles
 * and labels the header views, then calls loadNonAdhocSchedules, which looks the schedule up in
 * Global.trakdDB, parses its stored "scheduleobj" JSON and passes it to loadScheduleInfo. That
 * method fills the checklist, name and department views and hands the "locations" and "slots"
 * arrays to loadSchLocations and loadSlots. Those two inflate one row per entry into ll_loc and
 * ll_slots. The wording of each slot row and of the plan header depends on the "scheduleType"
 * string, with "schedulePlan" refining type "4", and the skip section is always hidden.
 */
package com.velranex.trackd.Schedules;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose view fields are all resolved in onCreate before any loading method writes into
 * them.
 */
public class Scheduleinfo extends AppCompatActivity {
    private Toolbar toolbar;
    Global global;
    TextView tv_deptname,tv_checklistname,tv_checklistHeader,schedulename_tv,tv_deptHeader,tv_schPlanHeader,tvscheduleSkipHeader,tv_locationheader;
    ImageView im_indicator2;
    LinearLayout ll_loc,ll_skip,ll_slots,skiplayout;
    /**
     * Stays null unless the launching intent carried a non-null "scheduleId" extra.
     */
    String  schId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_info);
        // The typeface and typefacebold fields of this instance are used here and for every
        // inflated row, so it must exist before the load methods run.
        global=new Global(Scheduleinfo.this);
        tv_checklistHeader=(TextView) findViewById(R.id.tv_checklist_header);
        tv_checklistname=(TextView) findViewById(R.id.checklistName);
        tv_locationheader=(TextView) findViewById(R.id.tv_location_header);
        im_indicator2=(ImageView) findViewById(R.id.im_indicator2);
        ll_loc=(LinearLayout) findViewById(R.id.ll_loc);
        ll_skip=(LinearLayout) findViewById(R.id.ll_skip);
        ll_slots=(LinearLayout) findViewById(R.id.ll_slots);
        tv_deptHeader=(TextView) findViewById(R.id.tv_dept_header);
        tv_deptname=(TextView) findViewById(R.id.deptName);
        tv_schPlanHeader=(TextView) findViewById(R.id.tvschedulePlanHeader);
        tvscheduleSkipHeader=(TextView) findViewById(R.id.tvscheduleSkipHeader);
        schedulename_tv=(TextView) findViewById(R.id.schedulename_tv);
        skiplayout=(LinearLayout) findViewById(R.id.skiplayout);

        tv_checklistHeader.setTypeface(global.typefacebold);
        schedulename_tv.setTypeface(global.typefacebold);
        tv_checklistname.setTypeface(global.typeface);
        tv_locationheader.setTypeface(global.typefacebold);
        tv_deptHeader.setTypeface(global.typefacebold);
        tv_deptname.setTypeface(global.typeface);
        tv_schPlanHeader.setTypeface(global.typefacebold);
        tvscheduleSkipHeader.setTypeface(global.typefacebold);
        // Each header is a resource format string whose placeholder receives the term returned by
        // Global.globalization, so the displayed noun can differ from the literal passed in.
        tv_checklistHeader.setText(String.format(getResources().getString(R.string.CHECKLISTASSIGNED), Global.globalization("Checklist")));
        tv_locationheader.setText(String.format(getResources().getString(R.string.LOCATIONSASSIGNED), Global.globalization("locations")));
        tv_deptHeader.setText(String.format(getResources().getString(R.string.DEPARTMENTASSIGNED), Global.globalization("Department")));
        tvscheduleSkipHeader.setText(String.format(getResources().getString(R.string.ScheduleSkipson), Global.globalization("Schedule")));
        // Reads the extras of the launching intent; schId is assigned only when the key is
        // present.
        Bundle bundle = getIntent().getExtras();
        if (bundle.getString("scheduleId") != null) {
            schId = bundle.getString("scheduleId");
        }
        // Runs after every findViewById above, because loading writes into those views directly.
        setupToolbar();
        loadNonAdhocSchedules();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports foreground state to Global on every resume, paired with the background call in
        // onPause.
        Global.setAppStateForeground(Scheduleinfo.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(Scheduleinfo.this);
    }

    protected void setupToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is built the same way as the section headers: resource format plus the
        // globalization term for "schedule".
        getSupportActionBar().setTitle(String.format(getResources().getString(R.string.schedule_info), Global.globalization("schedule")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen; the item is still passed to the superclass
        // afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the schedule row for schId. If the lookup returns null nothing is filled and the views
     * keep their layout defaults; a JSON parse failure is only printed, with the same result.
     */
    public void loadNonAdhocSchedules ()
    {
        HashMap<String, String> details;
        HashMap<String, String> formDetails = new HashMap<String, String>();
        formDetails = Global.trakdDB.getschedulebyId(schId);
        if (formDetails != null)
        {
            try {
                details = new HashMap<String, String>();
                // The checklist name comes from the report type row whose id is the schedule's
                // reportTypeId; appending "" turns a missing id into the text "null".
                details=Global.trakdDB.getreporttype((formDetails.get("reportTypeId")+""));
                String checklistName=details.get("name");
                // The schedule's details (name, slots, locations, departments, type and plan) live
                // in this serialized JSON column, not in separate database fields.
                JSONObject in=new JSONObject(formDetails.get("scheduleobj")+"");
                loadScheduleInfo(in,checklistName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the screen from the parsed schedule object; optString and optJSONArray return "" and
     * null for missing keys instead of throwing.
     */
    public void loadScheduleInfo(JSONObject in,String checklsitName)
    {
        tv_checklistname.setText(checklsitName);
        String schName=in.optString("name");
        String schDesc=in.optString("description");
        schedulename_tv.setText(schName);
        JSONArray depId,schSlots,schLocs;
        schSlots=in.optJSONArray("slots");
        schLocs=in.optJSONArray("locations");
        depId=in.optJSONArray("departments");
        // Only the first entry of "departments" is shown; when the array is absent deptId stays
        // null and is passed to the lookup as is.
        String deptId=null;
        if(depId!=null)
        {
            try {
                deptId=depId.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String deptName=Global.trakdDB.getDepartmentname(deptId);
        // The department view is written only when the lookup finds a name, otherwise it keeps its
        // layout text.
        if(deptName!=null)
        {
            tv_deptname.setText(deptName);
        }
        loadSchLocations(schLocs);
        loadSlots(schSlots, in);
        // The skip header, list and layout are hidden for every schedule, regardless of its
        // content.
        tvscheduleSkipHeader.setVisibility(View.GONE);
        ll_skip.setVisibility(View.GONE);
        skiplayout.setVisibility(View.GONE);
    }

    /**
     * Adds one row per location id in the array. Ids for which getLocationById returns an empty
     * list are skipped, so the row count can be lower than the array length. A null or empty array
     * hides the indicator, header and container instead.
     */
    public void loadSchLocations(JSONArray schLocs)
    {
        if(schLocs!=null && schLocs.length()>0)
        {
            im_indicator2.setVisibility(View.VISIBLE);
            JSONObject  jsonObject=new JSONObject();
            for(int i=0;i<schLocs.length();i++)
            {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so layout parameters declared on the row's root are not
                // applied; the row is attached to ll_loc only after its text is set.
                LinearLayout ll = (LinearLayout) vi.inflate(R.layout.row_scheduleinfo_location, null);
                ArrayList<HashMap<String, String>> locobs=new ArrayList<HashMap<String, String>>();
                try {
                    locobs = Global.trakdDB.getLocationById(schLocs.getString(i));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if(locobs.isEmpty())
                {
                    continue;
                }
                jsonObject=new JSONObject();
                jsonObject=schLocs.optJSONObject(i);
                TextView tvAssetName=(TextView) ll.findViewById(R.id.tvlov);
                // Shows only the first matching location's name; a missing "locname" becomes the
                // text "null" through the string concatenation.
                tvAssetName.setText(""+locobs.get(0).get("locname"));
                tvAssetName.setTypeface(global.typeface);
                ll_loc.addView(ll);
            }
        }
        else
        {
            im_indicator2.setVisibility(View.GONE);
            im_indicator2.setVisibility(View.GONE);
            ll_loc.setVisibility(View.GONE);
            tv_locationheader.setVisibility(View.GONE);
        }
    }

    /**
     * The first parameter holds the schedule's "slots" array despite its name. One row per slot is
     * added to ll_slots, worded according to the schedule's "scheduleType"; afterwards the plan
     * header is chosen from the same type.
     */
    public void loadSlots(JSONArray schLocs,JSONObject scheduleinfo)
    {
        // Day names indexed by the slot's "day" value (0 = Sunday)
        ArrayList<String> weeks = new ArrayList<String>();
        weeks.add(getResources().getString(R.string.Sunday));
        weeks.add(getResources().getString(R.string.Monday));
        weeks.add(getResources().getString(R.string.Tuesday));
        weeks.add(getResources().getString(R.string.Wednesday));
        weeks.add(getResources().getString(R.string.Thursday));
        weeks.add(getResources().getString(R.string.Friday));
        weeks.add(getResources().getString(R.string.Saturday));
        if(schLocs!=null && schLocs.length()>0)
        {
            JSONObject  jsonObject=new JSONObject();
            for(int i=0;i<schLocs.length();i++)
            {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout ll = (LinearLayout) vi.inflate(R.layout.row_scheduleinfo_time, null);
                jsonObject=new JSONObject();
                jsonObject=schLocs.optJSONObject(i);
                TextView tvAssetName=(TextView) ll.findViewById(R.id.tvlov);
                tvAssetName.setTypeface(global.typeface);
                // String.matches compares the whole string against the pattern, so "2" matches
                // only the exact value "2"; a type such as "12" falls through every branch and the
                // row keeps its inflated text.
                if(scheduleinfo.optString("scheduleType").matches("2"))
                {
                    // Weekly slots: an empty "day" means anytime this week; days "0" to "6" give
                    // the weekday name plus " - " and either "timeStr" or "Anytime". For example
                    // day "3" with timeStr "10:00" shows the Wednesday string followed by " -
                    // 10:00". Any other day value sets no text.
                    if(jsonObject.optString("day").isEmpty())
                    {
                        tvAssetName.setText(getResources().getString(R.string.anytimethisweek));
                    }
                    else if(jsonObject.optString("day").matches("0"))
                    {
                        if(jsonObject.optString("timeStr").isEmpty())
                        {

                            tvAssetName.setText(getResources().getString(R.string.Sunday)+" - Anytime");
                        }
                        else
                        {
                            tvAssetName.setText(""+getResources().getString(R.string.Sunday)+" - "+jsonObject.optString("timeStr"));
                        }
                    }
                    else if(jsonObject.optString("day").matches("1"))
                    {

                        if(jsonObject.optString("timeStr").isEmpty())
                        {
                            tvAssetName.setText(getResources().getString(R.string.Monday)+" - Anytime");
                        }
                        else
                        {
                            tvAssetName.setText(getResources().getString(R.string.Monday)+" - "+jsonObject.optString("timeStr"));
                        }
                    }
                    else if(jsonObject.optString("day").matches("2"))
                    {

                        if(jsonObject.optString("timeStr").isEmpty())
                        {
                            tvAssetName.setText(getResources().getString(R.string.Tuesday)+" - Anytime");
                        }
                        else
                        {
                            tvAssetName.setText(getResources().getString(R.string.Tuesday)+" - "+jsonObject.optString("timeStr"));
                        }
                    }
                    else if(jsonObject.optString("day").matches("3"))
                    {

                        if(jsonObject.optString("timeStr").isEmpty())
                        {
                            tvAssetName.setText(getResources().getString(R.string.Wednesday)+" - Anytime");
                        }
                        else
                        {
                            tvAssetName.setText(getResources().getString(R.string.Wednesday)+" - "+jsonObject.optString("timeStr"));
                        }
                    }
                    else if(jsonObject.optString("day").matches("4"))
                    {

                        if(jsonObject.optString("timeStr").isEmpty())
                        {
                            tvAssetName.setText(getResources().getString(R.string.Thursday)+" - Anytime");
                        }
                        else
                        {
                            tvAssetName.setText(getResources().getString(R.string.Thursday)+" - "+jsonObject.optString("timeStr"));
                        }
                    }
                    else if(jsonObject.optString("day").matches("5"))
                    {

                        if(jsonObject.optString("timeStr").isEmpty())
                        {
                            tvAssetName.setText(getResources().getString(R.string.Friday)+" - Anytime");
                        }
                        else
                        {
                            tvAssetName.setText(getResources().getString(R.string.Friday)+" - "+jsonObject.optString("timeStr"));
                        }
                    }
                    else if(jsonObject.optString("day").matches("6"))
                    {
                        if(jsonObject.optString("timeStr").isEmpty())
                        {
                            tvAssetName.setText(getResources().getString(R.string.Saturday)+" - Anytime");
                        }
                        else
                        {
                            tvAssetName.setText(getResources().getString(R.string.Saturday)+" - "+jsonObject.optString("timeStr"));
                        }
                    }
                }
                else if(scheduleinfo.optString("scheduleType").matches("4"))
                {
                    // Monthly plan "1" uses a day of the month: "date" "15" with no time shows
                    // "15" followed by the ofeverymonthwholeday string, otherwise "15", the
                    // ofeverymonth string and the time.
                    if(scheduleinfo.optString("schedulePlan").matches("1"))
                    {
                        if(jsonObject.optString("timeStr").matches(""))
                        {
                            tvAssetName.setText(""+jsonObject.optString("date")+getResources().getString(R.string.ofeverymonthwholeday));
                        }
                        else
                        {
                            tvAssetName.setText(""+jsonObject.optString("date")+getResources().getString(R.string.ofeverymonth)+jsonObject.optString("timeStr"));
                        }
                    }
                    else if(scheduleinfo.optString("schedulePlan").matches("2"))
                    {
                        // Monthly plan "2" names the nth weekday: nthTime "2" with day "1" shows
                        // "2", the weekof string, the Monday entry of weeks, then " - Whole Day"
                        // or the time. The day value is parsed and used as an index into weeks.
                        if(jsonObject.optString("timeStr").matches(""))
                        {
                            tvAssetName.setText(""+jsonObject.optString("nthTime")+getResources().getString(R.string.weekof)+weeks.get(Integer.parseInt(jsonObject.optString("day")))+" - "+"Whole Day");
                        }
                        else
                        {
                            tvAssetName.setText(""+jsonObject.optString("nthTime")+getResources().getString(R.string.weekof)+weeks.get(Integer.parseInt(jsonObject.optString("day")))+" - "+jsonObject.optString("timeStr"));
                        }
                    }
                    else if(scheduleinfo.optString("schedulePlan").matches("4"))
                    {
                        tvAssetName.setText(""+jsonObject.optString("nthWeek")+" Week");
                    }
                }
                else if(scheduleinfo.optString("scheduleType").matches("1"))
                {
                    // Daily slots show the anytime-today text only when both "timeStr" and "time"
                    // are empty; otherwise "timeStr" is shown.
                    if(jsonObject.optString("timeStr").isEmpty() && jsonObject.optString("time").isEmpty())
                    {
                        tvAssetName.setText(""+getResources().getString(R.string.anytimetoday));
                    }
                    else
                    {
                        tvAssetName.setText(""+jsonObject.optString("timeStr"));
                    }
                }
                else if(scheduleinfo.optString("scheduleType").matches("5"))
                {
                    // Type "5" slots show their "slotOn" value followed by either "Anytime" or the
                    // slot's time string.
                    if(jsonObject.optString("timeStr").matches(""))
                    {
                        tvAssetName.setText(""+jsonObject.optString("slotOn")+" Anytime");
                    }
                    else
                    {
                        tvAssetName.setText(""+jsonObject.optString("slotOn")+" "+jsonObject.optString("timeStr"));
                    }
                }
                // Every slot gets a row, including ones where no branch above set the text.
                ll_slots.addView(ll);
            }
        }
        else
        {
            // With no slots the container is hidden, but the plan header below is still set.
            ll_slots.setVisibility(View.GONE);
        }
        // Picks the plan header by type. Type "3" also hides the slot list even when rows were
        // added above; type "5" reuses the monthly format with the literal "One Time" instead of a
        // globalization term; any other type leaves the header unchanged.
        if(scheduleinfo.optString("scheduleType").matches("1"))
        {
            tv_schPlanHeader.setText(String.format(getResources().getString(R.string.SCHEDULEPLANDaily), Global.globalization("Schedule")));
        }
        else if(scheduleinfo.optString("scheduleType").matches("2"))
        {
            tv_schPlanHeader.setText(String.format(getResources().getString(R.string.SCHEDULEPLANWeekly), Global.globalization("Schedule")));
        }
        else if(scheduleinfo.optString("scheduleType").matches("4"))
        {
            tv_schPlanHeader.setText(String.format(getResources().getString(R.string.SCHEDULEPLANmonthly), Global.globalization("Schedule")));
        }
        else if(scheduleinfo.optString("scheduleType").matches("3"))
        {
            tv_schPlanHeader.setText(String.format(getResources().getString(R.string.SCHEDULEPLANAdhocChecklist), Global.globalization("Schedule")));
            ll_slots.setVisibility(View.GONE);
        }
        else if(scheduleinfo.optString("scheduleType").matches("5"))
        {
            tv_schPlanHeader.setText(String.format(getResources().getString(R.string.SCHEDULEPLANmonthly), "One Time"));
        }

    }
}
