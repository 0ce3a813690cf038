/*
 * A plain data holder for one row of the LastMessage table. DBOpenHelper fills every field from a
 * cursor, may swap nickName for a local remark, and writes these objects to JSON with Gson.
 */
package com.zaltaren.bean;

public class LastMessage {
	/**
	 * Gson writes this field under the key "ID", following the field name rather than the
	 * getId/setId accessors.
	 */
	private int ID;
	private String userID;
	private String nickName;
	/**
	 * Besides ordinary counts, DBOpenHelper reads -1 and -2 here as markers when it totals unread
	 * messages.
	 */
	private int unread;
	private String lastMsg;
	private int time;
	private int isGroupMsg;
	
	public LastMessage() {
		super();
	}
	
	public int getId() {
		return ID;
	}
	
	public void setId(int id) {
		ID = id;
	}
	
	public String getUserID() {
		return userID;
	}
	
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public String getNickName() {
		return nickName;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public int getUnread() {
		return unread;
	}
	
	public void setUnread(int unread) {
		this.unread = unread;
	}
	
	public String getLastMsg() {
		return lastMsg;
	}
	
	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}
	
	public int getTime() {
		return time;
	}
	
	public void setTime(int time) {
		this.time = time;
	}
	
	public int getIsGroupMsg() {
		return isGroupMsg;
	}
	
	public void setIsGroupMsg(int isGroupMsg) {
		this.isGroupMsg = isGroupMsg;
	}
}
