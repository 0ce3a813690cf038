/*
 * Holds one friend entry with ID, nickname, sex and group name. Only the ID has a getter. Friend
 * removal finds the matching bean by that ID.
 */
package com.zaltaren.tst;

/**
 * 好友列表中的一项
 */
public class ListItemBean {
	private String friend_ID;
	private String friend_NickName;
	private String friend_Sex;
	private String friend_belongGroup;

	public String getFriend_ID() {
		return friend_ID;
	}

	public void setFriend_ID(String friend_ID) {
		this.friend_ID = friend_ID;
	}

	public void setFriend_NickName(String friend_NickName) {
		this.friend_NickName = friend_NickName;
	}

	public void setFriend_Sex(String friend_Sex) {
		this.friend_Sex = friend_Sex;
	}

	public void setFriend_belongGroup(String friend_belongGroup) {
		this.friend_belongGroup = friend_belongGroup;
	}
}
