/*
 * Holds the data of one group entry, such as its id, name, creator, members and latest response,
 * as package-access Strings with plain accessors. No accessor checks or converts its value, and
 * fields not set stay null.
 */
package com.velranex.trackd.DataModels;

public class Groupmodel {

    String createdby;
    String groupid;
     /**
      * receiverid and uid sit beside groupid; each has its own setter and none is filled from
      * another.
      */
     String receiverid;
    String uid;
    String createdon;
    String groupname;
    String isgroup;
    String status;
    /**
     * usersarray is one String, not a collection, so any list it encodes must be parsed by whoever
     * reads it.
     */
    String usersarray;
    String lastresponse;
    /**
     * updatedtime and createdon are Strings, so ordering by them compares text rather than time
     * values.
     */
    String updatedtime;
    /**
     * lastresponsenew is a separate field from lastresponse; writing one never updates the other.
     */
    String lastresponsenew;



    public String getLastresponsenew() {
        return lastresponsenew;
    }

    public void setLastresponsenew(String lastresponsenew) {
        this.lastresponsenew = lastresponsenew;
    }

    public String getUpdatedtime() {
        return updatedtime;
    }

    public void setUpdatedtime(String updatedtime) {
        this.updatedtime = updatedtime;
    }

    public String getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(String receiverid) {
        this.receiverid = receiverid;
    }

    public String getLastresponse() {
        return lastresponse;
    }

    public void setLastresponse(String lastresponse) {
        this.lastresponse = lastresponse;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }





    public String getCreatedby() {
        return createdby;
    }

    public String getCreatedon() {
        return createdon;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getIsgroup() {
        return isgroup;
    }

    public String getStatus() {
        return status;
    }

    public String getUsersarray() {
        return usersarray;
    }





    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public void setCreatedon(String createdon) {
        this.createdon = createdon;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setIsgroup(String isgroup) {
        this.isgroup = isgroup;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUsersarray(String usersarray) {
        this.usersarray = usersarray;
    }
}
