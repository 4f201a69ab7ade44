/*
 * A mutable record for one scheduled slot. It holds schedule, report, workflow, dashboard count,
 * draft and attendance values behind plain getters and setters that store whatever they are given,
 * with no validation. Most values are kept as strings, so callers parse and convert them
 * themselves. The class can be saved with Java serialization: defaultWriteObject covers the
 * ordinary fields, and the custom writeObject and readObject carry the two transient JSON fields
 * as text. Those two methods must keep the same field order. Two Boolean wrappers stay null until
 * set, and their getters report null as false.
 */
package com.velranex.trackd.DataModels;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is no explicit constructor, so a new instance starts with null strings, zero numbers and
 * false booleans. Every field that is not transient, including the package-private ones declared
 * further down, goes through default serialization.
 */
public class slotmodel implements Serializable {

    //region member declarations
    private String id,scheduleid,slotid,locationid,slottimeinms,slottype,scheduletype,scheduleplan,skipmonths,schedulename,
            department,createdoninms,isdeteled,recordLocation,holidayset,reopen,siteid,reporttypeid,day,week,date,
            sloton,reviewreport,timeinseconds,holidays,deletedoninms,holidaysetdays,tag,nextslotseconds,
            reportname,workflowInstanceCount, dailyexpirytime;
    /**
     * This field is public, so code can assign it directly as well as through setRowtype. Both
     * routes change the same value.
     */
    public String rowtype;
    /**
     * These workflow metadata strings are serialized by default along with the other non-transient
     * fields. Their getters and setters pass them through unchanged.
     */
    private String currentStepDeptId,currentStepUserId,currentStepName,firstStepUserId,workflowDesc,workflowid,workflowName;
    /**
     * Transient: default serialization skips this array and reportObj. writeObject and readObject
     * carry them by hand as their JSON text.
     */
    private transient JSONArray workflowSteps;
    /**
     * getReportObj and setReportObj pass this same JSONObject reference in and out. A caller's
     * later edits therefore show through. After deserialization the field holds a freshly parsed
     * object instead.
     */
    private transient JSONObject reportObj;
    /**
     * This field is package-private with no modifier. It is written by setIsreviewed and read by
     * the lower-case getisreviewed.
     */
    String isreviewed;
    private String reportid;
    /**
     * Dashboard counters default to 0 and accept any int, including negative values. Only
     * schDashmissedcount starts lower-case, and the setters for the others assign them without
     * this.
     */
    private int schDashmissedcount,SchDashPendingcount,SchDashsubmittedcount,SchDashFlagscount,SchDashLocationscount;
    private boolean showmissed,twelveamchecklist,isexpired;
    /**
     * This is an int rather than a boolean, so any number is stored as given. Its meaning is left
     * to the callers.
     */
    private int ismissedDashboard;
    private String submittedreportStatus,locationCount;
    private boolean canSubmitChecklist;
    /**
     * These public longs are also reachable through getters and setters. Both stay 0 until one of
     * those paths sets them.
     */
    public long slotspecifictimeinms,expiresInSpecificChecklist;

    //endregion

    public String getAttendanceName() {
        return attendanceName;
    }

    public void setAttendanceName(String attendanceName) {
        this.attendanceName = attendanceName;
    }

    /**
     * The explicit null matches the default for a reference field. Declaring it after its
     * accessors is legal Java.
     */
    String attendanceName=null;

    public String getReportCheckIn() {
        return reportCheckIn;
    }

    public void setReportCheckIn(String reportCheckIn) {
        this.reportCheckIn = reportCheckIn;
    }

    String reportCheckIn=null;

    public String getReportCheckOut() {
        return reportCheckOut;
    }

    public void setReportCheckOut(String reportCheckOut) {
        this.reportCheckOut = reportCheckOut;
    }

    String reportCheckOut=null;

    String attendanceCheckInTime = null;

    public String getAttendanceCheckInTime() {
        return attendanceCheckInTime;
    }

    public void setAttendanceCheckInTime(String attendanceCheckInTime) {
        this.attendanceCheckInTime = attendanceCheckInTime;
    }

    public String getAttendanceCheckOutTime() {
        return attendanceCheckOutTime;
    }

    public void setAttendanceCheckOutTime(String attendanceCheckOutTime) {
        this.attendanceCheckOutTime = attendanceCheckOutTime;
    }

    String attendanceCheckOutTime = null;

    public String getAttendanceSiteIds() {
        return attendanceSiteIds;
    }

