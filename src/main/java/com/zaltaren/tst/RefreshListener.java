/*
 * Marks login as done on each refresh and, only on the first one, starts fetching the joined group
 * list to pull missed group messages.
 */
package com.zaltaren.tst;

import android.util.Log;

import com.tencent.TIMConversation;
import com.tencent.TIMGroupManager;
import com.tencent.TIMRefreshListener;

import java.util.List;

class RefreshListener implements TIMRefreshListener {
	@Override
	public void onRefresh() {
		// 首先标识登录成功
		Common.ret_login_info = "1";

		// 群 离线/漫游 拉取，只在第一次登录时进行
		if (!Common.hadGotLostMsg) {
			// Set before the async request, so any later refresh skips straight to marking the
			// pull done.
			Common.hadGotLostMsg = true;
			// 第一步 获取自己所在的群列表
			TIMGroupManager.getInstance().getGroupList(new GetGroupListCallback(this));
		} else {
			Log.i("tst-debug", "已经获取过离线漫游了，本次跳过");
			Common.done_getRoamingMsgs = true; // 说明完成拉取了
		}
	}

	@Override
	public void onRefreshConversation(List<TIMConversation> list) {
	}
}
