/*
 * Reacts to the SDK login result. On failure it clears the cached identity and then either queues
 * a fresh login (code 6208, after deleting the stored signature) or sets Common.ret_login_info to
 * "-1" (70004) or "-9" (any other code). On success it clears the kicked flag and saves the
 * signature with its creation time, unless the signature was loaded locally. It then requests the
 * user's own profile through ProfileCallback and refreshes friend and group data.
 */
package com.zaltaren.tst;

import android.util.Log;

import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.zaltaren.bean.UserSig;
import com.zaltaren.db.H5dbcaozuo;

class LoginCallback implements TIMCallBack {
    final MainRunnable mainRunnable;
    private final String userSig;

    LoginCallback(MainRunnable mainRunnable, String usersig) {
        this.mainRunnable = mainRunnable;
        this.userSig = usersig;
    }
    @Override
    public void onError(int code, String desc) {
        // Only this branch keeps Command.userName and Command.password, so the queued Login action
        // can reuse them.
        if (code == 6208) {
            Log.i("tst-debug", "签名无效，可能在别的设备登录。需要重新请求签名才能登录。");
            H5dbcaozuo h5dbcz = new H5dbcaozuo();
            h5dbcz.deleteUserSig(Command.userName);
            Common.my_ID = null;
            Common.userSig = null;

            Log.i("tst-debug", "之前在别的设备登录。动作：立即重登");
            Command.action = "Login";
        } else if (code == 70004) {
            Log.i("tst-debug", "UserSig签名无效");
            Command.userName = null;
            Command.password = null;
            Common.my_ID = null;
            Common.userSig = null;
            Common.ret_login_info = "-1";
        } else {
            Command.userName = null;
            Command.password = null;
            Common.my_ID = null;
            Common.userSig = null;
            String error = "sdk登录失败" + "\r\n错误代码：" + String.valueOf(code) + "\r\n描述:" + desc;
            Log.i("tst-debug", error);
            Common.ret_login_info = "-9";
        }
    }

    @Override
    public void onSuccess() {

        Log.i("tst-debug", "sdk登陆成功");
        Command.kicked = false;


        if (!Common.userSigFromLocal) {
            // The creation time is stored in whole seconds, cast to int.
            long timecurrentTimeSecounds = System.currentTimeMillis() / 1000;
            UserSig us = new UserSig();
            us.setUserID(Command.userName);
            us.setUserSig(userSig);
            us.setCreateTime((int) timecurrentTimeSecounds);
            H5dbcaozuo h5dbcaozuo = new H5dbcaozuo();
            h5dbcaozuo.InsertOrUpdateUserSig(us);
        }
        TIMFriendshipManager.getInstance().getSelfProfile(new ProfileCallback(this));

        Functions.UpdateFriendListAndGroupInfo();

        Log.i("tst-debug", "登录整个过程完成");
    }
}
