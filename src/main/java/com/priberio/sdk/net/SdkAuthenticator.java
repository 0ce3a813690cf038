/*
 * Connects the host app's configuration to the server. initSdk reads the API key from the app's
 * manifest meta-data, caches it in CameraSettings and verifies it asynchronously, setting
 * SDKManager.bool from the reply. submitCode later sends a decoded code with that cached key and
 * hands the server's answer to the ScanManager listeners. initSdk must therefore run first;
 * otherwise the cached key is null and ServerApi.submitScan drops the submission without any
 * callback.
 */
package com.priberio.sdk.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ixletra.lib.camera.CameraSettings;
import com.priberio.sdk.SDKManager;
import com.priberio.sdk.ScanManager;

public class SdkAuthenticator {
    private static final String TAG = SdkAuthenticator.class.getSimpleName();

    public static void initSdk(Context context) {
        try {
            String packageName = context.getPackageName();
            String priberioKey = null;
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                priberioKey = metaData.getString("com.priberio.lbsapi.API_KEY");
                // The key is cached before the empty check below, so submitCode uses it even when
                // verification is never started.
                CameraSettings.cachedTextThree = priberioKey;
            }
            // A missing or empty key skips verification, and SDKManager.bool keeps whatever value
            // it already had.
            if (priberioKey == null || priberioKey.length() == 0) {
                Log.e("", "授权码没有配置.");
                return;
            }
            ServerApi.verify(packageName.trim(), priberioKey.trim(), new ServerApi.ResultCallback() {
                @Override
                public void onResult(Bundle result) {

                }

                @Override
                public void onError(Exception e) {
                    // These callbacks run on a pool thread, so SDKManager.bool is written from
                    // there.
                    SDKManager.bool = false;
                    Log.e("", "sdk 验证失败");
                }

                @Override
                public void onCode(String code) {
                    // Only the string "0" counts as verified; a null code from an empty or
                    // unparsable reply sets false.
                    if (code != null && code.equals("0")) {
                        SDKManager.bool = true;
                    } else {
                        SDKManager.bool = false;
                    }
                }
            });


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void submitCode(String code) {
        if (code != null && code.length() != 0) {
            // The key comes from the cache filled by initSdk; submitScan returns silently if it is
            // null.
            ServerApi.submitScan(code.trim(), CameraSettings.cachedTextThree, new ServerApi.ResultCallback() {
                @Override
                public void onResult(Bundle bundle) {
                    // Scanning is stopped before the listeners run, so a listener that wants more
                    // scans must call startScan again.
                    ScanManager.getInstance().stopScan();
                    // erpip is null when the reply lacked it or was empty, and listeners then
                    // receive a null value.
                    String erpIp = (String) bundle.get("erpip");
                    ScanManager.getInstance().fireListeners(CameraSettings.decodeType, CameraSettings.scanCodeType, erpIp);
                }

                @Override
                public void onError(Exception e) {
                    ScanManager.getInstance().stopScan();
                    Log.e("", e.getMessage());
                    // The exception message is passed where a result value normally goes, so
                    // listeners cannot tell the two apart by type.
                    ScanManager.getInstance().fireListeners(CameraSettings.decodeType, CameraSettings.scanCodeType, e.getMessage());
                }

                @Override
                public void onCode(String code) {

                }
            });
        }
    }
}
