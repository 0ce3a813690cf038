/*
 * Drives the live screen against a logged-in core and the app server, covering the countdown, the
 * chat box with its coloured spans and picture, barrages, the two gift slots, the gag panel, and
 * how closing stops the screen's threads. Before each test the page logs in as 10004 and sets the
 * room, uid and stream address; each test then opens the screen itself. closeScreen closes the
 * screen unless a test already did, then waits for the countdown thread and the shared poll thread
 * Common.th_GetTextAndGiftsInfo to end, so no thread runs into the next test. waitFor advances the
 * main looper's clock in 100 ms steps so that posts and animations run while the screen's threads
 * progress in real time.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserver.AppServer;

import com.baidu.recorder.api.SessionStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** The page logs in as Dave and sets the room, its uid and the stream's address; then the host opens the screen. */
public class LiveActivityTest extends CoreTestBase {

    /**
     * Assigned by open() or by a test's own controller; closeScreen reads it, so every test must
     * set it.
     */
    private LiveActivity live;

    @Before
    public void startScreen() throws Exception {
        loginReady("10004", "dave123");
        // The danmu calls below use the same room id, so what they post is what the screen's polls
        // return.
        Command.SetRoomIDAndUIDAndRTMPURL("room-7731", "u-4404", "rtmp://live.example.org/app/dave-7731");
    }

    private void open() {
        // setupActivity creates, starts and resumes the screen, which starts its countdown thread.
        live = Robolectric.setupActivity(LiveActivity.class);
    }

    @After
    public void closeScreen() throws Exception {
        // Tests that already pressed close or back leave the activity finishing; a second close
        // click is skipped for them.
        if (!live.isFinishing()) {
            live.m_btnClose.performClick();
        }
        // the countdown thread ends, and so does the poll thread it started
        waitFor(() -> !live.th_countdown.isAlive() && (Common.th_GetTextAndGiftsInfo == null || !Common.th_GetTextAndGiftsInfo.isAlive()));
    }