    public void setAttendanceSiteIds(String attendanceSiteIds) {
        this.attendanceSiteIds = attendanceSiteIds;
    }

    public String getAttendanceDeptIds() {
        return attendanceDeptIds;
    }

    public void setAttendanceDeptIds(String attendanceDeptIds) {
        this.attendanceDeptIds = attendanceDeptIds;
    }

    public String getAttendanceUserTagIds() {
        return attendanceUserTagIds;
    }

    public void setAttendanceUserTagIds(String attendanceUserTagIds) {
        this.attendanceUserTagIds = attendanceUserTagIds;
    }

    /**
     * Reads attendenceReportId, whose field name is spelled differently from the method name.
     */
    public String getAttendanceReportId() {
        return attendenceReportId;
    }

    public void setAttendanceReportId(String attendanceReportId) {
        // Writes the attendenceReportId field declared below.
        this.attendenceReportId = attendanceReportId;
    }

    /**
     * These three ID values are kept as single strings. No list format or separator is checked
     * here.
     */
    String attendanceSiteIds = null,attendanceDeptIds=null,attendanceUserTagIds=null;
    String attendenceReportId = null;


    public String getAttendanceSettingsCheckOut() {
        return attendanceSettingsCheckOut;
    }

    public void setAttendanceSettingsCheckOut(String attendanceSettingsCheckOut) {
        this.attendanceSettingsCheckOut = attendanceSettingsCheckOut;
    }

    String attendanceSettingsCheckOut=null;

    public String getAttendanceSettingsCheckIn() {
        // Returns the attendenceSettingsCheckIn field, whose spelling differs from the method
        // name.
        return attendenceSettingsCheckIn;
    }

    public void setAttendanceSettingsCheckIn(String attendanceSettingsCheckIn) {
        this.attendenceSettingsCheckIn = attendanceSettingsCheckIn;
    }

    String attendenceSettingsCheckIn=null;

    public String getAttendanceSettingsObj() {
        return attendanceSettingsObj;
    }

    public void setAttendanceSettingsObj(String attendanceSettingsObj) {
        this.attendanceSettingsObj = attendanceSettingsObj;
    }

    public String getAttendanceScheduleId() {
        return attendanceScheduleId;
    }

    public void setAttendanceScheduleId(String attendanceScheduleId) {
        this.attendanceScheduleId = attendanceScheduleId;
    }

    public void setAttendanceType(int attendanceType) {
        this.attendanceType = attendanceType;
    }

    public int getAttendanceType() {
        return attendanceType;
    }

    /**
     * attendanceSettingsObj is stored as text, not as a JSONObject, so a reader must parse it
     * before use.
     */
    String attendanceScheduleId = null,attendanceSettingsObj=null;

    /**
     * Holds 0 until setAttendanceType is called.
     */
    int attendanceType;

    public void setAttendanceReportObj(String attendanceReportObj) {
        this.attendanceReportObj = attendanceReportObj;
    }

    public String getAttendanceReportObj() {
        return attendanceReportObj;
    }

    String attendanceReportObj =null;

    public void setAttendanceLocalDesciption(String attendanceLocalDesciption) {
        this.attendanceLocalDesciption = attendanceLocalDesciption;
    }

    public String getAttendanceLocalDesciption() {
        return attendanceLocalDesciption;
    }

    String attendanceLocalDesciption=null;

    /**
     * Returns a primitive, so the Boolean field below is unboxed. Calling this before
     * setIsAttendanceSubmissionAllowed returns false.
     */
    public boolean getIsAttendanceSubmissionAllowed() {
        // Boolean.TRUE.equals is used instead of unboxing the field directly. A plain unboxing of
        // a null wrapper would throw NullPointerException.
        return Boolean.TRUE.equals(isAttendanceSubmissionAllowed);
    }


    public void setIsAttendanceSubmissionAllowed(boolean attendanceSubmissionAllowed) {
        // The primitive argument is autoboxed, so after this call the field is never null. A null
        // restored by deserialization remains until this setter runs.
        isAttendanceSubmissionAllowed = attendanceSubmissionAllowed;
    }

    /**
     * The wrapper type lets "never set" (null) stay distinct internally from false, although the
     * getter reports both as false.
     */
    Boolean isAttendanceSubmissionAllowed;

    public String getScheduleUserTag() {
        return scheduleUserTag;
    }

