/*
 * Fills Common.my_nickName and Common.my_ID from the user's own profile. On failure it falls back
 * to an empty nickname and the login user name. Both paths set Common.done_getselfinfo to true
 * last, after the two fields are written.
 */
package com.zaltaren.tst;

import android.util.Log;

import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

class ProfileCallback implements TIMValueCallBack<TIMUserProfile> {
    final LoginCallback loginCallback;

    ProfileCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onError(int code, String desc) {
        Common.my_nickName = "";
        Common.my_ID = Command.userName;
        String error = "getfriends failed\r\n" + "code:" + String.valueOf(code) + "\r\ndesc:" + desc;
        Log.i("tst-debug", error);
        Common.done_getselfinfo = true;
    }

    @Override
    public void onSuccess(TIMUserProfile timUserProfile) {
        Common.my_nickName = timUserProfile.getNickName();
        Common.my_ID = timUserProfile.getIdentifier();
        Log.i("tst-debug", "获取自身昵称与ID成功");
        Common.done_getselfinfo = true;
    }
}
