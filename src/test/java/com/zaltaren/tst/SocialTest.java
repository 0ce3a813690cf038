/*
 * Tests the friend, blacklist and group calls on Command, checking them against the ImServer test
 * service and the local database. Many calls start work and leave their answer in a result slot,
 * which is read with Command.GetReturnInfo. pollDone waits on that slot until it leaves the
 * pending value "2". Other operations run through act and are confirmed by what the service
 * received, read with lastReceived.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zaltaren.db.H5dbcaozuo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import imserver.ImServer;

/** Friends, blacklist and groups, as the page calls them. */
public class SocialTest extends CoreTestBase {

	/**
	 * Waits on the named slot and treats "2" as still pending; poll keeps waiting while the lambda
	 * returns null, so the first other value is the result.
	 */
	static String pollDone(String slot) throws Exception {
		return poll(() -> {
			String ret = Command.GetReturnInfo(slot);
			return "2".equals(ret) ? null : ret;
		});
	}

	/**
	 * Returns the first element of the account's newest received message, or null when none has
	 * arrived, so await conditions can call it before anything comes in.
	 */
	static ImServer.Elem lastReceived(String userID) {
		List<ImServer.Message> got = ImServer.received(userID);
		return got.isEmpty() ? null : got.get(got.size() - 1).elems.get(0);
	}

	@Test
	public void friendsAreAddedNamedCheckedRequestedListedAndDeleted() throws Exception {
		// not logged in yet: the friend list cannot be fetched, and the check says so
		Command.IsMyFriend("10002");
		assertEquals("-1", pollDone("IsMyFriend"));
		loginReady("10001", "alice123");
		// the login's friend refresh keeps the service's remarks
		assertEquals("Bobby", Command.GetRemarkFromDBByUserID("10002"));
		Command.addFriend("10005");
		assertEquals("1", pollDone("addFriend"));
		// The check is a raw JSON substring match, so the key order and the empty remark must
		// match exactly.
		assertTrue(new JSONObject(Command.GetInfoOfMyFriends()).getJSONArray("AllFriends").toString().contains("{\"userID\":\"10005\",\"nickName\":\"Eve\",\"remark\":\"\"}"));
		assertEquals("1", Command.IsMyFriendCheckedByFriendsTable("10005"));
		assertEquals("0", Command.IsMyFriendCheckedByFriendsTable("10004"));
		// Adding a friend also writes a last-message row with the fixed confirmation text; -1
		// would mean there is no such row.
		assertNotEquals(-1, new H5dbcaozuo().QueryIDInLastMessage("10005", "Eve", 0, "你已成功添加好友，现在可以聊天了。", -99999, 0));
		await("confirmation sent", () -> lastReceived("10005") != null);
		assertEquals("okay_make a friend with you", lastReceived("10005").desc);

		Command.SetFriendRemark("10002", "Bobo");
		assertEquals("1", poll(() -> Command.GetReturnInfo("SetFriendRemark")));
		Command.GetFriendRemark("10002");
		assertEquals("Bobo", poll(() -> Command.GetReturnInfo("GetFriendRemark")));
		Command.IsMyFriend("10003");
		assertEquals("1", pollDone("IsMyFriend"));
		Command.IsMyFriend("10004");
		assertEquals("0", pollDone("IsMyFriend"));
		// refreshing the friends table keeps the remark
		assertEquals("Bobo", Command.GetRemarkFromDBByUserID("10002"));

		Command.SetAddFriendInfo("10004", "Alice");
		// The nickname is empty, so the request to 10005 carries 10005 itself as its data, as
		// checked below.
		Command.SetAddFriendInfo("10005", "");
		act("RequireAFriend");
		// The second condition checks desc, so the confirmation left by the earlier addFriend is
		// not taken for the request.
		await("both requests sent", () -> lastReceived("10004") != null && "make a friend with you".equals(lastReceived("10005").desc));
		assertEquals("Alice", new String(lastReceived("10004").data, "UTF-8"));
		assertEquals("10005", new String(lastReceived("10005").data, "UTF-8"));
		// The action consumes the queued requests and leaves the list empty.
		assertTrue(Common.list_addfriends.isEmpty());

		// the friend list: each friend's details from the app server are kept by ID
		act("GetFriendList");
		// json_myfriends maps each friend's ID to that friend's details, so three keys means all
		// three have arrived.
		await("details of the three friends", () -> new JSONObject(Common.json_myfriends).length() == 3);
		assertEquals("{\"ID\":\"10002\",\"NickName\":\"Bob\",\"Sex\":\"男\"}", new JSONObject(Common.json_myfriends).getJSONObject("10002").toString());
		assertEquals(3, Common.my_friends.size());

		// DelAFriend reads its inputs from static fields that must be set before the action runs;
		// in_delboth removes the friendship on both accounts.
		Command.DelAFriend.in_targetUserID = "10003";
		Command.DelAFriend.in_delboth = true;
		act("DelAFriend");
		await("Carol deleted", () -> ImServer.friends("10001").stream().noneMatch(f -> f.id.equals("10003")));
		assertTrue("on both sides", ImServer.friends("10003").stream().noneMatch(f -> f.id.equals("10001")));

		// a nickname with quotes comes back as the service has it
		Command.addFriend("10006");
		assertEquals("1", pollDone("addFriend"));
		JSONArray friends = new JSONObject(Command.GetInfoOfMyFriends()).getJSONArray("AllFriends");
		// The newest friend is last in AllFriends, and its nickname keeps its quote characters.
		assertEquals("\"Fi\"", friends.getJSONObject(friends.length() - 1).getString("nickName"));
	}

