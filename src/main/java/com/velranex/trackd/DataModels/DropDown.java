/*
 * Represents one drop-down option with its name, the currently chosen option, and department and
 * checklist id strings, all private and null until set.
 */
package com.velranex.trackd.DataModels;

public class DropDown {

    private String optionName;
    private String currentoption;
    private String departmentId;
    private String checklistId;

    public String getOptionName()
    {
        return optionName;
    }
    public void setOptionName(String name)
    {
        this.optionName = name;
    }

    public String getCurrentoption()
    {
        return currentoption;
    }
    /**
     * currentoption is separate from optionName; setting one leaves the other unchanged.
     */
    public void  setCurrentoption(String opotion)
    {
        this.currentoption = opotion;
    }
    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }
    public String getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

}
