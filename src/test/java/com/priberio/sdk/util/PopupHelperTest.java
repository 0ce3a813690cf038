package com.priberio.sdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixletra.lib.camera.CameraSettings;
import com.priberio.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupHelperTest {

    @After
    public void resetInterval() {
        CameraSettings.currentFocusIntervalMs = CameraSettings.defaultFocusIntervalMs;
    }

    @Test
    public void focusTimePopupStartsAtCurrentIntervalAndReportsDrags() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CameraSettings.currentFocusIntervalMs = 2500;
        final List<Integer> reported = new ArrayList<>();
        PopupWindow popup = PopupHelper.createFocusTimePopup(activity, reported::add);

        TextView label = (TextView) popup.getContentView().findViewById(R.id.tv_focus_time);
        SeekBar bar = (SeekBar) popup.getContentView().findViewById(R.id.sb_focus_time);
        assertEquals(15, bar.getProgress());
        assertEquals("2.5秒", label.getText().toString());
        assertEquals(List.of(), reported);

        // a user step to the right, as a drag would give
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int progress = bar.getProgress();
        assertEquals(List.of(progress), reported);
        assertEquals((1 + (float) (progress * 0.1)) + "秒", label.getText().toString());
    }

    @Test
    public void intervalAtOrBelowOneSecondClampsToZero() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CameraSettings.currentFocusIntervalMs = 800;
        PopupWindow popup = PopupHelper.createFocusTimePopup(activity, p -> { });
        SeekBar bar = (SeekBar) popup.getContentView().findViewById(R.id.sb_focus_time);
        assertEquals(0, bar.getProgress());
    }
}
