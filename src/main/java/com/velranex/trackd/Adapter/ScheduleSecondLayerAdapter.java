/*
 * Feeds a list of schedule slots for one selected date, turning each slotmodel into a row that
 * shows either a Missed or Pending card with an optional Submit action, or a submitted-report card
 * with location, review state, submitter name, time, flag count and sync icon. The constructor
 * classifies the selected date once as current day, past or future, and getView later reads that
 * result for pending daily-anytime slots. Section headers come from slot tags: a non-Adhoc row
 * shows a header when it is first or its tag differs from the previous row's, and returnTag turns
 * known tags into localized text. Role and department permissions are read on each bind from the
 * shared login preferences and local database held by Global, and a final pass over daily slots
 * overrides the card state by comparing the current time with the slot's daily expiry.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.ScheduleSecondLayer;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ScheduleSecondLayerAdapter extends BaseAdapter{

    private Activity activity;
    /**
     * Fetched from the activity on the first getView call and reused for every later row.
     */
    private LayoutInflater inflater;
    /**
     * Kept by reference, and its order matters: each row decides whether to show a section header
     * by comparing its tag with the row just before it.
     */
    private ArrayList<slotmodel> schedules;
    /**
     * Built from the activity in the constructor; here it is used only to supply the site id for
     * department permission lookups.
     */
    Global global;
    /**
     * Set once by checkdatestatus to "currentday", "past" or "future"; the constructor is the only
     * caller, so it is not recomputed if the clock passes midnight while the adapter lives.
     */
    String daystatus;
    /**
     * Expected in dd-MM-yyyy form and must not be null, since checkdatestatus parses it and calls
     * equals on it.
     */
    String dateselected;

    public ScheduleSecondLayerAdapter(Activity activity, ArrayList<slotmodel> schedules,String dateselected){

        this.activity = activity;
        this.schedules = schedules;
        this.global= new Global(activity);
        this.dateselected=dateselected;
        // Must run after dateselected is assigned, because it parses that field to fill daystatus.
        checkdatestatus();

    }

    /**
     * Decides daystatus by first comparing the selected date text with today's date formatted in
     * the same pattern, and only when they differ by comparing the parsed date, which is midnight
     * at the start of that day in the default time zone, with the current time. Yesterday's
     * midnight is earlier than now, so it gives "past"; tomorrow's midnight is later, so it gives
     * "future".
     */
    void checkdatestatus(){

        // If parsing fails the exception is only printed, and date keeps the moment it was
        // created, so the later comparison runs against that instant instead of the selected day.
        Date date = new Date();
        // Same pattern as the one passed to Global.getCurrTimeFormat below, so the equality test
        // compares text built the same way.
        SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy");

        try {
            date = parser.parse(dateselected);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Plain string equality: a selected value written without leading zeros never equals
        // today's text, so even today's date would fall through to the time comparison, parse to
        // today's midnight and come out as "past".
        if (dateselected.equals(Global.getCurrTimeFormat("dd-MM-yyyy"))) {
            daystatus = "currentday";
        }
        else{

            long currenttime=Global.getCurrTimeinMillisecs();
            // Strictly greater, so a selected day is past only when its midnight lies before the
            // current clock reading.
            if(currenttime>date.getTime()){

                daystatus="past";

            }else {

                daystatus="future";
            }
        }
    }
    @Override
    public int getCount() {
        // Counts every slot, including those whose row content getView hides because none of its
        // counts are set.
        return schedules.size();
    }

    @Override
    public Object getItem(int location) {
        return schedules.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order, not slot identity.
        return position;
    }

    /**
     * Binds one row by picking exactly one branch in priority order: missed count, pending count,
     * submitted Adhoc slot, other submitted slot, then a hidden row. Daily slots are then adjusted
     * again after that branch. A recycled row arrives carrying the previous slot's visibility and
     * text, so each branch sets the views it relies on.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the recycled row when the list provides one; only a fresh row is inflated.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_schedule_location, null);
        // Fonts are loaded from the asset files on every bind; fb and fbold load the same bold
        // file.
        Typeface fb = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Bold.ttf");
        Typeface fl = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Light.ttf");
        Typeface fbold= Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Bold.ttf");
        LinearLayout row_highlight=(LinearLayout)convertView.findViewById(R.id.row_highlight);
        LinearLayout otherLayout =(LinearLayout)convertView.findViewById(R.id.otherLayout);
        LinearLayout flagcell = (LinearLayout) convertView.findViewById(R.id.flagcell);
        LinearLayout reviewedcell=(LinearLayout) convertView.findViewById(R.id.reviewedcell);
        LinearLayout timeSlotLayout = (LinearLayout) convertView.findViewById(R.id.timeSlotLayout);
        TextView tv_scheduletimeSlot=(TextView) convertView.findViewById(R.id.tv_scheduletimeSlot);
        LinearLayout main_lay=(LinearLayout)convertView.findViewById(R.id.mainlay);
        TextView tv_locname = (TextView) convertView.findViewById(R.id.locname);
        TextView tv_username = (TextView) convertView.findViewById(R.id.tvusername);
        TextView time_tv = (TextView) convertView.findViewById(R.id.time_tv);
        TextView date_tv = (TextView) convertView.findViewById(R.id.date_tv);
        TextView tvflagvalue = (TextView) convertView.findViewById(R.id.tvValueFlag);
        ImageView synched_status_tv = (ImageView) convertView.findViewById(R.id.im_synchedstatus);
        TextView tv_type=(TextView)convertView.findViewById(R.id.tvType);
        TextView tv_reviewedvalue=(TextView)convertView.findViewById(R.id.tvValueReviewed);
        ImageView im_close=(ImageView)convertView.findViewById(R.id.im_close1);
        ImageView im_pending=(ImageView)convertView.findViewById(R.id.im_pending1);
        TextView tv_locname1=(TextView)convertView.findViewById(R.id.locname1);
        TextView tv_submit=(TextView)convertView.findViewById(R.id.tv_submit);
        tv_scheduletimeSlot.setTypeface(fb);
        tv_locname.setTypeface(fb);
        time_tv.setTypeface(fl);
        tv_reviewedvalue.setTypeface(fbold);
        tv_locname1.setTypeface(fb);
        tvflagvalue.setTypeface(fbold);
        tv_submit.setTypeface(fb);
        tv_username.setTypeface(fl);
        tv_submit.setTypeface(fl);
        tv_type.setTypeface(fbold);

       // The slot for this row; position always indexes schedules directly.
       final slotmodel slot=schedules.get(position);
        // Adhoc rows never show a header; INVISIBLE rather than GONE keeps the header's space so
        // row layout stays aligned.
        if(slot.getTag().equals("Adhoc")){
            timeSlotLayout.setVisibility(View.INVISIBLE);
        }
        else{
            // The first non-Adhoc row always starts a section, so its header is shown.
            if(position==0) {

                timeSlotLayout.setVisibility(View.VISIBLE);
                returnTag(slot.getTag(),tv_scheduletimeSlot);

            } else if(position>0) {

                // Example: tags Today, Today, This Week give headers on rows 0 and 2 only. The
                // previous tag is matched against the current tag as a regular expression, and the
                // whole string must match.
                String presentTag=schedules.get(position-1).getTag();
                if (presentTag.matches(slot.getTag())){
                    timeSlotLayout.setVisibility(View.INVISIBLE);
                }else {
                    returnTag(slot.getTag(),tv_scheduletimeSlot);
                    timeSlotLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // Missed wins over the other states: a slot with both a missed and a submitted count is
        // drawn as Missed.
        if(slot.getSchDashmissedcount() != 0) {
            main_lay.setVisibility(View.VISIBLE);
            flagcell.setVisibility(View.GONE);
            row_highlight.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
            // Submit is hidden for expired slots and for siteadmin and viewer users. Field roles
            // need access to the slot's department. The department is matched as a whole id in
            // the stored departments text, or access is granted when alldeptaccess is "true".
            if(slot.getIsexpired() || (Global.loginPref.getString("usertype","").equals("siteadmin")||Global.loginPref.getString("usertype","").equals("viewer"))){
                tv_submit.setVisibility(View.INVISIBLE);
            }else if (Global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {
                // Loaded per bind for the logged-in user and site; the map must hold both the
                // "departments" and "alldeptaccess" keys, or toString on a missing value throws.
                HashMap<String, String> permdepts = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
                if (SupportMethods.containsWholeId(permdepts.get("departments").toString(), slot.getDepartment()) || permdepts.get("alldeptaccess").toString().equals("true")) {
                    // Schedule type "5" allows Submit only strictly inside its window. With a
                    // start of 1000 and an expiry of 2000, a current time of 1500 shows it, while
                    // exactly 1000 or 2000 hides it.
                    if(slot.getScheduletype().matches("5")){
                        if(Global.getCurrentTimeinMS()>slot.getSlotspecifictimeinms()&&Global.getCurrentTimeinMS()<slot.expiresInSpecificChecklist) {
                            tv_submit.setVisibility(View.VISIBLE);
                        }
                        else{
                            tv_submit.setVisibility(View.INVISIBLE);
                        }
                    }
                    else{
                        tv_submit.setVisibility(View.VISIBLE);
                    }
                } else
                    tv_submit.setVisibility(View.INVISIBLE);

            }else if (Global.loginPref.getString("usertype", "").equals("fieldviewer")) {
                HashMap<String, String> permdepts = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
                if (SupportMethods.containsWholeId(permdepts.get("departments").toString(), slot.getDepartment()) || permdepts.get("alldeptaccess").toString().equals("true")) {
                    if(slot.getScheduletype().matches("5")){
                        if(Global.getCurrentTimeinMS()>slot.getSlotspecifictimeinms()&&Global.getCurrentTimeinMS()<slot.expiresInSpecificChecklist) {
                            tv_submit.setVisibility(View.VISIBLE);
                        }
                        else{
                            tv_submit.setVisibility(View.INVISIBLE);
                        }
                    }
                    else{
                        tv_submit.setVisibility(View.VISIBLE);
                    }
                } else
                    tv_submit.setVisibility(View.INVISIBLE);

            } else {
                if(slot.getScheduletype().matches("5")){
                    if(Global.getCurrentTimeinMS()>slot.getSlotspecifictimeinms()&&Global.getCurrentTimeinMS()<slot.expiresInSpecificChecklist) {
                        tv_submit.setVisibility(View.VISIBLE);
                    }
                    else{
                        tv_submit.setVisibility(View.INVISIBLE);
                    }
                }
                else{
                    tv_submit.setVisibility(View.VISIBLE);
                }
            }

            // Missed cards show the close icon and hide both the pending and sync icons.
            im_close.setVisibility(View.VISIBLE);
            im_pending.setVisibility(View.GONE);
            synched_status_tv.setVisibility(View.GONE);
            tv_type.setText(activity.getResources().getString(R.string.Missed));
            // Location text has three outcomes: the "Nolocation" marker gives the no-location-set
            // text, an id with no database rows gives the location-not-found text, and otherwise
            // the first row's locname is shown.
            if(slot.getLocationid().matches("Nolocation")){
                tv_locname1.setText(String.format(activity.getResources().getString(R.string.nonlocation),Global.globalization("location")));
            }else if((Global.trakdDB.getLocationById(slot.getLocationid())).size()==0){
                tv_locname1.setText(String.format(activity.getResources().getString(R.string.no_location),Global.globalization("location")));
            }
            else {
                ArrayList < HashMap<String, String> > locAlldatas=Global.trakdDB.getLocationById(slot.getLocationid());
                tv_locname1.setText(locAlldatas.get(0).get("locname"));

            }
        }
       else if(slot.getSchDashPendingcount() != 0){
            // On a past day a "dailyanytime" slot still counting as pending gets the close icon,
            // though its label below still reads Pending; every other pending slot gets the
            // pending icon.
            if(daystatus.equals("past")&&slot.getSlottype().equals("dailyanytime")){
                im_close.setVisibility(View.VISIBLE);
                im_pending.setVisibility(View.GONE);
            }
            else {
                im_close.setVisibility(View.GONE);
                im_pending.setVisibility(View.VISIBLE);
            }

            main_lay.setVisibility(View.VISIBLE);
            flagcell.setVisibility(View.GONE);
            row_highlight.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
            // The Submit rules here are the same as in the Missed branch above.
            if(slot.getIsexpired() || (Global.loginPref.getString("usertype","").equals("siteadmin")||Global.loginPref.getString("usertype","").equals("viewer"))){
                tv_submit.setVisibility(View.INVISIBLE);
            }else if (Global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {
                HashMap<String, String> permdepts = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
                if (SupportMethods.containsWholeId(permdepts.get("departments").toString(), slot.getDepartment()) || permdepts.get("alldeptaccess").toString().equals("true")) {
                    // Logs the schedule type at error level, only for site-admin field users with
                    // department access.
                    Log.e("scheduletype",slot.getScheduletype());
                    if(slot.getScheduletype().matches("5")){
                        if(Global.getCurrentTimeinMS()>slot.getSlotspecifictimeinms()&&Global.getCurrentTimeinMS()<slot.expiresInSpecificChecklist) {
                            tv_submit.setVisibility(View.VISIBLE);
                        }
                        else{
                            tv_submit.setVisibility(View.INVISIBLE);
                        }
                    }
                    else{
                        tv_submit.setVisibility(View.VISIBLE);

                    }
                } else
                    tv_submit.setVisibility(View.INVISIBLE);

            }else if (Global.loginPref.getString("usertype", "").equals("fieldviewer")) {
                HashMap<String, String> permdepts = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
                if (SupportMethods.containsWholeId(permdepts.get("departments").toString(), slot.getDepartment()) || permdepts.get("alldeptaccess").toString().equals("true")) {
                    if(slot.getScheduletype().matches("5")){
                        if(Global.getCurrentTimeinMS()>slot.getSlotspecifictimeinms()&&Global.getCurrentTimeinMS()<slot.expiresInSpecificChecklist) {
                            tv_submit.setVisibility(View.VISIBLE);
                        }
                        else{
                            tv_submit.setVisibility(View.INVISIBLE);
                        }
                    }
                    else{
                        tv_submit.setVisibility(View.VISIBLE);

                    }
                } else
                    tv_submit.setVisibility(View.INVISIBLE);

            } else {
                if(slot.getScheduletype().matches("5")){
                    if(Global.getCurrentTimeinMS()>slot.getSlotspecifictimeinms()&&Global.getCurrentTimeinMS()<slot.expiresInSpecificChecklist) {
                        tv_submit.setVisibility(View.VISIBLE);
                    }
                    else{
                        tv_submit.setVisibility(View.INVISIBLE);
                    }
                }
                else{
                    tv_submit.setVisibility(View.VISIBLE);

                }            }
            // Pending cards never show the sync icon, since no report exists yet.
            synched_status_tv.setVisibility(View.GONE);
            tv_type.setText(activity.getResources().getString(R.string.Pending));
            if(slot.getLocationid().matches("Nolocation")){
                tv_locname1.setText(String.format(activity.getResources().getString(R.string.nonlocation),Global.globalization("location")));
            }else if((Global.trakdDB.getLocationById(slot.getLocationid())).size()==0){
                tv_locname1.setText(String.format(activity.getResources().getString(R.string.no_location),Global.globalization("location")));
            }

            else {
                ArrayList < HashMap<String, String> > locAlldatas=Global.trakdDB.getLocationById(slot.getLocationid());
                tv_locname1.setText(locAlldatas.get(0).get("locname"));

            }
        }
        else if(slot.getTag().equals("Adhoc")&&slot.getSchDashsubmittedcount()>0) {
            main_lay.setVisibility(View.VISIBLE);
            // Swaps the missed/pending block for the submitted-report block.
            otherLayout.setVisibility(View.GONE);
            synched_status_tv.setVisibility(View.VISIBLE);
            row_highlight.setVisibility(View.VISIBLE);
            flagcell.setVisibility(View.VISIBLE);
            JSONObject locObj = new JSONObject();
            // The location comes from the report's "locationId" object and its nfcTag;
            // optJSONObject gives null when the key is missing or not an object, which leads to
            // the checklist-without-location text.
            locObj = slot.getReportObj().optJSONObject("locationId");
            if (locObj != null && !locObj.equals("null"))
                tv_locname.setText(locObj.optString("nfcTag"));

            else {
                tv_locname.setText(String.format(activity.getResources().getString(R.string.nonlocationchecklist), Global.globalization("Checklist")));
            }

            // Only the exact text "true" counts as reviewed; otherwise the cell is hidden but its
            // text is still set to the review-pending string.
            if (slot.getisreviewed() != null && slot.getisreviewed().matches("true")) {
                reviewedcell.setVisibility(View.VISIBLE);
                tv_reviewedvalue.setText(activity.getResources().getString(R.string.reviewed));

            } else {
                reviewedcell.setVisibility(View.INVISIBLE);
                tv_reviewedvalue.setText(activity.getResources().getString(R.string.review_pending));

            }

            // The name is built from the report's userId object; optString returns an empty string
            // for a missing field, so a missing lastname leaves just the first name and a trailing
            // space.
            if(slot.getReportObj().optJSONObject("userId")!=null && slot.getReportObj().optJSONObject("userId").optString("firstname")!=null){
                tv_username.setText(slot.getReportObj().optJSONObject("userId").optString("firstname")+" "+slot.getReportObj().optJSONObject("userId").optString("lastname"));
            }
            else{
                tv_username.setText(" ");
            }
            // The time string is first checked with the mobtimeFormat9 conversion; when that
            // succeeds, time and date are shown with mobtimeFormat2 and mobtimeFormat7.
            if (Global.convertTimeFormat(slot.getReportObj().optString("time"), Global.svtimeFormat1, Global.mobtimeFormat9) != null) {
                date_tv.setVisibility(View.VISIBLE);
                time_tv.setVisibility(View.VISIBLE);
                time_tv.setText(Global.convertTimeFormat(slot.getReportObj().optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                date_tv.setText(Global.convertTimeFormat(slot.getReportObj().optString("time"), Global.svtimeFormat1, Global.mobtimeFormat7));
            }
            else{
                date_tv.setVisibility(View.INVISIBLE);
                time_tv.setVisibility(View.INVISIBLE);
            }
            // Label uses the singular word only for exactly 1: a count of 3 reads "3 Flags" and 0
            // reads "0 Flags". If anything here throws, the Adhoc card hides the flag label.
            try {
                if(slot.getSchDashFlagscount()!=0){
                    tvflagvalue.setVisibility(View.VISIBLE);
                    if(slot.getSchDashFlagscount()==1)
                        tvflagvalue.setText(slot.getSchDashFlagscount() + " "+Global.globalization("Flag"));
                    else
                        tvflagvalue.setText(slot.getSchDashFlagscount() + " "+Global.globalization("Flags"));

                }
                else{
                    tvflagvalue.setVisibility(View.VISIBLE);
                    tvflagvalue.setText("0 "+Global.globalization("Flags"));
                }
            }catch(Exception e){
                tvflagvalue.setVisibility(View.GONE);
            }
            // Only the status "offline" shows the unsynched icon; any other value, including null,
            // shows the synched icon.
            if (slot.getSubmittedreportStatus() != null && slot.getSubmittedreportStatus().matches("offline")) {
                synched_status_tv.setImageDrawable(activity.getResources().getDrawable(R.drawable.unsynched));
            } else {
                synched_status_tv.setImageDrawable(activity.getResources().getDrawable(R.drawable.synched));
            }
        }
        else if(slot.getSchDashsubmittedcount()>0) {
            main_lay.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);
            synched_status_tv.setVisibility(View.VISIBLE);
            row_highlight.setVisibility(View.VISIBLE);
            flagcell.setVisibility(View.VISIBLE);

            // Location precedence: a null id gives the checklist-without-location text,
            // "Nolocation" gives the no-location-set text, otherwise a non-empty locationId object
            // in the report supplies nfcTag, and an absent or empty one gives the
            // location-not-found text.
            if(slot.getLocationid()!=null) {
                if (slot.getLocationid().equals("Nolocation")) {
                    tv_locname.setText(String.format(activity.getResources().getString(R.string.nonlocation), Global.globalization("location")));

                } else {
                    JSONObject locObj = new JSONObject();
                    if (slot.getReportObj().optJSONObject("locationId") != null && slot.getReportObj().optJSONObject("locationId").length() > 0) {
                        locObj = slot.getReportObj().optJSONObject("locationId");
                        tv_locname.setText(locObj.optString("nfcTag"));
                    } else {
                        tv_locname.setText(String.format(activity.getResources().getString(R.string.no_location),Global.globalization("location")));

                    }
                }
            }
            else{
                tv_locname.setText(String.format(activity.getResources().getString(R.string.nonlocationchecklist), Global.globalization("Checklist")));

            }

            if (slot.getisreviewed() != null && slot.getisreviewed().matches("true")) {
                reviewedcell.setVisibility(View.VISIBLE);
                tv_reviewedvalue.setText(activity.getResources().getString(R.string.reviewed));

            } else {
                reviewedcell.setVisibility(View.INVISIBLE);
                tv_reviewedvalue.setText(activity.getResources().getString(R.string.review_pending));

            }

            if(slot.getReportObj().optJSONObject("userId")!=null && slot.getReportObj().optJSONObject("userId").optString("firstname")!=null){
                tv_username.setText(slot.getReportObj().optJSONObject("userId").optString("firstname")+" "+slot.getReportObj().optJSONObject("userId").optString("lastname"));
            }
            else{
                tv_username.setText(" ");
            }
            // Only the time view is set here, using mobtimeFormat9 for both the check and the
            // displayed text; the date view is left as the layout or a recycled row had it.
            if (Global.convertTimeFormat(slot.getReportObj().optString("time"), Global.svtimeFormat1, Global.mobtimeFormat9) != null) {
                time_tv.setVisibility(View.VISIBLE);
                time_tv.setText(Global.convertTimeFormat(slot.getReportObj().optString("time"), Global.svtimeFormat1, Global.mobtimeFormat9));
            }
            else{
                time_tv.setVisibility(View.INVISIBLE);
            }
            try {
                if(slot.getSchDashFlagscount()!=0){
                    tvflagvalue.setVisibility(View.VISIBLE);
                    if(slot.getSchDashFlagscount()==1)
                        tvflagvalue.setText(slot.getSchDashFlagscount() + " "+Global.globalization("Flag"));
                    else
                        tvflagvalue.setText(slot.getSchDashFlagscount() + " "+Global.globalization("Flags"));

                }
                else{
                    tvflagvalue.setVisibility(View.VISIBLE);
                    tvflagvalue.setText("0 "+Global.globalization("Flags"));
                }
            }catch(Exception e){
                tvflagvalue.setVisibility(View.VISIBLE);
                tvflagvalue.setText("0 "+ Global.globalization("Flags"));
            }
            if (slot.getSubmittedreportStatus() != null && slot.getSubmittedreportStatus().matches("offline")) {
                synched_status_tv.setImageDrawable(activity.getResources().getDrawable(R.drawable.unsynched));
            } else {
                synched_status_tv.setImageDrawable(activity.getResources().getDrawable(R.drawable.synched));
            }
        }
        else{
            // Slots with no missed, pending or submitted count hide their content but still take a
            // list position.
            main_lay.setVisibility(View.GONE);

            // Writes to the screen's shared error view only when the slot list is empty.
            if(schedules.size()==0){
                ScheduleSecondLayer.tv_Error.setVisibility(View.VISIBLE);
                ScheduleSecondLayer.tv_Error.setText(String.format(activity.getResources().getString(R.string.NoSchedulesFound),Global.globalization("Schedules")));
            }

        }
        // Daily (type "1") slots are re-evaluated after every branch above, whatever state that
        // branch set. The current time in seconds is compared with the daily expiry: past it
        // forces Missed, before it forces Pending with Submit shown only where the role, expiry
        // and department checks allow it. When the two are exactly
        // equal, neither block runs and the earlier state stays. A non-numeric expiry makes
        // Integer.parseInt throw.
        if(slot.getScheduletype().matches("1")) {
            // Worked example with a daily expiry of 36000 seconds: a current reading of 36001
            // turns the row Missed, 35999 turns it Pending, and exactly 36000 leaves the branch's
            // state untouched.
            if (slot.getDailyExpiryTime() != null&&Global.getCurrentTimeinseconds()>Integer.parseInt(slot.getDailyExpiryTime())) {
                tv_submit.setVisibility(View.INVISIBLE);
                im_pending.setVisibility(View.INVISIBLE);
                im_close.setVisibility(View.VISIBLE);
                tv_type.setText("Missed");
            }

            if (slot.getScheduletype().matches("1") && slot.getDailyExpiryTime() != null && Global.getCurrentTimeinseconds() < Integer.parseInt(slot.getDailyExpiryTime())) {
                // canSubmit applies the role and department rules but no time window, which
                // matches this block being limited to type "1" slots.
                tv_submit.setVisibility(canSubmit(slot) ? View.VISIBLE : View.INVISIBLE);
                im_pending.setVisibility(View.VISIBLE);
                im_close.setVisibility(View.INVISIBLE);
                tv_type.setText("Pending");
            }
        }

        return convertView;
    }

    /**
     * Condenses the Submit permission used by the daily pass: false for expired slots and for
     * siteadmin or viewer users, department access for siteadminfielduser and fieldviewer, and
     * true for every other user type. It reads permissions on each call, so it needs the same map
     * keys as the getView branches.
     */
    private boolean canSubmit(slotmodel slot) {
        String usertype = Global.loginPref.getString("usertype", "");
        if (slot.getIsexpired() || usertype.equals("siteadmin") || usertype.equals("viewer")) {
            return false;
        }
        if (usertype.equals("siteadminfielduser") || usertype.equals("fieldviewer")) {
            HashMap<String, String> permdepts = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
            return SupportMethods.containsWholeId(permdepts.get("departments").toString(), slot.getDepartment()) || permdepts.get("alldeptaccess").toString().equals("true");
        }
        return true;
    }

    /**
     * Maps the three known tags "Today", "This Month" and "This Week" to their localized strings
     * and shows any other tag as its raw text, so new tag values display unchanged rather than
     * failing.
     */
    void returnTag(String tag, TextView tv_schedulesTimeSlot) {


        if (tag != null && tag.equals("Today")) {

            tv_schedulesTimeSlot.setText(activity.getResources().getString(R.string.Today));
        }

        else if (tag.equals("This Month")) {
            tv_schedulesTimeSlot.setText(activity.getResources().getString(R.string.ThisMonth));
        } else if (tag.equals("This Week")) {
            tv_schedulesTimeSlot.setText(activity.getResources().getString(R.string.Thisweek));
        } else {

            tv_schedulesTimeSlot.setText(tag);
        }
    }


}
