/*
 * Converts milliseconds to seconds truncated to one decimal: 1299 ms becomes 12 tenths, then 1.2.
 */
package com.priberio.sdk.util;

public class TimeUtils {
    // 转成秒,保留一位小数
    public static float toSeconds(long millisecond) {
        long second = millisecond / 100;
        return second / 10f;
    }
}
