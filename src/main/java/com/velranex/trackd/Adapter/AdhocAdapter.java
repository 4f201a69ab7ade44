package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;

/**
 * Adapter over a list of Schedule rows using the row_checklist_type layout. Each row gets its
 * typefaces here but no text.
 */
public class AdhocAdapter extends BaseAdapter {

	/**
	 * Initialize variables in AdhocAdapter.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Schedule> reports;

	Global global;
	/**
	 * Constructor method with activity and schedule list parameters for AdhocAdapter.
	 * @param activity
	 * @param reports
	 */
	public AdhocAdapter(Activity activity, ArrayList<Schedule> reports) {
		this.activity = activity;
		this.reports = reports;
		// Global is built once per adapter, so every row reuses its typefaces instead of loading
		// them again.
		global = new Global(activity);
	}
	/**
	 * getCount() method used to return the items for AdhocAdapter.
	 */
	@Override
	public int getCount() {
		// The list is held by reference, so changes the caller makes show up after
		// notifyDataSetChanged().
		return reports.size();
	}
	/**
	 * getItem() method used to retrieve the value at a known position for AdhocAdapter.
	 */
	@Override
	public Object getItem(int location) {
		return reports.get(location);
	}
	/**
	 * getItemId() method used to retrieve the item at a known position for AdhocAdapter.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * View getView(.....) method used to retrieve the view at a known position for AdhocAdapter.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is looked up on the first getView call and kept for later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_checklist_type, null);

		TextView reportname = (TextView) convertView.findViewById(R.id.reportname);
		// This id comes from com.pazoinc.app.R, not from this package's R class.
		TextView tv_schedulename = (TextView) convertView.findViewById(com.pazoinc.app.R.id.tv_schedulename);
		TextView locationcount = (TextView) convertView.findViewById(R.id.locationcount);

		reportname.setTypeface(global.typefacebold);
		locationcount.setTypeface(global.typeface);
		tv_schedulename.setTypeface(global.typeface);

		Schedule rl = reports.get(position);

		return convertView;
	}
}
