/*
 * Builds the two popups used by the scanning screen and places the focus-time popup on screen. The
 * focus-time popup holds a seek bar whose progress p stands for 1 + 0.1·p seconds. It starts from
 * the camera's current autofocus interval and reports each user move to a FocusTimeListener, which
 * converts progress to milliseconds.
 */
package com.priberio.sdk.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixletra.lib.camera.CameraSettings;
import com.priberio.sdk.R;
import com.priberio.sdk.callback.FocusTimeListener;

public class PopupHelper {

    /**
     * Wrap-content tip popup; focus is switched off after construction, and outside touches are
     * allowed.
     */
    public static PopupWindow createLongTimeScanPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.long_time_scan_pop_layout, null);
        PopupWindow longTimeScanPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        longTimeScanPopup.setOutsideTouchable(true);
        longTimeScanPopup.setFocusable(false);
        longTimeScanPopup.setBackgroundDrawable(new BitmapDrawable());
        return longTimeScanPopup;
    }


    public static PopupWindow createFocusTimePopup(final Context context, final FocusTimeListener listener) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.focus_time_bar_view, null);
        contentView.measure(0,0);
        final TextView timeText = (TextView) contentView.findViewById(R.id.tv_focus_time);
        final SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.sb_focus_time);
        float time = TimeUtils.toSeconds(CameraSettings.currentFocusIntervalMs);
        // Inverse of the slider mapping: 2500 ms gives 2.5 s and step round(1.5·10) = 15.
        // Intervals of 1 s or less give a step of 0 or below, which is clamped to 0.
        int step = Math.round((time - 1)*10);

        timeText.setText(String.format(context.getString(R.string.string_how_much_second),"" + time));
        if (step > 0) {
            seekBar.setProgress(step);
        } else {
            seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label and notify the listener; the initial progress
                // above is set before the listener is attached.
                if (fromUser) {
                    timeText.setText(String.format(context.getString(R.string.string_how_much_second),""  + (1 + (float)(progress * 0.1))));
                    listener.onFocusTimeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Focusable popup that ignores outside touches.
        PopupWindow focusTimePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        focusTimePopup.setOutsideTouchable(false);
        focusTimePopup.setFocusable(true);
        focusTimePopup.setBackgroundDrawable(new BitmapDrawable());

        return focusTimePopup;
    }

    public static void showFocusTimePopup(Context context, View attachView, PopupWindow popupWindow) {
        int[] btnAtLocation = new int[2];
        attachView.getLocationOnScreen(btnAtLocation);
        // Uses top gravity with a y offset equal to the anchor's screen y minus the background
        // height, so the popup sits just above the anchor. For example, an anchor at y 1600 with a
        // height of 300 gives y 1300.
        popupWindow.showAtLocation(attachView, Gravity.TOP, 0, btnAtLocation[1] - (int) context.getResources().getDimension(R.dimen.focus_time_background_height));
    }
}
