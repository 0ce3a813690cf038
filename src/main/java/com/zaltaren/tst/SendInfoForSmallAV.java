/*
 * Records one set of send information per recipient in four parallel lists. SetSmallAVMsgInfo
 * appends to all four together, so index i in every list belongs to the same recipient, and count
 * tracks how many were added. GetSendInfoByIndex reads one index back as a map, and CleanAll
 * empties everything.
 */
package com.zaltaren.tst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendInfoForSmallAV 
{
	public List<String> list_target;					//发送给谁
	public List<String> list_isgroupmsg;				//是否是群消息
	public List<String> list_isMyFriend;				//是否为我的好友
	public List<String> list_isGroupMember;				//是否为群成员
	/**
	 * Changed only by SetSmallAVMsgInfo and CleanAll. The lists are public, so keeping them equal
	 * in length and matching count depends on callers using those methods.
	 */
	public int count;									//总共有多少个人
	
	public SendInfoForSmallAV(){
		list_target = new ArrayList<String>();
		list_isgroupmsg = new ArrayList<String>();
		list_isMyFriend = new ArrayList<String>();
		list_isGroupMember = new ArrayList<String>();
		count = 0;
	}
	
	/**
	 * 将传入的 remoteID ，isgroupmsg 等分别保存在相应的 list 中，null 存为空串
	 * @param remoteID  发给谁
	 * @param isgroupmsg 是否是群消息
	 * @param isMyFriend 是否为自己的好友
	 * @param isGroupMember 是否为群成员
	 */
	public void SetSmallAVMsgInfo(String remoteID, String isgroupmsg, String isMyFriend, String isGroupMember){
		if(remoteID == null){
			remoteID = "";
		}
		if(isgroupmsg == null){
			isgroupmsg = "";
		}
		if(isMyFriend == null){
			isMyFriend = "";
		}
		if(isGroupMember == null){
			isGroupMember = "";
		}
		list_target.add(remoteID);
		list_isgroupmsg.add(isgroupmsg);
		list_isMyFriend.add(isMyFriend);
		list_isGroupMember.add(isGroupMember);
		count++;
	}
	
	/**
	 * 根据所给的 index ，从各个 list 取出相应值
	 * @param index 需要第几个人的信息
	 * @return HashMap<String, String>的数据，每个 key 下面保存了该人对应的值
	 */
	public HashMap<String, String> GetSendInfoByIndex(int index){
		// An index outside 0..count-1 throws IndexOutOfBoundsException from ArrayList.get.
		String remoteID = list_target.get(index);
		String isgroupmsg = list_isgroupmsg.get(index);
		String isMyFriend = list_isMyFriend.get(index);
		String isGroupMember = list_isGroupMember.get(index);
		// Keys match the parameter names. Stored nulls were turned into empty strings, so no value
		// in the map is null.
		HashMap<String, String> hm_result = new HashMap<String, String>();
		hm_result.put("remoteID", remoteID);
		hm_result.put("isgroupmsg", isgroupmsg);
		hm_result.put("isMyFriend", isMyFriend);
		hm_result.put("isGroupMember", isGroupMember);
		return hm_result;
	}
	
	public void CleanAll(){
		list_target.clear();
		list_isgroupmsg.clear();
		list_isMyFriend.clear();
		list_isGroupMember.clear();
		count = 0;
	}
}
