/*
 * Handles the SDK's reply to a group list request. On success it collects the group IDs and starts
 * a thread to fetch the lost messages of those groups. On failure it only marks roaming-message
 * fetching as done.
 */
package com.zaltaren.tst;

import android.util.Log;

import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

class GetGroupListCallback implements TIMValueCallBack<List<TIMGroupBaseInfo>> {
	/**
	 * outer field instance
	 */
	final RefreshListener outer;

	GetGroupListCallback(RefreshListener outer) {
		this.outer = outer;
	}

	@Override
	public void onError(int i, String s) {
		Log.i("tst-debug", "群漫游消息获取失败 无法获取所有群ID");
		// Set on failure too, so the flag reads as finished whether or not any group IDs were
		// obtained.
		Common.done_getRoamingMsgs = true; // 说明完成拉取了
	}

	@Override
	public void onSuccess(List<TIMGroupBaseInfo> tim_groupBaseInfos) {
		Log.i("tst-debug", "登录后onRefresh获取群列表成功");

		// 将自己所在的群组列表抽取出来
		List<String> groupIDS = new ArrayList<String>();
		for (TIMGroupBaseInfo tim_groupProfile : tim_groupBaseInfos) {
			if (tim_groupProfile != null) {
				// 群ID
				String groupID = tim_groupProfile.getGroupId();
				// Null and empty IDs are skipped, so the list holds only usable group IDs.
				if (groupID != null && !groupID.equals("")) {
					groupIDS.add(groupID);
				}
			}
		}

		// 本次只获取了群列表，下一步，就是进行循环拉取全部的丢失消息
		Thread_GetLossMsgOfGroup_Calling th_glmogc = new Thread_GetLossMsgOfGroup_Calling(groupIDS);
		// The thread starts even when the list is empty.
		th_glmogc.start();
	}
}
