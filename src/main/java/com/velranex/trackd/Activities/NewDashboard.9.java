package com.velranex.trackd.Activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import com.github.clans.fab.FloatingActionMenu;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import cz.msebera.android.httpclient.Header;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDashboard extends AppCompatActivity {
	TextView tverrortabs, tvcommentscount;
	public String dateSel;
	Global global;
	ListView scheduleslistview;
	ArrayList<slotmodel> slotslist;
	ArrayList<slotmodel> workflowList;
	private FloatingActionMenu fab_menu;
	final Handler draftsHandler;
	final Runnable mupdatedrafts;
	SupportMethods suppClass;
	TextView unsyncsymbol;
	LinearLayout maintoolbar;
	CoordinatorLayout cl;
	private PendingIntent pendingIntent;
	private static NfcAdapter mAdapter;
	int tabselected;
	private DashboardReceiver receiver;
	private BroadcastReceiver onDownloadComplete;
	Set<String> deptset;
	StringBuilder deptbuilder;
	boolean isLoadingSchedules;
	private JSONArray submittedArr;
	String currentSiteId;
	private Boolean isGpsOff;

	public void getReportsApi() {
		// The loading text appears only while the list is empty and tab 1 is selected, so a
		// refresh keeps existing rows on screen.
		if (scheduleslistview.getChildCount() == 0) {
			isLoadingSchedules = true;
			if (tabselected == 1) {
				if (scheduleslistview.getChildCount() == 0) {
					tverrortabs.setVisibility(View.VISIBLE);
					tverrortabs.setText("Loading "
							+ Global.globalization("Schedules") + "...");
				}
			}
		}
		JSONObject param = new JSONObject();
		try {
			param.put("siteId", global.getSiteId());
			param.put("apiKey", global.getApikey());
			SimpleDateFormat sdf = new SimpleDateFormat(
					Global.mobtimeFormat5);
			Calendar currDate = Calendar.getInstance();
			currDate.add(Calendar.DAY_OF_MONTH, -1);
			param.put(
					"fromDate",
					Global.getCurrTimeFormat(Global.mobtimeFormat5));
			param.put("toDate",
					Global.getCurrTimeFormat(Global.mobtimeFormat5));
			param.put("prevDay", "true");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		AsyncRequestHandler ashandler = AsyncRequestHandler.getInstance();
		ashandler.makeRequest(param,
				Global.formatLink(Global.newgetReports),
				NewDashboard.this, new RequestListener() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							JSONObject response) {
						String statusStr = response
								.optString("status");
						if (statusStr != null && statusStr
								.matches("1")) {
							if (response.optJSONArray("reports") != null && response.optJSONArray("reports").length() > 0 ) {
								submittedArr = response.optJSONArray("reports");
								// Clears the previous server copy before inserting, so the table
								// holds only the latest response.
								global.trakdDB.deleteserversubmittedreportsnew();
								global.trakdDB.insertServerreports(submittedArr);
								// Caches today's reports under the site id plus the current date,
								// so the failure callbacks can rebuild submittedArr offline. The
								// key changes every day, so an older day's cache is never read
								// back.
								global.appPref.edit().putString((currentSiteId + "reportSubmitted" + global.getCurrTimeFormat(Global.mobtimeFormat5)), ("" + submittedArr)).commit();
							} else {
								global.deleteReportIds();
								global.trakdDB.deleteserversubmittedreportsnew();
								// "1" is the marker for "no reports today". The failure paths read
								// it back as an empty array rather than parsing it as JSON.
								global.appPref.edit().putString((currentSiteId + "reportSubmitted" + global.getCurrTimeFormat(Global.mobtimeFormat5)), ("1")).commit();
							}
						}
						// Runs on every successful HTTP reply, even when status is not "1", so the
						// dashboard is always drawn after this request.
						loadDashboardSlots();
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							JSONObject errorResponse) {
						// On 401 the local records are wiped and the dashboard is not loaded. Any
						// other failure falls back to the cached reports.
						if (statusCode == 401) {
							global.addAnalytics(
									"Logout",
									getApplicationContext(),
									"Get Dashboard Reports Info 401 Unauthorized Credentials",
									"New dashboard");
							global.deleteAllRecords(getApplicationContext());
						}
						else {
							// A missing key defaults to the same "1" marker, so no cache and an
							// empty server list behave alike.
							String submittedString = global.appPref.getString((currentSiteId + "reportSubmitted" + global.getCurrTimeFormat(Global.mobtimeFormat5)), "1");
							// matches("1") needs the whole string to be exactly "1". A cached JSON
							// array always starts with "[", so it never matches.
							if (!submittedString.matches("1")) {
								try {
									submittedArr = new JSONArray(submittedString);
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								submittedArr = new JSONArray();
							}
							loadDashboardSlots();
						}
					}

					@Override
					public void onFailureThrowable(int statusCode,
							Header[] headers,
							String errorResponse,
							Throwable throwable) {
						if (statusCode == 401) {
							global.addAnalytics(
									"Logout",
									getApplicationContext(),
									"Get Dashboard Reports Info 401 Unauthorized Credentials",
									"New dashboard");
							global.deleteAllRecords(getApplicationContext());
						}
						else {
							String submittedString = global.appPref.getString((currentSiteId + "reportSubmitted" + global.getCurrTimeFormat(Global.mobtimeFormat5)), "1");
							if (!submittedString.matches("1")) {
								try {
									submittedArr = new JSONArray(submittedString);
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								submittedArr = new JSONArray();
							}
							loadDashboardSlots();
						}
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Foreground dispatch must be turned off before onPause returns. Leaving it on while the
		// activity is paused makes NfcAdapter throw.
		DisableForeground();
		Global.setAppStateBackground(NewDashboard.this);
	}
	private void DisableForeground() {
		// mAdapter is null on devices without NFC. Both helpers then do nothing.
		if (mAdapter != null) {
			mAdapter.disableForegroundDispatch(this);
		}
	}
	private void EnableForeground() {
		if (mAdapter != null) {
			// Null filters and tech lists send every discovered tag to this activity through
			// pendingIntent.
			mAdapter.enableForegroundDispatch(
					this, pendingIntent, null, null);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the drawer first, then the floating menu, and only then leaves the activity.
		if (Global.mLeftDrawerLayout.isShownMenu()) {
			Global.mLeftDrawerLayout.closeDrawer();
		}
		else if (fab_menu.isOpened()) {
			// Restores full opacity of the toolbar and content before the menu closes.
			maintoolbar.setAlpha(1);
			cl.setAlpha(1);
			fab_menu.close(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws if a receiver was never registered. Both receivers must
		// already be registered on this activity by now.
		unregisterReceiver(receiver);
		unregisterReceiver(onDownloadComplete);
		super.onDestroy();
	}

	void loadViewedDocApi(final String documentId,final String versionId) {
		JSONObject params = new JSONObject();
		try {
			params.put("apiKey", global.getApikey());
			params.put("siteId", global.getSiteId());
			params.put("documentId", documentId);
			params.put("versionId", versionId);
			params.put("duration", 0);
			params.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncRequestHandler asyncrequesthandler = AsyncRequestHandler
				.getInstance();
		asyncrequesthandler.makeRequest(params,
				Global.formatLink(Global.vieweddocument),
				NewDashboard.this, new RequestListener() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							final JSONObject response) {
						String statusStr = response.optString("status");
						if (statusStr != null && statusStr.matches("1")) {
							global.trakdDB.updateDocFile(response.optJSONObject("document"));
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							JSONObject errorResponse) {
						if (statusCode == 401) {
							global.addAnalytics(
									"Logout",
									getApplicationContext(),
									"401 Unauthorized Credentials get documents",
									"Files page");
							global.deleteAllRecords(getApplicationContext());
						}
					}

					@Override
					public void onFailureThrowable(int statusCode,
							Header[] headers,
							String errorResponse,
							Throwable throwable) {
						if (statusCode == 401) {
							global.addAnalytics(
									"Logout",
									getApplicationContext(),
									"401 Unauthorized Credentials get documents",
									"Files page");
							global.deleteAllRecords(getApplicationContext());
						}
					}
				});
	}

	public void requestPermissionsforLocation() {
		// From API 29, background location is a separate permission, so it is requested together
		// with coarse location. Below API 23 no runtime request is needed.
		if (Build.VERSION.SDK_INT >= 29) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 78);
		} else if (Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 78);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Only request code 1 is handled here. Location mode is checked only if fine location
			// is also granted.
			case 1: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
						locationEnabled();
					}
				} else {
					Toast.makeText(
							NewDashboard.this,
							"Location permission required to start/stop shift. Please allow",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	private void locationEnabled() {

		// Getting LocationManager object from System Service LOCATION_SERVICE
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// flag for GPS status
		boolean isGPSEnabled = false;

		try {
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		boolean isNetworkLocationEnabled = false;

		try {
			isNetworkLocationEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// Exceptions leave both flags false, so a provider that cannot be queried counts as off.
		// The prompt appears only when neither GPS nor network location is on.
		if (!isGPSEnabled && !isNetworkLocationEnabled) {
			AlertDialog.Builder alert = new  AlertDialog.Builder(NewDashboard.this)
					.setMessage("Please turn on your location settings to start/stop shift")
					.setPositiveButton("Settings",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Show location settings when the user acknowledges the alert dialog
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel still goes on to checkForLocMandatory, with isGpsOff
									// recording that location stays off.
									isGpsOff = true;
									checkForLocMandatory();
								}
							});
			alert.show();
		} else {
			isGpsOff = false;
			checkForLocMandatory();
		}

	}

	void checkForUnsyncData() {
		ArrayList<HashMap<String, String>> shiftdata = global.trakdDB
				.getShiftData();
		ArrayList<HashMap<String, String>> trackdata = global.trakdDB
				.getUserTrackdata();
		ArrayList<String> mediaData = global.trakdDB.getMedia();
		ArrayList<HashMap<String, String>> issueData = global.trakdDB.getIssueData();
		int checklistofflinedata = global.trakdDB.checklistofflinedata();
		ArrayList<HashMap<String, String>> comment = global.trakdDB.getcomment();
		ArrayList<HashMap<String, String>> issuecomment = global.trakdDB.getissuecomment();
		global.trakdDB.getIssueRead();
		// Any pending row in any local table shows the unsynced marker.
		if (shiftdata.size() > 0 || trackdata.size() > 0 || mediaData.size() > 0 || issueData.size() > 0
				|| checklistofflinedata > 0 || comment.size() > 0 || issuecomment.size()>0) {
			unsyncsymbol.setVisibility(View.VISIBLE);
		} else {
			unsyncsymbol.setVisibility(View.GONE);
		}
	}

	void getDraftList() {
		// Offline, the badge is refreshed from the stored draft count and no request is sent.
		if(!global.isNetworkAvailable())
		{
			updateDraftsNotificationCount();
			return;
		}

		JSONObject params = new JSONObject();
		try {
			params.put("apiKey", global.getApikey());
			params.put("siteId", global.getSiteId());
			params.put("workflows", 1);
			params.put("allworkflows", 0);
			params.put("forDashboard", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncRequestHandler asyncrequesthandler = AsyncRequestHandler
				.getInstance();
		asyncrequesthandler.makeRequest(params,
				Global.formatLink(Global.DraftList),
				NewDashboard.this, new RequestListener() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							final JSONObject response) {
						String statusStr = response.optString("status");
						if (statusStr != null && statusStr.matches("1")) {
							// Local drafts and attendance are cleared on every successful reply,
							// before its contents are checked.
							global.trakdDB.deleteDrafts();
							global.trakdDB.deleteAttendanceData();
							// A missing count is stored as "0" for this site and date, but the
							// text view is left unchanged.
							if (response.has("checklistCommentCount")) {
								global.appPref
										.edit()
										.putString(
												currentSiteId
														+ "checklistCommentCountFromApi"
														+ dateSel,
												response.optString("checklistCommentCount"))
										.commit();
								tvcommentscount
										.setText(response
												.optString("checklistCommentCount"));
							} else {
								global.appPref
										.edit()
										.putString(
												currentSiteId
														+ "checklistCommentCountFromApi"
														+ dateSel,
												"0")
										.commit();
							}
							// A successful draft fetch always lifts the stopUserActions block.
							global.loginPref.edit()
									.putBoolean("stopUserActions", false)
									.commit();
							if (
									(response.optJSONArray("drafts") != null && response.optJSONArray("drafts").length() > 0) ||
											(response.optJSONObject("attendance") != null && response.optJSONObject("attendance").length() > 0)) {

                                if (response.optJSONArray("drafts") != null && response.optJSONArray("drafts").length() > 0 ) {
                                    // The stored count is updated here only for a non-empty list.
                                    // An empty list is handled in the else branch.
                                    global.loginPref.edit().putInt("draftcount", response.optJSONArray("drafts").length()).commit();
                                    updateDraftsNotificationCount();
                                }
								// Database work and slot building run off the main thread. The
								// result reaches the UI through draftsHandler.
								new Thread(new Runnable() {
									public void run() {
										if (response.optJSONArray("drafts") != null && response.optJSONArray("drafts").length() > 0) {
											global.trakdDB.deleteDrafts();
                                            global.trakdDB.insertDraft(response
                                                    .optJSONArray("drafts"));
                                        }
										// Attendance is stored only when it carries a settings
										// object.
										if (response
												.optJSONObject("attendance") != null && response
												.optJSONObject("attendance")
												.length() > 0 && response
												.optJSONObject("attendance")
												.optJSONObject("settings") != null) {
											try {
												if (response.optJSONObject("attendance").optJSONArray("checklists") != null
														&& response.optJSONObject("attendance").optJSONArray("checklists").length() > 0) {
													// Report types for these checklists are deleted and
													// then reinserted, so reruns leave no duplicates.
													global.trakdDB.deleteReportTypeWithReportId(response.optJSONObject("attendance").optJSONArray("checklists"));
													global.trakdDB.insertreporttypesnew(response.optJSONObject("attendance").optJSONArray("checklists"));
												}
												global.trakdDB.insertAttendance(response
														.optJSONObject("attendance"));
												// Old attendance notifications are removed before
												// the weekly alarm is rescheduled from the first
												// slot for today.
												suppClass
														.removeAttendanceNotifications(getApplicationContext());
												global.trakdDB
														.deleteAllAttendanceNotification();
												ArrayList<slotmodel> attendanceslot = global.trakdDB
														.getAttendanceSlots(
																dateSel,
																Global.getCurrentDay(),
																global.getSiteId(), null);
												if (attendanceslot != null
														&& attendanceslot.size() > 0) {
													insertWeeklyAlarmNotification(
															response.optJSONObject("attendance"),
															attendanceslot.get(0));
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										deptSetup();
										slotslist = new ArrayList<slotmodel>();
										slotslist = global.trakdDB
												.getDashboardSlots(
														dateSel,
														global.getSiteId(),
														Global.getCurrentDay(),
														Global.getCurrentWeek(),
														Global.getDateNumber(),
														Global.getCurrentMonth(),
														"" + Global.getCurrTimeinMillisecs(),
														Global.getCurrentHourTimeinsecondsminusonehour(),
														Global.getCurrentHourTimeinsecondsplusonehour(),
														Global.getCurrentTimeinsecondsMinusHour(),
														global.loginPref.getString(
																"userid", ""), ""
																+ deptbuilder,
														Global.getnthday(),
														Global.getStartdaytimeinms(),
														Global.getDateRangeWeek());
										// Drafts for the user's departments go after the scheduled
										// slots, so they appear at the end of the list.
										slotslist
												.addAll(global.trakdDB
														.getDraftslistDashboard(deptset));
										getWorkflowList(response);
										draftsHandler
												.post(mupdatedrafts);
									}
								}).start();
							} else if (response.optJSONArray("drafts").length() == 0) {
								global.loginPref.edit().putInt("draftcount", 0).commit();
								updateDraftsNotificationCount();
								new Thread(new Runnable() {
									@Override
									public void run() {
										deptSetup();
										getWorkflowList(response);
										// The dashboard is reloaded here only when the response
										// produced at least one workflow.
										if (workflowList != null && workflowList.size() > 0) {
											loadDashboardSlots();
										}
									}
								}).start();
							}
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							JSONObject errorResponse) {
						if (statusCode == 401) {
							global.addAnalytics(
									"Logout",
									NewDashboard.this,
									"401 Unauthorized Credentials get draft list",
									"New Dashboard page");
							global.deleteAllRecords(NewDashboard.this);
						}
					}

					@Override
					public void onFailureThrowable(int statusCode,
							Header[] headers,
							String errorResponse,
							Throwable throwable) {
						if (statusCode == 401) {
							global.addAnalytics(
									"Logout",
									NewDashboard.this,
									"401 Unauthorized Credentials get draft list",
									"New Dashboard page");
							global.deleteAllRecords(NewDashboard.this);
						}
					}
				});
	}
}
