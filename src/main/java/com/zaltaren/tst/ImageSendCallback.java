/*
 * Records the result of sending an image message in the local database. Either outcome sets the
 * Status column of the Chat rows matching the remote ID and content given at construction, to
 * ChatInfo.Fail or ChatInfo.Succ. On success it then rewrites the conversation summary row with
 * the current unread count, the nickname from Functions.GetNickName, the fixed text "[图片]" and the
 * send time, and upserts it through insertOrUpdateL. The row's id is then looked up and, when
 * found, handed to Functions.PutIDOfLastMessageInToList.
 */
package com.zaltaren.tst;

import android.content.ContentValues;
import android.util.Log;

import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.zaltaren.bean.LastMessage;
import com.zaltaren.db.DBOpenHelper;
import com.zaltaren.db.H5dbcaozuo;

class ImageSendCallback implements TIMValueCallBack<TIMMessage> {
    final MainRunnable mainRunnable;
    private final String remoteID;
    private final String content;
    private final int isGroupMsg;
    private final long timeSeconds;

    ImageSendCallback(MainRunnable mainRunnable, String myremoteID, String mycontent, int myisGroupMsg, long mytimeSeconds) {
        this.mainRunnable = mainRunnable;
        this.remoteID = myremoteID;
        this.content = mycontent;
        this.isGroupMsg = myisGroupMsg;
        this.timeSeconds = mytimeSeconds;
    }

    @Override
    public void onError(int i, String s) {
        ContentValues cv = new ContentValues();
        cv.put("Status", ChatInfo.Fail);
        String whereclause = "userID=? and message=?";
        // Matching is by peer and exact message text, so every earlier row with the same content
        // for this peer gets the new status too.
        String[] whereValues = {remoteID, content};
        DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
        dbOpenHelper.update("Chat", cv, whereclause, whereValues);
        dbOpenHelper.close();

        String error = "sendinfo Failed\r\n" + "code:" + String.valueOf(i) + "\r\ndesc:" + s;
        Log.i("tst-debug", error);
    }

    @Override
    public void onSuccess(TIMMessage timMessage) {
        Log.i("tst-debug", "图片消息-发送成功");
        ContentValues cv = new ContentValues();
        cv.put("Status", ChatInfo.Succ);
        String whereclause = "userID=? and message=?";
        String[] whereValues = {remoteID, content};
        DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
        dbOpenHelper.update("Chat", cv, whereclause, whereValues);
        dbOpenHelper.close();

        LastMessage lm = new LastMessage();
        lm.setUserID(remoteID);
        H5dbcaozuo h5dbcz = new H5dbcaozuo();
        String str_unread = h5dbcz.quunread(lm);
        // quunread returns text; a value that is not a whole number makes parseInt throw, and the
        // summary row is then not written.
        int unread = Integer.parseInt(str_unread);
        String targetnickName = Functions.GetNickName(remoteID, isGroupMsg);
        lm.setNickName(targetnickName);
        lm.setUnread(unread);
        lm.setLastMsg("[图片]");
        lm.setTime((int) timeSeconds);
        lm.setIsGroupMsg(isGroupMsg);
        h5dbcz.insertOrUpdateL(lm);

        int i_id = h5dbcz.QueryIDInLastMessage(remoteID, targetnickName, unread, "[图片]", (int) timeSeconds, isGroupMsg);
        if (i_id != -1) {
            String idStr = String.valueOf(i_id);
            Functions.PutIDOfLastMessageInToList(idStr);
        }
    }
}
