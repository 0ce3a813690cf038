/*
 * Database reads and writes for the HTML5 page and the messaging code, run against the current
 * user's database at Common.dataBasePath. Most reads go through query. It builds an equality WHERE
 * clause from the values that are not skipped and passes DBOpenHelper a queryType string. Callers
 * then parse the string result as a number or as JSON. Every database call builds a new
 * DBOpenHelper and closes it before returning, so no connection is held between calls. Writes look
 * a row up first, by userID, GroupID or LastMessage ID, then update it or insert a new one. Friend
 * details are kept in the Common.json_myfriends JSON string instead of a table.
 */
package com.zaltaren.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.zaltaren.bean.Chat;
import com.zaltaren.bean.Friends;
import com.zaltaren.bean.LastMessage;
import com.zaltaren.bean.UserSig;
import com.zaltaren.tst.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * H5页面与消息模块使用的数据库操作，作用于当前用户的数据库(Common.dataBasePath)。
 * 查询参数中的 null 与 -99999 表示该列不作为条件。
 */
public class H5dbcaozuo {

	/**
	 * A new helper is built on each call, so a change to Common.dataBasePath, such as a different
	 * user logging in, takes effect on the next call.
	 */
	private DBOpenHelper helper() {
		return new DBOpenHelper(Common.context, Common.dataBasePath);
	}

	// 由非空的条件拼出 "a = ? and b = ?"，参数放入 args；没有条件时返回 null
	private static String where(String[] columns, Object[] values, List<String> args) {
		String selection = null;
		for (int i = 0; i < columns.length; i++) {
			// equals(-99999) boxes the literal to an Integer, so only an Integer -99999 is
			// skipped. A String "-99999" still becomes a condition.
			if (values[i] == null || values[i].equals(-99999)) {
				continue;
			}
			// Example: columns {userID, isSend, time} with values {"10001", -99999, 5} give
			// "userID = ? and time = ?" and args ["10001", "5"].
			selection = (selection == null ? "" : selection + " and ") + columns[i] + " = ?";
			args.add(String.valueOf(values[i]));
		}
		return selection;
	}

	private String query(String table, String[] columns, Object[] values, String orderBy, String limit, String queryType) {
		List<String> args = new ArrayList<String>();
		String selection = where(columns, values, args);
		DBOpenHelper dbOpenHelper = helper();
		// When no condition is left, selection is null and the args array is empty, so the whole
		// table is read. A null column list asks for every column.
		String ret = dbOpenHelper.query(table, null, selection, args.toArray(new String[0]), null, null, orderBy, limit, queryType);
		dbOpenHelper.close();
		return ret;
	}

	// Ex 字段(JSON)中的一项，没有时为 ""
	private String exOfFriend(String userID, String key) {
		String ex = query("Friends", new String[]{"userID"}, new Object[]{userID}, null, null, "ExInFriends");
		// A missing row, text that is not JSON or a missing key all end in the catch and give "".
		try {
			return new JSONObject(ex).getString(key);
		} catch (Exception e) {
			return "";
		}
	}

	/////////////////////////////// Chat ///////////////////////////////

	public int QueryIDInChatBy(String userID, int isSend, int time, int type, String message, int Status, int isGroupMsg, String remoteID) {
		// Any int argument of -99999, or a null string, drops that column from the match. The
		// result must be numeric text or parseInt throws NumberFormatException.
		return Integer.parseInt(query("Chat",
				new String[]{"userID", "isSend", "time", "type", "message", "Status", "isGroupMsg", "remoteID"},
				new Object[]{userID, isSend, time, type, message, Status, isGroupMsg, remoteID}, null, null, "IDInChat"));
	}

	public String GetJSONOfSingleChatInfoByID(int id) {
		return query("Chat", new String[]{"ID"}, new Object[]{id}, null, null, "jsonOfSingleChatInfo");
	}

