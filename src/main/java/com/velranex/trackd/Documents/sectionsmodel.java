/*
 * Plain holder for one section: its name, creation date, document count, new-document count and
 * id, all kept as strings with a getter and setter each. Sections shows sectionname and count in
 * each row and passes id and sectionname on to Files.
 */
package com.velranex.trackd.Documents;

public class sectionsmodel {
    String sectionname,createddate,count;
    String newdocumentscount,id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCount() {
        return count;
    }

    public String getCreateddate() {
        return createddate;
    }

    public String getNewdocumentscount() {
        return newdocumentscount;
    }

    public String getSectionname() {
        return sectionname;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCreateddate(String createddate) {
        this.createddate = createddate;
    }

    public void setNewdocumentscount(String newdocumentscount) {
        this.newdocumentscount = newdocumentscount;
    }

    public void setSectionname(String sectionname) {
        this.sectionname = sectionname;
    }
}
