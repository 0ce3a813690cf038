/*
 * Finishes receipt of an image once its bytes are downloaded, but only when f_type is 0; other
 * types do nothing on success. The bytes are written to f_thumPath, and a received Chat row of
 * type 1 whose message is that path is inserted. The conversation entry for remoteID is then
 * upserted with a fixed preview text and an unread count. If another conversation is open
 * (Command.curRemoteUser), the count grows and Command.newMsg is raised. If this one is open, the
 * stored Chat row is read back and appended to the shared on-screen list under Common.lock.
 */
package com.zaltaren.tst;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.util.Log;

import com.tencent.TIMValueCallBack;
import com.zaltaren.bean.Chat;
import com.zaltaren.bean.LastMessage;
import com.zaltaren.db.DBOpenHelper;
import com.zaltaren.db.H5dbcaozuo;

class ImageSaveCallback implements TIMValueCallBack<byte[]> {
	ImageSaveCallback(int type, String thumPath, String sender, int time, int isGroupMsg, String remoteID) {
		this.f_type = type;
		this.f_thumPath = thumPath;
		this.sender = sender;
		timecurrentTimeSecounds = time;
		this.f_isGroupMsg = isGroupMsg;
		this.remoteID = remoteID;
	}

	private final int f_type;
	private final String f_thumPath;
	private final String sender;
	private final int timecurrentTimeSecounds;
	private final int f_isGroupMsg;
	private final String remoteID;

	@Override
	public void onError(int code, String desc) {
		// 获取 image 失败
		String error = "getImage failed\r\n" + "code:" + String.valueOf(code) + "\r\n" + "desc:" + desc;
		Log.i("tst-debug", error);
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onSuccess(byte[] data) {
		// 将获得的 byte[] data 存储硬盘后，给 path
		if (f_type == 0) {
			// The file is written first, so the path stored as the message below already names
			// this file.
			Functions.WriteBytesToFile(f_thumPath, data);

			// 写入数据库
			ContentValues cvs = new ContentValues();
			cvs.put("userID", sender);
			// isSend 0 marks a received row; Status 1 and type 1 are repeated on the Chat object
			// built later.
			cvs.put("isSend", 0);
			cvs.put("time", timecurrentTimeSecounds);
			cvs.put("type", 1);
			// 对于图片，消息就保存路径
			cvs.put("message", f_thumPath);
			cvs.put("Status", 1);
			cvs.put("isGroupMsg", f_isGroupMsg);
			cvs.put("remoteID", remoteID);
			DBOpenHelper dbOpenHelper = new DBOpenHelper(Common.context, Common.dataBasePath);
			dbOpenHelper.insert("Chat", cvs);
			dbOpenHelper.close();

			String target_nickName = Functions.GetNickName(remoteID, f_isGroupMsg);
			LastMessage lm = new LastMessage();
			lm.setUserID(remoteID);
			H5dbcaozuo h5dbcz = new H5dbcaozuo();
			// quunread returns the stored count as text; parseInt needs it to be numeric.
			String str_unread = h5dbcz.quunread(lm);
			int unread = Integer.parseInt(str_unread);
			// Example: stored count 3 with another user open gives 4; with remoteID open it stays
			// 3.
			if (!Command.curRemoteUser.equals(remoteID)) {
				unread = unread + 1;
			}
			lm.setNickName(target_nickName);
			lm.setUnread(unread);
			lm.setLastMsg("图片");
			lm.setTime(timecurrentTimeSecounds);
			lm.setIsGroupMsg(f_isGroupMsg);
			h5dbcz.insertOrUpdateL(lm);

			// 把 id 加入 LastMessage 的 id 列表中
			int i_id = h5dbcz.QueryIDInLastMessage(remoteID, target_nickName, unread, "图片", timecurrentTimeSecounds, f_isGroupMsg);
			if (i_id != -1) {
				String idStr = String.valueOf(i_id);
				Functions.PutIDOfLastMessageInToList(idStr);
			}

			if (!Command.curRemoteUser.equals(remoteID)) {
				Command.newMsg = "1";
			} else {
				Chat chatInfo = new Chat();
				chatInfo.setUserID(sender);
				chatInfo.setIsSend(0);
				chatInfo.setTime(timecurrentTimeSecounds);
				chatInfo.setType(1);
				// 对于图片，消息就保存路径
				chatInfo.setMessage(f_thumPath);
				chatInfo.setStatus(1);
				chatInfo.setIsGroupMsg(f_isGroupMsg);
				chatInfo.setRemoteID(remoteID);
				// The Chat object carries the same values as the inserted row, and queryChat's
				// result replaces it before it is added to the list.
				chatInfo = h5dbcz.queryChat(chatInfo);
				try {
					// Common.lock guards the shared list; if an exception occurs here the method
					// returns without the success log.
					Common.lock.acquire();
					Common.chatInfoOfcurRemoteUser.add(chatInfo);
					Common.lock.release();
				} catch (Exception e) {
					return;
				}
			}
			Log.i("tst-debug", "图片保存成功");
		}
	}
}
