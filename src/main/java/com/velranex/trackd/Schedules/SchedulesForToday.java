/*
 * Declares an empty activity that only inherits AppCompatActivity's behavior.
 */
package com.velranex.trackd.Schedules;

import androidx.appcompat.app.AppCompatActivity;

public class SchedulesForToday extends AppCompatActivity {
}
