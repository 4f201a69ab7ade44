/*
 * Plain data holder for one row of a per-user answer or delivery list; every field is a String
 * with a getter and setter and no checks. In the shown code DeliveredFragment fills username, time
 * and read, and DeliveredAdapter reads those plus isccuser to draw each row.
 */
package com.velranex.trackd.Messaging;

public class Answers {

	/*
	 * This is model class
	 */
	private String siteId;
	private String time;
	private String answer;
	private String attachment;
	private String username;
	private String answertype;
	private String section;
	private String read;
	/**
	 * The label getter and setter map onto leftLabel; average, count and total are carried as
	 * text, so any caller doing arithmetic must parse them first.
	 */
	private String leftLabel, average, count, total;
	private String reporttypeid;
	/**
	 * DeliveredAdapter compares this value between neighbouring rows to decide where the cc
	 * separator shows; null or empty means the row gets no separator.
	 */
	private String isccuser;
	
	public String getReporttypeid() {
		return reporttypeid;
	}
	public void setReporttypeid(String reporttypeid) {
		this.reporttypeid = reporttypeid;
	}
	
	public String getIsccuser() {
		return isccuser;
	}
	public void setIsccuser(String isccuser) {
		this.isccuser = isccuser;
	}
	public String getsiteId() {
		return siteId;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public String getLabel() {
		return leftLabel;
	}
	public void setLabel(String label) {
		this.leftLabel = label;
	}
	public String getAverage() {
		return average;
	}
	public void setAverage(String average) {
		this.average = average;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getTotal() {
		return total;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getCount() {
		return count;
	}
	public void setAnswertype(String answertype) {
		this.answertype = answertype;
	}
	public String getAnswertype() {
		return answertype;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTime() {
		return time;
	}
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	public String getAttachment() {
		return attachment;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
	public void setSection(String section) {
		this.section = section;
	}
	public String getSection() {
		return section;
	}
	/**
	 * Read stays null unless set; DeliveredAdapter hides the tick for null and shows the ticked
	 * icon only for the exact text "true".
	 */
	public void setRead(String read) {
		this.read = read;
	}
	public String getRead() {
		return this.read;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getAnswer() {
		return this.answer;
	}

}
