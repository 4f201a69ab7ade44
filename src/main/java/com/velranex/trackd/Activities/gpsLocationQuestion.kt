/*
 * Shows a map, asks for fine-location permission and returns the device's last known coordinates
 * to the calling activity as its result. onCreate starts the map loading asynchronously and wires
 * the proceed button. onMapReady stores the map and then requests permission, first explaining the
 * request in a dialog if it is missing. The permission result leads to enableMyLocation, which
 * centres the map on the last fix and reveals the proceed layout, or falls back to checking
 * whether any location provider is on. Pressing proceed sends Latitude, Longitude and the incoming
 * fieldid back and finishes; mMap is usable only after onMapReady has run.
 */
package com.velranex.trackd.Activities

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.SupportMethods
import com.velranex.trackd.reports.PermissionUtils

class gpsLocationQuestion : AppCompatActivity(),
    GoogleMap.OnMyLocationButtonClickListener,
    GoogleMap.OnMyLocationClickListener,
    OnMapReadyCallback,
    ActivityCompat.OnRequestPermissionsResultCallback {

    var global: Global? = null
    private lateinit var mMap: GoogleMap
    /**
     * Flag indicating whether a requested permission has been denied after returning in
     * [.onRequestPermissionsResult].
     */
    private var permissionDenied = false

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var geofencingClient: GeofencingClient
    lateinit var siteId: String
    lateinit var siteLocation: LatLng
    /**
     * Read from the "fieldid" extra in onCreate; it may be null and is echoed back unchanged in
     * every result intent.
     */
    var fieldid: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called later on; until then mMap is uninitialized.
        mapFragment.getMapAsync(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        geofencingClient = LocationServices.getGeofencingClient(this)
        global = Global(applicationContext)

        siteLocation = LatLng(0.0,0.0)
        val bundle = intent.extras
        fieldid = bundle?.getString("fieldid")


        findViewById<Button>(R.id.proceed).setOnClickListener {
            try {
                // The fused-location path needs both Play services and the granted permission;
                // failing either one moves to the fallback branch below.
                if (SupportMethods.isGooglePlayServicesAvailable(applicationContext) &&
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // If the map callback has not run yet, this lateinit access throws, and the
                    // outer catch ends the click with no effect.
                    mMap!!.isMyLocationEnabled = true

                    // This reads a cached fix rather than a fresh one; a null fix leaves the
                    // activity open with no result set.
                    fusedLocationClient.lastLocation
                        .addOnSuccessListener { location : Location? ->
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                val returnIntent = Intent()
                                returnIntent.putExtra("Latitude", location.latitude)
                                returnIntent.putExtra("Longitude", location.longitude)
                                returnIntent.putExtra("fieldid", fieldid)
                                setResult(RESULT_OK, returnIntent)

                                finish()
                            }
                        }
                        .addOnFailureListener{
                            // On failure only a toast appears, so the user can press proceed
                            // again.
                            Toast.makeText(this,"Unable to Capture Location", Toast.LENGTH_SHORT).show()
                        }
                } else {
                    try {
                        // Reached when Play services are unavailable or the permission is missing;
                        // only a missing permission opens the dialog, otherwise the network
                        // provider's cached fix is used.
                        if (ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            showLocationAccess()
                        } else {
                            val locationManager: LocationManager =
                                applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                            // This is null when the network provider has no cached fix, and then
                            // the click does nothing.
                            val location: Location? =
                                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                            if (location != null) {
                                val returnIntent = Intent()
                                returnIntent.putExtra("Latitude", location.latitude)
                                returnIntent.putExtra("Longitude", location.longitude)
                                returnIntent.putExtra("fieldid", fieldid)
                                setResult(RESULT_OK, returnIntent)
                                finish()

                            }
                        }
                    } catch (e: Exception) {
                        println(e.printStackTrace())
                    }

                }
            }catch (e:Exception){

            }
        }
    }

    /**
     * This is the same dialog that onMapReady builds. Yes starts the permission request, and No
     * finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    fun showLocationAccess() {
        val locAccess = AlertDialog.Builder(this)
        // Setting Dialog Title

            locAccess.setTitle(R.string.locationreq_title)
            // Setting Dialog Message

            locAccess.setMessage(R.string.locationreq_checklist_message)

        locAccess.setIcon(R.drawable.location_orange)

        locAccess.setPositiveButton("Yes"
        ) { dialog, which ->
            requestPermissionsforLocation()
        }

        locAccess.setNegativeButton("No"
        ) { dialog, which ->
            dialog.dismiss()
            finish()
        }

        // Showing Alert Message
        val alert: AlertDialog = locAccess.create()
        // Back presses and outside taps cannot dismiss it, so the user must choose Yes or No.
        alert.setCancelable(false)
        alert.show()
    }

    @SuppressLint("MissingPermission")
    private fun enableMyLocation() {


        // The permission callback can arrive before onMapReady has stored the map, for example
        // after the dialog shown from the proceed button; in that case the method returns without
        // doing anything.
        if (!::mMap.isInitialized) return

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) { // Enable the my location layer if the permission has been granted.


            mMap.isMyLocationEnabled = true

            // On a non-null fix the camera zooms to level 15 on it and proceedLayout becomes
            // visible, so proceed is offered only after a fix has been seen.
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location : Location? ->

                    if (location != null) {
                        mMap.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(
                                    location.latitude,
                                    location.longitude
                                ), 15f
                            )
                        )
                        findViewById<LinearLayout>(R.id.proceedLayout).visibility =
                            View.VISIBLE
                    } else {
                        // A null fix usually means no provider has produced one, so the next step
                        // is to check whether location providers are enabled.
                        locationEnabled()
                    }
                }
                .addOnFailureListener{e ->
                    println("location exception ${e.localizedMessage}")
                }
        } else {
            // Permission to access the location is missing. Request permission
            PermissionUtils.requestPermission(
                this, 1,
                Manifest.permission.ACCESS_FINE_LOCATION, true
            )
        }
    }


    /**
     * Each provider check counts as disabled if it throws. The dialog appears only when both GPS
     * and network are off; if either is on, nothing is shown.
     */
    private fun locationEnabled() {

        val locationManager = getSystemService(
            LOCATION_SERVICE
        ) as LocationManager

        var gpsEnabled = false
        var networkEnabled = false

        gpsEnabled = try {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        networkEnabled = try {
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        if (!gpsEnabled && !networkEnabled) {
            // notify user
            AlertDialog.Builder(this)
                .setMessage("Gps Settings is Off. Please turn it on.")
                .setPositiveButton("Settings", DialogInterface.OnClickListener { paramDialogInterface, paramInt ->
                    startActivity(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    )
                })
                .setNegativeButton("Cancel", DialogInterface.OnClickListener { paramDialogInterface, paramInt ->
                    Toast.makeText(
                        applicationContext,
                        "Device Location permission required to submit",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Finishing here without setResult returns RESULT_CANCELED to the caller.
                    finish()
                }).show()
        }

    }

    /**
     * This reveals proceedLayout even when no fix has been obtained yet.
     */
    override fun onMyLocationButtonClick(): Boolean {
        mMap.getMyLocation()
        findViewById<LinearLayout>(R.id.proceedLayout).visibility =
            View.VISIBLE
        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current position).
        return false
    }

    @SuppressLint("WrongConstant")
    override fun onMyLocationClick(location: Location) {
        Toast.makeText(this, "Current location:\n$location", Toast.LENGTH_LONG).show()
    }

    /**
     * Both branches end in requestPermissionsforLocation, so onRequestPermissionsResult, and
     * through it enableMyLocation, drives the map setup.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        val permission = ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION)

        if (permission != PackageManager.PERMISSION_GRANTED ) {
            val locAccess = AlertDialog.Builder(this)
            // Setting Dialog Title

            locAccess.setTitle(R.string.locationreq_title)
            // Setting Dialog Message

            locAccess.setMessage(R.string.locationreq_checklist_message)

            locAccess.setIcon(R.drawable.location_orange)

            locAccess.setPositiveButton("Yes"
            ) { dialog, which ->
                requestPermissionsforLocation()
            }

            locAccess.setNegativeButton("No"
            ) { dialog, which ->
                dialog.dismiss()
                finish()
            }

            // Showing Alert Message
            val alert: AlertDialog = locAccess.create()
            alert.setCancelable(false)

            alert.show()
        } else {
            // For a permission that is already held, the system reports it as granted straight
            // away, which still triggers the result callback.
            requestPermissionsforLocation()
        }
    }
    /**
     * Every request uses code 1. On API 29, background location is asked for in the same request.
     * Below API 23 only a check is made and its result is discarded, so no result callback follows
     * there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun requestPermissionsforLocation() {
        // On API 29, background location is requested together with fine location in the same
        // dialog.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ),
                1
            )
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            }else{
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
        }
    }

    /**
     * Called when the user makes a request for permission. This is a part of the
     * ActivityCompat.requestPermissions() flow.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only ACCESS_FINE_LOCATION is examined; requestCode is ignored, and the
        // background-location outcome on API 29 does not affect this branch.
        if (PermissionUtils.isPermissionGranted(
                permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation()
        } else {
            permissionDenied = true
        }
    }

}
