/*
 * Turns a list of messagemodel items into rows of the messagerow layout for the archived messages
 * screen. getView fills the question label, the creator's name looked up through Global.trakdDB, a
 * formatted time and the answered percentage, and picks an icon from the message type. gettime
 * parses the server timestamp and returns one of two mobile formats, depending on whether it
 * matches the current time in mobtimeFormat5.
 */
package com.velranex.trackd.Messaging;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ArchivedAdapter extends BaseAdapter{

	
	private Activity activity;
	/**
	 * The list is held by reference as passed in; a null list yields zero rows rather than an
	 * error.
	 */
	private List<messagemodel> answers;
	private LayoutInflater inflater;
	int layoutResourceId;
	Global global;
	
	
	
	public ArchivedAdapter(Activity activity,List<messagemodel> answers) {
		this.activity = activity;
		this.answers = answers;
		global=new Global(activity);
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

		// The inflater is fetched on the first bind and reused; convertView is reused when the
		// list passes one in, so each text field is written again on every call.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.messagerow, null);
		
		final messagemodel m = answers.get(position);

		TextView prefix = (TextView) convertView.findViewById(R.id.tvprefix);
		TextView msg = (TextView) convertView.findViewById(R.id.tvmsg);
		TextView dept = (TextView) convertView.findViewById(R.id.tvsdept);
		TextView time = (TextView) convertView.findViewById(R.id.tvtime);
		TextView duetime = (TextView) convertView.findViewById(R.id.tvduetime);
		ImageView type = (ImageView) convertView.findViewById(R.id.ivtype);


		msg.setText(m.getLabel());
		// The row shows the creator's name from the local database, not the raw createdby id.
		dept.setText(Global.trakdDB.getUsersname(m.getCreatedby()));
		time.setText(gettime(m.getTime()));
		// Shows the answered percentage string built by ArchivedChats.savemsgs, for example "75%".
		prefix.setText(m.getUsersanswered());

		msg.setTypeface(global.typefacenormal);
		dept.setTypeface(global.typefacenormal);
		time.setTypeface(global.typefacenormal);
		duetime.setTypeface(global.typefacenormal);
		
		// Only these four type strings choose an icon; any other type sets no drawable here.
		if(m.getType().equals("message")){
			type.setImageDrawable(activity.getResources().getDrawable(R.drawable.message));
		}else if(m.getType().equals("task")){
			type.setImageDrawable(activity.getResources().getDrawable(R.drawable.task));
		}else if(m.getType().equals("question")){
			type.setImageDrawable(activity.getResources().getDrawable(R.drawable.question));
		}else if(m.getType().equals("approval")){
			type.setImageDrawable(activity.getResources().getDrawable(R.drawable.approval));
		}

		return convertView;
	}


	/**
	 * Tries svtimeFormat1 first and falls back to svtimeFormat2; if both parses fail the raw
	 * string is returned unchanged. The parsed date is formatted with mobtimeFormat5 and compared
	 * with the current time in that same pattern: on a match the mobtimeFormat2 form is returned,
	 * otherwise the mobtimeFormat12 form.
	 */
	String gettime(String time) {
		// Formatters are built on each call and use the device's default locale and time zone.
		SimpleDateFormat servertimeFormat = new SimpleDateFormat(Global.svtimeFormat2);
		SimpleDateFormat server2timeFormat = new SimpleDateFormat(Global.svtimeFormat1);
		String currtimestring = Global.getCurrTimeFormat(Global.mobtimeFormat5);
		SimpleDateFormat mobretimeFormat = new SimpleDateFormat(Global.mobtimeFormat5);
		SimpleDateFormat mobretimeFormat2 = new SimpleDateFormat(Global.mobtimeFormat2);
		SimpleDateFormat mobretimeFormat3 = new SimpleDateFormat(Global.mobtimeFormat12);
		Date date = null;
		String dateString1 = null;
		try {
			date = server2timeFormat.parse(time);
			dateString1 = mobretimeFormat.format(date);
		} catch (ParseException e1) {
			try {
				date = servertimeFormat.parse(time);
				dateString1 = mobretimeFormat.format(date);
			} catch (ParseException e) {
				return time;
			}
		}

		if(dateString1.equals(currtimestring)){
			return mobretimeFormat2.format(date);
		}else{
			return mobretimeFormat3.format(date);
		}

	}

}
