package com.ixletra.lib.callback;

public interface CameraDataCallBack {
	/**
	 * Receives the decoded text, on the decode thread, in place of the SDK's own submit.
	 */
	void handleDecode(String result);
}
