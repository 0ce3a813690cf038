/*
 * Handles the friend-list reply that the log text ties to an accepted friend request. Each
 * returned profile is added to the shared Common.friends list and upserted into the Friends table.
 * The profile whose id equals sender also gets a conversation entry holding Common.firstMSG, and
 * that entry's row id is registered. Common.friends is cleared first, so after success it holds
 * only the returned profiles. Command.newMsg is raised to "1" only when sender was found; on error
 * nothing is written.
 */
package com.zaltaren.tst;

import android.util.Log;

import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.zaltaren.bean.Friends;
import com.zaltaren.bean.LastMessage;
import com.zaltaren.db.H5dbcaozuo;

import java.util.HashMap;
import java.util.List;

class FriendAcceptedCallback implements TIMValueCallBack<List<TIMUserProfile>> {
	FriendAcceptedCallback(String sender, int time) {
		this.sender = sender;
		this.timecurrentTimeSecounds = time;
	}

	private final String sender;
	/**
	 * Seconds value used both as the stored entry time and as a key in the row-id lookup below, so
	 * the two always agree.
	 */
	private final int timecurrentTimeSecounds;

	@Override
	public void onError(int code, String desc) {
		// 错误码 code 和错误描述 desc，可用于定位请求失败原因
		Log.i("tst-debug", "对方已添加为好友，但获取朋友列表出错。");
	}

	@Override
	public void onSuccess(List<TIMUserProfile> tim_userProfiles) {

		Common.friends.clear();
		// 标志得到的好友列表是否有新朋友
		boolean needToNote = false;
		for (TIMUserProfile tim_userProfile : tim_userProfiles) {
			String uid = tim_userProfile.getIdentifier();
			String nickName = tim_userProfile.getNickName();
			HashMap<String, String> aFriend = new HashMap<String, String>();
			aFriend.put("userID", uid);
			aFriend.put("nickName", nickName);
			Common.friends.add(aFriend);
			// 同时写入数据库
			Friends af = new Friends();
			af.setUserID(uid);
			af.setNickName(nickName);
			af.setJsonEx("");
			H5dbcaozuo dbcz = new H5dbcaozuo();
			dbcz.InsertOrUpdateF(af);
			// uid is null-checked before equals. Unread 0 stores a plain entry, unlike the -1 that
			// FriendRequestCallback writes for a pending request.
			if ((uid != null) && uid.equals(sender)) {
				LastMessage lm = new LastMessage();
				lm.setUserID(sender);
				lm.setNickName(nickName);
				lm.setUnread(0);
				lm.setLastMsg(Common.firstMSG);
				lm.setTime(timecurrentTimeSecounds);
				lm.setIsGroupMsg(0);
				H5dbcaozuo h5dbcz = new H5dbcaozuo();
				h5dbcz.insertOrUpdateL(lm);

				// 把 id 加入 LastMessage 的 id 列表中
				int i_id = h5dbcz.QueryIDInLastMessage(sender, nickName, 0, Common.firstMSG, timecurrentTimeSecounds, 0);
				// The id is looked up by the same six values just stored; -1 means no row matched,
				// and the id list is then left unchanged.
				if (i_id != -1) {
					String idStr = String.valueOf(i_id);
					Functions.PutIDOfLastMessageInToList(idStr);
				}
				needToNote = true;
			}
		}
		// 对方的加好友信息 入库完毕
		if (needToNote) {
			Command.newMsg = "1";
		}
	}
}
