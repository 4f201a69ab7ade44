/*
 * Carries one schedule entry as plain state: identifiers for the schedule, slot, report,
 * department and location, display text, status values kept as strings, and raw JSON arrays and a
 * report object stored as delivered. Each field has a getter and a setter that only return or
 * assign, so nothing here checks, parses or copies a value, and no call order is required. Unset
 * references read as null and unset primitives as 0 or false. Several accessor names differ from
 * their fields, so search by both names when renaming.
 */
package com.velranex.trackd.DataModels;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses default Java serialization, since it defines no writeObject or readObject and declares no
 * serialVersionUID; the runtime then derives the version from the class shape, so adding, removing
 * or retyping a field makes earlier serialized instances unreadable.
 */
public class Schedule implements Serializable{

    /**
     * Package-private, like slottype, flagscount, timeinseconds and the JSON arrays, so classes in
     * this package can read or write it directly without going through the accessors.
     */
    String schedulePlan;
    private String id;
    private String schedulename;
    /**
     * The status fields missed, submitted, flag, review and pending hold whatever String was set,
     * unparsed; a caller that needs a number must parse it, and an unset one reads null rather
     * than "0".
     */
    private String missed;
    private String submitted;
    private String flag;
    private String review;
    private String pending;
    private String type;
    private String description;
    private String reportname;
    private String scheduledon;
    private String submittedBy;
    private String reportedTime;
    /**
     * Boxed Long, so it reads null until setSlotInMillis is called; unboxing it into a long before
     * then throws NullPointerException.
     */
    private Long slotInMillis;
    private String availableSlots;
    private String offline;

    /**
     * Read by getisTwelveAm and written by setTwelveAm; neither accessor name matches the field
     * exactly.
     */
    private String isTwelveAm;

    private String canSubmitChecklist;
    private String isAdhocMorethanOne;
    private String reportTypeId;
    /**
     * slots is reached through getProcessedSlots and setProcessedSlots, not a getSlots pair. The
     * setters for these arrays store the caller's reference, so later changes to that array show
     * through this object and the reverse.
     */
    JSONArray slots, settSlots, settLoc;
    JSONArray depts;

    private String showsubmit;

    private String deptId;
    private String locId;
    private String locName;
    private String slotTimehrs;
    private String notifyId;
    private String scheduleId;
    private String slotId;
    private String timerRequired;

    /**
     * Primitive int, so an instance never given a type reports 0, which cannot be told apart from
     * an explicit 0.
     */
    private int scheduleType;
    private String reportid;

    private String slotTimeStr, reOpen;
    private String locCode;
    private String timediffinpending;

    // Report Obj

    private JSONObject reportObj;

    String slottype;

    private String submittedTime;
   /**
    * Defaults to 0 when never set; values beyond the int range cannot be stored here.
    */
   int timeinseconds;

    /**
     * The field name starts with a capital letter; it stays false until setReportSynced(true), and
     * its getter uses the get prefix rather than is.
     */
    private boolean ReportSynced;

    public String getSlottype() {
        return slottype;
    }

    public void setSlottype(String slottype) {
        this.slottype = slottype;
    }

    public int getTimeinseconds() {
        return timeinseconds;
    }

