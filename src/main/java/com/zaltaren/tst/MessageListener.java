/*
 * Handles each incoming batch of instant messages by skipping ones the current user sent and
 * routing every element of the rest by type. Text is written to the Chat table and to the
 * per-conversation LastMessage summary. It can also raise an @-mention tip or set video-chat
 * signal fields. Images, voice and mp4 files are downloaded in the background by callback objects,
 * and custom elements are dispatched on their description string. Everything it shares with the
 * rest of the app lives in static fields of Common and Command, and writes to the current
 * conversation's in-memory chat list are taken under Common.lock.
 */
package com.zaltaren.tst;

import android.content.ContentValues;
import android.util.Log;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFileElem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMSNSSystemElem;
import com.tencent.TIMSNSSystemType;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.zaltaren.bean.Chat;
import com.zaltaren.bean.LastMessage;
import com.zaltaren.db.DBOpenHelper;
import com.zaltaren.db.H5dbcaozuo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so one instance can serve every batch; all state it reads or changes is static
 * in Common and Command.
 */
class MessageListener implements TIMMessageListener {

	// 接收到新消息后的处理入口
	@Override
	public boolean onNewMessages(List<TIMMessage> msgs) {
		Log.i("tst-debug", "接收到消息");

		// Each message is handled on its own; a continue inside the element loop below drops only
		// the current element, not the rest of the message or the batch.
		for (int i = 0; i < msgs.size(); i++) {
			TIMMessage tim_msg = msgs.get(i);

			// 获得发送时间
			int timecurrentTimeSecounds = (int) tim_msg.timestamp();
			// 获取发送方用户名
			final String sender = tim_msg.getSender();
			// 防止自己能够在其他终端 收到自己发送的消息
			if (sender.equals(Common.my_ID)) {
				// 说明是消息同步过来的，是自己发送的
				continue;
			}

			// 从消息体中获取 发送方的昵称
			String sender_nickName = "";
			// The profile may be absent and its nickname may be null, so the name falls back to an
			// empty string; later concatenation and the friend-request fallback rely on this.
			TIMUserProfile sender_profile = tim_msg.getSenderProfile();
			if (sender_profile != null) {
				sender_nickName = sender_profile.getNickName();
				if (sender_nickName == null) {
					sender_nickName = "";
				}
			}
			// The final copy is needed only as the fallback name when a friend request carries no
			// nickname of its own.
			final String f_sender_nickName = sender_nickName;

			if (!sender.equals(Common.my_ID)) { // 只处理不是自己发送的消息
				// 获得会话信息
				TIMConversation conv = tim_msg.getConversation();
				TIMConversationType conv_type = conv.getType(); // 获得会话类型
				String remoteID = conv.getPeer(); // 获得对端用户的ID
				// Kept as an int (0 or 1) because it is stored straight into the isGroupMsg column
				// and the bean setters.
				int isGroupMsg = 0; // 初始化，认为 不是群消息
				if (conv_type == TIMConversationType.Group) {
					isGroupMsg = 1; // 说明是群消息
				}
				// The final copy is handed to the image, voice and video download callbacks.
				final int f_isGroupMsg = isGroupMsg;

				// 循环处理 该条消息总共的所有消息单元
				for (int k = 0; k < tim_msg.getElementCount(); k++) {
					// 获取到第k个消息单元
					TIMElem elem = tim_msg.getElement(k);

					// These first two checks are separate ifs, not part of the else-if chain
					// below; since an element has one type, at most one branch runs.
					if (TIMElemType.SNSTips == elem.getType()) // 如果是系统消息
					{
						TIMSNSSystemElem tim_sysElem = (TIMSNSSystemElem) elem;
						// Only the friend-deleted subtype is acted on; other SNS tips are ignored.
						if (tim_sysElem.getSubType() == TIMSNSSystemType.TIM_SNS_SYSTEM_DEL_FRIEND) {
							Log.i("tst-debug", "探测到" + sender + "删除了我");
							// 发现 对方删除了我，把我删除了
							Functions.ReLoginTX();// 更新好友列表，这样发消息就会提示 不能发送消息
						}
					}
					if (TIMElemType.GroupSystem == elem.getType()) // 如果是群系统消息
					{
						// Group system elements are processed only when they come from the system
						// account; others are skipped.
						if (sender.equals("@TIM#SYSTEM")) {
							TIMGroupSystemElem tim_group_sysElem = (TIMGroupSystemElem) elem;
							byte[] userData = tim_group_sysElem.getUserData();
							String strData = "";
							final String groupID = tim_group_sysElem
									.getGroupId();// 群命令可能是针对某个群发出的
							// A decoding failure skips only this element, so no gap info or
							// command row is written for it.
							try {
								strData = new String(userData, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								continue;
							}

							// 添加对gap 的处理
							H5dbcaozuo dbcaozuo = new H5dbcaozuo();
							// The raw decoded text and group id are passed on as they are, before
							// the command row is built.
							dbcaozuo.SetGapInfo(strData, groupID);

							// 为了更改H5UI，这里将其插入到数据库中
							Chat chatInfo = new Chat();
							chatInfo.setUserID(sender);
							chatInfo.setIsSend(0);
							chatInfo.setTime(0);
							// The row uses type -1 and time 0 and is bound to the group through
							// remoteID, so the UI can tell commands from normal chat.
							chatInfo.setType(-1); // -1 为 群命令消息，不显示
							chatInfo.setMessage(strData);
							chatInfo.setStatus(1);
							chatInfo.setIsGroupMsg(1);
							chatInfo.setRemoteID(groupID); // 群命令与 群的关系
							H5dbcaozuo h5dbcz = new H5dbcaozuo();
							// chatInfo is replaced by whatever queryChat returns, and that result
							// is what goes into the shared list.
							chatInfo = h5dbcz.queryChat(chatInfo);
							try {
								// The shared list of the open conversation is only changed while
								// holding Common.lock; exceptions here are dropped silently.
								Common.lock.acquire();
								Common.chatInfoOfcurRemoteUser.add(chatInfo);
								Common.lock.release();
								// 让H5UI 更新一下
								Command.newMsg = "1";
							} catch (Exception e) {

							}
						}
					}

					// 判断消息元素类型处理-这里只处理文本消息
					if (TIMElemType.Text == elem.getType()) {
						// 开第一步：获取消息 文本正文 内容
						TIMTextElem tim_txtELem = (TIMTextElem) elem;
						String text = tim_txtELem.getText();

						/***
						 * 在发送方为手机/网页版本时，展示 @ 的弹窗提醒
						 */
						// 新增群组 @功能 群聊中可以@-setp1 先看此消息是不是自己被@了
						Pattern regex = Pattern.compile("@(.*?) ");
						Matcher m = regex.matcher(text);
						StringBuffer buffer = new StringBuffer();

						// 传统java方式，一个一个处理
						while (m.find()) {
							buffer.append(m.group(1) + ",");
						}

						String allUserName = buffer.toString(); // 一般是网页端手机端先这么处理，我再灵活处理
						// A leading comma is added so only whole names match. With "alice,bob,"
						// the check ",alice,bob,".contains(",bob,") is true, while a name such as
						// "ob" does not match.
						if (("," + allUserName).contains("," + Command.userName + ",")
								|| ("," + allUserName).contains("," + Common.my_nickName + ",")) {
							// 如果当前文本中，@列表中 有我(网页版本)/我的昵称(手机版本)
							// 马上显示一个顶部弹窗，指示用户@了我，@之间用逗号分开
							Functions.ShowTipsOnTop(sender_nickName, text);
						}

						// From here the text is persisted, first to Chat and then to the
						// LastMessage summary.
						Log.i("tst-debug", "消息接收监听器：" + text);
						// 第二步：进行持久化操作 即将消息写入到数据库
						DBOpenHelper dbOpenHelper = new DBOpenHelper(
								Common.context, Common.dataBasePath);

						// 构造添加所需要 提供的基本数据
						ContentValues cvs = new ContentValues();
						// isSend 0 marks a received row, and Status 1 marks it readable; the time
						// is the message timestamp in seconds.
						cvs.put("userID", sender);
						cvs.put("isSend", 0); // 不是发送方
						cvs.put("time", timecurrentTimeSecounds);
						cvs.put("type", 0);// 聊天消息类型，文本为0
						cvs.put("message", text);
						cvs.put("Status", 1);// 消息可读
						cvs.put("isGroupMsg", isGroupMsg);
						cvs.put("remoteID", remoteID);// 对方的ID 情况不一定

						// 执行insert函数实现插入
						dbOpenHelper.insert("Chat", cvs);

						// The helper is closed right after its single insert; later database work
						// goes through H5dbcaozuo.
						dbOpenHelper.close();

						// 存一条最近消息
						String target_nickName = Functions
								.GetNickName(remoteID, isGroupMsg);
						// 更新最近消息列表
						LastMessage lm = new LastMessage();
						// The summary is keyed by remoteID, which for a group is the group id, so
						// there is one row per conversation, not per sender.
						lm.setUserID(remoteID);
						H5dbcaozuo h5dbcz = new H5dbcaozuo();
						// The stored unread count comes back as a string; parseInt throws
						// NumberFormatException out of this method if it is not a whole number.
						int unread = Integer.parseInt(h5dbcz.quunread(lm));
						// 如果未打开该对话界面 则需要 未读数字+1
						if (!Command.curRemoteUser.equals(remoteID)) {
							unread++;
						}
						lm.setNickName(target_nickName);
						lm.setUnread(unread);
						lm.setLastMsg(text);
						lm.setTime(timecurrentTimeSecounds);
						lm.setIsGroupMsg(isGroupMsg);
						// The summary is written with the new text, time and count before its id
						// is looked up.
						h5dbcz.insertOrUpdateL(lm);

						// 获取消息的插入ID
						int i_id = h5dbcz.QueryIDInLastMessage(remoteID,
								target_nickName, unread, text,
								timecurrentTimeSecounds, isGroupMsg);

						// 在自己的全局队列里面存储一份信息
						if (i_id != -1) {
							// An id of -1 means the lookup found nothing, so nothing is queued.
							Functions.PutIDOfLastMessageInToList(String
									.valueOf(i_id));
						}

						// 识别消息是在那个界面发来的
						if (!Command.curRemoteUser.equals(remoteID)) {
							// 此处是 以便弹窗
							Command.newMsg = "1";
						} else {
							// 构造对象，以方便更改H5UI
							Chat chatInfo = new Chat();
							// The bean mirrors the values just inserted, so queryChat can fetch
							// the stored row for the open conversation.
							chatInfo.setUserID(sender);
							chatInfo.setIsSend(0);
							chatInfo.setTime(timecurrentTimeSecounds);
							chatInfo.setType(0);// 聊天消息类型，文本为0
							chatInfo.setMessage(text);
							chatInfo.setStatus(1);// 消息可读
							chatInfo.setIsGroupMsg(isGroupMsg);
							chatInfo.setRemoteID(remoteID);// 对方的ID 情况不一定
							chatInfo = h5dbcz.queryChat(chatInfo);// 查询一次

							// If the locked add fails, continue skips the video-chat signal checks
							// below for this element.
							try {
								Common.lock.acquire();
								Common.chatInfoOfcurRemoteUser.add(chatInfo);
								Common.lock.release();
							} catch (Exception e) {
								continue;
							}
						}
						// 将对方送上的视频聊天请求进行处理
						if(text.equals("msg:我想和你视频聊天"))
						{
							// Only exact strings count as signals; the invitation alone also
							// records who sent it, while accept and refuse keep the earlier
							// sender.
							Command.VisibleChat.out_ret_action = "msg:我想和你视频聊天";
							Command.VisibleChat.out_From = sender;
						}
						else if(text.equals("msg:accept"))
						{
							Command.VisibleChat.out_ret_action = "msg:accept";
						}
						else if(text.equals("msg:refuse"))
						{
							Command.VisibleChat.out_ret_action = "msg:refuse";
						}

					} else if (TIMElemType.Image == elem.getType()) {
						// 图片消息进行分析
						// 第一步：先解析出所得图片
						Log.i("tst-debug", "消息接收监听器：图片消息");

						// Every variant in the image list is handed to a download callback,
						// whatever its type.
						TIMImageElem tim_picElem = (TIMImageElem) elem;

						// 先获取到保存图片 缩略图的目标路径
						String worldPath = Common.exStorage + Common.sunDocPath
								+ "/" + "Image";
						// 创建对应文件夹
						File file = new File(worldPath);
						// mkdirs also creates any missing parent directories; its result is not
						// checked.
						if (!file.exists()) // 如果文件不存在，则
						{
							// 创建路径文件
							file.mkdirs(); // 首先创建文件夹
						}

						// Only the thumbnail gets a file path; large and original images get type
						// 1 or 2 with a null path, and any other type keeps -1.
						List<TIMImage> images = tim_picElem.getImageList(); // 获得所有图片对象
						// 开始循环得到每张图片
						for (TIMImage image : images) {
							// 只有缩略图才有保存路径
							String path = null;
							// 0 为缩略、1为大图、2为原图
							int type = -1;
							if (image.getType() == TIMImageType.Thumb) {
								// 设置新文件名
								String fileName_thumb = image.getUuid()
										+ "_thumb.jpg";
								// 缩略图的保存路径
								path = worldPath + "/" + fileName_thumb;
								type = 0;
							} else if (image.getType() == TIMImageType.Large) {
								type = 1;
							} else if (image.getType() == TIMImageType.Original) {
								type = 2;
							}

							// 将信息代入充分循环中
							final int f_type = type;
							// Final copies are handed to the download callback together with the
							// sender, time, group flag and conversation id.
							final String f_thumPath = path;

							// 调用下载方法
							image.getImage(new ImageSaveCallback(f_type, f_thumPath,
									sender, timecurrentTimeSecounds, f_isGroupMsg,
									remoteID));

						}

					} else if (TIMElemType.Sound == elem.getType()) {
						// Voice is saved under a per-user audio folder built from
						// getExternalFilesDir and md5OfCurUser, unlike images, which use
						// Common.exStorage.
						Log.i("tst-debug", "消息接收监听器：语音消息");
						TIMSoundElem tim_soundElem = (TIMSoundElem) elem;
						// The file name is the element's uuid plus ".amr".
						final String fileName = tim_soundElem.getUuid()
								+ ".amr";
						// The duration is cast to int before it reaches the callback.
						final int voiceLen = (int) tim_soundElem.getDuration();

						// 构造根目录
						String worldPath = Common.context
								.getExternalFilesDir(
										Common.MYDEFINE_ENV_DIR_DOC)
								.getAbsolutePath()
								+ "/"
								+ Common.md5OfCurUser
								+ Common.sunDocPath
								+ "/audio";

						// 创建对应文件夹
						File file = new File(worldPath);
						if (!file.exists()) // 如果文件不存在，则
						{
							// 创建路径文件
							file.mkdirs(); // 首先创建文件夹
						}
						// The full path goes to both the SDK download and the callback, so the
						// callback knows where the file was written.
						final String soundFilePath = worldPath + "/" + fileName;
						// 获取音频到文件
						tim_soundElem.getSoundToFile(soundFilePath,
								new VoiceSaveCallback(sender,
										timecurrentTimeSecounds, soundFilePath,
										voiceLen, f_isGroupMsg, remoteID));
					} else if (TIMElemType.File == elem.getType()) {
						// 小视频通过 TIMFileElem 来发送，将其转存到本地
						Log.i("tst-debug", "消息接收监听器：小文件消息");
						final TIMFileElem tim_fileElem = (TIMFileElem) elem;
						// Only files whose name ends with "mp4" are saved; the check is
						// case-sensitive and has no dot, so "clip.MP4" is ignored, and files with
						// no name are skipped too.
						String fileType = "mp4";
						if (tim_fileElem.getFileName() != null) {
							if (tim_fileElem.getFileName()
									.endsWith(fileType)) // 查看后缀名
															// 是否为mp4
															// 以便识别出 小视频消息
							{
								Log.i("tst-debug", "消息接收监听器：确认小文件为小视频消息");
								// The saved name ignores the sender's file name and uses the uuid
								// plus ".mp4".
								final String fileName = tim_fileElem.getUuid()
										+ "." + fileType;

								// 构造 小视频 保存路径
								String worldPath = Common.context
										.getExternalFilesDir(
												Common.MYDEFINE_ENV_DIR_DOC)
										.getAbsolutePath()
										+ "/"
										+ Common.md5OfCurUser
										+ Common.sunDocPath + "/video";

								// 创建对应文件夹
								File file = new File(worldPath);
								if (!file.exists()) // 如果文件不存在，则
								{
									// 创建路径文件
									file.mkdirs(); // 首先创建文件夹
								}
								// 完整路径包括最终小视频文件名
								final String finalAVPath = worldPath + "/"
										+ fileName;

								// 将小文件转存到本地
								tim_fileElem.getToFile(finalAVPath,
										new VideoSaveCallback(finalAVPath, sender,
												timecurrentTimeSecounds,
												f_isGroupMsg, remoteID));

							}
						}
					} else if (TIMElemType.Custom == elem.getType()) {
						/*
						 * 处理自定义消息，按 desc 区分类型
						 */
						final TIMCustomElem tim_customElem = (TIMCustomElem) elem;
						// Custom elements are matched on exact desc strings; a null or unknown
						// desc does nothing.
						String getDesc = tim_customElem.getDesc();

						Log.i("tst-debug", "收到自定义消息desc---->" + getDesc);

						// 处理加好友请求
						if (getDesc != null
								&& getDesc.equals("make a friend with you")) {
							Log.i("tst-debug", "自定义消息加好友：" + getDesc);
							// The attached data is read as the UTF-8 nickname the requester wants
							// to show.
							byte[] rec_data = tim_customElem.getData(); // 获取data(附加信息)
							String targetnickName = "";
							try {
								targetnickName = new String(rec_data, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								Log.i("tst-debug", "收到好友请求时 收到的数据进行UTF-8得到String时 出错");
								continue;
							}

							// Empty data falls back to the sender's profile nickname, which may
							// itself be empty.
							if (targetnickName == null
									|| targetnickName.equals("")) {
								targetnickName = f_sender_nickName; // 假如此条加好友信息 没有携带目标昵称
																	// 则标识其为 对方的昵称
							}

							// 拿到 数据，接下里就是判断 是否之前是否已经加了好友了，假如没有，则弹窗
							final String f_targetnickName = targetnickName;

							// 获取我的好友列表 进行判断
							TIMFriendshipManager.getInstance().getFriendList(
									new FriendRequestCallback(remoteID,
											f_targetnickName,
											timecurrentTimeSecounds));
						}
						// 处理okay type 加好友的请求如果同意，则
						else if (getDesc != null
								&& getDesc.equals("okay_make a friend with you")) {
							// 获取我的好友列表 进行判断
							TIMFriendshipManager.getInstance().getFriendList(
									new FriendAcceptedCallback(sender,
											timecurrentTimeSecounds));
						}
						// 分析群组邀请
						else if (getDesc != null
								&& getDesc.equals("I wana enter into your group")) {
							byte[] data = tim_customElem.getData();
							String recInfo = "";
							try {
								recInfo = new String(data, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								Log.i("tst-debug", "接收入群消息 转UTF-8 失败");
								continue;
							}
							Log.i("tst-debug", "消息为：" + recInfo);

							String groupIDStr = "";
							String nickNameOfTarget = "";

							try {
								// Both GroupID and NickName must be present as strings; otherwise
								// getString throws and the element is skipped.
								JSONObject jsonObject = new JSONObject(recInfo);
								groupIDStr = jsonObject.getString("GroupID");
								nickNameOfTarget = jsonObject
										.getString("NickName");
							} catch (JSONException e) {
								e.printStackTrace();
								Log.i("tst-debug", "json解析失败");
								continue;
							}

							// 获取本群人员验证对方身份
							final String f_nickNameOfTarget = nickNameOfTarget;
							// The group's member list is fetched in the background, and the
							// callback receives the sender, nickname, raw JSON and time.
							TIMGroupManager.getInstance().getGroupMembers(
									groupIDStr,
									new GroupJoinCallback(sender,
											f_nickNameOfTarget, recInfo,
											timecurrentTimeSecounds));

						}
						// 分析客服会话变更消息
						else if (getDesc != null
								&& getDesc
										.equals("I will change customer service for you")) {
							byte[] kfData = tim_customElem.getData();
							String changId = "";
							try {
								changId = new String(kfData, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								Log.i("tag", "接收入群消息 转UTF-8 失败");
								continue;
							}
							// Common.newID is overwritten with the decoded data exactly as
							// received, with no checks.
							Log.i("tag", "新修改的客服id为：" + changId);
							// 把新的客服默认写进常量中
							Common.newID = changId;
						} else if (getDesc != null
								&& getDesc.equals("LeagueOfGroupsInfo")) {
							byte[] data = tim_customElem.getData();
							String jsonStr = "";
							try {
								jsonStr = new String(data, "UTF-8");

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								continue;
							}
							Log.i("tst-debug", "收到的字符串:" + jsonStr);

							DBOpenHelper db = new DBOpenHelper(Common.context,
									Common.dataBasePath);

							// The whole table is cleared first, so each message replaces it. A
							// payload that fails to parse part-way leaves it empty or partly
							// filled.
							db.delete("LeagueOfGroupsInfo", null, null);

							JSONArray jsonArray;
							try {
								jsonArray = new JSONArray(jsonStr);
								for (int index_jsonObj = 0; index_jsonObj < jsonArray
										.length(); index_jsonObj++) {
									// Each array entry must be an object with GroupID and userID
									// strings; Ex is always written empty.
									JSONObject entry = (JSONObject) jsonArray
											.get(index_jsonObj);
									String groupID = entry
											.getString("GroupID");
									String userID = entry.getString("userID");

									ContentValues values = new ContentValues();
									values.put("GroupID", groupID);
									values.put("userID", userID);
									values.put("Ex", "");

									db.insert("LeagueOfGroupsInfo", values);
								}
								db.close();

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (getDesc != null
								&& getDesc.equals("360wxshare")) {
							// 分享公众号
							byte[] data = tim_customElem.getData();
							String jsonStr = "";
							try {
								jsonStr = new String(data, "UTF-8");

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								continue;
							}
							Log.i("tst-debug", "收到的字符串:" + jsonStr);

							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(jsonStr);

								// optString returns an empty string for a missing key, so
								// SharedText still runs when url or session is absent.
								String url = jsonObject.optString("url");
								String session = jsonObject.optString("session");

								Command.SharedText(url, session);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				} // 开始处理消息单元

			} // 只接收他人发来的消息
		}

		// Returns false for every batch, whatever was handled.
		return false;
	}
}
