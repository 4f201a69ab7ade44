/*
 * Shows one schedule's slots for a chosen date, filtered by a dashboard keyword (missed, review,
 * flags, submitted or submittedlate), and acts on the row the user taps. onCreate reads the intent
 * extras and wires the click handlers. Each onResume queries the local database in Loadpagedata
 * and posts mUpdateResults, which binds the adapter or shows an empty message. Tapping a missed
 * slot runs role, department, expiry and location-permission checks, then opens the map screen
 * directly or first starts the barcode scanner; the scan result returns through onActivityResult
 * and processLocCode to openNewChecklist. Under the other keywords a tap opens the submitted
 * report unless it was saved offline.
 */
package com.velranex.trackd.Schedules;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.HmsMapActivity;
import com.velranex.trackd.Adapter.ScheduleSecondLayerAdapterNew;
import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.DataModels.schedulesecondlayermodel;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.TrakdDB;
import com.velranex.trackd.reports.MapsActivity;
import com.velranex.trackd.reports.ReportViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSecondLayerNew extends AppCompatActivity {
	Global global;
	ListView lvLocations;
	ProgressBar mLoadingView;
	/**
	 * deptid stays null when the extra is missing or empty, and every query in Loadpagedata
	 * receives it as is; locid records the tapped slot's location before a scan.
	 */
	String deptid, locid;
	TextView getInfo;
	TextView tvError;
	TextView checklistnametv;
	TextView schedulenametv;
	Toolbar toolbar;
	/**
	 * Location code expected for the tapped slot, set before the scanner starts and compared with
	 * the scanned code in processLocCode.
	 */
	String selLocCode;

	RelativeLayout getInfolayout;
	/**
	 * Never assigned, so it keeps the int default 0 and that is the request code shared by
	 * startActivityForResult and onActivityResult.
	 */
	private static int APPSCANQRCODE;
	private SwipeRefreshLayout srl_layout;
	private String activity;
	private String selDate;
	/**
	 * Chooses both the query in Loadpagedata and the tap behaviour; it defaults to "all" when the
	 * extra is absent.
	 */
	private String keyword;
	private String reportTypeId;
	private String slotid;
	private String checklistname, schedulename;
	private String schId;
	Bundle extras = null;
	/**
	 * Rows from the last query, rebuilt on each resume and read by mUpdateResults.
	 */
	ArrayList<schedulesecondlayermodel> pagelist;
	/**
	 * Row tapped most recently; it must survive the scanner round trip because processLocCode
	 * opens the checklist for it.
	 */
	schedulesecondlayermodel selSchedule;
	JSONArray reports;
	ArrayList<Schedule> list_Schedules = new ArrayList<Schedule>();
	ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
	private ArrayList<HashMap<String, String>> onlineRepDataList;
	private ArrayList<HashMap<String, String>> offlineRepDataList;
	JSONArray submittedArr;
	/**
	 * Created during field initialisation on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	final Handler mHandler = new Handler();;
	RelativeLayout rl_container;
	TextView scheduletypetv;
	String scheduletype;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_second_layer_new);
		global = new Global(ScheduleSecondLayerNew.this);
		getInfolayout = (RelativeLayout) findViewById(R.id.getInfolayout);
		extras = getIntent().getExtras();
		pagelist = new ArrayList<schedulesecondlayermodel>();
		lvLocations = (ListView) findViewById(R.id.lvLocations);
		mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
		scheduletypetv = (TextView) findViewById(R.id.scheduletypetv);
		getInfo = (TextView) findViewById(R.id.getInfo);
		tvError = (TextView) findViewById(R.id.tvError);
		checklistnametv = (TextView) findViewById(R.id.checklistnametv);
		schedulenametv = (TextView) findViewById(R.id.schedulenametv);
		// Both names are only copied into the header views by mUpdateResults.
		schedulename = extras.getString("schedulename");
		checklistname = extras.getString("reportname");
		scheduletypetv.setTypeface(global.typefacebold);
		getInfo.setTypeface(global.typefacebold);
		if (extras.getString("keyword") != null) {
			keyword = extras.getString("keyword");
		} else {
			keyword = "all";
		}

		// selDate drives every date-based query, so without it the screen is closed with a toast.
		if (extras.getString("selDate") != null) {
			selDate = extras.getString("selDate");
		} else {
			finish();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.datenotfound), Toast.LENGTH_SHORT).show();
		}

		// matches needs the whole string to match, so only exactly "1" to "5" pick a label; any
		// other value leaves the layout's default text.
		if (extras.getString("scheduletype") != null && extras.getString("scheduletype").matches("1")) {
			scheduletypetv.setText(getResources().getString(R.string.daily_schedule));
		} else if (extras.getString("scheduletype") != null && extras.getString("scheduletype").matches("2")) {
			scheduletypetv.setText(getResources().getString(R.string.weekly_schedule));
		} else if (extras.getString("scheduletype") != null && extras.getString("scheduletype").matches("3")) {
			scheduletypetv.setText(getResources().getString(R.string.adhoc_schedule));
		} else if (extras.getString("scheduletype") != null && extras.getString("scheduletype").matches("4")) {
			scheduletypetv.setText(getResources().getString(R.string.monthly_schedule));
		} else if (extras.getString("scheduletype") != null && extras.getString("scheduletype").matches("5")) {
			scheduletypetv.setText(getResources().getString(R.string.specific_time_schedule));
		}


		if (extras.getString("deptid") != null && !extras.getString("deptid").isEmpty()) {
			deptid = extras.getString("deptid");
		} else {
			deptid = null;
		}

		// scheduleDash gets one of two Global constants here, replacing its field initialiser.
		if (extras.getString("activity") != null && extras.getString("activity").equals("dashboard")) {
			scheduleDash = Global.ScheduleDashBoard;
		} else {
			scheduleDash = Global.NotScheduleDashBoard;
		}

		// slotId is only read when scheduleId exists; without a schedule id the screen finishes.
		if (extras.getString("scheduleId") != null) {
			slotid = extras.getString("slotId");
			schId = extras.getString("scheduleId");
		} else {
			finish();
		}
		try {


			// Any exception while reading the extra falls back to multisite false.
			if (extras.getString("frommultisite") != null && extras.getString("frommultisite").equals("true")) {
				multisite = true;
			} else {
				multisite = false;
			}
		} catch (Exception e) {
			multisite = false;
		}
		setupToolbar();
		// Opens the schedule details screen for the same schedule id.
		getInfolayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(ScheduleSecondLayerNew.this, Scheduleinfo.class);
				newIntent.putExtra("scheduleId",schId);
				startActivity(newIntent);
			}
		});

		lvLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				try {
					// The row comes from the adapter rather than pagelist, so it matches what is
					// shown.
					selSchedule = (schedulesecondlayermodel) parent.getAdapter().getItem(position);

					String usertype = Global.loginPref.getString("usertype", "");

					// Only missed slots can be started from here; every other keyword goes to the
					// report-view branch.
					if (keyword.equals("missed")) {
						// For daily schedules (type "1") with an expiry time, the slot is refused
						// once the current seconds value passes the parsed expiry, e.g. expiry
						// "64800" and current 65000 gives the expired toast.
						if (selSchedule.getScheduletype().matches("1") && selSchedule.getDailyexpirytime() != null && (Global.getCurrentTimeinseconds() > Integer.parseInt(selSchedule.getDailyexpirytime()))) {
							Toast.makeText(getApplicationContext(), Global.globalization("Checklists") + " has expired", Toast.LENGTH_SHORT).show();
						    return;
						} else if (!Global.getCurrTimeFormat(Global.mobtimeFormat5).equals(selDate)) {
							return;
						}

						// Site admins and viewers may not submit missed checklists, so they get
						// the permission toast.
						if (Global.loginPref.getString("usertype", "").equals("siteadmin") || Global.loginPref.getString("usertype", "").equals("viewer")) {
							if (keyword.equals("missed")) {
								Toast.makeText(getApplicationContext(), "" + "You don't have permissions to submit this " + Global.globalization("checklist") + ". " +
										"Please contact your Super Admin", Toast.LENGTH_SHORT).show();
								return;
							}
						}

						if (Global.loginPref.getString("usertype", "").equals("fieldviewer")) {

							// Departments the current user has permissions for
							HashMap<String, String> currentUserPermDeptsnew = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
							// The slot's department must appear as a whole id in the stored
							// departments text. Access to all departments ("true") bypasses it.
							if (!SupportMethods.containsWholeId(currentUserPermDeptsnew.get("departments").toString(), selSchedule.getDepartment()) && !currentUserPermDeptsnew.get("alldeptaccess").toString().equals("true")) { //true or false

								Toast.makeText(getApplicationContext(), "" + "You don't have permissions to submit this " + Global.globalization("checklist") + ". " +
										"Please contact your Super Admin", Toast.LENGTH_SHORT).show();
								return;

							}

						} else if (Global.loginPref.getString("usertype", "").equals("siteadminfielduser")) {

							HashMap<String, String> currentUserPermDeptsnew = Global.trakdDB.getCurrentUserPermDeptsnew(global.getSiteId(), Global.loginPref.getString("userid", ""));
							// Same whole-id department check as for field viewers, with the extra
							// condition that the keyword is not "submitted".
							if (!SupportMethods.containsWholeId(currentUserPermDeptsnew.get("departments").toString(), selSchedule.getDepartment()) && !currentUserPermDeptsnew.get("alldeptaccess").toString().equals("true") && !keyword.equals("submitted")) { //true or false

								Toast.makeText(getApplicationContext(), "" + "You don't have permissions to submit this " + Global.globalization("checklist") + ". " +
										"Please contact your Super Admin", Toast.LENGTH_SHORT).show();
								return;

							}

						}

							// The next slot time marks the end of this slot; once it is reached
							// the checklist can no longer be started.
							if (checkSlotExpired(selSchedule.getNextslotseconds())) {
								Toast.makeText(getApplicationContext(), Global.globalization("Checklists") + " has expired", Toast.LENGTH_SHORT).show();
								return;
							} else {
								// When location recording is required and not allowed yet, the
								// coarse location permission is requested instead and the user
								// must tap again after granting it.
								if (Global.allowChecklistSubmissionnew(selSchedule.getRecordlocation(), ScheduleSecondLayerNew.this)) {
									// proceed
									// If location not specified - user can start
									// the checklist directly
									if (selSchedule.getLocationid()
											.equals("Nolocation")) {
										// No scan is needed, so the location code passed on is
										// null.
										openNewChecklist(selSchedule, null);
									} else {
										// If location specified - the assigned
										// location has to be scanned first
										selLocCode = Global.trakdDB
												.getLocationInfo(
														selSchedule.getLocationid())
												.get("loccode");
										// The expected location code is looked up before scanning
										// so processLocCode can compare against it.
										locid = selSchedule.getLocationid();
										Intent i = new Intent(
												ScheduleSecondLayerNew.this,
												BarcodeScannerActivity.class);
										// The scanner's result is handled by onActivityResult
										// under the same request code.
										startActivityForResult(i, APPSCANQRCODE);
										overridePendingTransition(
												R.anim.closefrom, R.anim.closeto);
									}
								} else {
									requestPermissionsforLocation();
								}
							}
						} else {

							// Rows under these keywords already have a submitted report, so a tap
							// views it instead of starting a checklist.
							if (keyword.equals("review") || keyword.equals("flags") || keyword.equals("submitted") || keyword.equals("submittedlate")) {
								// If report saved in offline mode show not
								// uploaded to server toast else open the
								// report view
								{
									// Reports saved offline have no server copy to display yet.
									if (selSchedule.getOffline() != null && selSchedule.getOffline().matches("offline")) {
										Toast.makeText(ScheduleSecondLayerNew.this, "Checklist not uploaded to server", Toast.LENGTH_SHORT).show();
									} else {
										Intent i = new Intent(ScheduleSecondLayerNew.this, ReportViewActivity.class);
										// ReportViewActivity receives the submitted report id of
										// the tapped row.
										i.putExtra("reportId", selSchedule.getSubmittedreportid());
										startActivity(i);
										overridePendingTransition(R.anim.closefrom, R.anim.closeto);
									}

								}
							}
						}
					} catch (Exception e) {

					}
				}

		});

	}

	/**
	 * Both fields are written in onCreate; the initial values only hold until then.
	 */
	int scheduleDash = 8;
	boolean multisite = false;

	/**
	 * Returns true when the slot end time is not "na" and is at or before the current seconds
	 * value, e.g. "3600" against a current 4000 gives true; a non-numeric value other than "na"
	 * throws, and the row click handler's catch swallows it.
	 */
	boolean checkSlotExpired(String timeinseconds) {
		if (!timeinseconds.equals("na") && (Integer.parseInt(timeinseconds) <= Global.getCurrentTimeinseconds())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The spinner is shown and the list hidden until mUpdateResults runs, so a stale list is
		// not visible during reload.
		mLoadingView.setAlpha(1);
		lvLocations.setVisibility(View.GONE);
		Global.setAppStateForeground(this);
		// Reloading on every resume refreshes the list after returning from a submitted checklist
		// or a report view.
		Loadpagedata();

	}

	/**
	 * Runs the database query synchronously on the calling thread, then posts the UI update; the
	 * keywords "all" and "pending" match no branch, so pagelist keeps its earlier contents.
	 */
	void Loadpagedata() {

		// Missed slots are computed from the selected date broken into day, week, date number,
		// month, nth day and start-of-day values.
		if (keyword.equals("missed")) {
			pagelist = Global.trakdDB.getMissedslotsSecondlayer(selDate,Global.siteidfrommultisite,
							Global.getCurrentDaySchDash(selDate),
							Global.getCurrentWeekSchDash(selDate),
							Global.getDateNumberSchDash(selDate),
							Global.getSchDashCurrentMonth(selDate),
							"" + Global.getCurrTimeinMillisecsSchdash(selDate),
							Global.getSchDashCurrentTimeinsecondsMinusHour(selDate),
							schId,
							Global.getSchDashgetnthday(selDate),
							Global.getSchDashStartdaytimeinms(selDate),deptid);

		} else if (keyword.equals("review")) {
			// Unlike the missed and submitted queries, this one is also narrowed by slotid.
			pagelist = Global.trakdDB.getReviewpendingslotsSecondlayer(selDate, slotid, schId,Global.siteidfrommultisite,
					Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate, Global.mobtimeFormat5, Global.mobtimeFormat78)),
					Global.getSchDashStartOfmonth(selDate),
					Global.getSchDashDateRangeWeekstart(selDate),deptid,Global.getCurrTimeinMillisecsSchdash(selDate));

		} else if (keyword.equals("flags")) {
			pagelist = Global.trakdDB.getFlagslotsSecondlayer(selDate, slotid, schId,Global.siteidfrommultisite,
					Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate, Global.mobtimeFormat5, Global.mobtimeFormat78)),
					Global.getSchDashStartOfmonth(selDate),
					Global.getSchDashDateRangeWeekstart(selDate),deptid,Global.getCurrTimeinMillisecsSchdash(selDate)

			);
		} else if (keyword.equals("submitted")) {
			// Submitted rows need both the start-of-week and start-of-month values and the week
			// date range.
			pagelist = Global.trakdDB.getSubmittedSecondlayer(selDate,Global.siteidfrommultisite,
					Global.getCurrentDaySchDash(selDate),
					Global.getCurrentWeekSchDash(selDate),
					Global.getDateNumberSchDash(selDate),
					Global.getSchDashCurrentMonth(selDate),
					"" + Global.getCurrTimeinMillisecsSchdash(selDate),
					Global.getSchDashCurrentTimeinsecondsMinusHour(selDate),
					schId,
					Global.getSchDashgetnthday(selDate),
					Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate, Global.mobtimeFormat5, Global.mobtimeFormat78)),
					Global.getSchDashStartOfmonth(selDate),
					Global.getSchDashStartdaytimeinms(selDate),
					Global.getSchDashDateRangeWeekstart(selDate),
					deptid);

		} else if (keyword.equals("submittedlate")) {
			// Late submissions are filtered by slot, schedule and department within the date
			// ranges derived from selDate.
			pagelist = Global.trakdDB.getSubmittedlateslotsSecondlayer(selDate, slotid, schId,Global.siteidfrommultisite,
					Global.getSchDashStartOfWeekDate(Global.convertTimeFormat(selDate, Global.mobtimeFormat5, Global.mobtimeFormat78)),
					Global.getSchDashStartOfmonth(selDate),
					Global.getSchDashDateRangeWeekstart(selDate),
					deptid);
		}
		// Posting defers binding to the next pass of the main message queue instead of updating
		// views inside the query call.
		mHandler.post(mUpdateResults);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with setAppStateForeground in onResume so Global can tell when the app is in the
		// background.
		Global.setAppStateBackground(this);
	}

	/**
	 * Binds pagelist to the screen; an empty list hides the ListView and shows the error text.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			checklistnametv.setText(checklistname);
			schedulenametv.setText(schedulename);
			if (pagelist.isEmpty()) {
				lvLocations.setVisibility(View.GONE);
				tvError.setVisibility(View.VISIBLE);
				// Submitted and review lists get a "no reports submitted" message; the others get
				// the schedules-not-found message.
				if (keyword != null && keyword.matches("submitted") || keyword.matches("review")) {
					tvError.setText(getResources().getString(R.string.noreportssubmitted));
				} else {
					tvError.setText(String.format(getResources().getString(R.string.NoSchedulesFound), Global.globalization("Schedules")));
				}
			} else {
				lvLocations.setVisibility(View.VISIBLE);
				tvError.setVisibility(View.GONE);
				// A new adapter is built on every reload, carrying keyword and selDate so rows can
				// be drawn per mode.
				ScheduleSecondLayerAdapterNew sslan = new ScheduleSecondLayerAdapterNew(ScheduleSecondLayerNew.this, pagelist, keyword, selDate);
				lvLocations.setAdapter(sslan);
			}
			// Alpha 0 hides the spinner without changing its visibility.
			mLoadingView.setAlpha(0);
		}
	};

	/**
	 * Sets the toolbar title for the keyword; a keyword outside these seven leaves the title
	 * unchanged.
	 */
	public void setHelpText() {
		if (keyword != null && keyword.matches("missed")) {
			getSupportActionBar().setTitle(String.format(getResources().getString(R.string.missedChecklists), Global.globalization("Checklists")));
		} else if (keyword != null && keyword.matches("pending")) {
			getSupportActionBar().setTitle(String.format(getResources().getString(R.string.pendingChecklists), Global.globalization("Schedules")));
		} else if (keyword != null && keyword.matches("submitted")) {
			getSupportActionBar().setTitle(String.format(getResources().getString(R.string.submittedChecklists), Global.globalization("Checklists")));
		} else if (keyword != null && keyword.matches("flags")) {
			getSupportActionBar().setTitle(String.format(getResources().getString(R.string.flaggedChecklists), Global.globalization("Checklists")));
		} else if (keyword != null && keyword.matches("review")) {
			getSupportActionBar().setTitle(String.format(getResources().getString(R.string.reviewpendingchecklists), Global.globalization("Checklists")));
		} else if (keyword != null && keyword.matches("submittedlate")) {
			getSupportActionBar().setTitle(String.format(getResources().getString(R.string.submittedlateChecklists), Global.globalization("Checklists")));
		} else if (keyword != null && keyword.matches("all")) {
			getSupportActionBar().setTitle(String.format(getResources().getString(R.string.AllChecklists), Global.globalization("Schedules")));
		}
	}

	/**
	 * setSupportActionBar must run before setHelpText and the getSupportActionBar calls, which
	 * otherwise have no action bar.
	 */
	protected void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setHelpText();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only a successful scan is handled; cancelling the scanner does nothing.
		if (requestCode == APPSCANQRCODE) {
			if (resultCode == ScheduleSecondLayerNew.RESULT_OK) {
				// The scanner returns the scanned code in the "locCode" extra.
				String locCode = data.getStringExtra("locCode");
				processLocCode(locCode);
			}
		}
	}

	public void processLocCode(String locCode) {

		// The checklist opens only when the scanned code equals the code looked up for the tapped
		// slot; a null on either side also leads to the error dialog.
		if (locCode != null && selLocCode != null && locCode.equals(selLocCode)) {

			openNewChecklist(selSchedule, locCode);

		} else {
			// The dialog shows the expected code followed by the scanned one.
			global.errorDialog(String.format(getResources().getString(R.string.Selectedscannedlocationnew), selLocCode, locCode, Global.globalization("location")), ScheduleSecondLayerNew.this);
		}

	}

	/**
	 * Opens the map screen with a slotmodel built from the given row; locCode is null when the
	 * slot has no location.
	 */
	public void openNewChecklist(final schedulesecondlayermodel sch, final String locCode) {
		// When checkForAutomaticTime returns 0, a time settings alert is shown and no checklist is
		// opened.
		if (global.checkForAutomaticTime(ScheduleSecondLayerNew.this) == 0) {
			Global.showTimesettingsAlert(ScheduleSecondLayerNew.this, ScheduleSecondLayerNew.this);
		} else {
			if (global.checkForAutomaticTime(ScheduleSecondLayerNew.this) == 0) {
				Global.showTimesettingsAlert(ScheduleSecondLayerNew.this, ScheduleSecondLayerNew.this);
				return;
			} else {

				// The slotmodel carries the schedule, slot, checklist type, department, names and
				// slot time values to the next screen.
				final slotmodel slot = new slotmodel();
				if (locCode != null) {
					// The location id is looked up again from the scanned code rather than taken
					// from the row.
					String locId = TrakdDB.getInstance(getApplicationContext()).getLocId(locCode);
					slot.setLocationid(locId);
				}
				JSONObject json = null;
				try {
					// recordLocation is read from the stored schedule JSON; if parsing fails, json
					// stays null and the record location is left unset.
					json = new JSONObject(Global.trakdDB.getschedulebyId(sch.getScheduleid()).get("scheduleobj").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (json != null) {
					slot.setRecordLocation(json.optString("recordLocation"));
				}

				slot.setScheduleid(sch.getScheduleid());
				slot.setSlotid(sch.getSlotid());
				slot.setReporttypeid(sch.getReporttypeid());
				slot.setDepartment(sch.getDepartment());

				slot.setSchedulename(sch.getSchedulename());
				slot.setReportname(sch.getReportname());
				// The string concatenation turns the row's time value into the text the slot model
				// stores.
				slot.setTimeinseconds(""+sch.getTimeinseconds());

				// The end time goes along with the slot so the next screen receives the same
				// expiry boundary used here.
				slot.setNextslotseconds(sch.getNextslotseconds());
				Intent i;

				// Google Play services picks MapsActivity; without it HmsMapActivity is used.
				if (SupportMethods.isGooglePlayServicesAvailable(getApplicationContext())) {
					i = new Intent(getApplicationContext(), MapsActivity.class);
				} else {
					i = new Intent(getApplicationContext(), HmsMapActivity.class);
				}

				i.putExtra("slotmodel", slot);
				// The code goes out even when null, which happens for slots without a location.
				i.putExtra("locationcode", locCode);
				SupportMethods.navigateToActivity(i, ScheduleSecondLayerNew.this);
			}
		}
	}

	/**
	 * Formats a remaining duration with whole hours and the leftover minutes, e.g. 5,400,000 ms
	 * gives 1 hour and 90 % 60 = 30 minutes, so "01 hrs 30 mins left".
	 */
	public static String getDiffinHrsandMins(long milliSeconds) {
		return String.format("%02d hrs %02d mins left",
				TimeUnit.MILLISECONDS.toHours(milliSeconds),
				TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1));
	}

	public void requestPermissionsforLocation() {
		final String[] RESOURCES_PERMISSION = new String[]{
				Manifest.permission.ACCESS_COARSE_LOCATION
		};

		// The result arrives in onRequestPermissionsResult under request code 78.
		requestPermissions(RESOURCES_PERMISSION, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
	}

	final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// A grant does nothing here, so the user has to tap the slot again; a refusal or an
			// empty result shows a toast asking for the permission.
			case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length == 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {


				} else {

					Toast.makeText(ScheduleSecondLayerNew.this,
							String.format(getResources().getString(R.string.pleaseallowpermissions), Global.globalization("Checklist")),
							Toast.LENGTH_SHORT).show();
				}
				// Returning here means the superclass only handles request codes other than 78.
				return;
			}

		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
