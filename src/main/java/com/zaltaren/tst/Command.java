/*
 * Exposes static entry points that a front end calls to drive instant messaging, friend, blacklist
 * and group checks, WeChat login and sharing, and local database queries, with almost all state
 * kept in static fields of Common. Most SDK-backed commands return nothing: each first resets a
 * Common.ret_* slot to null or "2" as a pending marker, starts an asynchronous SDK call, and lets
 * the callback write the outcome. The front end then polls that slot through GetReturnInfo or a
 * matching getter. Several other getters are read-and-clear, so each value reaches the caller at
 * most once. The WeChat share methods validate synchronously and return a status string straight
 * away.
 */
package com.zaltaren.tst;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zaltaren.bean.Friends;
import com.zaltaren.bean.LastMessage;
import com.zaltaren.db.DBOpenHelper;
import com.zaltaren.db.H5dbcaozuo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Command {

	public static String action=null;
	public static String newMsg="0";						// 0:没有新的消息；1：有新的消息
	public static Dialog notificationDialog;
	public static String notificationStr=null;
	public static String identity;
	public static String tstcode = null;					//用于微信登录验证
	public static String headimg = null;					//微信 头像信息
	public static String iswx = null;						//是否是微信登录
	public static String uid = null;						//用户id
	/**
	 * Joined with password by setWXUserInfo; both start null, and Java string concatenation then
	 * gives the text "null,null".
	 */
	public static String userName;
	public static String password;
	public static String curRemoteUser = "";				//现在进行对话的对方id
	
	
	/**
	 * Maps an action name to the result slot its asynchronous command fills. An unknown name
	 * returns null, and action_Type must not be null because equals is called on it. Only the
	 * Login slot is cleared on read. Every other slot keeps its value across polls until the next
	 * call of its command resets it.
	 */
	public static String GetReturnInfo(String action_Type){
		String ret=null;
		if(action_Type.equals("Login"))
		{
			ret=Common.ret_login_info;
			Common.ret_login_info=null;		//读完后，要把内容清空，避免下次读到脏数据
		}
		else if(action_Type.equals("addFriend"))
		{
			// Set to "2" while pending, "1" after the friend list is reloaded, "-1" if the add
			// succeeded but the list fetch failed, and "0" if the add itself failed.
			ret=Common.ret_addFriend_info;
		}
		else if(action_Type.equals("IsMyFriend"))
		{
			// "2" means pending, "1" a friend, "0" not a friend, "-1" that the friend list could
			// not be fetched.
			ret=Common.ret_IsMyFriend;
		}
		else if(action_Type.equals("IsGroupMember"))
		{
			// Set to "2" while pending, then "1", "0", or "-1" if the group list could not be
			// fetched.
			ret=Common.ret_IsGroupMember;
		}
		else if(action_Type.equals("SetFriendRemark"))
		{
			// Null while pending, then "1" on success or "0" on failure.
			ret=Common.ret_setfriendremark;
		}
		else if(action_Type.equals("GetFriendRemark"))
		{
			// Null while pending, then the remark text from the profile, or "0" on error.
			ret=Common.ret_getfriendremark;
		}
		else if(action_Type.equals("AddIntoBlackList"))
		{
			// Null while pending, then "1" on success or "0" on failure.
			ret=Common.ret_addintoblacklist;
		}
		else if(action_Type.equals("RemoveFromBlackList"))
		{
			// Null while pending, then "1" on success or "0" on failure.
			ret=Common.ret_removefromblacklist;
		}
		else if(action_Type.equals("GetInfoFromBlackList"))
		{
			// Null while pending, then the BlackList JSON text, or "0" if either of the two
			// lookups failed.
			ret=Common.ret_getblacklist;
		}
		else if(action_Type.equals("IsInBlackList"))
		{
			// Null while pending, then "1" if listed, "0" if not, and "-1" if the blacklist could
			// not be fetched.
			ret=Common.ret_isinblacklist;
		}
		
		return ret;
	}
	
	
	public static String GetUserDocPath(){
		// The two parts are joined as plain strings, so any separator between them has to be part
		// of the stored values.
		String docpath=Common.selfPath+Common.sunDocPath;
		File docdir=new File(docpath);
		// Creates the directory and any missing parents on first use. The same path string is
		// returned either way.
		if(!docdir.exists()){
			docdir.mkdirs();
		}
		return docpath;
	}
	
	
	
	public static void SetRoomIDAndUIDAndRTMPURL(String roomID,String uID,String rtmpURL){
		// Only stores the three values in Common for other code to read; nothing is validated
		// here.
		Common.roomID = roomID;
		Common.uid = uID;
		Common.rtmpurl = rtmpURL;
	}
	public static void SetZUID(String zUID){
		Common.zuid = zUID;
	}
	public static void SetUserNameOfHolder(String userID_Holder){
		Common.userIDOfHolder = userID_Holder;
	}
	
	
	//增加：文本消息信息
	public static void SetTextMsgInfo(String remoteID,String content,String isGroupMsg,String isMyFriend,String isGroupMember)
	{
		// Each queued message is a map of strings, and the flags stay as strings. Text, image,
		// sound and small-video entries are kept apart only by the Common list they are appended
		// to.
		HashMap<String,String> info = new HashMap<String,String>();
		info.put("remoteID", remoteID);
		info.put("content", content);
		info.put("isGroupMsg", isGroupMsg);
		info.put("isMyFriend", isMyFriend);
		info.put("isGroupMember", isGroupMember);
		
		Common.list_TextMsg.add(info);
	}
	
	//增加：图片消息信息
	public static void SetImageMsgInfo(String remoteID,String filePath,String isGroupMsg,String isMyFriend,String isGroupMember)
	{
		// Same shape as a text entry, with filePath in place of content.
		HashMap<String,String> info = new HashMap<String,String>();
		info.put("remoteID", remoteID);
		info.put("filePath", filePath);
		info.put("isGroupMsg", isGroupMsg);
		info.put("isMyFriend", isMyFriend);
		info.put("isGroupMember", isGroupMember);
		
		Common.list_ImageMsg.add(info);
	}
	
	//增加：语音消息信息
	public static void SetSoundMsgInfo(String remoteID,String filePath,String voiceLen,String isGroupMsg,String isMyFriend,String isGroupMember)
	{
		// The sound entry also carries voiceLen, passed through unparsed.
		HashMap<String,String> info = new HashMap<String,String>();
		info.put("remoteID", remoteID);
		info.put("filePath", filePath);
		info.put("voiceLen", voiceLen);
		info.put("isGroupMsg", isGroupMsg);
		info.put("isMyFriend", isMyFriend);
		info.put("isGroupMember", isGroupMember);
		
		Common.list_SoundMsg.add(info);
	}
	
	//小视频--声音
	public static void SetSmallAVMsgInfo(String remoteID,String filePath,String isGroupMsg,String isMyFriend,String isGroupMember)
	{
		// Appended to Common.list_AVMsg. The overload below instead hands the same flags, without
		// a file path, to Common.sendInfoOfSmallAV.
		HashMap<String,String> info = new HashMap<String,String>();
		info.put("remoteID", remoteID);
		info.put("filePath", filePath);
		info.put("isGroupMsg", isGroupMsg);
		info.put("isMyFriend", isMyFriend);
		info.put("isGroupMember", isGroupMember);
		
		Common.list_AVMsg.add(info);
	}
	
	//小视频--放在发送队列里
	public static void SetSmallAVMsgInfo(String remoteID,String isGroupMsg,String isMyFriend,String isGroupMember){		
		Common.sendInfoOfSmallAV.SetSmallAVMsgInfo(remoteID,isGroupMsg,isMyFriend,isGroupMember);
	}
	
	
	//更新我的好友信息
	public static String GetInfoOfMyFriends(){
		// Reads the friends JSON from the database and rebuilds the in-memory Common.friends list
		// from its AllFriends array. For example,
		// {"AllFriends":[{"userID":"u1","nickName":"Ann"}]} leaves one map, {userID=u1,
		// nickName=Ann}. Null or empty database text is returned as null, and Common.friends is
		// left untouched in that case.
		H5dbcaozuo dbcaozuo=new H5dbcaozuo();
		String allFriends=dbcaozuo.queryFriends();
		if(allFriends == null || allFriends.equals(""))
		{
			allFriends = null;
		}
		else
		{
			try {
				JSONObject jobj;
				jobj = new JSONObject(allFriends);
				JSONArray jsarr_friends = (JSONArray) jobj.get("AllFriends");
				if(jsarr_friends.length() >= 0)
				{
					// Clearing before the loop makes the memory list mirror the database instead
					// of accumulating duplicates across calls.
					Common.friends.clear();
				}
				for(int i=0;i<jsarr_friends.length();i++)
				{
					JSONObject af = (JSONObject) jsarr_friends.get(i);
					String userID = af.getString("userID");
					String nickName = af.getString("nickName");
					
					HashMap<String,String> aFriend = new HashMap<String,String>();
					aFriend.put("userID", userID);
					aFriend.put("nickName", nickName);
					
					Common.friends.add(aFriend);
				}
				
			} catch (Exception e) {
				// A parse error stops the rebuild where it happened, so Common.friends can hold
				// only the entries read before the failure.
				Log.i("debug","更新好友内存信息时出错");
			}
		}
		// Returns the raw database text, not the rebuilt list.
		return allFriends;
	}
	
	//获取聊天信息
	public static String GetChatInfoOfCurRemoteUser(){
		// Drains the pending chat messages for the current remote user. They are serialized with
		// Gson and wrapped as {"ChatInfo":[...]}. When nothing is pending, the result is null.
		String ret = null;
		Gson gson = null;
		try {
			gson = new Gson();
			
			// Holds Common.lock while reading and clearing, so no message can be added between
			// serializing and clearing the list.
			Common.lock.acquire();
			//多条有用消息 
			if(Common.chatInfoOfcurRemoteUser!=null && Common.chatInfoOfcurRemoteUser.size()!=0)
			{
				ret = gson.toJson(Common.chatInfoOfcurRemoteUser).toString();
				ret = "{\"ChatInfo\":" + ret + "}";
				// Clearing after serializing hands each message to the caller once; the next poll
				// returns only newer messages.
				Common.chatInfoOfcurRemoteUser.clear();
			}
			Common.lock.release();
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	
	public static String setWXUserInfo()
	{
		String str = userName + "," + password;
		return str;
	}
	
	
	//增加：“发送添加群请求用户”的“昵称”和“userID”
	public static void SetRequireInfoOfEnteringGroup(String groupID,String groupName,String userIDOfGroupHolder,String nickNameOfSender){
		// Appends one group-join request as a map of strings to Common.list_enterGroups.
		HashMap<String,String> groupinfo = new HashMap<String,String>();
		groupinfo.put("groupID", groupID);
		groupinfo.put("groupName", groupName);
		groupinfo.put("userIDOfGroupHolder", userIDOfGroupHolder);
		groupinfo.put("nickNameOfSender", nickNameOfSender);
		
		Common.list_enterGroups.add(groupinfo);
	}
	
	
	//修改：重新登录，更新好友和群信息
	public static void UpdateFriendsAndGroups()
	{
		// Friends and groups are refreshed only as part of Functions.ReLoginTX.
		Functions.ReLoginTX();
	}
	
	public static class Logout {
		public static String out_ret_action;
	}
	
	
	/////////////黑名单//////////////
	
		//增加：加入黑名单
		public static void AddIntoBlackList(String userID)
		{
			// Resets the slot first, so a poller cannot mistake the previous outcome for this one.
			Common.ret_addintoblacklist = null;
			
			List<String> list_userID = new ArrayList<String>();
			// The SDK takes a list, so the single ID is wrapped. The per-user results passed to
			// onSuccess are not inspected, so success means only that the call returned.
			list_userID.add(userID);
			
			TIMFriendshipManager.getInstance().addBlackList(list_userID,new TIMValueCallBack<List<TIMFriendResult>>() {
				
				@Override
				public void onSuccess(List<TIMFriendResult> results) {
					Common.ret_addintoblacklist = "1";
				}
				
				@Override
				public void onError(int code, String msg) {
					Log.i("tst-debug","加黑名单失败 code="+String.valueOf(code)+" msg="+msg);
					Common.ret_addintoblacklist = "0";
				}
			});
		}
	
		//增加：移除黑名单
		public static void RemoveFromBlackList(String userID)
		{
			// Same pattern as AddIntoBlackList: reset to null, wrap the ID in a list, then write
			// "1" or "0" from the callback.
			Common.ret_removefromblacklist = null;
			
			List<String> list_userID = new ArrayList<String>();
			list_userID.add(userID);
			
			TIMFriendshipManager.getInstance().delBlackList(list_userID, new TIMValueCallBack<List<TIMFriendResult>>() {
				
				@Override
				public void onSuccess(List<TIMFriendResult> results) {
					Common.ret_removefromblacklist = "1";
				}
				
				@Override
				public void onError(int code, String msg) {
					Log.i("tst-debug","移除黑名单失败 code="+String.valueOf(code)+" msg="+msg);
					Common.ret_removefromblacklist = "0";
				}
			});
		}
	
		//获取黑名单
		public static void GetInfoFromBlackList()
		{
			Common.ret_getblacklist = null;
			
			// Runs two lookups in a chain: first the blacklisted IDs, then their profiles. The
			// JSON is built only when both succeed, and either failure writes "0".
			TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {
				
				@Override
				public void onSuccess(List<String> ids) {
					TIMFriendshipManager.getInstance().getFriendsProfile(ids, new TIMValueCallBack<List<TIMUserProfile>>() {
						
						@Override
						public void onSuccess(List<TIMUserProfile> timUserProfiles) {
							// Collects the entries as comma-separated JSON objects to fill the
							// array brackets below.
							String parts = "";
							
							for(TIMUserProfile item : timUserProfiles)
							{
								String userID = item.getIdentifier();
								String nickName = item.getNickName();
								String remark = item.getRemark();
								// Fields are quoted into JSON text (null as ""). One entry gives
								// {"BlackList":[{"userID":"u1","nickName":"Ann","remark":""}]},
								// and no profiles give {"BlackList":[]}.
								String part = String.format("{\"userID\":%s,\"nickName\":%s,\"remark\":%s}", JSONObject.quote(userID),JSONObject.quote(nickName),JSONObject.quote(remark));
								// A comma goes before every entry except the first, so two
								// profiles give {...},{...} with no trailing comma.
								if(!parts.equals(""))
								{
									parts += ",";
								}
								parts += part;
							}
							String jsonBL = String.format("{\"BlackList\":[%s]}",parts);
							Common.ret_getblacklist = jsonBL;
						}
						
						@Override
						public void onError(int code, String msg) {
							Log.i("tst-debug","获取黑名单成功，但获取该用户的配置文件失败 code="+String.valueOf(code)+" msg="+msg);
							Common.ret_getblacklist = "0";
						}
					});
					
					
				}
				
				@Override
				public void onError(int code, String msg) {
					Log.i("tst-debug","获取黑名单失败 code="+String.valueOf(code)+" msg="+msg);
					Common.ret_getblacklist = "0";
				}
			});
		}
	
		//查询是否在黑名单中
		public static void IsInBlackList(String userID)
		{
			// Null marks pending until the blacklist fetch returns.
			Common.ret_isinblacklist = null;
			
			TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {
				
				@Override
				public void onSuccess(List<String> ids) {
					boolean isin = false;
					// A linear scan for an exact, case-sensitive ID match that stops at the first
					// hit.
					for(String id_bl : ids)
					{
						if(id_bl.equals(userID))
						{
							isin = true;
							break;
						}
					}
					if(isin)
					{
						Common.ret_isinblacklist = "1";
					}
					else
					{
						Common.ret_isinblacklist = "0";
					}
				}
				
				@Override
				public void onError(int code, String msg) {
					Log.i("tst-debug","IsInBlackList 获取黑名单错误 code="+String.valueOf(code)+" msg="+msg);
					Common.ret_isinblacklist = "-1";
				}
			});
		}
	
	

	public static void RunBetter()
	{
		Log.i("tst-debug","RunBetter调用");
		// System.gc only asks the runtime to collect; it does not force a collection.
		System.gc();
	}
	
	
	
	//增加：添加好友，获取本人的nickName存入好友凭证中
	public static void SetAddFriendInfo(String targetUserID,String nickNameOfMySelf)
	{
		// An empty or null own nickname falls back to the target ID. So ("u7", "") stores
		// nickNameOfMySelf = "u7".
		if(nickNameOfMySelf == null  || nickNameOfMySelf.equals(""))
		{
			nickNameOfMySelf = targetUserID;
		}
		
		HashMap<String,String> targetinfo = new HashMap<String,String>();
		targetinfo.put("userID", targetUserID);
		targetinfo.put("nickNameOfMySelf", nickNameOfMySelf);
		
		Common.list_addfriends.add(targetinfo);
		
	}
	
	//添加好友：成功后更新好友表，写入LastMessage并向对方发送确认消息
	public static void addFriend(String userID)
	{
		// The slot is blanked and then set to "2" before the asynchronous call starts, so a poller
		// sees "2" until a callback replaces it.
		Common.ret_addFriend_info = "";
		
		TIMAddFriendRequest tim_AddFriendRequest = new TIMAddFriendRequest();
		tim_AddFriendRequest.setIdentifier(userID);
		// The request is sent with empty add wording and an empty remark.
		tim_AddFriendRequest.setAddWording("");
		tim_AddFriendRequest.setRemark("");
		
		List<TIMAddFriendRequest> list_TIMAddFriendRequest = new ArrayList<TIMAddFriendRequest>();
		list_TIMAddFriendRequest.add(tim_AddFriendRequest);
		
		Common.ret_addFriend_info = "2";
		// A final copy, so the nested anonymous callbacks can compare against it.
		final String f_userID = userID;
		
		TIMFriendshipManager.getInstance().addFriend(list_TIMAddFriendRequest, new TIMValueCallBack<List<TIMFriendResult>>() {
			
			@Override
			public void onSuccess(List<TIMFriendResult> results) {
				String info = "添加成功";
				Log.i("tst-debug", info);
				
				// After a successful add, the whole friend list is fetched again to learn the new
				// friend's nickname. That same fetch also refreshes memory and the Friends table
				// for every friend.
				TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
					
					@Override
					public void onSuccess(List<TIMUserProfile> timUserProfiles) {
						//更新好友内存
						Common.friends.clear();
						for(TIMUserProfile tim_UserProfile : timUserProfiles)
						{
							String auid = tim_UserProfile.getIdentifier();
							String anickName = tim_UserProfile.getNickName();
							
							HashMap<String,String> aFriend = new HashMap<String,String>();
							aFriend.put("userID", auid);
							aFriend.put("nickName", anickName);
							
							Common.friends.add(aFriend);
							
							//加入好友表
							Friends af = new Friends();
							af.setUserID(auid);
							af.setNickName(anickName);
							// An empty jsonEx is written for every friend on each refresh.
							af.setJsonEx("");
							H5dbcaozuo dbcz = new H5dbcaozuo();
							dbcz.InsertOrUpdateF(af);
							
							// Only the newly added friend gets a LastMessage row and a
							// confirmation message; other friends are only stored.
							if(auid != null && auid.equals(f_userID))
							{
								Log.i("tst-debug", "添加好友成功，成功获取对方昵称:" + anickName);
								
								// Seconds since the epoch, narrowed to int for
								// LastMessage.setTime.
								long timecurrentTimeSecounds = System.currentTimeMillis() / 1000;
								LastMessage lm = new LastMessage();
								lm.setUserID(f_userID);
								lm.setNickName(anickName);
								lm.setLastMsg("你已成功添加好友，现在可以聊天了。");
								lm.setTime((int) timecurrentTimeSecounds);
								// An unread count of 0 for the greeting row.
								lm.setUnread(0);
								H5dbcaozuo h5dbcz = new H5dbcaozuo();
								h5dbcz.insertOrUpdateL(lm);
								
								//向对方发送确认消息
								String responseInfo = "okay_make a friend with you";
								TIMMessage msg = new TIMMessage();
								TIMCustomElem elem = new TIMCustomElem();
								// The confirmation text is sent in a custom element, as its data
								// bytes (platform default charset) and as its description.
								elem.setData(responseInfo.getBytes());
								elem.setDesc(responseInfo);
								msg.addElement(elem);
								
								TIMConversation tim_conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, f_userID);
								// The send result is only logged and never changes
								// ret_addFriend_info.
								tim_conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
									
									@Override
									public void onSuccess(TIMMessage message) {
										Log.i("tst-debug", "加好友确认消息 发送成功");
									}
									
									@Override
									public void onError(int code, String desc) {
										Log.i("tst-debug", "加好友确认消息 发送失败");
									}
								});
							}
						}
						// Written after the loop, whether or not the added user was in the
						// returned list.
						Common.ret_addFriend_info = "1";
					}
					
					@Override
					public void onError(int code, String msg) {
						Log.i("tst-debug", "好友添加成功，但不知道昵称未能修改数据库");
						// "-1" here means the add went through but the nickname, the table and the
						// greeting were not updated.
						Common.ret_addFriend_info = "-1";
					}
				});
			}
			
			@Override
			public void onError(int code, String desc) {
				String errorInfo = "添加好友出错\r\ncode = " + String.valueOf(code) + "\r\ndesc = " + desc;
				Log.i("tst-debug", errorInfo);
				Common.ret_addFriend_info = "0";
			}
		});
	}
	
	
	
	//回调：获取用户需要添加群的信息
	public static String GetAllInfoOfRequiringIntoGroups()
	{
		// A thin wrapper; the result text comes straight from the database helper.
		H5dbcaozuo h5dbcz = new H5dbcaozuo();
		String ret = h5dbcz.GetAllInfoOfRequiringIntoGroups();
		return ret;
	}
	
	//清空自身缓存
	public static void CleanCash()
	{
		Log.i("tst-debug","清空自身缓存 - 前台调用");
		// Both the app's internal cache directory and its external cache directory are passed to
		// Functions.DeleteFilesInDirectory.
		File cache = Common.context.getCacheDir();
		File ext_cache = Common.context.getExternalCacheDir();
		Functions.DeleteFilesInDirectory(cache);
		Functions.DeleteFilesInDirectory(ext_cache);
		Log.i("tst-debug","清空自身缓存");
	}
	
	
	
	/////////////////////////////////////////////////////////
	//////////////////////WeiXin/////////////////////////////
	/////////////////////////////////////////////////////////
	
	//是否已安装微信
	public static String GetStatusOfWeiXin(){
		// Returns "0" when WeChat is not installed. The API-support check runs only when it is
		// installed. Every share method returns this code unchanged when it is not "1".
		String ret = "";
		
		boolean isWXInstalled=Common.wxapi.isWXAppInstalled();
		if(!isWXInstalled)
		{
			Log.i("tst-debug","微信未安装");
			ret = "0";
		}
		else
		{
			//判断手机里微信的版本是否支持sdk
			boolean isWXSupport = Common.wxapi.isWXAppSupportAPI();
			if(!isWXSupport)
			{
				Log.i("tst-debug","不支持该版本的微信");
				ret = "-1";			//版本不支持
			}
			else
			{
				ret = "1";		//已安装，支持该版本微信
			}
		}
		
		return ret;
	}

	//通过微信认证
	public static void SendAuthRequest(){
		SendAuth.Req req = new SendAuth.Req();  
        // The snsapi_userinfo scope asks for access to the user's profile.
        // run_GetAccessTokenFromWXURLByCode later reads the resulting authorization code from
        // Common.code_wxSendAuth.
        req.scope = "snsapi_userinfo";  
        req.state = "com.zaltaren.tst"; 
        Common.wxapi.sendReq(req);
	}
	
	//GET获取accessToken
	public static Runnable run_GetAccessTokenFromWXURLByCode = new Runnable(){

		@Override
		public void run() {
			// Performs a blocking HTTP GET, so it must run off the Android main thread. It must
			// also finish before run_GetUserInfoOfWX, which reads the token and openid stored
			// here.
			String code = Common.code_wxSendAuth;
			String getTokenURL = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code","YOUR_WX_APP_ID","YOUR_WX_APP_SECRET",code);
			
			String json = "";
			String ret = "";
			
			try {
				HttpGet httpGet = new HttpGet(getTokenURL);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse resp = httpClient.execute(httpGet);
				InputStream in = resp.getEntity().getContent(); 
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

		        
		        String ls = null;  
		        // Lines are concatenated without newlines; this does not change how the JSON reply
		        // parses.
		        while((ls = bufferedReader.readLine()) != null)  
		        {  
		        	json += ls;
		        }
				bufferedReader.close();
				// Shutting down the connection manager releases the connection opened for this
				// single request.
				httpClient.getConnectionManager().shutdown();
				ret = json;
				//返回内容含有token，不写入日志
				Log.i("tst-debug", "微信登录-获取accessToken-get返回");
				
				//解析获得信息
				JSONObject jsonobj = new JSONObject(ret);
				// getString throws when access_token or openid is missing. An error reply
				// therefore ends in the catch block and sets Common.wx_error_gettoken instead of
				// storing values.
				Common.wx_access_token = jsonobj.getString("access_token");
				Common.wx_openid = jsonobj.getString("openid");
				
			} catch (Exception e) {
				Common.wx_error_gettoken = true;
			}

		}
	
	};
	
	//GET访问用户信息
	public static Runnable run_GetUserInfoOfWX = new Runnable(){

		@Override
		public void run() {
			// Depends on run_GetAccessTokenFromWXURLByCode having stored both values. If they are
			// null, the URL carries the text "null".
			String access_token = Common.wx_access_token;
			String openid = Common.wx_openid;
			String getUserInfoURL = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",access_token,openid);
			String json = "";
			String ret = "";
			try {
				HttpGet httpGet = new HttpGet(getUserInfoURL);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse resp = httpClient.execute(httpGet);
				InputStream in = resp.getEntity().getContent(); 
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

		        
		        String ls = null;  
		        while((ls = bufferedReader.readLine()) != null)  
		        {  
		        	json += ls;
		        } 
				bufferedReader.close();
				httpClient.getConnectionManager().shutdown();
				ret = json;
				String slog = String.format("微信登录-获取个人信息-get返回：%s", ret);
				Log.i("tst-debug", slog);
				
				JSONObject jsonobj = new JSONObject(ret);
				// Only the openid field of the profile reply is kept, in Common.wx_info; a reply
				// without it throws and sets Common.wx_error_userInfo.
				Common.wx_info = jsonobj.getString("openid");
				
			} catch (Exception e) {
				Common.wx_error_userInfo = true;
			}
		}
	
	};

	//分享文字到Session或Timeline
	public static String SharedText(String content,String shareSp){
		// Return codes: "-2" for empty content or a scene other than Session or Timeline, "0" or
		// "-1" from GetStatusOfWeiXin, and "1" once the request is handed to the SDK. For example,
		// ("hi", "Moments") returns "-2".
		String ret = "";
		boolean b = true;
		
		//判断内容是否为空
		if(content==null || content.equals(""))
		{
			b = false;
			Log.i("tst-debug","分享内容不能为空");
			ret = "-2";
		}
		
		//判断分享对象并设置分享标志位
		if(shareSp == null)
		{
			// A null scene becomes "", so the equals checks below do not throw.
			shareSp = "";
		}
		// The b guard skips the scene check after an empty-content failure, so only the first
		// problem is logged.
		if(b && !(shareSp.equals("Session") ||  shareSp.equals("Timeline")))
		{
			Log.i("tst-debug","未指定分享类型");
			ret = "-2";
			b = false;
		}
		
		//判断微信是否安装和支持该版本
		if(b)
		{
			ret = GetStatusOfWeiXin();
			if(!ret.equals("1"))	//未安装或不支持
			{
				b = false;
			}
		}
		
		//已安装，且支持
		if(b)
		{
			//初使化WXTextObject对象  
	        WXTextObject textObj = new WXTextObject();  
	        textObj.text = content;
			
			//用WXTextObject对象初始化一个WXMediaMessage对象  
	        WXMediaMessage msg = new WXMediaMessage();  
	        msg.mediaObject = textObj;
	        msg.description = content;
	        
	        //构造一个Req  
			SendMessageToWX.Req req = new SendMessageToWX.Req();  
			req.transaction = String.valueOf(System.currentTimeMillis());  //transaction字段用于唯一标识一个请求   
			req.message = msg;
			
			if(shareSp.equals("Session"))  
				req.scene = SendMessageToWX.Req.WXSceneSession;  
			else if(shareSp.equals("Timeline"))  
				req.scene = SendMessageToWX.Req.WXSceneTimeline;  
			
			//调用api接口发送数据到微信  
			Common.wxapi.sendReq(req);
			// "1" is returned without checking sendReq's boolean result.
			ret = "1";
		}
		
        return ret;
	}
	
	//分享图片到Session或Timeline
	public static String ShareImage(String imgPath,String shareSp){
		
		// Uses the same checks and return codes as SharedText, plus a "-2" when the file does not
		// exist. The existence check runs before the install check.
		String ret = "";
		boolean b = true;
		
		//判断内容是否为空
		if(imgPath==null || imgPath.equals(""))
		{
			b = false;
			Log.i("tst-debug","图片文件不能为空");
			ret = "-2";
		}
		
		//判断分享对象并设置分享标志位
		if(shareSp == null)
		{
			shareSp = "";
		}
		if(b && !(shareSp.equals("Session") ||  shareSp.equals("Timeline")))
		{
			Log.i("tst-debug","未指定分享类型");
			ret = "-2";
			b = false;
		}
		
		//判断文件是否存在
		if(b)
		{
			File file = new File(imgPath);
			if(!file.exists())
			{
				Log.i("tst-debug","图片文件不存在");
				ret = "-2";
				b = false;
			}
		}
		
		//判断微信是否安装和支持该版本
		if(b)
		{
			ret = GetStatusOfWeiXin();
			if(!ret.equals("1"))	//未安装或不支持
			{
				b = false;
			}
		}
		
		//已安装，且支持
		if(b)
		{
			//初使化WXImageObject对象  
			Bitmap bmp = BitmapFactory.decodeFile(imgPath);
			WXImageObject imgObj = new WXImageObject(bmp);
			
			//用WXImageObject对象初始化一个WXMediaMessage对象  
			WXMediaMessage msg = new WXMediaMessage();  
			msg.mediaObject = imgObj;
			
			//设置缩略图   
			msg.thumbData = Functions.bmpToByteArray(bmp, true);  
			
			//构造一个Req  
			SendMessageToWX.Req req = new SendMessageToWX.Req();  
			req.transaction = String.valueOf(System.currentTimeMillis());  //transaction字段用于唯一标识一个请求   
			req.message = msg;
			
			if(shareSp.equals("Session"))  
				req.scene = SendMessageToWX.Req.WXSceneSession;  
			else if(shareSp.equals("Timeline"))  
				req.scene = SendMessageToWX.Req.WXSceneTimeline;  
			
			Common.wxapi.sendReq(req);
			ret = "1";
		}
		
        return ret;
	}
	
	//分享音乐到Session或Timeline
	public static String ShareMusicByURL(String musicPath,String shareSp){
		// Uses the same validation and codes as SharedText; the URL is passed to WeChat as is, and
		// the title and description are fixed text.
		String ret = "";
		boolean b = true;
		
		//判断内容是否为空
		if(musicPath==null || musicPath.equals(""))
		{
			b = false;
			Log.i("tst-debug","音乐url不能为空");
			ret = "-2";
		}
		
		//判断分享对象并设置分享标志位
		if(shareSp == null)
		{
			shareSp = "";
		}
		if(b && !(shareSp.equals("Session") ||  shareSp.equals("Timeline")))
		{
			Log.i("tst-debug","未指定分享类型");
			ret = "-2";
			b = false;
		}
		
		//判断微信是否安装和支持该版本
		if(b)
		{
			ret = GetStatusOfWeiXin();
			if(!ret.equals("1"))	//未安装或不支持
			{
				b = false;
			}
		}
		
		//已安装，且支持
		if(b)
		{
			//初使化WXMusicObject对象  
			WXMusicObject musicObj = new WXMusicObject();  
			musicObj.musicUrl = musicPath;
			
			//用WXMusicObject对象初始化一个WXMediaMessage对象  
	        WXMediaMessage msg = new WXMediaMessage();  
	        msg.mediaObject = musicObj;
	        msg.title = "音乐分享";
	        msg.description = "音乐分享";
	        
	        //构造一个Req  
			SendMessageToWX.Req req = new SendMessageToWX.Req();  
			req.transaction = String.valueOf(System.currentTimeMillis());  //transaction字段用于唯一标识一个请求   
			req.message = msg;
			
			if(shareSp.equals("Session"))  
				req.scene = SendMessageToWX.Req.WXSceneSession;  
			else if(shareSp.equals("Timeline"))  
				req.scene = SendMessageToWX.Req.WXSceneTimeline;  
			
			//调用api接口发送数据到微信  
			Common.wxapi.sendReq(req);
			ret = "1";
		}
		
        return ret;
	}
	
	//分享视频到Session或Timeline
	public static String ShareVideoByURL(String videoURL,String shareSp){
		// Uses the same validation and codes as SharedText. The video object is given to the
		// WXMediaMessage constructor rather than assigned afterwards.
		String ret = "";
		boolean b = true;
		
		//判断内容是否为空
		if(videoURL==null || videoURL.equals(""))
		{
			b = false;
			Log.i("tst-debug","视频url不能为空");
			ret = "-2";
		}
		
		//判断分享对象并设置分享标志位
		if(shareSp == null)
		{
			shareSp = "";
		}
		if(b && !(shareSp.equals("Session") ||  shareSp.equals("Timeline")))
		{
			Log.i("tst-debug","未指定分享类型");
			ret = "-2";
			b = false;
		}
		
		//判断微信是否安装和支持该版本
		if(b)
		{
			ret = GetStatusOfWeiXin();
			if(!ret.equals("1"))	//未安装或不支持
			{
				b = false;
			}
		}
		
		//已安装，且支持
		if(b)
		{
			//初使化WXVideoObject对象  
			WXVideoObject videoObj = new WXVideoObject();  
			videoObj.videoUrl = videoURL;
			
			//用WXVideoObject对象初始化一个WXMediaMessage对象  
	        WXMediaMessage msg = new WXMediaMessage(videoObj);  
	        msg.title = "视频分享";
	        msg.description = "视频分享";
	        
	        //构造一个Req  
			SendMessageToWX.Req req = new SendMessageToWX.Req();  
			req.transaction = String.valueOf(System.currentTimeMillis());  //transaction字段用于唯一标识一个请求   
			req.message = msg;
			
			if(shareSp.equals("Session"))  
				req.scene = SendMessageToWX.Req.WXSceneSession;  
			else if(shareSp.equals("Timeline"))  
				req.scene = SendMessageToWX.Req.WXSceneTimeline;  
			
			//调用api接口发送数据到微信  
			Common.wxapi.sendReq(req);
			ret = "1";
		}
		
        return ret;
	}
	
	//分享网页到微信 Session 或 Timeline
	public static String ShareWebPage(String url,String shareSp,String titleInWXView,String contentInWXView){
		// Adds one rule to the shared checks: contentInWXView must be non-empty, or the result is
		// "-2". An empty title is allowed and falls back to a fixed title.
		String ret = "";
		boolean b = true;
		
		//判断分享的网站地址是否为空
		if(url==null || url.equals(""))
		{
			b = false;
			Log.i("tst-debug","分享url不能为空");
			ret = "-2";
		}
		
		//判断分享对象并设置分享标志位
		if(shareSp == null)
		{
			shareSp = "";
		}
		if(b && !(shareSp.equals("Session") ||  shareSp.equals("Timeline")))
		{
			Log.i("tst-debug","未指定分享类型");
			ret = "-2";
			b = false;
		}
		
		//判断分享网站内容是否为空
		if(b)
		{
			// The empty branch accepts the content; only the else branch rejects it.
			if(contentInWXView!=null && !contentInWXView.equals(""))
			{
			}
			else
			{
				Log.i("tst-debug","分享-微信预览内容不能为空");
				ret = "-2";
				b = false;
			}
		}
		
		//判断微信是否安装和支持该版本
		if(b)
		{
			ret = GetStatusOfWeiXin();
			if(!ret.equals("1"))	//未安装或不支持
			{
				b = false;
			}
		}
		
		//已安装，且支持
		if(b)
		{
			WXWebpageObject webpageObj = new WXWebpageObject();  
			webpageObj.webpageUrl = url;
			
			//用WXWebpageObject对象初始化一个WXMediaMessage对象  
	        WXMediaMessage msg = new WXMediaMessage(webpageObj);  
	        if(titleInWXView!=null && !titleInWXView.equals(""))
			{
	        	msg.title = titleInWXView;
			}
	        else
	        {
	        	msg.title = "TST-我的分享";
	        }
	        msg.description = contentInWXView;
			
	        //构造一个Req  
			SendMessageToWX.Req req = new SendMessageToWX.Req();  
			req.transaction = String.valueOf(System.currentTimeMillis());  //transaction字段用于唯一标识一个请求   
			req.message = msg;
			
			if(shareSp.equals("Session"))  
				req.scene = SendMessageToWX.Req.WXSceneSession;  
			else if(shareSp.equals("Timeline"))  
				req.scene = SendMessageToWX.Req.WXSceneTimeline;  
			
			// The send result is only logged; the method still returns "1" when sendReq reports
			// failure.
			boolean send = Common.wxapi.sendReq(req);
			if(send == true)
				Log.i("tst-debug","网站分享-成功");
			
			ret = "1";
		}

        return ret;
	}
	 	
	
	/////////////////////////////////////////////////////////
	//////////////////////微信End/////////////////////////////
	/////////////////////////////////////////////////////////
	
	public static boolean kicked = false;
	//是否被踢下线，需要重新登录
	public static String IsKicked(){
		// A one-shot flag: after a kick, the first call returns "1" and clears kicked, and later
		// calls return "0" until it is set again.
		String ret = "0";
		if(kicked == true)
		{
			kicked = false;
			ret = "1";
			Log.i("tst-debug","IsKicked 1");
		}
		return ret;
		
	}
	
	//获取最新的一条小视频信息
	public static String GetLastestChatInfoOfSmallAVMsgInChatTable()
	{
		// Read-and-clear: each stored small-video chat info is returned once, and null means
		// nothing new.
		String temp = Common.json_av_chatinfo;
		if(temp != null)
		{
			Log.i("tst-debug","Common.json_av_chatinfo = " + temp);
			Log.i("tst-debug","Common.json_av_chatinfo 值即将清空");
		}
		Common.json_av_chatinfo = null;
		return temp;
	}
	
	//快速上传内容到剪切板
	public static void PutInfoIntoClipboard(String content){
		// Removes every literal "<br/>" before copying. A null content throws here.
		String src = content.replaceAll("<br/>", "");
		ClipboardManager cmb = (ClipboardManager) Common.context.getSystemService(Context.CLIPBOARD_SERVICE); 
		cmb.setText(src);
	}
	
	//退到桌面
	public static void GoBackToDeskTop(){
		Log.i("tst-debug","GoBackToDeskTop");
		Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);  
		mHomeIntent.addCategory(Intent.CATEGORY_HOME);  
		// FLAG_ACTIVITY_NEW_TASK is required when Common.context is not an Activity.
		mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK  
		                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
		Common.context.startActivity(mHomeIntent);  
	}
	
	//设置好友备注
	public static void SetFriendRemark(final String userID,final String remark){
		// Null marks pending; it becomes "1" only after the database is updated and the row is
		// queued.
		Common.ret_setfriendremark = null;
		TIMFriendshipManager.getInstance().setFriendRemark(userID, remark, new TIMCallBack() {
			
			@Override
			public void onSuccess() {
				//更新好友表中的备注
				String ExStr = String.format("{\"remark\":%s}",JSONObject.quote(remark));
				Friends af = new Friends();
				af.setUserID(userID);
				// Written through InsertOrUpdateF with an empty nickname and the remark held in
				// jsonEx.
				af.setNickName("");
				af.setJsonEx(ExStr);
				H5dbcaozuo dbcz = new H5dbcaozuo();
				dbcz.InsertOrUpdateF(af);
				//查找ID
				int i_id = dbcz.QueryIDInLastMessage(userID, null, -99999, null, -99999, -99999);
				// -1 means no LastMessage row for this user, so nothing is queued. Otherwise the
				// row ID is queued for GetIDFromListOfLastMsg to hand to the front end.
				if(i_id != -1)
				{
					String idStr = String.valueOf(i_id);
					Functions.PutIDOfLastMessageInToList(idStr);
				}
				//通知模块
				Common.ret_setfriendremark = "1";
			}
			
			@Override
			public void onError(int code, String s) {
				Log.d("tst-debug", "设置好友备注失败 code: " + code + " desc: " + s);
				Common.ret_setfriendremark = "0";
			}
		});
	}
	
	//获取好友备注
	public static void GetFriendRemark(String userID){
		Common.ret_getfriendremark = null;
		
		List<String> list_userID = new ArrayList<String>();
		list_userID.add(userID);
		
		TIMFriendshipManager.getInstance().getFriendsProfile(list_userID, new TIMValueCallBack<List<TIMUserProfile>>() {
			
			@Override
			public void onSuccess(List<TIMUserProfile> timUserProfiles) {
				// The remark of the last profile returned wins. With one ID requested, that is
				// that user's remark. An empty list leaves the slot null.
				for(TIMUserProfile tim_UserProfile : timUserProfiles)
				{
					String remark = tim_UserProfile.getRemark();
					
					Common.ret_getfriendremark = remark;
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				Common.ret_getfriendremark = "0";
			}
		});
	}
	
	//按给定的limit获取LastMessage信息
	public static String GetInfoInLastMessageWithTimesAndCounts(String str_limit){
		Log.i("tst-debug","GetInfoInLastMessageWithTimesAndCounts - 前台调用");
		String ret = null;
		H5dbcaozuo h5dbcaozuo = new H5dbcaozuo();
		// The str_limit text is passed to the database helper unparsed.
		ret = h5dbcaozuo.GetInfoInLastMessageByLimit(str_limit);
		if(ret!=null && !ret.equals(""))
		{
			Log.i("tst-debug","GetInfoInLastMessageWithTimesAndCounts - " + ret);
		}
		return ret;
	}
	
	//从ListOfLastMsg中分别出ID，在循环起获取信息
	public static String GetIDFromListOfLastMsg(String c){
		int count = -99999;
		if(c!=null && !c.equals(""))
		{
			// A null or empty count passes -99999. Non-numeric text makes Integer.valueOf throw
			// NumberFormatException.
			count = Integer.valueOf(c);
		}

		String ret = Functions.GetAllIDFromListOfLastMsg(count);
		if(ret != null)
		{
			Log.i("tst-debug","前台监听器 - 从队列中取出id:"+ret);
		}
		return ret;
	}
	
	
	//依据给定的id号返回LastMessage表中的信息
	public static String GetInfoInLastMessageByID(String id){
		String ret = null;
		Log.i("tst-debug","GetInfoInLastMessageByID - 前台传入参数为:" + id);
		// The ID must be decimal integer text, or NumberFormatException is thrown before the
		// database is opened.
		int id_i = Integer.valueOf(id);
		H5dbcaozuo h5dbcaozuo = new H5dbcaozuo();
		ret = h5dbcaozuo.GetJSONOfSingleLastChatInfoByID(id_i);
		if(ret!=null)
		{
			Log.i("tst-debug","依据ID查得的LastChatInfo为:" + ret);
		}
		return ret;
	}
	
	//根据userID获取数据库中的备注信息
	public static String GetRemarkFromDBByUserID(String userID){
		String ret = null;
		H5dbcaozuo h5dbcaozuo = new H5dbcaozuo();
		ret = h5dbcaozuo.GetRemarkFromDBByUserID(userID);
		return ret;
	}
	
	//获取好友请求列表
	public static String GetMsgOfMakingFriendWithMeByLimited(String limited){
		DBOpenHelper database = new DBOpenHelper(Common.context, Common.dataBasePath);
		// Friend requests are the LastMessage rows whose unread column holds -1. Group-join
		// requests use -2 in the method below. Each call opens and closes its own database helper.
		String addFriends = database.query("LastMessage", null, "unread=?", new String[]{"-1"}, null, null, null,limited,"getInfoInLMByLimit");
		database.close();
		return addFriends;
	}
	
	//获取入群请求列表
	public static String GetMsgOfRequiringIntoMyGroupByLimited(String limited){
		DBOpenHelper database = new DBOpenHelper(Common.context, Common.dataBasePath);
		String addGroup = database.query("LastMessage", null, "unread=?", new String[]{"-2"}, null, null, null,limited,"getInfoInLMByLimit");
		database.close();
		return addGroup;
	}
	//获取群成员
	public static String GetUserIDOfShadow(String GroupIDOfSpeaker) {
		DBOpenHelper database = new DBOpenHelper(Common.context, Common.dataBasePath);
		// Returns the LeagueOfGroupsInfo rows for one GroupID, formatted by the helper's
		// getUserIdOfShadow mode.
		String GroupsId = database.query("LeagueOfGroupsInfo", null, "GroupID=?", new String[]{GroupIDOfSpeaker}, null, null, null, null,"getUserIdOfShadow");
		database.close();
		return GroupsId;
	}
	
	
	public static String GetIMEI(){
		TelephonyManager mTm = (TelephonyManager)Common.context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission.
		String imei = mTm.getDeviceId();
		return imei;
	}
	
	//获取唯一标识码
	public static String GetSoleNumber(){
		Log.i("tst-debug","前台调用 - GetSoleNumber");
		String ret = Functions.GetSoleNumber();
		return ret;
	}
	
	public static class GetFriendList {
		public static String out_ret_action;
		public static List<String> out_userID_friendList;
	}
	
	public static String getReceiveAudioPath(){
		// The app-specific external files directory of type Common.MYDEFINE_ENV_DIR_DOC.
		return Common.context.getExternalFilesDir(Common.MYDEFINE_ENV_DIR_DOC).getAbsolutePath();
	}
	
	//清空临时的客服id
	public static void CleanUserIDOfSer(){
		// Resets the temporary service ID that GetServiceId returns.
		Common.newID="";
	}
	
	//删除单个联系人
	public static class DelAFriend {
		public static String in_targetUserID;
		public static boolean in_delboth;
		public static String out_ret_action;
	}
	
	//是否为好友？
	public static void IsMyFriend(final String userID)
	{
		// "2" marks pending, then "1", "0", or "-1" on error.
		Common.ret_IsMyFriend = "2";
		
		// Besides answering the question, each successful fetch rebuilds Common.friends and writes
		// every friend into the Friends table, as addFriend does.
		TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
			
			@Override
			public void onSuccess(List<TIMUserProfile> timUserProfiles) {
				
				//更新好友内存
				Common.friends.clear();
				boolean ismyfriend = false;
				for(TIMUserProfile tim_userProfile : timUserProfiles)
				{
					String uid = tim_userProfile.getIdentifier();
					String nickName = tim_userProfile.getNickName();
					
					HashMap<String,String> aFriend = new HashMap<String,String>();
					aFriend.put("userID", uid);
					aFriend.put("nickName", nickName);
					
					Common.friends.add(aFriend);
					
					//加入好友表
					Friends af = new Friends();
					af.setUserID(uid);
					af.setNickName(nickName);
					af.setJsonEx("");
					H5dbcaozuo dbcz = new H5dbcaozuo();
					dbcz.InsertOrUpdateF(af);
					
					// The loop keeps going after a match, because every profile still has to be
					// stored.
					if(uid.equals(userID)){
						ismyfriend = true;
					}
				}
				
				if(ismyfriend){
					Common.ret_IsMyFriend = "1";
				}
				else
				{
					Common.ret_IsMyFriend = "0";
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				Common.ret_IsMyFriend = "-1";
			}
		});
	}
	//是否为群成员？
	public static void IsGroupMember(final String groupID)
	{
		// "2" marks pending until the group list callback writes "1", "0" or "-1".
		Common.ret_IsGroupMember = "2";
		
		TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
			@Override
			public void onSuccess(List<TIMGroupBaseInfo> groupInfos) {		
				//更新群内存
				Common.groups.clear();
				boolean isgroupmember = false;
				
				for(TIMGroupBaseInfo tim_groupProfile : groupInfos)
				{
					String gid = tim_groupProfile.getGroupId();
					String nickName = tim_groupProfile.getGroupName();
					
					// The group name is stored under the key "nickName", matching the key used for
					// friend entries.
					HashMap<String,String> aGroup = new HashMap<String,String>();
					aGroup.put("groupID", gid);
					aGroup.put("nickName", nickName);
					
					Common.groups.add(aGroup);
					
					if(gid.equals(groupID)){
						isgroupmember = true;
					}
				}
				
				if(isgroupmember){
					Common.ret_IsGroupMember = "1";
				}
				else
				{
					Common.ret_IsGroupMember = "0";
				}
			}
		
			@Override
			public void onError(int code, String msg) {
				Common.ret_IsGroupMember = "-1";
			}		
		});
	}
	//是否为好友？ - 通过查询好友表来完成
	public static String IsMyFriendCheckedByFriendsTable(String userID){
		// Answers synchronously from the local Friends table, without an SDK call, so it reflects
		// only the last stored friend list.
		String ret = "0";
		boolean flag = false;
		H5dbcaozuo dbcaozuo=new H5dbcaozuo();
		String allFriends=dbcaozuo.queryFriends();
		
		// Reads the friends data {"AllFriends":[{"userID":"u1",...},...]} record by record, the user ID
		// being the text up to the quote that follows {"userID":". So "u2" matches but "Bob" does not.
		String[] info = allFriends.split("\\{\"userID\":\"");
		for(String s : info)
		{
			// The first piece, up to the first quote, is the candidate user ID for this record.
			String[] part = s.split("\"");
			if(part[0].equals(userID))
			{
				flag = true;
				break;
			}
		}
		if(!flag)
		{
			ret = "0";
		}
		else
		{
			ret = "1";
		}
		
		return ret;
	}
	
	//是否准备好了？登录成功后调用
	public static String IsReadyAfterLogin(){
		String ret = "0";
		// Returns "1" only when all four login steps are done: self info, friends, groups and
		// roaming messages.
		if(Common.done_getselfinfo == true && Common.done_getfriends == true && Common.done_getgroups == true && Common.done_getRoamingMsgs == true){
			ret = "1";
		}
		else
		{
			ret = "0";
		}
		return ret;
	}
	
	public static String GetServiceId(){
		// Returns the temporary service ID that CleanUserIDOfSer resets to "".
		String re = Common.newID;
		Log.i("tag", "临时的客服id为：" + re); 
		return re;
	}
	//可见聊天
	public static class VisibleChat{
		public static String in_To;
		public static boolean in_accept;
		public static String out_From;
		public static String out_ret_action;
	}
	
}
