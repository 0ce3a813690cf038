/*
 * Runs the two server exchanges on the shared eight-thread pool and reports through ResultCallback
 * on that worker thread. verify parses the code field of the check reply and then calls onCode.
 * submitScan builds the scan JSON from the code, the key and the device and location values cached
 * in CameraSettings. It then passes the reply's fields to onResult in a Bundle.
 */
package com.priberio.sdk.net;

import android.os.Bundle;

import com.ixletra.lib.camera.CameraSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {
    private static final String TAG = ServerApi.class.getSimpleName();

    public static void verify(final String packageName, final String priberioKey, final ResultCallback callback) {
        ExecutorHolder.getInstance().getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String code = null;
                // 获得结果
                String result = HttpClient2.checkSdk(packageName, priberioKey);
                if (result != null && result.length() != 0) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Example: a reply of {"code":"0"} gives onCode("0"); a reply without
                        // code, or with code null, gives onCode(null).
                        if (!json.isNull("code")) {
                            code = json.getString("code");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // After a parse failure, onError fires and then onCode(null) as well, so
                        // the callback sees both.
                        callback.onError(e);
                    }
                }
                callback.onCode(code);
            }
        });

    }

    public static void submitScan(final String code, final String priberioKey, final ResultCallback callback) {
        // Null input returns without calling the callback at all.
        if (code == null || priberioKey == null) {
            return;
        }
        ExecutorHolder.getInstance().getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                try {
                    // 组装json字符串
                    JSONObject postScan = new JSONObject();
                    postScan.put("code", code);
                    postScan.put("suntechkey", priberioKey);
                    postScan.put("lon", CameraSettings.latitude);
                    postScan.put("lat", CameraSettings.longitude);
                    postScan.put("model", CameraSettings.cachedTextOne);
                    postScan.put("imei", CameraSettings.cachedTextTwo);
                    postScan.put("userid", "-1");
                    // The timestamp is sent as a decimal string of epoch milliseconds.
                    postScan.put("timestamp", System.currentTimeMillis() + "");
                    postScan.put("scantype", CameraSettings.scanCodeType);

                    // 获得结果
                    String result = HttpClient2.postScan(postScan.toString());
                    if (result != null && result.length() != 0) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            if (!resultJson.isNull("code")) {
                                // Each field is copied only when present and non-null, so absent
                                // keys are simply missing from the Bundle.
                                bundle.putSerializable("code", resultJson.getString("code"));
                            }
                            if (!resultJson.isNull("msg")) {
                                bundle.putSerializable("msg", resultJson.getString("msg"));
                            }
                            if (!resultJson.isNull("erpip")) {
                                bundle.putSerializable("erpip", resultJson.getString("erpip"));
                            }
                            if (!resultJson.isNull("point")) {
                                bundle.putSerializable("point", resultJson.getString("point"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply still reaches onResult, with whichever fields were
                            // copied before the failure.
                            e.printStackTrace();
                        }
                    } else {
                        // An empty or failed request produces a Bundle that holds only code "0".
                        bundle.putSerializable("code", "0");
                    }
                    callback.onResult(bundle);
                } catch (Exception e) {
                    // Failures while building the JSON, or thrown by onResult itself, are only
                    // printed; onError is not called.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Not every method fires for every call: verify uses onCode and onError, and submitScan uses
     * onResult.
     */
    public interface ResultCallback {
        void onResult(Bundle result);

        void onError(Exception e);

        void onCode(String code);
    }

}
