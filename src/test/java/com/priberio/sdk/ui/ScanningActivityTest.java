/*
 * Drives the SDK's ScanningActivity under Robolectric: the camera opening with the full-HD preview
 * once the surface exists, the flash toggle, the focus-time popup saving to preferences, the help
 * screen, the delayed tip, and a fed frame ending in the key error with frames stopped.
 */
package com.priberio.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixletra.lib.camera.CameraSettings;
import com.priberio.ScanRig;
import com.priberio.sdk.R;
import com.priberio.sdk.ScanManager;
import com.priberio.sdk.callback.ScanListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScanningActivityTest {

    @After
    public void closeCamera() {
        ScanRig.reset();
    }

    @Test
    public void screenDrivesCameraFocusTimeHelpAndTipsAndItsFramesEndBehindTheKeyCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScanRig.offerFullHdPreview();
        List<String> heard = new CopyOnWriteArrayList<>();
        ScanListener listener = (requestCode, resultCode, data) -> heard.add(requestCode + " " + resultCode + " " + data);
        ScanManager.getInstance().registerScanListener(listener);
        ScanManager.getInstance().setLocation(114.062972, 22.569104);
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class,
                new Intent(app, ScanningActivity.class)).setup().get();
        // the camera waits for its surface
        assertNull(ScanRig.camera());
        ScanRig.surfaceCreated((SurfaceView) activity.findViewById(R.id.sfv_capture_preview));
        Camera camera = ScanRig.camera();
        // The camera chose the offered 1920-pixel width and is handing frames to the scanner.
        assertEquals(ScanRig.WIDTH, camera.getParameters().getPreviewSize().width);
        assertTrue(ScanRig.taking());

        ToggleButton flash = (ToggleButton) activity.findViewById(R.id.tbt_flash_btn);
        // Each click flips between torch and off, and the button's selected state follows.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(flash.isSelected());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(flash.isSelected());

        activity.findViewById(R.id.tbt_focus_time_btn).performClick();
        PopupWindow focusTime = shadowOf(app).getLatestPopupWindow();
        assertTrue(focusTime.isShowing());
        assertTrue(activity.findViewById(R.id.tbt_focus_time_btn).isSelected());
        SeekBar bar = (SeekBar) focusTime.getContentView().findViewById(R.id.sb_focus_time);
        // Progress 20 stands for the default 3000 ms (1000 + 20 × 100); one step right gives 21,
        // so 3100 ms, which is also saved under cameraAutoFocusTime.
        assertEquals(20, bar.getProgress());
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(21, bar.getProgress());
        assertEquals(3100, CameraSettings.currentFocusIntervalMs);
        assertEquals(3100, PreferenceManager.getDefaultSharedPreferences(app).getInt("cameraAutoFocusTime", 0));
        focusTime.dismiss();

        activity.findViewById(R.id.tbt_help_btn).performClick();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Ten seconds on the main looper bring up a tip popup with the change-focus-time text,
        // also shown as a toast; two more seconds hide it.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(activity.getString(R.string.string_change_focus_time), ((TextView) tip.getContentView()).getText().toString());
        assertEquals(activity.getString(R.string.string_change_focus_time), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(tip.isShowing());

        ScanRig.feed(ScanRig.centred("12340678901234567890"));
        // The default types decode this 20-digit code, but with no key the listener hears
        // requestCode 0, resultCode 1 and the key-error data, and frames stop.
        assertEquals(List.of("0 1 priberio_key_error"), heard);
        assertFalse(ScanRig.taking());
        ShadowLooper.idleMainLooper();
        // By default the screen stays open after a scan ends.
        assertFalse(activity.isFinishing());
        // setFinishScanUI(true): the screen closes itself once a scan has ended
        ScanManager.getInstance().setFinishScanUI(true);
        // startScan is needed because the previous result stopped frame delivery.
        ScanManager.getInstance().startScan();
        ScanRig.feed(ScanRig.centred("12340678901234567890"));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // ScanManager is shared, so the listener is removed to keep it out of other tests.
        ScanManager.getInstance().unRegisterScanListener(listener);
    }
}
