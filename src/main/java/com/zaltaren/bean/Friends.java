package com.zaltaren.bean;

/**
 * Holds one row of the Friends table; jsonEx is its Ex column, e.g. {"remark":"..."}.
 */
public class Friends {
	private String userID;
	private String nickName;
	private String jsonEx;
	
	public String getUserID() {
		return userID;
	}
	
	public String getNickName() {
		return nickName;
	}
	
	public String getJsonEx() {
		return jsonEx;
	}
	
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public void setJsonEx(String jsonEx) {
		this.jsonEx = jsonEx;
	}
}
