/*
 * Shows the locations tied to an ad-hoc schedule slot or to an old draft, and makes the user scan
 * the chosen location's code before a checklist opens. onCreate reads the schedule details from
 * the intent extras, builds locationsmodel rows from the local database, and binds them to the
 * list through the inner adapter. Tapping a row stores selLocCode and locid, then starts
 * BarcodeScannerActivity for a result. onActivityResult hands the scanned code to processLocCode,
 * which opens either the draft screen or the plain checklist screen. With a single location on an
 * old draft, the scanner opens on its own with no tap.
 */
package com.velranex.trackd.Schedules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.locationsmodel;
import com.velranex.trackd.Drafts.NewChecklistDraft;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdhocLocations extends AppCompatActivity {
	/**
	 * All of these are filled from intent extras in onCreate. Any key that is absent stays null
	 * and is forwarded as null to the checklist screen.
	 */
	private String deptId, schName,schId ,reportTypeId, checklistName, locations;
	/**
	 * recordlocation is passed to Global.allowChecklistSubmissionnew before each scan. Reopen is
	 * forwarded only on the non-draft path.
	 */
	String recordlocation,Reopen;
    private Toolbar toolbar;
    private TextView tv_checklistname,tv_secondHeader, tv_menuselected, tv_missedChecklist;
    ImageView imback;
    private RelativeLayout rl_container;
    private ListView lv_locations;
    List<locationsmodel> locationsList;
	AdhocLocationAdapter adapter;
    /**
     * selLocCode and locid are always set together when a location is chosen. processLocCode reads
     * them later, so they must hold the tapped row's values when the scan result comes back.
     */
    String selLocCode;
	/**
	 * Nothing ever assigns this field, so it keeps the int default of 0. The same 0 is passed to
	 * startActivityForResult and matched in onActivityResult.
	 */
	private static int APPSCANQRCODE;
	JSONArray locationsarray = null;

    Global global;
String locid;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adhoc_locations);


		// This must run before the setText calls below, because tv_menuselected is only looked up
		// inside setupToolbar.
		setupToolbar();

        global = new Global(this);

		tv_checklistname= (TextView) findViewById(R.id.tvchecklistname);
		tv_secondHeader = (TextView) findViewById(R.id.secondHeader);
		rl_container  = (RelativeLayout) findViewById(R.id.rl_container);
        lv_locations = (ListView) findViewById(R.id.lvlocations);
        locationsList = new ArrayList<locationsmodel>();

		Bundle bundle = getIntent().getExtras();
		if (bundle.getString("scheduleId") != null) {
			schId = bundle.getString("scheduleId");
		}
		if (bundle.getString("schedulename") != null) {
			schName =bundle.getString("schedulename");
		}
		if (bundle.getString("reportname") != null) {
			checklistName = bundle.getString("reportname");
		}

		if (bundle.getString("reportTypeId") != null) {
			reportTypeId = bundle.getString("reportTypeId");
		}
        if (bundle.getString("deptId") != null) {
            deptId = bundle.getString("deptId");
        }
        // A missing or empty extra becomes the string "false", so the submission check never
        // receives null.
        if(bundle.getString("recordlocation") !=null && ! bundle.getString("recordlocation").isEmpty())
        {
            recordlocation = bundle.getString("recordlocation");

        }else{
            recordlocation = "false";
        }

		Reopen = bundle.getString("reOpen");
		tv_menuselected.setText(String.format(getResources().getString(R.string.selectlocationfor), Global.globalization("location")));
		tv_secondHeader.setText(schName);
        tv_checklistname.setText(checklistName);
        tv_menuselected.setTypeface(global.typeface);
        tv_secondHeader.setTypeface(global.typefacebold);
        tv_checklistname.setTypeface(global.typeface);
		try {
			Boolean isOldDraft = false;
			// For an old draft, the location ids come from the saved draft object. Otherwise they
			// come from the database rows for the given slot.
			if(bundle.containsKey("drafttype") && bundle.getString("drafttype").equals("old")) {
				locations = SupportMethods.extractLocationIdFromObj(bundle.getString("draftobj"));
				isOldDraft = true;
			}else {
				locations = Global.trakdDB.getLocationidsfromSlots(bundle.getString("slotId"));
			}

			// The ids are comma separated, so "12,15" gives two lookups, one per id. List order
			// follows the order of the ids.
			String splitedLocations[] = locations.split(",");
			for (int i = 0; i < splitedLocations.length; i++) {
				HashMap<String, String> location = Global.trakdDB.getLocationInfo(splitedLocations[i]);

				locationsmodel locationObj = new locationsmodel();
				locationObj.setId(location.get("locid"));
				locationObj.setLocname(location.get("locname"));
				locationObj.setLoccode(location.get("loccode"));

				locationsList.add(locationObj);
			}
			// Only an old draft with exactly one location skips the list and goes straight to
			// scanning.
			if (locationsList != null && locationsList.size() == 1 && isOldDraft) {
				// A result of 0 from checkForAutomaticTime shows the time-settings alert instead
				// of going on to scan.
				if (global.checkForAutomaticTime(this) == 0) {
					Global.showTimesettingsAlert(this,this);
				} else {
					if (Global.allowChecklistSubmissionnew(recordlocation,this)) {
						try {

								selLocCode = locationsList.get(0).getLoccode();
								locid =locationsList.get(0).getId();

						} catch (Exception e) {
							e.printStackTrace();
						}
						// On this automatic path, unlike a row tap, the scanner is also given the
						// expected code and the flag to show it.
						Intent i = new Intent(AdhocLocations.this, BarcodeScannerActivity.class);
						i.putExtra("showLocationCode", "true");
						i.putExtra("locationCode", selLocCode);
						startActivityForResult(i, APPSCANQRCODE);
						overridePendingTransition(R.anim.closefrom, R.anim.closeto);
					} else {
						requestPermissionsforLocation();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

        // The adapter holds the same list object, so click positions index directly into
        // locationsList.
        adapter = new AdhocLocationAdapter(AdhocLocations.this, locationsList);
        lv_locations.setAdapter(adapter);

        lv_locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
                // A tap repeats the same two gates as the automatic path: automatic time first,
                // then the submission check. Failing the second asks for coarse location instead
                // of scanning.
                if (global.checkForAutomaticTime(AdhocLocations.this) == 0) {
                    Global.showTimesettingsAlert(AdhocLocations.this,AdhocLocations.this);
                } else {
					if (Global.allowChecklistSubmissionnew(recordlocation,AdhocLocations.this)) {
						try {
							selLocCode = locationsList.get(position).getLoccode();
							locid=locationsList.get(position).getId();

						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent barcodescannerintent = new Intent(AdhocLocations.this, BarcodeScannerActivity.class);

						startActivityForResult(barcodescannerintent, APPSCANQRCODE);
						overridePendingTransition(R.anim.closefrom, R.anim.closeto);
					} else {
						requestPermissionsforLocation();
					}
                }

            }
        });

    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only a RESULT_OK from the scanner is acted on. A cancelled scan leaves the screen as it
		// is.
		if (requestCode == APPSCANQRCODE) {
			if (resultCode == RESULT_OK) {
				String locCode = data.getStringExtra("locCode");

				processLocCode(locCode);
			}
		}
	}
	final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 78;

	/**
	 * Asks only for coarse location. Its outcome arrives in onRequestPermissionsResult under code
	 * 78.
	 */
	public void requestPermissionsforLocation() {
		String[] permissions = {android.Manifest.permission.ACCESS_COARSE_LOCATION};
		requestPermissions(permissions, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// On a grant the method just returns, and the user taps a location again to go on. On a
		// denial, or an empty result array, a toast explains that permission is needed.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length == 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
					// Permission denied.
					Toast.makeText(AdhocLocations.this, "Please allow permissions to submit your checklist.", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * The checklist opens only when the scan matches the location picked before scanning. A null
	 * code or a mismatch shows the location-not-found dialog.
	 */
	public void processLocCode(String locCode) {
		// equals() compares the scanned code with selLocCode exactly, so characters such as '.'
		// are taken literally.
		if (locCode != null && selLocCode != null && locCode.equals(selLocCode)) {

					Intent checkn;

				// The schedule row decides the target screen: the draft screen when its
				// isDraftEnabled value is the string "true", otherwise NewChecklist.
				JSONObject schinfo = Global.trakdDB.getscheduleDeptid(Global.getSiteIdnew(), schId);
				if (schinfo != null && schinfo.has("isDraftEnabled") && "true".equals(schinfo.optString("isDraftEnabled"))) {
					checkn = new Intent(this, NewChecklistDraft.class);
					// A resumed old draft is sent with scheduletype "3" and its saved draft object
					// and id. A fresh draft gets scheduletype "1" and an empty draftId.
					if(getIntent().getExtras().containsKey("drafttype") && getIntent().getExtras().getString("drafttype").equals("old")) {
						checkn.putExtra("drafttype", "old");
						checkn.putExtra("scheduletype", "3");
						checkn.putExtra("reOpen", "false");
						checkn.putExtra("draftobj", getIntent().getExtras().getString("draftobj"));
						checkn.putExtra("draftId", getIntent().getExtras().getString("draftId"));
					}else{
						checkn.putExtra("drafttype", "new");
						checkn.putExtra("draftId", "");
						checkn.putExtra("scheduletype", "1");
						checkn.putExtra("reOpen", "false");
					}
					// Whether the draft may be edited is copied from the schedule's
					// allowEditingDrafts value.
					checkn.putExtra("isEditable", schinfo.optString("allowEditingDrafts"));
				} else {
					checkn = new Intent(this, NewChecklist.class);
					checkn.putExtra("scheduletype", "1");
					checkn.putExtra("reOpen", Reopen);
				}
					// These extras go to both target screens. locationcode is the scanned value,
					// which equals selLocCode at this point.
					checkn.putExtra("scheduleId", schId);
					checkn.putExtra("locationcode", locCode);
					checkn.putExtra("reportTypeId", reportTypeId);
					checkn.putExtra("deptId", deptId);
					checkn.putExtra("locationChecklist", "yes");
					checkn.putExtra("schedulename", schName);
					checkn.putExtra("reportname", checklistName);
					checkn.putExtra("scheduledOn", "");
					checkn.putExtra("locationid", locid);
					startActivity(checkn);
					overridePendingTransition(R.anim.closefrom, R.anim.closeto);

		} else {
			global.errorDialog(
					getResources().getString(R.string.locationnotfound),
					AdhocLocations.this);
		}

	}

		/**
		 * Renders one row per locationsmodel in the list it is given. getItemId returns the
		 * position, so ids match list indices.
		 */
		public class AdhocLocationAdapter extends BaseAdapter {


		private Activity activity;
		private LayoutInflater inflater;
			private List<locationsmodel> locations;

			public AdhocLocationAdapter(Activity activity, List<locationsmodel> locations) {
				this.activity = activity;
				this.locations = locations;
			}

			@Override
			public int getCount() {
				return locations.size();
			}

			@Override
			public Object getItem(int location) {
				return locations.get(location);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Reuses convertView when the ListView supplies one, and inflates the row layout only
			 * when it is null. The inflater is fetched once and kept in the field.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (inflater == null)
					inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (convertView == null)
					convertView = inflater.inflate(
							R.layout.row_schedule_location_list, null);
				// Both typefaces are loaded from assets on every getView call. Only the light face
				// is applied here.
				Typeface tfBold = Typeface.createFromAsset(activity.getAssets(),
						"FaktSoftPro-Bold.ttf");
				Typeface tfLight = Typeface.createFromAsset(activity.getAssets(),
						"FaktSoftPro-Light.ttf");
				TextView tv_locationName;
				ImageView im_tick, im_close;


				tv_locationName = (TextView) convertView
						.findViewById(R.id.locationname);

				tv_locationName.setTypeface(tfLight);

				im_tick = (ImageView) convertView.findViewById(R.id.im_tick);
				im_close = (ImageView) convertView.findViewById(R.id.im_close);

				RelativeLayout tickcloselayout = (RelativeLayout) convertView
						.findViewById(R.id.tick_close_layout);
				// The tick/close area is hidden, so each row shows only the location name.
				tickcloselayout.setVisibility(View.GONE);
				tv_locationName.setText(locations.get(position)
						.getLocname());

				im_close.setVisibility(View.GONE);
				return convertView;
			}
		}

    /**
     * Finds the toolbar and the back controls, and wires the back icon, the back area and the
     * title bar to close the screen.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbaradhoclocs);

        setSupportActionBar(toolbar);
		imback = (ImageView) findViewById(R.id.tvback);
        tv_menuselected = (TextView) findViewById(R.id.menuSelected);
		imback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.closefrom, R.anim.closeto);
			}
		});

		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				// The back area and the title bar pass the two animations in the opposite order to
				// the back icon.
				overridePendingTransition(R.anim.closeto, R.anim.closefrom);
			}
		});
		RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.rellay);
		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.closeto, R.anim.closefrom);
			}
		});
    }

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause report foreground and background state to Global for the whole app.
		Global.setAppStateForeground(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Global.setAppStateBackground(this);
	}
}
