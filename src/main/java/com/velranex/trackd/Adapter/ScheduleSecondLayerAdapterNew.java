/*
 * Binds each schedule row in a list. getView inflates or reuses a row, then fills a time-slot
 * header, a location name, and either a submit-action area or a submitted-report summary. A header
 * is shown only when a row's tag differs from the previous row's tag, so rows must arrive grouped
 * by tag for each group to get one header, and "Adhoc" rows never get one. The keyword given to
 * the constructor picks the branch. In the "missed" branch, the selected date, slot expiry, stored
 * user type and department permissions decide whether the submit area shows. In the "review",
 * "flags", "submitted" and "submittedlate" branches, location, flags, submitter and time are read
 * from the row's report JSON. returnTag supplies the header text and checkSlotExpired the
 * slot-expiry test.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranex.trackd.DataModels.schedulesecondlayermodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleSecondLayerAdapterNew extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<schedulesecondlayermodel> schedules;

    /**
     * keyword selects the branch in getView; a value other than the five handled ones leaves every
     * view as inflated or as set for the row's previous item. datesel is shown as the date on
     * missed rows and compared with today's date.
     */
    String keyword, datesel;

    Global global;


    public ScheduleSecondLayerAdapterNew(Activity activity, ArrayList<schedulesecondlayermodel> schedules, String scheduleType, String datsel) {
        this.activity = activity;
        this.schedules = schedules;
        this.keyword = scheduleType;
        this.datesel = datsel;
        // Kept for getSiteId, which the department-permission lookups need.
        global = new Global(activity);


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

        // The inflater is looked up on the first getView call and reused afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row still carries the visibility and text set for its previous item, so each
        // view a branch relies on has to be set in that branch.
        if (convertView == null)
            convertView = inflater.inflate(R.layout
                    .row_schedule_location_new, null);

        Typeface bold = Typeface.createFromAsset(activity.getAssets(),
                "FaktSoftPro-Bold.ttf");
        Typeface light = Typeface.createFromAsset(activity.getAssets(),
                "FaktSoftPro-Light.ttf");


        LinearLayout timeSlot = (LinearLayout) convertView
                .findViewById(R.id.timeSlotLayout);

        TextView tv_time = (TextView) convertView.findViewById(R.id
                .tv_scheduletimeSlot);
        TextView locationname = (TextView) convertView.findViewById(R.id
                .tv_locationname);


        TextView tv_name = (TextView) convertView.findViewById(R.id
                .tv_username);

        TextView tv_date = (TextView) convertView.findViewById(R.id.date_tv);
        TextView tv_submittedTime = (TextView) convertView.findViewById(R.id
                .time_tv);
        TextView tv_flagCount = (TextView) convertView.findViewById(R.id
                .texttv);
        ImageView img = (ImageView) convertView.findViewById(R.id.imageicon);

        RelativeLayout submitLayout = (RelativeLayout) convertView.findViewById
                (R.id.submitLayout);

        LinearLayout submitstatusLayout = (LinearLayout)convertView.findViewById
                (R.id.submittedLayout);


        tv_time.setTypeface(bold);
        locationname.setTypeface(bold);
        tv_name.setTypeface(light);

        tv_date.setTypeface(bold);
        tv_submittedTime.setTypeface(bold);
        tv_flagCount.setTypeface(bold);



        // Header example: tags Today, Today, This Week give row 0 the "Today" header, hide it on
        // row 1 because it equals the previous tag, and show "This Week" on row 2. matches() uses
        // the current tag as a regular expression, which acts as equality for plain words like
        // these.
        schedulesecondlayermodel sched = schedules.get(position);
        if (sched.getTag().equals("Adhoc")) {
            // INVISIBLE rather than GONE keeps the header's space, so rows stay the same height
            // with or without a header.
            timeSlot.setVisibility(View.INVISIBLE);
            tv_time.setText("");
        } else {
            if (position == 0) {
                timeSlot.setVisibility(View.VISIBLE);

                returnTag(sched.getTag(), tv_time);
            } else if (position > 0) {
                if (schedules.get(position - 1).getTag().matches(sched.getTag
                        ())) {
                    timeSlot.setVisibility(View.INVISIBLE);
                } else {
                    timeSlot.setVisibility(View.VISIBLE);
                    returnTag(sched.getTag(), tv_time);
                }
            }
        }


        if (keyword.equals("missed")) {

            tv_submittedTime.setVisibility(View.GONE);
            tv_name.setVisibility(View.GONE);

            tv_date.setVisibility(View.VISIBLE);
            tv_date.setText(datesel);
            // A selected date that differs from today's date in mobtimeFormat5 marks a past day's
            // missed schedule, which never gets a submit button, whatever the user type.
            if(!(Global.getCurrTimeFormat(Global.mobtimeFormat5).equals(datesel))){

                submitLayout.setVisibility(View.GONE);
                submitstatusLayout.setVisibility(View.VISIBLE);
                tv_flagCount.setText(activity.getResources().getString(R.string.missed));
                img.setBackground(activity.getResources().getDrawable(R.drawable.group_13345));
            }
            else if(checkSlotExpired(sched.getNextslotseconds())||
                    Global.loginPref.getString("usertype","").equals("siteadmin")
                    ||Global.loginPref.getString("usertype","").equals
                    ("viewer"))
            {
                // Reached for today when the next slot time has passed or the stored user type is
                // siteadmin or viewer; only the missed status is shown.
                submitLayout.setVisibility(View.GONE);
                submitstatusLayout.setVisibility(View.VISIBLE);
                tv_flagCount.setText(activity.getResources().getString(R.string.missed));
                img.setBackground(activity.getResources().getDrawable(R.drawable.group_13345));
            }
            else if(Global.loginPref.getString("usertype","").equals(
                    "siteadminfielduser"))
            {
                // The department test is a whole-id match in the stored departments string.
                // alldeptaccess equal to "true" grants every department.
                HashMap<String,String> permdept = Global.trakdDB.
                        getCurrentUserPermDeptsnew(global.getSiteId(),
                                Global.loginPref.getString("userid",""));

                if(SupportMethods.containsWholeId(permdept.get("departments").toString(), sched.getDepartment())
                        ||permdept.get("alldeptaccess").toString().equals("true"))
                {
                    // The department is permitted, so the submit area is shown alongside the
                    // missed status.
                    submitLayout.setVisibility(View.VISIBLE);
                    submitstatusLayout.setVisibility(View.VISIBLE);
                    tv_flagCount.setText(activity.getResources().getString(R.string.missed));
                    img.setBackground(activity.getResources().getDrawable(R.drawable.group_13345));
                }
                else{
                    submitstatusLayout.setVisibility(View.VISIBLE);
                    tv_flagCount.setText(activity.getResources().getString(R.string.missed));
                    img.setBackground(activity.getResources().getDrawable(R.drawable.group_13345));
                    submitLayout.setVisibility(View.GONE);
                }
            }
            else if(Global.loginPref.getString("usertype","").equals(
                    "fieldviewer"))
            {
                // fieldviewer users get the same department check as siteadminfielduser users.
                HashMap<String,String> permdept = Global.trakdDB.
                        getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref
                                .getString("userid",""));
                if(SupportMethods.containsWholeId(permdept.get("departments").toString(), sched.getDepartment())
                        ||permdept.get("alldeptaccess").toString().equals("true"))
                {
                    submitLayout.setVisibility(View.VISIBLE);
                    submitstatusLayout.setVisibility(View.VISIBLE);
                    tv_flagCount.setText(activity.getResources().getString(R.string.missed));
                    img.setBackground(activity.getResources().getDrawable(R.drawable.group_13345));
                }
                else{
                    submitstatusLayout.setVisibility(View.VISIBLE);
                    tv_flagCount.setText(activity.getResources().getString(R.string.missed));
                    img.setBackground(activity.getResources().getDrawable(R.drawable.group_13345));
                    submitLayout.setVisibility(View.GONE);
                }
            }

            else{
                // Any other user type, including an empty one when none is stored, sees the submit
                // area on today's rows whose slot has not expired.
                submitstatusLayout.setVisibility(View.VISIBLE);
                tv_flagCount.setText(activity.getResources().getString(R.string.missed));
                img.setBackground(activity.getResources().getDrawable(R.drawable.group_13345));
                submitLayout.setVisibility(View.VISIBLE);
            }

            // An empty id or the "Nolocation" marker shows the localized no-location text, with
            // the "Location" word put into its format placeholder.
            if (sched.getLocationid() != null && !sched
                    .getLocationid().isEmpty()&& !sched.getLocationid().equals
                    ("Nolocation")) {
                HashMap<String,String> locationinfo=Global.trakdDB
                        .getLocationInfo(sched.getLocationid());
                locationname.setText(locationinfo.get("locname"));
            }else{
                locationname.setText(String.format(activity.getResources().getString(R.string.nonlocation),
                        Global.globalization("Location")));
            }

            // Daily schedules can no longer be submitted once their expiry time has passed
            if(sched.getScheduletype().matches("1")) {
                // Both values are seconds. For example, an expiry of 64800 with a current time of
                // 65000 hides the submit area. This step can only hide it, even after a user-type
                // branch made it visible.
                if (sched.getDailyexpirytime() != null) {
                    int currenttime = Global.getCurrentTimeinseconds();

                    if ((currenttime) > Integer.parseInt
                            (sched.getDailyexpirytime())) {
                        submitLayout.setVisibility(View.GONE);
                    }
                }
            }


        }
        else  if(keyword.equals("review")||
                keyword.equals("flags")||keyword.equals("submitted")||
                keyword.equals("submittedlate"))
        {
            Global.trakdDB.getLocationInfo(sched.getLocationid());
            // Report rows always show the status area and never the submit area.
            submitstatusLayout.setVisibility(View.VISIBLE);
            submitLayout.setVisibility(View.GONE);


            // The literal string "null" is also treated as no location.
            if (sched.getLocationid() != null &&!sched.getLocationid().isEmpty()
                    &&!sched.getLocationid().matches("Nolocation")&&!sched.getLocationid().matches
                    ("null")) {
                try {
                    // The name comes from the report's locationId.nfcTag. If the report or its
                    // locationId object is absent, the exception is swallowed and the row keeps
                    // its previous text.
                    String locname = sched.getRepobj().optJSONObject("locationId").optString("nfcTag");
                    locationname.setText(locname);
                }catch (Exception e){

                }

            }else{
                    locationname.setText(String.format(activity.getResources().getString(R.string.nonlocation),
                            Global.globalization("Location")));
            }

            // Shows unresolved out of total flags. For example, flagscount "5" with
            // resolvedflagcount "2" gives "3/5 Flags". A missing or non-numeric resolved count
            // falls back to "5 Flags", and a missing flag count shows "0 Flags".
            if (sched.getFlagscount() != null) {
                String flagcount = "";
                try {
                    if(sched.getresolvedflagcount()!=null){
                        flagcount = String.valueOf
                            (Integer.parseInt((sched
                            .getFlagscount()))-Integer
                            .parseInt(sched.getresolvedflagcount
                                    ()));
                    }else{
                        flagcount ="";
                    }

                } catch (NumberFormatException e) {
                    flagcount = "";
                    e.printStackTrace();
                }


                if(flagcount!=null&&!(flagcount.equals(""))) {
                    tv_flagCount.setText(flagcount + "/" + sched.getFlagscount() +
                            " " +
                            "" +
                            Global.globalization("Flags"));
                }
                else {
                    tv_flagCount.setText(sched.getFlagscount() + " " +
                            Global.globalization("Flags"));
                }



            }else {
                tv_flagCount.setText("0"+" "+Global.globalization
                        ("Flags"));
            }



            // optString returns an empty string rather than null for a missing key, so once userId
            // is present the name is built from whatever firstname and lastname hold.
            if(sched.getRepobj().optJSONObject("userId")!=null&&sched.getRepobj().optJSONObject("userId").optString
                    ("firstname")!=null&&sched.getRepobj().optJSONObject("userId").optString
                    ("lastname")!=null) {
                tv_name.setText(sched.getRepobj().optJSONObject("userId").optString
                        ("firstname") + " " + sched.getRepobj().optJSONObject
                        ("userId").optString("lastname"));
            }else {
                tv_name.setText(" ");
            }


            // The conversion to mobtimeFormat9 serves only as a test that the report time parses;
            // the date and time are then shown in mobtimeFormat7 and mobtimeFormat2.
            if(Global.convertTimeFormat(sched.getRepobj().optString("time"),Global
                    .svtimeFormat1, Global.mobtimeFormat9)!=null){
                tv_submittedTime.setVisibility(View.VISIBLE);
                tv_date.setVisibility(View.VISIBLE);
               tv_date.setText(Global.convertTimeFormat(sched.getRepobj().optString
                        ("time"), Global.svtimeFormat1, Global.mobtimeFormat7));
                tv_submittedTime.setText(Global.convertTimeFormat(sched.getRepobj().optString
                        ("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
            }

            else{
                tv_submittedTime.setVisibility(View.INVISIBLE);
                tv_date.setVisibility(View.INVISIBLE);

            }

            // Only the exact value "online" shows the synced icon; null or any other value shows
            // the unsynched one.
            if(sched.getOffline()!=null&&sched.getOffline().matches("online")) {
                img.setImageDrawable(activity.getResources().getDrawable(R.drawable.group_13567));
            }
            else{
                img.setImageDrawable(activity.getResources().getDrawable(R.drawable.unsynched));
            }
        }
        return convertView;
    }

    /**
     * Maps the three English period tags to localized strings; any other tag is shown as it is.
     */
    void returnTag(String s, TextView tv_time) {
        if (s != null && s.equals("Today")) {
          tv_time.setText(activity.getResources().getString(R.string.Today));
        } else  if(s.equals("This Month")){
            tv_time.setText(activity.getResources().getString(R.string.ThisMonth));
        }
        else  if(s.equals("This Week")){
            tv_time.setText(activity.getResources().getString(R.string.Thisweek));
        }
        else {
            tv_time.setText(s);
        }

    }

    /**
     * "na" means there is no next slot, so the slot never counts as expired. Otherwise the slot
     * time in seconds is compared with now, and equality counts as expired: a slot of 36000 at a
     * current time of 36000 is expired. A non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    boolean checkSlotExpired(String slotTimeInSeconds) {
        boolean isExpired = false;

        if (!slotTimeInSeconds.equals("na"))
            isExpired = (Integer.parseInt(slotTimeInSeconds) <= Global
                    .getCurrentTimeinseconds());

        return isExpired;
    }
}
