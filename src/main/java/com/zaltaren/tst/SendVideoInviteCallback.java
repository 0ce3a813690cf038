/*
 * Records whether the video-invite message was sent by writing readable text to
 * Command.VisibleChat.out_ret_action and logging the same text. This says nothing about the peer's
 * answer.
 */
package com.zaltaren.tst;

import android.util.Log;

import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

class SendVideoInviteCallback implements TIMValueCallBack<TIMMessage> {
    final MainRunnable outer;

    SendVideoInviteCallback(MainRunnable outer) {
        this.outer = outer;
    }
    @Override
    public void onError(int code, String desc) {
        //发送邀请的callback。此对象并不代表对方是否同意视频邀请
        String retStr = "发送视频邀请失败\r\ncode:" + String.valueOf(code)+"\r\ndesc:"+desc;
        // On failure with code 5 and desc "x", the stored text is the failure phrase, then
        // "code:5", then "desc:x", each on its own CRLF-separated line.
        Command.VisibleChat.out_ret_action=retStr;
        Log.i("tst-debug",retStr);
    }

    @Override
    public void onSuccess(TIMMessage msg) {
        Command.VisibleChat.out_ret_action="发送视频邀请成功";
        Log.i("tst-debug","发送视频邀请成功");
    }
}
