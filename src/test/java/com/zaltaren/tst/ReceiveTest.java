/*
 * Sends messages from other accounts through the messaging server to the logged-in Alice, then
 * checks what the core stores and hands to the page. This covers chat rows, recent-chat rows with
 * unread counts, the open chat's buffer, downloaded media files, custom friend, group and service
 * messages, mentions and system messages. await keeps running the main looper so the message
 * callbacks fire; lastMessage and chatRow look rows up and return -1 until one matches.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zaltaren.db.H5dbcaozuo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import imserver.ImServer;

/** Received messages and the recent-chat queries: what another account sends reaches the listener. */
public class ReceiveTest extends CoreTestBase {

	/**
	 * The null nickname and the two -99999 values match anything, so only the user, the unread
	 * count and the last text are compared.
	 */
	static int lastMessage(String userID, int unread, String lastMsg) {
		return new H5dbcaozuo().QueryIDInLastMessage(userID, null, unread, lastMsg, -99999, -99999);
	}

	@Test
	public void textsCountAsUnreadAndQueueTheirRecentChatUnlessThatChatIsOpen() throws Exception {
		loginReady("10001", "alice123");
		// Reading the ID list empties it, and newMsg is reset, so the checks below see only what
		// Bob's texts cause.
		Command.GetIDFromListOfLastMsg("");
		Command.newMsg = "0";
		ImServer.send("10002", "10001", false, ImServer.text("one"));
		ImServer.send("10002", "10001", false, ImServer.text("two"));
		// Two texts leave one row with unread 2 and the newer text as lastMsg.
		await("two unread from Bob", () -> lastMessage("10002", 2, "two") != -1);
		int id = lastMessage("10002", 2, "two");
		assertEquals("1", Command.newMsg);
		assertEquals("{\"IDS\":[{\"value\":" + id + "}]}", Command.GetIDFromListOfLastMsg(""));
		// A second read returns null because the first one took the list.
		assertNull(Command.GetIDFromListOfLastMsg(""));
		JSONObject last = new JSONObject(Command.GetInfoInLastMessageByID(String.valueOf(id))).getJSONArray("LastChatInfo").getJSONObject(0);
		assertEquals("Bobby", last.getString("nickName")); // Alice's remark for Bob stands for his nickname
		assertNotEquals(-1, chatRow("10002", 0, 0, "one", 1, "10002"));

		// the open chat: no unread, the message goes to the page's buffer
		Command.curRemoteUser = "10003";
		// When the sender is the open chat, the message goes to the page's buffer and the row
		// keeps unread 0.
		ImServer.send("10003", "10001", false, ImServer.text("hi Ally"));
		JSONArray buffer = new JSONObject(poll(Command::GetChatInfoOfCurRemoteUser)).getJSONArray("ChatInfo");
		assertEquals(1, buffer.length());
		assertEquals("hi Ally", buffer.getJSONObject(0).getString("message"));
		assertEquals(chatRow("10003", 0, 0, "hi Ally", 1, "10003"), buffer.getJSONObject(0).getInt("ID"));
		assertNotEquals(-1, lastMessage("10003", 0, "hi Ally"));
		// Reading the buffer empties it.
		assertNull(Command.GetChatInfoOfCurRemoteUser());

		// recent chats, newest first, with the roaming group's row
		JSONArray recent = new JSONObject(Command.GetInfoInLastMessageWithTimesAndCounts("10")).getJSONArray("PartsOfLastMessageTable");
		// Three rows: 10002, 10003 and the roaming group G2001, which is the oldest at index 2;
		// the argument limits the count, so "1" returns one row.
		assertEquals(3, recent.length());
		assertEquals("G2001", recent.getJSONObject(2).getString("userID"));
		assertEquals("See you at the gate", recent.getJSONObject(2).getString("lastMsg"));
		assertEquals(1, new JSONObject(Command.GetInfoInLastMessageWithTimesAndCounts("1")).getJSONArray("PartsOfLastMessageTable").length());

		// a text with an apostrophe and quotes reaches the page as sent
		String quoted = "I'm at the \"Blue Gate\"";
		ImServer.send("10002", "10001", false, ImServer.text(quoted));
		await("the quoted text", () -> lastMessage("10002", 3, quoted) != -1);
		// The apostrophe and the quotes come back unchanged through storage and JSON.
		assertEquals(quoted, new JSONObject(Command.GetInfoInLastMessageByID(String.valueOf(id))).getJSONArray("LastChatInfo").getJSONObject(0).getString("lastMsg"));
	}

