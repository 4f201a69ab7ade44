package com.velranex.trackd.reports;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velranex.trackd.Checklist.NewChecklist;
import com.velranex.trackd.DataModels.draftmodel;
import com.velranex.trackd.DataModels.slotmodel;
import com.velranex.trackd.Drafts.NewChecklistDraft;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.AdhocLocations;
import com.velranex.trackd.Schedules.ScheduleLocations;
import com.velranex.trackd.Services.LocationTracker;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.SupportMethodsKotlin;
import com.velranex.trackd.Support.Utills;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The screen every schedule, draft and attendance row passes through. It takes the current
 * position (LocationTracker stores it in the "Traking" preferences, which the checklist screens
 * read when they submit), shows it on the map, and Proceed forwards the row to the screen that
 * fills it: the location list for slots bound to locations, or the checklist or draft screen.
 * Extras: "slotmodel" or "draftmodel" or "attendanceModel", optional "locationcode" (already
 * scanned by the caller), "type" (Global.schedule / Global.draft), and from the attendance
 * notification "isAttendanceFromNotification" with "attendanceScheduleId".
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, OnLocationDetectectionListener {

    private static final int LOCATION_PERMISSION_REQUEST = 1;

    Global global;
    GoogleMap mMap;
    Location currentLocation;
    slotmodel slot, attendanceSlot;
    draftmodel draft;
    String locationcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        global = new Global(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            slot = (slotmodel) extras.getSerializable("slotmodel");
            draft = (draftmodel) extras.getSerializable("draftmodel");
            attendanceSlot = (slotmodel) extras.getSerializable("attendanceModel");
            locationcode = extras.getString("locationcode");
            // The weekly attendance notification only carries the attendance id, so its slot is
            // looked up for today.
            if (attendanceSlot == null && "true".equals(extras.getString("isAttendanceFromNotification"))) {
                ArrayList<slotmodel> slots = Global.trakdDB.getAttendanceSlots(Global.getCurrTimeFormat(Global.mobtimeFormat5),
                        Global.getCurrentDay(), global.getSiteId(), extras.getString("attendanceScheduleId"));
                if (slots != null && slots.size() > 0) {
                    attendanceSlot = slots.get(0);
                }
            }
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        findViewById(R.id.proceedLayout).setVisibility(View.VISIBLE);
        Button proceed = (Button) findViewById(R.id.proceed);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed();
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocating();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    void startLocating() {
        new LocationTracker(this, this).startLocating();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocating();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        showPosition();
    }

    /**
     * LocationTracker may call this from its fallback timer thread, so the map is touched on the
     * UI thread only.
     */
    @Override
    public void onLocationDetected(final Location location) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentLocation = location;
                showPosition();
            }
        });
    }

    void showPosition() {
        if (mMap != null && currentLocation != null) {
            LatLng position = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            mMap.addMarker(new MarkerOptions().position(position));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f));
        }
    }

    void proceed() {
        Intent intent = null;
        if (attendanceSlot != null) {
            intent = attendanceIntent(attendanceSlot);
        } else if (draft != null) {
            intent = draftIntent(draft);
        } else if (slot != null) {
            intent = scheduleIntent(slot);
        }
        if (intent != null) {
            Global.goingToAttachment = false;
            startActivity(intent);
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            finish();
        }
    }

    /**
     * An attendance row opens its check-in or check-out checklist (the report type the row's
     * availability gave). The attendance settings' id takes the place of the schedule id, and
     * "attendanceType" (1 check-in, 2 check-out) tells the checklist screen to send the answers as
     * attendance (SupportMethodsKotlin.createAttendanceRequestQbject) when it is submitted.
     */
    Intent attendanceIntent(slotmodel slot) {
        Intent intent = new Intent(this, NewChecklist.class);
        ArrayList<String> depts = new SupportMethodsKotlin().getCommonDeptIds(SupportMethods.convertStringToArrayList(slot.getAttendanceDeptIds()), false);
        intent.putExtra("scheduleId", slot.getAttendanceScheduleId());
        intent.putExtra("reportTypeId", slot.getAttendanceReportId());
        intent.putExtra("deptId", depts.size() > 0 ? depts.get(0) : "");
        intent.putExtra("schedulename", slot.getAttendanceName());
        intent.putExtra("reportname", Global.trakdDB.getreportobj(slot.getAttendanceReportId()).optString("name"));
        intent.putExtra("reOpen", "false");
        intent.putExtra("isTwelveAM", "false");
        intent.putExtra("attendanceType", slot.getAttendanceType());
        return intent;
    }

    /**
     * A slot whose location was already scanned, or that has no location, opens the checklist.
     * A slot bound to locations goes to the location list first, where the code is scanned: ad hoc
     * schedules (type "3") to AdhocLocations, the others to ScheduleLocations.
     */
    Intent scheduleIntent(slotmodel slot) {
        if (locationcode != null) {
            return checklistIntent(slot, locationcode, Global.trakdDB.getLocId(locationcode));
        }
        String locationids = slot.getLocationid();
        if (locationids == null) {
            locationids = Global.trakdDB.getLocationidsfromSlots(slot.getSlotid());
        }
        if (locationids == null || locationids.isEmpty() || locationids.equals("Nolocation")) {
            return checklistIntent(slot, null, null);
        }
        Intent intent;
        if ("3".equals(slot.getScheduletype())) {
            intent = new Intent(this, AdhocLocations.class);
            intent.putExtra("scheduleId", slot.getScheduleid());
            intent.putExtra("slotId", slot.getSlotid());
            intent.putExtra("schedulename", slot.getSchedulename());
            intent.putExtra("reportname", slot.getReportname());
            intent.putExtra("reportTypeId", slot.getReporttypeid());
            intent.putExtra("deptId", slot.getDepartment());
            intent.putExtra("recordlocation", slot.getRecordLocation());
            intent.putExtra("reOpen", slot.getReopen());
        } else {
            Utills.slotWithLocations = slot;
            intent = new Intent(this, ScheduleLocations.class);
            intent.putExtra("showsubmit", "true");
            intent.putExtra("isTwelveAM", slot.isTwelveamchecklist() ? "true" : "false");
        }
        return intent;
    }

    /**
     * The draft screen is used when the schedule has drafts enabled, the plain checklist screen
     * otherwise; both get the extras NewChecklistDraft reads.
     */
    Intent checklistIntent(slotmodel slot, String locCode, String locId) {
        Intent intent;
        JSONObject schinfo = Global.trakdDB.getscheduleDeptid(Global.getSiteIdnew(), slot.getScheduleid());
        if (schinfo != null && "true".equals(schinfo.optString("isDraftEnabled"))) {
            intent = new Intent(this, NewChecklistDraft.class);
            intent.putExtra("drafttype", "new");
            intent.putExtra("draftId", "");
            intent.putExtra("isEditable", schinfo.optString("allowEditingDrafts"));
        } else {
            intent = new Intent(this, NewChecklist.class);
        }
        intent.putExtra("scheduleId", slot.getScheduleid());
        intent.putExtra("slotId", slot.getSlotid());
        intent.putExtra("reportTypeId", slot.getReporttypeid());
        intent.putExtra("deptId", slot.getDepartment());
        intent.putExtra("schedulename", slot.getSchedulename());
        intent.putExtra("reportname", slot.getReportname());
        intent.putExtra("reOpen", slot.getReopen());
        String isTwelveAM = slot.isTwelveamchecklist() ? "true" : "false";
        intent.putExtra("isTwelveAM", isTwelveAM);
        // Same rule as ScheduleLocations: a slot time of "0" has no fixed time.
        String timeinseconds = slot.getTimeinseconds();
        if (timeinseconds == null || timeinseconds.equals("0")) {
            intent.putExtra("scheduledOn", "anytime");
        } else if (isTwelveAM.equals("true")) {
            intent.putExtra("scheduledOn", "" + Global.getPrevDayScheduledOn(timeinseconds));
        } else {
            intent.putExtra("scheduledOn", "" + Global.getScheduledOn(timeinseconds));
        }
        if (locCode != null) {
            intent.putExtra("locationcode", locCode);
            intent.putExtra("locationid", locId);
            intent.putExtra("locationChecklist", "yes");
        }
        return intent;
    }

    /**
     * A saved draft reopens as drafttype "old", the way Splash opens a draft link. A draft saved
     * with a location goes through AdhocLocations, which scans that location before opening it.
     */
    Intent draftIntent(draftmodel draft) {
        JSONObject draftobj = new JSONObject();
        try {
            draftobj = new JSONObject(draft.getDraftobj());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject scheduleinfo = Global.trakdDB.getscheduleDetailsInfo(draft.getScheduleid());
        if (scheduleinfo == null || !scheduleinfo.has("_id")) {
            global.errorDialog("Unable to get ScheduleInfo.Please contact your Super Admin", this);
            return null;
        }
        Intent intent;
        if (!SupportMethods.extractLocationIdFromObj(draft.getDraftobj()).isEmpty()) {
            intent = new Intent(this, AdhocLocations.class);
            intent.putExtra("schedulename", scheduleinfo.optString("name"));
            intent.putExtra("reportname", draft.getChecklistname());
            intent.putExtra("recordlocation", scheduleinfo.optString("recordLocation"));
        } else {
            intent = new Intent(this, NewChecklistDraft.class);
            intent.putExtra("scheduletype", "3");
            intent.putExtra("scheduledOn", "");
            intent.putExtra("isEditable", scheduleinfo.optString("allowEditingDrafts"));
        }
        intent.putExtra("drafttype", "old");
        intent.putExtra("scheduleId", draft.getScheduleid());
        intent.putExtra("reportTypeId", draftobj.optString("reportTypeId", scheduleinfo.optString("reportTypeId")));
        intent.putExtra("deptId", draft.getDepartmentid());
        intent.putExtra("reOpen", "false");
        intent.putExtra("draftobj", draft.getDraftobj());
        intent.putExtra("draftId", draftobj.optString("_id"));
        return intent;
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
}
