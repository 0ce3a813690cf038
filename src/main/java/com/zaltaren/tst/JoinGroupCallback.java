/*
 * Logs whether a join-group request was sent; neither path touches shared state, and the error
 * code and description are not logged.
 */
package com.zaltaren.tst;

import android.util.Log;

import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

class JoinGroupCallback implements TIMValueCallBack<TIMMessage> {
    final MainRunnable mainRunnable;

    JoinGroupCallback(MainRunnable mainRunnable) {
        this.mainRunnable = mainRunnable;
    }

    @Override
    public void onError(int code, String desc) {
        Log.i("tst-debug", "加群申请 发送失败");
    }

    @Override
    public void onSuccess(TIMMessage timMessage) {
        Log.i("tst-debug", "加群申请 发送成功");
    }
}
