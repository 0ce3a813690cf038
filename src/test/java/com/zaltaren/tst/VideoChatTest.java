/*
 * Drives the core's VisibleChat action against the in-memory ImServer as account 10001. It sends a
 * video-chat invite, answers invites from accounts 10002 and 10003, and then sees their answers
 * arrive through the out_ fields.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import imserver.ImServer;

/** The VisibleChat action and the incoming video-chat signals. */
public class VideoChatTest extends CoreTestBase {

	static final String INVITE = "msg:我想和你视频聊天";

	/**
	 * The latest message the service delivered to userID; an empty list makes get(-1) throw.
	 */
	static ImServer.Message last(String userID) {
		List<ImServer.Message> got = ImServer.received(userID);
		return got.get(got.size() - 1);
	}

	@Test
	public void inviteAnswerAndTheAnswersThatComeBack() throws Exception {
		loginReady("10001", "alice123");
		Command.VisibleChat.in_To = "10002";
		act("VisibleChat");
		await("invite sent", () -> "ok".equals(Command.VisibleChat.out_ret_action));
		assertEquals(INVITE, last("10002").elems.get(0).text);
		// The invite goes as an online message, which the service does not keep in the
		// conversation history.
		assertTrue("sent online only", last("10002").online);

		// Bob invites Alice, she accepts
		ImServer.send("10002", "10001", false, ImServer.text(INVITE));
		// An incoming invite sets out_ret_action to its text and out_From to its sender, and the
		// next act answers that sender.
		await("invite seen", () -> INVITE.equals(Command.VisibleChat.out_ret_action) && "10002".equals(Command.VisibleChat.out_From));
		Command.VisibleChat.in_accept = true;
		act("VisibleChat");
		await("accept sent", () -> "msg:accept".equals(last("10002").elems.get(0).text));

		// Carol invites Alice, she refuses with the answer the other side checks for
		ImServer.send("10003", "10001", false, ImServer.text(INVITE));
		await("invite seen", () -> "10003".equals(Command.VisibleChat.out_From));
		Command.VisibleChat.in_accept = false;
		// in_To still holds 10002 here, yet the refusal reaches 10003, so the answer goes to
		// out_From.
		act("VisibleChat");
		await("refusal sent", () -> "msg:refuse".equals(last("10003").elems.get(0).text));

		ImServer.send("10002", "10001", false, ImServer.text("msg:accept"));
		await("accept seen", () -> "msg:accept".equals(Command.VisibleChat.out_ret_action));
		ImServer.send("10003", "10001", false, ImServer.text("msg:refuse"));
		await("refusal seen", () -> "msg:refuse".equals(Command.VisibleChat.out_ret_action));
	}
}
