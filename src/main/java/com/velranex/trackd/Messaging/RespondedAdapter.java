/*
 * Builds list rows for message responses, choosing which views of a row to fill from each Answers
 * item's answer type. The fragment passes the list and one row layout id, and getView reuses or
 * inflates that layout. Number rows get a label, average and total; text and datetime rows get a
 * label, user, time and an attachment icon. Option and date rows get a label and count, and
 * checklist rows get a label, user and time plus a click that opens the linked report. Items with
 * no answer type, or with a type that matches no branch, come back unfilled or as reused.
 */
package com.velranex.trackd.Messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.reports.ReportViewActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class RespondedAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Answers> answers;
	private LayoutInflater inflater;
	/**
	 * Every row uses this one layout, so it must hold the views that the answer types in the list
	 * look up.
	 */
	int layoutResourceId;

	
	Global global;

	public RespondedAdapter(Activity activity, ArrayList<Answers> answers,
			int layoutResourceId) {
		this.activity = activity;
		this.answers = answers;
		this.layoutResourceId = layoutResourceId;
		global = new Global(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows.
		return answers == null ? 0 : answers.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is fetched on the first row and reused for later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled view is filled again in place, so views a branch does not set keep whatever
		// the previous item put there.
		if (convertView == null)
			convertView = inflater.inflate(layoutResourceId, null);

		TextView firstHeader;
		TextView secondHeader;
		TextView thirdHeader;

		TextView firstSubHeader;
		ImageView secondSubHeader;

		final Answers item = answers.get(position);

		if (item.getAnswertype() != null) {

			if (item.getAnswertype().matches(global.answerTypeNumber)) {

				firstHeader = (TextView) convertView
						.findViewById(R.id.firstHeader);
				secondHeader = (TextView) convertView
						.findViewById(R.id.secondHeader);
				thirdHeader = (TextView) convertView
						.findViewById(R.id.thirdHeader);

				firstHeader.setTypeface(global.typeface);
				secondHeader.setTypeface(global.typeface);
				thirdHeader.setTypeface(global.typeface);

				// Locale.US keeps the decimal separator a dot whatever the device settings. "#.##"
				// keeps at most two decimals and drops trailing zeros, so "12.3456" shows as 12.35
				// and "4.0" as 4.
				DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(
						Locale.US);
				DecimalFormat formatter = new DecimalFormat("#.##",
						decimalFormatSymbols);

				firstHeader.setText(item.getLabel());
				// Average and total arrive as strings and must parse as numbers; the fragment
				// fills them with values such as "0" or "3.0".
				secondHeader.setText(formatter.format(Double.parseDouble(item
						.getAverage())));
				thirdHeader.setText(formatter.format(Double.parseDouble(item
						.getTotal())));

			} else if (item.getAnswertype().matches(global.answerTypeDatetime)
					|| item.getAnswertype().matches(global.answerTypeText)) {

				firstHeader = (TextView) convertView
						.findViewById(R.id.firstHeader);
				secondHeader = (TextView) convertView
						.findViewById(R.id.secondHeader);

				firstSubHeader = (TextView) convertView
						.findViewById(R.id.firstSubHeader);
				secondSubHeader = (ImageView) convertView
						.findViewById(R.id.secondSubHeader);

				firstHeader.setText(item.getLabel());
				firstSubHeader.setText(item.getUsername());
				secondHeader.setText(item.getTime());
				// Only attachment strings containing "http" get an icon. The extension is the text
				// after the last dot, so ".../a.PNG" gives "png" and the image icon, while
				// ".../b.pdf" gets the generic file icon.
				if (item.getAttachment() != null
						&& item.getAttachment().contains("http")) {

					String fileExtension = item.getAttachment().substring(
							item.getAttachment().lastIndexOf(".") + 1);
					if (fileExtension.toLowerCase().equals("jpeg")
							|| fileExtension.toLowerCase().equals("jpg")
							|| fileExtension.toLowerCase().equals("png")) {

						secondSubHeader.setVisibility(View.VISIBLE);
						secondSubHeader.setImageDrawable(activity
								.getResources().getDrawable(R.drawable.chatattachment));
					} else {
						secondSubHeader.setVisibility(View.VISIBLE);
						secondSubHeader.setImageDrawable(activity
								.getResources().getDrawable(R.drawable.file));
					}
				} else {

					// Hiding the icon when there is no link also clears one left visible on a
					// recycled row.
					secondSubHeader.setVisibility(View.GONE);

				}

			} else if (item.getAnswertype().matches(
					global.answerTypeMultiSelect)
					|| item.getAnswertype().matches(
							global.answerTypeSingleselect)
							|| item.getAnswertype().matches(
									global.answerTypeDate)) {

				firstHeader = (TextView) convertView
						.findViewById(R.id.firstHeader);
				secondHeader = (TextView) convertView
						.findViewById(R.id.secondHeader);

				firstHeader.setText(item.getLabel());
				// getCount here is the item's count string, not the adapter's own getCount.
				secondHeader.setText(item.getCount());

			} else if (item.getAnswertype().equals(global.answerTypeChecklist)) {
				firstHeader = (TextView) convertView
						.findViewById(R.id.firstHeader);
				secondHeader = (TextView) convertView
						.findViewById(R.id.secondHeader);

				firstSubHeader = (TextView) convertView
						.findViewById(R.id.firstSubHeader);
				secondSubHeader = (ImageView) convertView
						.findViewById(R.id.secondSubHeader);

				firstHeader.setText(item.getLabel());
				firstSubHeader.setText(item.getUsername());
				secondHeader.setText(item.getTime());
				secondSubHeader.setVisibility(View.GONE);

				// The listener sits on the header text, not the row, and captures the final item,
				// so a click opens the report of the item bound at that time.
				firstHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The site id is passed through a static Global field rather than the
						// intent, so it is set before the activity starts.
						Global.siteidfrommultisite=item.getsiteId();
						Intent i = new Intent(activity,
								ReportViewActivity.class);
						i.putExtra("reportId", item.getReporttypeid());
						i.putExtra("schedulename", "");
						i.putExtra("reportname", "Submitted Details");
						activity.startActivity(i);

					}
				});
			}

		}

		return convertView;
	}


}