	@Test
	public void blacklistAddListCheckRemove() throws Exception {
		loginReady("10001", "alice123");
		Command.AddIntoBlackList("10005");
		assertEquals("1", poll(() -> Command.GetReturnInfo("AddIntoBlackList")));
		// The remark contains quotes and must come back intact in the blacklist JSON.
		Command.SetFriendRemark("10002", "Bob \"the builder\"");
		assertEquals("1", poll(() -> Command.GetReturnInfo("SetFriendRemark")));
		Command.AddIntoBlackList("10002");
		assertEquals("1", poll(() -> Command.GetReturnInfo("AddIntoBlackList")));
		Command.GetInfoFromBlackList();
		JSONArray list = new JSONObject(poll(() -> Command.GetReturnInfo("GetInfoFromBlackList"))).getJSONArray("BlackList");
		// Two accounts were added, so the third entry was already on the list.
		assertEquals(3, list.length());
		assertEquals("Dave", list.getJSONObject(0).getString("nickName"));
		assertEquals("10005", list.getJSONObject(1).getString("userID"));
		assertEquals("Bob \"the builder\"", list.getJSONObject(2).getString("remark"));
		Command.IsInBlackList("10005");
		assertEquals("1", poll(() -> Command.GetReturnInfo("IsInBlackList")));
		Command.RemoveFromBlackList("10005");
		assertEquals("1", poll(() -> Command.GetReturnInfo("RemoveFromBlackList")));
		Command.IsInBlackList("10005");
		assertEquals("0", poll(() -> Command.GetReturnInfo("IsInBlackList")));
	}

	@Test
	public void groupMembershipAndAJoinRequestToTheOwner() throws Exception {
		loginReady("10001", "alice123");
		Command.IsGroupMember("G2001");
		assertEquals("1", pollDone("IsGroupMember"));
		Command.IsGroupMember("G2002");
		assertEquals("0", pollDone("IsGroupMember"));

		Command.SetRequireInfoOfEnteringGroup("G2002", "Readers", "10003", "Alice");
		act("RequireToEnterIntoGroup");
		// The await checks desc, so only the join request, not other messages to the owner, ends
		// the wait.
		await("request reached the owner", () -> "I wana enter into your group".equals(lastReceived("10003").desc));
		JSONObject request = new JSONObject(new String(lastReceived("10003").data, "UTF-8"));
		assertEquals("G2002", request.getString("GroupID"));
		assertEquals("Alice", request.getString("NickName"));
		assertEquals("0", request.getString("Dealed"));
		// a second request: each goes out once
		Command.SetRequireInfoOfEnteringGroup("G2003", "Cooks", "10003", "Alice");
		act("RequireToEnterIntoGroup");
		await("second request reached the owner", () -> new String(lastReceived("10003").data, "UTF-8").contains("G2003"));
		assertEquals(2, ImServer.received("10003").stream().filter(m -> "I wana enter into your group".equals(m.elems.get(0).desc)).count());
	}

	@Test
	public void roamingGroupMessagesAddToTheUnreadCount() throws Exception {
		loginReady("10001", "alice123");
		// While logged out, the service holds the ten group messages sent next, and the following
		// login fetches them as roaming messages.
		logout();
		// ten more messages while Alice is away: the roaming list holds only new ones
		for (int n = 1; n <= 10; n++) {
			ImServer.send("10002", "G2001", true, ImServer.text("Message " + n));
		}
		loginReady("10001", "alice123");
		// The group's unread count, 13, includes the ten new messages, and the last message is the
		// tenth one.
		assertNotEquals(-1, new H5dbcaozuo().QueryIDInLastMessage("G2001", "Hikers", 13, "Message 10", -99999, 1));
	}
}
