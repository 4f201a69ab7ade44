/*
 * Holds one department group's summary figures, most as Strings and two totals as ints, plus an
 * expanded flag and a JSONArray of sites. Each setter stores its argument and each getter returns
 * it, with no cross-checks between fields: totalsubmitted is never compared to totaltoday, and
 * String counts such as missed or pending are not derived from the totals.
 */
package com.velranex.trackd.DataModels;

import org.json.JSONArray;

public class DeptGroupData {
    String deptId, deptname, missed, adhoc,submittedlate;
    String groupname,schedulespercentage,reviewpending,flags,openissues;
    String pending;
    /**
     * Primitive ints default to 0, so an unset total reads as zero rather than null, unlike the
     * String counts.
     */
    int totaltoday;
    int totalsubmitted;
    /**
     * Defaults to false until setLayoutexpanded changes it.
     */
    boolean layoutexpanded;
    /**
     * setSitesarray keeps the given JSONArray reference, so later changes made to that array
     * through another reference show up via getSitesarray.
     */
    JSONArray sitesarray;

    public void setPending(String pending) {
        this.pending = pending;
    }

    public String getPending() {
        return pending;
    }

    public int getTotaltoday() {
        return totaltoday;
    }

    public void setTotaltoday(int totaltoday) {
        this.totaltoday = totaltoday;
    }

    public int getTotalsubmitted() {
        return totalsubmitted;
    }

    public void setTotalsubmitted(int totalsubmitted) {
        this.totalsubmitted = totalsubmitted;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getMissed() {
        return missed;
    }

    public void setMissed(String missed) {
        this.missed = missed;
    }

    public String getAdhoc() {
        return adhoc;
    }

    public void setAdhoc(String adhoc) {
        this.adhoc = adhoc;
    }

    public String getSubmittedlate() {
        return submittedlate;
    }

    public void setSubmittedlate(String submittedlate) {
        this.submittedlate = submittedlate;
    }

    public boolean isLayoutexpanded() {
        return layoutexpanded;
    }

    public void setLayoutexpanded(boolean layoutexpanded) {
        this.layoutexpanded = layoutexpanded;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    /**
     * The percentage is a String, so a value such as "75" must be parsed before use in arithmetic.
     */
    public String getSchedulespercentage() {
        return schedulespercentage;
    }

    public void setSchedulespercentage(String schedulespercentage) {
        this.schedulespercentage = schedulespercentage;
    }

    public String getReviewpending() {
        return reviewpending;
    }

    public void setReviewpending(String reviewpending) {
        this.reviewpending = reviewpending;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getOpenissues() {
        return openissues;
    }

    public void setOpenissues(String openissues) {
        this.openissues = openissues;
    }

    public JSONArray getSitesarray() {
        return sitesarray;
    }

    public void setSitesarray(JSONArray sitesarray) {
        this.sitesarray = sitesarray;
    }
}
