/*
 * Describes one site: its identifier and name, an issuer flag, issue counts by state as strings,
 * beat and GPS switches as strings, a shift settings object, and arrays of locations, departments,
 * issue settings and report types. Each accessor only returns or assigns, with no parsing, checks
 * or copying, and unlike Schedule this class is not Serializable.
 */
package com.velranex.trackd.DataModels;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sites {

    /**
     * Reached through get_id and set_id, which keep the underscore of the field name.
     */
    private String _id;
    private String name;
    /**
     * A String rather than a boolean, so callers compare its text; null until set.
     */
    private String isissuer;
    /**
     * The five issue counts by state are Strings as delivered; none is parsed or totalled here.
     */
    private String openIssues;
    private String closedIssues;
    private String duplicateIssues;
    private String rejectedIssues;
    private String completedIssues;
    /**
     * enableBeat and enableGps are String switches, so their on and off values are whatever text
     * the caller sets.
     */
    private String enableBeat;
    private String enableGps;
    /**
     * The JSON object and the arrays below are kept by reference; no setter copies, so the caller
     * and this object share one instance.
     */
    private JSONObject shiftSett;
    private JSONArray locations;
    private JSONArray departments;
    private JSONArray issuesettings;
    private JSONArray reporttypes;

    public JSONArray getReporttypes() {
        return reporttypes;
    }

    public void setReporttypes(JSONArray reporttypes) {
        this.reporttypes = reporttypes;
    }



    public JSONArray getLocations() {
        return locations;
    }

    public void setLocations(JSONArray locations) {
        this.locations = locations;
    }

    public JSONArray getDepartments() {
        return departments;
    }

    public void setDepartments(JSONArray departments) {
        this.departments = departments;
    }

    public JSONArray getIssuesettings() {
        return issuesettings;
    }

    public void setIssuesettings(JSONArray issuesettings) {
        this.issuesettings = issuesettings;
    }

    public JSONObject getShiftSett() {
        return shiftSett;
    }

    public void setShiftSett(JSONObject shiftSett) {
        this.shiftSett = shiftSett;
    }

    public String getEnableBeat() {
        return enableBeat;
    }

    public void setEnableBeat(String enableBeat) {
        this.enableBeat = enableBeat;
    }

    public String getEnableGps() {
        return enableGps;
    }

    public void setEnableGps(String enableGps) {
        this.enableGps = enableGps;
    }



    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsissuer() {
        return isissuer;
    }

    public void setIsissuer(String isissuer) {
        this.isissuer = isissuer;
    }

    public String getOpenIssues() {
        return openIssues;
    }

    public void setOpenIssues(String openIssues) {
        this.openIssues = openIssues;
    }

    public String getClosedIssues() {
        return closedIssues;
    }

    public void setClosedIssues(String closedIssues) {
        this.closedIssues = closedIssues;
    }

    public String getDuplicateIssues() {
        return duplicateIssues;
    }

    public void setDuplicateIssues(String duplicateIssues) {
        this.duplicateIssues = duplicateIssues;
    }

    public String getRejectedIssues() {
        return rejectedIssues;
    }

    public void setRejectedIssues(String rejectedIssues) {
        this.rejectedIssues = rejectedIssues;
    }

    public String getCompletedIssues() {
        return completedIssues;
    }

    public void setCompletedIssues(String completedIssues) {
        this.completedIssues = completedIssues;
    }


}
