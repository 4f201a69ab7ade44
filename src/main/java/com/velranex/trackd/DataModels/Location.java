/*
 * Holds one location's name, ids, address parts, incharge, unitname and a JSONObject of
 * cordainates. Many fields have two accessor spellings, such as getLocName and getlocName or
 * setLocid and setlocid, which read or write the same field, so either form may be used.
 */
package com.velranex.trackd.DataModels;

import org.json.JSONObject;

public class Location {
    /**
     * The area field is spelled área; getArea and setArea are its accessors.
     */
    private String locName, locid, locCode, address, área, city, incharge, unitname;
    /**
     * setCordainates keeps the given JSONObject reference, so edits made through that reference
     * are visible through getCordainates.
     */
    private JSONObject cordainates;

    public JSONObject getCordainates() {
        return cordainates;
    }

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return área;
    }

    public String getCity() {
        return city;
    }

    public String getIncharge() {
        return incharge;
    }

    public String getLocCode() {
        return locCode;
    }

    public String getLocid() {
        return locid;
    }

    public String getLocName() {
        return locName;
    }

    public String getUnitname() {
        return unitname;
    }

    public String getlocName() {
        return locName;
    }

    public void setlocName(String locName) {
        this.locName = locName;
    }

    public String getlocid() {
        return locid;
    }

    public void setlocid(String locid) {
        this.locid = locid;
    }

    public String getlocCode() {
        return locCode;
    }

    public void setlocCode(String locCode) {
        this.locCode = locCode;
    }

    public void setAddress(String address) {this.address = address;}

    public void setArea(String área) {this.área = área;}

    public void setCity(String city) {this.city = city;}

    public void setCordainates(JSONObject cordainates) {this.cordainates = cordainates;}

    public void setIncharge(String incharge) {this.incharge = incharge;}

    /**
     * setLocCode and setlocCode both write locCode, so whichever is called last wins.
     */
    public void setLocCode(String locCode) {this.locCode = locCode;}

    public void setLocid(String locid) {this.locid = locid;}

    public void setLocName(String locName) {this.locName = locName;}

    public void setUnitname(String unitname) {this.unitname = unitname;}

}
