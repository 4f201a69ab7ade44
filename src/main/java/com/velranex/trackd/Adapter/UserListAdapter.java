/*
 * Lists users and filters them by name. The list that getCount, getItem and getView read is a
 * static field, and the constructor points both it and originaldropdownList at the list passed in.
 * performFiltering builds copies of the matching users, and publishResults swaps them into the
 * static field while originaldropdownList keeps the full set. An empty or null constraint restores
 * the full list. Because the field is static, each newly constructed UserListAdapter replaces the
 * list every instance reads.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Users;
import com.velranex.trackd.R;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter implements Filterable {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Shared by every instance and replaced by each constructor call and each published filter
     * result.
     */
    public static ArrayList<Users> users;
    private ArrayList<Users> originaldropdownList;
    private ValueFilter valueFilter;

    public UserListAdapter(Activity activity, ArrayList<Users> users) {
        this.activity = activity;
        UserListAdapter.users = users;
        this.originaldropdownList = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int location) {
        return users.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_name_list, null);
        }

        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Bold.ttf");
        Typeface light = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Light.ttf");

        TextView id = (TextView) convertView.findViewById(R.id.reportid);

        TextView reportname = (TextView) convertView.findViewById(R.id
                .reportname );

        Users userDetails = users.get(position);
        id.setText(userDetails.getuserid());

        reportname.setText(userDetails.getuserName());

        // The current user ("yes") is drawn bold black and others ("no") light grey. Any other
        // value leaves the colour and typeface of the recycled row.
        if (userDetails.getcurrentuser().matches("yes")) {
            reportname.setTextColor(Color.parseColor("#000000"));

            reportname.setTypeface(bold);
        } else if (userDetails.getcurrentuser().matches("no")) {
            reportname.setTextColor(Color.parseColor("#4a4a4a"));

            reportname.setTypeface(light);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A single filter instance is created on the first request and reused.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Users> filterList = new ArrayList<Users>();

            // Case-insensitive substring match on the user name; for example, "an" matches "Dana"
            // and "ANNA". Each match is copied with its name, id and current-user flag.
            if (constraint != null && constraint.length() > 0) {

                for (int i = 0; i < originaldropdownList.size(); i++) {

                    if ((originaldropdownList.get(i).getuserName().toLowerCase())
                            .contains(constraint.toString().toLowerCase()))
                    {


                        Users filteredGrpList = new Users();


                        filteredGrpList.setuserName(originaldropdownList.get(i).getuserName());

                        filteredGrpList.setuserid(originaldropdownList.get(i).getuserid());
                        filteredGrpList.setCurrentuser(originaldropdownList.get(i).getcurrentuser());
                        filterList.add(filteredGrpList);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;


            }
            else {
                // The original list itself is returned, not a copy, so clearing the search shows
                // the full set again.
                results.count = originaldropdownList.size();
                results.values = originaldropdownList;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Replaces the static list with the filter's result; notifyDataSetChanged then redraws
            // the rows from it.
            users = (ArrayList<Users>) results.values;
            notifyDataSetChanged();

        }


    }
}
