/*
 * Binds a list of slotmodel rows to dashboard list views through the BaseAdapter contract, using
 * one layout and a ViewHolder for every row. The constructor appends an "empty" marker row to the
 * caller's list. getView reuses a view's holder or creates one, then ViewHolder.loadData picks the
 * rendering from the row type: draft, workflow, attendance, or a scheduled checklist whose status
 * comes from slot times, missed flags and submission status. setData swaps the backing list.
 * getDiffinHrsandMinsnew turns a seconds difference into the "hrs/mins" text used after the
 * "submit after" label.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleCounterAdapter extends BaseAdapter {
    /**
     * Backing rows, held by reference rather than copied, so the constructor's append and
     * setData's clear() change the caller's own list.
     */
    ArrayList<slotmodel> list;
    Activity activity;
    Context context;
    /**
     * Receives each ViewHolder created in getView; additions are made while synchronized on this
     * list.
     */
    private List<ViewHolder> lstHolders;
    private LayoutInflater lf;
    /**
     * Supplies the typefaces applied in getView, the trakdDB lookups for department and user
     * names, and the current-time helpers that the status branches compare against.
     */
    Global global;
    NewDashboard dashboard;

    /**
     * The caller's list gains one extra row with row type "empty", which loadData renders with its
     * background layout GONE. Three schedules passed in give getCount() of 4. Global is built from
     * mcontext, so typefaces and DB access come from that context.
     */
    public ScheduleCounterAdapter(Activity activity, ArrayList<slotmodel> objects, Context mcontext) {
        this.list = objects;
        slotmodel slotmodel = new slotmodel();
        slotmodel.setRowtype("empty");
        list.add(slotmodel);
        this.activity = activity;
        lf = LayoutInflater.from(activity);
        lstHolders = new ArrayList<ViewHolder>();
        this.context = mcontext;
        global = new Global(context);
        dashboard = new NewDashboard();

    }

    /**
     * Returns the backing list's size; if reading the size throws (for example a null list), the
     * exception is swallowed and 0 is reported, so the list view shows no rows.
     */
    public int getCount() {
        int icount = 0;
        try {
            icount = list.size();
        } catch (Exception ex) {

        }
        return icount;

    }

    /**
     * No bounds check; a position outside 0..getCount()-1 throws from ArrayList.get.
     */
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position is the id, so ids change whenever rows are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Follows the view-recycling pattern: a null convert view is inflated and its child views are
     * looked up once into a new holder, while a recycled view returns the holder stored in its
     * tag. Binding then runs in both cases, so every visible property must be set again by
     * loadData.
     */
    public View getView(final int position, View cnvtView, ViewGroup prnt) {
        View vi = cnvtView;
        final ViewHolder holder;
        if (cnvtView == null)

        {
            holder = new ViewHolder();

            // Inflating with the parent but attachToRoot false lets the row take the parent's
            // layout params without being added to it, which the list view does itself.
            vi = lf.inflate(R.layout.newdashrow, prnt, false);
            holder.tvdept = (TextView) vi.findViewById(R.id.tvone);
            holder.tvtime = (TextView) vi.findViewById(R.id.tvtwo);

            holder.tvchecklistname = (TextView) vi.findViewById(R.id.tvthree);
            holder.tvstatus = (TextView) vi.findViewById(R.id.tvfour);

            holder.ivprio = (ImageView) vi.findViewById(R.id.ivPrio);

            holder.ivunsynced = (ImageView) vi.findViewById(R.id.ivunsync);
            holder.layoutbg = (LinearLayout) vi.findViewById(R.id.layoutbg);
            holder.tvsix = (TextView) vi.findViewById(R.id.tvsix);
            // Storing the holder in the tag is what lets the else branch below skip the
            // findViewById calls on reuse.
            vi.setTag(holder);

            synchronized (lstHolders) {
                lstHolders.add(holder);
            }
        } else {
            holder = (ViewHolder) cnvtView.getTag();
        }
        // Typefaces are set on every bind, not only at inflation; this is harmless for recycled
        // views and keeps the fonts in line with global's current values.
        holder.tvdept.setTypeface(global.typeface);
        holder.tvtime.setTypeface(global.typeface);
        holder.tvchecklistname.setTypeface(global.typefacenormal);

        holder.tvstatus.setTypeface(global.typefaceitalic);

        // Row data comes from the adapter's own list at this position, which includes the trailing
        // "empty" row appended by the constructor.
        holder.loadData(list.get(position));
        return vi;
    }


    /**
     * Caches the row's child views. Because a recycled row keeps the visibility, text, color and
     * icons of the row it last showed, loadData resets the properties each branch relies on before
     * filling them.
     */
    private class ViewHolder {
        TextView tvdept, tvtime, tvstatus, tvchecklistname, tvsix;
        ImageView ivunsynced, ivprio;
        LinearLayout layoutbg;

        public void loadData(slotmodel checklistsched) {
            // A null row or a null row type falls to the final else, which hides the whole row
            // background.
            if (checklistsched != null && checklistsched.getRowtype() != null) {
                // Reset first because the attendance branch hides tvdept and the scheduled branch
                // may hide tvchecklistname, and a recycled view would otherwise keep them hidden.
                tvdept.setVisibility(View.VISIBLE);
                tvchecklistname.setVisibility(View.VISIBLE);
                // The constructor's marker row: the background layout, and so the row's content,
                // is collapsed.
                if (checklistsched.getRowtype().equals("empty")) {
                    layoutbg.setVisibility(View.GONE);
                } else if (checklistsched.getRowtype().equals("draft")) {
                    layoutbg.setVisibility(View.VISIBLE);
                    tvtime.setVisibility(View.VISIBLE);
                    // For drafts tvtime shows the drafting user's name from the user map rather
                    // than a time, in the label color.
                    tvtime.setText(Global.getUsernameFromUsermap(checklistsched.getUseriddraft()));
                    tvtime.setTextColor(context.getResources().getColor(R.color.labelColor));
                    tvsix.setVisibility(View.VISIBLE);
                    // tvsix shows the row's time-in-seconds string as stored, without formatting.
                    tvsix.setText(checklistsched.getTimeinseconds());
                    tvchecklistname.setText(checklistsched.getReportname());
                    layoutbg.setBackground(context.getResources().getDrawable(R.drawable.click_effect_dashrow));
                    tvstatus.setTextColor(context.getResources().getColor(R.color.purple));
                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_draft_new_new));
                    ivunsynced.setVisibility(View.GONE);
                    tvdept.setText(global.trakdDB.getDepartmentname(checklistsched.getDepartment()));
                    // Status text comes from the draft JSON: only the first entry of
                    // "customValues" is read, and its "value" is shown in orange when its "type"
                    // is text, number, select, radio or Text. For example
                    // {"customValues":[{"type":"number","value":"42"}]} shows "42"; a first entry
                    // of type "date" shows an empty status.
                    if (checklistsched.getDraftobj() != null) {
                        JSONObject jsb = null;
                        try {
                            // On a parse failure jsb stays null; the next block then throws a
                            // NullPointerException, which its catch turns into an empty status.
                            jsb = new JSONObject(checklistsched.getDraftobj());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // A missing "customValues" array or first entry makes this chain throw
                            // before the condition runs, so such drafts also end in the catch with
                            // empty status.
                            String type = jsb.optJSONArray("customValues").optJSONObject(0).optString("type");
                            if (jsb.optJSONArray("customValues").optJSONObject(0) != null && (type.equals("text") || type.equals("number") || type.equals("select") || type.equals("radio") || type.equals("Text"))) {
                                tvstatus.setText(jsb.optJSONArray("customValues").optJSONObject(0).optString("value"));
                                tvstatus.setTextColor(context.getResources().getColor(R.color.orangeissues));
                            } else {
                                tvstatus.setText("");
                            }
                        } catch (Exception ex) {
                            tvstatus.setText("");
                            ex.printStackTrace();
                        }

                    } else {
                        tvstatus.setText("");
                    }
                } else if (checklistsched.getRowtype().equals("workflow")) {
                    try {
                        tvsix.setVisibility(View.GONE);
                        tvtime.setVisibility(View.GONE);
                        layoutbg.setVisibility(View.VISIBLE);
                        layoutbg.setBackground(context.getResources().getDrawable(R.drawable.click_effect_dashrow));
                        ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.workflow_icon_new3));
                        ivunsynced.setVisibility(View.GONE);

                        tvchecklistname.setText(checklistsched.getWorkflowName());
                        tvdept.setText(checklistsched.getworkflowInstanceCount() + " - " + checklistsched.getCurrentStepName());
                        String currentstepdeptid = checklistsched.getCurrentStepDeptId();
                        String Deptname = "";
                        if (currentstepdeptid != "") {
                            Deptname = global.trakdDB.getDepartmentname(currentstepdeptid);
                        }
                        String currentstepuserid = checklistsched.getCurrentStepUserId();
                        String userName = "";
                        if (currentstepuserid != "") {
                            userName = global.trakdDB.getUsersname(currentstepuserid);
                        }
                        // getUsersname may return null; replacing it with "" keeps the status from
                        // reading "Dept - null".
                        if (userName == null) {
                            userName = "";
                        }
                        tvstatus.setText(Deptname + " - " + userName);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                } else if (checklistsched.getRowtype().equals("attendance")) {
                    try {
                        tvsix.setVisibility(View.GONE);
                        layoutbg.setVisibility(View.VISIBLE);
                        tvdept.setVisibility(View.GONE);
                        layoutbg.setBackground(context.getResources().getDrawable(R.drawable.click_effect_dashrow));
                        tvtime.setVisibility(View.VISIBLE);
                        tvtime.setText(checklistsched.getTimes());
                        ivunsynced.setVisibility(View.GONE);

                        tvchecklistname.setText(checklistsched.getAttendanceName());
                        tvstatus.setVisibility(View.VISIBLE);
                        // Both branches set the same status text; only color and icon differ.
                        if (checklistsched.getIsAttendanceSubmissionAllowed() == true) {
                            tvstatus.setText(checklistsched.getAttendanceLocalDesciption());
                            tvstatus.setTextColor(context.getResources().getColor(R.color.checkin));
                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.attendance_checkin_icon_new));
                        } else {
                            tvstatus.setText(checklistsched.getAttendanceLocalDesciption());
                            tvstatus.setTextColor(context.getResources().getColor(R.color.checkinlater));
                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.attendance_checckout_icon_new));


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // Scheduled checklist rows: every path below sets the background, the
                    // right-hand icon and status, then the tag, name and department lines at the
                    // end.
                    layoutbg.setVisibility(View.VISIBLE);
                    layoutbg.setBackground(context.getResources().getDrawable(R.drawable.click_effect_dashrow));
                    ivunsynced.setVisibility(View.VISIBLE);

                    tvtime.setTextColor(context.getResources().getColor(R.color.textColor));
                    tvsix.setVisibility(View.GONE);

                    // The stored time must be an integer string; otherwise parseInt throws a
                    // NumberFormatException, which nothing here catches, so it leaves getView.
                    int timeinMs = Integer.parseInt(checklistsched.getTimeinseconds());
                    // Seconds until the slot time; positive means the slot is still ahead. For
                    // example slot 5000 and current 1400 give 3600, shown as "01 hrs 00 mins"
                    // after the submit-after label.
                    int diff = timeinMs - Global.getCurrentTimeinseconds();
                    // When this flag is set the row is shown as Missed directly, and none of the
                    // location, schedule-type or daily-expiry checks below run.
                    if (checklistsched.isTwelveamchecklist()) {
                        ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashmissed));
                        tvstatus.setText(context.getResources().getString(R.string.Missed));
                        tvstatus.setTextColor(context.getResources().getColor(R.color.orangeissues));


                    } else {
                        // The "Nolocation" and located branches differ only for schedule types
                        // other than "5": without a location the missed-dashboard flag decides;
                        // with one, the submitted report status string decides.
                        if (checklistsched.getLocationid().equals("Nolocation")) {
                            ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));
                            // matches("5") is a whole-string regex match, so only the exact value
                            // "5" takes this path.
                            if (checklistsched.getScheduletype().matches("5")) {
                                {
                                    // A missed-dashboard value of 0 is read as already submitted:
                                    // a status containing "offline" shows Unsynced with the
                                    // unsynced icon, anything else shows Submitted.
                                    if (checklistsched.getIsmissedDashboard() == 0) {
                                        if (checklistsched.getSubmittedreportStatus() != null && (checklistsched.getSubmittedreportStatus().contains("offline"))) {
                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                                            tvstatus.setText(context.getResources().getString(R.string.unsynced));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.unsyncd));
                                            ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.unsynced));
                                        } else {
                                            ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));
                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.checklistsub_new));
                                            tvstatus.setText(context.getResources().getString(R.string.Submitted));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.ticketcompleted));
                                        }
                                    } else if (global.getCurrentTimeinMS() >= checklistsched.slotspecifictimeinms && global.getCurrentTimeinMS() <= checklistsched.expiresInSpecificChecklist) {
                                        ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashsubmit));
                                        String submitnowS = context.getResources().getString(R.string.submitnow) + " (Expires on " + Global.getDateandtimeFromMillsec(checklistsched.expiresInSpecificChecklist) + ")";
                                        tvstatus.setText(submitnowS);
                                        tvstatus.setTextColor(context.getResources().getColor(R.color.submitblue));

                                    } else {
                                        ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                                        tvstatus.setText(context.getResources().getString(R.string.submitafter) + getDiffinHrsandMinsnew(diff));
                                        tvstatus.setTextColor(context.getResources().getColor(R.color.due));

                                    }
                                }
                            } else {
                                // The slot time has arrived when it is less than or equal to now.
                                if (timeinMs <= Global.getCurrentTimeinseconds()) {
                                    // Missed-dashboard value 1 marks the slot as not yet
                                    // submitted; the showmissed flag then chooses between Missed
                                    // and Submit now.
                                    if (checklistsched.getIsmissedDashboard() == 1) {
                                        if (checklistsched.getShowmissed()) {
                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashmissed));
                                            tvstatus.setText(context.getResources().getString(R.string.Missed));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.orangeissues));

                                        } else {
                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashsubmit));
                                            tvstatus.setText(context.getResources().getString(R.string.submitnow));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.submitblue));

                                        }
                                    } else if (checklistsched.getIsmissedDashboard() == 0) {
                                        if (checklistsched.getSubmittedreportStatus() != null && (checklistsched.getSubmittedreportStatus().contains("offline"))) {
                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                                            tvstatus.setText(context.getResources().getString(R.string.unsynced));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.unsyncd));
                                            ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.unsynced));
                                        } else {
                                            ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));
                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.checklistsub_new));
                                            tvstatus.setText(context.getResources().getString(R.string.Submitted));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.ticketcompleted));
                                        }
                                    }

                                } else {
                                    // A slot still in the future shows its remaining time as
                                    // "submit after HH hrs MM mins".
                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                                    tvstatus.setText(context.getResources().getString(R.string.submitafter) + getDiffinHrsandMinsnew(diff));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.due));

                                }

                            }
                        } else {
                            // Same handling of schedule type "5" as in the branch without a
                            // location above.
                            if (checklistsched.getScheduletype().matches("5")) {
                                {
                                    if (checklistsched.getIsmissedDashboard() == 0) {
                                        if (checklistsched.getSubmittedreportStatus() != null && checklistsched.getSubmittedreportStatus().contains("offline")) {
                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                                            tvstatus.setText(context.getResources().getString(R.string.unsynced));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.unsyncd));
                                            ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.unsynced));
                                        } else {
                                            ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));
                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.checklistsub_new));
                                            tvstatus.setText(context.getResources().getString(R.string.Submitted));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.ticketcompleted));
                                        }
                                    } else if (global.getCurrentTimeinMS() >= checklistsched.slotspecifictimeinms && global.getCurrentTimeinMS() <= checklistsched.expiresInSpecificChecklist) {
                                        ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashsubmit));
                                        String submitnowS = context.getResources().getString(R.string.submitnow) + " (Expires on " + Global.getDateandtimeFromMillsec(checklistsched.expiresInSpecificChecklist) + ")";
                                        tvstatus.setText(submitnowS);
                                        tvstatus.setTextColor(context.getResources().getColor(R.color.submitblue));
                                    } else {
                                        ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                                        tvstatus.setText(context.getResources().getString(R.string.submitafter) + getDiffinHrsandMinsnew(diff));
                                        tvstatus.setTextColor(context.getResources().getColor(R.color.due));

                                    }
                                }
                            } else {
                                // For located rows the report status string decides after the slot
                                // time: exactly "submit" means not yet submitted (Missed or Submit
                                // now by showmissed), while "online" and "offline" are matched as
                                // substrings.
                                if (timeinMs <= Global.getCurrentTimeinseconds()) {
                                    // The equals test comes first, so a status of exactly "submit"
                                    // never reaches the online/offline checks.
                                    if (checklistsched.getSubmittedreportStatus() != null && checklistsched.getSubmittedreportStatus().equals("submit")) {
                                        ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));
                                        if (checklistsched.getShowmissed()) {

                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashmissed));
                                            tvstatus.setText(context.getResources().getString(R.string.Missed));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.orangeissues));

                                        } else {
                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashsubmit));
                                            tvstatus.setText(context.getResources().getString(R.string.submitnow));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.submitblue));

                                        }
                                    } else if (checklistsched.getSubmittedreportStatus() != null && checklistsched.getSubmittedreportStatus().contains("online")) {
                                        // An online report that is still flagged unsynced shows
                                        // Unsynced in the due color; a synced one hides the
                                        // right-hand icon and shows Submitted.
                                        if (checklistsched.isReportunsynced()) {

                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                                            tvstatus.setText(context.getResources().getString(R.string.unsynced));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.due));
                                            ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.unsynced));

                                        } else {
                                            ivunsynced.setVisibility(View.GONE);
                                            ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));
                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.checklistsub_new));
                                            tvstatus.setText(context.getResources().getString(R.string.Submitted));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.ticketcompleted));

                                        }
                                    } else if (checklistsched.getSubmittedreportStatus() != null && checklistsched.getSubmittedreportStatus().contains("offline")) {
                                        // For offline reports the unsynced flag wins, then
                                        // showmissed; otherwise the row offers Submit now. The
                                        // unsynced case makes the icon visible without changing
                                        // its drawable.
                                        if (checklistsched.isReportunsynced()) {
                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                                            tvstatus.setText(context.getResources().getString(R.string.unsynced));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.due));
                                            ivunsynced.setVisibility(View.VISIBLE);
                                        } else if (checklistsched.getShowmissed()) {

                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashmissed));
                                            tvstatus.setText(context.getResources().getString(R.string.Missed));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.orangeissues));

                                        } else {
                                            ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashsubmit));
                                            tvstatus.setText(context.getResources().getString(R.string.submitnow));
                                            tvstatus.setTextColor(context.getResources().getColor(R.color.submitblue));

                                        }
                                    }
                                } else {

                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                                    tvstatus.setText(context.getResources().getString(R.string.submitafter) + getDiffinHrsandMinsnew(diff));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.due));
                                    ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));

                                }
                            }
                        }

                        // Daily slots still within their expiry time override the status set above
                        if(checklistsched.getScheduletype().matches("1") && checklistsched.getSlottype().matches("daily"))
                        {
                            // Daily slots of schedule type "1" are overridden while the daily
                            // expiry time is still ahead and the slot time is behind. Both values
                            // are parsed with parseInt, so a non-numeric value throws. A null
                            // expiry skips the override.
                            if (checklistsched.getDailyExpiryTime() != null && Integer.parseInt(checklistsched.getDailyExpiryTime()) > Global.getCurrentTimeinseconds() && Integer.parseInt(checklistsched.getSlottimeinms())< Global.getCurrentTimeinseconds())
                            {
                                // Within that window a missed-dashboard value of 0 shows
                                // Submitted, or Unsynced for an offline status, matching the
                                // checks above.
                                if (checklistsched.getIsmissedDashboard() == 0) {
                                    if (checklistsched.getSubmittedreportStatus() != null && (checklistsched.getSubmittedreportStatus().contains("offline"))) {
                                        ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                                        tvstatus.setText(context.getResources().getString(R.string.unsynced));
                                        tvstatus.setTextColor(context.getResources().getColor(R.color.unsyncd));
                                        ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.unsynced));
                                    } else {
                                        ivunsynced.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrownew));
                                        ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.checklistsub_new));
                                        tvstatus.setText(context.getResources().getString(R.string.Submitted));
                                        tvstatus.setTextColor(context.getResources().getColor(R.color.ticketcompleted));
                                    }
                                } else if (checklistsched.getScheduletype().matches("1") && checklistsched.getSlottype().matches("daily") && checklistsched.getDailyExpiryTime() != null && Integer.parseInt(checklistsched.getDailyExpiryTime()) > Global.getCurrentTimeinseconds() && Integer.parseInt(checklistsched.getSlottimeinms())<Global.getCurrentTimeinseconds()) {
                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashsubmit));
                                    tvstatus.setText(context.getResources().getString(R.string.submitnow));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.submitblue));
                                } else {
                                    ivprio.setImageDrawable(context.getResources().getDrawable(R.drawable.dashpending));
                                    tvstatus.setText(context.getResources().getString(R.string.submitafter) + getDiffinHrsandMinsnew(diff));
                                    tvstatus.setTextColor(context.getResources().getColor(R.color.due));
                                }

                            }
                        }

                    }

                    // The tag fills tvtime: the three known tags are replaced with localized
                    // strings, any other tag is shown as stored, and a null tag hides the time
                    // line.
                    if (checklistsched.getTag() != null) {
                        tvtime.setVisibility(View.VISIBLE);
                        if (checklistsched.getTag().equals("Today")) {
                            tvtime.setText(context.getResources().getString(R.string.Today));
                        } else if (checklistsched.getTag().equals("This Week")) {
                            tvtime.setText(context.getResources().getString(R.string.Thisweek));
                        } else if (checklistsched.getTag().equals("This Month")) {
                            tvtime.setText(context.getResources().getString(R.string.ThisMonth));
                        } else {
                            tvtime.setText(checklistsched.getTag());
                        }
                    } else {
                        tvtime.setVisibility(View.GONE);
                    }
                    // A non-null report name makes the row show the schedule name; when the report
                    // name is null the name line is hidden, and the reset at the top of loadData
                    // makes it visible again for the next bind.
                    if (checklistsched.getReportname() != null) {
                        tvchecklistname.setText(checklistsched.getSchedulename());
                    } else {
                        tvchecklistname.setVisibility(View.GONE);
                    }
                    // Department id is resolved to a display name through the trakdDB lookup on
                    // each bind.
                    tvdept.setText(global.trakdDB.getDepartmentname(checklistsched.getDepartment()));
                }
            } else {

                // Rows with no data or no row type are collapsed like the "empty" marker row.
                layoutbg.setVisibility(View.GONE);
            }

        }
    }

    /**
     * clear() runs before the reference is replaced. If the same list object is passed back in, it
     * is kept as it is. Unlike the constructor, this does not append an "empty" row.
     */
    public void setData(ArrayList<slotmodel> list) {

        // The comparison is by reference. Clearing empties the old list object for anyone else
        // holding it, including the list first passed to the constructor together with its
        // appended "empty" row.
        if (this.list != list) {
            this.list.clear();
        }
        // No notifyDataSetChanged call is made here, so the list view shows the new rows only
        // after the caller triggers a refresh.
        this.list = list;


    }


    /**
     * The input is taken as seconds. Hours are the whole hours, and minutes are the total minutes
     * minus those hours, with no day rollover. For example 5430 gives 1 hour and 90 - 60 = 30
     * minutes, "01 hrs 30 mins"; 90000 gives "25 hrs 00 mins". A negative input such as -3600
     * formats as "-1 hrs 00 mins". The callers pass the int diff from loadData, widened to long.
     */
    public static String getDiffinHrsandMinsnew(long time) {

        String diff = String.format("%02d hrs %02d mins",
                TimeUnit.SECONDS.toHours(time),
                TimeUnit.SECONDS.toMinutes(time)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS
                              .toHours(time))
        );

        return diff;


    }
}