    /** Runs the main looper (the posts of the screen's threads, animations) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 30 s wall-clock limit, longer than CoreTestBase's 20 s, since streaming takes many
        // looper rounds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the paused main looper's clock forward and runs whatever became due,
            // so delayed posts and animation frames advance 100 ms per round; the sleep gives the
            // background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Each round sleeps at least 20 ms, so 1500 ms gives at most about 75 rounds; each round
        // moves the looper clock 100 ms, so looper time runs well ahead of wall time.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static int drawn(android.graphics.drawable.Drawable drawable) {
        // Compares images by the R.drawable id the shadow records for the drawable rather than by
        // pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private boolean streamStarted() {
        // The countdown text is hidden once the countdown is over, whether the stream then starts
        // or is refused.
        return live.m_TextViewCountDown.getVisibility() == View.INVISIBLE;
    }

    private String chat() {
        return live.m_TextViewChatInfo.getText().toString();
    }

    private static String danmu(String actionAndParams) throws Exception {
        // Calls the server's danmu action for the room directly, as another viewer would; the
        // parameters are appended unencoded, so callers pass plain ASCII values.
        URL url = new URL("http://app-server.example/tstapp/tstaction.php?act=danmu&roomid=room-7731&" + actionAndParams);
        // The whole reply is read before decoding it as UTF-8, and try-with-resources closes the
        // stream.
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void streamsChatsWithViewersShowsGiftsAndCloses() throws Exception {
        open();
        // barrages fly and are removed within one run of the looper: record them as they come
        List<String> barrages = new ArrayList<>();
        // The listener is set before the stream starts, so no barrage added in the first looper
        // rounds is missed.
        live.m_LiveLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                barrages.add(((TextView) child).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        waitFor(this::streamStarted);
        assertTrue(chat().contains("直播中...\n<pic>欢迎Dave进入本直播间"));

        // other viewers' lines and gifts, polled from the server
        waitFor(() -> chat().contains("小鱼:主播晚上好\n阿杰:来了来了"));
        // Each polled line is both appended to the chat text and flown as a barrage.
        assertTrue(barrages.containsAll(List.of("小鱼:主播晚上好", "阿杰:来了来了")));
        assertEquals("贡献值:17", live.m_textView_contribution.getText().toString());
        // the logged-in account's avatar (the server stand-in holds one for each of its accounts only)
        waitFor(() -> live.m_imageView_headimageOfHolder.getDrawable() != null);
        // a line another viewer sends into the page's room
        danmu("method=sendnew&uid=u-5&username=10005&nickname=Eve&content=hi");
        // Lines are appended after a newline, with the sender's nickname before the colon.
        waitFor(() -> chat().contains("\nEve:hi"));

        live.m_btnChat.performClick();
        assertEquals(View.VISIBLE, live.m_editText_input.getVisibility());
        // An empty send keeps the input open and the chat button hidden.
        live.m_btnSend.performClick(); // empty: the input stays open
        assertEquals(View.VISIBLE, live.m_editText_input.getVisibility());
        live.m_editText_input.setText("大家好");
        live.m_btnSend.performClick();
        // A non-empty send hides the input, shows the chat button again, appends the line locally
        // as 主播:text and flies it as a barrage.
        assertEquals(View.INVISIBLE, live.m_editText_input.getVisibility());
        assertEquals(View.VISIBLE, live.m_btnChat.getVisibility());
        assertTrue(chat().endsWith("\n主播:大家好"));
        assertTrue(barrages.contains("主播:大家好"));
        // The server's new-lines list must hold the line under account 10004 and uid u-4404, which
        // proves it was posted rather than only shown locally.
        waitFor(() -> danmu("method=getnew&lasttime=").contains("\"username\":\"10004\",\"uid\":\"u-4404\",\"nickname\":\"Dave\",\"content\":\"大家好\""));
        // The poll thread fetches the line back during this time; if the screen did not skip lines
        // with its own uid, a second copy under the nickname Dave would appear.
        runFor(1500); // polls past it: the own line is not shown again
        assertFalse(chat().contains("Dave:大家好"));
        assertFalse(barrages.contains("Dave:大家好"));

        // the ship, sent 12 times, counts up to the digits 1 and 2
        waitFor(() -> live.m_textView_anim_context_gift1.getText().toString().equals("送出了一艘轮船")
                && drawn(live.m_imageView_number1_gift1.getDrawable()) == R.drawable.live_combo_1
                && drawn(live.m_imageView_number2_gift1.getDrawable()) == R.drawable.live_combo_2
                || live.m_textView_anim_context_gift2.getText().toString().equals("送出了一艘轮船")
                && drawn(live.m_imageView_number1_gift2.getDrawable()) == R.drawable.live_combo_1
                && drawn(live.m_imageView_number2_gift2.getDrawable()) == R.drawable.live_combo_2);

        // Close marks the activity finishing and must end both gift threads and the poll thread.
        live.m_btnClose.performClick();
        assertTrue(live.isFinishing());
        waitFor(() -> !live.th_showgift1.isAlive() && !live.th_showgift2.isAlive()
                && !Common.th_GetTextAndGiftsInfo.isAlive());
        // Closing the screen keeps the login: my_ID and the nickname are unchanged.
        assertEquals("10004", Common.my_ID);
        assertEquals("Dave", Common.my_nickName);
    }

    @Test
    public void closedDuringTheCountdownTheStreamDoesNotStart() throws Exception {
        // Closing during the countdown must not start a new poll thread, so the field still holds
        // the same reference afterwards.
        Thread pollBefore = Common.th_GetTextAndGiftsInfo;
        open();
        live.m_btnClose.performClick();
        waitFor(() -> !live.th_countdown.isAlive());
        // idle() runs anything the countdown thread posted before it ended, so a late stream start
        // would show before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(streamStarted());
        assertSame(pollBefore, Common.th_GetTextAndGiftsInfo);
    }

    @Test
    public void leftByBackTheScreenStopsItsSessionAndThreads() throws Exception {
        // Built through a controller so the test can drive pause, stop and destroy itself after
        // the back press.
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class).setup();
        live = controller.get();
        waitFor(this::streamStarted);
        boolean[] stopped = {false};
        // Replacing the session's listener lets the test see onSessionStopped during the teardown
        // below.
        live.mLiveSession.setStateListener(new SessionStateListener() {
            public void onSessionStarted(int reason) { }
            public void onSessionStopped(int reason) { stopped[0] = true; }
            public void onSessionPrepared(int reason) { }
            public void onSessionError(int reason) { }
        });
        live.onBackPressed();
        controller.pause().stop().destroy();
        // The session must have reported stopped by the time destroy returns.
        assertTrue(stopped[0]);
        waitFor(() -> !live.th_showgift1.isAlive() && !live.th_showgift2.isAlive()
                && !Common.th_GetTextAndGiftsInfo.isAlive());
    }

    @Test
    public void anEmptyPollReplyLeavesThePollingOn() throws Exception {
        // the server answers the screen's polls with an empty body until it is started again
        AtomicInteger emptyReplies = new AtomicInteger();
        // Replaces getnew so that each poll gets an empty body and is counted.
        AppServer.action("danmu/getnew", (exchange, params) -> {
            emptyReplies.incrementAndGet();
            AppServer.replyText(exchange, "");
        });
        open();
        waitFor(() -> emptyReplies.get() > 0);
        // As the comment above says, the empty replies last until the server is started again; the
        // lines appearing afterwards show that the poll thread survived them.
        AppServer.stop();
        AppServer.start();
        waitFor(() -> chat().contains("小鱼:主播晚上好\n阿杰:来了来了"));
    }

    @Test
    public void countdownGoesFromTheLayoutsNumberToZeroThenReportsARefusedStream() throws Exception {
        // An address that is not RTMP makes the stream fail after the countdown, so the chat gets
        // the failure line instead of the live line.
        Command.SetRoomIDAndUIDAndRTMPURL("room-7731", "u-4404", "http://not-an-rtmp-address");
        open();
        List<String> shown = new ArrayList<>();
        // Each looper round samples the countdown text and records a number only when it differs
        // from the last one, since one number is seen over several rounds.
        waitFor(() -> {
            String number = live.m_TextViewCountDown.getText().toString();
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(number)) {
                shown.add(number);
            }
            return streamStarted();
        });
        // The countdown starts at the layout's 3 and shows every value down to 0, none skipped.
        assertEquals(List.of("3", "2", "1", "0"), shown);
        assertTrue(chat().contains("\n直播失败,请稍后重试..."));
        assertFalse(chat().contains("直播中"));
    }

    @Test
    public void chatLinesAfterTheWelcomeAreRedUpToTheColonAndWhiteAfter() throws Exception {
        open();
        // a line sent before the stream starts is the first entry: shown, nothing to colour
        live.AppendContextToChatTextView("主播:早");
        assertEquals("主播:早", chat());
        // Clearing save_chatinfo and the text view resets the chat, so the live line and welcome
        // come first once streaming starts.
        live.save_chatinfo.clear();
        live.m_TextViewChatInfo.setText("");

        waitFor(this::streamStarted);
        live.AppendContextToChatTextView("A:hi");
        // The embedded newline is dropped: "B:y\no" shows as "B:yo".
        live.AppendContextToChatTextView("B:y\no");
        Spanned text = (Spanned) live.m_TextViewChatInfo.getText();
        String plain = text.toString();
        assertTrue(plain.endsWith("\nA:hi\nB:yo"));
        ImageSpan[] pictures = text.getSpans(0, plain.length(), ImageSpan.class);
        assertEquals(1, pictures.length);
        // The single ImageSpan covers exactly the five characters of the "<pic>" marker in the
        // welcome.
        assertEquals(plain.indexOf("<pic>"), text.getSpanStart(pictures[0]));
        assertEquals(plain.indexOf("<pic>") + 5, text.getSpanEnd(pictures[0]));
        Set<String> coloured = new HashSet<>();
        for (ForegroundColorSpan span : text.getSpans(0, plain.length(), ForegroundColorSpan.class)) {
            coloured.add(span.getForegroundColor() + " " + plain.substring(text.getSpanStart(span), text.getSpanEnd(span)));
        }
        assertTrue(coloured.contains(Color.GREEN + " Dave"));
        // Each line after the welcome is split at the colon, with the name and colon in red and
        // the rest in white; the welcome's name Dave is green.
        assertTrue(coloured.containsAll(List.of(Color.RED + " A:", Color.WHITE + " hi", Color.RED + " B:", Color.WHITE + " yo")));
    }

    @Test
    public void aLineWithAngleBracketsSentDuringTheCountdownPrecedesTheWelcome() throws Exception {
        open();
        live.m_btnChat.performClick();
        // The angle brackets must not be taken for a picture marker: only the welcome's "<pic>"
        // gets an ImageSpan.
        live.m_editText_input.setText("早>_<");
        live.m_btnSend.performClick();
        assertEquals("主播:早>_<", chat());
        waitFor(this::streamStarted);
        waitFor(() -> chat().endsWith("\n阿杰:来了来了"));
        Spanned text = (Spanned) live.m_TextViewChatInfo.getText();
        // A line sent during the countdown stays first, and the live line and welcome follow it.
        assertTrue(text.toString().startsWith("主播:早>_<\n直播中...\n<pic>欢迎Dave进入本直播间\n"));
        ImageSpan[] pictures = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, pictures.length);
        assertEquals(text.toString().indexOf("<pic>"), text.getSpanStart(pictures[0]));
    }

    @Test
    public void giftSlotsTakeTurnsOnOneQueueAndShowCountsAsTwoDigits() throws Exception {
        open();
        // 23 is shown as the tens digit 2 and the units digit 3, each as a live_combo drawable.
        live.SetNumberOnGift1(23);
        assertEquals(R.drawable.live_combo_2, drawn(live.m_imageView_number1_gift1.getDrawable()));
        assertEquals(R.drawable.live_combo_3, drawn(live.m_imageView_number2_gift1.getDrawable()));
        // 7 is shown as 0 and 7, with a leading zero.
        live.SetNumberOnGift2(7);
        assertEquals(R.drawable.live_combo_0, drawn(live.m_imageView_number1_gift2.getDrawable()));
        assertEquals(R.drawable.live_combo_7, drawn(live.m_imageView_number2_gift2.getDrawable()));
        // 150 is capped at 99, shown as 9 and 9; the call also fills slot 2 with the roadster
        // image and Tom's title and text.
        live.ShowGiftInfo("Tom", null, 3, 150, 2); // more than 99 shows 99
        assertEquals(R.drawable.live_combo_9, drawn(live.m_imageView_number1_gift2.getDrawable()));
        assertEquals(R.drawable.live_combo_9, drawn(live.m_imageView_number2_gift2.getDrawable()));
        assertEquals(R.drawable.gift_roadster, drawn(live.m_image_giftID_gift2.getDrawable()));
        assertEquals("<头像>Tom送出了一辆跑车", live.m_textView_anim_title_gift2.getText().toString()
                + live.m_textView_anim_context_gift2.getText());

        // the server's three gifts: each shown in one slot only, two of them at the same time
        Set<String> inSlot1 = new HashSet<>();
        Set<String> inSlot2 = new HashSet<>();
        boolean[] together = {false};
        // Each round records a slot's title only while that slot is visible; together is set once
        // both slots show a server gift at the same time, and Tom is excluded because his entry
        // comes from the direct call.
        waitFor(() -> {
            boolean shows1 = live.m_linearLayout_gift1_anim.getVisibility() == View.VISIBLE;
            boolean shows2 = live.m_linearLayout_gift2_anim.getVisibility() == View.VISIBLE;
            if (shows1) {
                inSlot1.add(live.m_textView_anim_title_gift1.getText().toString());
            }
            if (shows2) {
                inSlot2.add(live.m_textView_anim_title_gift2.getText().toString());
            }
            together[0] |= shows1 && shows2 && !live.m_textView_anim_title_gift2.getText().toString().contains("Tom");
            Set<String> all = new HashSet<>(inSlot1);
            all.addAll(inSlot2);
            return all.containsAll(List.of("<头像>小鱼", "<头像>阿杰", "<头像>木木"));
        });
        // Tom's title came from the direct call above, not from the queue, so it is left out of
        // the count.
        inSlot2.remove("<头像>Tom");
        assertTrue(together[0]);
        // Three titles across both slots means that no server gift was shown in both slots.
        assertEquals(3, inSlot1.size() + inSlot2.size());
        // Both slots take from list_gifts, so an empty list means every queued gift was shown.
        assertTrue(live.list_gifts.isEmpty());
    }

    @Test
    public void gagPanelOpensClosesAndItsButtonsFollowTheirSettings() throws Exception {
        open();
        // Opening the gag panel hides the gag and chat buttons.
        live.m_btnDisAllowSpeak.performClick();
        assertEquals(View.VISIBLE, live.m_disAllowSpeakSettingLayout.getVisibility());
        assertEquals(View.INVISIBLE, live.m_btnDisAllowSpeak.getVisibility());
        assertEquals(View.INVISIBLE, live.m_btnChat.getVisibility());

        live.m_switch_gag.setChecked(true);
        live.m_btnGagSettingFinish.performClick();
        // runFor lets the slide-out finish; the panel ends translated down by its own height.
        runFor(1500);
        assertEquals(live.m_disAllowSpeakSettingLayout.getHeight(), live.m_disAllowSpeakSettingLayout.getTranslationY(), 0.5f);
        assertEquals(View.VISIBLE, live.m_btnDisAllowSpeak.getVisibility());
        assertEquals(View.VISIBLE, live.m_scrollViewChatInfo.getVisibility());
        // With the switch on, the gag button shows disallowspeak; after it is turned off, it shows
        // allowspeak.
        assertEquals(R.drawable.disallowspeak, drawn(live.m_btnDisAllowSpeak.getBackground()));

        // While the panel is back in, the chat button stays hidden.
        live.m_btnDisAllowSpeak.performClick(); // slides the panel back in
        runFor(1500);
        assertEquals(0f, live.m_disAllowSpeakSettingLayout.getTranslationY(), 0.5f);
        assertEquals(View.INVISIBLE, live.m_btnChat.getVisibility());
        live.m_switch_gag.setChecked(false);
        live.m_btnGagSettingFinish.performClick();
        assertEquals(R.drawable.allowspeak, drawn(live.m_btnDisAllowSpeak.getBackground()));

        assertFalse(live.m_editText_keyword1.isEnabled());
        // Each add button toggles its own keyword field, enabling it with a remove icon or
        // disabling it with an add icon; field 2 stays off while 1 and 3 change.
        live.m_btnAddKeyWord1.performClick();
        assertTrue(live.m_editText_keyword1.isEnabled());
        assertEquals(R.drawable.gag_remove_btn, drawn(live.m_btnAddKeyWord1.getBackground()));
        live.m_btnAddKeyWord3.performClick();
        assertTrue(live.m_editText_keyword3.isEnabled());
        assertFalse(live.m_editText_keyword2.isEnabled());
        assertEquals(R.drawable.gag_add_btn, drawn(live.m_btnAddKeyWord2.getBackground()));
        live.m_btnAddKeyWord1.performClick();
        assertFalse(live.m_editText_keyword1.isEnabled());
        assertEquals(R.drawable.gag_add_btn, drawn(live.m_btnAddKeyWord1.getBackground()));
        assertEquals(R.drawable.gag_remove_btn, drawn(live.m_btnAddKeyWord3.getBackground()));
    }
}
