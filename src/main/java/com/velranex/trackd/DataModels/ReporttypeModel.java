/*
 * Pairs a report type's name with its id, both Strings that are null until set through their
 * setters.
 */
package com.velranex.trackd.DataModels;

public class ReporttypeModel {

    String reporttypename;
    String reporttypeid;

    public String getReporttypename() {
        return reporttypename;
    }

    public void setReporttypename(String reporttypename) {
        this.reporttypename = reporttypename;
    }

    public String getReporttypeid() {
        return reporttypeid;
    }

    public void setReporttypeid(String reporttypeid) {
        this.reporttypeid = reporttypeid;
    }

}
