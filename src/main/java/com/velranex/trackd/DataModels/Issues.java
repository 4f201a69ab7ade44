/*
 * Holds one issue's details as private fields, mostly Strings plus three Long timestamps, with
 * getters and setters that store and return values unchanged. Dates exist in two forms, text such
 * as createdate and duedate and numeric createdtimeinlong and duedateinlong, and no setter keeps a
 * pair in step, so code that writes one form must write the other itself. Several accessor names
 * differ in case or wording from their fields, such as setActualdate for actualDueDate and
 * setraisedid for raisedId.
 */
package com.velranex.trackd.DataModels;

public class Issues {
    private String issueName;
    private String deptname;
    private String issueid;
    private String department;
    private String location;
    private  String priority;
    private String status;
    private String raisedby;
    private String assignedto;
    private String issueRead;
    private String seperatortag;
    private String createdate;
    private String duedate;
    private String section;
    private String lastcomment;
    private String lastcommenttime;
    private  String tab;
    private String actualDueDate;
    private String deptid;
    private String assignedid;
    private String raisedId;
    /**
     * A boxed Long that starts null; unboxing it to a long before setLastrecentactivity runs
     * throws NullPointerException.
     */
    private Long lastrecentactivity;



    private Long createdtimeinlong;
    /**
     * Like the other Long fields, a null duedateinlong cannot be unboxed, so sorting by it needs a
     * null check or a fallback value.
     */
    private Long duedateinlong;

    public Long getLastrecentactivity() {
        return lastrecentactivity;
    }

    public void setLastrecentactivity(Long lastrecentactivity) {
        this.lastrecentactivity = lastrecentactivity;
    }

    public Long getduedateinlong()
    {
        return duedateinlong;
    }
    public void setduedateinlong(Long duedateinlong)
    {
        this.duedateinlong = duedateinlong;
    }

    public Long getcreatedtimeinlong()
    {
        return createdtimeinlong;
    }
    public void setcreatedtimeinlong(Long createdtimeinlong)
    {
        this.createdtimeinlong = createdtimeinlong;
    }

    public String getSeperatortag()
    {
        return seperatortag;
    }
    public void setSeperatortag(String tag){
        this.seperatortag = tag;
    }

    public String getIssueName()
    {
        return issueName;
    }
    public void setIssueName(String name)
    {
        this.issueName = name;
    }

    public String getLastcomment()
    {
        return lastcomment;
    }
    public void  setLastcomment(String comment)
    {
        this.lastcomment = comment;
    }

    /**
     * lastcommenttime is a String separate from lastrecentactivity, so updating one does not
     * update the other.
     */
    public String getLastcommenttime()
    {
        return lastcommenttime;
    }
    public void setLastcommenttime(String time)
    {
        this.lastcommenttime = time;
    }

    public String getCreatedate()
    {
        return createdate;
    }
    public void setCreatedate(String createdate)
    {
        this.createdate = createdate;
    }

    public String getDuedate()
    {
        return duedate;
    }
    public void setDuedate(String duedate)
    {
        this.duedate = duedate;
    }
        public String getSection()
        {
            return section;
        }
        public void setSection(String section)
        {
            this.section = section;
        }

       public String getissueId()
       {
           return issueid;
       }
       public void setIssueId(String id)
       {
           this.issueid = id;
       }

        public String getstatus()
        {
            return status;
        }
        public void setstatus(String status)
        {
            this.status = status;
        }

        public String getRaisedby()
        {
            return raisedby;
        }
        public void  setRaisedby(String raisedby)
        {
            this.raisedby = raisedby;
        }

    public String getDepartment()
    {
        return department;
    }
    public void  setDepartment(String department)
    {
        this.department = department;
    }

    public String getLocation()
    {
        return location;
    }
    public void  setLocation(String location)
    {
        this.location = location;
    }
        public String getAssignedto()
        {
            return assignedto;
        }
        public void  setAssignedto(String assignedto)
        {
            this.assignedto = assignedto;
        }

    public String getTab()
    {
        return tab;
    }
    public void setTab(String tab)
    {
        this.tab = tab;
    }

    public String getPriority()
    {
        return priority;
    }
    public void  setPriority(String priority)
    {
        this.priority = priority;
    }

    public String getActualDueDate()
    {
        return actualDueDate;
    }
    /**
     * Writes actualDueDate, which is independent of duedate and duedateinlong; getActualDueDate
     * reads it back.
     */
    public void  setActualdate(String date)
    {
        this.actualDueDate = date;
    }

    /**
     * issueRead is a String, so it is compared as text and is null until setIssueRead runs.
     */
    public String getIssueRead()
    {
        return issueRead;
    }
    public void setIssueRead(String read)
    {
        this.issueRead = read;
    }
    /**
     * deptid is kept separately from department; setting one leaves the other unchanged.
     */
    public void setdeptid(String id)
    {
        this.deptid = id;
    }
    public String getdeptid()
    {
        return deptid;
    }
    /**
     * assignedid sits beside assignedto and raisedId beside raisedby; each pair is set
     * independently, so both must be filled to keep them matching.
     */
    public void setassignedid(String id)
    {
        this.assignedid = id;
    }
    public String getAssignedid()
    {
        return assignedid;
    }
    public void setraisedid(String id)
    {
        this.raisedId = id;
    }
    public String getraisedid()
    {
        return raisedId;
    }


}
