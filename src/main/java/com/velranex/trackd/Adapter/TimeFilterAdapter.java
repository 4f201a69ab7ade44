/*
 * Shows a list of time-filter labels, one row per TimeFilter. It reuses the row_name_list layout
 * but fills only its name text, in a fixed dark grey.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velranex.trackd.DataModels.TimeFilter;
import com.velranex.trackd.R;

import java.util.ArrayList;

public class TimeFilterAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<TimeFilter> filter;

    public TimeFilterAdapter(Activity activity, ArrayList<TimeFilter> filter) {
        this.activity = activity;
        this.filter = filter;
    }

    @Override
    public int getCount() {
        // Count, item and id all index the list passed in, so an item's id equals its position.
        return filter.size();
    }

    @Override
    public Object getItem(int location) {
        return filter.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are recycled by the list, so the label text and colour are set on every call to
        // show the current filter.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_name_list, null);

        TextView id = (TextView) convertView.findViewById(R.id.reportid);

        TextView reportname = (TextView) convertView.findViewById(R.id.reportname );

            reportname.setText(filter.get(position).getTimeFilter())   ;



        reportname.setTextColor(Color.parseColor("#4a4a4a"));

        return convertView;
    }
}
