/*
 * Application class that stores itself in the static ctx when created and can report whether a
 * network is connected.
 */
package com.zaltaren.tst;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class App extends Application {

	public static App ctx;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so App.ctx is set by the time
		// screens run.
		ctx = this;
	}

	/* 是否联网 */
	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
