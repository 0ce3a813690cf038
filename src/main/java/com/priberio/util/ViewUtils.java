/*
 * Builds popup windows for a camera screen and places them above an anchor view. The focus popup
 * maps seek bar progress to an autofocus interval in seconds. It starts from the current camera
 * setting and reports the raw progress to an IntegerCallback only on user drags. The tip popup
 * shows a text and reports the confirm button's id when clicked. showPopUp positions either popup
 * vertically from the anchor's on-screen top.
 */
package com.priberio.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixletra.lib.R;
import com.ixletra.lib.camera.CameraSettings;
import com.priberio.callback.IntegerCallback;
import com.priberio.sdk.util.TimeUtils;

public class ViewUtils {

    /**
     * Builds a popup for choosing the autofocus interval, starting from the current value in
     * CameraSettings.currentFocusIntervalMs.
     */
    public static PopupWindow getFocusTimeBarView(Context context, IntegerCallback callBack) {
        View view = LayoutInflater.from(context).inflate(R.layout.focus_time_bar_view, null);
        // Measuring with unspecified specs gives the inflated view a measured size before the
        // popup is shown.
        view.measure(0, 0);

        final TextView tv_focus_time = view.findViewById(R.id.tv_focus_time);
        SeekBar sb_focus_time = view.findViewById(R.id.sb_focus_time);
        // Seconds map to progress in tenths above one second, so 2.5 s gives progress 15.
        float currentTime = TimeUtils.toSeconds(CameraSettings.currentFocusIntervalMs);
        //（当前值-1）*10 即为进度
        int currentProgress = Math.round((currentTime - 1) * 10);

        tv_focus_time.setText(String.format(context.getString(R.string.string_how_much_second), currentTime + ""));


        // Intervals under one second would give negative progress, so they are clamped to 0, which
        // the bar shows as 1 s.
        if (currentProgress > 0) {
            sb_focus_time.setProgress(currentProgress);
        } else {
            sb_focus_time.setProgress(0);
        }


        sb_focus_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //fromUser判断是否是用户拖动
                if (fromUser) {
                    // This inverts the mapping: progress 15 gives 2.5 s. The callback receives the
                    // progress, not seconds, so callers must convert it themselves.
                    float result = (float) (progress * 0.1) + 1;
                    tv_focus_time.setText(String.format(context.getString(R.string.string_how_much_second), result + ""));
                    callBack.select(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
        PopupWindow pd = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pd.setOutsideTouchable(false);
        pd.setFocusable(true);
        // A non-null background, even an empty BitmapDrawable, lets a focusable popup be dismissed
        // with the back key on older Android versions.
        pd.setBackgroundDrawable(new BitmapDrawable());
        return pd;
    }

    public static PopupWindow oneTextOneButtonView(Context context, String text, IntegerCallback callBack) {
        View view = LayoutInflater.from(context).inflate(R.layout.text_button_view, null);

        TextView tv_tip = view.findViewById(R.id.tv_tip);
        Button btn_confirm = view.findViewById(R.id.btn_confirm);
        tv_tip.setText(text);

        View.OnClickListener onListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button uses this listener, so the id passed on is the confirm
                // button's id.
                callBack.select(v.getId());
            }
        };

        btn_confirm.setOnClickListener(onListener);

        PopupWindow pd = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pd.setOutsideTouchable(false);
        pd.setFocusable(true);
        pd.setBackgroundDrawable(new BitmapDrawable());
        return pd;
    }

    public static void showPopUp(Context mContex, View view, PopupWindow popupWindow) {


        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // The y offset is measured from the top, so an anchor at 800 px with a 200 px dimension
        // gives 600. The popup therefore sits that height above the anchor, and the cast drops any
        // fractional pixel.
        popupWindow.showAtLocation(view, Gravity.TOP, 0,
                location[1] - (int) mContex.getResources().getDimension(R.dimen.focus_time_background_height));
    }
}
