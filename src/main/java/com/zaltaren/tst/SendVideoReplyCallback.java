/*
 * Publishes whether the video-reply message was sent by writing status text to
 * Command.VisibleChat.out_ret_action and logging it. This shares the field that the video-invite
 * callback writes.
 */
package com.zaltaren.tst;

import android.util.Log;

import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

/**
 * 发送视频应答的时候的回调
 */
class SendVideoReplyCallback implements TIMValueCallBack<TIMMessage> {
    final MainRunnable outer;

    SendVideoReplyCallback(MainRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onError(int code, String desc) {
        //发送消息失败
        String retStr = "视频应答失败\r\ncode:" + String.valueOf(code)+"\r\ndesc:"+desc;
        Command.VisibleChat.out_ret_action=retStr;
        Log.i("tst-debug",retStr);
    }

    @Override
    public void onSuccess(TIMMessage msg) {
        //发送消息成功
        Command.VisibleChat.out_ret_action="发送视频应答成功";
        // On success the log line is shorter than the stored status string, so the two texts
        // differ.
        Log.i("tst-debug","视频应答成功");
    }
}
