/*
 * Decides whether an incoming friend request from remoteID is stored, using a fresh friend list
 * from the server. On success Common.friends is rebuilt and each profile upserted into the Friends
 * table. If remoteID is already among them, nothing more happens. Otherwise a conversation entry
 * with unread -1 and Common.firstMSG is stored, its row id registered, and Command.newMsg set to
 * "1". On error friendship cannot be checked, so the same entry is written unconditionally.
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

class FriendRequestCallback implements TIMValueCallBack<List<TIMUserProfile>> {
	FriendRequestCallback(String remoteID, String f_targetnickName, int timecurrentTimeSecounds) {
		this.remoteID = remoteID;
		this.f_targetnickName = f_targetnickName;
		this.timecurrentTimeSecounds = timecurrentTimeSecounds;
	}

	private final String remoteID;
	private final String f_targetnickName;
	private final int timecurrentTimeSecounds;

	@Override
	public void onError(int code, String desc) {
		// 错误码 code 和错误描述 desc，可用于定位请求失败原因
		Log.i("tst-debug", "从服务器获取好友列表失败。无法得知是否已经是好友。直接把好友请求写入了数据库。");

		// Same write as the not-yet-friend branch of onSuccess; a change to the entry format has
		// to be made in both places.
		LastMessage lm = new LastMessage();
		lm.setUserID(remoteID);
		lm.setNickName(f_targetnickName);
		// -1 here is a marker for a pending friend request, not a count, and the lookup below must
		// pass the same -1 to find the row.
		lm.setUnread(-1);
		lm.setLastMsg(Common.firstMSG);
		lm.setTime(timecurrentTimeSecounds);
		lm.setIsGroupMsg(0);
		H5dbcaozuo h5dbcz = new H5dbcaozuo();
		h5dbcz.insertOrUpdateL(lm);

		// 把 id 加入 LastMessage 的 id 列表中
		int i_id = h5dbcz.QueryIDInLastMessage(remoteID, f_targetnickName, -1, Common.firstMSG, timecurrentTimeSecounds, 0);
		if (i_id != -1) {
			String idStr = String.valueOf(i_id);
			Functions.PutIDOfLastMessageInToList(idStr);
		}

		Command.newMsg = "1";
	}

	@Override
	public void onSuccess(List<TIMUserProfile> tim_userProfiles) {
		Log.i("tst-debug", "获取好友列表成功。可以判断该请求的发送者是否已经是好友");

		boolean isMyFriend = false;

		// Because the list is cleared first, an empty reply leaves Common.friends empty and treats
		// the requester as not yet a friend.
		Common.friends.clear();
		for (TIMUserProfile aFriend : tim_userProfiles) {
			String uid_aFriend = aFriend.getIdentifier();
			String nickName_aFriend = aFriend.getNickName();
			HashMap<String, String> hmaf = new HashMap<String, String>();
			hmaf.put("userID", uid_aFriend);
			hmaf.put("nickName", nickName_aFriend);
			Common.friends.add(hmaf);
			// 同时写入数据库
			Friends af = new Friends();
			af.setUserID(uid_aFriend);
			af.setNickName(nickName_aFriend);
			af.setJsonEx("");
			H5dbcaozuo dbcz = new H5dbcaozuo();
			dbcz.InsertOrUpdateF(af);

			// The loop does not stop at a match, so every profile still reaches Common.friends and
			// the database.
			if ((uid_aFriend != null) && uid_aFriend.equals(remoteID)) {
				// 已经是自己的好友了，不需要改变了
				isMyFriend = true;
				Log.i("tst-debug", "该加好友请求无效，已经是好友了");
			}
		}

		// 还不是好友，把好友请求写入数据库
		if (!isMyFriend) {
			LastMessage lm = new LastMessage();
			lm.setUserID(remoteID);
			lm.setNickName(f_targetnickName);
			lm.setUnread(-1);
			lm.setLastMsg(Common.firstMSG);
			lm.setTime(timecurrentTimeSecounds);
			lm.setIsGroupMsg(0);
			H5dbcaozuo h5dbcz = new H5dbcaozuo();
			h5dbcz.insertOrUpdateL(lm);

			// 把 id 加入 LastMessage 的 id 列表中
			int i_id = h5dbcz.QueryIDInLastMessage(remoteID, f_targetnickName, -1, Common.firstMSG, timecurrentTimeSecounds, 0);
			if (i_id != -1) {
				String idStr = String.valueOf(i_id);
				Functions.PutIDOfLastMessageInToList(idStr);
			}

			Log.i("tst-debug", "该加好友请求 入库完成");
			// Raised only inside this branch, so a request from an existing friend gives no
			// new-message signal.
			Command.newMsg = "1";
		}
	}
}