    public void setScheduleUserTag(String scheduleUserTag) {
        this.scheduleUserTag = scheduleUserTag;
    }

    String scheduleUserTag=null;

    /**
     * Unboxes the Boolean field below, so it returns false until
     * setIsEarlyCheckoutAvailabel has been called.
     */
    public boolean getIsEarlyCheckoutAvailabel() {
        return Boolean.TRUE.equals(isEarlyCheckoutAvailabel);
    }

    public void setIsEarlyCheckoutAvailabel(boolean isEarlyCheckoutAvailable) {
        // The parameter name is spelled differently from the field it assigns.
        this.isEarlyCheckoutAvailabel = isEarlyCheckoutAvailable;
    }

    Boolean isEarlyCheckoutAvailabel;

    public String getRowtype() {
        return rowtype;
    }

    public void setDraftobj(JSONObject draftobj) {
        // This stores the text form of the argument, so later edits to the passed JSONObject are
        // not reflected here. A null argument throws NullPointerException on toString. For
        // example, an object with one key "a" set to 1 is stored as {"a":1}.
        this.draftobj = draftobj.toString();
    }

    public String getDraftobj() {
        // Returns that stored text rather than a JSONObject, so a caller that needs the structure
        // parses it again.
        return draftobj;
    }

    /**
     * The draft strings are package-private and travel through default serialization.
     */
    String draftobj,useriddraft,refidfordraft;

    public String getUseriddraft() {
        return useriddraft;
    }

    public void setUseriddraft(String useriddraft) {
        this.useriddraft = useriddraft;
    }

    public String getRefidfordraft() {
        return refidfordraft;
    }

    public void setRefidfordraft(String refidfordraft) {
        this.refidfordraft = refidfordraft;
    }

