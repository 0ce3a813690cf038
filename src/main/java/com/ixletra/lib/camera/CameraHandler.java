/*
 * Runs the camera's repeating loops on the thread that created it: message 0 re-arms auto-focus
 * and message 1 re-arms the one-shot preview callback, and each of those posts its next message
 * again.
 */
package com.ixletra.lib.camera;

import android.os.Handler;
import android.os.Message;

public class CameraHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0: // auto-focus
				if (CameraManager.getInstance() != null) {
					CameraManager.getInstance().registerAutoFocusCallBack();
				}
				break;
	
			case 1: // preview
				if (CameraManager.getInstance() != null) {
					CameraManager.getInstance().registerPreviewCallBack();
				}
				break;

			default:
				break;
		}
	}
}
