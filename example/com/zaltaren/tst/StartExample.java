package com.zaltaren.tst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixletra.lib.camera.CameraSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import imserver.ImServer;

/**
 * The app started as the host (Android, played by Robolectric) starts it, with the app-server and
 * messaging stand-ins up: the launcher's StartActivity, then GuideActivity, then SDK_WebApp; there the
 * HTML5 page's part: a login, one message sent and one received. Prints what each screen and call
 * shows. Run: mvn -q -Pexample test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ImServer.reset();
        AppServer.start();
        try {
            run();
        } finally {
            AppServer.stop();
        }
    }

    private void run() throws Exception {
        // the host: the launcher starts the app's MAIN/LAUNCHER activity
        Activity app = Robolectric.buildActivity(Activity.class).get();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity start = (StartActivity) open(launch).get();
        ProgressBar progress = start.findViewById(R.id.ProgressBar);
        File images = new File(start.getFilesDir(), "images");
        await(() -> images.list() != null && images.list().length == 3);
        String[] saved = images.list();
        Arrays.sort(saved);
        System.out.println("StartActivity: progress " + progress.getProgress() + "%, guide images saved in files/images: "
                + Arrays.toString(saved));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // the jump looks again every 300 ms while no image is in
        for (int i = 0; i < 100 && shadowOf(start).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        System.out.println("StartActivity: after its delay, progress " + progress.getProgress() + "%");

        GuideActivity guide = (GuideActivity) open(next(start)).get();
        ImageView shown = (ImageView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        while (!guide.isFinishing()) {
            Bitmap image = ((BitmapDrawable) shown.getDrawable()).getBitmap();
            System.out.println(String.format("GuideActivity: shows a %dx%d image, colour #%06X; tap",
                    image.getWidth(), image.getHeight(), image.getPixel(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF));
            shown.performClick();
        }

        ActivityController<? extends Activity> controller = open(next(guide));
        SDK_WebApp webApp = (SDK_WebApp) controller.get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) webApp.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("SDK_WebApp: shows " + layout.getChildAt(0).getClass().getSimpleName()
                + " of the web-app runtime; notification dialog ready with \""
                + ((TextView) Command.notificationDialog.findViewById(R.id.txt_tstNotification)).getText() + "\"");
        System.out.println("SDK_WebApp: location given to ScanManager " + CameraSettings.latitude + ", " + CameraSettings.longitude
                + "; worker running " + Common.mainwork.isAlive() + "; sole number " + Command.GetSoleNumber().trim());

        // the HTML5 page: login as Alice
        Common.isGetUP = true;
        Command.userName = "10001";
        Command.password = "alice123";
        Command.action = "Login";
        System.out.println("page: Login -> GetReturnInfo(\"Login\") = " + poll(() -> Command.GetReturnInfo("Login")));
        await(() -> "1".equals(Command.IsReadyAfterLogin()));
        System.out.println("page: IsReadyAfterLogin() = " + Command.IsReadyAfterLogin()
                + "; GetInfoOfMyFriends() = " + Command.GetInfoOfMyFriends());

        // one message sent to Bob, one received from him while his chat is open
        Command.curRemoteUser = "10002";
        Command.SetTextMsgInfo("10002", "Hi Bob", "0", "1", "0");
        await(() -> Command.action == null);
        Command.action = "SendTXTMSG";
        String[] sent = new String[1];
        await(() -> {
            for (ImServer.Message message : ImServer.received("10002")) {
                if (!message.group && message.from.equals("10001")) {
                    sent[0] = message.elems.get(0).text;
                }
            }
            return sent[0] != null;
        });
        System.out.println("page: SendTXTMSG -> Bob's account received \"" + sent[0] + "\" from Alice");
        ImServer.send("10002", "10001", false, ImServer.text("Hi Alice"));
        System.out.println("page: GetChatInfoOfCurRemoteUser() = " + poll(Command::GetChatInfoOfCurRemoteUser));

        // the host closes the app's screen
        Thread worker = Common.mainwork;
        controller.pause().stop().destroy();
        worker.join(10000);
        System.out.println("SDK_WebApp: destroyed; worker running " + worker.isAlive());
    }

    /** Builds the screen an intent names and takes it to resumed, as the host does. */
    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("host: starts " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits, letting the main looper run what is due meanwhile (the messaging callbacks among it). */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !idled() || !condition.call(); i++) {
            if (i == 1000) {
                throw new IllegalStateException("no answer within 20 s");
            }
            Thread.sleep(20);
        }
    }

    private static boolean idled() {
        ShadowLooper.idleMainLooper();
        return true;
    }

    private static String poll(Callable<String> value) throws Exception {
        String[] got = new String[1];
        await(() -> (got[0] = value.call()) != null);
        return got[0];
    }
}
