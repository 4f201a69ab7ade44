/*
 * Holds one summary row for a schedule slot: schedule and slot identifiers, names, a department, a
 * schedule type, a holiday setting, submitted, missed, review-pending, flag and resolved-flag
 * counts as Strings, and a report JSON object. Accessors only return or assign, and unlike
 * schedulesecondlayermodel the class is not Serializable.
 */
package com.velranex.trackd.DataModels;

import org.json.JSONObject;

public class schedulefirstlayermodel {
    /**
     * Counts here are Strings as given, so they read null, not "0", until set and need parsing
     * before any arithmetic.
     */
    private String scheduleid,slotid,schedulename,reportname,missedcount,reviewpendingcount,flagscount,holidayset;
    /**
     * Scheduletype starts with a capital letter; setScheduletype can assign it without this
     * because its parameter name differs in case.
     */
    private String department,submittedcount,Scheduletype,resolvedflagcount;
    /**
     * Package-private and kept by reference: setReportobj stores the caller's object, not a copy.
     */
    JSONObject reportobj;

    public JSONObject getReportobj() {
        return reportobj;
    }

    public void setReportobj(JSONObject reportobj) {
        this.reportobj = reportobj;
    }

    public String getHolidayset() {
        return holidayset;
    }

    public void setHolidayset(String holidayset) {
        this.holidayset = holidayset;
    }

    public String getScheduletype() {
        return Scheduletype;
    }

    public void setScheduletype(String scheduletype) {
        Scheduletype = scheduletype;
    }

    public String getSubmittedcount() {
        return submittedcount;
    }

    public void setSubmittedcount(String submittedcount) {
        this.submittedcount = submittedcount;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getScheduleid() {
        return scheduleid;
    }

    public void setScheduleid(String scheduleid) {
        this.scheduleid = scheduleid;
    }

    public String getSlotid() {
        return slotid;
    }

    public void setSlotid(String slotid) {
        this.slotid = slotid;
    }

    public String getSchedulename() {
        return schedulename;
    }

    public void setSchedulename(String schedulename) {
        this.schedulename = schedulename;
    }

    public String getReportname() {
        return reportname;
    }

    public void setReportname(String reportname) {
        this.reportname = reportname;
    }

    public String getMissedcount() {
        return missedcount;
    }

    public void setMissedcount(String missedcount) {
        this.missedcount = missedcount;
    }

    public String getReviewpendingcount() {
        return reviewpendingcount;
    }

    public void setReviewpendingcount(String reviewpendingcount) {
        this.reviewpendingcount = reviewpendingcount;
    }

    public String getFlagscount() {
        return flagscount;
    }

    public void setFlagscount(String flagscount) {
        this.flagscount = flagscount;
    }


    /**
     * Lower-case accessor names here, unlike the getFlagscount style used for the other count.
     */
    public String getresolvedflagcount() {
        return resolvedflagcount;
    }

    public void setresolvedflagcount(String resolvedflagcount) {
        this.resolvedflagcount = resolvedflagcount;
    }
}
