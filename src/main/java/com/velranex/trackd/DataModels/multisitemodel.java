/*
 * Holds per-site totals for one site identifier: counts for today, pending, submitted, missed,
 * flags raised, issues opened, reviews pending, adhoc, late submissions and ongoing workflows.
 * Getters and setters only return or assign, so any counting or summing happens in callers.
 */
package com.velranex.trackd.DataModels;

public class multisitemodel {
    String siteid;
    /**
     * Ten int totals, each 0 on a new instance, so an unset total and a real zero look the same;
     * values beyond Integer.MAX_VALUE cannot be held.
     */
    int totalToday, totalPending, totalScheduleSubmitted, totalMissed, totalFlagRaised, totalIssueOpened,totalReviewPending,totaladhoc,totalsubmittedlate,totalongoingworkflows;

    public int getTotalongoingworkflows() {
        return totalongoingworkflows;
    }

    public void setTotalongoingworkflows(int totalongoingworkflows) {
        this.totalongoingworkflows = totalongoingworkflows;
    }

    public int getTotalsubmittedlate() {
        return totalsubmittedlate;
    }

    public void setTotalsubmittedlate(int totalsubmittedlate) {
        this.totalsubmittedlate = totalsubmittedlate;
    }

    public int getTotaladhoc() {
        return totaladhoc;
    }

    public void setTotaladhoc(int totaladhoc) {
        this.totaladhoc = totaladhoc;
    }

    public int getTotalReviewPending() {
        return totalReviewPending;
    }

    public void setTotalReviewPending(int totalReviewPending) {
        this.totalReviewPending = totalReviewPending;
    }

    /**
     * siteid is a String and package-private, like the totals, so code in this package can also
     * set these fields directly.
     */
    public String getSiteid() {
        return siteid;
    }

    public int getTotalFlagRaised() {
        return totalFlagRaised;
    }

    public int getTotalIssueOpened() {
        return totalIssueOpened;
    }

    public int getTotalMissed() {
        return totalMissed;
    }

    public int getTotalPending() {
        return totalPending;
    }

    public int getTotalScheduleSubmitted() {
        return totalScheduleSubmitted;
    }

    public int getTotalToday() {
        return totalToday;
    }

    // SETTERS

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    /**
     * Setters take an int and assign it as given; a negative count is stored unchanged.
     */
    public void setTotalFlagRaised(int totalFlagRaised) {
        this.totalFlagRaised = totalFlagRaised;
    }

    public void setTotalIssueOpened(int totalIssueOpened) {
        this.totalIssueOpened = totalIssueOpened;
    }

    public void setTotalMissed(int totalMissed) {
        this.totalMissed = totalMissed;
    }

    public void setTotalPending(int totalPending) {
        this.totalPending = totalPending;
    }

    public void setTotalScheduleSubmitted(int totalScheduleSubmitted) {
        this.totalScheduleSubmitted = totalScheduleSubmitted;
    }

    public void setTotalToday(int totalToday) {
        this.totalToday = totalToday;
    }
}
