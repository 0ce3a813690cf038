/*
 * Checks the core's utility calls for the current user under Robolectric: the per-user document
 * folder and audio path, the stored device number, clipboard text, the home-screen intent, cache
 * cleaning and the IMEI. A second test drives the queue of last-message IDs, whose reads remove
 * the IDs they return.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;

import java.io.File;

/** The page's utility calls, and the LastMessage ID queue they read. */
public class UtilitiesTest extends CoreTestBase {

	@Test
	public void pathsSoleNumberClipboardHomeCachesAndImei() throws Exception {
		Command.userName = "10001";
		// GetReadyForCurUser creates the document folder under Common.basePath, named from the MD5
		// of userName followed by Common.sunDocPath.
		Work.GetReadyForCurUser();
		File doc = new File(Command.GetUserDocPath());
		assertTrue(doc.isDirectory());
		assertEquals(new File(Common.basePath, Functions.GetMD5OfUserID("10001") + Common.sunDocPath), doc);
		assertEquals(Common.context.getExternalFilesDir(Common.MYDEFINE_ENV_DIR_DOC).getAbsolutePath(), Command.getReceiveAudioPath());

		// made once, and read back by the next start of the app
		String sole = Command.GetSoleNumber();
		assertNotEquals("", sole);
		// Blanking the in-memory copy means that the equal value after Work.start was loaded
		// again, not generated anew.
		Common.app_soleNumber = "";
		Work.start();
		assertEquals(sole, Command.GetSoleNumber());

		// Each <br/> is dropped, not turned into a line break.
		Command.PutInfoIntoClipboard("line one<br/>line two<br/>");
		assertEquals("line oneline two", ((ClipboardManager) Common.context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		Application app = (Application) Common.context;
		Command.GoBackToDeskTop();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		File cached = new File(app.getCacheDir(), "c.tmp"), extCached = new File(app.getExternalCacheDir(), "e.tmp");
		assertTrue(cached.createNewFile() && extCached.createNewFile());
		// Both the internal and the external cache folder are emptied.
		Command.CleanCash();
		assertFalse(cached.exists() || extCached.exists());

		// GetIMEI returns the device ID that the shadow TelephonyManager is given, with
		// READ_PHONE_STATE granted.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", Command.GetIMEI());
	}

	@Test
	public void lastMessageIdQueueKeepsEachIdOnceInOrderOfLastUpdate() throws Exception {
		Functions.PutIDOfLastMessageInToList("3");
		Functions.PutIDOfLastMessageInToList("5");
		// Adding 3 again moves it behind 5, so the order becomes 5, 3, 8 rather than 3, 5, 8.
		Functions.PutIDOfLastMessageInToList("3");
		Functions.PutIDOfLastMessageInToList("8");
		// The argument is how many IDs to take, and taken IDs leave the queue: 1 takes 5, then 9
		// gets only the remaining 3 and 8, and an empty count gives null.
		assertEquals("{\"IDS\":[{\"value\":5}]}", Command.GetIDFromListOfLastMsg("1"));
		assertEquals("{\"IDS\":[{\"value\":3},{\"value\":8}]}", Command.GetIDFromListOfLastMsg("9"));
		assertNull(Command.GetIDFromListOfLastMsg(""));
		assertNull("unknown slot", Command.GetReturnInfo("Nothing"));
	}
}
