/*
 * Holds one checklist's summary across several sites: text counts such as pending, missed and
 * flags, int totals, a group name, a percentage and a JSONArray of sites. It has the same counts
 * and totals as DeptGroupData but is keyed by checklistId and checklistName rather than a
 * department, and lacks openissues and layoutexpanded. Setters store and getters return values
 * with no cross-checks.
 */
package com.velranex.trackd.DataModels;

import org.json.JSONArray;

public class MultiSiteChecklistModel {
    String checklistId,checklistName,pending,adhoc,submittedlate, missed, flags, reviewpending,schedulespercentage,groupname;
    /**
     * Both ints default to 0, so an unset total reads as zero, unlike the String counts, which
     * start null.
     */
    int totaltoday,totalsubmitted;
    /**
     * setSitesarray keeps the caller's JSONArray reference, so later changes to it show through
     * getSitesarray.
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


    /**
     * The id accessors are getchecklistId and setchecklistId, lower-case after get and set.
     */
    public String getchecklistId() {
        return checklistId;
    }

    public void setchecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    public String getchecklistName() {
        return checklistName;
    }

    public void setchecklistName(String checklistName) {
        this.checklistName = checklistName;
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

     public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    /**
     * A String, so a value such as "80" must be parsed before arithmetic.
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

    public JSONArray getSitesarray() {
        return sitesarray;
    }

    public void setSitesarray(JSONArray sitesarray) {
        this.sitesarray = sitesarray;
    }
}
