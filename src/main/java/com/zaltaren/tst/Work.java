/*
 * Prepares storage, the WeChat API and the Tencent IM SDK, then runs MainRunnable on one
 * background thread held in Common.mainwork. start() needs Common.context to be set. It creates
 * the external documents directory, initializes the SDK, attaches the four listeners kept in
 * static fields, clears command_exit and starts the thread unless one is alive. GetReadyForCurUser
 * derives the per-user database path that the send callbacks pass to DBOpenHelper.
 */
package com.zaltaren.tst;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.tencent.TIMConnListener;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMMessageListener;
import com.tencent.TIMRefreshListener;
import com.tencent.TIMUserStatusListener;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltaren.db.H5dbcaozuo;

import java.io.File;

public class Work {
    /**
     * The same MainRunnable instance is run by every thread that start() creates.
     */
    static Runnable runnable_mainwork = new MainRunnable();

    public static void uploadIdcard(String desc, String uuid) {
        StoreHelper storeHelper = new StoreHelper(GuideActivity.guideActivity);
        Log.i("TAG===", "uploadidcard---->" + storeHelper.getInteger("uploadidcard"));
        // The screen opens only if the stored flag is exactly 1 and desc is SYSTEM_CAMERA; with
        // the constant first, a null desc simply gives false.
        if (storeHelper.getInteger("uploadidcard") == 1 && "SYSTEM_CAMERA".equals(desc)) {
            Intent intent = new Intent(GuideActivity.guideActivity, UploadIdcardActivity.class);
            intent.putExtra("uuid", uuid);
            GuideActivity.guideActivity.startActivity(intent);
        }
    }
    public static void GetReadyForCurUser(){
        // For user ID u this yields basePath/<GetMD5OfUserID(u)>/DB/dataBaseFileName; start() sets
        // basePath, and if it has not run yet the path begins with the text null.
        Common.md5OfCurUser = Functions.GetMD5OfUserID(Command.userName);
        Common.selfPath = Common.basePath+"/"+Common.md5OfCurUser;
        Common.dataBaseDir = Common.selfPath+"/"+"DB";
        Common.dataBasePath = Common.dataBaseDir + "/" + Common.dataBaseFileName;

        File file_dataBaseDir = new File(Common.dataBaseDir);
        if (!file_dataBaseDir.exists()) {
            file_dataBaseDir.mkdirs();
        }
    }

	public static void start()
	{
        File dir_ext_doc = Common.context.getExternalFilesDir(Common.MYDEFINE_ENV_DIR_DOC);
        // getExternalFilesDir returns null when shared storage is unavailable, and the exists()
        // call then throws.
        if (!dir_ext_doc.exists()) {
            dir_ext_doc.mkdirs();
        }
        Common.basePath = dir_ext_doc.getAbsolutePath();
        Common.exStorage = Environment.getExternalStorageDirectory().getPath();

        Functions.MakeASoleNumberForAppIfNotExistInDB();

        Common.wxapi = WXAPIFactory.createWXAPI(Common.context, "YOUR_WX_APP_ID");
        Common.wxapi.registerApp("YOUR_WX_APP_ID");

		TIMManager.getInstance().init(Common.context);
        String timVersion = TIMManager.getInstance().getVersion();
        Log.i("tst-debug", "云通信版本:" + timVersion);

        TIMManager.getInstance().setLogLevel( TIMLogLevel.DEBUG);
        String timlogPath = TIMManager.getInstance().getLogPath();
        Log.i("tst-debug", "TIMLogPath = " + timlogPath);

		TIMManager.getInstance().disableRecentContact();

		TIMManager.getInstance().setRefreshLiistener(tim_refresh_listener);
		TIMManager.getInstance().addMessageListener(tim_msg_listener);
		TIMManager.getInstance().setUserStatusListener(tim_userstatus_listener);
		TIMManager.getInstance().setConnectionListener(tim_conn_listener);

		Common.command_exit = false;
		// A thread is created only when none exists or the last one has ended, so repeated start()
		// calls run a single worker; command_exit is cleared first so a new worker is not told to
		// stop.
		if (Common.mainwork == null || !Common.mainwork.isAlive()) {
			Common.mainwork = new Thread(runnable_mainwork);
			Common.mainwork.start();
			Log.i("tst-debug", "主线程启动");
		}
	}

    /**
     * Only signals the worker through command_exit. Dropping the reference means the next start()
     * creates a new thread even if the old one is still finishing; the old one then ends at its next
     * pass, as it is no longer Common.mainwork.
     */
    public static void stop()
    {
		Common.command_exit = true;
		Common.mainwork = null;
    }

	private static TIMMessageListener tim_msg_listener = new MessageListener();
	private static TIMUserStatusListener tim_userstatus_listener = new TIMUserStatusListener() {
		@Override
		public void onForceOffline() {
            Log.i("tst-debug", "签名无效，在其他设备登录。需要重新签名认证");
            H5dbcaozuo h5dbcz = new H5dbcaozuo();
            h5dbcz.deleteUserSig(Command.userName);
            h5dbcz.deleteu(Command.userName);
            Command.userName = null;
            Command.password = null;
            Common.my_ID = null;
            Common.userSig = null;
            Command.kicked = true;
		}

		@Override
		public void onUserSigExpired() {
            Log.i("tst-debug", "签名无效，已经过期。");
            H5dbcaozuo h5dbcz = new H5dbcaozuo();
            h5dbcz.deleteUserSig(Command.userName);
		}
	};

	/**
	 * Connection events are only logged; the disconnect code and description are ignored.
	 */
	private static TIMConnListener tim_conn_listener = new TIMConnListener() {
		@Override
		public void onConnected() {
			Log.i("tst-debug", "腾讯SDK 连接成功");
		}

		@Override
		public void onDisconnected(int code, String desc) {
			Log.i("tst-debug", "腾讯SDK 连接断开");
		}

		@Override
		public void onWifiNeedAuth(String name) {
			Log.i("tst-debug", "腾讯SDK onWifiNeedAuth");
		}
	};

	private static TIMRefreshListener tim_refresh_listener = new RefreshListener();
}
