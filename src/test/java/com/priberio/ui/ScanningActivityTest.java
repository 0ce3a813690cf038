/*
 * Tests the app's own ScanningActivity. Before each test the screen is opened with the full-HD
 * preview offered and surfaceCreated is fired so the camera opens; after each, ScanRig.reset
 * closes it. Helpers click views, read the title, hand text to the camera manager's data callback
 * as if decoded, and read the next started screen. The three tests cover mode switches with flash,
 * focus time and help; QR routing; and the key check on codes.
 */
package com.priberio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixletra.lib.R;
import com.ixletra.lib.callback.CameraDataCallBack;
import com.ixletra.lib.camera.CameraManager;
import com.ixletra.lib.camera.CameraSettings;
import com.priberio.ScanRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanningActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ScanningActivity> controller;
    private ScanningActivity activity;

    @Before
    public void openScreen() {
        // the device plays the raw beep (150 ms)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        ScanRig.offerFullHdPreview();
        controller = Robolectric.buildActivity(ScanningActivity.class, new Intent(app, ScanningActivity.class)).setup();
        activity = controller.get();
        // Calling surfaceCreated on each registered callback is what opens the camera in this
        // screen.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @After
    public void closeCamera() {
        ScanRig.reset();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    /** What the camera's decoder hands on, as PreviewFrameCallBack does after the SDK's checks. */
    private void decoded(String text) {
        // The private mCameraDataCallBack is read by reflection and handleDecode is called
        // directly, skipping frames and decoding; idling the main looper then runs whatever the
        // screen posts.
        CameraDataCallBack callBack = ReflectionHelpers.getField(CameraManager.getInstance(), "mCameraDataCallBack");
        callBack.handleDecode(text);
        ShadowLooper.idleMainLooper();
    }

    private String nextScreen(String extra) {
        // Each call consumes the next started intent, so successive calls see successive launches.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getShortClassName() + " " + next.getStringExtra(extra);
    }

    @Test
    public void opensWithTheKeyToastAndSwitchesModesFlashFocusTimeAndHelp() {
        // On open, without a key, the screen toasts the SDK key error and starts in query mode.
        assertEquals(activity.getString(R.string.string_sdk_key_error), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.string_query), title());

        // Each mode button sets the types and the title: QR gives decodeType 1, check code gives
        // decodeType 0 with scanCodeType 1, and query gives scanCodeType 0.
        click(R.id.tbtn_qr_code);
        assertEquals(1, CameraSettings.decodeType);
        assertEquals(activity.getString(R.string.string_barcode_and_qrcode), title());
        assertTrue(((ToggleButton) activity.findViewById(R.id.tbtn_qr_code)).isChecked());
        click(R.id.tbtn_check_code);
        assertEquals(0, CameraSettings.decodeType);
        assertEquals(1, CameraSettings.scanCodeType);
        assertEquals(activity.getString(R.string.string_check_code), title());
        click(R.id.tbtn_query);
        assertEquals(0, CameraSettings.scanCodeType);
        assertEquals(activity.getString(R.string.string_query), title());

        click(R.id.rl_light_press);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ScanRig.camera().getParameters().getFlashMode());
        assertTrue(activity.findViewById(R.id.rl_light_press).isSelected());

        // progress p is 1 + p/10 seconds, and 0 means no wait between focus runs
        click(R.id.rl_focus_time_press);
        PopupWindow focusTime = shadowOf(app).getLatestPopupWindow();
        assertTrue(focusTime.isShowing());
        SeekBar bar = (SeekBar) focusTime.getContentView().findViewById(R.id.sb_focus_time);
        assertEquals(20, bar.getProgress());
        // From progress 20 one step left gives 19, so 1000 + 19 × 100 = 2900 ms; from progress 1 a
        // step left reaches 0, which gives 0 ms rather than 1000.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(2900, CameraSettings.currentFocusIntervalMs);
        bar.setProgress(1);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, CameraSettings.currentFocusIntervalMs);
        focusTime.dismiss();

        click(R.id.barcode_btn);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // back from help: no longer dimmed
        controller.pause().stop().start().resume();
        assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void decodedQrTextOpensTheWebPageOrTheQrResult() {
        // In QR mode a URL opens WebViewActivity with it as web_url, while other text opens
        // QrcodeResultActivity with it as qr_content.
        click(R.id.tbtn_qr_code);
        decoded("http://example.com/item?id=7");
        assertEquals("com.priberio.ui.WebViewActivity http://example.com/item?id=7", nextScreen("web_url"));

        // The screen is paused and resumed between the two decodes, as after coming back from the
        // first launched screen.
        controller.pause().resume();
        decoded("WIFI:S:home;T:WPA;P:secret;;");
        assertEquals("com.priberio.ui.QrcodeResultActivity WIFI:S:home;T:WPA;P:secret;;", nextScreen("qr_content"));
    }

    @Test
    public void codesEndBehindTheKeyCheckAndCheckCodesNeedTypeDigitZeroOrSix() {
        // Clears the toast from opening, so only the decode's own toast is seen.
        ShadowToast.reset();
        // In the default query mode both this 20-digit code and the 13-digit barcode below reach
        // the key check.
        decoded("12345678901234567890");
        assertEquals(activity.getString(R.string.string_priberio_sdk_key_error), ShadowToast.getTextOfLatestToast());
        // an ordinary 13-digit product barcode as well
        ShadowToast.reset();
        decoded("6901234567892");
        assertEquals(activity.getString(R.string.string_priberio_sdk_key_error), ShadowToast.getTextOfLatestToast());

        // In check-code mode the fifth digit decides: 12345678901234567890 has 5 there and gets no
        // toast, while 12346678901234567890 has 6 and reaches the key check.
        click(R.id.tbtn_check_code);
        ShadowToast.reset();
        decoded("12345678901234567890");
        assertNull(ShadowToast.getLatestToast());
        decoded("12346678901234567890");
        assertEquals(activity.getString(R.string.string_priberio_sdk_key_error), ShadowToast.getTextOfLatestToast());
    }
}
