/*
 * Holds one document entry as plain fields, with a getter and setter for each and no logic that
 * reads or combines fields. Section id and name, file id and name, dates, version number and id,
 * the main document value and a download flag are stored as given. Supporting documents and
 * viewers are kept as raw JSONArray objects, and the setters and getters pass the same array
 * reference through, so a caller that edits a returned array edits the model. The quiz and
 * department fields start as null, so an entry never given quiz data reports null from those
 * getters.
 */
package com.velranex.trackd.Documents;

import org.json.JSONArray;

public class filesmodel {
    String sectionId;
String sectionName;
    /**
     * These start as null until set and are stored exactly as given, with no parsing of dates or
     * version numbers.
     */
    String fileid,filename,createddate,lastupdated,versionnumber,maindoc,versionid;
    /**
     * Held by reference, not copied, in both directions.
     */
    JSONArray suppdocs,viewedBy;
    /**
     * Defaults to false, so an entry whose setter is never called reports downloading as disabled.
     */
    boolean downloadEnabled;
    /**
     * Counts, durations and times here are strings, not numbers; the quizTotalAttemptsAvailabel
     * spelling is shared by its getter and setter, so a rename must cover all three.
     */
    String quizReportTypeId=null,quizDuration=null,quizScheduleId=null,quizDepartmentId=null,
            quizTotalAttemptsAvailabel=null,quizTotalTimesAttempted=null,quizExpiryTime=null,quizCreatedOn=null,documentDeptIds=null;

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    /**
     * Returns the stored array itself, so changes made through it show up in this model.
     */
    public JSONArray getSuppdocs() {
        return suppdocs;
    }

    public String getMaindoc() {
        return maindoc;
    }

    public void setMaindoc(String maindoc) {
        this.maindoc = maindoc;
    }

    /**
     * Keeps the caller's array without copying; later edits by the caller change this entry.
     */
    public void setSuppdocs(JSONArray suppdocs) {
        this.suppdocs = suppdocs;
    }

    public String getCreateddate() {
        return createddate;
    }

    public String getFilename() {
        return filename;
    }

    public String getLastupdated() {
        return lastupdated;
    }

    public String getVersionnumber() {
        return versionnumber;
    }

    public void setCreateddate(String createddate) {
        this.createddate = createddate;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setLastupdated(String lastupdated) {
        this.lastupdated = lastupdated;
    }

    public void setVersionnumber(String versionnumber) {
        this.versionnumber = versionnumber;
    }

    public void setViewedBy(JSONArray viewedBy) {
        this.viewedBy = viewedBy;
    }

    public JSONArray getViewedBy() {
        return viewedBy;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getVersionid() {
        return versionid;
    }

    public void setVersionid(String versionid) {
        this.versionid = versionid;
    }


    public String getQuizReportTypeId() {
        return quizReportTypeId;
    }

    public void setQuizReportTypeId(String quizReportTypeId) {
        this.quizReportTypeId = quizReportTypeId;
    }

    public String getQuizDuration() {
        return quizDuration;
    }

    public void setQuizDuration(String quizDuration) {
        this.quizDuration = quizDuration;
    }

    public String getQuizScheduleId() {
        return quizScheduleId;
    }

    public void setQuizScheduleId(String quizScheduleId) {
        this.quizScheduleId = quizScheduleId;
    }

    public String getQuizDepartmentId() {
        return quizDepartmentId;
    }

    public void setQuizDepartmentId(String quizDepartmentId) {
        this.quizDepartmentId = quizDepartmentId;
    }

    public void setQuizTotalAttemptsAvailabel(String quizTotalAttemptsAvailabel) {
        this.quizTotalAttemptsAvailabel = quizTotalAttemptsAvailabel;
    }

    public String getQuizTotalAttemptsAvailabel() {
        return quizTotalAttemptsAvailabel;
    }

    public void setQuizTotalTimesAttempted(String quizTotalTimesAttempted) {
        this.quizTotalTimesAttempted = quizTotalTimesAttempted;
    }

    public String getQuizTotalTimesAttempted() {
        return quizTotalTimesAttempted;
    }



    public void setQuizExpiryTime(String quizExpiryTime) {
        this.quizExpiryTime = quizExpiryTime;
    }

    public String getQuizExpiryTime() {
        return quizExpiryTime;
    }

    public void setQuizCreatedOn(String quizCreatedOn) {
        this.quizCreatedOn = quizCreatedOn;
    }

    public String getQuizCreatedOn() {
        return quizCreatedOn;
    }

    public void setDocumentDeptIds(String documentDeptIds) {
        this.documentDeptIds = documentDeptIds;
    }

    public String getDocumentDeptIds() {
        return documentDeptIds;
    }
}