	@Test
	public void imageVoiceAndSmallVideoAreFetchedIntoFilesAndRecorded() throws Exception {
		loginReady("10001", "alice123");
		File dir = Common.context.getCacheDir();
		// Each payload is distinct, so every downloaded file can be matched to its source by its
		// bytes.
		byte[] picture = {1, 2, 3}, voice = {4, 5}, clip = {6};
		Files.write(new File(dir, "p.jpg").toPath(), picture);
		Files.write(new File(dir, "v.amr").toPath(), voice);
		Files.write(new File(dir, "c.mp4").toPath(), clip);
		ImServer.send("10002", "10001", false, ImServer.image(new File(dir, "p.jpg").getPath()));
		ImServer.send("10002", "10001", false, ImServer.sound(new File(dir, "v.amr").getPath(), 7));
		ImServer.send("10002", "10001", false, ImServer.file(new File(dir, "c.mp4").getPath(), "c.mp4"));
		// The small video's row text is its placeholder, and unread 3 on that row means all three
		// messages were handled.
		await("three unread from Bob", () -> lastMessage("10002", 3, "[小视频]") != -1);

		// Rows are looked up by type (1 image, 2 voice, 4 small video), and the null message
		// matches any text.
		String image = message(chatRow("10002", 0, 1, null, 1, "10002"));
		assertTrue(image, image.endsWith("_thumb.jpg"));
		assertArrayEquals(picture, Files.readAllBytes(new File(image).toPath()));
		String sound = message(chatRow("10002", 0, 2, null, 1, "10002"));
		assertTrue(sound, sound.startsWith(Command.getReceiveAudioPath()) && sound.endsWith(".amr;7"));
		// The voice row holds "path;seconds": for length 7 the suffix ";7" is two characters, so
		// dropping two leaves the file path.
		assertArrayEquals(voice, Files.readAllBytes(new File(sound.substring(0, sound.length() - 2)).toPath()));
		String video = message(chatRow("10002", 0, 4, null, 1, "10002"));
		assertArrayEquals(clip, Files.readAllBytes(new File(video).toPath()));

		// a voice into the open chat: one row, and the page's entry carries its "path;length"
		Command.curRemoteUser = "10002";
		ImServer.send("10002", "10001", false, ImServer.sound(new File(dir, "v.amr").getPath(), 2));
		JSONObject entry = new JSONObject(poll(Command::GetChatInfoOfCurRemoteUser)).getJSONArray("ChatInfo").getJSONObject(0);
		String open = entry.getString("message");
		assertTrue(open, open.endsWith(".amr;2"));
		assertEquals(chatRow("10002", 0, 2, open, 1, "10002"), entry.getInt("ID"));
		// Only the "path;length" form is stored, so the bare path finds no row.
		assertEquals(-1, chatRow("10002", 0, 2, open.substring(0, open.length() - 2), 1, "10002"));
	}

	static String message(int chatID) throws Exception {
		return new JSONObject(new H5dbcaozuo().GetJSONOfSingleChatInfoByID(chatID)).getJSONArray("ChatInfo").getJSONObject(0).getString("message");
	}

