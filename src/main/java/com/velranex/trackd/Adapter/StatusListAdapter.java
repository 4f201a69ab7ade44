package com.velranex.trackd.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velranex.trackd.DataModels.IssueStatus;
import com.velranex.trackd.R;

import java.util.ArrayList;

/**
 * Rows of the change-status dialog of an issue: one status name per row, with its id in the
 * hidden id field, as in DeptListAdapter.
 */
public class StatusListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<IssueStatus> statuses;

	public StatusListAdapter(Context context, ArrayList<IssueStatus> statuses) {
		this.context = context;
		this.statuses = statuses;
	}

	@Override
	public int getCount() {
		return statuses.size();
	}

	@Override
	public Object getItem(int location) {
		return statuses.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = LayoutInflater.from(context);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_name_list, null);
		TextView reportid = (TextView) convertView.findViewById(R.id.reportid);
		TextView reportname = (TextView) convertView.findViewById(R.id.reportname);
		IssueStatus status = statuses.get(position);
		reportid.setText(status.getstatusid());
		reportname.setText(status.getstatusName());
		return convertView;
	}
}
