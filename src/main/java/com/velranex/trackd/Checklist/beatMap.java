/*
 * Shows a map with a red marker at the report location and a green one at the tag location, both
 * taken as JSON strings from the "reportLoc" and "tagLoc" extras. onCreate attaches a map fragment
 * if none exists, requests the map and parses both coordinates. onMapReady then calls setMapMarker
 * only when both were parsed. setMapMarker turns off zoom and scroll and, once the map has loaded,
 * moves the camera to fit both points. Foreground and background state goes to Global on resume
 * and pause.
 */
package com.velranex.trackd.Checklist;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class beatMap extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Tag used to find an existing map fragment, such as one restored after the activity is
     * recreated, so a second one is not added.
     */
    private static final String MAP_FRAGMENT_TAG = "map";
    String tagCoordStr = null;
    String repCoordStr = null;
    Global global;
    LatLng reportLatLng = null;
    LatLng tagLatLng = null;
    static GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beat_map);
        global = new Global(this);
        Bundle bundle = getIntent().getExtras();
            tagCoordStr = bundle.getString("tagLoc");
            repCoordStr = bundle.getString("reportLoc");
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().
                findFragmentByTag(MAP_FRAGMENT_TAG);

        // We only create a fragment if it doesn't already exist.
        if (supportMapFragment == null) {
            // To programmatically add the map, we first create a SupportMapFragment.
            supportMapFragment = SupportMapFragment.newInstance();

            // Then we add it using a FragmentTransaction.
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            // android.R.id.content is the activity's content root, so the map is added there and
            // not into a view of activity_beat_map.
            fragmentTransaction.add(android.R.id.content, supportMapFragment,
                    MAP_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }

        // onMapReady is delivered on the main thread, so it cannot run until this onCreate
        // returns. By then the coordinates below have been parsed.
        supportMapFragment.getMapAsync(this);

        // Both extras are needed. If either is missing, the LatLng fields stay null and onMapReady
        // adds nothing.
        if(tagCoordStr != null && repCoordStr != null) {  //Check for both coordinates
            JSONObject reportJSON = null;
            JSONObject tagJSON = null;
            try {
                reportJSON = new JSONObject(repCoordStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tagJSON = new JSONObject(tagCoordStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each JSON needs "lat" and "long" in a form parseDouble accepts. For example,
            // {"lat":"12.5","long":"77.1"} gives LatLng(12.5, 77.1); numeric values also work
            // because optString returns their text.
            reportLatLng = new LatLng(Double.parseDouble(reportJSON.optString("lat")), Double.parseDouble(reportJSON.optString("long")));
            tagLatLng = new LatLng(Double.parseDouble(tagJSON.optString("lat")), Double.parseDouble(tagJSON.optString("long")));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    /**
     * Configure the Map
     * * Add markers for the report and tag coordinates
     * * Fit the camera to both markers once the map has loaded
     */

    public void setMapMarker(LatLng replatLng, LatLng taglatLng, final GoogleMap googleMap) {

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // With zoom and scroll gestures off, the user cannot pan or zoom away from the fitted
        // bounds.
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.setMyLocationEnabled(false);
        googleMap.addMarker(new MarkerOptions().position(replatLng).icon(BitmapDescriptorFactory.defaultMarker(
                BitmapDescriptorFactory.HUE_RED)).title("Report Location"));
        Marker m = googleMap.addMarker(new MarkerOptions().position(taglatLng).icon(BitmapDescriptorFactory.defaultMarker(
                BitmapDescriptorFactory.HUE_GREEN)).title("Tag Location"));
        // Only the tag marker opens its info window at once.
        m.showInfoWindow();

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(taglatLng);
        builder.include(replatLng);
        // newLatLngBounds without a size needs the map's laid-out dimensions, so the camera move
        // waits for onMapLoaded. 180 is the padding in pixels kept around both points.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                try {
                    // Failures in the camera move are printed and otherwise ignored.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 180));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.setAppStateForeground(beatMap.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Global.setAppStateBackground(beatMap.this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Markers are placed only when onCreate parsed both coordinates; otherwise the map stays
        // empty.
        if (reportLatLng != null && tagLatLng != null) {
            setMapMarker(reportLatLng,tagLatLng,googleMap);
        }
    }
}
