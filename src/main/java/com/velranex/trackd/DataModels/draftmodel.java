package com.velranex.trackd.DataModels;

import java.io.Serializable;

/**
 * One saved draft: a row of the draftlist table, or the model handed to the map screen with
 * putExtra("draftmodel", ...). Serializable for that extra. draftobj holds the draft's JSON as
 * text; time is in Global.mobtimeFormat77.
 */
public class draftmodel implements Serializable {

    private String departmentid;
    private String checklistname;
    private String refid;
    private String time;
    private String userid;
    private String scheduleid;
    private String draftobj;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getChecklistname() {
        return checklistname;
    }

    public void setChecklistname(String checklistname) {
        this.checklistname = checklistname;
    }

    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getScheduleid() {
        return scheduleid;
    }

    public void setScheduleid(String scheduleid) {
        this.scheduleid = scheduleid;
    }

    public String getDraftobj() {
        return draftobj;
    }

    public void setDraftobj(String draftobj) {
        this.draftobj = draftobj;
    }
}
