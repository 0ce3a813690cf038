/*
 * Robolectric tests of StartActivity against the AppServer test server, which is started before
 * and stopped after each test. When online, the activity downloads the guide images into
 * files/images and opens GuideActivity once the start delay has passed and the images are in. When
 * offline, it opens SDK_WebApp at once. With the server stopped, it neither blocks the main looper
 * nor leaves. assertOpensGuideAfterDelay holds the checks the online tests share.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ProgressBar;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The image names expected both in the server's screens directory and in the app's
     * files/images.
     */
    private static final String[] GUIDE = {"yindao1.png", "yindao2.png", "yindao3.png"};

    @Before
    public void startServer() throws Exception {
        AppServer.start();
    }

    @After
    public void stopServer() {
        AppServer.stop();
    }

    /**
     * Reads the bytes the server holds for name, so the saved copy can be compared byte for byte.
     */
    private static byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File(AppServer.DATA, "screens/" + name).toPath());
    }

    /** Waits until files/images holds the three served guide images, then lets the start delay pass. */
    private static void assertOpensGuideAfterDelay(StartActivity activity) throws Exception {
        for (String name : GUIDE) {
            File saved = new File(activity.getFilesDir(), "images/" + name);
            // Downloads run off the main thread, so this waits up to 200 × 50 ms, which is ten
            // seconds, for each file to match the served bytes.
            for (int i = 0; i < 200 && !(saved.isFile() && Arrays.equals(served(name), Files.readAllBytes(saved.toPath()))); i++) {
                Thread.sleep(50);
            }
            assertArrayEquals(name, served(name), Files.readAllBytes(saved.toPath()));
        }
        // Nothing has started yet, because the jump waits for the start delay on the main looper.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // the jump looks again every 300 ms while no image is in
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        // The progress bar is full when the guide opens.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.ProgressBar)).getProgress());
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineDownloadsTheCheckedGuideImagesThenOpensTheGuide() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertOpensGuideAfterDelay(activity);
    }

    @Test
    public void imageWhoseMd5TheServerRefusesIsDownloadedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File stale = new File(context.getFilesDir(), "images/" + GUIDE[0]);
        stale.getParentFile().mkdirs();
        // These three bytes match no served image, so their MD5 is refused and the download must
        // replace them; the shared check then compares the saved file with the served bytes.
        Files.write(stale.toPath(), new byte[] {1, 2, 3});
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertOpensGuideAfterDelay(activity);
    }

    @Test
    public void failedDownloadsLeaveTheMainThreadFree() throws Exception {
        // The server is stopped before the activity is built, so every request fails even though
        // the network is up.
        AppServer.stop(); // online, but neither the guide list nor the images can be had
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Five seconds covers the start delay; the looper returning at all shows that nothing
        // blocks the main thread.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the start delay passes and returns
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineOpensTheWebAppAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // With a null active network, the activity takes the device to be offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(SDK_WebApp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(new File(activity.getFilesDir(), "images").exists());
        // the start delay still passes on the main thread
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After the delay nothing more starts, so the offline path does not also open the guide.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
