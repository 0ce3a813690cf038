/*
 * Wraps the app's default SharedPreferences; getInteger returns the stored int, or 0 when the key
 * is missing.
 */
package com.zaltaren.tst;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/* 应用的 SharedPreferences */
public class StoreHelper {

	private SharedPreferences preferences;

	public StoreHelper(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public int getInteger(String key) {
		return preferences.getInt(key, 0);
	}
}
