/*
 * Stores the chosen autofocus interval in milliseconds through PreferenceUtils, under Settings'
 * cameraAutoFocusTimeKey; the single instance is created lazily by the holder class.
 */
package com.priberio.sdk.util.settings;

import android.content.Context;

import com.priberio.sdk.util.PreferenceUtils;

public class FocusTimeManager {
    private FocusTimeManager() {
    }

    private static class FocusTimeHolder {

        public static FocusTimeManager instance = new FocusTimeManager();
    }

    public static FocusTimeManager getInstance() {
        return FocusTimeHolder.instance;
    }

    public void saveFocusTime(Context context, int focusTime) {
        PreferenceUtils.put(context, Settings.getInstance().cameraAutoFocusTimeKey, focusTime);
    }
}