    public void setTimeinseconds(int timeinseconds) {
        this.timeinseconds = timeinseconds;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    /**
     * Declared between accessors and package-private; getFlagscount and setFlagscount below are
     * its pair.
     */
    String flagscount;


    public String getFlagscount() {
        return flagscount;
    }

    public void setFlagscount(String flagscount) {
        this.flagscount = flagscount;
    }

    public String getScheduledon() {
        return scheduledon;
    }

    public void setScheduledon(String scheduledon) {
        this.scheduledon = scheduledon;
    }

    public String getisTwelveAm() {
        return isTwelveAm;
    }

    public void setTwelveAm(String twelveAm) {
        isTwelveAm = twelveAm;
    }




    public String getShowsubmit() {
        return showsubmit;
    }

    public void setShowsubmit(String showsubmit) {
        this.showsubmit = showsubmit;
    }

    public void setReportSynced(boolean synced){
        ReportSynced=synced;
    }

    public boolean getReportSynced(){
        return ReportSynced;
    }




    public String getSchedulePlan() {
        return schedulePlan;
    }

    public void setSchedulePlan(String schedulePlan) {
        this.schedulePlan = schedulePlan;
    }

    public String getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(String submittedTime) {
        this.submittedTime = submittedTime;
    }



    public JSONObject getReportObj() {
        return reportObj;
    }

    /**
     * Stores the given JSONObject itself, not a copy, so edits the caller makes afterwards change
     * what getReportObj returns.
     */
    public void setReportObj(JSONObject reportObj) {
        this.reportObj = reportObj;
    }

    public String getTimediffinpending() {
        return timediffinpending;
    }

    public void setTimediffinpending(String timediffinpending) {
        this.timediffinpending = timediffinpending;
    }

    /**
     * Writes the field reportname; the capital N in these accessor names is not in the field.
     */
    public void setReportName(String reportName){
        this.reportname=reportName;
    }

    public String getReportName(){
        return reportname;
    }


    public String getReOpen(){
        return reOpen;
    }
    public void setReOpen(String reOpen){
        this.reOpen=reOpen;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public void setTimerRequired(String required){
        timerRequired = required;
    }

    public String getTimerRequired(){
        return timerRequired;
    }


    public void setScheduleId(String id){
        scheduleId = id;
    }

    public String getScheduleId(){
        return scheduleId;
    }

    public void setSlotId(String id){
        slotId = id;
    }

    public String getSlotId(){
        return slotId;
    }

    public void setSchedulename(String name){
        schedulename = name;
    }

    public String getSchedulename(){
        return schedulename;
    }

    public void setNotifyId(String notifyId){
        this.notifyId = notifyId;
    }

    public String getNotifyId(){
        return notifyId;
    }

    public void setOffline(String flag){
        offline = flag;
    }

    public String getOffline(){
        return offline;
    }


    public void setCanSubmitChecklist(String flag){
        canSubmitChecklist = flag;
    }
    public String getCanSubmitChecklist(){
        return canSubmitChecklist;
    }

    public String getIsAdhocMorethanOne() {
        return isAdhocMorethanOne;
    }

    public void setIsAdhocMorethanOne(String isAdhocMorethanOne) {
        this.isAdhocMorethanOne = isAdhocMorethanOne;
    }

    public void setReportTypeId(String ds){
        reportTypeId = ds;
    }
    public String getReportTypeId(){
        return reportTypeId;
    }
    public void setProcessedSlots(JSONArray slos){
        slots = slos;
    }
    public JSONArray getProcessedSlots(){
        return slots;
    }

    public void setSettSlots(JSONArray slos){
        settSlots = slos;
    }
    public JSONArray getSettSlots(){
        return settSlots;
    }


    public void setSettLoc(JSONArray slos){
        settLoc = slos;
    }
    public JSONArray getSettLoc(){
        return settLoc;
    }

    public JSONArray getDepts() {
        return depts;
    }

    public void setDepts(JSONArray depts) {
        this.depts = depts;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSlotTimehrs() {
        return slotTimehrs;
    }

    public void setSlotTimehrs(String slotTimehrs) {
        this.slotTimehrs = slotTimehrs;
    }

    public String getSlotTimeStr() {
        return slotTimeStr;
    }

    public void setSlotTimeStr(String slotTimeStr) {
        this.slotTimeStr = slotTimeStr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDeptId(String depId){
        deptId = depId;
    }

    public String getDeptId(){
        return deptId;
    }


    public void setLocId(String depId){
        locId = depId;
    }

    public String getLocId(){
        return locId;
    }

    public void setLocName(String name){
        locName=name;
    }

    public String getLocName(){
        return locName;
    }

    public void setMissed(String miss){
        missed=miss;
    }
    public void setPending(String pend){
        pending=pend;
    }
    public void setSubmitted(String subm){
        submitted=subm;
    }
    public void setFlag(String flag){
        this.flag=flag;
    }
    public void setReview(String review){
        this.review=review;
    }


    public String getReview(){
        return review;
    }
    public String getMissed(){
        return missed;
    }
    public String getSubmitted(){
        return submitted;
    }
    public String getFlag(){
        return flag;
    }
    public String getPending(){
        return pending;
    }
    public void setReportid(String id){
        reportid = id;
    }

    public String getReportid(){
        return reportid;
    }

    public void setReportedTime(String time){reportedTime = time;};
    public String getReportedTime(){return reportedTime;};

    public void setSubmittedBy(String by){submittedBy = by;};
    public String getSubmittedBy(){
        return submittedBy;
    }

    public String getLocCode() {
        return locCode;
    }

    public void setLocCode(String locCode) {
        this.locCode = locCode;
    }

    /**
     * Returns the boxed value as stored, which may be null.
     */
    public Long getSlotInMillis() {
        return slotInMillis;
    }

    public void setSlotInMillis(Long slotInMillis) {
        this.slotInMillis = slotInMillis;
    }

    /**
     * Lower-case a here but upper-case in setAvailableSlots; both touch the availableSlots field.
     */
    public String getavailableSlots() {
        return availableSlots;
    }

    public void setAvailableSlots(String availableSlots) {
        this.availableSlots = availableSlots;
    }

}
