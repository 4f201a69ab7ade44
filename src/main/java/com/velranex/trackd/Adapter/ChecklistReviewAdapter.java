package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.R;

import java.util.ArrayList;

/**
 * One row per reviewed checklist: its name, reference id, and the user and time from the Comment.
 */
public class ChecklistReviewAdapter extends BaseAdapter {

	/**
	 * Initialize variables in ChecklistReviewAdapter.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Comment> reviews;
	String type;
	/**
	 * Constructor method with activity and comment list parameters for ChecklistReviewAdapter.
	 * @param activity
	 * @param reviews
	 */
	public ChecklistReviewAdapter(Activity activity, ArrayList<Comment> reviews) {
		this.activity = activity;
		this.reviews = reviews;
		this.type = type;
	}

	/**
	 * getCount() method used to return the items for ChecklistReviewAdapter.
	 */
	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView are then never called, so they need no
		// null check.
		if(reviews == null)
			return 0;
		else
			return reviews.size();
	}
	/**
	 * getItem() method used to retrieve the value at a known position for ChecklistReviewAdapter.
	 */
	@Override
	public Object getItem(int location) {
		return reviews.get(location);
	}
	/**
	 * getItemId() method used to retrieve the item at a known position for ChecklistReviewAdapter.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * View getView(.....) method used to retrieve the view at a known position for ChecklistReviewAdapter.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled rows are reused as they are. All four texts are set again below, so no value
		// from an earlier position remains.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.layout_checklist_comment_row, null);

		TextView tvChecklistName = (TextView) convertView.findViewById(R.id.tvChecklistName);
		TextView tvReportRefId = (TextView) convertView.findViewById(R.id.tvReportRefId);
		TextView tvLatestComment = (TextView) convertView.findViewById(R.id.tvLatestComment);
		TextView tvLatestCommentTime = (TextView) convertView.findViewById(R.id.tvLatestCommentTime);
		Comment review = reviews.get(position);
		tvChecklistName.setText(review.getReportName());
		tvReportRefId.setText(review.getReportRefId());
		tvLatestComment.setText(review.getUser());
		tvLatestCommentTime.setText(review.gettime());

		return convertView;
	}
}
