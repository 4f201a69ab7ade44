package com.velranex.trackd.Activities;

import com.velranex.trackd.reports.MapsActivity;

/**
 * The map screen opened on phones without Google Play services. It is the same screen as
 * MapsActivity: the position comes from LocationTracker (the platform LocationManager), which
 * works without Play services, and the rows are forwarded the same way.
 */
public class HmsMapActivity extends MapsActivity {
}
