/*
 * Robolectric tests of the SDK_WebApp activity. Each test builds the activity through setup() and
 * then checks what creation, lifecycle changes and destruction leave in the static state of
 * Common, Command, CameraSettings, ScanManager and the scan rig. The first test follows one run
 * from layout and worker start, through the scan listener, to teardown. The second checks which
 * relaunch intents replace the activity's intent. The third follows a mention from
 * Functions.ShowTipsOnTop to the notification and the timed top dialog.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixletra.lib.camera.CameraManager;
import com.ixletra.lib.camera.CameraSettings;
import com.priberio.ScanRig;
import com.priberio.sdk.ScanManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SDK_WebAppTest {

    /**
     * That static state outlives an activity, so the worker is stopped and the scan rig cleared
     * after every test; the next setup() then starts with no running worker and no leftover scan
     * state.
     */
    @After
    public void reset() {
        Work.stop();
        ScanRig.reset();
    }

    @Test
    public void runsTheWebAppTheWorkerAndTheScanListenerUntilDestroyed() throws Exception {
        ActivityController<SDK_WebApp> controller = Robolectric.buildActivity(SDK_WebApp.class).setup();
        SDK_WebApp activity = controller.get();
        // the runtime's view in the layout, the notification dialog ready
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof WebView);
        assertEquals("有人@我", ((TextView) Command.notificationDialog.findViewById(R.id.txt_tstNotification)).getText().toString());
        assertFalse(Command.notificationDialog.isShowing());
        // no location service fix: the code's defaults, in the order the page's SDK call takes them
        assertEquals(114.062972, CameraSettings.latitude, 0);
        assertEquals(22.569104, CameraSettings.longitude, 0);
        // Work.start(): the sole number row and the worker
        Thread worker = Common.mainwork;
        assertTrue(worker.isAlive());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(activity.getFilesDir(), "GlobalInfo.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor sole = db.rawQuery("select soleNum from SoleNumberOfApp", null);
        assertEquals(1, sole.getCount());
        sole.close();
        db.close();

        // the scan listener, once however often the screen stops and starts: a key error stops
        // scanning, a result opens one result page
        controller.pause().stop().start().resume();
        // The preview is offered before openDriver so the camera has a full HD size to use;
        // taking() then reports scanning.
        ScanRig.offerFullHdPreview();
        CameraManager.getInstance().openDriver(null);
        assertTrue(ScanRig.taking());
        ScanManager.getInstance().fireListeners(1, 0, "priberio_key_error");
        assertFalse(ScanRig.taking());
        // The key error stops scanning and starts no page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ScanManager.getInstance().fireListeners(1, 0, "example.com/item?id=7");
        // getNextStartedActivity consumes the intent, so the assertNull after it proves that only
        // one page was started.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageResultOfScanning.class.getName(), result.getComponent().getClassName());
        assertEquals("example.com/item?id=7", result.getStringExtra("data"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // destroyed: the worker ends, the caches are emptied, the listener is gone
        File cached = new File(activity.getCacheDir(), "cached.txt");
        Files.write(cached.toPath(), new byte[] {1});
        controller.pause().stop().destroy();
        // The join is bounded at five seconds, so a worker that outlives destroy fails the next
        // assertion instead of hanging the test.
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertFalse(cached.exists());
        // This fires after destroy, and with the listener gone no activity starts.
        ScanManager.getInstance().fireListeners(1, 0, "example.com/other");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launcherRelaunchFlagsDoNotReachTheRuntime() {
        ActivityController<SDK_WebApp> controller = Robolectric.buildActivity(SDK_WebApp.class).setup();
        Intent first = controller.get().getIntent();
        // An intent with this flag value must leave the current intent in place, which assertSame
        // checks by identity; an intent with only FLAG_ACTIVITY_NEW_TASK does replace it.
        controller.newIntent(new Intent().setFlags(0x10600000));
        assertSame(first, controller.get().getIntent());
        Intent other = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller.newIntent(other);
        assertSame(other, controller.get().getIntent());
    }

    @Test
    public void mentionPostsTheNotificationAndShowsTheTopDialogForThreeSeconds() {
        Robolectric.buildActivity(SDK_WebApp.class).setup();
        Functions.ShowTipsOnTop("Bob", "@Alice lunch?");
        NotificationManager manager = (NotificationManager) Common.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The mention is posted under notification id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        // The text is the dialog's label in brackets, followed by the sender, a colon and the
        // message.
        assertEquals("[有人@我]Bob:@Alice lunch?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EmptyActivity.class.getName(), target.getComponent().getClassName());
        // The notification's target is EmptyActivity, which finishes itself during setup.
        assertTrue(Robolectric.buildActivity(EmptyActivity.class, target).setup().get().isFinishing());
        assertTrue(Command.notificationDialog.isShowing());
        // Advancing the main looper three seconds runs the delayed hide of the dialog.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(Command.notificationDialog.isShowing());
    }
}
