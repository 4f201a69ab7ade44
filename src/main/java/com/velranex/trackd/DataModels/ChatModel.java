/*
 * Carries the fields of one chat entry as plain mutable values, each with a getter and setter that
 * store or return it unchanged, with no validation. Times, ids and flags such as isDeleted,
 * isgroup and deleteSync are all Strings, so parsing or comparing them is left to the code that
 * reads them. Fields have package access, so classes in the same package can also set them
 * directly and bypass the setters.
 */
package com.velranex.trackd.DataModels;

import android.net.Uri;

public class ChatModel {

    String TYPE;
    String chatid;
    String time;
    String response;
    String receiverid;
    String senderuserid;
    String status;
    String deleteSync;
    String commentTime;
    String deletedTime;
    String uid;
    String timeinms;
    String responsePrivate;
    /**
     * Held as a String rather than a boolean, so a check on it is a text comparison, and it stays
     * null until setIsDeleted runs.
     */
    String isDeleted;
    String isgroup;
    String groupid;
    /**
     * The only field with an initial value: it starts false, so getIsSelected returns non-null
     * unless setIsSelected is handed null.
     */
    Boolean isSelected=false;
    /**
     * An android.net.Uri rather than a String; it stays null until setOfflineuri stores a
     * reference.
     */
    Uri   offlineuri;
    String synctime;
    String logType;

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getSynctime() {
        return synctime;
    }

    public void setSynctime(String synctime) {
        this.synctime = synctime;
    }

    public Uri getOfflineuri() {
        return offlineuri;
    }

    public void setOfflineuri(Uri offlineuri) {
        this.offlineuri = offlineuri;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(String receiverid) {
        this.receiverid = receiverid;
    }

    public String getSenderuserid() {
        return senderuserid;
    }

    public void setSenderuserid(String senderuserid) {
        this.senderuserid = senderuserid;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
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

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    /**
     * Kept as a String, so a millisecond value such as "1500" must be parsed before arithmetic or
     * ordering; compared as text, "999" would sort after "1500".
     */
    public String getTimeinms() {
        return timeinms;
    }

    public void setTimeinms(String timeinms) {
        this.timeinms = timeinms;
    }

    public String getResponsePrivate() {
        return responsePrivate;
    }

    public void setResponsePrivate(String responsePrivate) {
        this.responsePrivate = responsePrivate;
    }

    public String getDeleteSync() {
        return deleteSync;
    }

    public void setDeleteSync(String deleteSync) {
        this.deleteSync = deleteSync;
    }
    public String getDeletedTime() {
        return deletedTime;
    }

    public void setDeletedTime(String deletedTime) {
        this.deletedTime = deletedTime;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }
    public String getIsgroup() {
        return isgroup;
    }

    public void setIsgroup(String isgroup) {
        this.isgroup = isgroup;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

}
