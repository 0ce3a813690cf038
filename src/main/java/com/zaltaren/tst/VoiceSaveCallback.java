/*
 * Finishes receipt of a voice message once its audio file is saved. A received Chat row of type 2
 * is inserted whose message packs the file path and voiceLen as "path;length". The conversation
 * entry for remoteID is upserted with a fixed preview text and an unread count raised unless that
 * conversation is open (Command.curRemoteUser). When it is not open, Command.newMsg is set to "1".
 * When it is open, the stored row is read back and appended to Common.chatInfoOfcurRemoteUser
 * under Common.lock. On error only a log line is written.
 */
package com.zaltaren.tst;

import android.content.ContentValues;
import android.util.Log;

import com.tencent.TIMCallBack;
import com.zaltaren.bean.Chat;
import com.zaltaren.bean.LastMessage;
import com.zaltaren.db.DBOpenHelper;
import com.zaltaren.db.H5dbcaozuo;

class VoiceSaveCallback implements TIMCallBack {
	VoiceSaveCallback(String sender, int time, String soundFilePath, int voiceLen, int isGroupMsg, String remoteID) {
		this.sender = sender;
		this.timecurrentTimeSecounds = time;
		this.f_soundFilePath = soundFilePath;
		this.voiceLen = voiceLen;
		this.f_isGroupMsg = isGroupMsg;
		this.remoteID = remoteID;
	}

	private final String sender;
	private final int timecurrentTimeSecounds;
	private final String f_soundFilePath;
	/**
	 * Has no column of its own; it is kept only as the text after the ';' in the stored message.
	 */
	private final int voiceLen;
	private final int f_isGroupMsg;
	private final String remoteID;

	@Override
	public void onError(int code, String desc) {
		// 获取 Ptt 失败
		// 错误码 code 和错误描述 desc，可用于定位请求失败原因
		String error = "音频文件保存失败\r\n" + "code:" + String.valueOf(code) + "\r\n" + "desc:" + desc;
		Log.i("tst-debug", error);
	}

	@Override
	public void onSuccess() {
		// 获取 ptt 成功
		Log.i("tst-debug", "音频文件保存成功");

		// 语音：消息内容是 "filePath;voice length"
		ContentValues cvs = new ContentValues();
		cvs.put("userID", sender);
		cvs.put("isSend", 0);
		cvs.put("time", timecurrentTimeSecounds);
		cvs.put("type", 2);
		// Example: a path p with voiceLen 5 gives "p;5". The same msg string is reused for the
		// Chat object below, so both stay identical.
		String msg = f_soundFilePath + ";" + String.valueOf(voiceLen);
		cvs.put("message", msg);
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
		// quunread returns the stored count as text; parseInt needs it to be numeric.
		int unread = Integer.parseInt(str_unread);
		// Example: a stored count of 0 with another user open becomes 1; with remoteID open it
		// stays 0.
		if (!Command.curRemoteUser.equals(remoteID)) {
			unread = unread + 1;
		}
		lm.setNickName(target_nickName);
		lm.setUnread(unread);
		lm.setLastMsg("[语音]");
		lm.setTime(timecurrentTimeSecounds);
		lm.setIsGroupMsg(f_isGroupMsg);
		h5dbcz.insertOrUpdateL(lm);

		// 把 id 加入 LastMessage 的 id 列表中
		int i_id = h5dbcz.QueryIDInLastMessage(remoteID, target_nickName, unread, "[语音]", timecurrentTimeSecounds, f_isGroupMsg);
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
			chatInfo.setType(2);
			chatInfo.setMessage(msg);
			chatInfo.setStatus(1);
			chatInfo.setIsGroupMsg(f_isGroupMsg);
			chatInfo.setRemoteID(remoteID);
			// queryChat is given the values of the inserted row, and its result replaces chatInfo
			// before it is added to the open conversation's list.
			chatInfo = h5dbcz.queryChat(chatInfo);
			try {
				// Exceptions here are caught and ignored, so the database rows written above
				// remain regardless.
				Common.lock.acquire();
				Common.chatInfoOfcurRemoteUser.add(chatInfo);
				Common.lock.release();
			} catch (Exception e) {

			}
		}
	}
}
