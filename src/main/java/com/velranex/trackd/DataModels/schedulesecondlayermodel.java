/*
 * Holds one schedule slot entry: identifiers, names, department, type, location, tag, report type,
 * flag counts, expiry time and an offline marker as Strings, a seconds value, and a report JSON
 * object. It is Serializable with custom writeObject and readObject so that the report object
 * travels as JSON text: writing stores the default fields with the object left out, then appends
 * its text, and reading restores the fields and rebuilds the object from that text. The two
 * methods must keep the same order of writes and reads.
 */
package com.velranex.trackd.DataModels;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class schedulesecondlayermodel implements Serializable {
    /**
     * nextslotseconds is a String while timeinseconds below is an int, so the two cannot be
     * compared without parsing.
     */
    private String scheduleid, schedulename, slotid, reportname, submittedreportid, nextslotseconds;
    private String department, scheduletype, locationid,flagscount,resolvedflagcount;
    private String offline,tag,reporttypeid,recordlocation;
    private String dailyexpirytime;
    /**
     * Left out of default serialization by writeObject and sent instead as its toString text after
     * the other fields.
     */
    private JSONObject repobj;

    private int timeinseconds;
    public String getRecordlocation(){
        return recordlocation;
    }
    public void setRecordlocation(String recordlocation){
        this.recordlocation=recordlocation;
    }
    public String getFlagscount() {
        return flagscount;
    }

    public void setFlagscount(String flagscount) {
        this.flagscount = flagscount;
    }

    public JSONObject getRepobj() {
        return repobj;
    }

    public void setRepobj(JSONObject repobj) {
        this.repobj = repobj;
    }

    public String getSubmittedreportid() {
        return submittedreportid;
    }

    public void setSubmittedreportid(String submittedreportid) {
        this.submittedreportid = submittedreportid;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getSchedulename() {
        return schedulename;
    }

    public void setSchedulename(String schedulename) {
        this.schedulename = schedulename;
    }

    public String getSlotid() {
        return slotid;
    }

    public void setSlotid(String slotid) {
        this.slotid = slotid;
    }

    public String getReportname() {
        return reportname;
    }

    public void setReportname(String reportname) {
        this.reportname = reportname;
    }

    public String getScheduleid() {
        return scheduleid;
    }

    public void setScheduleid(String scheduleid) {
        this.scheduleid = scheduleid;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getScheduletype() {
        return scheduletype;
    }

    public void setScheduletype(String scheduletype) {
        this.scheduletype = scheduletype;
    }

    public String getNextslotseconds() {
        return nextslotseconds;
    }

    public void setNextslotseconds(String nextslotseconds) {
        this.nextslotseconds = nextslotseconds;
    }

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getReporttypeid() {
        return reporttypeid;
    }

    public void setReporttypeid(String reporttypeid) {
        this.reporttypeid = reporttypeid;
    }

    public int getTimeinseconds() {
        return timeinseconds;
    }

    public void setTimeinseconds(int timeinseconds) {
        this.timeinseconds = timeinseconds;
    }

    public void setDailyexpirytime(String dailyexpirytime) {
        this.dailyexpirytime = dailyexpirytime;
    }

    public String getDailyexpirytime() {
        return dailyexpirytime;
    }


    public String getresolvedflagcount() {
        return resolvedflagcount;
    }

    public void setresolvedflagcount(String resolvedflagcount) {
        this.resolvedflagcount = resolvedflagcount;
    }

    /**
     * Example: a repobj of {"a":1} is set to null, the default fields are written, repobj is
     * restored, then the String {"a":1} follows; a null repobj writes a null object.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JSONObject held = repobj;
        // Cleared so defaultWriteObject leaves the JSONObject out of the stream and only its text
        // is sent.
        repobj = null;
        // The finally block puts the object back even when writing throws, so a failed write
        // leaves the instance unchanged.
        try {
            out.defaultWriteObject();
        } finally {
            repobj = held;
        }
        // Written after the default fields; readObject reads it back in this same position.
        out.writeObject(held == null ? null : held.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            // Reads the trailing value written by writeObject, which is expected to be a String or
            // null.
            Object text = in.readObject();
            // Builds a new JSONObject from the text, so the restored instance has equal content
            // but is a distinct object.
            repobj = text == null ? null : new JSONObject((String) text);
        } catch (OptionalDataException e) {
            // Streams written without the trailing text keep repobj as read by default.
        } catch (JSONException e) {
            // Malformed JSON text is reported as InvalidObjectException, the serialization
            // exception for bad stream content, carrying the parser's message.
            throw new InvalidObjectException(e.getMessage());
        }
    }


}
