/*
 * Records whether the last camera auto-focus succeeded in the shared CameraSettings.autoFocusing
 * flag, which PreviewFrameCallBack checks before queuing frames.
 */
package com.ixletra.lib.camera;

import android.hardware.Camera;

public class CameraAutoFocusCallBack implements Camera.AutoFocusCallback {
	private CameraHandler handler = null;

	public CameraAutoFocusCallBack(CameraHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		CameraSettings.autoFocusing = success;
	}
}
