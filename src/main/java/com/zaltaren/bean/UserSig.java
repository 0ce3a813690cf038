package com.zaltaren.bean;

/**
 * Holds one row of the UserSig table, the stored login signature of a user.
 */
public class UserSig {
	private int ID;
	private String userID;
	private String userSig;
	private int createTime;
	
	public String getUserID() {
		return userID;
	}
	
	public String getUserSig() {
		return userSig;
	}
	
	public int getCreateTime() {
		return createTime;
	}
	
	public void setID(int id) {
		ID = id;
	}
	
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public void setUserSig(String userSig) {
		this.userSig = userSig;
	}
	
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}
}
