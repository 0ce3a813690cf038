/*
 * Keeps two non-final static URI strings, one for the version-check query and one for the APK
 * download.
 */
package com.zaltaren.bean;

// URI信息
public class URIbase {
    public static String uri_updateversion = "https://203.0.113.10/tstapp/tstaction.php?act=version&os=android";// 更新检测
    public static String uri_download = "https://downloads.example/apk/TST_App_1.2.1524.apk";// 下载新版本
}
