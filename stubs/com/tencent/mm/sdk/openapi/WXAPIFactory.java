// Stand-in for the WeChat sign-in and sharing SDK (com.tencent.mm.sdk.openapi): hands requests to the WeChat app
// (package com.tencent.mm) only when the package manager has it; here it is not installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
    static final String WECHAT = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @Override
            public boolean registerApp(String id) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                registered = id;
                return true;
            }

            /** Hands the request to the WeChat app; nothing is sent when it is absent or the app is not registered. */
            @Override
            public boolean sendReq(BaseReq req) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(WECHAT);
                if (registered == null || launch == null) {
                    return false;
                }
                launch.putExtra("appId", registered);
                launch.putExtra("transaction", req.transaction);
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
                return true;
            }
        };
    }
}
