/*
 * Shows the schedule slots for one location, chosen by the caller through the "Locid" and
 * "Loccode" intent extras, and lets a permitted user open a slot's checklist on a map screen.
 * onCreate loads the slots from the local database into slotlist and posts mUpdateResults, which
 * either shows an empty message or binds FilteredScheduleAdapter over that same list. Each row
 * shows its schedule type, department and a status block: submit, countdown, expired or already
 * submitted. A row click passes the permission check, then the time-window checks, then the
 * repeat-submission check before ChecklistNavigation starts the map activity. The "usertype" login
 * preference drives both the row's submit label and allowUserToSubmit.
 */
package com.velranex.trackd.Schedules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Activities.HmsMapActivity;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.reports.MapsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class SchedulesLocFiltered extends AppCompatActivity {

	FilteredScheduleAdapter adapter;
	/**
	 * Built only in onCreate, and only for user types other than siteadmin and viewer. The
	 * adapter, ViewHolder.loadData and allowUserToSubmit all index it by row position, which holds
	 * because the adapter wraps this very list.
	 */
	ArrayList<slotmodel> slotlist;
	ArrayList<Schedule> list_Schedules;
	ArrayList<Schedule> scheduleList;
	private ProgressBar mLoadingView;

	Toolbar toolbar;
	String locid;
	String loccode;
	TextView title, tverror;
	String dateSel;
	private Global global;

	/**
	 * Created while the activity is constructed, so posted work runs on the main thread's looper.
	 */
	final Handler mHandler = new Handler();
	private ListView lv_schedules;
	/**
	 * Binds the list once onCreate has loaded slotlist. The alpha change hides the progress bar
	 * without changing its layout visibility.
	 */
	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {

			mLoadingView.setAlpha(0);
			if (slotlist.isEmpty()) {
				lv_schedules.setVisibility(View.GONE);
				tverror.setVisibility(View.VISIBLE);

				tverror.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));

			}
			else {
				// This is the same list object, not a copy, so adapter positions match slotlist
				// positions.
				ArrayList<slotmodel> schedulelists = slotlist;
				// Rows whose slot id is in this set take the ticked "2" status and get the
				// repeat-submission handling when clicked.
				Set<String> formattedIDS = Global.getReportIdSet();
				FilteredScheduleAdapter adapter = new FilteredScheduleAdapter(SchedulesLocFiltered.this, schedulelists, formattedIDS);
				lv_schedules.setAdapter(adapter);
				lv_schedules.setVisibility(View.VISIBLE);
				tverror.setVisibility(View.GONE);
			}

		}
	};
	JSONArray submittedArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_schedules_loc_filtered);

		toolbar = findViewById(R.id.toolbar_schedulesfiltered);
		setSupportActionBar(toolbar);

		list_Schedules = new ArrayList<>();

		title = findViewById(R.id.menuSelected);
		title.setText(String.format(getResources().getString(R.string.SubmitChecklist),
				Global.globalization("Checklist")));

		global = new Global(this);
		lv_schedules = findViewById(R.id.lvfilteredschedules);

		tverror = findViewById(R.id.tverror);
		tverror.setText(String.format(getResources().getString(R.string.NoSchedulesatthislocation),
				Global.globalization("Schedules"), Global.globalization("Location")));

		tverror.setTypeface(global.typefacebold);
		tverror.setVisibility(View.GONE);

		mLoadingView = findViewById(R.id.progressBar2);
		title.setTypeface(global.typefacebold);

		// The launching intent must carry extras. Locid filters the slot query, and Loccode is
		// forwarded to the map screen as "locationcode".
		Bundle extras = getIntent().getExtras();
		locid = extras.getString("Locid");
		loccode = extras.getString("Loccode");

		RelativeLayout back = toolbar.findViewById(R.id.rellaylistener);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		dateSel = Global.getCurrTimeFormat(Global.mobtimeFormat5);

		mLoadingView.setAlpha(1);
		dateSel = Global.getCurrTimeFormat(Global.mobtimeFormat5);

		// The key combines the site id with today's formatted date, so each day reads its own
		// entry; the default "1" marks that nothing is stored yet.
		String submittedString = Global.appPref.getString(global.getSiteId() + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1");

		// String.matches uses a regex over the whole string, so this is true only for exactly "1".
		if (!submittedString.matches("1")) {

			try {
				// If parsing fails, the exceptions are only printed and submittedArr stays null.
				submittedArr = new JSONArray(submittedString);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			submittedArr = new JSONArray();

		}

		// These two user types never get slotlist built or the runnable posted; they only see the
		// no-schedules message.
		if (Global.loginPref.getString("usertype", "").equals("siteadmin") || Global.loginPref.getString("usertype", "").equals("viewer")) {
			tverror.setVisibility(View.VISIBLE);
			tverror.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
		} else {
			slotlist = new ArrayList<>();
			// Filters the slots by today's date, the site, several calendar positions of the
			// current time and the location id.
			slotlist = Global.trakdDB.getlocationFilteredSlots(dateSel, global.getSiteId(), Global.getCurrentDay(),
					Global.getCurrentWeek(), Global.getDateNumber(), Global.getCurrentMonth(),
					Global.getCurrTimeinMillisecs() + "", Global.getnthday(), locid, Global.getStartdaytimeinms(),
					Global.getDateRangeWeek());

			// Posting defers the list binding until after onCreate returns, on the main thread.
			mHandler.post(mUpdateResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Global.setAppStateForeground(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Global.setAppStateBackground(this);

	}

	/**
	 * Minutes wrap at 60. For example, 5,400,000 ms gives 1 hr and 90 % 60 = 30 mins, so "01 hrs
	 * 30 mins left".
	 */
	public static String getDiffinHrsandMins(long milliSeconds) {
		long hrs = TimeUnit.MILLISECONDS.toHours(milliSeconds);
		long mins = TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1);
		return String.format("%02d hrs %02d mins left", hrs, mins);
	}

	// The argument is a count of seconds despite its name
	public static String getDiffinHrsandMinsnew(long milliSeconds) {
		// For example, 3725 seconds gives 1 hr and 62 % 60 = 2 mins, so "01 hrs 02 mins left".
		long hrs = TimeUnit.SECONDS.toHours(milliSeconds);
		long mins = TimeUnit.SECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1);
		return String.format("%02d hrs %02d mins left", hrs, mins);
	}

	@Override
	public void onBackPressed() {

		// The activity finishes first, so the left-to-right transition applies to the screen being
		// closed.
		finish();

		overridePendingTransition(R.anim.ltor, R.anim.rtol);
		super.onBackPressed();
	}

	/**
	 * Binds each slot row and routes its click through the permission, time and repeat-submission
	 * checks. formattedid is the report-id set that the runnable passes in.
	 */
	public class FilteredScheduleAdapter extends ArrayAdapter<slotmodel> {

		private LayoutInflater lf;
		private List<ViewHolder> lstHolders;
		private Context context;
		private Handler mHandler = new Handler();
		Set<String> formattedid;

		public FilteredScheduleAdapter(Context context, List<slotmodel> objects, Set<String> formattediss) {
			super(context, 0, objects);
			this.context = context;
			lf = LayoutInflater.from(context);
			lstHolders = new ArrayList<>();
			this.formattedid = formattediss;

			Log.e("formattedIDS", formattediss.toString());

		}

		/**
		 * Rebuilds every visible part of the row on each call, because recycled views keep the
		 * previous row's state.
		 */
		@Override

		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;

			// if row is not reused
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = lf.inflate(R.layout.row_schedule_filtered, parent, false);
				holder.tvSchedule = (TextView) convertView.findViewById(R.id.tv_schedulename);
				holder.tvChecklist = (TextView) convertView.findViewById(R.id.tv_checklistname);
				holder.scheduletypetv = (TextView) convertView.findViewById(R.id.scheduletypetv);

				holder.submitText = (TextView) convertView.findViewById(R.id.submitText);

				holder.icon_submitted = (ImageView) convertView.findViewById(R.id.submitted_tick_icon);
				holder.checklistSubmitStatusLayout = (RelativeLayout) convertView.findViewById(R.id.checklistSubmitStatusLayout);

				holder.loclayout = convertView.findViewById(R.id.loclayout);

				holder.layparent = (LinearLayout) convertView.findViewById(R.id.layparent);

				holder.slottimelayout = (LinearLayout) convertView.findViewById(R.id.slottimelayout);

				holder.department_tv = convertView.findViewById(R.id.department_tv);

				holder.tvtimerange = (TextView) convertView.findViewById(R.id.tvtimeRange);

				convertView.setTag(holder);

			} else {
				// if row is being reused
				holder = (ViewHolder) convertView.getTag();

			}
			// The location block is hidden for every row, since all rows share the one location.
			holder.loclayout.setVisibility(View.GONE);

			Typeface myTypeBold = Typeface.createFromAsset(context.getAssets(), "FaktSoftPro-Bold.ttf");
			Typeface myTypeLight = Typeface.createFromAsset(context.getAssets(), "FaktSoftPro-Light.ttf");

			holder.tvSchedule.setTypeface(myTypeBold);
			holder.tvChecklist.setTypeface(myTypeLight);

			holder.tvtimerange.setTypeface(myTypeBold);

			holder.scheduletypetv.setTypeface(myTypeBold);

			holder.submitText.setTypeface(myTypeBold);

			holder.department_tv.setTypeface(myTypeLight);

			holder.loadData(getItem(position),position);

			// Only the codes "1" to "5" set a label; any other value leaves the text a recycled
			// row already had.
			if (getItem(position).getScheduletype().matches("1")) {
				holder.scheduletypetv.setText(getResources().getString(R.string.daily_schedule));
			} else if (getItem(position).getScheduletype().matches("2")) {

				holder.scheduletypetv.setText(getResources().getString(R.string.weekly_schedule));

			} else if (getItem(position).getScheduletype().matches("3")) {

				holder.scheduletypetv.setText(getResources().getString(R.string.adhoc_schedule));

			} else if (getItem(position).getScheduletype().matches("4")) {

				holder.scheduletypetv.setText(getResources().getString(R.string.monthly_schedule));

			} else if (getItem(position).getScheduletype().matches("5")) {

				holder.scheduletypetv.setText(getResources().getString(R.string.specific_time_schedule));

			}

			holder.department_tv.setText(global.trakdDB.getDepartmentname(getItem(position).getDepartment()));

			// These rules mirror allowUserToSubmit, so a hidden submit label matches a click that
			// will be refused.
			if (global.loginPref.getString("usertype", "").equals("siteadmin") || global.loginPref.getString("usertype", "").equals("viewer")) {
				holder.submitText.setVisibility(View.INVISIBLE);
			}else if (global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {
				HashMap<String, String> currentranking = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
				// The department check is a whole-id match in the stored departments string.
				// Holding all-department access overrides it.
				if (SupportMethods.containsWholeId(currentranking.get("departments").toString(), slotlist.get(position).getDepartment()) || currentranking.get("alldeptaccess").toString().equals("true")) {
					holder.submitText.setVisibility(View.VISIBLE);
				} else {
					holder.submitText.setVisibility(View.INVISIBLE);
				}
			} else if (global.loginPref.getString("usertype", "").equals("fieldviewer")) {
				HashMap<String, String> currentranking = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), global.loginPref.getString("userid", ""));
				if (SupportMethods.containsWholeId(currentranking.get("departments").toString(), slotlist.get(position).getDepartment()) || currentranking.get("alldeptaccess").toString().equals("true")) {
					holder.submitText.setVisibility(View.VISIBLE);
				} else {
					holder.submitText.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.submitText.setVisibility(View.VISIBLE);
			}

			// The listener is set on the whole row and captures position, so the checks below run
			// against that row's slot.
			holder.layparent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!allowUserToSubmit(position)) {
						Toast.makeText(getApplicationContext(), "You don't have permissions to submit this " + Global.globalization("Checklist")+ ". Please contact your Super Admin.", Toast.LENGTH_SHORT).show();
					} else {
						// Schedule type "3" skips the automatic-time and time-window checks and
						// opens the map screen directly.
						if (getItem(position).getScheduletype().equals("3")) {
							final Intent inte;
							if (SupportMethods.isGooglePlayServicesAvailable(getApplicationContext())) {
								inte = new Intent(SchedulesLocFiltered.this, com.velranex.trackd.reports.MapsActivity.class);
							} else {
								inte = new Intent(SchedulesLocFiltered.this, HmsMapActivity.class);
							}
							inte.putExtra("slotmodel", getItem(position));
							inte.putExtra("locationcode", loccode);
							inte.putExtra("type", Global.schedule);
							startActivity(inte);
							overridePendingTransition(R.anim.closefrom, R.anim.closeto);
						} else {
							// A result of 0 shows the time-settings alert instead of evaluating
							// the slot times.
							if (global.checkForAutomaticTime(SchedulesLocFiltered.this) == 0) {
								Global.showTimesettingsAlert(SchedulesLocFiltered.this, SchedulesLocFiltered.this);
							} else {
								int schedulestarttime = Integer.parseInt(getItem(position).getTimeinseconds());
								// Click handling treats a start time equal to the current time as
								// not yet started and shows the remaining time, for example 3600
								// seconds as "01 hrs 00 mins left".
								if (Global.getCurrentTimeinseconds() <= schedulestarttime) {
									Global.ScheduleTimeDialog(SchedulesLocFiltered.this, getItem(position).getTag() + "", getDiffinHrsandMinsnew(schedulestarttime - Global.getCurrentTimeinseconds()));
								} else {
									// "na" means the slot has no later bound, so it never expires
									// here.
									if (!getItem(position).getNextslotseconds().matches("na")) {
										if (Global.getCurrentTimeinseconds() > Integer.parseInt(getItem(position).getNextslotseconds())) {
											Toast.makeText(SchedulesLocFiltered.this, String.format(getResources().getString(R.string.Thischecklisthasexpired),
													Global.globalization("Checklist")), Toast.LENGTH_SHORT)
													.show();
											return;
										}
									}
									handleSchedulesClick(getItem(position));
								}
							}
						}
					}
				}
			});

			return convertView;
		}

		/**
		 * A slot whose id is in formattedid goes through either the restriction alert or a confirm
		 * dialog; any other slot navigates at once. This method itself doesn't navigate on the
		 * restriction path.
		 */
		private void handleSchedulesClick(slotmodel model) {
			if (formattedid.contains(model.getId())) {
				if(SupportMethods.restrictMultipleChecklistSubmission()) {
					SupportMethods.showMultipleChecklistSubmissionAlert(SchedulesLocFiltered.this,false,
							String.format(getResources().getString(R.string.multiplesubmissionstitle)),
							String.format(getResources().getString(R.string.multiplesubmissionsdescription), Global.globalization("Checklist")));
				} else {
					// The dialog can't be dismissed by tapping outside it; only Submit continues
					// to ChecklistNavigation.
					AlertDialog.Builder builder = new AlertDialog.Builder(SchedulesLocFiltered.this);

					builder.setCancelable(false);
					builder.setTitle("Warning!");
					builder.setMessage(String.format(getResources().getString(R.string.Thischecklisthasalreadybeensubmitted), Global.globalization("Checklist"), Global.globalization("Department")));
					builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							ChecklistNavigation(model);
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else {
				ChecklistNavigation(model);
			}
		}

		/**
		 * Chooses the Google map screen when Play services are available, otherwise the HMS one,
		 * and passes the slot, the location code and the schedule type.
		 */
		void ChecklistNavigation(slotmodel model) {
			Intent inte;
			if (SupportMethods.isGooglePlayServicesAvailable(getApplicationContext())) {
				inte = new Intent(SchedulesLocFiltered.this, MapsActivity.class);
			} else {
				inte = new Intent(SchedulesLocFiltered.this, HmsMapActivity.class);
			}
			inte.putExtra("slotmodel", model);
			inte.putExtra("locationcode", loccode);
			inte.putExtra("type", Global.schedule);
			startActivity(inte);
			overridePendingTransition(R.anim.closefrom, R.anim.closeto);
		}

		/**
		 * Caches a row's views, found once when the row is inflated and reused through the view
		 * tag.
		 */
		private class ViewHolder {

			public Schedule mSchedule;
			public Schedule mprevSchedule;
			public TextView tvSchedule, tvChecklist, tvtimerange, tvlocs, scheduletypetv;
			public TextView submitText, department_tv;

			public ImageView icon_submitted;
			public RelativeLayout checklistSubmitStatusLayout;
			public LinearLayout loclayout, layparent, slottimelayout;
			

			public void loadData(slotmodel item, int position) {

				// Adhoc rows have no slot time. Their type label shows only on the first row of a
				// consecutive Adhoc run, so Adhoc slots at positions 2, 3 and 4 show it only at 2.
				if (item.getTag().equals("Adhoc")) {
					slottimelayout.setVisibility(View.GONE);
					// The short-circuit on position 0 keeps the lookup from indexing before the
					// start of the list.
					if (position == 0 || !slotlist.get(position - 1).getTag().equals("Adhoc")) {
						scheduletypetv.setVisibility(View.VISIBLE);
					} else {
						scheduletypetv.setVisibility(View.GONE);
					}
				} else {
					returnTag(item.getTag(), tvtimerange);
					tvtimerange.setVisibility(View.VISIBLE);
					slottimelayout.setVisibility(View.VISIBLE);
					scheduletypetv.setVisibility(View.VISIBLE);
				}

				if (item.getReportname() != null) {
					tvChecklist.setText(item.getReportname());
					tvChecklist.setVisibility(View.VISIBLE);
				} else {
					tvChecklist.setVisibility(View.GONE);
				}

				if (item.getSchedulename() != null) {
					tvSchedule.setText(item.getSchedulename());
					tvSchedule.setVisibility(View.VISIBLE);
				}

				// Adhoc rows always get the enabled submit state, whatever their timing or
				// submission.
				if (item.getTag().equals("Adhoc")) {
					getSubmitChecklistStatus("1", checklistSubmitStatusLayout, submitText,
							icon_submitted, "Submit");
				} else {
					// seconds is the time left before the slot opens. For example, a slot at 36000
					// with the current time at 32400 leaves 3600, shown as "01 hrs 00 mins left".
					int slottime = Integer.parseInt(item.getTimeinseconds());
					int currenttime = Global.getCurrentTimeinseconds();
					int seconds = slottime - currenttime;

					// With a later bound, a time past it shows Expired. Otherwise the slot is open
					// once its start time has been reached.
					if (!item.getNextslotseconds().matches("na")) {
						if (Global.getCurrentTimeinseconds() > Integer.parseInt(item.getNextslotseconds())) {
							getSubmitChecklistStatus("3", checklistSubmitStatusLayout, submitText,
									icon_submitted, "Expired");
						} else {
							if (slottime <= currenttime) {
								getSubmitChecklistStatus("1", checklistSubmitStatusLayout, submitText,
										icon_submitted, "Submit");
							} else {
								getSubmitChecklistStatus("3", checklistSubmitStatusLayout, submitText,
										icon_submitted, getDiffinHrsandMinsnew(seconds));
							}
						}
					} else if (slottime <= currenttime) {
						getSubmitChecklistStatus("1", checklistSubmitStatusLayout, submitText,
								icon_submitted, "Submit");
					} else {
						getSubmitChecklistStatus("3", checklistSubmitStatusLayout, submitText,
								icon_submitted, getDiffinHrsandMinsnew(seconds));
					}

					Log.e("itemgetID", item.getId());

					// Together, the checks below give every non-Adhoc row whose id is in
					// formattedid the ticked "2" state, overriding an Expired or countdown state
					// set above. A "NoLocation" id matches the first check, and any other location
					// id matches the second.
					if (formattedid.contains(item.getId()) && (item.getLocationid().equals("NoLocation") || item.getLocationid().equals("Nolocation")) && !item.getTag().equals("Adhoc")) {
						getSubmitChecklistStatus("2", checklistSubmitStatusLayout, submitText,
								icon_submitted, "Submit");
					}

					if (formattedid.contains(item.getId()) && !item.getLocationid().equals("NoLocation")) {
						getSubmitChecklistStatus("2", checklistSubmitStatusLayout, submitText,
								icon_submitted, "Submit");
					}
					Log.e("itemgetID", item.getId());
					if (formattedid.contains(item.getId()) && (item.getLocationid().equals("NoLocation") || item.getLocationid().equals("Nolocation")) && !item.getTag().equals("Adhoc")) {
						getSubmitChecklistStatus("2", checklistSubmitStatusLayout, submitText,
								icon_submitted, "Submit");
					}

					if (formattedid.contains(item.getId()) && !item.getLocationid().equals("NoLocation")) {
						getSubmitChecklistStatus("2", checklistSubmitStatusLayout, submitText,
								icon_submitted, "Submit");
					}

				}

			}

		}

	}

	/**
	 * Requests coarse location only, tagged with the request code the result handler checks.
	 */
	public void requestPermissionsforLocation() {
		requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
				MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);

	}

	/**
	 * Ties the permission request to its result in onRequestPermissionsResult.
	 */
	final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) {

			// One permission is requested, so success needs exactly one grant. A grant does
			// nothing further here; a denial only shows a toast.
			if (!(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				Toast.makeText(this, "Please allow permissions to submit your checklist.", Toast.LENGTH_SHORT).show();
				return;
			}

		} else {

			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	/**
	 * "1" is an enabled orange submit state, and "2" is an enabled white state with green text and
	 * the tick icon. "3" is a disabled orange state with black text, used for countdowns and
	 * Expired. Any other type leaves the views unchanged.
	 */
	public void getSubmitChecklistStatus(String type, RelativeLayout checklistSubmitStatusLayout, TextView submitText, ImageView icon, String submit) {
		if (type == "1") {
			checklistSubmitStatusLayout.setBackgroundColor(getResources().getColor(R.color.sardarlightorange));
			submitText.setTextColor(getResources().getColor(R.color.pazoOrange));
			submitText.setText(submit);
			icon.setVisibility(View.INVISIBLE);
			checklistSubmitStatusLayout.setEnabled(true);
		} else if (type == "2") {
			checklistSubmitStatusLayout.setBackgroundColor(getResources().getColor(R.color.white));
			submitText.setTextColor(getResources().getColor(R.color.sadardarkgreen));
			submitText.setText(submit);
			icon.setVisibility(View.VISIBLE);
			checklistSubmitStatusLayout.setEnabled(true);
		} else if (type == "3") {
			checklistSubmitStatusLayout.setBackgroundColor(getResources().getColor(R.color.sardarlightorange));
			submitText.setTextColor(getResources().getColor(R.color.zs_color_black));
			icon.setVisibility(View.INVISIBLE);
			submitText.setText(submit);
			checklistSubmitStatusLayout.setEnabled(false);
		}
	}

	/**
	 * Maps the three known tags to localized strings and shows any other tag verbatim.
	 */
	void returnTag(String tag, TextView tvtimerange) {
		if ((tag != null && tag.equals("Today"))) {

			tvtimerange.setText(getResources().getString(R.string.Today));

		} else if (tag.equals("This Month")) {
			tvtimerange.setText(getResources().getString(R.string.ThisMonth));

		} else if (tag.equals("This Week")) {
			tvtimerange.setText(getResources().getString(R.string.Thisweek));

		} else {
			tvtimerange.setText(tag);
		}
	}

	/**
	 * siteadmin and viewer are always refused. siteadminfielduser and fieldviewer pass only with a
	 * whole-id department match or all-department access. Every other user type is allowed.
	 */
	public Boolean allowUserToSubmit(int position) {
		if(Global.loginPref.getString("usertype", "").equals("siteadmin") || Global.loginPref.getString("usertype", "").equals("viewer")) {
			return false; }
		else
		if (Global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {
			HashMap<String, String> currentranking = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
			if(SupportMethods.containsWholeId(currentranking.get("departments").toString(), slotlist.get(position).getDepartment()) || currentranking.get("alldeptaccess").toString().equals("true"))
			{
				return true; }
			else { return false; } }
		else if (Global.loginPref.getString("usertype", "").equals("fieldviewer")) {
			HashMap<String, String> currentranking = global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
			if(SupportMethods.containsWholeId(currentranking.get("departments").toString(), slotlist.get(position).getDepartment()) || currentranking.get("alldeptaccess").toString().equals("true"))
			{
				return true; } else { return false; }
		}
		return true; }
}
