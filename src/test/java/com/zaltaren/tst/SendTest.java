/*
 * Tests that messages queued with the Command.Set…MsgInfo calls are sent by the worker when the
 * matching action runs, and that each message's chat row ends with the send's result. After
 * logging in through CoreTestBase, the test queues text, image, voice and video messages and waits
 * for their rows. It then compares the sends against what the ImServer test service received.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaltaren.db.H5dbcaozuo;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import imserver.ImServer;

/** The page queues messages with Set…MsgInfo and the worker sends them. */
public class SendTest extends CoreTestBase {

	@Test
	public void queuedMessagesAreSentAndTheirRowsTakeTheResult() throws Exception {
		loginReady("10001", "alice123");
		String pic = file("pic.jpg"), voice = file("v.amr"), clip = file("clip.mp4");

		// one text the service takes and one it refuses (no such account), sent in the same pass:
		// each callback updates only its own row
		Command.SetTextMsgInfo("10002", "hi Bob", "0", "1", "0");
		Command.SetTextMsgInfo("99999", "hi nobody", "0", "0", "0");
		act("SendTXTMSG");
		await("text sent", () -> chatRow("10002", 1, 0, "hi Bob", ChatInfo.Succ, "10002") != -1);
		await("text refused", () -> chatRow("99999", 1, 0, "hi nobody", ChatInfo.Fail, "99999") != -1);
		Command.SetTextMsgInfo("G2001", "hi all", "1", "0", "1");
		act("SendTXTMSG");
		await("group text sent", () -> chatRow("G2001", 1, 0, "hi all", ChatInfo.Succ, "G2001") != -1);

		Command.SetImageMsgInfo("10002", pic, "0", "1", "0");
		act("SendPicMSG");
		await("image sent", () -> chatRow("10002", 1, 1, pic, ChatInfo.Succ, "10002") != -1);
		Command.SetSoundMsgInfo("10002", voice, "5", "0", "1", "0");
		act("SendSoundMSG");
		// A voice row stores the path and the length in seconds joined by a semicolon, for example
		// path;5.
		await("voice sent", () -> chatRow("10002", 1, 2, voice + ";5", ChatInfo.Succ, "10002") != -1);

		Command.SetSmallAVMsgInfo("10002", clip, "0", "1", "0");
		act("SendSmallAVMessage");
		// poll waits until the call returns a value; the next call returns null, which shows that
		// the latest video row is handed out only once.
		JSONObject row = new JSONObject(poll(Command::GetLastestChatInfoOfSmallAVMsgInChatTable)).getJSONArray("ChatInfo").getJSONObject(0);
		assertEquals(clip, row.getString("message"));
		assertEquals(4, row.getInt("type"));
		assertNull("returned once", Command.GetLastestChatInfoOfSmallAVMsgInChatTable());
		await("video sent", () -> chatRow("10002", 1, 4, clip, ChatInfo.Succ, "10002") != -1);
		// The ID handed out before the send is the same row that is later marked as sent.
		assertEquals(row.getInt("ID"), chatRow("10002", 1, 4, clip, ChatInfo.Succ, "10002"));

		List<String> got = new ArrayList<String>();
		for (ImServer.Message m : ImServer.received("10002")) {
			// Group messages are skipped, so the list holds only the four direct sends to 10002,
			// in the order they were sent.
			if (m.group) {
				continue;
			}
			ImServer.Elem e = m.elems.get(0);
			got.add(e.kind + (e.kind == ImServer.Kind.TEXT ? " " + e.text : e.kind == ImServer.Kind.FILE ? " " + e.fileName : ""));
		}
		assertEquals("[TEXT hi Bob, IMAGE, SOUND, FILE clip.mp4]", got.toString());
		assertEquals("hi all", ImServer.received("10003").get(ImServer.received("10003").size() - 1).elems.get(0).text);
		// A query that matches no row returns -1, the value the chatRow waits compare against.
		assertEquals(-1, new H5dbcaozuo().QueryIDInChatBy(null, 1, -99999, -99999, null, 2, -99999, null));
	}

	/**
	 * Writes a file named name into the app's files directory, with the name's UTF-8 bytes as its
	 * content, and returns its absolute path for use as an attachment.
	 */
	static String file(String name) throws Exception {
		File f = new File(Common.context.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(name.getBytes("UTF-8"));
		}
		return f.getAbsolutePath();
	}
}
