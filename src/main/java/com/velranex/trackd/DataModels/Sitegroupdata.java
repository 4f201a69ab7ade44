/*
 * Holds one group's summary: the group name, its counts and percentage kept as strings, the
 * group's sites as a JSON array, and an expanded or collapsed state for its layout. Its accessors
 * only return or assign.
 */
package com.velranex.trackd.DataModels;

import org.json.JSONArray;

public class Sitegroupdata {

    String groupname;
    /**
     * The counts and the percentage are held as Strings exactly as set; each is null until
     * assigned, and nothing here parses them.
     */
    String  schedulespercentage,reviewpending,missed;
    String flags,openissues,adhoc,submittedlate;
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

    // expanded layout boolean

    boolean layoutexpanded;

    /**
     * Reads false for a new instance, so a group starts collapsed until setLayoutexpanded(true) is
     * called.
     */
    public boolean isLayoutexpanded() {
        return layoutexpanded;
    }

    public void setLayoutexpanded(boolean layoutexpanded) {
        this.layoutexpanded = layoutexpanded;
    }

    /**
     * Holds the array reference passed to setSitesarray, not a copy, so the caller and this object
     * share it.
     */
    JSONArray sitesarray;

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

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
