package com.velranex.trackd.Messaging;

/**
 * One row of the site pickers: either a site or a site group. label is the section heading
 * ("Sites" or "Sites Group"); for a group, sitelist holds its site ids as JSON array text and
 * siteGroup is true. A plain site has an empty sitelist.
 */
public class sitesmodel {

    private String id;
    private String name;
    private String label;
    private String sitelist;
    private boolean siteGroup;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSitelist() {
        return sitelist;
    }

    public void setSitelist(String sitelist) {
        this.sitelist = sitelist;
    }

    public boolean getisSiteGroup() {
        return siteGroup;
    }

    public void setSiteGroup(boolean siteGroup) {
        this.siteGroup = siteGroup;
    }
}
