/*
 * Runs as a background worker that polls the shared mailbox Command.action once per second and
 * carries out the named instant-messaging operation: login, logout, sending text, picture, voice
 * and small-video messages, video-chat invites and replies, refreshing the friend list, friend
 * requests, friend removal and group join requests. Callers put parameters in Command fields or in
 * queues in Common, set the action name, and then read result fields such as Common.ret_login_info
 * or the out_ret_action fields. Those result fields are filled either by the branch itself or
 * later by the asynchronous SDK callbacks. Each outgoing message is written to the local Chat
 * table first with Status 2, and its send callback later rewrites that row to ChatInfo.Succ or
 * ChatInfo.Fail. The loop stops once Common.command_exit is set or once Common.mainwork no longer
 * refers to the running thread.
 */
package com.zaltaren.tst;

import android.content.ContentValues;
import android.util.Log;

import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMDelFriendType;
import com.tencent.TIMFileElem;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.zaltaren.db.DBOpenHelper;
import com.zaltaren.db.H5dbcaozuo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Defines only run and holds no fields of its own, so every piece of state lives in Common and
 * Command. That state is shared with the code that issues commands and with the callbacks
 * registered below.
 */
class MainRunnable implements Runnable {
	@Override
	public void run() {
		// The identity check lets a replacement worker take over: once Common.mainwork is
		// reassigned, as the interrupt handler at the bottom does, this older loop ends at its
		// next check instead of polling beside the new one.
		while(!Common.command_exit && Common.mainwork == Thread.currentThread()) {
			// Every branch sets Command.action to null before doing its work, so each request runs
			// once; an action written while a branch is busy is picked up on a later pass.
			if (Command.action != null) {
				Log.i("tst-debug", "action:" + Command.action);

				// Login reports through Common.ret_login_info. It stays null while in progress and
				// becomes "1" on success or when the user is already logged in. The other codes
				// are "-1" when the signature reply is "0", "-2" for an "error" or warning reply,
				// "-3" when the SDK login fails, "-7" when a fetched signature cannot be stored,
				// and "-9" for an empty signature.
				if (Command.action != null && Command.action.equals("Login")) { 													// 登陆
					Command.action = null;
					// Cleared first so that a caller polling for the result does not read the
					// outcome of an earlier attempt.
					Common.ret_login_info = null;					
					Log.i("tst-debug", "进入Login模块");
					// Blank credentials end the attempt with ret_login_info left null; since
					// action is already null, the next pass only sleeps.
					if (Command.userName == null || Command.password == null || Command.userName.equals("") || Command.password.equals("")) { 
						Log.i("tst-debug", "用户名密码不能为空");
						continue;
					}

					// GetReadyForCurUser runs here before the session check, and again in
					// onSuccess after Common.my_ID has been set.
					Work.GetReadyForCurUser();
					
					// If the SDK already holds a session for the same identifier, no new login is
					// made; only friend and group data are refreshed, and success is reported.
					String loginUser = TIMManager.getInstance().getLoginUser();
					if (loginUser != null && loginUser.equals(Command.userName)) {														// 已经登录
						Log.i("tst-debug", "该用户已经登录");
						Functions.UpdateFriendListAndGroupInfo();
						Common.ret_login_info = "1";
					} else {																													// 还没有发起login请求
						String userSig;																										// userSig
						
						H5dbcaozuo h5dbcz = new H5dbcaozuo();
						// A signature cached in the local table is preferred over a request;
						// Common.userSigFromLocal records which source supplied it, so that
						// onSuccess stores only signatures that came from the request.
						String localUserSig= h5dbcz.queryUserSigFromUserSigTable(Command.userName);															// 查询官方的UserSig
						if(localUserSig == null){																							// 本地的UserSig不存在
							// Functions.run_getUserSig runs on its own thread and is expected to
							// fill Common.userSig. This worker checks the field every second and
							// leaves the loop only once it holds a non-empty string, so no other
							// command is handled meanwhile.
							Thread thread_getUserSig = new Thread(Functions.run_getUserSig);
							thread_getUserSig.start();
							while(Common.userSig == null || Common.userSig.equals("")) {		// TODO 待优化，防止卡死
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}	
							Common.userSigFromLocal = false;
							userSig = Common.userSig;
							Log.i("tst-debug", "使用请求得到用户签名 进行登录");
						} else {																											// 本地UserSig存在
							Common.userSigFromLocal = true;
							userSig = localUserSig;
							Log.i("tst-debug", "使用本地用户签名 进行登录");
						}
							
						Log.i("tst-debug", "userSig received");
						// Copied into a final local so that the anonymous callback can still read
						// the signature after login has returned.
						final String f_userSig = userSig;
						// The signature source answers with plain strings. "error", or text
						// starting with the warning markup, counts as a failed request; the stored
						// credentials and signature are then cleared so that the next login starts
						// from scratch.
						if (userSig.equals("error") || userSig.startsWith("<br /><b>Warning</b>:")) { 	// 申请userSig返回错误
							Log.i("tst-debug", "申请Sig返回错误");
							Command.userName = null;
							Command.password = null;
							Common.my_ID = null;
							Common.userSig = null;							
							Common.ret_login_info = "-2";
						} else if (userSig == null || userSig.equals("")) { 					// 申请userSig失败
							Log.i("tst-debug", "申请Sig失败");
							Command.userName = null;
							Command.password = null;
							Common.my_ID = null;
							Common.userSig = null;														
							Common.ret_login_info = "-9";
						} else { 																								// 成功申请userSig
							// A reply of exactly "0" is taken as a wrong user name or password and
							// is reported as "-1".
							if(userSig != null && userSig.equals("0")) {													// 用户名密码错误																				
								Log.i("tst-debug", "用户名密码错误");
								Command.userName = null;
								Command.password = null;
								Common.my_ID = null;
								Common.userSig = null;													
								Common.ret_login_info = "-1";
							} else {																										// 成功申请到userSig
								// The account type and app id come from Configs and are set as
								// strings, while login itself receives the numeric sdkAppId; the
								// identifier is the user name that was entered.
								TIMUser tim_user = new TIMUser();	
								tim_user.setAccountType(String.valueOf(Configs.accountType));
								tim_user.setAppIdAt3rd(String.valueOf(Configs.sdkAppId));
								tim_user.setIdentifier(Command.userName);							
								Log.i("tst-debug", "SDK即将登陆");
								// login is asynchronous: this branch returns to the polling loop
								// at once, and ret_login_info stays null until one of the
								// callbacks sets it.
								TIMManager.getInstance().login(
									Configs.sdkAppId,
									tim_user,
									userSig,
									new TIMCallBack() { 			// 回调接口
										@Override
										public void onError(int code, String desc) {
											Log.i("tst-debug", "login failed. code: " + code + " errmsg: " + desc);
											Command.userName = null;
											Command.password = null;
											Common.my_ID = null;
											Common.userSig = null;															
											Common.tmpstr = desc;
											Common.ret_login_info = "-3";
										}
										@Override
										public void onSuccess() {
											Log.i("tst-debug", "login succ!");
																					
											// Only a signature obtained from the request is saved,
											// since one read from the table is already stored. A
											// failed insert (row id -1) reports "-7" and returns
											// before Common.my_ID is set and before the profile
											// and friend refresh run.
											if(!Common.userSigFromLocal) {									// 本次使用是从申请得到的UserSig，则需要保存
												H5dbcaozuo h5dbcz = new H5dbcaozuo();	
												long rowID = h5dbcz.insertUserSigTableBy(Command.userName, f_userSig, Configs.userIDKind);
												if(rowID == -1) {
													Log.i("tst-debug", "UserSig本地保存失败");
													Common.ret_login_info = "-7";
													return;
												}
											}
											
											// Common.my_ID is set before GetReadyForCurUser so
											// that the preparation sees the logged-in user.
											Common.my_ID = Command.userName;								// 设置“我”的ID
											Common.ret_login_info = "1";	
											
											Work.GetReadyForCurUser();										// 准备初始化
											
											// Blocks inside the login callback, checking every 100
											// ms, until Common.isGetUP is set elsewhere; the
											// following 100 ms pause is logged as waiting for
											// listener and push-alias setup.
											for(;;) {
												if(Common.isGetUP) {
													break;
												}
												try {
													Thread.sleep(100);
													Log.i("tst-debug", "等待设置消息参数");
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
											try {
												Thread.sleep(100);
												Log.i("tst-debug", "等待设置 监听、JPush别名");
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											
											// The self-profile request is chained through
											// ProfileCallback into LoginCallback, which receives
											// this runnable and the signature; the friend and
											// group refresh starts right after it without waiting
											// for the profile.
											TIMFriendshipManager.getInstance().getSelfProfile(new ProfileCallback(new LoginCallback(MainRunnable.this, f_userSig)));
											Functions.UpdateFriendListAndGroupInfo();					// 更新好友和群信息
											
										}
									});
							}
						}
					}
				} else if (Command.action != null && Command.action.equals("Logout")) { 											// 退出
					// Command.Logout.out_ret_action goes from "doing" to "ok" so that a caller can
					// poll for completion. logout is called without a callback, and the local
					// cleanup runs whatever its outcome.
					Command.action = null;
					Command.Logout.out_ret_action = "doing";
					TIMManager.getInstance().logout();
					
					H5dbcaozuo h5dbcz = new H5dbcaozuo();	
					// deleteUserSig takes Command.userName, so it must run before that field is
					// cleared below; once the cached signature is gone, the next login for this
					// name requests a fresh one.
					h5dbcz.RemoveUP();																								// 移除用户ID、用户签名
					h5dbcz.deleteUserSig(Command.userName);																			// 移除本地的UserSig	
					Command.userName = null;
					Command.password = null;
					Common.my_ID = null;
					Common.ret_login_info = null;
					Common.userSig = null;	
					// Resetting these flags makes the next login redo lost-message handling and
					// reload self info, friends, groups and roaming messages.
					Common.hadGotLostMsg = false;																					// 丢失消息处理为无
					Common.done_getselfinfo = false;																				// 初始化为没有得到自己信息
					Common.done_getfriends = false;																					// 初始化为没有得到好友列表
					Common.done_getgroups = false;																					// 初始化为没有得到群组列表
					Common.done_getRoamingMsgs = false;																				// 初始化为没有得到漫游消息列表
					Command.Logout.out_ret_action = "ok";
					Log.i("tst-debug", "完成退出操作");
				} else if (Command.action != null && Command.action.equals("SendTXTMSG")){ 										// 发送文本消息
					Command.action = null;
					// Drains Common.list_TextMsg from its head until it is empty. Each entry is a
					// map with remoteID, content and isGroupMsg; isGroupMsg must be present
					// because equals is called on it, and any value other than "1" sends a
					// one-to-one message.
					for(;Common.list_TextMsg.size() != 0;) {
						HashMap<String, String> info = Common.list_TextMsg.get(0);
						Common.list_TextMsg.remove(0);
						if(info != null) {
							String remoteid = info.get("remoteID");
							final String f_remoteID = remoteid;
							String content = info.get("content");
							final String f_content = content;
							String str_isGroupMsg = info.get("isGroupMsg");
							int isGroupMsg = 0;
							if(str_isGroupMsg.equals("1")) {
								isGroupMsg = 1;
							}
							final int f_isGroupMsg = isGroupMsg;
							String isMyFriend = info.get("isMyFriend");
							String isGroupMember = info.get("isGroupMember");
							
							// time is whole seconds since the epoch; for example,
							// currentTimeMillis 1234567 gives 1234. Together with isSend 1, the
							// type, Status 2, isGroupMsg and remoteID, it is the key the callbacks
							// use to find this row again.
							long timecurrentTimeSecounds = System.currentTimeMillis() / 1000L;
					        final long f_timecurrentTimeSecounds = timecurrentTimeSecounds;
							// The Chat row is written before sending, with type 0 for text and
							// Status 2, so the message appears in local history while the send is
							// in flight; userID and remoteID both hold the remote id.
							ContentValues cvs = new ContentValues();	
							cvs.put("userID", remoteid);
							cvs.put("isSend", 1);
							cvs.put("time", timecurrentTimeSecounds);
							cvs.put("type", 0);
							cvs.put("message", content);
							cvs.put("Status", 2);
							cvs.put("isGroupMsg", isGroupMsg);
							cvs.put("remoteID", remoteid);
							
							// A DBOpenHelper is opened for each message and closed after the
							// insert; each callback opens and closes its own.
							DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
							dbOpenHelper.insert("Chat", cvs);	
							
					        TIMConversationType tim_conversationtype = TIMConversationType.C2C;
					        if(isGroupMsg == 1) {
					        	tim_conversationtype = TIMConversationType.Group;
					        }								
					        dbOpenHelper.close();
							// The conversation is looked up by remoteID, which holds the group id
							// for group messages and the peer id otherwise.
							TIMConversation tim_conversation = TIMManager.getInstance().getConversation(tim_conversationtype, remoteid);
							TIMTextElem tim_txtelem = new TIMTextElem();
							tim_txtelem.setText(content);
							TIMMessage tim_msg = new TIMMessage();
						    tim_msg.addElement(tim_txtelem);					
							// sendMessage is asynchronous, so the loop moves on to the next queued
							// message without waiting for this one.
							tim_conversation.sendMessage(tim_msg, new TIMValueCallBack<TIMMessage>() { 	// 回调接口
								@Override
								public void onError(int code, String desc) {
									Log.i("tst-debug", "SendTXTMSG error:" + code + " " + desc); 
									DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
									ContentValues ctvs = new ContentValues();
									ctvs.put("isSend", 1);
									ctvs.put("time", f_timecurrentTimeSecounds);
									ctvs.put("type", 0);
									ctvs.put("message", f_content);
									ctvs.put("Status", ChatInfo.Fail);
									ctvs.put("isGroupMsg", f_isGroupMsg);
									ctvs.put("remoteID", f_remoteID);
									dbOpenHelper.update("Chat", ctvs, 
											"(isSend = 1) and (time = ?) and (type = ?) and (Status = 2) and (isGroupMsg = ?) and (remoteID = ?)", 
											new String[]{String.valueOf(f_timecurrentTimeSecounds), String.valueOf(0), String.valueOf(f_isGroupMsg), f_remoteID});
									dbOpenHelper.close();
								}
								@Override
								public void onSuccess(TIMMessage tim_msg) {
									Log.i("tst-debug", "SendTXTMSG succ!");//SDK 发送消息成功
									DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
									ContentValues ctvs = new ContentValues();	
									ctvs.put("isSend", 1);
									ctvs.put("time", f_timecurrentTimeSecounds);
									ctvs.put("type", 0);
									ctvs.put("message", f_content);
									ctvs.put("Status", ChatInfo.Succ);
									ctvs.put("isGroupMsg", f_isGroupMsg);
									ctvs.put("remoteID", f_remoteID);
									dbOpenHelper.update("Chat", ctvs, 
											"(isSend = 1) and (time = ?) and (type = ?) and (Status = 2) and (isGroupMsg = ?) and (remoteID = ?)", 
											new String[]{String.valueOf(f_timecurrentTimeSecounds), String.valueOf(0), String.valueOf(f_isGroupMsg), f_remoteID});
									dbOpenHelper.close();			
								}
							});							
						}
					}
				} else if (Command.action != null && Command.action.equals("SendPicMSG")) {
					Command.action = null;
					// Picture messages follow the text flow with type 1; the local file path is
					// stored as the message text and given to TIMImageElem.
					for(;Common.list_ImageMsg.size() != 0;) {
						HashMap<String, String> info = Common.list_ImageMsg.get(0);
						Common.list_ImageMsg.remove(0);
						if(info != null) {
							String remoteid = info.get("remoteID");
							final String f_remoteID = remoteid;
							String filePath = info.get("filePath");
							final String f_content = filePath;
							String str_isGroupMsg = info.get("isGroupMsg");
							int isGroupMsg = 0;
							if(str_isGroupMsg.equals("1")) {
								isGroupMsg = 1;
							}
							final int f_isGroupMsg = isGroupMsg;
							String isMyFriend = info.get("isMyFriend");
							String isGroupMember = info.get("isGroupMember");
							
							long timecurrentTimeSecounds = System.currentTimeMillis() / 1000L;
							final long f_timecurrentTimeSecounds = timecurrentTimeSecounds;
							ContentValues cvs = new ContentValues();	
							cvs.put("userID", remoteid);
							cvs.put("isSend", 1);
							cvs.put("time", timecurrentTimeSecounds);
							cvs.put("type", 1);
							cvs.put("message", filePath);
							cvs.put("Status", 2);
							cvs.put("isGroupMsg", isGroupMsg);
							cvs.put("remoteID", remoteid);
							
							DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
							dbOpenHelper.insert("Chat", cvs);	
							
							TIMConversationType tim_conversationtype = TIMConversationType.C2C;
							if(isGroupMsg == 1) {
								tim_conversationtype = TIMConversationType.Group;
							}								
							dbOpenHelper.close();
							TIMConversation tim_conversation = TIMManager.getInstance().getConversation(tim_conversationtype, remoteid);
							TIMImageElem tim_picelem = new TIMImageElem();
							tim_picelem.setPath(filePath);
							TIMMessage tim_msg = new TIMMessage();
							tim_msg.addElement(tim_picelem);					
							// Both callbacks match the pending row with type 1 and move it to Fail
							// or Succ.
							tim_conversation.sendMessage(tim_msg, new TIMValueCallBack<TIMMessage>() { 	// 回调接口
								@Override
								public void onError(int code, String desc) {
									Log.i("tst-debug", "SendPicMSG error:" + code + " " + desc); 
									DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
									ContentValues ctvs = new ContentValues();
									ctvs.put("isSend", 1);
									ctvs.put("time", f_timecurrentTimeSecounds);
									ctvs.put("type", 1);
									ctvs.put("message", f_content);
									ctvs.put("Status", ChatInfo.Fail);
									ctvs.put("isGroupMsg", f_isGroupMsg);
									ctvs.put("remoteID", f_remoteID);
									dbOpenHelper.update("Chat", ctvs, 
											"(isSend = 1) and (time = ?) and (type = ?) and (Status = 2) and (isGroupMsg = ?) and (remoteID = ?)", 
											new String[]{String.valueOf(f_timecurrentTimeSecounds), String.valueOf(1), String.valueOf(f_isGroupMsg), f_remoteID});
									dbOpenHelper.close();
								}
								@Override
								public void onSuccess(TIMMessage tim_msg) {
									Log.i("tst-debug", "SendPicMSG succ!");//SDK 发送消息成功
									DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
									ContentValues ctvs = new ContentValues();	
									ctvs.put("isSend", 1);
									ctvs.put("time", f_timecurrentTimeSecounds);
									ctvs.put("type", 1);
									ctvs.put("message", f_content);
									ctvs.put("Status", ChatInfo.Succ);
									ctvs.put("isGroupMsg", f_isGroupMsg);
									ctvs.put("remoteID", f_remoteID);
									dbOpenHelper.update("Chat", ctvs, 
											"(isSend = 1) and (time = ?) and (type = ?) and (Status = 2) and (isGroupMsg = ?) and (remoteID = ?)", 
											new String[]{String.valueOf(f_timecurrentTimeSecounds), String.valueOf(1), String.valueOf(f_isGroupMsg), f_remoteID});
									dbOpenHelper.close();			
								}
							});
						}
					}
				} else if(Command.action != null && Command.action.equals("SendSoundMSG")) {
					Command.action = null;
					// Voice messages use type 2. Entries also need voiceLen, which must parse as
					// an int because it becomes the element's duration; otherwise Integer.parseInt
					// throws.
					for(;Common.list_SoundMsg.size() != 0;) {
						HashMap<String, String> info = Common.list_SoundMsg.get(0);
						Common.list_SoundMsg.remove(0);
						if(info != null) {
							String remoteid = info.get("remoteID");
							final String f_remoteID = remoteid;
							String filePath = info.get("filePath");
							String voiceLen = info.get("voiceLen");
							String str_isGroupMsg = info.get("isGroupMsg");
							String isMyFriend = info.get("isMyFriend");
							String isGroupMember = info.get("isGroupMember");
							
							// The Chat row stores the path and the length joined by a semicolon;
							// for example, "/sdcard/rec.amr" with "5" gives "/sdcard/rec.amr;5".
							// The callbacks write the same combined string back.
							String msgWithTime = filePath + ";" + voiceLen;
							final String f_content = msgWithTime;
							int isGroupMsg = 0;
							if(str_isGroupMsg.equals("1")) {
								isGroupMsg = 1;
							}
							final int f_isGroupMsg = isGroupMsg;
	
							long timecurrentTimeSecounds = System.currentTimeMillis() / 1000L;
							final long f_timecurrentTimeSecounds = timecurrentTimeSecounds;
							ContentValues cvs = new ContentValues();	
							cvs.put("userID", remoteid);
							cvs.put("isSend", 1);
							cvs.put("time", timecurrentTimeSecounds);
							cvs.put("type", 2);
							cvs.put("message", msgWithTime);
							cvs.put("Status", 2);
							cvs.put("isGroupMsg", isGroupMsg);
							cvs.put("remoteID", remoteid);
							
							DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
							dbOpenHelper.insert("Chat", cvs);	
							
							TIMConversationType tim_conversationtype = TIMConversationType.C2C;
							if(isGroupMsg == 1) {
								tim_conversationtype = TIMConversationType.Group;
							}								
							dbOpenHelper.close();
							TIMConversation tim_conversation = TIMManager.getInstance().getConversation(tim_conversationtype, remoteid);
							TIMSoundElem tim_soundelem = new TIMSoundElem();
							tim_soundelem.setPath(filePath);
							tim_soundelem.setDuration(Integer.parseInt(voiceLen));
							TIMMessage tim_msg = new TIMMessage();
							tim_msg.addElement(tim_soundelem);					
							tim_conversation.sendMessage(tim_msg, new TIMValueCallBack<TIMMessage>() { 	// 回调接口
								@Override
								public void onError(int code, String desc) {
									Log.i("tst-debug", "SendSoundMSG error:" + code + " " + desc); 
									DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
									ContentValues ctvs = new ContentValues();
									ctvs.put("isSend", 1);
									ctvs.put("time", f_timecurrentTimeSecounds);
									ctvs.put("type", 2);
									ctvs.put("message", f_content);
									ctvs.put("Status", ChatInfo.Fail);
									ctvs.put("isGroupMsg", f_isGroupMsg);
									ctvs.put("remoteID", f_remoteID);
									dbOpenHelper.update("Chat", ctvs, 
											"(isSend = 1) and (time = ?) and (type = ?) and (Status = 2) and (isGroupMsg = ?) and (remoteID = ?)", 
											new String[]{String.valueOf(f_timecurrentTimeSecounds), String.valueOf(2), String.valueOf(f_isGroupMsg), f_remoteID});
									dbOpenHelper.close();
								}
							
								@Override
								public void onSuccess(TIMMessage tim_msg) {
									Log.i("tst-debug", "SendSoundMSG succ!");//SDK 发送消息成功
									DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
									ContentValues ctvs = new ContentValues();	
									ctvs.put("isSend", 1);
									ctvs.put("time", f_timecurrentTimeSecounds);
									ctvs.put("type", 2);
									ctvs.put("message", f_content);
									ctvs.put("Status", ChatInfo.Succ);
									ctvs.put("isGroupMsg", f_isGroupMsg);
									ctvs.put("remoteID", f_remoteID);
									dbOpenHelper.update("Chat", ctvs, 
											"(isSend = 1) and (time = ?) and (type = ?) and (Status = 2) and (isGroupMsg = ?) and (remoteID = ?)", 
											new String[]{String.valueOf(f_timecurrentTimeSecounds), String.valueOf(2), String.valueOf(f_isGroupMsg), f_remoteID});
									dbOpenHelper.close();			
								}
							});
						}
					}
				} else if(Command.action != null && Command.action.equals("SendSmallAVMessage")) {

					// Common.json_av_chatinfo is cleared first so that a caller can tell when the
					// JSON for the new row appears.
					Command.action = null;
					Common.json_av_chatinfo = null;
					for(;Common.list_AVMsg.size() != 0;) {
						HashMap<String, String> info = Common.list_AVMsg.get(0);
						Common.list_AVMsg.remove(0);
						if(info != null) {
							String remoteid = info.get("remoteID");
							final String f_remoteID = remoteid;
							String filePath = info.get("filePath");
							final String f_content = filePath;
							String str_isGroupMsg = info.get("isGroupMsg");
							int isGroupMsg = 0;
							if(str_isGroupMsg.equals("1")) {
								isGroupMsg = 1;
							}
							final int f_isGroupMsg = isGroupMsg;
							String isMyFriend = info.get("isMyFriend");
							String isGroupMember = info.get("isGroupMember");
							
							long timecurrentTimeSecounds = System.currentTimeMillis() / 1000L;
							final long f_timecurrentTimeSecounds = timecurrentTimeSecounds;
							ContentValues cvs = new ContentValues();	
							cvs.put("userID", remoteid);
							cvs.put("isSend", 1);
							cvs.put("time", timecurrentTimeSecounds);
							// type 4 marks a small-video row. The row is inserted before the file
							// checks, so a skipped entry (missing file, or a name without a
							// suffix) stays at Status 2.
							cvs.put("type", 4);
							cvs.put("message", filePath);
							cvs.put("Status", 2);
							cvs.put("isGroupMsg", isGroupMsg);
							cvs.put("remoteID", remoteid);
							
							DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
							dbOpenHelper.insert("Chat", cvs);	
							
							TIMConversationType tim_conversationtype = TIMConversationType.C2C;
							if(isGroupMsg == 1) {
								tim_conversationtype = TIMConversationType.Group;
							}								
							dbOpenHelper.close();
							
							// The recorded file must exist at filePath; otherwise nothing is
							// compressed or sent for this entry.
							File file = new File(filePath);
							if(!file.exists()) {
								Log.i("tst-debug", "小视频文件不存在");
								continue;
							}
							// Derives a path for the compressed copy beside the original. For
							// example, "/sdcard/v/clip.mp4" gives fileName "clip.mp4", suffix
							// index 4, avDir "/sdcard/v", fileType "mp4" and the path
							// "/sdcard/v/clip_Compressed.mp4".
							String fileName = file.getName();
							int index_suffix = fileName.lastIndexOf(".");
							if(index_suffix == -1) {
								Log.i("tst-debug", "小视频文件名出错。没找到后缀");
								continue;
							}
							String avDir = filePath.replace("/"+fileName, "");
							String fileType = fileName.substring(index_suffix + 1);
							String compressedFileName = fileName.substring(0, index_suffix) + "_" + "Compressed." + fileType;
							String compressedFilePath = avDir + "/" + compressedFileName;
							// After compressVideo the worker waits one second and then checks for
							// the output. If the output exists, it replaces the original under the
							// original name, so filePath, the Chat row and the sent file all refer
							// to the compressed video; if not, the original file is sent.
							Functions.compressVideo(filePath, compressedFilePath);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							File file_compressed = new File(compressedFilePath);
							if(file_compressed.exists()) {
								file.delete();
								file_compressed.renameTo(file);
							}
							
							// Finds the row id by its message text, which is the file path, with
							// -99999 passed for every other numeric criterion and null for the
							// rest. That row is published as JSON in Common.json_av_chatinfo for
							// the caller.
							H5dbcaozuo dbcz = new H5dbcaozuo();	
							int id = dbcz.QueryIDInChatBy(null, -99999,
															-99999,
															-99999,
															filePath,
															-99999,
															-99999,
															null
															);
							Common.json_av_chatinfo = dbcz.GetJSONOfSingleChatInfoByID(id);
						
							// The video goes out as a file element that carries the file name.
							TIMFileElem tim_filelem = new TIMFileElem();
							tim_filelem.setPath(filePath);
							tim_filelem.setFileName(fileName);
							TIMMessage tim_msg = new TIMMessage();
							tim_msg.addElement(tim_filelem);					
							TIMConversation tim_conversation = TIMManager.getInstance().getConversation(tim_conversationtype, remoteid);
							tim_conversation.sendMessage(tim_msg, new TIMValueCallBack<TIMMessage>() { 	// 回调接口
								@Override
								public void onError(int code, String desc) {
									Log.i("tst-debug", "SendSmallAVMessage error:" + code + " " + desc); 
									DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
									ContentValues ctvs = new ContentValues();
									ctvs.put("isSend", 1);
									ctvs.put("time", f_timecurrentTimeSecounds);
									ctvs.put("type", 4);
									ctvs.put("message", f_content);
									ctvs.put("Status", ChatInfo.Fail);
									ctvs.put("isGroupMsg", f_isGroupMsg);
									ctvs.put("remoteID", f_remoteID);
									dbOpenHelper.update("Chat", ctvs, 
											"(isSend = 1) and (time = ?) and (type = ?) and (Status = 2) and (isGroupMsg = ?) and (remoteID = ?)", 
											new String[]{String.valueOf(f_timecurrentTimeSecounds), String.valueOf(4), String.valueOf(f_isGroupMsg), f_remoteID});
									dbOpenHelper.close();
								}
								@Override
								public void onSuccess(TIMMessage tim_msg) {
									Log.i("tst-debug", "SendSmallAVMessage succ!");//SDK 发送消息成功
									
									H5dbcaozuo dbcz = new H5dbcaozuo();	
									int id = dbcz.QueryIDInChatBy(
											null, -99999,
											-99999,
											-99999,
											f_content,
											-99999,
											-99999,
											null
											);
									
									DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
									ContentValues ctvs = new ContentValues();	
									ctvs.put("isSend", 1);
									ctvs.put("time", f_timecurrentTimeSecounds);
									ctvs.put("type", 4);
									ctvs.put("message", f_content);
									ctvs.put("Status", ChatInfo.Succ);
									ctvs.put("isGroupMsg", f_isGroupMsg);
									ctvs.put("remoteID", f_remoteID);
									dbOpenHelper.update("Chat", ctvs,
											id);
									dbOpenHelper.close();			
								}
							});
						}
					}
				} else if(Command.action != null && Command.action.equals("VisibleChat")) {				
					// VisibleChat works in two modes. With in_To set, it sends the video-chat
					// invite. Otherwise, if out_ret_action holds the invite text from out_From, it
					// sends the answer.
					Command.action = null;
					
					if(Command.VisibleChat.in_To != null && !Command.VisibleChat.in_To.equals("")) {
						// out_ret_action becomes "doing", and the callback then sets "ok" or
						// "fail". in_To is cleared right after the send call so that the invite is
						// not sent again on a later pass.
						Command.VisibleChat.out_ret_action = "doing";
						TIMConversation tim_conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, Command.VisibleChat.in_To);
						TIMTextElem tim_txtelem = new TIMTextElem();
						// The invite is the same fixed "msg:" text that the reply branch compares
						// out_ret_action against, so the two strings must stay identical.
						tim_txtelem.setText("msg:我想和你视频聊天");
						TIMMessage tim_msg = new TIMMessage();
					    tim_msg.addElement(tim_txtelem);					
						tim_conversation.sendOnlineMessage(tim_msg, new TIMValueCallBack<TIMMessage>() { 	// 回调接口
							@Override
							public void onError(int code, String desc) {
								Log.i("tst-debug", "pub onError:" + code + " " + desc); 
								Command.VisibleChat.out_ret_action = "fail";
							}
							@Override  
							public void onSuccess(TIMMessage msg) { 
								Log.i("tst-debug", "pub succ");
								Command.VisibleChat.out_ret_action = "ok";
							}
						});
						Command.VisibleChat.in_To = null;
						
					}else if(Command.VisibleChat.out_From != null && Command.VisibleChat.out_ret_action != null && !Command.VisibleChat.out_From.equals("") && Command.VisibleChat.out_ret_action.equals("msg:我想和你视频聊天")) {
						
						// Cleared before replying so that the same invite is answered once;
						// in_accept chooses between "msg:accept" and "msg:refuse".
						Command.VisibleChat.out_ret_action = null;
						
						TIMConversation tim_conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, Command.VisibleChat.out_From);
						String info;
						// Both the invite and the answer use sendOnlineMessage, and the answer's
						// outcome is only logged.
						if(Command.VisibleChat.in_accept) {
							info = "msg:accept";
						} else {
							info = "msg:refuse";
						}
						TIMTextElem tim_txtelem = new TIMTextElem();
						tim_txtelem.setText(info);
						TIMMessage tim_msg = new TIMMessage();
					    tim_msg.addElement(tim_txtelem);					
						tim_conversation.sendOnlineMessage(tim_msg, new TIMValueCallBack<TIMMessage>() { 	// 回调接口
							@Override
							public void onError(int code, String desc) {
								Log.i("tst-debug", "pub onError:" + code + " " + desc); 
							}
							@Override  
							public void onSuccess(TIMMessage msg) { 
								Log.i("tst-debug", "pub succ");
							}
						});
					}
				} else if(Command.action != null && Command.action.equals("GetFriendList")) {
					Command.action = null;
					TIMFriendshipManager.getInstance().getFriendList(
							new TIMValueCallBack<List<TIMUserProfile>>() {					// 回调接口
							    @Override  
							    public void onError(int code, String desc) {  
							        //错误码code和错误描述desc，可用于定位请求失败原因  
							        //错误码code含义请参见错误码表  
							        Log.i("tst-debug", "getFriendList failed: " + code + " desc");
							    }  
							  
							    @Override  
							    public void onSuccess(List<TIMUserProfile> result) {
							        // A null or empty result returns before Common.done_getfriends
							        // is set, so anything waiting on that flag keeps waiting.
							        if(result == null || result.size() == 0) {
							        	return;
							        }
							        Log.i("tst-debug", "getFriendList success: " + result.size());
							        
							        // Common.my_friends keeps the raw SDK profiles; the rest of
							        // this callback builds the cached JSON records and the display
							        // lists.
							        Common.my_friends = result;
							        
							        for(TIMUserProfile user : result) {
							        	Log.i("tst-debug", "identifier: " + user.getIdentifier() + " nickname: " + user.getNickName()
							        			 + " remark: " + user.getRemark() + " groupname: " + user.getFriendGroups());				
							        	
								    	// The name stored in the friend map is the remark if set,
								    	// otherwise the nickname, otherwise
								    	// Common.defaultNickNameForSelf.
								    	String remarkOrNickName = null;											
										if(user.getRemark() != null && !user.getRemark().equals("")) {					// 先取好友备注
											remarkOrNickName = user.getRemark();					
										} else {
											remarkOrNickName = user.getNickName();										// 再取好友昵称
											if(remarkOrNickName == null || remarkOrNickName.equals("")) {	
												remarkOrNickName = Common.defaultNickNameForSelf;					// 使用默认昵称
											}
										}
							        	String f_group;
							        	H5dbcaozuo h5dbcz = new H5dbcaozuo();
							        	// Each friend is given one group: the first group name
							        	// from the SDK, or, when the SDK gives none, the name kept
							        	// in the local table, returned by getRelateGroupNameBy.
							        	if(user.getFriendGroups() == null || user.getFriendGroups().size() == 0){				// 获取不到好有的分组
								            f_group = h5dbcz.getRelateGroupNameBy(user.getIdentifier());					// 从自身维护的表中进行过滤            	
							        	} else {
							        		f_group = user.getFriendGroups().get(0);										// 使用IMSDK方法获取到的第一个组名，因为一个好友只能属于一个组
							        	}
							        	
										HashMap<String, String> friend = new HashMap<String, String>();
										friend.put("ID", user.getIdentifier());
										friend.put("remark", remarkOrNickName);											// 好友昵称
										friend.put("group", f_group);                      							// 好有分组                              						
										// The identifier must be a decimal integer string because
										// it goes through Integer.valueOf; a non-numeric id throws
										// NumberFormatException out of the callback.
										String str_json = Functions.getJsonOfUserInfo(Integer.valueOf(user.getIdentifier()));					// 得到好友的详细资料
										
										// Three paths follow. In the first, fresh details parse
										// and are merged with the cache. In the second, any
										// JSONException (including a missing ID, Sex or NickName
										// key) falls back to the cached record. In the third, a
										// null or "error" reply uses the cached or a synthesised
										// record.
										if(str_json != null && !str_json.equals("error")) {
											try {				
												JSONObject json_userInfo = new JSONObject(str_json);
												JSONObject json_update = new JSONObject();
												String sex = json_userInfo.getString("Sex");		
												String nickName = json_userInfo.getString("NickName");										
												// The cached record is consulted only when Sex is
												// blank. Sex is then filled from the cache, or with
												// the not-filled placeholder. If NickName is also
												// blank, it takes the cached nickname or, failing
												// that, the identifier. A blank NickName with a
												// non-blank Sex is stored as received.
												if(sex == null || sex.trim().equals("")) {								// 若新得到的性别为空
													String oldjson = h5dbcz.QueryIDInMyFriendListBy(user.getIdentifier());								// 则从好友缓存中获取旧资料
													if(oldjson != null && !oldjson.equals("") && !oldjson.equals("error")) {
														JSONObject old_json = new JSONObject(oldjson);
														sex = old_json.getString("Sex");
														if(sex == null || sex.trim().equals("")) {					// 再次验证旧资料里性别为空
															sex = "未填写";
														}
														
														String tmp_nickName = old_json.getString("NickName");
														if(nickName == null || nickName.trim().equals("")) {		// 若新得到的昵称为空														
															if(tmp_nickName == null || tmp_nickName.trim().equals("")) {		// 再次验证旧资料里昵称为空
																nickName = user.getIdentifier();
															} else {
																nickName = tmp_nickName;
															}
														}
													} else {
														sex = "未填写";
														if(nickName == null || nickName.trim().equals("")) {		// 旧资料不存在，新昵称为空
															nickName = user.getIdentifier();
														}
													}
												}
												
												json_update.put("ID", json_userInfo.getString("ID"));
												json_update.put("NickName", nickName);
												json_update.put("Sex", sex);
												// This path saves the merged record and then ends
												// the iteration without adding the friend map to
												// Common.list_friend; only the two fallback paths
												// add it.
												h5dbcz.insertOrUpdateMyFriendListBy(user.getIdentifier(), json_update.toString());				// 保存一份更新
											} catch (JSONException e) {																	// json解析失败
												e.printStackTrace();
												
												Log.i("tst-debug", "json解析失败 -1");
												// 从自身表中进行过滤	
										    	String str_legel_json = h5dbcz.QueryIDInMyFriendListBy(user.getIdentifier());
												// With no cached record, a minimal one is built from
												// the SDK nickname (or the default name) and the
												// not-filled Sex, and it is saved so that later
												// lookups find it; JSONObject.quote escapes the id
												// and nickname.
												if( str_legel_json == null) {
									                String user_nickname = Common.defaultNickNameForSelf;					
													if(user.getNickName() != null && !user.getNickName().equals("")) {
														user_nickname = user.getNickName();
													}
										    		String str_des= String.format("{\"ID\":%s,\"NickName\":%s,\"Sex\":\"%s\"}",
										    								JSONObject.quote(user.getIdentifier()),
										    								JSONObject.quote(user_nickname),
										    								"未填写"
										    								);
										    		str_legel_json = str_des;
											    	h5dbcz.insertOrUpdateMyFriendListBy(user.getIdentifier(), str_des);					
												} 
									            JSONObject json_stored = null;
												try {
													json_stored = new JSONObject(str_legel_json);
												} catch (JSONException e1) {
													e1.printStackTrace();
													Log.i("tst-debug", "json解析失败 -2");
													continue;
												}
		
											    String f_json = null;
										        try {
									                String user_nickname = Common.defaultNickNameForSelf;
									                if(user.getNickName() != null && !user.getNickName().equals("")) {
									                	user_nickname = user.getNickName();
									                }
												    // Here remark carries the SDK nickname (or the
												    // default), not the remark chosen for the friend
												    // map. For example, id "1001", nickname "Ann", group
												    // "Mates" and Sex "M" give
												    // {"ID":"1001","remark":"Ann","group":"Mates","Sex":"M"}.
												    String sess = String.format("{\"ID\":%s,\"remark\":%s,\"group\":%s,\"Sex\":%s}",
													        			JSONObject.quote(user.getIdentifier()),		
													        			JSONObject.quote(user_nickname),										
													        			JSONObject.quote(f_group), 
													        			JSONObject.quote(json_stored.getString("Sex"))
												        			);
										            // Encoding to UTF-8 and decoding with UTF-8 yields
										            // an equal string, so the content is unchanged; the
										            // record is then saved with
										            // insertOrUpdateMyFriendList, a different method
										            // from the one used for the basic record.
										            f_json = new String(sess.getBytes("utf-8"), "utf-8");	
										    		h5dbcz.insertOrUpdateMyFriendList(user.getIdentifier(), f_json);
										    		if(Common.list_friend == null) {
										    			Common.list_friend = new ArrayList<HashMap<String, String>>();
										    		}
										    		// Common.list_friend is created on first use; the
										    		// friend is added and the loop continues with the
										    		// next profile.
										    		Common.list_friend.add(friend);
										  	        continue;
										        } catch (UnsupportedEncodingException e2) {
										            Log.i("tst-debug", "CAT_ERR_1_in_get_friend_callback");
										        } catch (JSONException e2) {
										            e2.printStackTrace();
										        }
											}
										} else {
											// 从自身表中进行过滤	
											String str_legel_json = h5dbcz.QueryIDInMyFriendListBy(user.getIdentifier());
											// Same cached-or-synthesised record as the
											// parse-failure path, used when no details came back
											// at all.
											if( str_legel_json == null) {
										    	String user_nickname = Common.defaultNickNameForSelf;					
												if(user.getNickName() != null && !user.getNickName().equals("")) {
													user_nickname = user.getNickName();
												}
									    		String str_des= String.format("{\"ID\":%s,\"NickName\":%s,\"Sex\":\"%s\"}",
									    								JSONObject.quote(user.getIdentifier()),
									    								JSONObject.quote(user_nickname),
									    								"未填写"
									    								);
									    		str_legel_json = str_des;
									    		h5dbcz.insertOrUpdateMyFriendListBy(user.getIdentifier(), str_des);					
											} 
											
											JSONObject json_stored = null;
											try {
												json_stored = new JSONObject(str_legel_json);
											} catch (JSONException e1) {
												e1.printStackTrace();
												Log.i("tst-debug", "json解析失败 0");
												continue;
											}

										    String f_json = null;
									        try {
									            // Unlike the parse-failure path, this remark uses
									            // user.getNickName() as is, without the default-name
									            // fallback.
									            String sess = String.format(
										        			"{\"ID\":%s,\"remark\":%s,\"group\":%s,\"Sex\":%s}",
										        			JSONObject.quote(user.getIdentifier()),		
										        			JSONObject.quote(user.getNickName()),										
										        			JSONObject.quote(f_group), 
										        			JSONObject.quote(json_stored.getString("Sex"))
									        			  );
									            f_json = new String(sess.getBytes("utf-8"), "utf-8");	
									    		h5dbcz.insertOrUpdateMyFriendList(user.getIdentifier(), f_json);
									    		if(Common.list_friend == null) {
								    				Common.list_friend = new ArrayList<HashMap<String, String>>();
								    			}
									    		Common.list_friend.add(friend);
									  	        continue;			
									        } catch (UnsupportedEncodingException e) {
									            Log.i("tst-debug", "CAT_ERR_1_of_get_friend_callback");
									        } catch (JSONException e) {
									            e.printStackTrace();
									        }
										}
										
									}
									
									// 获取所有好友详细信息
									for(HashMap<String, String> tmp_friend : Common.list_friend) {
							            // In the second pass, each friend in Common.list_friend is
							            // looked up by ID in Common.json_myfriends, an object
							            // keyed by friend ID whose values are JSON strings with
							            // ID, NickName and Sex. Each lookup appends a
							            // ListItemBean, with its group from the local table, to
							            // Common.list_friend_simple.
							            JSONObject json = null;
										try {
											json = new JSONObject(Common.json_myfriends);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										String str_simpleInfo = null;
										try {
											str_simpleInfo = json.getString(tmp_friend.get("ID"));
										} catch (JSONException e) {
											e.printStackTrace();
										}

										try {
								            JSONObject simpleJson;
											simpleJson = new JSONObject(str_simpleInfo);			
											
								            String userID = simpleJson.getString("ID");
								            String nickname = simpleJson.getString("NickName");
								            String sex = simpleJson.getString("Sex");
								            
								    		ListItemBean tmp_bean = new ListItemBean();
								    		tmp_bean.setFriend_NickName(nickname);
											tmp_bean.setFriend_ID(userID);
											
										    String f_group;
								        	H5dbcaozuo h5dbcz = new H5dbcaozuo();
								            f_group = h5dbcz.getRelateGroupNameBy(userID);							            
											tmp_bean.setFriend_belongGroup(f_group);
											tmp_bean.setFriend_Sex(sex);
											Common.list_friend_simple.add(tmp_bean);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}	
									// Set only after both passes, so a reader waiting on it sees
									// list_friend_simple already filled.
									Common.done_getfriends = true;
							    }  							
					});
					
				} else if(Command.action != null && Command.action.equals("RequireAFriend")){
					Command.action = null;
					// Iterates over a copy of Common.list_addfriends so that removing each entry
					// from the original list does not disturb the loop.
					for(HashMap<String, String> tmp : new ArrayList<HashMap<String, String>>(Common.list_addfriends)) {
						String remoteid = tmp.get("userID");
						String nickNameOfMyself = tmp.get("nickNameOfMySelf");
						Common.list_addfriends.remove(tmp);
						
						String reNickName;
						try {
							// Encoding to and decoding from UTF-8 gives an equal string; it fails
							// only for an unsupported charset, and then this request is skipped
							// after its entry has already been removed.
							reNickName = new String(nickNameOfMyself.getBytes("UTF-8"), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							Log.i("tst-debug", "请求好友时，自己的昵称转utf-8编码失败");
							continue;
						}
						// The request is a custom element whose data is the sender's nickname
						// bytes, using getBytes with the default charset (UTF-8 on Android), and
						// whose desc is this fixed English text.
						String postInfo ="make a friend with you";
						TIMMessage msg = new TIMMessage();
						TIMCustomElem elem = new TIMCustomElem();
						elem.setData(reNickName.getBytes());				// data需要转成utf-8
						elem.setDesc(postInfo);
						msg.addElement(elem);
						TIMConversation tim_conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, remoteid);
						// The outcome is only logged; nothing is reported back to the caller.
						tim_conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
							@Override
							public void onError(int code, String desc) {
								Log.i("tst-debug", "sendMessage error:" + code + " " + desc);  
							}
							@Override  
							public void onSuccess(TIMMessage msg) { 
								Log.i("tst-debug", "sendMessage succ");
							}
						});
					}	
				} else if(Command.action != null && Command.action.equals("DelAFriend")){
					
					Command.action = null;
					
					// TIMAddFriendRequest here only carries the target identifier; each command
					// removes one friend, taken from Command.DelAFriend.in_targetUserID.
					TIMAddFriendRequest tim_AddFriendRequest = new TIMAddFriendRequest();
					tim_AddFriendRequest.setIdentifier(Command.DelAFriend.in_targetUserID);
					List<TIMAddFriendRequest> list_TIMAddFriendRequest = new ArrayList<TIMAddFriendRequest>();
					list_TIMAddFriendRequest.add(tim_AddFriendRequest);
					TIMDelFriendType del_type;
					if(Command.DelAFriend.in_delboth) {
						del_type = TIMDelFriendType.TIM_FRIEND_DEL_BOTH;
					} else {
						del_type = TIMDelFriendType.TIM_FRIEND_DEL_SINGLE;
					}
					final String f_targetUserID = Command.DelAFriend.in_targetUserID;
					TIMFriendshipManager.getInstance().delFriend(del_type, list_TIMAddFriendRequest, new TIMValueCallBack<List<TIMFriendResult>>() {
                        @Override
                        public void onError(int code, String desc) {							
                            // A failed removal puts the id in Common.list_DelAFriends_fail for
                            // callers to inspect.
                            Log.i("tst-debug","del friend failed: " + code + " desc");  
                            // Both callbacks use the target ID as it was when the request was
                            // made.
                            Common.list_DelAFriends_fail.add(f_targetUserID);
                        }

                        @Override
                        public void onSuccess(List<TIMFriendResult> result) {
                            Log.i("tst-debug","del friend success");  
                            // On success the id leaves Common.list_DelAFriends_fail, where an
                            // earlier failed attempt may have put it.
                            Common.list_DelAFriends_fail.remove(f_targetUserID);
                            ListItemBean tmp_ListItemBean = null;
                            // Stops at the first bean whose ID matches; that bean is then removed
                            // from Common.list_friend_simple.
                            for(ListItemBean bean : Common.list_friend_simple) {
                            	if(bean.getFriend_ID().equals(f_targetUserID)) {	// 找到了要移去的好友
                            		tmp_ListItemBean = bean;
                            		break;
                            	}
                            }
                            Common.list_friend_simple.remove(tmp_ListItemBean);
                        }
                    });
				} else if(Command.action != null && Command.action.equals("RequireToEnterIntoGroup")) {
					Command.action = null;
					// Uses the same copy-then-remove pattern as friend requests; each entry names
					// the group, the holder's user id and the sender's nickname.
					for(HashMap<String, String> tmp : new ArrayList<HashMap<String, String>>(Common.list_enterGroups)) {
						Common.list_enterGroups.remove(tmp);
						String groupID = tmp.get("groupID");
						String groupName = tmp.get("groupName");
						String userIDOfGroupHolder = tmp.get("userIDOfGroupHolder");
						String nickNameOfSender = tmp.get("nickNameOfSender");
						
						String postInfo = "I wana enter into your group";
						// For example, groupID "g1", groupName "Fun" and nickNameOfSender "Ann"
						// give {"GroupID":"g1","GroupName":"Fun","NickName":"Ann","Dealed":"0"};
						// quote escapes quotes and backslashes in the values, and Dealed always
						// starts as "0".
						String content = String.format("{\"GroupID\":%s,\"GroupName\":%s,\"NickName\":%s,\"Dealed\":\"0\"}", JSONObject.quote(groupID), JSONObject.quote(groupName), JSONObject.quote(nickNameOfSender));
						
						String reContent;
						try {
							reContent = new String(content.getBytes("UTF-8"), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							Log.i("tst-debug", "申请加群时，postInfo转utf-8失败");
							continue;
						}
						
						TIMCustomElem elem = new TIMCustomElem();
						elem.setData(reContent.getBytes());
						elem.setDesc(postInfo);
						
						TIMMessage msg = new TIMMessage();
						msg.addElement(elem);
						
						// The request goes one-to-one to the group holder rather than to the group
						// conversation, and its outcome is only logged.
						TIMConversation tim_conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, userIDOfGroupHolder); 
						tim_conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
							@Override
							public void onError(int code, String desc) {
								Log.i("tst-debug", "sendMessage error:" + code + " " + desc);
							}

							@Override
							public void onSuccess(TIMMessage msg) {
								Log.i("tst-debug", "sendMessage succ");
							}
						});
							
					}
				}
			}
			try {
				// A one-second pause between polls, so a command can wait up to about a second
				// before it starts.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt during the pause starts a fresh worker from Work.runnable_mainwork,
				// stores it in Common.mainwork and returns, which ends this thread; the loop's
				// identity check keeps polling with the thread that mainwork refers to.
				Common.mainwork = new Thread(Work.runnable_mainwork);								// 重新启动mainwork线程
				Common.mainwork.start();
				return;
			}
		}
		// Reached when command_exit is set or when another thread has taken over Common.mainwork;
		// the return after a restart skips it.
		Log.i("tst-debug", "主线程销毁");
	}
}
