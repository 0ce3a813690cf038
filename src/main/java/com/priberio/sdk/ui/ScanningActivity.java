/*
 * Runs the code-scanning screen. The preview surface's callback opens and closes the camera
 * through CameraManager, and onPause and onResume close and reopen it around the same surface. A
 * looping scan-line animation runs while the camera is open. A Handler drives a repeating reminder
 * that shows a tip under the help button and a toast, then hides the tip two seconds later. A
 * focus-time popup applies the chosen autofocus interval to the camera and saves it. A listener
 * registered with ScanManager finishes the screen when a scan ends and CameraSettings.flagEnabled
 * is set.
 */
package com.priberio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.ixletra.lib.camera.CameraManager;
import com.ixletra.lib.camera.CameraSettings;
import com.priberio.sdk.CodeType;
import com.priberio.sdk.R;
import com.priberio.sdk.ScanManager;
import com.priberio.sdk.ScanType;
import com.priberio.sdk.util.PopupHelper;
import com.priberio.sdk.util.ToastManager;
import com.priberio.sdk.util.settings.FocusTimeManager;
import com.priberio.sdk.callback.FocusTimeListener;
import com.priberio.sdk.callback.ScanListener;

public class ScanningActivity extends Activity {
    private String TAG = ScanningActivity.class.getSimpleName();
    private ToggleButton backButton;
    private ToggleButton helpButton;
    private ToggleButton flashButton;
    private ToggleButton focusTimeButton;
    private RelativeLayout focusTimeLayout;
    private ImageView scanLine;
    private TranslateAnimation scanAnimation;
    private SurfaceView previewSurface;
    private PopupWindow focusTimePopup;
    private PopupWindow longTimePopup;
    private SurfaceHolder surfaceHolder = null;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reopens the camera itself only
     * while this is true, and otherwise leaves that to surfaceCreated.
     */
    private boolean hasSurface = false;
    /**
     * Delay in ms before the first reminder after a resume.
     */
    private long initialScanIntervalMs = 10000;
    /**
     * Interval used for every reminder after the first one.
     */
    private long maxScanIntervalMs = 30000;
    private long currentScanIntervalMs = initialScanIntervalMs;
    /**
     * Counts reminders shown so far; once it is above zero, handleMessage switches the reschedule
     * interval to maxScanIntervalMs.
     */
    private int focusChangeCount = 0;

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; all four
     * buttons share one click listener that branches on the view id.
     */
    private void initViews() {
        backButton = (ToggleButton) findViewById(R.id.tbt_back_btn);
        helpButton = (ToggleButton) findViewById(R.id.tbt_help_btn);
        flashButton = (ToggleButton) findViewById(R.id.tbt_flash_btn);
        focusTimeButton = (ToggleButton) findViewById(R.id.tbt_focus_time_btn);
        scanLine = (ImageView) findViewById(R.id.img_capture_scan_line);
        previewSurface = (SurfaceView) findViewById(R.id.sfv_capture_preview);
        focusTimeLayout = (RelativeLayout) findViewById(R.id.rl_focus_time_press);

        surfaceHolder = previewSurface.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置类型
        surfaceHolder.setKeepScreenOn(true);
        // With this callback registered, the first camera open happens in surfaceCreated rather
        // than in onResume.
        surfaceHolder.addCallback(surfaceCallback);

        backButton.setOnClickListener(clickListener);
        helpButton.setOnClickListener(clickListener);
        flashButton.setOnClickListener(clickListener);
        focusTimeButton.setOnClickListener(clickListener);
    }

