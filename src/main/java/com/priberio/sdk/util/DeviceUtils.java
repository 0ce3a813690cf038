/*
 * Returns the device identifier from the context's "phone" telephony service, or an empty string
 * when the context is null.
 */
package com.priberio.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    public static String getDeviceId2(Context context) {
        if (context != null) {
            return ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        }
        return "";
    }
}
