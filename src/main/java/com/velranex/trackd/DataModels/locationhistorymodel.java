/*
 * Holds one location history entry: an identifier, a reference identifier, a title, two time
 * strings, an int type and a seconds value, each reached by accessors that only return or assign.
 */
package com.velranex.trackd.DataModels;

public class locationhistorymodel {

    private String id;
    private String timetwo, titlename, formattedtime,refid;

    /**
     * Primitive int, so an entry never given a type reads 0.
     */
    int type;
    /**
     * Boxed Long, null until set; unboxing it before setTimeinseconds is called throws
     * NullPointerException.
     */
    Long timeinseconds;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTimetwo() {
        return timetwo;
    }

    public void setTimetwo(String timetwo) {
        this.timetwo = timetwo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getTimeinseconds() {
        return timeinseconds;
    }

    public void setTimeinseconds(Long timeinseconds) {
        this.timeinseconds = timeinseconds;
    }

    public String getTitlename() {
        return titlename;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    public String getFormattedtime() {
        return formattedtime;
    }

    public void setFormattedtime(String formattedtime) {
        this.formattedtime = formattedtime;
    }


    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }



}
