/*
 * Reports the outcome of a friend-deletion request by logging a status text and writing it into
 * Command.DelAFriend.out_ret_action; onError builds that text from the error code and description,
 * onSuccess writes a fixed text.
 */
package com.zaltaren.tst;

import android.util.Log;

import com.tencent.TIMFriendResult;
import com.tencent.TIMValueCallBack;

import java.util.List;

class DelFriendCallback implements TIMValueCallBack<List<TIMFriendResult>> {
    final MainRunnable mainRunnable;

    DelFriendCallback(MainRunnable mainRunnable) {
        this.mainRunnable = mainRunnable;
    }

    @Override
    public void onError(int code, String desc) {
        String errorInfo = "删除好友出错\r\n" + "code = " + String.valueOf(code) + "\r\ndesc = " + desc;
        // Overwrites any earlier result held in this shared static field.
        Command.DelAFriend.out_ret_action = errorInfo;
        Log.i("tst-debug", errorInfo);

    }

    @Override
    public void onSuccess(List<TIMFriendResult> timFriendResults) {
        Command.DelAFriend.out_ret_action = "删除好友成功";
        Log.i("tst-debug", "删除好友成功");
    }
}
