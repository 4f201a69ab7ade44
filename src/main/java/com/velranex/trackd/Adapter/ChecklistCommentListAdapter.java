/*
 * Feeds a chat-style list of checklist comments, one row per Comment. getView groups rows by date,
 * showing a header above the first row and wherever a row's group date differs from the row before
 * it. It then aligns the bubble by sender and shows either the text or an image that Picasso loads
 * from a URL or a local file. The comment list is the caller's own object, held by reference, and
 * updateReceiptsList refills it in place.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.File;
import java.util.ArrayList;

public class ChecklistCommentListAdapter extends BaseAdapter {

	/**
	 * Initialize variables in ChecklistCommentListAdapter.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Comment> comments;
	Global global;
	/**
	 * Path of the last offline image loaded; every offline row overwrites it.
	 */
	String imagelocUri;
	/**
	 * Constructor method with activity and comment list parameters for ChecklistCommentListAdapter.
	 * @param activity
	 * @param comments
	 */
	public ChecklistCommentListAdapter(Activity activity, ArrayList<Comment> comments) {
		this.activity = activity;
		this.comments = comments;
		global = new Global(activity);
	}
	/**
	 * getCount() method used to return the items for ChecklistCommentListAdapter.
	 */
	@Override
	public int getCount() {
		return comments.size();
	}
	/**
	 * getItem() method used to retrieve the value at a known position for ChecklistCommentListAdapter.
	 */
	@Override
	public Object getItem(int location) {
		return comments.get(location);
	}
	/**
	 * getItemId() method used to retrieve the item at a known position for ChecklistCommentListAdapter.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * updateReceiptsList() method used to replace the comments with a new list and refresh ChecklistCommentListAdapter.
	 * @param viewIssues
	 */
	public void updateReceiptsList(ArrayList<Comment> viewIssues) {
		// The new list must be a different object from the held one, because clearing first would
		// otherwise empty both before addAll copies anything. The held list is the caller's, so
		// the caller's list changes too.
		comments.clear();
		comments.addAll(viewIssues);
		this.notifyDataSetChanged();
	}
	/**
	 * View getView(.....) method used to retrieve the view at a known position for ChecklistCommentListAdapter.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is created once, on first use. A recycled convertView is reused as it is,
		// so header visibility and bubble gravity are set again below for every row.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_checklist_comment, null);

		TextView user = (TextView) convertView.findViewById(R.id.user);
		TextView comment = (TextView) convertView.findViewById(R.id.comment);
		LinearLayout commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
		LinearLayout imageLayout = (LinearLayout) convertView.findViewById(R.id.imageLayout);
		LinearLayout layoutDirection = (LinearLayout) convertView.findViewById(R.id.layoutDirection);
		ImageView photo1 = (ImageView) convertView.findViewById(R.id.photo1);
		TextView commenttime = (TextView) convertView.findViewById(R.id.commenttime);
		TextView imagetime = (TextView) convertView.findViewById(R.id.imagetime);
		TextView sectiondate = (TextView) convertView.findViewById(R.id.sectiondate);
		final ProgressBar view = (ProgressBar) convertView.findViewById(R.id.mLoadingView);
		user.setTypeface(global.typeface);
		comment.setTypeface(global.typeface);
		commenttime.setTypeface(global.typeface);
		imagetime.setTypeface(global.typeface);
		sectiondate.setTypeface(global.typeface);
		Comment rl = comments.get(position);

		// Hidden by default; only the branches below show it.
		sectiondate.setVisibility(View.GONE);
		if(comments.size() == 0){
			sectiondate.setVisibility(View.VISIBLE);
			sectiondate.setText(activity.getResources().getString(R.string.today));

		}else {
			int prevpos = position - 1;
			// The first row always gets a header.
			if (prevpos == -1) {
				sectiondate.setVisibility(View.VISIBLE);
				// String.matches treats its argument as a regular expression, so this is a full
				// regex match against today's date in mobtimeFormat5. When it matches, the header
				// reads "today" instead of the date text.
				if (rl.getgroupdate().matches(
						global.getCurrTimeFormat(global.mobtimeFormat5))) {
					sectiondate.setText(activity.getResources().getString(R.string.today));
				} else {
					sectiondate.setText(rl.getgroupdate());

				}
			} else {
				Comment prev = comments.get(prevpos);
				// Consecutive rows with the same group date share one header; with group dates A,
				// A, B, headers appear only at positions 0 and 2.
				if (rl.getgroupdate().matches(prev.getgroupdate())) {
					sectiondate.setVisibility(View.GONE);
				} else {
					sectiondate.setVisibility(View.VISIBLE);
					if (rl.getgroupdate().matches(
							global.getCurrTimeFormat(global.mobtimeFormat5))) {
						sectiondate.setText(activity.getResources().getString(R.string.today));
					} else {
						sectiondate.setText(rl.getgroupdate());
					}
				}
			}
		}
		// Gravity is written into the view's existing params object, so own messages sit on the
		// right and other users' messages on the left.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutDirection.getLayoutParams();
		commenttime.setText(rl.gettime());
		imagetime.setText(rl.gettime());

		// Own messages hide the sender name and use the own-message background; messages from
		// others show the sender's name.
		if(rl.getUserType().matches("me")){
			params.gravity = Gravity.RIGHT;
			user.setText(activity.getResources().getString(R.string.me));
			user.setVisibility(View.GONE);
			commentLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
			imageLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
		}else{
			params.gravity = Gravity.LEFT;
			user.setText(rl.getName());
			user.setVisibility(View.VISIBLE);
			commentLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners));
			imageLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners));
		}

		// The type picks the bubble: "string" shows the text bubble, while "img" and "offline"
		// show the image bubble.
		if(rl.getType().matches("string")){
			comment.setText(rl.getComment());
			commentLayout.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.GONE);
		}else if(rl.getType().matches("img")) {
			commentLayout.setVisibility(View.GONE);
			imageLayout.setVisibility(View.VISIBLE);
			// The spinner shows while Picasso loads and is hidden in both callbacks, so a failed
			// load does not leave it spinning.
			view.setVisibility(View.VISIBLE);
			Picasso.with(activity).load(rl.getImgurl()).fit().into(photo1, new Callback() {
				@Override
				public void onSuccess() {
					view.setVisibility(View.GONE);
				}
				@Override
				public void onError() {
					view.setVisibility(View.GONE);
				}
			});
		}else if(rl.getType().matches("offline")) {
			commentLayout.setVisibility(View.GONE);
			imageLayout.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			// An offline comment carries a local Uri, and its path is opened as a File instead of
			// being fetched as a URL.
			imagelocUri = rl.getOfflineUri().getPath();
			File imagefile = new File(imagelocUri);
			Picasso.with(activity).load(imagefile).fit().into(photo1, new Callback() {
				@Override
				public void onSuccess() {
					view.setVisibility(View.GONE);
				}
				@Override
				public void onError() {
					view.setVisibility(View.GONE);
				}
			});
		}
		return convertView;
	}
}
