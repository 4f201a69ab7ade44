/*
 * Holds a user's name, identifier and a current-user value, each as a String behind plain
 * accessors.
 */
package com.velranex.trackd.DataModels;

public class Users {
    private String userName;
    /**
     * Accessed through getcurrentuser and setCurrentuser, whose names differ from the field.
     */
    private String curruser;
    private String userid;

    public String getuserName(){
        return userName;
    }
    public void setuserName(String userName){
        this.userName=userName;
    }

    public String getuserid(){
        return userid;
    }
    public void setuserid(String userid){
        this.userid=userid;
    }

    public String getcurrentuser(){
        return curruser;
    }
    public void setCurrentuser(String currentuser){
        this.curruser=currentuser;
    }
}