    public void setRowtype(String rowtype) {
        this.rowtype = rowtype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    public String getSlottimeinms() {
        return slottimeinms;
    }

    public void setSlottimeinms(String slottimeinms) {
        this.slottimeinms = slottimeinms;
    }

    public String getSlottype() {
        return slottype;
    }

    public void setSlottype(String slottype) {
        this.slottype = slottype;
    }

    public String getScheduletype() {
        return scheduletype;
    }

    public void setScheduletype(String scheduletype) {
        this.scheduletype = scheduletype;
    }

    public String getScheduleplan() {
        return scheduleplan;
    }

    public void setScheduleplan(String scheduleplan) {
        this.scheduleplan = scheduleplan;
    }

    public String getSkipmonths() {
        return skipmonths;
    }

    public void setSkipmonths(String skipmonths) {
        this.skipmonths = skipmonths;
    }

    public String getSchedulename() {
        return schedulename;
    }

    public void setSchedulename(String schedulename) {
        this.schedulename = schedulename;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getCreatedoninms() {
        return createdoninms;
    }

    public void setCreatedoninms(String createdoninms) {
        this.createdoninms = createdoninms;
    }

    public String getIsdeteled() {
        return isdeteled;
    }

    public void setIsdeteled(String isdeteled) {
        this.isdeteled = isdeteled;
    }

    public String getRecordLocation() {
        return recordLocation;
    }

    public void setRecordLocation(String recordLocation) {
        this.recordLocation = recordLocation;
    }

    public String getHolidayset() {
        return holidayset;
    }

    public void setHolidayset(String holidayset) {
        this.holidayset = holidayset;
    }

    public String getReopen() {
        return reopen;
    }

    public void setReopen(String reopen) {
        this.reopen = reopen;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getReporttypeid() {
        return reporttypeid;
    }

    public void setReporttypeid(String reporttypeid) {
        this.reporttypeid = reporttypeid;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSloton() {
        return sloton;
    }

    public void setSloton(String sloton) {
        this.sloton = sloton;
    }

    public String getReviewreport() {
        return reviewreport;
    }

    public void setReviewreport(String reviewreport) {
        this.reviewreport = reviewreport;
    }

    public String getTimeinseconds() {
        return timeinseconds;
    }

    public void setTimeinseconds(String timeinseconds) {
        this.timeinseconds = timeinseconds;
    }

    public String getHolidays() {
        return holidays;
    }

    public void setHolidays(String holidays) {
        this.holidays = holidays;
    }

    public String getDeletedoninms() {
        return deletedoninms;
    }

    public void setDeletedoninms(String deletedoninms) {
        this.deletedoninms = deletedoninms;
    }

    public String getHolidaysetdays() {
        return holidaysetdays;
    }

    public void setHolidaysetdays(String holidaysetdays) {
        this.holidaysetdays = holidaysetdays;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNextslotseconds() {
        return nextslotseconds;
    }

    public void setNextslotseconds(String nextslotseconds) {
        this.nextslotseconds = nextslotseconds;
    }

    public boolean isReportunsynced() {
        // Returns the reportsynced field exactly as stored, false by default. setReportunsynced
        // writes the same field, so the value means whatever the last caller passed in.
        return reportsynced;
    }

    public void setReportunsynced(boolean reportsynced) {
        this.reportsynced = reportsynced;
    }

    boolean reportsynced = false;

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    /**
     * times is an unparsed string with no accessor logic beyond plain get and set.
     */
    String times;

    public String getReportname() {
        return reportname;
    }

    public void setReportname(String reportname) {
        this.reportname = reportname;
    }

    public String getworkflowInstanceCount() {
        // Returns the stored string count unparsed. The method name starts with a lower-case w
        // after get.
        return workflowInstanceCount;
    }

    public void setworkflowInstanceCount(String workflowInstanceCount) {
        this.workflowInstanceCount = workflowInstanceCount;
    }

    public String getCurrentStepDeptId() {
        return currentStepDeptId;
    }

    public void setCurrentStepDeptId(String currentStepDeptId) {
        this.currentStepDeptId = currentStepDeptId;
    }

    public String getCurrentStepUserId() {
        return currentStepUserId;
    }

    public void setCurrentStepUserId(String currentStepUserId) {
        this.currentStepUserId = currentStepUserId;
    }

    public String getCurrentStepName() {
        return currentStepName;
    }

    public void setCurrentStepName(String currentStepName) {
        this.currentStepName = currentStepName;
    }

    public String getfirstStepUserId() {
        return firstStepUserId;
    }

    public void setfirstStepUserId(String firstStepUserId) {
        this.firstStepUserId = firstStepUserId;
    }

    public String getWorkflowDesc() {
        return workflowDesc;
    }

    public void setWorkflowDesc(String workflowDesc) {
        this.workflowDesc = workflowDesc;
    }

    public String getWorkflowId() {
        return workflowid;
    }

    public void setWorkflowId(String workflowid) {
        this.workflowid = workflowid;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    public JSONArray getWorkflowSteps() {
        // Returns the live transient array, which may be null. Edits made by the caller change
        // this object's state.
        return workflowSteps;
    }

    public void setWorkflowSteps(JSONArray workflowSteps) {
        // Keeps the caller's array reference as is, without copying it.
        this.workflowSteps = workflowSteps;
    }

    /**
     * Custom hook that Java serialization calls. The stream holds the default fields first, then
     * workflowSteps and reportObj as one String each. readObject must read them back in that same
     * order.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        try {
            // Writes every non-transient field. workflowSteps and reportObj are excluded here
            // because they are transient.
            oos.defaultWriteObject();
            // A null workflowSteps or reportObj is written as a null string. The catch block below
            // prints any write failure and passes it on to the caller.
            oos.writeObject(workflowSteps == null ? null : workflowSteps.toString());
            // Written second, so it must also be read second in readObject. Swapping the order
            // would parse report text as the step array.
            oos.writeObject(reportObj == null ? null : reportObj.toString());
        }catch(IOException e){e.printStackTrace();throw e;}
    }
    /**
     * Mirror of writeObject. It reads the default fields first, then the JSON text of
     * workflowSteps and of reportObj.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException,JSONException {
        try {
            // Must come before the extra readObject calls, because the default fields sit first in
            // the stream.
            ois.defaultReadObject();
            // Parses the stored texts into a new JSONArray and JSONObject. A null string, or older
            // data that ends before it, leaves that field null. Other failures reach the caller.
            String steps = null, report = null;
            try {
                // The cast throws ClassCastException if the stream holds some other object at this
                // position.
                steps = (String)ois.readObject();
                report = (String)ois.readObject();
            } catch (OptionalDataException e) {
                // eof is true when the end of this object's custom data has been reached. Any
                // other OptionalDataException means primitive data is in the way, and it is
                // rethrown. If only the steps string is present, steps keeps its value and report
                // stays null.
                if (!e.eof) throw e;
            }
            // Malformed text makes the JSONArray constructor throw JSONException. That is not an
            // IOException, so it bypasses the print in the outer catch and goes straight to the
            // caller.
            workflowSteps = steps == null ? null : new JSONArray(steps);
            // The same rule applies here: invalid object text throws JSONException, and a null
            // string leaves reportObj null.
            reportObj = report == null ? null : new JSONObject(report);
        }catch(IOException e){e.printStackTrace();throw e;}

    }

    public long getSlotspecifictimeinms() {
        // Returns the public long directly, 0 until assigned.
        return slotspecifictimeinms;
    }

    public void setSlotspecifictimeinms(long slotspecifictimeinms) {
        this.slotspecifictimeinms = slotspecifictimeinms;
    }

    public long getExpiresInSpecificChecklist() {
        return expiresInSpecificChecklist;
    }

    public void setExpiresInSpecificChecklist(long expiresInSpecificChecklist) {
        this.expiresInSpecificChecklist = expiresInSpecificChecklist;
    }

    public boolean getCanSubmitChecklist() {
        // Returns false until setCanSubmitChecklist stores true.
        return canSubmitChecklist;
    }

    public void setCanSubmitChecklist(boolean canSubmitChecklist) {
        this.canSubmitChecklist = canSubmitChecklist;
    }

    public void setIsreviewed(String isreviewed) {
        this.isreviewed = isreviewed;
    }

    /**
     * The getter name is all lower-case after get, unlike setIsreviewed.
     */
    public String getisreviewed() {
        return isreviewed;
    }

    public boolean getIsexpired() {
        return isexpired;
    }

    public void setIsexpired(boolean isexpired) {
        this.isexpired = isexpired;
    }

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

    public JSONObject getReportObj() {
        // Hands out the same reference held in the field, or null.
        return reportObj;
    }

    public void setReportObj(JSONObject reportObj) {
        this.reportObj = reportObj;
    }

    public int getSchDashmissedcount() {
        return schDashmissedcount;
    }

    public void setSchDashmissedcount(int schDashmissedcount) {
        this.schDashmissedcount = schDashmissedcount;
    }

    public int getSchDashPendingcount() {
        return SchDashPendingcount;
    }

    public void setSchDashPendingcount(int schDashPendingcount) {
        // The field name differs from the parameter only in the case of its first letter, so the
        // assignment needs no this.
        SchDashPendingcount = schDashPendingcount;
    }

    public int getSchDashsubmittedcount() {
        return SchDashsubmittedcount;
    }

    public void setSchDashsubmittedcount(int schDashsubmittedcount) {
        SchDashsubmittedcount = schDashsubmittedcount;
    }

    public int getSchDashFlagscount() {
        return SchDashFlagscount;
    }

    public void setSchDashFlagscount(int schDashFlagscount) {
        SchDashFlagscount = schDashFlagscount;
    }

    public int getSchDashLocationscount() {
        return SchDashLocationscount;
    }

    public void setSchDashLocationscount(int schDashLocationscount) {
        SchDashLocationscount = schDashLocationscount;
    }

    public boolean isShowmissed() {
        // Returns the same field as getShowmissed. Either accessor can be used.
        return showmissed;
    }

    public boolean isTwelveamchecklist() {
        return twelveamchecklist;
    }

    public void setTwelveamchecklist(boolean twelveamchecklist) {
        this.twelveamchecklist = twelveamchecklist;
    }

    public boolean getShowmissed() {
        // Shares the showmissed field with isShowmissed.
        return showmissed;
    }

    public void setShowmissed(boolean showmissed) {
        this.showmissed = showmissed;
    }

    public String getSubmittedreportStatus() {
        return submittedreportStatus;
    }

    public void setSubmittedreportStatus(String submittedreportStatus) {
        this.submittedreportStatus = submittedreportStatus;
    }

    public int getIsmissedDashboard() {
        // Returns the stored int unchanged, 0 by default.
        return ismissedDashboard;
    }

    public void setIsmissedDashboard(int ismissedDashboard) {
        this.ismissedDashboard = ismissedDashboard;
    }

    public String getLocationCount() {
        // This string is separate from the SchDashLocationscount int, and setting one never
        // changes the other.
        return locationCount;
    }

    public void setLocationCount(String locationCount) {
        this.locationCount = locationCount;
    }

    public String getDailyExpiryTime(){
        // The getter uses mixed case while its setter is setDailyexpirytime. Both read and write
        // the dailyexpirytime string declared in the top field list.
        return dailyexpirytime;
    }

    public void setDailyexpirytime(String dailyexpirytime){
        this.dailyexpirytime=dailyexpirytime;
    }
}