	@Test
	public void customMessagesLandAsTheirKindSays() throws Exception {
		loginReady("10001", "alice123");
		// A friend request from 10005 whose payload is the nickname Eve.
		ImServer.send("10005", "10001", false, ImServer.custom("make a friend with you", "Eve".getBytes("UTF-8")));
		// Carol's acceptance adds her recent row with Common.firstMSG and unread 0.
		ImServer.send("10003", "10001", false, ImServer.custom("okay_make a friend with you", "okay_make a friend with you".getBytes()));
		String join = "{\"GroupID\":\"G2001\",\"GroupName\":\"Hikers\",\"NickName\":\"Eve\",\"Dealed\":\"0\"}";
		ImServer.send("10005", "10001", false, ImServer.custom("I wana enter into your group", join.getBytes("UTF-8")));
		// The payload 10003 becomes the service id that GetServiceId returns.
		ImServer.send("10005", "10001", false, ImServer.custom("I will change customer service for you", "10003".getBytes()));
		// Maps group G2001 to 10002, which GetUserIDOfShadow returns.
		ImServer.send("10002", "10001", false, ImServer.custom("LeagueOfGroupsInfo", "[{\"GroupID\":\"G2001\",\"userID\":\"10002\"}]".getBytes()));
		// Group join requests are stored with unread -2 and the request JSON as lastMsg.
		await("join request stored", () -> lastMessage("10005", -2, join) != -1);
		// (the stand-in handles messages and callbacks in order: the LeagueOfGroupsInfo one is done)
		assertEquals("10002", Command.GetUserIDOfShadow("G2001"));

		JSONObject request = new JSONObject(Command.GetMsgOfMakingFriendWithMeByLimited("10")).getJSONArray("PartsOfLastMessageTable").getJSONObject(0);
		assertEquals("10005", request.getString("userID"));
		assertEquals("Eve", request.getString("nickName"));
		assertEquals(-1, request.getInt("unread"));
		assertNotEquals(-1, new H5dbcaozuo().QueryIDInLastMessage("10003", "Carol", 0, Common.firstMSG, -99999, 0));
		// the join request's JSON is embedded for the page, as lastMsg:[{...}]
		for (String json : new String[]{Command.GetMsgOfRequiringIntoMyGroupByLimited("10"), Command.GetAllInfoOfRequiringIntoGroups()}) {
			JSONObject row = new JSONObject(json).getJSONArray(json.contains("Parts") ? "PartsOfLastMessageTable" : "AllInfoOfLastMessageTable").getJSONObject(0);
			assertEquals("G2001", row.getJSONArray("lastMsg").getJSONObject(0).getString("GroupID"));
			assertEquals(-2, row.getInt("unread"));
		}
		// one row per requester and group, apart from the requester's own row
		ImServer.send("10005", "10001", false, ImServer.custom("I wana enter into your group", join.getBytes("UTF-8")));
		String join2 = join.replace("G2001", "G2002");
		ImServer.send("10005", "10001", false, ImServer.custom("I wana enter into your group", join2.getBytes("UTF-8")));
		ImServer.send("10005", "10001", false, ImServer.text("hello"));
		await("Eve's text and second request", () -> lastMessage("10005", -99999, "hello") != -1 && lastMessage("10005", -2, join2) != -1);
		assertEquals(2, new JSONObject(Command.GetAllInfoOfRequiringIntoGroups()).getJSONArray("AllInfoOfLastMessageTable").length());
		assertEquals("10003", Command.GetServiceId());
		Command.CleanUserIDOfSer();
		assertEquals("", Command.GetServiceId());
	}

	@Test
	public void systemMessagesMentionsAndTheFriendDeletedTip() throws Exception {
		loginReady("10001", "alice123");
		// The core shows this dialog on a mention, and the test checks whether it is showing.
		Command.notificationDialog = new Dialog(Common.context);
		NotificationManager manager = (NotificationManager) Common.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// by nickname in a group, one-to-one, by account in a group: each shows the dialog, closed 3 s later
		for (String[] mention : new String[][] {{"G2001", "@Alice see you there"}, {"10001", "@Alice lunch at noon"}, {"G2001", "@10001 bring water"}}) {
			// The third argument marks a group target when the id starts with G.
			ImServer.send("10002", mention[0], mention[0].startsWith("G"), ImServer.text(mention[1]));
			await("mention shown", () -> Command.notificationDialog.isShowing());
			assertEquals("[有人@我]Bob:" + mention[1], shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
			// Moving the looper clock 3 s forward runs the delayed dismiss.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			assertFalse(mention[1], Command.notificationDialog.isShowing());
		}

		// A group system message reaches the buffer as type -1 and is stored under the SYSTEM
		// sender.
		ImServer.send(ImServer.SYSTEM, "G2001", true, ImServer.groupSystem("G2001", "renamed".getBytes()));
		JSONObject system = new JSONObject(poll(Command::GetChatInfoOfCurRemoteUser)).getJSONArray("ChatInfo").getJSONObject(0);
		assertEquals("renamed", system.getString("message"));
		assertEquals(-1, system.getInt("type"));
		assertEquals(system.getInt("ID"), chatRow(ImServer.SYSTEM, 0, -1, "renamed", 1, "G2001"));

		// Bob ends the friendship: the app logs in again and reloads its friends
		Command.GetReturnInfo("Login");
		// The login slot was emptied just before, so "1" here comes from the login that the delete
		// tip triggers.
		ImServer.send("10002", "10001", false, ImServer.delFriendTip());
		assertEquals("1", poll(() -> Command.GetReturnInfo("Login")));
		// The reloaded friends still contain Carol but no longer Bob.
		await("Bob gone", () -> Common.friends.contains(LoginTest.friend("10003", "Carol")) && !Common.friends.contains(LoginTest.friend("10002", "Bob")));
	}
}
