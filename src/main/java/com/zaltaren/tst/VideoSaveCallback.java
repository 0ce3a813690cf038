/*
 * Finishes receipt of a short video once its file is saved at f_avFilePath. It requests a
 * thumbnail for the file, then inserts a received Chat row of type 4 whose message is the path.
 * Next it upserts the conversation entry for remoteID with a fixed preview text and an unread
 * count. If that conversation is not open, the count is raised and Command.newMsg is set to "1".
 * Otherwise the stored Chat row is read back and appended to Common.chatInfoOfcurRemoteUser under
 * Common.lock. On error only a log line is written.
 */
package com.zaltaren.tst;

import android.content.ContentValues;
import android.util.Log;

import com.tencent.TIMCallBack;
import com.zaltaren.bean.Chat;
import com.zaltaren.bean.LastMessage;
import com.zaltaren.db.DBOpenHelper;
import com.zaltaren.db.H5dbcaozuo;

class VideoSaveCallback implements TIMCallBack {
	VideoSaveCallback(String avFilePath, String sender, int time, int isGroupMsg, String remoteID) {
		this.f_avFilePath = avFilePath;
		this.sender = sender;
		this.timecurrentTimeSecounds = time;
		this.f_isGroupMsg = isGroupMsg;
		this.remoteID = remoteID;
	}

	private final String f_avFilePath;
	private final String sender;
	private final int timecurrentTimeSecounds;
	private final int f_isGroupMsg;
	private final String remoteID;

	@Override
	public void onError(int code, String desc) {
		// 获取小视频文件失败
		// 错误码 code 和错误描述 desc，可用于定位请求失败原因
		String error = "小视频文件保存失败\r\n" + "code:" + String.valueOf(code) + "\r\n" + "desc:" + desc;
		Log.i("tst-debug", error);
	}

	@Override
	public void onSuccess() {
		// 获取小视频文件成功
		Log.i("tst-debug", "小视频文件保存成功");
		// 获取小视频缩略图
		Functions.GetThumbOfVideo(f_avFilePath);

		// 小视频：消息内容是文件路径
		ContentValues cvs = new ContentValues();
		cvs.put("userID", sender);
		cvs.put("isSend", 0);
		cvs.put("time", timecurrentTimeSecounds);
		// Type 4 separates video rows from image (1) and voice (2) rows in the same Chat table;
		// the Chat object below repeats 4.
		cvs.put("type", 4);
		cvs.put("message", f_avFilePath);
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
		String str_unread = h5dbcz.quunread(lm);
		// Example: a stored count of "2" with another user open becomes 3; with remoteID open it
		// stays 2.
		int unread = Integer.parseInt(str_unread);
		if (!Command.curRemoteUser.equals(remoteID)) {
			unread = unread + 1;
		}
		lm.setNickName(target_nickName);
		lm.setUnread(unread);
		lm.setLastMsg("[小视频]");
		lm.setTime(timecurrentTimeSecounds);
		lm.setIsGroupMsg(f_isGroupMsg);
		h5dbcz.insertOrUpdateL(lm);

		// 把 id 加入 LastMessage 的 id 列表中
		int i_id = h5dbcz.QueryIDInLastMessage(remoteID, target_nickName, unread, "[小视频]", timecurrentTimeSecounds, f_isGroupMsg);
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
			chatInfo.setType(4);
			chatInfo.setMessage(f_avFilePath);
			chatInfo.setStatus(1);
			chatInfo.setIsGroupMsg(f_isGroupMsg);
			chatInfo.setRemoteID(remoteID);
			// queryChat is given the values just inserted, and its result is what gets added to
			// the open conversation's list.
			chatInfo = h5dbcz.queryChat(chatInfo);
			try {
				// Any exception from acquiring the lock or adding is caught and ignored; the
				// database rows already written stay in place.
				Common.lock.acquire();
				Common.chatInfoOfcurRemoteUser.add(chatInfo);
				Common.lock.release();
			} catch (Exception e) {

			}
		}
	}
}
