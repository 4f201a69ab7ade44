/*
 * Describes one department as Serializable String fields with plain accessors, so instances can go
 * through Java serialization; every field is a String, which is itself Serializable.
 */
package com.velranex.trackd.DataModels;

import java.io.Serializable;

public class Department implements Serializable{
    private String deptName;
    private String deptid;
    private String isComp;
    private String currentdept;
    /**
     * Starts as an empty string rather than null, unlike the other fields, so getIsEnabled returns
     * non-null until setIsEnabled is given null.
     */
    private String enabled = "";
    public String getdeptName() {
        return deptName;
    }

    public void setdeptName(String deptName) {
        this.deptName = deptName;
    }
    public String getdeptid() {
        return deptid;
    }

    public void setdeptid(String deptid) {
        this.deptid = deptid;
    }
    public String getcurrentdept() {
        return currentdept;
    }

    public void setCurrentdept(String currentdept) {
        this.currentdept = currentdept;
    }
    public String getIsComp() {
        return isComp;
    }

    public void setIsComp(String isComp) {
        this.isComp = isComp;
    }

    public String getIsEnabled() {return enabled;}
    public void setIsEnabled(String enabled){this.enabled = enabled;}

}
