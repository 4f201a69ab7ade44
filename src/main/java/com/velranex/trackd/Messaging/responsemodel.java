package com.velranex.trackd.Messaging;

import android.net.Uri;

/**
 * One row of the responses table: an answer, comment, log, feedback or delete entry of a
 * message. All values are kept as the stored text; offlineUri is the local file of an attachment
 * not yet uploaded and stays null when the row has none. A "header" entry carries only type,
 * time and isDeleted.
 */
public class responsemodel {

    private String messageid;
    private String responseId;
    private String response;
    private String userid;
    private String type;
    private String time;
    private String status;
    private String commenttime;
    private String actualtime;
    private String uid;
    private String isDeleted;
    private Uri offlineUri;

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCommenttime() {
        return commenttime;
    }

    public void setCommenttime(String commenttime) {
        this.commenttime = commenttime;
    }

    public void setActualtime(String actualtime) {
        this.actualtime = actualtime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setOfflineUri(Uri offlineUri) {
        this.offlineUri = offlineUri;
    }
}
