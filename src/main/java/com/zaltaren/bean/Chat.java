/*
 * Plain data holder for one chat message, filled by H5dbcaozuo.queryChat through Gson.fromJson and
 * the Chat table's JSON.
 */
package com.zaltaren.bean;

/**
 * Holds one row of the Chat table. Gson serializes the fields, so the JSON keys are the column names.
 */
public class Chat {
	/**
	 * There is a setter but no getter. Gson reads and writes fields directly, so queryChat still
	 * fills ID from the row.
	 */
	private int ID;
	private String userID;
	private int isSend;
	private int time;
	private int type;
	private String message;
	/**
	 * The capital S is the JSON key Gson matches, so renaming this field would stop the Status
	 * value from being read.
	 */
	private int Status;
	private int isGroupMsg;
	private String remoteID;
	
	public String getUserID() {
		return userID;
	}
	
	public int getIsSend() {
		return isSend;
	}
	
	public int getTime() {
		return time;
	}
	
	public int getType() {
		return type;
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getStatus() {
		return Status;
	}
	
	public int getIsGroupMsg() {
		return isGroupMsg;
	}
	
	public String getRemoteID() {
		return remoteID;
	}
	
	public void setID(int id) {
		ID = id;
	}
	
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}
	
	public void setTime(int time) {
		this.time = time;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setStatus(int status) {
		Status = status;
	}
	
	public void setIsGroupMsg(int isGroupMsg) {
		this.isGroupMsg = isGroupMsg;
	}
	
	public void setRemoteID(String remoteID) {
		this.remoteID = remoteID;
	}
}