	// 返回与 chat 各字段相同的那条记录(带ID)；表中没有时先写入
	public Chat queryChat(Chat chat) {
		String[] columns = {"userID", "isSend", "time", "type", "message", "Status", "isGroupMsg", "remoteID"};
		Object[] values = {chat.getUserID(), chat.getIsSend(), chat.getTime(), chat.getType(), chat.getMessage(),
				chat.getStatus(), chat.getIsGroupMsg(), chat.getRemoteID()};
		// The match uses all eight fields but not ID. An int field that holds -99999 is left out
		// of the match as well.
		String json = query("Chat", columns, values, null, null, "Chato");
		// A null result means no match. The row is then inserted and queried again, so the
		// returned Chat carries the ID the table gave it.
		if (json == null) {
			ContentValues cvs = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				// The values are boxed Integers or Strings. A null message is put as a null value.
				if (values[i] instanceof Integer) {
					cvs.put(columns[i], (Integer) values[i]);
				} else {
					cvs.put(columns[i], (String) values[i]);
				}
			}
			DBOpenHelper dbOpenHelper = helper();
			dbOpenHelper.insert("Chat", cvs);
			dbOpenHelper.close();
			json = query("Chat", columns, values, null, null, "Chato");
		}
		// If the second query also finds nothing, Gson.fromJson returns null for the null text.
		return new Gson().fromJson(json, Chat.class);
	}

	// 漫游的群消息是否已在 Chat 表中，存在为1，不存在为0
	public int DoesGroupMsgExsitInChatTable(String message, String groupID, String sender, int time) {
		// isGroupMsg is fixed to 1, which limits the match to group rows. The group ID is matched
		// against remoteID and the sender against userID.
		return Integer.parseInt(query("Chat", new String[]{"message", "remoteID", "userID", "time", "isGroupMsg"},
				new Object[]{message, groupID, sender, time, 1}, null, null, "doesGroupMsgExsit"));
	}

	/////////////////////////////// LastMessage ///////////////////////////////
	// 一个会话一行；加群申请(unread为-2)按申请人与群各占一行

	public String quunread(LastMessage lm) {
		DBOpenHelper dbOpenHelper = helper();
		// The unread != -2 condition leaves out join-request rows, so only the conversation row
		// for this user is read.
		String ret = dbOpenHelper.query("LastMessage", null, "userID = ? and unread != ?", new String[]{lm.getUserID(), "-2"},
				null, null, null, null, "LMunread");
		dbOpenHelper.close();
		return ret;
	}

	public void insertOrUpdateL(LastMessage lm) {
		ContentValues cvs = new ContentValues();
		cvs.put("userID", lm.getUserID());
		cvs.put("nickName", lm.getNickName());
		cvs.put("unread", lm.getUnread());
		cvs.put("lastMsg", lm.getLastMsg());
		cvs.put("time", lm.getTime());
		cvs.put("isGroupMsg", lm.getIsGroupMsg());
		DBOpenHelper dbOpenHelper = helper();
		int id;
		// A join request is looked up by applicant and lastMsg. Other rows are looked up by userID
		// among non-request rows.
		if (lm.getUnread() == -2) {
			id = dbOpenHelper.ExsitRequestInfoOfEnteringGroup(lm.getUserID(), lm.getLastMsg());
		} else {
			id = Integer.parseInt(dbOpenHelper.query("LastMessage", null, "userID = ? and unread != ?",
					new String[]{lm.getUserID(), "-2"}, null, null, null, null, "IDInLastMessage"));
		}
		// -1 is taken to mean no row exists, so a new one is inserted. Otherwise every column of
		// the found row is overwritten by its ID.
		if (id == -1) {
			dbOpenHelper.insert("LastMessage", cvs);
		} else {
			dbOpenHelper.update("LastMessage", cvs, id);
		}
		dbOpenHelper.close();
	}

	public int QueryIDInLastMessage(String userID, String nickName, int unread, String lastMsg, int time, int isGroupMsg) {
		return Integer.parseInt(query("LastMessage", new String[]{"userID", "nickName", "unread", "lastMsg", "time", "isGroupMsg"},
				new Object[]{userID, nickName, unread, lastMsg, time, isGroupMsg}, null, null, "IDInLastMessage"));
	}

	public String GetJSONOfSingleLastChatInfoByID(int id) {
		return query("LastMessage", new String[]{"ID"}, new Object[]{id}, null, null, "jsonOfSingleLastChatInfo");
	}

	// limit 如 "10" 或 "20,10"，最近的在前
	public String GetInfoInLastMessageByLimit(String limit) {
		// Empty column arrays give no WHERE clause, so all rows are ordered newest first and then
		// cut by limit.
		return query("LastMessage", new String[0], new Object[0], "time desc", limit, "getInfoInLMByLimit");
	}

	public String GetAllInfoOfRequiringIntoGroups() {
		// -2 in unread marks join-request rows.
		return query("LastMessage", new String[]{"unread"}, new Object[]{-2}, "time desc", null, "GetAllInfoOfRequiringIntoGroups");
	}

	/////////////////////////////// Friends ///////////////////////////////

	// 按 userID 写入；空的昵称或 Ex 不覆盖已有的值
	public void InsertOrUpdateF(Friends f) {
		ContentValues cvs = new ContentValues();
		cvs.put("userID", f.getUserID());
		// A null or empty nickname or Ex is left out of the ContentValues, so an update keeps the
		// stored value and an insert leaves the column at its default.
		if (f.getNickName() != null && !f.getNickName().equals("")) {
			cvs.put("nickName", f.getNickName());
		}
		if (f.getJsonEx() != null && !f.getJsonEx().equals("")) {
			cvs.put("Ex", f.getJsonEx());
		}
		String[] args = {f.getUserID()};
		DBOpenHelper dbOpenHelper = helper();
		// Any result other than "1" leads to an insert.
		if (dbOpenHelper.query("Friends", null, "userID = ?", args, null, null, null, null, "exsitSpecFriend").equals("1")) {
			dbOpenHelper.update("Friends", cvs, "userID = ?", args);
		} else {
			dbOpenHelper.insert("Friends", cvs);
		}
		dbOpenHelper.close();
	}

	public String queryFriends() {
		return query("Friends", new String[0], new Object[0], null, null, "allFriends");
	}

	public void DeleteAllFriendsInfoInDB() {
		DBOpenHelper dbOpenHelper = helper();
		dbOpenHelper.delete("Friends", null, null);
		dbOpenHelper.close();
	}

	public String GetRemarkFromDBByUserID(String userID) {
		return exOfFriend(userID, "remark");
	}

	// 好友列表信息 {"ID","remark","group","Sex"} 存入好友表的 Ex
	public void insertOrUpdateMyFriendList(String userID, String json) {
		// Only userID and Ex are set, so InsertOrUpdateF keeps any nickname already stored.
		Friends af = new Friends();
		af.setUserID(userID);
		af.setJsonEx(json);
		InsertOrUpdateF(af);
	}

	public String getRelateGroupNameBy(String userID) {
		return exOfFriend(userID, "group");
	}

	// 好友详细资料 {"ID","NickName","Sex"} 没有对应的表，存在 Common.json_myfriends 中
	public void insertOrUpdateMyFriendListBy(String userID, String json) {
		// The whole map is parsed and written back as text on each call. A second call for the
		// same userID replaces that entry.
		try {
			JSONObject all = new JSONObject(Common.json_myfriends);
			all.put(userID, new JSONObject(json));
			Common.json_myfriends = all.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String QueryIDInMyFriendListBy(String userID) {
		try {
			// optJSONObject gives null when the key is absent or its value is not an object, so
			// the method returns null instead of throwing.
			JSONObject detail = new JSONObject(Common.json_myfriends).optJSONObject(userID);
			return detail == null ? null : detail.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/////////////////////////////// UserSig / UP ///////////////////////////////

	public String queryUserSigFromUserSigTable(String userID) {
		String json = query("UserSig", new String[]{"userID"}, new Object[]{userID}, null, null, "UserSigInfo");
		// A null result means the user has no stored signature.
		return json == null ? null : new Gson().fromJson(json, UserSig.class).getUserSig();
	}

	// 返回新行的ID，失败为 -1（表中没有账号类型一列，userIDKind 不保存）
	public long insertUserSigTableBy(String userID, String userSig, String userIDKind) {
		ContentValues cvs = new ContentValues();
		cvs.put("userID", userID);
		cvs.put("userSig", userSig);
		// createTime is stored in seconds since the epoch, which fits the int field
		// UserSig.createTime.
		cvs.put("createTime", System.currentTimeMillis() / 1000L);
		DBOpenHelper dbOpenHelper = helper();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		long id = db.insert("UserSig", null, cvs);
		db.close();
		dbOpenHelper.close();
		return id;
	}

	public void InsertOrUpdateUserSig(UserSig us) {
		ContentValues cvs = new ContentValues();
		cvs.put("userID", us.getUserID());
		cvs.put("userSig", us.getUserSig());
		cvs.put("createTime", us.getCreateTime());
		String[] args = {us.getUserID()};
		DBOpenHelper dbOpenHelper = helper();
		// On update all three columns are written, so createTime is replaced along with the
		// signature.
		if (dbOpenHelper.query("UserSig", null, "userID = ?", args, null, null, null, null, "exsitSpecUserIDInUserSig").equals("1")) {
			dbOpenHelper.update("UserSig", cvs, "userID = ?", args);
		} else {
			dbOpenHelper.insert("UserSig", cvs);
		}
		dbOpenHelper.close();
	}

	public void deleteUserSig(String userID) {
		delete("UserSig", "userID", userID);
	}

	public void deleteu(String userName) {
		delete("UP", "U", userName);
	}

	public void RemoveUP() {
		DBOpenHelper dbOpenHelper = helper();
		dbOpenHelper.delete("UP", null, null);
		dbOpenHelper.close();
	}

	// 没有用户时没有可删的行
	private void delete(String table, String column, String value) {
		if (value == null) {
			return;
		}
		DBOpenHelper dbOpenHelper = helper();
		dbOpenHelper.delete(table, column + " = ?", new String[]{value});
		dbOpenHelper.close();
	}

	/////////////////////////////// LeagueOfGroupsInfo ///////////////////////////////

	// 群系统消息的附加数据存入该群的 Ex
	public void SetGapInfo(String strData, String groupID) {
		ContentValues cvs = new ContentValues();
		cvs.put("GroupID", groupID);
		cvs.put("Ex", strData);
		String[] args = {groupID};
		DBOpenHelper dbOpenHelper = helper();
		// Each group has one row: if a row for this GroupID exists its Ex is replaced, otherwise a
		// new row is added.
		if (dbOpenHelper.query("LeagueOfGroupsInfo", null, "GroupID = ?", args, null, null, null, null, "exsitGapInfo").equals("1")) {
			dbOpenHelper.update("LeagueOfGroupsInfo", cvs, "GroupID = ?", args);
		} else {
			dbOpenHelper.insert("LeagueOfGroupsInfo", cvs);
		}
		dbOpenHelper.close();
	}
}
