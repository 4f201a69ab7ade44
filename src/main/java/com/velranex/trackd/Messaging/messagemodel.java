/*
 * Holds one message record as plain fields. Most are strings covering the message text, its type
 * and answer options, its creator, times, recipients, attachments and flags; there is also an int
 * colour code and a selection flag. The getters and setters only read and write the fields, with
 * no parsing or checks, so every string stays null until it is set.
 */
package com.velranex.trackd.Messaging;

public class messagemodel {
    /**
     * Fields have package access, so other classes in this package can read or set them directly
     * without going through the accessors.
     */
    String question;
    String label;
    String type;
    String refid;
    String time;
    String expiry;
    String createdby;
    String createdtime;
    String clientid;
    String uid;
    String message_id;
    String values;
    String answertype;
    String userResponse;
    String responsePrivate;
    String userfraction;
    String ccusers;
    String attachment;
    String attachmentreq;
    String attachmenttype;
    String currentUserAnswered;
    String usersanswered;

    String department;
    String sites;
    String offline;
    String archived;
    /**
     * Public, and also exposed through getColorcode and setColorcode; an unset value is 0.
     */
    public int colorcode;

    public int getColorcode() {
        return colorcode;
    }

    public void setColorcode(int colorcode) {
        this.colorcode = colorcode;
    }

    /**
     * A boxed Boolean that starts at false, so getIsSelected returns null only after
     * setIsSelected(null).
     */
    Boolean isSelected = false;

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getCreatedby() {
        return createdby;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public String getArchived() {
        return archived;
    }

    public void setArchived(String archived) {
        this.archived = archived;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSites() {
        return sites;
    }

    public void setSites(String sites) {
        this.sites = sites;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachmentreq() {
        return attachmentreq;
    }

    public void setAttachmentreq(String attachmentreq) {
        this.attachmentreq = attachmentreq;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getAnswertype() {
        return answertype;
    }

    public void setAnswertype(String answertype) {
        this.answertype = answertype;
    }

    public String getUserResponse() {
        return userResponse;
    }

    public void setUserResponse(String userResponse) {
        this.userResponse = userResponse;
    }

    public String getUsersanswered() {
        return usersanswered;
    }

    public void setUsersanswered(String usersanswered) {
        this.usersanswered = usersanswered;
    }

    public String getUserfraction() {
        return userfraction;
    }

    public void setUserfraction(String userfraction) {
        this.userfraction = userfraction;
    }

    public String getCcusers() {
        return ccusers;
    }

    public void setCcusers(String ccusers) {
        this.ccusers = ccusers;
    }

    public String getAttachmenttype() {
        return attachmenttype;
    }

    public void setAttachmenttype(String attachmenttype) {
        this.attachmenttype = attachmenttype;
    }

    public String getCreatedtime() {
        return createdtime;
    }

    public void setCreatedtime(String createdtime) {
        this.createdtime = createdtime;
    }

    public String getResponsePrivate() {
        return responsePrivate;
    }

    public void setResponsePrivate(String responsePrivate) {
        this.responsePrivate = responsePrivate;
    }

    public String getCurrentUserAnswered() {
        return currentUserAnswered;
    }

    public void setCurrentUserAnswered(String currentUserAnswered) {
        this.currentUserAnswered = currentUserAnswered;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }



    /**
     * The getter is spelled getRefId while the setter is setRefid; callers must use each spelling
     * exactly as written.
     */
    public String getRefId()
    {
        return refid;
    }

    public void setRefid(String refid){
        this.refid=refid;
    }


    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }
}
