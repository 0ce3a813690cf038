/*
 * Provides one shared manager that shows a short toast after cancelling every toast it showed
 * before, so a new message replaces the old one instead of queuing behind it. The constructor
 * itself stores the static instance and a fresh list, and getInstance relies on that when it
 * creates the manager lazily.
 */
package com.priberio.sdk.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;

public class ToastManager {
	private static ToastManager instance = null;
	private Toast currentToast = null;
	private static ArrayList<Toast> toasts = null;

	public ToastManager() {
		toasts = new ArrayList<Toast>();
		instance = this;
	}

	public static ToastManager getInstance() {
		if (instance == null) {
			new ToastManager();
		}
		return instance;
	}

	/**
	 * Cancels and forgets every tracked toast; it does nothing when none have been shown.
	 */
	private void cancelAll() {
		if (null != toasts && toasts.size() > 0) {
			for (int i = 0; i < toasts.size(); i++) {
				Toast t = toasts.get(i);
				if (null != t) {
					t.cancel();
				}
			}
			toasts.clear();
		}
	}

	public void showToast(Context context, String content) {
		cancelAll();
		currentToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		currentToast.setGravity(Gravity.BOTTOM, 0, 0);
		currentToast.setText(content);
		currentToast.show();
		toasts.add(currentToast);
	}

	/**
	 * As showToast, but in the centre of the screen.
	 */
	public void showToastOnCenter(Context context, String content) {
		cancelAll();
		currentToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		currentToast.setGravity(Gravity.CENTER, 0, 0);
		currentToast.setText(content);
		currentToast.show();
		toasts.add(currentToast);
	}
}
