/*
 * Pairs one group ID with that group's message list. The calling thread counts these entries, and
 * the working thread reads the ID and messages back out.
 */
package com.zaltaren.tst;

import com.tencent.TIMMessage;

import java.util.List;

public class TypeDIYForGettingLostMsgOfGroup { 

	 	private String groupID;
	 	private List<TIMMessage> msgs;


	 	
	 	public String getGroupID() {
	 		return groupID;
	 	}
	 	public void setGroupID(String groupID) {
	 		this.groupID = groupID;
	 	}

	 	
	 	public List<TIMMessage> getMsgs() {
	 		return msgs;
	 	}
	 	public void setMsgs(List<TIMMessage> msgs) {
	 		this.msgs = msgs;
	 	}
	 }
