/*
 * Binds a list of slotmodel schedules to dashboard rows showing schedule name, report name,
 * location and time counts and status counters, and offers a case-insensitive filter on schedule
 * name. The constructor classes the selected dd-MM-yyyy date once as currentday, past or future.
 * getView combines that daystatus with each item's slot type to choose which counters appear and
 * where their numbers come from. Adhoc items read flag and submission counts from Global.trakdDB,
 * and other items read the counts stored on the model. The filter replaces the schedules list that
 * getCount, getItem and getView all read, and restores it from a snapshot.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleDashboardAdapter extends BaseAdapter implements Filterable {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The list currently shown, which is the caller's list until the first filter result is
     * published and a filtered or restored list after that.
     */
    private ArrayList<slotmodel> schedules;
    private ArrayList<slotmodel> mDisplayedValues;
    /**
     * Snapshot of schedules taken on the first filtering pass and never refreshed, so every later
     * filter searches that snapshot and an empty query restores it.
     */
    private ArrayList<slotmodel> mOriginalValues;
    Global global;
    /**
     * One of "currentday", "past" or "future", set once by checkdatestatus; getView compares
     * against these exact strings.
     */
    String daystatus;
    String dateselected;

    public ScheduleDashboardAdapter(Activity activity, ArrayList<slotmodel> schedules,String dateselected) {
        this.activity = activity;
        this.schedules = schedules;
        global = new Global(activity);
        this.dateselected = dateselected;
        // Must run in the constructor because getView reads daystatus for every non-adhoc row.
        checkdatestatus();
    }

    void checkdatestatus(){
        Date pastDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
             pastDate = sdf.parse(dateselected);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The string match is checked first because the parsed date is midnight of the selected
        // day. Today's midnight is already earlier than the current time, so without this check
        // today would fall into "past".
        if(dateselected.equals(Global.getCurrTimeFormat("dd-MM-yyyy"))){
            daystatus = "currentday";
        }
        else{
            long pastlong = pastDate.getTime();
            long currentlong = Global.getCurrTimeinMillisecs();
            // A later selected date parses to a midnight still ahead of the current time and
            // becomes "future". For example, with 10-03-2024 selected during 09-03-2024, the
            // parsed midnight is greater and the comparison fails.
            if(currentlong > pastlong) {
                daystatus = "past";
            }
            else
                daystatus = "future";

        }
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int location) {
        return schedules.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is looked up once and reused for all later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its old text and visibility, so each branch below sets every
        // counter it shows.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_firstlayer_schedules, null);

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Bold.ttf");
        Typeface typefaceReg = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Light.ttf");
        Typeface typefacemed = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-SemiBold.ttf");

        TextView tvTitle =  convertView.findViewById(R.id.tv_schedulename);
        TextView tvChecklistname =  convertView.findViewById(R.id.tv_checklistname);
        TextView tvLocations =  convertView.findViewById(R.id.tv_locations);
        TextView tvTimes =  convertView.findViewById(R.id.tv_times);


        RelativeLayout llSubmitted =  convertView.findViewById(R.id.ll_submitted);
        RelativeLayout llMissed =  convertView.findViewById(R.id.ll_missed);
        RelativeLayout llFlags =  convertView.findViewById(R.id.ll_flags);
        RelativeLayout llPending =  convertView.findViewById(R.id.ll_pending);
        RelativeLayout ll_locations =  convertView.findViewById(R.id.ll_location);
        RelativeLayout ll_Timer =  convertView.findViewById(R.id.ll_Timer);

        TextView tvFlags =  convertView.findViewById(R.id.tv_flags);
        TextView tvSubmitted =  convertView.findViewById(R.id.tv_submitted);
        TextView tvMissed =  convertView.findViewById(R.id.tv_missed);
        TextView tvPending =  convertView.findViewById(R.id.tv_pending);

        tvTitle.setTypeface(typeface);
        tvChecklistname.setTypeface(typefaceReg);
        tvLocations.setTypeface(typefacemed);
        tvTimes.setTypeface(typefacemed);
        tvSubmitted.setTypeface(typefacemed);
        tvFlags.setTypeface(typefacemed);
        tvPending.setTypeface(typefacemed);
        tvMissed.setTypeface(typefacemed);


        // Any exception while binding is printed and the row is still returned, so one bad item
        // does not stop the list from drawing.
        try {
            slotmodel schedule = schedules.get(position);

            tvChecklistname.setText(schedule.getReportname());
            tvTitle.setText(schedule.getSchedulename());

            // A non-zero count is shown with the localized label; for example, 5 gives "5 "
            // followed by the formatted LocationsGlobal string.
            if(schedule.getSchDashLocationscount() != 0){
                int locations = schedule.getSchDashLocationscount();
                ll_locations.setVisibility(View.VISIBLE);
                tvLocations.setText(schedule.getSchDashLocationscount()+" " +String.format(activity.getResources().getString(R.string.LocationsGlobal), Global.globalization("Locations")));
            }
            else{
                // A zero count writes a literal 0 with the same label, and this branch leaves
                // ll_locations visibility unchanged.
                tvLocations.setText(0+" " +String.format(activity.getResources().getString(R.string.LocationsGlobal), Global.globalization("Locations")));

            }


            // Timed slots get three columns weighted 0.35, 0.35 and 0.3, which sum to 1. Adhoc
            // slots hide the timer and split the row 0.5 and 0.5 between locations and flags.
            if (!schedule.getSlottype().equals("adhoc")) {
                ll_Timer.setVisibility(View.VISIBLE);

                // The cast requires these blocks to sit directly inside a LinearLayout in
                // row_firstlayer_schedules.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_locations.getLayoutParams();
                params.weight = 0.35f;
                ll_locations.setLayoutParams(params);

                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) ll_Timer.getLayoutParams();
                params1.weight = 0.35f;
                ll_Timer.setLayoutParams(params1);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) llFlags.getLayoutParams();
                params2.weight = 0.3f;
                llFlags.setLayoutParams(params2);

                tvTimes.setText(schedule.getTimes() + " " + activity.getResources().getString(R.string.times));
            }
            else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_locations.getLayoutParams();
                params.weight = 0.5f;
                ll_locations.setLayoutParams(params);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) llFlags.getLayoutParams();
                params2.weight = 0.5f;
                llFlags.setLayoutParams(params2);

                ll_Timer.setVisibility(View.GONE);

            }

            llSubmitted.setVisibility(View.VISIBLE);
            llFlags.setVisibility(View.VISIBLE);

            if(schedule.getSlottype().equals("adhoc")){
                // Pending stays INVISIBLE and so keeps its space, while missed ends GONE, since
                // the GONE call overrides the INVISIBLE set just before it.
                llPending.setVisibility(View.INVISIBLE);
                llMissed.setVisibility(View.INVISIBLE);
                llMissed.setVisibility(View.GONE);
                // Adhoc counts are queried from the database by schedule id on every bind instead
                // of being read from the model.
                tvFlags.setText(Global.trakdDB.getAdhocflagscount(schedule.getScheduleid()) +" "+Global.globalization("Flags"));
                int submittedcount =  Global.trakdDB.getAdhoccount(schedule.getScheduleid());
                tvSubmitted.setText(submittedcount + " " + activity.getResources().getString(R.string.Submitted));
            }
            else {
                // Current and future days show all four stored counts as they are.
                if (daystatus.equals("currentday") || daystatus.equals("future")) {
                    llPending.setVisibility(View.VISIBLE);
                    tvPending.setText(schedule.getSchDashPendingcount() + " " + activity.getResources().getString(R.string.Pending));
                    llMissed.setVisibility(View.VISIBLE);
                    tvMissed.setText(schedule.getSchDashmissedcount() + " " + activity.getResources().getString(R.string.Missed));
                    tvSubmitted.setText(schedule.getSchDashsubmittedcount() + " " + activity.getResources().getString(R.string.Submitted));
                    tvFlags.setText(schedule.getSchDashFlagscount() + " " + Global.globalization("Flags"));
                } else if (daystatus.equals("past")) {
                    llPending.setVisibility(View.VISIBLE);
                    llMissed.setVisibility(View.VISIBLE);

                    // On a past day, a dailyanytime slot that is still pending can no longer be
                    // done, so its pending count is shown as missed and pending is forced to 0.
                    // For example, a pending count of 3 shows "3 Missed" and "0 Pending".
                    if (schedule.getSlottype().equals("dailyanytime")) {
                        tvMissed.setText(schedule.getSchDashPendingcount() + " " + activity.getResources().getString(R.string.Missed));
                        tvPending.setText(0 + " " + activity.getResources().getString(R.string.Pending));
                    } else {
                        tvPending.setText(schedule.getSchDashPendingcount() + " " + activity.getResources().getString(R.string.Pending));
                        tvMissed.setText(schedule.getSchDashmissedcount() + " " + activity.getResources().getString(R.string.Missed));

                    }
                    // Submitted and flag counts are shown the same way for both past slot kinds.
                    tvSubmitted.setText(schedule.getSchDashsubmittedcount() + " " + activity.getResources().getString(R.string.Submitted));
                    tvFlags.setText(schedule.getSchDashFlagscount() + " " + Global.globalization("Flags"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replacing the list and notifying the adapter makes getCount and getView reflect
                // the filter result.
                schedules =  (ArrayList<slotmodel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<slotmodel> FilteredArrList = new ArrayList<slotmodel>();

                // The snapshot is taken only when none exists yet, so the list present at the
                // first filter call becomes the permanent source.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<slotmodel>(schedules); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    filterResults.count = mOriginalValues.size();
                    // The snapshot list itself is published, so after clearing the query schedules
                    // and mOriginalValues refer to the same list.
                    filterResults.values = mOriginalValues;
                } else {
                    // Both the query and each name are lowercased, so "Mor" matches "Morning
                    // Rounds"; items with a null schedule name never match.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).getSchedulename();
                        if (data != null && data.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    filterResults.count = FilteredArrList.size();
                    filterResults.values = FilteredArrList;
                    // The toast fires only for a non-empty query with zero matches, and the empty
                    // list is still published.
                    if(filterResults.count == 0) {
                        // filtering runs on a worker thread, toasts need the UI thread
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity.getApplicationContext(), "No Matches Found", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                return filterResults;
            }
        };
    }
}
