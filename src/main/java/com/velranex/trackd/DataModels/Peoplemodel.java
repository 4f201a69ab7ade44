/*
 * Holds one person's name, user id, colour code and site ids and names, with the site lists kept
 * as single Strings.
 */
package com.velranex.trackd.DataModels;

public class Peoplemodel {
    String name;
    /**
     * An int, so it defaults to 0 until setColorcode runs.
     */
    int colorcode;

    public int getColorcode() {
        return colorcode;
    }

    public void setColorcode(int colorcode) {
        this.colorcode = colorcode;
    }

    String userid;
    /**
     * Siteids and Sitenames are separate Strings; nothing keeps their entries aligned.
     */
    String Siteids;
    String Sitenames;

    public String getSitenames() {
        return Sitenames;
    }

    public void setSitenames(String sitenames) {
        Sitenames = sitenames;
    }

    public String getName() {
        return name;
    }

    public String getSiteids() {
        return Siteids;
    }

    public String getUserid() {
        return userid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSiteids(String siteids) {
        Siteids = siteids;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
