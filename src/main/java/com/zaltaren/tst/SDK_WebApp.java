/*
 * Hosts an embedded web app through EntryProxy in WEBAPP mode and forwards lifecycle, menu, key,
 * configuration and activity-result events to it. Each key handler lets the runtime answer first
 * and falls back to the default Activity handling. Alongside the runtime it registers a
 * ScanManager listener that opens WebPageResultOfScanning on a good scan. onStart passes the last
 * known location to ScanManager and starts Work, and onDestroy undoes all of this. The static
 * context field holds the latest instance so uploadIdcardActivity can start activities from static
 * code.
 */
package com.zaltaren.tst;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberio.sdk.ScanManager;
import com.priberio.sdk.callback.ScanListener;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.List;

@SuppressLint("HandlerLeak")
public class SDK_WebApp extends Activity {

	/**
	 * Created in onCreate; every later callback except onConfigurationChanged dereferences it
	 * without a null check, so they rely on onCreate having run.
	 */
	EntryProxy mEntryProxy = null;
	boolean doHardAcc = true;

	/**
	 * Reassigned to each new instance in onCreate, so it refers to the most recently created
	 * activity.
	 */
	public static SDK_WebApp context;

	/**
	 * Both views belong to Command.notificationDialog and are replaced each time initDialog builds
	 * a new dialog.
	 */
	static TextView txtContent;
	static LinearLayout llNotification;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is stored so Common does not hold on to this activity.
		Common.context = getApplicationContext();
		context = this;
		// Window features must be requested before any content view is set, which happens just
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (mEntryProxy == null) {
			FrameLayout layout = new FrameLayout(this);
			// The listener is given the layout before the layout becomes the content view, so the
			// runtime can place its views in it.
			WebappModeListener modeListener = new WebappModeListener(this,
					layout);
			mEntryProxy = EntryProxy.init(this, modeListener);
			mEntryProxy.onCreate(this, savedInstanceState,
					SDK.IntegratedMode.WEBAPP, null);
			setContentView(layout);
		}
		initDialog();
		// The same field instance is unregistered in onDestroy, so registration and removal always
		// pair.
		ScanManager.getInstance().registerScanListener(scanListener);
	}

	/**
	 * Builds the shared notification dialog at full width, anchored to the top. It is dismissed by
	 * touching outside it or by tapping the panel.
	 */
	public void initDialog() {
		Command.notificationDialog = new Dialog(this);
		Command.notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Command.notificationDialog.setContentView(R.layout.pop_notification);
		Command.notificationDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Command.notificationDialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		Command.notificationDialog.setCanceledOnTouchOutside(true);
		txtContent = (TextView) Command.notificationDialog.findViewById(R.id.txt_tstNotification);
		txtContent.setText("有人@我");

		llNotification = (LinearLayout) Command.notificationDialog.findViewById(R.id.ll_notification);

		ColorDrawable dw = new ColorDrawable(0x30000000);
		llNotification.setBackgroundDrawable(dw);

		llNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Command.notificationDialog.dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		LocationManager locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
		// Only cached fixes from enabled providers are read; no new location request is made, so
		// the first non-null cached fix wins even if it is old.
		List<String> providers = locationManager.getProviders(true);
		Location location = null;
		for (String locationProvider : providers) {
			location = locationManager.getLastKnownLocation(locationProvider);
			if (location != null) {
				break;
			}
		}

		// Default coordinates, used when no provider has a cached fix.
		double latitude = 22.569104;
		double longitude = 114.062972;
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		// Longitude is passed before latitude.
		ScanManager.getInstance().setLocation(longitude, latitude);
		// onStart runs on every return to the foreground, so Work.start can be called several
		// times before the single Work.stop in onDestroy.
		Work.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mEntryProxy
				.onActivityExecute(this,
						ISysEventListener.SysEventType.onCreateOptionMenu, menu);
	}

	@Override
	public void onPause() {
		super.onPause();
		mEntryProxy.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mEntryProxy.onResume(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent whose flags equal exactly this value is kept from the runtime; any other
		// combination is forwarded.
		if (intent.getFlags() != 0x10600000) {
			mEntryProxy.onNewIntent(this, intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown runs before super.onDestroy: the runtime stops, the scan listener is removed,
		// Work stops and the Command cache is cleared.
		mEntryProxy.onStop(this);
		ScanManager.getInstance().unRegisterScanListener(scanListener);
		Work.stop();
		Command.CleanCash();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the runtime reports the key as consumed, the default Activity handling is skipped.
		boolean _ret = mEntryProxy.onActivityExecute(this,
				ISysEventListener.SysEventType.onKeyDown, new Object[] { keyCode, event});
		if(!_ret){
			_ret = super.onKeyDown(keyCode, event);
		}
		return _ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean _ret = mEntryProxy.onActivityExecute(this,
				ISysEventListener.SysEventType.onKeyUp, new Object[] { keyCode,
				event });
		if(!_ret){
			_ret = super.onKeyUp(keyCode, event);
		}
		return _ret;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean _ret = mEntryProxy.onActivityExecute(this,
				ISysEventListener.SysEventType.onKeyLongPress, new Object[] { keyCode,
				event });
		if(!_ret){
			_ret = super.onKeyLongPress(keyCode,
					event);
		}
		return _ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// The orientation is read from the current resources rather than from newConfig; any
			// exception, including one from super, is logged and swallowed.
			int temp = this.getResources().getConfiguration().orientation;
			if (null != mEntryProxy) {
				mEntryProxy.onConfigurationChanged(this, temp);
			}
			super.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("TAG===", "requestCode------》" + requestCode);
		// This request code is only logged; every other result goes to the runtime as
		// {requestCode, resultCode, data}.
		if (requestCode == 101010) {
			Log.i("TAG===", "apk下载完成还未安装");
		} else {
			mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult,
					new Object[] { requestCode, resultCode, data });
		}
	}

	/**
	 * There are three outcomes. The error marker string stops scanning, a non-empty result stops
	 * scanning and opens the result page with the data, and null or an empty string restarts
	 * scanning.
	 */
	private ScanListener scanListener = new ScanListener() {
		public void onScan(int barcodeType, int modelType, String data) {
			if (data != null && data.equals("priberio_key_error")) {
				Log.i("tst-debug", "扫码出错:" + data);
				ScanManager.getInstance().stopScan();
			} else if (data != null && !data.equals("")) {
				//扫码成功,停止扫码并打开扫描结果页
				ScanManager.getInstance().stopScan();
				Log.i("tst-debug", "扫描结果:" + data);
				Intent intent = new Intent();
				intent.setClass(SDK_WebApp.this, WebPageResultOfScanning.class);
				intent.putExtra("data", data);
				startActivity(intent);
			} else {
				//相机有获取数据,但是是无效的,必须继续扫
				ScanManager.getInstance().startScan();
			}
		}
	};

	/**
	 * Uses the static context, so an SDK_WebApp must have been created first because the field
	 * starts out null.
	 */
	public static void uploadIdcardActivity(String uuid) {
		Log.i("TAG=====","SDK_UUID---->"+uuid);
		Intent intent = new Intent();
		intent.setClass(context,UploadIdcardActivity.class);
		intent.putExtra("uuid", uuid);
		context.startActivity(intent);
	}
}
