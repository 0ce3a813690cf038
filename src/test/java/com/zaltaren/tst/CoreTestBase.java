package com.zaltaren.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaltaren.db.H5dbcaozuo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import appserver.AppServer;
import imserver.ImServer;

/**
 * Starts the messaging core as SDK_WebApp does (Work.start()) against the messaging and app-server
 * stand-ins; the tests play the HTML5 page's part. Robolectric keeps static state between tests, so
 * what a test changed of the page's and the process's state is put back afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestBase {
	static final long TIMEOUT_MS = 20000;

	@Before
	public void startCore() throws Exception {
		ImServer.reset();
		AppServer.start();
		Common.context = RuntimeEnvironment.getApplication();
		Work.start();
	}

	@After
	public void stopCore() throws Exception {
		if (Common.my_ID != null) {
			await("login steps done", () -> "1".equals(Command.IsReadyAfterLogin()));
		}
		logout();
		Thread worker = Common.mainwork;
		Work.stop();
		if (worker != null) {
			worker.join(TIMEOUT_MS);
		}
		AppServer.stop();
		ImServer.reset();
		Command.action = null;
		Command.curRemoteUser = "";
		Command.newMsg = "0";
		Command.kicked = false;
		Command.VisibleChat.in_To = null;
		Command.VisibleChat.in_accept = false;
		Command.VisibleChat.out_From = null;
		Command.VisibleChat.out_ret_action = null;
		Common.isGetUP = false;
		Common.ret_login_info = null;
		Common.app_soleNumber = "";
		Common.json_myfriends = "{}";
		Common.list_lastmsg.clear();
		Common.chatInfoOfcurRemoteUser.clear();
		Common.list_friend.clear();
		Common.list_friend_simple.clear();
	}

	/** The page starts an action of the worker once the previous one was taken. */
	static void act(String action) throws Exception {
		await("worker took the previous action", () -> Command.action == null);
		Command.action = action;
	}

	static void logout() throws Exception {
		Command.Logout.out_ret_action = null;
		act("Logout");
		await("logged out", () -> "ok".equals(Command.Logout.out_ret_action));
	}

	/** Waits, letting the main looper run the messaging callbacks that are due meanwhile. */
	static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!idled() || !condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting: " + what);
			}
			Thread.sleep(20);
		}
	}

	static boolean idled() {
		ShadowLooper.idleMainLooper();
		return true;
	}

	/** Polls until the value is not null. */
	static String poll(Callable<String> value) throws Exception {
		String[] got = new String[1];
		await("a result", () -> (got[0] = value.call()) != null);
		return got[0];
	}

	/** Logs in as the page does and returns GetReturnInfo("Login"). */
	static String login(String userName, String password) throws Exception {
		Common.isGetUP = true;
		Command.userName = userName;
		Command.password = password;
		act("Login");
		return poll(() -> Command.GetReturnInfo("Login"));
	}

	/** A known account logged in, with friends, groups and roaming messages loaded. */
	static void loginReady(String userName, String password) throws Exception {
		assertEquals("1", login(userName, password));
		await("IsReadyAfterLogin", () -> "1".equals(Command.IsReadyAfterLogin()));
	}

	/** The ID of the Chat row with these values (null or -99999: any), -1 while there is none. */
	static int chatRow(String userID, int isSend, int type, String message, int status, String remoteID) {
		return new H5dbcaozuo().QueryIDInChatBy(userID, isSend, -99999, type, message, status, -99999, remoteID);
	}
}
