/*
 * Turns an asynchronous friend-list result into shared state. The status code in
 * Command.GetFriendList.out_ret_action is 0 on error, 2 while profiles are being processed and 1
 * when done. Each friend is added to the ID list, to Common.friends as a map, and to the Friends
 * table.
 */
package com.zaltaren.tst;

import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.zaltaren.bean.Friends;
import com.zaltaren.db.H5dbcaozuo;

import java.util.HashMap;
import java.util.List;

/**
 * 当获取好友列表的Callback
 */
class GetFriendListCallback implements TIMValueCallBack<List<TIMUserProfile>> {
    final MainRunnable outer;

    GetFriendListCallback(MainRunnable outer) {
        this.outer= outer;
    }
    @Override
    public void onError(int code, String desc) {
        //出错处理 0
        Command.GetFriendList.out_ret_action="0";
    }

    @Override
    public void onSuccess(List<TIMUserProfile> friendList)
    {
        //待添加处理 2
        Command.GetFriendList.out_ret_action="2";
        // Emptied before the loop so that Common.friends holds only this response's friends, with
        // one map per returned profile.
        Common.friends.clear();
        for (TIMUserProfile tim_usrPro:friendList
                ) {
            String usrID=tim_usrPro.getIdentifier();
            String usrNickName=tim_usrPro.getNickName();

            // This ID list is appended to without being cleared here.
            Command.GetFriendList.out_userID_friendList.add(usrID);

            HashMap<String,String> hm=new HashMap<String,String>();
            hm.put("userID",usrID);
            hm.put("nickName",usrNickName);
            Common.friends.add(hm);

            //Friends表
            Friends af=new Friends();
            af.setUserID(usrID);
            af.setNickName(usrNickName);
            // The row is saved with an empty extra-JSON field, and InsertOrUpdateF runs once for
            // each friend in the list.
            af.setJsonEx("");
            H5dbcaozuo dbcz=new H5dbcaozuo();
            dbcz.InsertOrUpdateF(af);
        }

        //成功处理 1
        Command.GetFriendList.out_ret_action="1";
    }
}