    /**
     * The button's selected state mirrors the light: it is selected only on the openLight path,
     * and without a CameraManager instance it is just deselected.
     */
    private void setFlash(boolean isOpen) {
        if (CameraManager.getInstance() == null) {
            flashButton.setSelected(false);
            return;
        }
        if (isOpen && CameraManager.getInstance() != null) {
            CameraManager.getInstance().openLight();
            flashButton.setSelected(true);
        } else if (CameraManager.getInstance() != null) {
            CameraManager.getInstance().offLight();
            flashButton.setSelected(false);
        } else {
            flashButton.setSelected(false);
        }
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Keeps the holder and marks the surface present, so a later onResume can reopen the
            // camera on it after a pause.
            surfaceHolder = holder;
            hasSurface = true;
            CameraManager.getInstance().openDriver(holder);
            startScanAnimation();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared first so that an onResume arriving before a new surface does not open the
            // driver on a dead holder.
            hasSurface = false;
            if (CameraManager.getInstance() != null) {
                CameraManager.getInstance().destroy();
                stopScanAnimation();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tbt_flash_btn) {
                // The selected state, not the checked state, records whether the light is on, so
                // each click flips it.
                if (flashButton.isSelected()) {
                    setFlash(false);
                } else {
                    setFlash(true);
                }
            } else if (v.getId() == R.id.tbt_focus_time_btn) {
                // Selected means the popup is showing: it is set in toggleFocusTimePopup and
                // cleared by the popup's dismiss listener. In that case the click only unchecks
                // the button.
                if (focusTimeButton.isSelected()) {
                    focusTimeButton.setChecked(false);
                } else {
                    toggleFocusTimePopup();
                }
            } else if (v.getId() == R.id.tbt_back_btn) {
                ScanningActivity.this.finish();
            } else if (v.getId() == R.id.tbt_help_btn) {
                Intent intent = new Intent(ScanningActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Builds the animation only once. It moves the line vertically from half the parent height
     * above its start to half below, with no horizontal move, bouncing forever at constant speed.
     * It must run before startScanAnimation, which uses scanAnimation without a null check.
     */
    private void startScanLineAnimation() {
        if (scanAnimation == null) {
            scanAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT,
                    -0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
            scanLine.setVisibility(View.VISIBLE);
            scanAnimation.setDuration(getResources().getInteger(R.integer.san_ani_delay_duration));
            scanAnimation.setRepeatCount(Animation.INFINITE);
            scanAnimation.setRepeatMode(Animation.REVERSE);
            scanAnimation.setInterpolator(new LinearInterpolator());
        }
        scanLine.setAnimation(scanAnimation);
    }

    /**
     * Reattaches and restarts the animation built in onCreate; both surfaceCreated and onResume
     * call it.
     */
    private void startScanAnimation() {
        scanLine.setAnimation(scanAnimation);
        scanAnimation.startNow();
    }

    private void stopScanAnimation() {
        scanLine.clearAnimation();
    }

    /**
     * 销毁popWindow
     */
    private void dismissFocusTimePopup() {
        if (null != focusTimePopup) {
            focusTimePopup.dismiss();
        }
    }


    /**
     * Registered in onCreate and removed in onDestroy. finish is posted through runOnUiThread so
     * it runs on the UI thread whatever thread ScanManager calls from.
     */
    private ScanListener scanListener = new ScanListener() {
        @Override
        public void onScan(int requestCode, int resultCode, String data) {
            // 扫描结束：setFinishScanUI(true) 时自动 finish
            if (CameraSettings.flagEnabled) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
    };

    /**
     * 打开或关闭popWindow
     */
    private void toggleFocusTimePopup() {
        handler.removeMessages(R.id.rl_focus_time_press);
        // The popup and its listeners are built on the first toggle and reused afterwards.
        if (focusTimePopup == null) {
            focusTimePopup = PopupHelper.createFocusTimePopup(this, new FocusTimeListener() {
                @Override
                public void onFocusTimeChanged(int progress) {
                    // Maps slider progress to milliseconds. Progress 0 gives 0 ms; progress 5
                    // gives 1 + 0.5 = 1.5 s, which is 1500 ms.
                    float focusTime = 0;
                    if (progress > 0) {
                        focusTime = (float) (1 + progress * 0.1);
                    }
                    long time = (long) (focusTime * 1000);

                    // The same millisecond value is applied to the live camera and then stored as
                    // an int, so the saved setting matches what the camera uses.
                    CameraManager.getInstance().changeAutoFocusIntervalms(time);

                    FocusTimeManager.getInstance().saveFocusTime(ScanningActivity.this, (int) time);
                }
            });
            // Any dismissal, from the button or from the popup itself, clears the button's
            // selected state.
            focusTimePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    focusTimeButton.setSelected(false);
                }
            });
        }
        if (focusTimePopup.isShowing()) {
            focusTimePopup.dismiss();
        } else {
            PopupHelper.showFocusTimePopup(this, focusTimeLayout, focusTimePopup);
            focusTimeButton.setSelected(true);
        }
    }


    /**
     * Shows the tip under the help button, 5 px lower, and schedules it to be hidden after 2000
     * ms. A call while the tip is already showing still schedules another hide.
     */
    private void showLongTimeTip() {
        if (longTimePopup == null) {
            longTimePopup = PopupHelper.createLongTimeScanPopup(this);
        }
        if (!longTimePopup.isShowing()) {
            longTimePopup.showAsDropDown(helpButton, 0, 5);
        }
        handler.sendEmptyMessageDelayed(R.layout.long_time_scan_pop_layout, 2000);
    }

    private void hideLongTimeTip() {
        if (longTimePopup != null) {
            longTimePopup.dismiss();
        }
    }

    /**
     * Handles two message kinds: the repeating reminder, keyed by the tip image id, and the
     * tip-hide message, keyed by the tip layout id.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.img_long_time_scan_hit) {
                // Trace: the first reminder fires 10000 ms after resume with the count at 0, so it
                // reschedules at 10000 ms. The second sees a count of 1, raises the interval to
                // 30000 ms, and every later one repeats at 30000 ms. The raised interval survives
                // pause and resume.
                if (focusChangeCount > 0) {
                    currentScanIntervalMs = maxScanIntervalMs;
                }
                showLongTimeTip();
                ToastManager.getInstance().showToast(ScanningActivity.this, getString(R.string.string_change_focus_time));
                focusChangeCount++;
                handler.sendEmptyMessageDelayed(R.id.img_long_time_scan_hit, currentScanIntervalMs);

            } else if (msg.what == R.layout.long_time_scan_pop_layout) {
                hideLongTimeTip();
            }
        }
    };

    /**
     * The layout and views must exist before startScanLineAnimation builds the animation that the
     * surface callback later starts. The code and scan types are set on ScanManager before the
     * listener is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qr_scan);
        initViews();
        startScanLineAnimation();
        if (ScanManager.getInstance() != null) {
            ScanManager.getInstance().setCodeType(CodeType.PRIBERIO_CODE.value);
            ScanManager.getInstance().setScanType(ScanType.CHECK_CODE.value);
        }
        ScanManager.getInstance().registerScanListener(scanListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Unregisters the scan listener and dismisses both popups so no window is left attached to the
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScanManager.getInstance().unRegisterScanListener(scanListener);
        dismissFocusTimePopup();
        hideLongTimeTip();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Turns the light off before closing the driver and stops the animation. It also cancels the
     * pending reminder so it cannot fire while paused; the tip is hidden directly rather than
     * through its pending message.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (CameraManager.getInstance() != null) {
            setFlash(false);
            CameraManager.getInstance().closeDriver();
            stopScanAnimation();
        }
        // The button is deselected even when there is no CameraManager instance.
        flashButton.setSelected(false);
        dismissFocusTimePopup();
        hideLongTimeTip();
        handler.removeMessages(R.id.img_long_time_scan_hit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // surfaceHolder is assigned in initViews, so in practice this check depends on the
        // CameraManager instance.
        if (CameraManager.getInstance() != null && surfaceHolder != null) {
            // Before surfaceCreated there is no surface yet; the camera opens there.
            if (hasSurface) {
                CameraManager.getInstance().openDriver(surfaceHolder);
            }
            startScanAnimation();
            // Restarts the reminder countdown at the current interval each time the screen
            // resumes.
            handler.sendEmptyMessageDelayed(R.id.img_long_time_scan_hit, currentScanIntervalMs);
        }
    }
}
