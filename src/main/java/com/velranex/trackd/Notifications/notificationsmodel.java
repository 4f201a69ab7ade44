package com.velranex.trackd.Notifications;

import org.json.JSONObject;

/**
 * One row of the notifications table, as listed on the notifications screen. time is the
 * timeinms column (epoch milliseconds as text); isnew and isTicketissue are the texts "true" or
 * "false"; messageObject is the parsed messageobject column.
 */
public class notificationsmodel {

    private String type;
    private String title;
    private String text;
    private String siteid;
    private String time;
    private String isTicketissue;
    private String isnew;
    private JSONObject messageObject;
    private String messagetype;
    private String issueid;
    private String sectionid;
    private String sectionname;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIsTicketissue() {
        return isTicketissue;
    }

    public void setIsTicketissue(String isTicketissue) {
        this.isTicketissue = isTicketissue;
    }

    public String getIsnew() {
        return isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public JSONObject getMessageObject() {
        return messageObject;
    }

    public void setMessageObject(JSONObject messageObject) {
        this.messageObject = messageObject;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }

    public String getIssueid() {
        return issueid;
    }

    public void setIssueid(String issueid) {
        this.issueid = issueid;
    }

    public String getSectionid() {
        return sectionid;
    }

    public void setSectionid(String sectionid) {
        this.sectionid = sectionid;
    }

    public String getSectionname() {
        return sectionname;
    }

    public void setSectionname(String sectionname) {
        this.sectionname = sectionname;
    }
}
