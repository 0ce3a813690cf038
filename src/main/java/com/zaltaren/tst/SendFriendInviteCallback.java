/*
 * Logs under the tst-debug tag whether the friend-invite message was sent. Neither branch sets any
 * shared status, so the outcome shows up only in the log.
 */
package com.zaltaren.tst;

import android.util.Log;

import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

class SendFriendInviteCallback implements TIMValueCallBack<TIMMessage> {
    final MainRunnable outer;

    SendFriendInviteCallback(MainRunnable outer) {
        this.outer =outer;
    }

    @Override
    public void onError(int code, String desc) {
        Log.i("tst-debug","邀请好友消息发送失败");
    }

    @Override
    public void onSuccess(TIMMessage msg) {
        Log.i("tst-debug","邀请好友消息发送成功");
    }
}
