/*
 * Shows how the WeChat calls behave when WeChat is absent. GetStatusOfWeiXin gives "0", each share
 * call gives "-2" for bad input and "0" otherwise, and the login steps start no activity and set
 * their error flags.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;

import java.io.File;

/** WeChat is not installed here, so nothing is handed to it. */
public class WeChatTest extends CoreTestBase {

	@Test
	public void sharesCheckTheirInputThenReportWeChatMissing() throws Exception {
		assertEquals("0", Command.GetStatusOfWeiXin());
		assertEquals("-2", Command.SharedText("", "Session"));
		// Moments is refused as a scene, while Session and Timeline are accepted.
		assertEquals("-2", Command.SharedText("hello", "Moments"));
		assertEquals("0", Command.SharedText("hello", "Session"));
		String image = SendTest.file("share.png");
		assertEquals("-2", Command.ShareImage(image + ".missing", "Session"));
		assertEquals("0", Command.ShareImage(image, "Timeline"));
		assertEquals("-2", Command.ShareMusicByURL("", "Session"));
		assertEquals("0", Command.ShareMusicByURL("http://music.example/a.mp3", "Session"));
		assertEquals("-2", Command.ShareVideoByURL("http://video.example/a.mp4", null));
		assertEquals("0", Command.ShareVideoByURL("http://video.example/a.mp4", "Timeline"));
		// An empty description gives -2, but an empty title in the next call does not.
		assertEquals("-2", Command.ShareWebPage("http://page.example", "Session", "title", ""));
		assertEquals("0", Command.ShareWebPage("http://page.example", "Session", "", "look"));
		// Sharing leaves the image file in place.
		assertTrue(new File(image).exists());

		Command.SendAuthRequest();
		assertNull("nothing handed to WeChat", shadowOf((Application) Common.context).getNextStartedActivity());
		// The runnables are run on the test thread, so their flags are already set when run()
		// returns.
		Command.run_GetAccessTokenFromWXURLByCode.run();
		assertTrue("its web API is unreachable", Common.wx_error_gettoken);
		Command.run_GetUserInfoOfWX.run();
		assertTrue(Common.wx_error_userInfo);
	}
}
