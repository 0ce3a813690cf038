/*
 * Stores the group messages held in Common.list_groupsMsgs, one group entry at a time. Only text
 * elements are written, and only for messages sent by others. Each new message is inserted into
 * the Chat table. The group's LastMessage row is then written with its unread count raised by one,
 * and that row's ID is queued. Once every group is handled, the list is cleared and
 * done_getRoamingMsgs is set.
 */
package com.zaltaren.tst;

import android.content.ContentValues;
import android.util.Log;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.zaltaren.bean.LastMessage;
import com.zaltaren.db.DBOpenHelper;
import com.zaltaren.db.H5dbcaozuo;

import java.util.List;

public class Thread_GetLossMsgOfGroup_Working extends Thread {

	@Override
	public void run() {
		super.run();
		// A null or empty list skips all work but still marks roaming as done.
		if (Common.list_groupsMsgs != null && Common.list_groupsMsgs.size()>0) {
			for (TypeDIYForGettingLostMsgOfGroup aGroupInfos : Common.list_groupsMsgs) {
				String groupID = aGroupInfos.getGroupID();
				List<TIMMessage> msgs = aGroupInfos.getMsgs();
				if (msgs != null) {
					for (int i = 0; i < msgs.size(); i++) {
						// Logout is checked before each message. Returning here skips the final
						// clear and leaves the done flag unset.
						if (Command.userName == null && Command.password == null
								&& Common.my_ID == null && Common.userSig == null) {
							Log.i("tst-debug", "账号已经退出 获取遗失消息 Working 无需继续直接退出");
							return;
						}
						TIMMessage tim_msg = msgs.get(i);
						if (tim_msg != null) {
							String sender = tim_msg.getSender();
							// The group's display name falls back to its ID when no nickname is
							// found.
							String groupName = Functions.GetNickName(groupID, 1);
							if (groupName == null) {
								groupName = groupID;
							}
							
							// The timestamp is narrowed to int. The same value goes to the
							// duplicate check, the Chat row and LastMessage, so the lookups and
							// stored rows match.
							int time = (int) tim_msg.timestamp();
							int isSendByMyself = 0;
							// Messages from the current user get flag 1 and are only logged,
							// because the store branch below needs a flag of 0.
							if (sender != null && sender.equals(Common.my_ID)) {
								isSendByMyself = 1;
							}
							
							// 获取单聊或者群聊消息回话
							TIMConversation conv = tim_msg.getConversation();
							// 会话类型：单聊,群组
							TIMConversationType conv_type = conv.getType();
							
							
							// Every conversation type other than C2C is handled as a group. The
							// Image and Sound branches do nothing.
							if (conv_type != TIMConversationType.C2C) {
								// 会话类型：群组
								for (int k = 0; k < (int) tim_msg
										.getElementCount(); k++) {
									TIMElem elem = tim_msg.getElement(k);

									if (TIMElemType.Text == elem.getType()) {
										TIMTextElem tim_txtElem = (TIMTextElem) elem;
										String text = tim_txtElem.getText();
										Log.i("tst-debug", "漫游消息 - " + sender + ":" + text);
										// Apostrophes are removed before the duplicate check and
										// the insert, so the stored text matches the text looked
										// up.
										text = text.replaceAll("'", "");
										
										if (isSendByMyself == 0) {
											// 判断Chat表中是否已存在该群消息
											H5dbcaozuo h5dbcaozuo = new H5dbcaozuo();
											// The duplicate check uses text, group, sender and
											// time together. Only a result of 0 leads to an
											// insert.
											int exist = h5dbcaozuo.DoesGroupMsgExsitInChatTable(text, groupID, sender, time);
											if(exist==0){
												// A database helper is opened and closed for each
												// inserted message.
												DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
												Log.i("tst-debug", "消息漫游 - 即将写入Chat表");
												ContentValues cvs = new ContentValues();
												cvs.put("userID", sender);
												cvs.put("isSend", isSendByMyself);
												cvs.put("time", time);
												cvs.put("type", 0);
												cvs.put("message", text);
												cvs.put("Status", 1);
												cvs.put("isGroupMsg", 1);
												cvs.put("remoteID", groupID);
												dbOpenHelper.insert("Chat", cvs);
												dbOpenHelper.close();
												Log.i("tst-debug", "消息漫游 - 已写入Chat表");
												
												// The first message of a group's list adds one to the
												// stored count. Each later one reads the stored count
												// and adds one.
												if(i==0){
													//存最后一条消息到LastMessage表里面
													Log.i("tst-debug", "消息漫游 - 即将写入LastMessage表");
													LastMessage lm = new LastMessage();
													lm.setUserID(groupID);
													lm.setNickName(groupName);
													lm.setLastMsg(text); // 最后一条消息
													lm.setTime(time);
													lm.setIsGroupMsg(1);
													// The stored unread count comes back as a String and
													// is parsed. A stored value of "3" becomes 4. A
													// non-numeric value would throw
													// NumberFormatException.
													lm.setUnread(Integer.parseInt(h5dbcaozuo.quunread(lm)) + 1);
													h5dbcaozuo.insertOrUpdateL(lm);
													Log.i("tst-debug", "消息漫游 - 已写入LastMessage表");
													
													//刚刚写入LastMessage表的数据再在里面查一遍，到底是什么id？
													int i_id = h5dbcaozuo.QueryIDInLastMessage(groupID, groupName, lm.getUnread(), text, time, 1);
													if(i_id!=-1){
														String idStr = String.valueOf(i_id);
														Functions.PutIDOfLastMessageInToList(idStr);
														Log.i("tst-debug", "消息漫游-id放入队列");
													}
												}else{
													//更新LastMessage表中的未读数
													Log.i("tst-debug", "消息漫游 - 即将更新unread表");
													LastMessage lm = new LastMessage();
													lm.setUserID(groupID);
													String str_unread = h5dbcaozuo.quunread(lm);
													int unread = Integer.parseInt(str_unread);
													unread++;
													
													lm.setNickName(groupName);
													lm.setLastMsg(text); // 最后一条消息
													lm.setTime(time);
													lm.setIsGroupMsg(1);
													lm.setUnread(unread);
													h5dbcaozuo.insertOrUpdateL(lm);
													Log.i("tst-debug", "消息漫游 - 已更新unread表");
													
													//刚刚写入LastMessage表的数据再在里面查一遍，到底是什么id？
													int i_id = h5dbcaozuo.QueryIDInLastMessage(groupID, groupName, unread, text, time, 1);
													if(i_id!=-1){
														String idStr = String.valueOf(i_id);
														Functions.PutIDOfLastMessageInToList(idStr);
													}
												}
											}

										}
									} else if ((TIMElemType.Image == elem
											.getType())) {
									} else if (TIMElemType.Sound == elem
											.getType()) {

									}

								}
							}
						}
					}
					
					// The 2-second pause follows each group that has a non-null message list.
					// Groups with a null list do not pause.
					try {
						Thread.sleep(2000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}

			}
			
			//所有群的漫游消息保存完之后清空该集合
			Common.list_groupsMsgs.clear();
			// The flag is set only after every group has been processed without a logout return.
			Common.done_getRoamingMsgs = true;
		} else {
			Common.done_getRoamingMsgs = true;
		}
	}
	
}
