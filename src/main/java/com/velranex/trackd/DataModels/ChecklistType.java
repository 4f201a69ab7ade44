/*
 * Holds one checklist report's details as private String fields behind getters and setters that
 * store and return values unchanged. Several accessor names differ from their fields, so a
 * maintainer must map them: for example, setDate/getDate use reportdate and getalert/setalert use
 * beatalert.
 */
package com.velranex.trackd.DataModels;

public class ChecklistType {
    private String reportname;
    private String reportid;
    private  String reportdate;
    private  String reporttime;
    private  String reportaddress;
    private String syncStatus;
    private String objtime;
    private String fullreport;
    private  String beatalert;
    private  String locationcount;
    private String reportrefid;
    private String duplicate;
    private String reportDraft;

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }
    /**
     * The location count is kept as a String in locationcount, so numeric use needs parsing first.
     */
    public void setLocationCount(String count)
    {
        locationcount = count;
    }
    public String getLocationCount()
    {
        return locationcount;
    }

    public String getReportrefid() {
        return reportrefid;
    }

    public void setReportrefid(String reportrefid) {
        this.reportrefid = reportrefid;
    }

    public String getalert() {
        return beatalert;
    }

    public void setalert(String beatalert) {
        this.beatalert = beatalert;
    }

    public String getReportname() {
        return reportname;
    }

    public void setReportname(String reportname) {
        this.reportname = reportname;
    }

    /**
     * The getter is getfullreport while the setter is setFullreport; both use fullreport.
     */
    public String getfullreport() {
        return fullreport;
    }

    public void setFullreport(String fullreport) {
        this.fullreport = fullreport;
    }
    public void setDate(String date)
    {
        reportdate = date;
    }
    public String getDate()
    {
        return reportdate;
    }
    /**
     * setTime and getTime use reporttime, which is separate from objtime, written by setObjTime.
     */
    public void setTime(String time)
    {
        reporttime = time;
    }
    public String getTime()
    {
        return reporttime;
    }
    public void setAddress(String address)
    {
        reportaddress = address;
    }
    public String getAddress()
    {
        return reportaddress;
    }

    /**
     * syncStatus is a String, not a boolean or enum, so callers compare its text.
     */
    public void setSyncStatus(String syncStatus)
    {
        this.syncStatus = syncStatus;
    }
    public String getSyncStatus()
    {
        return syncStatus;
    }
    public void setObjTime(String time)
    {
        this.objtime = time;
    }

    public String getObjTime()
    {
        return objtime;
    }

    public void setDuplicate(String duplicate)
    {
        this.duplicate = duplicate;
    }
    public String getDuplicate()
    {
        return duplicate;
    }
    /**
     * setDraft and getDraft use the reportDraft field.
     */
    public void setDraft(String draft)
    {
        this.reportDraft = draft;
    }
    public String getDraft()
    {
        return reportDraft;
    }



}
