/*
 * Builds and wraps a local SQLite store for chat records, per-conversation last messages, saved
 * logins, friends, login tokens, an app-wide number and group requests. The insert, update and
 * delete wrappers each open the database, run one statement and close it again, so no connection
 * stays open between calls. query runs the caller's SQL query and then lets a queryType string
 * choose how the cursor becomes a String: a count, a "1"/"0" flag, one column value, or Gson-built
 * JSON wrapped under a named key. The LastMessage-table branches share lastMsgEmbedded to nest a
 * lastMsg that itself holds JSON, and an unknown queryType yields null.
 */
package com.zaltaren.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zaltaren.bean.Chat;
import com.zaltaren.bean.LastMessage;
import com.zaltaren.bean.UP;
import com.zaltaren.bean.UserSig;
import com.zaltaren.tst.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	
	/**
	 * Lets the caller set the schema version and cursor factory that are passed on to
	 * SQLiteOpenHelper.
	 */
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	/**
	 * Fixes the version at 1 with the default cursor factory, so a database opened only through
	 * this constructor never gets an onUpgrade call.
	 */
	public DBOpenHelper(Context context, String name) {
		super(context, name, null, 1);
	}
	
	/**
	 * Runs only when the database file is first created, and "if not exists" keeps each of the
	 * seven statements from failing if a table is already there. LastMessage.unread holds counts
	 * but also the markers -1 and -2 that the LUCount branch of query interprets.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 对话信息（聊天记录）
		db.execSQL(
				"create table if not exists Chat" +
						" (ID integer primary key autoincrement, userID text, isSend int, time int, type int" +
						", message text, Status int, isGroupMsg int, remoteID text)"
						);
				//isGroupMsg表示是否为群信息，0为非群信息，1为群信息。以此来区别userID。
				//remoteID用于存放群ID，方便查询群聊天信息
		
		// 首页信息（最后一条信息）
		db.execSQL("create table if not exists LastMessage (ID integer primary key autoincrement, userID text, nickName text" +
				", unread int" +
				", lastMsg text" +
				", time" + " int, isGroupMsg int" +
				")");
		
		//当前登录用户的账号密码
		db.execSQL("create table if not exists UP (ID integer primary key autoincrement, U text, P text, LT text)");
		
		// 当前登录用户的好友表
		db.execSQL("create table if not exists Friends" +
				"(ID integer primary key autoincrement," +
				"userID text, nickName text," +
				"Ex text" +
				")");
		
		// 登录服务器令牌
		db.execSQL("create table if not exists UserSig" +
						"(ID integer primary key autoincrement, userID text, userSig text, createTime int" +
						")");
		
		//软件唯一号
		db.execSQL("create table if not exists SoleNumberOfApp(ID integer primary key autoincrement, soleNum text)");
		
		//加你为好友信息表 & 受邀加群信息表 & 加群申请信息表
		db.execSQL("create table if not exists LeagueOfGroupsInfo(ID integer primary key autoincrement, GroupID text, userID text, Ex text)");
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * 增加数据
	 * @param tableName 表名
	 * @param values 需要插入的数据
	 */
	public void insert(String tableName, ContentValues values) {
		// The row id that db.insert returns, which is -1 on failure, is not passed back, so
		// callers cannot learn the new ID here.
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(tableName, null, values);
		db.close();
	}
	
	/**
	 * 更新数据
	 * @param tableName 表名
	 * @param values 需要修改的字段值
	 * @param whereClause 条件
	 * @param whereArgs 条件填充数据
	 */
	public void update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null whereClause makes SQLite update every row in the table, and the affected-row
		// count is not returned.
		db.update(tableName, values, whereClause, whereArgs);
		db.close();
	}
	
	/**
	 * 按ID更新一行数据
	 * @param tableName 表名
	 * @param values 需要修改的字段值
	 * @param id 该行的ID
	 */
	public void update(String tableName, ContentValues values, int id) {
		// The id goes in as a bound argument, so for example id 7 runs "ID = ?" with {"7"}.
		update(tableName, values, "ID = ?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * 删除数据
	 * 
	 * @param tableName 表名
	 * @param whereClause 条件
	 * @param whereArgs 条件填充数据
	 */
	public void delete(String tableName, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = this.getWritableDatabase();
		// As with update, a null whereClause removes every row of the table.
		db.delete(tableName, whereClause, whereArgs);
		db.close();
	}
	
	/**
	 * 查询数据
	 * 
	 * @param tableName 表名
	 * @param columns 查询列
	 * @param selection 查询条件
	 * @param selectionArgs 查询参数
	 * @param groupBy 分组
	 * @param having 分组高级，筛选
	 * @param orderBy 排序
	 * @param limit 限定查询
	 * @param queryType 查询的方式
	 * 
	 */
	public String query(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, String queryType) {
		// Each branch below closes both the cursor and the database before it returns, so every
		// call gets a fresh handle.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		//db.query返回Cursor对象，指向指定区域所有数据中的其中一条。初始化Cursor指向第一个数据之前。
		
		
		// 筛选需求
		if(queryType.equals("getUserIdOfShadow")) {
			//获取影子好友的userID
			String userID = null;
			// Walks every matching row and keeps only the last userID, so the result is null when
			// nothing matches and depends on orderBy when several rows do.
			while (cursor.moveToNext()) {
				int indexCol_userID = cursor.getColumnIndex("userID");
				userID = cursor.getString(indexCol_userID);
			}
			cursor.close();
			db.close();
			return userID;
		} else if(queryType.equals("UPcount")) {
			// The row count comes back as a decimal string, for example "2" for two saved logins.
			int f_UPCount = cursor.getCount();
			cursor.close();
			db.close();
			return f_UPCount+"";
		} else if(queryType.equals("UP")) {
			
			//获取UP表中所有信息
			if(cursor.getCount()==0)
			{
				cursor.close();
				db.close();
				return null;
			} else {
				List<UP> allUsers = new ArrayList<UP>();
				UP tmpUser = null;
				while (cursor.moveToNext()) {
					tmpUser = new UP();
					tmpUser.setId(cursor.getInt(cursor.getColumnIndex("ID")));
					tmpUser.setU(cursor.getString(cursor.getColumnIndex("U")));
					tmpUser.setP(cursor.getString(cursor.getColumnIndex("P")));
					tmpUser.setLT(cursor.getString(cursor.getColumnIndex("LT")));
					allUsers.add(tmpUser);
				}

				Gson gson = new Gson();
				String str_1 = gson.toJson(allUsers);
				// The list is wrapped under a named key, so one stored login gives {"UP":[{...}]}
				// with UP's field names as the inner keys.
				str_1 = "{\"UP\":" + str_1.toString() + "}";
				cursor.close();
				db.close();
				return str_1;
			}
		} else if(queryType.equals("UserSigInfo")) {
			//获取UserSig表中所有同行信息
			if(cursor.getCount() != 0) {
				
				//实际情况是UserSig表中有且只有一条信息，这里防御性编一下程
				if(cursor.getCount() > 1) {
					// This only logs; the loop below writes every row into the same object, so the
					// last row's values are the ones returned.
					Log.i("tst-debug", "UserSigInfo表中同一个userID有多个签名号");
				}
				
				UserSig tmp_us = new UserSig();
				while (cursor.moveToNext()) {
					tmp_us.setID(cursor.getInt(cursor.getColumnIndex("ID")));
					tmp_us.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
					tmp_us.setUserSig(cursor.getString(cursor.getColumnIndex("userSig")));
					tmp_us.setCreateTime(cursor.getInt(cursor.getColumnIndex("createTime")));
				}
				cursor.close();
				Gson gson = new Gson();
				// The UserSig result is a bare JSON object, with no wrapping key or array.
				String str_us = gson.toJson(tmp_us);
				str_us = str_us.toString();
				cursor.close();
				db.close();
				return str_us;
			} else {
				cursor.close();
				db.close();
				return null;
			}
		} else if(queryType.equals("LMunread")) {
			//获取最后一条消息中的未读信息
			String unread = null;
			// No match gives "0", while otherwise the last row's unread comes back as text, so a
			// marker row returns "-2" unchanged.
			if(cursor.getCount() == 0) {
				unread = "0";
			} else {
				while (cursor.moveToNext()) 
				{
					unread = cursor.getString(cursor.getColumnIndex("unread"));
				}
			}
			cursor.close();
			db.close();
			return unread;
		} else if(queryType.equals("LMcount")) {
			//获取LM表信息行数
			int f_LMcount = cursor.getCount();
			cursor.close();
			db.close();
			return f_LMcount+"";
		} else if(queryType.equals("LUCount")) {
			//获取未读信息的次数
			int LUCount = 0;
			if(cursor.getCount() == 0) {
				LUCount = 0;
			} else {
				int unread_pass = 0;
				while(cursor.moveToNext()) {
					unread_pass = cursor.getInt(cursor.getColumnIndex("unread"));

					if(unread_pass == -1) {//加你为好友的信息，未读数直接为1
						unread_pass = 1;
					} else if(unread_pass == -2) {//如果Unread==-2，则要根据它的lastMsg的Dealed的值来
						String tmp_lastMsg = cursor.getString(cursor.getColumnIndex("lastMsg"));
						String DealedV = null;
						try {
							JSONObject jsonObject = new JSONObject(tmp_lastMsg);
							DealedV = jsonObject.getString("Dealed");

							if(DealedV != null && DealedV.equals("1"))
							{
								unread_pass = 0;
							} else if(DealedV != null && DealedV.equals("0")) {
								unread_pass = 1;
							}

						} catch (Exception e) {
							Log.i("tst-debug", "检测lastMsg的Dealed出错");
							// A row whose lastMsg is not JSON or has no Dealed key adds nothing.
							continue;
						}

					}

					LUCount+=unread_pass;
				}
			}
			
			cursor.close();
			db.close();
			return LUCount+"";
		} else if(queryType.equals("LM")) {
			//获取最后所有最后一条消息的全部信息
			if (cursor.getCount() != 0) {
				// Builds one LastMessage per row in cursor order, so the JSON order follows the
				// orderBy the caller passes.
				List<LastMessage> allLastMessages = new ArrayList<LastMessage>();
				LastMessage tmpLastMessage = null;
				while (cursor.moveToNext()) {
					tmpLastMessage = new LastMessage();
					tmpLastMessage.setId(cursor.getInt(cursor
							.getColumnIndex("ID")));
					tmpLastMessage.setIsGroupMsg(cursor.getInt(cursor
							.getColumnIndex("isGroupMsg")));
					tmpLastMessage.setLastMsg(cursor.getString(cursor
							.getColumnIndex("lastMsg")));
					tmpLastMessage.setNickName(cursor.getString(cursor
									.getColumnIndex("nickName")));
					tmpLastMessage.setTime(cursor.getInt(cursor
							.getColumnIndex("time")));
					tmpLastMessage.setUnread(cursor.getInt(cursor
							.getColumnIndex("unread")));
					tmpLastMessage.setUserID(cursor.getString(cursor
							.getColumnIndex("userID")));
					
					//对userID查找此人在自己手机上设置的备注信息(如果有)
					String remark = Command.GetRemarkFromDBByUserID(tmpLastMessage.getUserID());
					if(remark!=null && !remark.equals("")) {
						tmpLastMessage.setNickName(remark);
					}
					
					allLastMessages.add(tmpLastMessage);
				}

				Gson gson = new Gson();
				// A lastMsg that holds a JSON object is embedded as an array of one object, e.g.
				// "lastMsg":[{"Dealed":"1"}].
				String retDResultWithJson = lastMsgEmbedded(gson, allLastMessages);
				// With no rows the result is null; otherwise it looks like
				// {"AllInfoOfLastMessageTable":[...]}.
				retDResultWithJson = "{\"AllInfoOfLastMessageTable\":" +
						retDResultWithJson.toString() + "}";
				cursor.close();
				db.close();
				return retDResultWithJson;
			} else {
				cursor.close();
				db.close();
				return null;
			}
		} else if(queryType.equals("Chat")) {
			//获取所有聊天记录
			if (cursor.getCount() != 0) {
				// Serializes every row as it is, with no remark lookup, under {"ChatInfo":[...]}.
				List<Chat> allChat = new ArrayList<Chat>();
				Chat tmpChat = null;
				while (cursor.moveToNext()) {
					tmpChat = new Chat();
					tmpChat.setID(cursor.getInt(cursor
							.getColumnIndex("ID")));
					tmpChat.setIsGroupMsg(cursor.getInt(cursor
							.getColumnIndex("isGroupMsg")));
					tmpChat.setIsSend(cursor.getInt(cursor
							.getColumnIndex("isSend")));
					tmpChat.setMessage(cursor.getString(cursor
							.getColumnIndex("message")));
					tmpChat.setRemoteID(cursor.getString(cursor
							.getColumnIndex("remoteID")));
					tmpChat.setStatus(cursor.getInt(cursor
							.getColumnIndex("Status")));
					tmpChat.setTime(cursor.getInt(cursor
							.getColumnIndex("time")));
					tmpChat.setType(cursor.getInt(cursor
							.getColumnIndex("type")));
					tmpChat.setUserID(cursor.getString(cursor
							.getColumnIndex("userID")));
					allChat.add(tmpChat);
				}

				Gson gson = new Gson();
				String str_1 = gson.toJson(allChat);
				str_1 = "{\"ChatInfo\":" + str_1.toString() + "}";
				cursor.close();
				db.close();
				return str_1;
			} else {
				cursor.close();
				db.close();
				return null;
			}
		} else if(queryType.equals("Chato")) {
			//与Chat的查询相同，但只返回最后一条聊天记录
			if (cursor.getCount() != 0) {
				// Each pass replaces tmpChat, so only the final row in the caller's orderBy is
				// kept, and it is returned as a bare object without the ChatInfo wrapper.
				Chat tmpChat = null;
				while (cursor.moveToNext()) {
					tmpChat = new Chat();
					tmpChat.setID(cursor.getInt(cursor
							.getColumnIndex("ID")));
					tmpChat.setIsGroupMsg(cursor.getInt(cursor
							.getColumnIndex("isGroupMsg")));
					tmpChat.setIsSend(cursor.getInt(cursor
							.getColumnIndex("isSend")));
					tmpChat.setMessage(cursor.getString(cursor
							.getColumnIndex("message")));
					tmpChat.setRemoteID(cursor.getString(cursor
							.getColumnIndex("remoteID")));
					tmpChat.setStatus(cursor.getInt(cursor
							.getColumnIndex("Status")));
					tmpChat.setTime(cursor.getInt(cursor
							.getColumnIndex("time")));
					tmpChat.setType(cursor.getInt(cursor
							.getColumnIndex("type")));
					tmpChat.setUserID(cursor.getString(cursor
							.getColumnIndex("userID")));
				}

				Gson gson = new Gson();
				String str_1 = gson.toJson(tmpChat);
				cursor.close();
				db.close();
				return str_1;
			} else {
				cursor.close();
				db.close();
				return null;
			}
		} else if(queryType.equals("exsitSpecFriend")) {
			//查看好友表中是否存在相应好友
			int f_ToCount = cursor.getCount();
			cursor.close();
			db.close();
			
			return ((f_ToCount>0)?"1":"0");
		} else if(queryType.equals("exsitSpecUserIDInUserSig")) {
			//判断UserSig表中是否存在符合条件的记录
			int f_ToCount = cursor.getCount();
			cursor.close();
			db.close();
			return ((f_ToCount>0)?"1":"0");
		} else if(queryType.equals("allFriends")) {
			//获取全部好友信息
			String retAllFriendsInfo = "";
			
			if(cursor.getCount() != 0)
			{
				String be_combined = "";
				String tmp_be_combined = "";
				while(cursor.moveToNext()) {
					int indexCol_userID = cursor.getColumnIndex("userID");
					int indexCol_nickName = cursor.getColumnIndex("nickName");
					int indexCol_Ex = cursor.getColumnIndex("Ex");
					
					String tmp_userID = cursor.getString(indexCol_userID);
					String tmp_nickName = cursor.getString(indexCol_nickName);
					String tmp_Ex = cursor.getString(indexCol_Ex);
					
					String tmp_remark = "";
					// Ex is read as JSON for a "remark" key, and any failure (null, non-JSON text
					// or a missing key) leaves the remark as "".
					try {
						JSONObject jsonObject = new JSONObject(tmp_Ex);
						tmp_remark = jsonObject.getString("remark");
					} catch (Exception e) {
						Log.i("debug", "queryType.equals(\"allFriends\") - 获取Ex中的remark信息出错 (正常情况 - 可能Ex字段本来就是空的)");
					}
					
					// JSONObject.quote writes each value as an escaped JSON string; a row without a
					// nickname gives "null".
					tmp_be_combined = String.format(
							"{\"userID\":%s,\"nickName\":%s,\"remark\":%s}",
							JSONObject.quote(tmp_userID),
							JSONObject.quote(String.valueOf(tmp_nickName)),
							JSONObject.quote(tmp_remark));
					
					// A comma goes in front of every entry after the first, so two friends become
					// {...},{...} inside the array.
					be_combined = (be_combined!=null && !be_combined.equals(""))?(be_combined+","):
						be_combined;
					
					be_combined += tmp_be_combined;
				}
				
				//最后细节处理
				if(be_combined != null && !be_combined.equals("")) {
					
					// The result looks like
					// {"AllFriends":[{"userID":...,"nickName":...,"remark":...}]}.
					retAllFriendsInfo = String.format("{\"AllFriends\":[%s]}", be_combined);
					
				}
			}
			
			cursor.close();
			db.close();
			return retAllFriendsInfo;
		} else if(queryType.equals("exsitGapInfo")) {
			//判断是否存在好友的身份信息
			if(cursor.getCount() == 0)
			{
				cursor.close();
				db.close();
				return "0";
			} else {
				cursor.close();
				db.close();
				return "1";
			}
		} else if(queryType.equals("doesGroupMsgExsit")) {
			//判断群信息是否存在
			if(cursor.getCount() == 0)
			{
				cursor.close();
				db.close();
				return "0";
			} else {
				cursor.close();
				db.close();
				return "1";
			}
		} else if(queryType.equals("IDInChat")) {
			//查询出的ID在Chat表中
			if (cursor.getCount() != 1) {
				cursor.close();
				db.close();
				return "-1";
			} else {
				int i_id = -1;
				while (cursor.moveToNext()) {
					int index_ID = cursor.getColumnIndex("ID");
					i_id = cursor.getInt(index_ID);
				}

				cursor.close();
				db.close();

				return i_id + "";
			}
		} else if(queryType.equals("jsonOfSingleChatInfo")) {
			//指定userID单聊信息转json
			if (cursor.getCount() == 1) {
				Chat tmpChat = new Chat();
				while (cursor.moveToNext()) {
					tmpChat.setID(cursor.getInt(cursor.getColumnIndex("ID")));
					tmpChat.setIsGroupMsg(cursor.getInt(cursor
							.getColumnIndex("isGroupMsg")));
					tmpChat.setIsSend(cursor.getInt(cursor
							.getColumnIndex("isSend")));
					tmpChat.setMessage(cursor.getString(cursor
							.getColumnIndex("message")));
					tmpChat.setRemoteID(cursor.getString(cursor
							.getColumnIndex("remoteID")));
					tmpChat.setStatus(cursor.getInt(cursor
							.getColumnIndex("Status")));
					tmpChat.setTime(cursor.getInt(cursor.getColumnIndex("time")));
					tmpChat.setType(cursor.getInt(cursor.getColumnIndex("type")));
					tmpChat.setUserID(cursor.getString(cursor
							.getColumnIndex("userID")));
				}

				cursor.close();
				db.close();

				Gson gson = new Gson();
				String tmp = gson.toJson(tmpChat);
				tmp = tmp.toString();
				tmp = "{\"ChatInfo\":[" + tmp + "]}";
				return tmp;
			} else {
				cursor.close();
				db.close();
				return null;
			}
		} else if(queryType.equals("IDInLastMessage")) {
			//获取最后聊天信息的ID，此聊天信息应指定其userID
			int i_id = -1;
			while (cursor.moveToNext()) {
				i_id = cursor.getInt(cursor.getColumnIndex("ID"));
			}

			cursor.close();
			db.close();

			return i_id + "";
		} else if(queryType.equals("getInfoInLMByLimit")) {
			//根据limit信息查询LM表信息
			List<LastMessage> allLastMessages = new ArrayList<LastMessage>();
			LastMessage tmpLastMessage = null;
			while (cursor.moveToNext()) {
				tmpLastMessage = new LastMessage();
				tmpLastMessage.setId(cursor.getInt(cursor
						.getColumnIndex("ID")));
				tmpLastMessage.setUserID(cursor.getString(cursor
						.getColumnIndex("userID")));
				tmpLastMessage.setNickName(cursor.getString(cursor
								.getColumnIndex("nickName")));
				tmpLastMessage.setUnread(cursor.getInt(cursor
						.getColumnIndex("unread")));
				tmpLastMessage.setLastMsg(cursor.getString(cursor
						.getColumnIndex("lastMsg")));
				tmpLastMessage.setTime(cursor.getInt(cursor
						.getColumnIndex("time")));
				tmpLastMessage.setIsGroupMsg(cursor.getInt(cursor
						.getColumnIndex("isGroupMsg")));
				
				//对userID查找此人在自己手机上设置的备注信息(如果有)，并添加进结果者
				String remark = Command.GetRemarkFromDBByUserID(tmpLastMessage.getUserID());
				if(remark!=null && !remark.equals("")) {
					tmpLastMessage.setNickName(remark);
				}
				
				allLastMessages.add(tmpLastMessage);
			}

			// The cursor and database are closed before serializing, since the JSON work below
			// needs only the in-memory list.
			cursor.close();
			db.close();

			String retDResultWithJson = null;
			Gson gson = new Gson();
			if (allLastMessages.size() > 0) {
				retDResultWithJson = lastMsgEmbedded(gson, allLastMessages);
				// 加个大括号，方便处理
				retDResultWithJson = "{\"PartsOfLastMessageTable\":"
						+ retDResultWithJson.toString() + "}";
				// 去除{"lastMsg":"{\"Dealed\":"1"}"}

			}
			return retDResultWithJson;
		} else if(queryType.equals("jsonOfSingleLastChatInfo")) {
			//精准查询时，最后信息json化返回
			if (cursor.getCount() == 1) {
				LastMessage tmpLastMessage = new LastMessage();
				boolean paserLT = false;
				while (cursor.moveToNext()) {
					
					paserLT = true;
					tmpLastMessage.setId(cursor.getInt(cursor
							.getColumnIndex("ID")));
					tmpLastMessage.setUserID(cursor.getString(cursor
							.getColumnIndex("userID")));
					tmpLastMessage.setNickName(cursor.getString(cursor
							.getColumnIndex("nickName")));
					tmpLastMessage.setUnread(cursor.getInt(cursor
							.getColumnIndex("unread")));
					tmpLastMessage.setLastMsg(cursor.getString(cursor
							.getColumnIndex("lastMsg")));
					tmpLastMessage.setTime(cursor.getInt(cursor
							.getColumnIndex("time")));
					tmpLastMessage.setIsGroupMsg(cursor.getInt(cursor
							.getColumnIndex("isGroupMsg")));
				}

				cursor.close();
				db.close();
				
				//对userID查找此人在自己手机上设置的备注信息(如果有)，并添加进结果者
				String remark = Command.GetRemarkFromDBByUserID(tmpLastMessage.getUserID());
				if(remark!=null && !remark.equals("")) {
					tmpLastMessage.setNickName(remark);
				}

				if (paserLT) {

					Gson gson = new Gson();
					String tmp = lastMsgEmbedded(gson, tmpLastMessage);
					tmp = tmp.toString();
					tmp = "{\"LastChatInfo\":[" + tmp + "]}";
					return tmp;
				}
				return null;

			} else {
				cursor.close();
				db.close();
				return null;
			}
		} else if(queryType.equals("ExInFriends")) {
			//精准查询好友身份信息
			String ret_ExStr = null;
			// Returns the Ex text of the last matching row, or null when nothing matches.
			while (cursor.moveToNext()) {
				ret_ExStr = cursor.getString(cursor.getColumnIndex("Ex"));
			}

			cursor.close();
			db.close();

			return ret_ExStr;
		} else if(queryType.equals("GetAllInfoOfRequiringIntoGroups")) {
			//获取全部受邀入群信息
			if (cursor.getCount() != 0) {
				List<LastMessage> allLastMessages = new ArrayList<LastMessage>();
				LastMessage tmpLastMessage = null;
				while (cursor.moveToNext()) {
					
					int index_ID = cursor.getColumnIndex("ID");
					int index_userID = cursor.getColumnIndex("userID");
					int index_nickName = cursor.getColumnIndex("nickName");
					int index_unread = cursor.getColumnIndex("unread");
					int index_lastMsg = cursor.getColumnIndex("lastMsg");
					int index_time = cursor.getColumnIndex("time");
					int index_isGroupMsg = cursor.getColumnIndex("isGroupMsg");
					
					
					int tmp_ID = cursor.getInt(index_ID);
					String tmp_userID = cursor.getString(index_userID);
					String tmp_nickName = cursor.getString(index_nickName);
					int tmp_unread = cursor.getInt(index_unread);
					String tmp_lastMsg = cursor.getString(index_lastMsg);
					int tmp_time = cursor.getInt(index_time);
					int tmp_isGroupMsg = cursor.getInt(index_isGroupMsg);
					
					//对userID查找此人在自己手机上设置的备注信息(如果有)
					String remark = Command.GetRemarkFromDBByUserID(tmp_userID);
					
					tmpLastMessage = new LastMessage();
					
					tmpLastMessage.setId(tmp_ID);
					tmpLastMessage.setIsGroupMsg(tmp_isGroupMsg);
					tmpLastMessage.setLastMsg(tmp_lastMsg);
					tmpLastMessage.setNickName(tmp_nickName);
					tmpLastMessage.setTime(tmp_time);
					tmpLastMessage.setUnread(tmp_unread);
					tmpLastMessage.setUserID(tmp_userID);
					
					if(remark!=null && !remark.equals("")) {
						tmpLastMessage.setNickName(remark);
					}
					allLastMessages.add(tmpLastMessage);
				}
				
				cursor.close();
				db.close();
				
				Gson gson = new Gson();
				String retDResultWithJson = lastMsgEmbedded(gson, allLastMessages);
				retDResultWithJson = "{\"AllInfoOfLastMessageTable\":" +
						retDResultWithJson.toString() + "}";
				return retDResultWithJson;
			} else {
				cursor.close();
				db.close();
				return null;
			}
		} else if(queryType.equals("querySoleNum")) {
			//查询唯一号
			String retU = null;
			// No stored number gives "" rather than null; otherwise the last row's soleNum is
			// returned.
			if(cursor == null || cursor.getCount() == 0) {
				if(cursor!=null) {
					cursor.close();
				}
				db.close();
				return "";
			}
			
			while(cursor.moveToNext()) {
				int index_soleNum = cursor.getColumnIndex("soleNum");
				retU = cursor.getString(index_soleNum);
			}
			
			cursor.close();
			db.close();
			return retU;
		} else {
			// Any unrecognized queryType still releases the cursor and database, then returns
			// null.
			if(cursor!=null) {
				cursor.close();
			}
			if(db!=null) {
				db.close();
			}
			
			return null;
		}
	}
	
	/**
	 * Writes one LastMessage or a list of them with Gson. A lastMsg that holds a JSON object is
	 * embedded as an array of that one object, e.g. "lastMsg":[{"Dealed":"1"}]; other text stays
	 * a string.
	 */
	private static String lastMsgEmbedded(Gson gson, Object src) {
		// Converts to a Gson tree first so that lastMsg can be changed as JSON. A single object is
		// wrapped in a one-item list so the same loop handles both input shapes.
		JsonElement tree = gson.toJsonTree(src);
		for (JsonElement row : tree.isJsonArray() ? tree.getAsJsonArray() : Collections.singletonList(tree)) {
			try {
				JsonArray lastMsg = new JsonArray();
				// This throws, and the row stays as it is, when lastMsg is missing (Gson omits
				// null fields by default), not a string, or text that is not a JSON object, such
				// as "hello" or "[1]".
				lastMsg.add(JsonParser.parseString(row.getAsJsonObject().get("lastMsg").getAsString()).getAsJsonObject());
				row.getAsJsonObject().add("lastMsg", lastMsg);
			} catch (Exception e) {
				// no lastMsg, or not a JSON object: left as it is
			}
		}
		// Writes the changed tree back with the same Gson instance, so its settings match the
		// first pass.
		return gson.toJson(tree);
	}
	
	/**
	 * 判断是否存在同一条加群信息。依据是LastMessage表中的userID相同，且unread字段为-2，且lastMsg中的GroupID相同。
	 * @param userID
	 * @param lastMsg
	 * @return 返回表中存在的那条数据的id。如果返回-1，则表明表中不存在这样一条数据。
	 */
	public int ExsitRequestInfoOfEnteringGroup(String userID, String lastMsg) {
		
		// Tells a repeated group-join request apart from a new one by GroupID. -1 covers bad input
		// as well as no match.
		String f_GroupID = "";
		
		//解析json
		JSONObject jsonObject = null;
		
		try {
			// The incoming lastMsg must be a JSON object with a GroupID, or the method returns -1
			// without opening the database.
			jsonObject = new JSONObject(lastMsg);
			f_GroupID = jsonObject.getString("GroupID");
		} catch (Exception e) {
			Log.i("tst-debug", "判断是否存在同一条加群信息时，无法解析传入的lastMsg参数。json错误");
			return -1;
		}

		if(f_GroupID == null || f_GroupID.equals("")) {
			Log.i("tst-debug", "判断是否存在同一条加群信息时，GroupID不能为空");
			return -1;
		}

		int value_ID = -1;
		// Limits the search to this user's rows marked -2. The text "-2" matches the int column
		// through SQLite type affinity.
		String selection = "unread = ? and userID = ?";
		String selectionArgs[] = {"-2", userID};

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query("LastMessage", null, selection, selectionArgs, null, null, null);

		// Rows whose lastMsg cannot be parsed are skipped, and the first row whose GroupID matches
		// ends the search. For example, incoming {"GroupID":"g1"} with stored rows g2 then g1
		// returns the ID of the g1 row.
		while(cursor.moveToNext()) {
			int index_lastMsg = cursor.getColumnIndex("lastMsg");
			String f_lastMsg = cursor.getString(index_lastMsg);
			
			//对f_lastMsg解析json，提取GroupID
			String f_GroupID2 = "";
			
			try {
				jsonObject = new JSONObject(f_lastMsg);
				f_GroupID2 = jsonObject.getString("GroupID");
			} catch (Exception e) {
				Log.i("tst-debug", "判断是否存在同一条加群信息时，无法解析数据库中的lastMsg信息。json错误");
				continue;
			}

			if(f_GroupID2 != null && f_GroupID2.equals(f_GroupID)) {
				int tmp_id_index = cursor.getColumnIndex("ID");
				value_ID = cursor.getInt(tmp_id_index);
				break;
			}
		}
		
		cursor.close();
		db.close();
		
		return value_ID;
	}
}
