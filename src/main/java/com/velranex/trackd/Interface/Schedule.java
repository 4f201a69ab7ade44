/*
 * Schedule accessors: ids, name, and JSON arrays of locations and slots.
 */
package com.velranex.trackd.Interface;

import org.json.JSONArray;

public interface Schedule {

    String scheduleId();
    String scheduleName();
    String departmentId();
    JSONArray locations();
    JSONArray slots();


}
