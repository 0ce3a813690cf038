/*
 * Stores a request to join a group after checking the group's member list. On success the list is
 * scanned for sender. If sender is present, the request is dropped. Otherwise a conversation entry
 * keyed by sender, with unread -2 and the request text recInfo, is written, its row id registered,
 * and Command.newMsg set to "1". On error membership is unknown, so the entry is written anyway.
 */
package com.zaltaren.tst;

import android.util.Log;

import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMValueCallBack;
import com.zaltaren.bean.LastMessage;
import com.zaltaren.db.H5dbcaozuo;

import java.util.List;

class GroupJoinCallback implements TIMValueCallBack<List<TIMGroupMemberInfo>> {
	GroupJoinCallback(String sender, String nickNameOfTarget, String recInfo, int timecurrentTimeSecounds) {
		this.sender = sender;
		this.f_nickNameOfTarget = nickNameOfTarget;
		this.recInfo = recInfo;
		this.timecurrentTimeSecounds = timecurrentTimeSecounds;
	}

	private final String sender;
	private final String f_nickNameOfTarget;
	private final int timecurrentTimeSecounds;
	/**
	 * Request text stored as the entry's last message and reused as a key in the id lookup.
	 */
	private final String recInfo;

	// 错误码 code 和错误描述 desc，可用于定位请求失败原因
	@Override
	public void onError(int code, String desc) {
		// 无法判断对方是否已经入群
		// 不管是否已加群，直接入库
		Log.i("tst-debug", "无法判断对方是否入群。信息直接入库");
		LastMessage lm = new LastMessage();
		lm.setUserID(sender);
		lm.setNickName(f_nickNameOfTarget);
		// -2 表示 申请加群 的消息，存的是 sender 而不是群 id
		lm.setUnread(-2);
		lm.setLastMsg(recInfo);
		lm.setTime(timecurrentTimeSecounds);
		// isGroupMsg stays 0 for this entry, and the lookup below passes the same 0.
		lm.setIsGroupMsg(0);
		H5dbcaozuo h5dbcz = new H5dbcaozuo();
		h5dbcz.insertOrUpdateL(lm);
		// 把 id 加入 LastMessage 的 id 列表中
		int i_id = h5dbcz.QueryIDInLastMessage(sender, f_nickNameOfTarget, -2, recInfo, timecurrentTimeSecounds, 0);
		if (i_id != -1) {
			String idStr = String.valueOf(i_id);
			Functions.PutIDOfLastMessageInToList(idStr);
		}
		Command.newMsg = "1";
	}

	@Override
	public void onSuccess(List<TIMGroupMemberInfo> member_list) {
		boolean entered = false;
		// An empty member list leaves entered false, so the request is stored.
		for (TIMGroupMemberInfo tim_gmi : member_list) {
			String memberUserID = tim_gmi.getUser();
			if ((memberUserID != null) && memberUserID.equals(sender)) {
				// 已经入群了
				entered = true;
				// Stopping at the first match skips no work, because nothing else is done per
				// member.
				break;
			}
		}

		// 没入群，入库
		if (!entered) {
			Log.i("tst-debug", "申请加群信息入库");
			LastMessage lm = new LastMessage();
			lm.setUserID(sender);
			lm.setNickName(f_nickNameOfTarget);
			// -2 表示 申请加群 的消息，存的是 sender 而不是群 id
			lm.setUnread(-2);
			lm.setLastMsg(recInfo);
			lm.setTime(timecurrentTimeSecounds);
			lm.setIsGroupMsg(0);
			H5dbcaozuo h5dbcz = new H5dbcaozuo();
			h5dbcz.insertOrUpdateL(lm);
			// 把 id 加入 LastMessage 的 id 列表中
			int i_id = h5dbcz.QueryIDInLastMessage(sender, f_nickNameOfTarget, -2, recInfo, timecurrentTimeSecounds, 0);
			if (i_id != -1) {
				String idStr = String.valueOf(i_id);
				Functions.PutIDOfLastMessageInToList(idStr);
			}
			Command.newMsg = "1";
		}
	}
}
