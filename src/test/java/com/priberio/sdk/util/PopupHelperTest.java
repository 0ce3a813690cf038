/*
 * Checks that the focus-time popup shows seekbar progress 0 when the shared interval is at or
 * below one second, then restores that interval.
 */
package com.priberio.sdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ixletra.lib.camera.CameraSettings;
import com.priberio.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupHelperTest {

    @After
    public void resetInterval() {
        CameraSettings.currentFocusIntervalMs = CameraSettings.defaultFocusIntervalMs;
    }

    @Test
    public void intervalAtOrBelowOneSecondClampsToZero() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // 800 ms lies under the one-second offset: (800 - 1000) / 100 would be -2, and the bar
        // shows 0.
        CameraSettings.currentFocusIntervalMs = 800;
        PopupWindow popup = PopupHelper.createFocusTimePopup(activity, p -> { });
        SeekBar bar = (SeekBar) popup.getContentView().findViewById(R.id.sb_focus_time);
        assertEquals(0, bar.getProgress());
    }
}
