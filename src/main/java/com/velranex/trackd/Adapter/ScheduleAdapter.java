/*
 * Lists schedule summaries, one row per schedulefirstlayermodel, and shows one status count chosen
 * by the keyword given at construction. getView builds each row's texts, schedule-type label and
 * the single status area that matches the keyword. getFilter narrows the list by schedule name,
 * keeping a snapshot of the full list on its first run so later searches, including an empty one,
 * can restore it. publishResults replaces the list that getCount, getItem and getView read from.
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
import android.widget.TextView;
import android.widget.Toast;

import com.velranex.trackd.DataModels.schedulefirstlayermodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;

public class ScheduleAdapter extends BaseAdapter implements Filterable {
    /**
     * Selects which status area each row shows: "missed", "submitted", "flags", "review",
     * "submittedlate" or "adhoc".
     */
    String keyword;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The list that is currently displayed. The filter reassigns it to either the snapshot or a
     * filtered copy.
     */
    private ArrayList<schedulefirstlayermodel> schedules;
    /**
     * A copy of schedules taken on the first filter run, against which every later filter matches.
     */
    private ArrayList<schedulefirstlayermodel> mOriginalValues;
    private ArrayList<schedulefirstlayermodel> mDisplayedValues;


    public ScheduleAdapter(Activity activity, ArrayList<schedulefirstlayermodel> schedules, String keyword) {
        this.activity = activity;
        this.schedules = schedules;
        this.keyword = keyword;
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
        Typeface bold,light;
        ViewHolder holder;

        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // The holder comes from the recycled view's tag when one exists, but its fields are
        // reassigned to the views of the row inflated below.
        if (convertView == null) {
            holder = new ViewHolder();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new row is inflated on each call, so views from earlier bindings never carry over into
        // this one.
        convertView = inflater.inflate(R.layout.row_schedule_checklist, null);
         // Both typefaces are loaded from the app's assets on every bind.
         bold = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Bold.ttf");

        light= Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Light.ttf");

        holder.tv_timeRange = (TextView) convertView.findViewById(R.id.tvtimeRange);
        holder.tv_ScheduleName = (TextView) convertView.findViewById(com.pazoinc.app.R.id.tv_schedulename);
        holder.tv_checklistName = (TextView) convertView.findViewById(R.id.tv_checklistname);

        holder.ll_submitted = (LinearLayout) convertView.findViewById(R.id.layout_submitted);
        holder.ll_missed = (LinearLayout) convertView.findViewById(R.id.layout_missed);
        holder.ll_pending = (LinearLayout) convertView.findViewById(R.id.layout_pending);
        holder.ll_flag_sub = (LinearLayout) convertView.findViewById(R.id.layout_flag_submit);
        holder.typeschedule_tv = (TextView) convertView.findViewById(R.id.typeschedule_tv);
        holder.ll_review = (LinearLayout) convertView.findViewById(R.id.layout_review);

        holder.tvValueFlagsub = (TextView) convertView.findViewById(R.id.tvValueFlagsub);
        holder.tv_submitted = (TextView) convertView.findViewById(R.id.tvValueSubmitted);
        holder.tv_missed = (TextView) convertView.findViewById(R.id.tvValueMissed);
        holder.tv_review = (TextView) convertView.findViewById(R.id.tvValueReview);
        holder.tv_missed.setTypeface(bold);
        holder.tv_submitted.setTypeface(bold);
        holder.tv_review.setTypeface(bold);
        holder.tvValueFlagsub.setTypeface(bold);

        schedulefirstlayermodel sm = schedules.get(position);

        // Set checklist and schedule names
        holder.tv_checklistName.setText(sm.getReportname());
        holder.tv_ScheduleName.setText(sm.getSchedulename());
        holder.tv_checklistName.setTypeface(light);
        holder.tv_ScheduleName.setTypeface(bold);

        // Schedule type codes "1" to "5" map to daily, weekly, ad hoc, monthly and specific-time
        // labels. Other values leave the layout's default text, and any exception here is ignored.
        try {
            if (sm.getScheduletype() != null) {
                if (sm.getScheduletype().matches("1")) {
                    holder.typeschedule_tv.setText(activity.getResources().getString(R.string.daily_schedule));
                } else if (sm.getScheduletype().matches("2")) {
                    holder.typeschedule_tv.setText(activity.getResources().getString(R.string.weekly_schedule));
                } else if (sm.getScheduletype().matches("3")) {
                    holder.typeschedule_tv.setText(activity.getResources().getString(R.string.adhoc_schedule));
                } else if (sm.getScheduletype().matches("4")) {
                    holder.typeschedule_tv.setText(activity.getResources().getString(R.string.monthly_schedule));
                } else if (sm.getScheduletype().matches("5")) {
                    holder.typeschedule_tv.setText(activity.getResources().getString(R.string.specific_time_schedule));
                }
            }
        } catch (Exception e) {
        }

        //set the status attributes
        if (keyword.equals("missed")) {
            // Only the status area named by the keyword is shown, with its count followed by a
            // localised label, for example "4 Missed".
            holder.ll_missed.setVisibility(View.VISIBLE);
            holder.tv_missed.setText(sm.getMissedcount() + " " + activity.getResources().getString(R.string.Missed));
        } else {
            holder.ll_missed.setVisibility(View.GONE);
        }
        if (keyword.equals("submitted")) {
            holder.ll_submitted.setVisibility(View.VISIBLE);
            holder.tv_submitted.setText(sm.getSubmittedcount() + " " + activity.getResources().getString(R.string.Submitted));
        } else {
            holder.ll_submitted.setVisibility(View.GONE);
        }

        // The number shown before the slash is the flag count minus the resolved count, so 5 flags
        // with 2 resolved display "3/5 Flags".
        if (keyword != null && keyword.equals("flags")) {
            holder.ll_submitted.setVisibility(View.GONE);
            String resolvedValue = null;
            try {
                // A count that does not parse leaves resolvedValue null, and the row then shows
                // only the flag total.
                if (sm.getFlagscount() != null && !sm.getFlagscount().equals("0") && sm.getresolvedflagcount() != null) {
                    int resolvedCount = Integer.parseInt(sm.getFlagscount()) - Integer.parseInt(sm.getresolvedflagcount());
                    resolvedValue = String.valueOf(resolvedCount);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // A flag count that is missing or "0" leaves the flag area in its inflated state with
            // no text set.
            if (sm.getFlagscount() != null && !sm.getFlagscount().equals("0")) {
                holder.ll_flag_sub.setVisibility(View.VISIBLE);

                // A count of exactly "1" uses the singular "Flag" label, and any other count uses
                // "Flags".
                if (sm.getFlagscount().equals("1")) {
                    if (resolvedValue == null || resolvedValue.equals("")) {
                        holder.tvValueFlagsub.setText(sm.getFlagscount() + " " + String.format("%1$s",Global.globalization("Flag")));
                    } else {
                        holder.tvValueFlagsub.setText(resolvedValue + "/" + sm.getFlagscount() + " " + String.format("%1$s",Global.globalization("Flag")));
                    }
                } else {
                    if (resolvedValue == null || resolvedValue.equals("")) {
                        holder.tvValueFlagsub.setText(sm.getFlagscount() + " " + String.format("%1$s",Global.globalization("Flags")));
                    } else {
                        holder.tvValueFlagsub.setText(resolvedValue + "/" + sm.getFlagscount() + " " + String.format("%1$s",Global.globalization("Flags")));
                    }
                }
            }
        } else {
            holder.ll_flag_sub.setVisibility(View.GONE);
        }

        if (keyword.equals("review")) {
            holder.ll_review.setVisibility(View.VISIBLE);
            holder.tv_review.setText(sm.getReviewpendingcount() + " " + activity.getResources().getString(R.string.reviewpending));
        } else {
            holder.ll_review.setVisibility(View.GONE);
        }

        // These two keywords reuse the submitted area, filling it from the review-pending count
        // with their own labels.
        if (keyword.equals("submittedlate")) {
            holder.ll_submitted.setVisibility(View.VISIBLE);
            holder.tv_submitted.setText(sm.getReviewpendingcount() + " " + activity.getResources().getString(R.string.submittedlate));
        }
        if (keyword.equals("adhoc")) {
            holder.ll_submitted.setVisibility(View.VISIBLE);
            holder.tv_submitted.setText(sm.getReviewpendingcount() + " " + activity.getResources().getString(R.string.Submitted));
        }

        // The holder is stored so a later call receiving this view as convertView can fetch it.
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Each call returns a new Filter, but the snapshot it fills lives on the adapter, so it is
     * shared across filters.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread after filtering, so swapping the list and notifying here
                // keeps getCount and getView consistent.
                schedules = (ArrayList<schedulefirstlayermodel>) results.values;
                notifyDataSetChanged();
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<schedulefirstlayermodel> FilteredArrList = new ArrayList<schedulefirstlayermodel>();

                // The snapshot is taken only once, so data that schedules held before filtering
                // stays the base for every later query.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<schedulefirstlayermodel>(schedules);
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    // The snapshot list itself is returned, so after clearing the search,
                    // schedules and mOriginalValues refer to the same object.
                    results.values = mOriginalValues;
                } else {
                    // Matching is a case-insensitive substring test: "ma" matches "Main Hall". A
                    // null schedule name never matches.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).getSchedulename();
                        if (data != null && data.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;

                    // Shows a short "No Matches Found" toast whenever a non-empty query matches
                    // nothing.
                    if (results.count == 0) {
                        Toast.makeText(activity.getApplicationContext(), "No Matches Found", Toast.LENGTH_SHORT).show();

                    }
                }
                return results;
            }
        };

    }

    /**
     * Caches row views for reuse through the row's tag, though getView reassigns these fields on
     * every bind.
     */
    private class ViewHolder {

        TextView tv_checklistName, tv_ScheduleName, tv_timeRange, tv_timer, tv_missed, tv_submitted, typeschedule_tv, tv_review, tvValueFlagsub;
        LinearLayout ll_flag_sub, ll_submitted, ll_missed, ll_pending, ll_review;

    }

}
