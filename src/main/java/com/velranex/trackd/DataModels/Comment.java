package com.velranex.trackd.DataModels;

import android.net.Uri;

/**
 * One entry of a comment thread (issue, checklist or schedule comments) or of the review list.
 * The time and group-date accessors keep their irregular names: settime/gettime and
 * setGroupdate/getgroupdate. The local file of an image not yet uploaded is set with
 * setOfflieUri and read with getOfflineUri.
 */
public class Comment {

    private String comment;
    private String name;
    private String time;
    private String type;
    private String userType;
    private String groupdate;
    private Uri offlineUri;
    private String imgurl;
    private String mimetype;
    private String user;
    private String reportName;
    private String reportRefId;
    private String reportId;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String gettime() {
        return time;
    }

    public void settime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getgroupdate() {
        return groupdate;
    }

    public void setGroupdate(String groupdate) {
        this.groupdate = groupdate;
    }

    public Uri getOfflineUri() {
        return offlineUri;
    }

    public void setOfflieUri(Uri offlineUri) {
        this.offlineUri = offlineUri;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportRefId() {
        return reportRefId;
    }

    public void setReportRefId(String reportRefId) {
        this.reportRefId = reportRefId;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
}
