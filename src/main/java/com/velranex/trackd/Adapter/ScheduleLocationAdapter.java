/*
 * Binds Schedule entries to location rows that show the location name, an unsynced marker and a
 * tick-or-cross status. Dailyanytime items take their status from a Global.trakdDB submission
 * lookup for today's date. Other items count as submitted when their id is in the formattedids set
 * given to the constructor. An unsubmitted item shows a cross only when its time is non-zero and
 * below Global's one-hour-back threshold; otherwise no status appears.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ScheduleLocationAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Schedule> schedules;
    Set<String> formattedids;
    Global global;


    public ScheduleLocationAdapter(Activity activity, ArrayList<Schedule> schedules,Set<String> formattedids) {
        this.activity = activity;
        this.schedules = schedules;
        this.formattedids = new HashSet<>();
        // The adapter keeps the caller's set, replacing the empty HashSet made just before, so ids
        // the caller adds later are seen on the next bind.
        this.formattedids = formattedids;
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

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_schedule_location_list, null);

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Bold.ttf");

        Typeface typefaceReg = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Light.ttf");

        TextView tvTitle =  convertView.findViewById(R.id.locationname);
        ImageView check =  convertView.findViewById(R.id.im_tick);
        ImageView close =  convertView.findViewById(R.id.im_close);
        ImageView unsynced =  convertView.findViewById(R.id.imageunsynced);
        tvTitle.setTypeface(typefaceReg);

        RelativeLayout tickcrossrl = convertView.findViewById(R.id.tick_close_layout);
        // Hidden first on every bind because rows are recycled; each branch below reveals it only
        // when a tick or cross applies.
        tickcrossrl.setVisibility(View.GONE);

        Schedule schedule = schedules.get(position);

        tvTitle.setText(schedule.getLocName());

        try {
            // The key built from schedule, slot and location ids is what the unsynced-report
            // lookup expects.
            String id = schedule.getScheduleId() + schedule.getSlotId()+schedule.getLocId();
         boolean statusunsynced = Global.trakdDB.checkiflocationreportunsynced(id);
         if(statusunsynced){
             unsynced.setVisibility(View.VISIBLE);
         }
         else
             unsynced.setVisibility(View.GONE);
        }
        catch (Exception e){
            // If building the key or the lookup throws, the marker is hidden instead of failing
            // the row.
            unsynced.setVisibility(View.GONE);
        }

        if (schedule.getSlottype() != null && schedule.getSlottype().equals("dailyanytime")) {

            if (Global.trakdDB.checkifreportsubmitted(schedule.getId(),Global.getCurrTimeFormat("dd-MM-yyyy"))){
                //submitted
                tickcrossrl.setVisibility(View.VISIBLE);
                check.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
            }
            else{
            //not submitted
                tickcrossrl.setVisibility(View.VISIBLE);
                check.setVisibility(View.GONE);
                // A time of 0 counts as unset and never shows a cross. For example, a time of
                // 36000 against a threshold of 39600 shows the cross, and 40000 hides the whole
                // status block.
                if(schedule.getTimeinseconds() < Global.getCurrentTimeinsecondsMinusHour()  && schedule.getTimeinseconds() != 0){
                    //overdue, show cross
                    close.setVisibility(View.VISIBLE);
                }
                else
                    tickcrossrl.setVisibility(View.GONE);
            }
        }

        else if (formattedids.contains(schedule.getId())) {
            tickcrossrl.setVisibility(View.VISIBLE);
            check.setVisibility(View.VISIBLE);
            close.setVisibility(View.GONE);
        } else {
            //not submitted

            tickcrossrl.setVisibility(View.VISIBLE);
            check.setVisibility(View.GONE);
            // Non-dailyanytime items apply the same overdue test when their id is absent from
            // formattedids.
            if(schedule.getTimeinseconds() < Global.getCurrentTimeinsecondsMinusHour()  && schedule.getTimeinseconds() != 0){
                //overdue, show cross
                close.setVisibility(View.VISIBLE);
            }
            else
                tickcrossrl.setVisibility(View.GONE);
        }

        return convertView;
    }
}
