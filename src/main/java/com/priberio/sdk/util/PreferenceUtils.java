package com.priberio.sdk.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {
    /**
     * Saves the value in the app's default shared preferences.
     */
    public static void put(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
