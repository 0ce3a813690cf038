/*
 * Runs logins through the worker and checks the result codes, what a login stores, a relogin with
 * the stored signature, how a kick is reported and what logout clears. A successful login returns
 * "1", a wrong password "-1", an unreachable app server "-2" and a signature the messaging service
 * refuses "-3". Each test starts from a freshly started core, and CoreTestBase logs out
 * afterwards.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltaren.db.H5dbcaozuo;

import org.junit.Test;

import java.util.HashMap;

import appserver.AppServer;
import imserver.ImServer;

/** Login through the worker, the login state, force-offline and logout. */
public class LoginTest extends CoreTestBase {

	@Test
	public void loginLoadsEverythingThenReloginUsesStoredSignatureAndKickIsReportedOnce() throws Exception {
		assertEquals("1", login("10001", "alice123"));
		// GetReturnInfo hands the result out only once; polls depend on it being null until the
		// worker writes the next one.
		assertNull("the login slot is cleared when read", Command.GetReturnInfo("Login"));
		assertEquals(ImServer.sign("10001"), new H5dbcaozuo().queryUserSigFromUserSigTable("10001"));
		await("IsReadyAfterLogin", () -> "1".equals(Command.IsReadyAfterLogin()));

		assertEquals("Alice", Common.my_nickName);
		assertEquals("10001", Common.my_ID);
		assertTrue(Common.friends.toString(), Common.friends.contains(friend("10002", "Bob")));
		assertEquals("Hikers", Functions.GetNickName("G2001", 1));
		// the three roaming messages of G2001 are stored, the last one as its recent chat
		assertNotEquals(-1, chatRow("10003", 0, 0, "Trail at nine?", 1, "G2001"));
		// G2001's recent-chat row has 3 unread, one for each of the three roaming messages.
		int id = new H5dbcaozuo().QueryIDInLastMessage("G2001", "Hikers", 3, "See you at the gate", -99999, 1);
		assertNotEquals(-1, id);

		// a second login of the same user (the page's UpdateFriendsAndGroups) needs no app server
		Command.GetReturnInfo("Login");
		// The slot was emptied just before, so the poll below sees only the relogin's result; with
		// the app server stopped, the login must use the stored signature.
		AppServer.stop();
		Command.UpdateFriendsAndGroups();
		assertEquals("1", poll(() -> Command.GetReturnInfo("Login")));
		assertEquals("10001", com.tencent.TIMManager.getInstance().getLoginUser());

		await("IsReadyAfterLogin", () -> "1".equals(Command.IsReadyAfterLogin()));
		ImServer.kick("10001");
		// The kick arrives as a callback on the main looper, which await keeps running.
		await("kicked", () -> Command.kicked);
		assertEquals("1", Command.IsKicked());
		// IsKicked reports the kick only once; the kick also removes the stored signature and the
		// user name.
		assertEquals("0", Command.IsKicked());
		assertNull(new H5dbcaozuo().queryUserSigFromUserSigTable("10001"));
		assertNull(Command.userName);
	}

	@Test
	public void loginResultCodes() throws Exception {
		assertEquals("wrong password", "-1", login("10001", "wrong"));
		assertNull(Command.userName);
		// a stored signature the service refuses: an SDK login error
		Command.userName = "10002";
		Work.GetReadyForCurUser();
		// At login, the signature stored for 10002 is tried first, and the service refuses
		// "forged", which gives -3.
		new H5dbcaozuo().insertUserSigTableBy("10002", "forged", Configs.userIDKind);
		assertEquals("-3", login("10002", "bob123"));
		AppServer.stop();
		assertEquals("app server unreachable", "-2", login("10001", "alice123"));
	}

	@Test
	public void logoutClearsTheStoredLoginAndTheState() throws Exception {
		loginReady("10002", "bob123");
		logout();

		assertNull(new H5dbcaozuo().queryUserSigFromUserSigTable("10002"));
		assertNull(com.tencent.TIMManager.getInstance().getLoginUser());
		assertNull(Command.userName);
		assertNull(Common.my_ID);
		assertNull(Command.GetReturnInfo("Login"));
		assertEquals("0", Command.IsReadyAfterLogin());
	}

	@Test
	public void aCoreStoppedAndStartedAtOnceRunsOneWorker() throws Exception {
		Thread stopped = Common.mainwork;
		// Stopping and starting at once must still end the old worker and leave a single worker to
		// handle the login.
		Work.stop();
		Work.start();
		stopped.join(TIMEOUT_MS);
		assertFalse("the stopped worker ended", stopped.isAlive());
		assertEquals("1", login("10001", "alice123"));
	}

	/**
	 * Builds an entry in the map form that Common.friends holds, so membership can be checked by
	 * equality.
	 */
	static HashMap<String, String> friend(String userID, String nickName) {
		HashMap<String, String> f = new HashMap<String, String>();
		f.put("userID", userID);
		f.put("nickName", nickName);
		return f;
	}
}
