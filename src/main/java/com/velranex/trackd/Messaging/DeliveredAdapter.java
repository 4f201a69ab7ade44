/*
 * Binds Answers rows into the layout id given by the caller, showing user name and time on
 * alternating white and off-white backgrounds. A separator header is shown on the first row and
 * wherever the isccuser value changes from the previous row; on a change it is labelled with the
 * cc_users string. A tick icon shows read state and is hidden when read is null.
 */
package com.velranex.trackd.Messaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;

public class DeliveredAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Answers> answers;
	private LayoutInflater inflater;
	int layoutResourceId;
	Global global;

	public DeliveredAdapter(Activity activity,ArrayList<Answers> answers, int layoutResourceId) {
		this.activity = activity;
		this.answers = answers;
		// The row layout must contain childLayout, firstHeader, secondHeader, seperator,
		// tickLayout and tick, since getView looks them up by these ids.
		this.layoutResourceId = layoutResourceId;
		global = new Global(activity);
	}


	@Override
	public int getCount() {

		if(answers == null){
			return 0;
		}
		return answers.size();
	}

	@Override
	public Object getItem(int location) {
		return answers.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(layoutResourceId, null);
		final Answers m = answers.get(position);

		LinearLayout childLayout = (LinearLayout) convertView.findViewById(R.id.childLayout);

		// Even positions are white and odd positions #fafafa; the colour is set on every bind
		// because rows are reused.
		if (position % 2 == 0) {
			childLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			childLayout.setBackgroundColor(Color.parseColor("#fafafa"));
		}

		final TextView uName = (TextView) convertView.findViewById(R.id.firstHeader);
		TextView timeDisplay = (TextView) convertView.findViewById(R.id.secondHeader);
		TextView sep = (TextView) convertView.findViewById(R.id.seperator);
		RelativeLayout tickLayout = (RelativeLayout) convertView.findViewById(R.id.tickLayout);
		ImageView tick = (ImageView) convertView.findViewById(R.id.tick);

		uName.setTypeface(global.typeface);
		timeDisplay.setTypeface(global.typeface);
		sep.setTypeface(global.typefacebold);

		uName.setText(m.getUsername());
		timeDisplay.setText(m.getTime());

		// prevAns stays null at position 0, where the failed get(-1) is caught and ignored.
		Answers prevAns = null; try { prevAns = answers.get(position -1);} catch (Exception e){}
		// Example with isccuser values A, A, B: row 0 shows the separator, row 1 hides it because
		// it matches row 0, and row 2 shows it with the cc_users text. Rows with null or empty
		// isccuser never show a separator.
		if (m.getIsccuser() != null && !m.getIsccuser().isEmpty()) {
			if (position == 0) {
				sep.setVisibility(View.VISIBLE);
			} else if (position > 0 && m.getIsccuser().equals(prevAns.getIsccuser())){
				sep.setVisibility(View.GONE);
			} else {
				sep.setVisibility(View.VISIBLE);
				sep.setText(activity.getResources().getString(R.string.cc_users));
			}
		}  else {
			sep.setVisibility(View.GONE);
		}

		// Read of "true" shows the ticked icon and any other non-null value shows un_tick. Null
		// uses INVISIBLE rather than GONE, so the tick's space is still kept in the row.
		if (m.getRead() != null) {
			tickLayout.setVisibility(View.VISIBLE);
			if (m.getRead().matches("true") ) {
				tick.setBackground(activity.getResources().getDrawable(R.drawable.ticked));
			} else {
				tick.setBackground(activity.getResources().getDrawable(R.drawable.un_tick));
			}
		} else {
			tickLayout.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}


}
