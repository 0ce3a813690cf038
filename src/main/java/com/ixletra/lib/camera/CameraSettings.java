/*
 * Holds process-wide scan state as mutable static fields. CameraManager and the auto-focus
 * callback write them, and CameraConfigManager and PreviewFrameCallBack read them, including from
 * the decode thread, without synchronization.
 */
package com.ixletra.lib.camera;

import android.os.Environment;

import java.io.File;

public class CameraSettings {
	public static int autoFocusMode = 0;
	public static int lightMode = 0;
	
	public static int previewWidth = 720;
	public static int previewWidthAlt = 720;
	public static int previewHeight = 960;
	public static int previewHeightAlt = 960;
	public static int maxWidth = 1920;
	public static int maxHeight = 1280;
	public static int frameSize = 600;

	public static long defaultFocusIntervalMs = 3000L;
	public static long focusIntervalMs = 3000L;
	public static long currentFocusIntervalMs = defaultFocusIntervalMs;
	public static long previewIntervalMs = 100;
	
	public static int defaultZoom = 170;
	public static int alternateZoom = 80;
	/**
	 * A zoom-ratio threshold that CameraConfigManager compares against getZoomRatios values; it is
	 * not an index.
	 */
	public static int currentZoom = defaultZoom;

	/**
	 * Starts true so frames are accepted before the first focus result; registerAutoFocusCallBack
	 * resets it to false.
	 */
	public static boolean autoFocusing = true;
	/**
	 * Resolved once, when the class loads.
	 */
	public static final String externalStoragePath = Environment
			.getExternalStorageDirectory().getPath();
	public static final String qrcodeDirectory = externalStoragePath
			+ File.separator + "Qrcode" + File.separator;

	public static int decodeType = 0; // 0: DecodeManager, 1: ZBar
	public static int scanCodeType = 0;
	/**
	 * -1 means no location. PreviewFrameCallBack stops scanning with a location error while either
	 * value is -1.
	 */
	public static double latitude = -1;
	public static double longitude = -1;

	public static String cachedTextOne = "";
	public static String cachedTextTwo = "";
	public static String cachedTextThree = "";

	public static boolean flagEnabled = false;
}
