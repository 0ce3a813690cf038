/*
 * Owns the single camera and drives scanning. openDriver opens camera 0, configures it, starts the
 * preview and starts two self-repeating loops, each rescheduled through CameraHandler: auto-focus
 * every CameraSettings.currentFocusIntervalMs and a one-shot preview frame every
 * previewIntervalMs. PreviewFrameCallBack reaches this instance through getInstance to read the
 * preview size and the optional CameraDataCallBack. closeDriver stops both loops and releases the
 * camera. destroy also drops the helpers and the singleton, so the next getInstance builds fresh
 * ones.
 */
package com.ixletra.lib.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.ixletra.lib.callback.CameraDataCallBack;

public class CameraManager {
	private static CameraManager mInstance = null;

	private Camera mCamera = null; // Camera
	private CameraAutoFocusCallBack mAutoFocusCallBack = null;
	private PreviewFrameCallBack mPreviewCallBack = null;

	private CameraConfigManager mCameraConfigManager = null;

	private CameraHandler mCameraHandler = null;

	// set by the old scan screen; PreviewFrameCallBack hands decoded text to it
	CameraDataCallBack mCameraDataCallBack = null;

	// 0: DecodeManager, 1: ZBar
	private int decodeType = 0;

	private int scanCodeType = 0;

	public CameraManager() {
		init();
	}

	/**
	 * Creates the shared instance on first use; destroy resets it to null.
	 */
	public static CameraManager getInstance() {
		if (mInstance == null) {
			mInstance = new CameraManager();
		}

		return mInstance;
	}
	
	public void init() {
		mCameraConfigManager = new CameraConfigManager();

		// The handler binds to the calling thread's Looper, so init must run on a thread that has
		// one.
		mCameraHandler = new CameraHandler();
		mAutoFocusCallBack = new CameraAutoFocusCallBack(mCameraHandler);
		mPreviewCallBack = new PreviewFrameCallBack();
	}

	/**
	 * As init, and decoded text then goes to callBack in place of the SDK's own submit.
	 */
	public void init(CameraDataCallBack callBack) {
		init();
		mCameraDataCallBack = callBack;
	}

	/**
	 * Call closeDriver before this. destroy leaves mCamera open, and once the handler is null,
	 * closeDriver can no longer remove pending messages.
	 */
	public void destroy() {
		mCameraConfigManager = null;
		mCameraHandler = null;
		mAutoFocusCallBack = null;
		mPreviewCallBack = null;
		mInstance = null;
	}

	public void openDriver(SurfaceHolder holder) {
		try {
			if (mCamera == null) {
				// An already open camera is reused, so calling openDriver twice does not open a
				// second camera.
				mCamera = Camera.open(0);
			}

			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
				// Configuration runs after the surface is attached and before startPreview, so the
				// preview starts at the chosen size.
				initCameraConfig();
				
				//Start to preview
				mCamera.startPreview();
				
				//Register preview callback
				registerPreviewCallBack();
				//Register auto-focus callback
				registerAutoFocusCallBack();
			}
		} catch (Exception e) {
			// Any failure, such as open or setPreviewDisplay throwing, is only printed; the caller
			// gets no signal.
			e.printStackTrace();
		}
	}
	
	private void initCameraConfig() {
		if (mCamera != null && mCameraConfigManager != null) {
			mCameraConfigManager.configure(mCamera);
		}
	}

	/**
	* Changing the time of an automatic focus
	* 
	* @param intervalMs interval in milliseconds
	*/
	public void changeAutoFocusIntervalms(long intervalMs) {
		// Sets both the default used when decode type 0 is selected and the live value read at the
		// next auto-focus reschedule.
		CameraSettings.defaultFocusIntervalMs = intervalMs;
		CameraSettings.currentFocusIntervalMs = intervalMs;
	}

	public void closeDriver() {
		if (mCamera != null) {
			// Both callbacks are cleared before stopPreview and release, so none is left
			// registered on the released camera.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.autoFocus(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

		// Pending re-arm messages are removed; the register methods they would call also return
		// early once mCamera is null.
		if (mCameraHandler != null) {
			// 1: preview message, 0: auto-focus message
			mCameraHandler.removeMessages(1);
			mCameraHandler.removeMessages(0);
		}
	}
	
	public Camera.Size getCameraPreviewSize(){
		// Null until openDriver has configured the camera.
		return mCameraConfigManager.getPreviewSize();
	}

	public void openLight() {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			mCamera.setParameters(parameters);
		}
	}

	public void offLight() {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(parameters);
		}
	}

	public void registerAutoFocusCallBack() {
		if (mCamera != null) {
			// Reset to false so PreviewFrameCallBack skips frames until this focus attempt reports
			// success.
			CameraSettings.autoFocusing = false;
			mCamera.autoFocus(mAutoFocusCallBack);

			if (mCameraHandler != null) {
				// Schedules the next attempt. The handler calls back into this method, forming a
				// loop that runs until message 0 is removed.
				mCameraHandler.sendEmptyMessageDelayed(
						0,
						CameraSettings.currentFocusIntervalMs);
			}
		}
	}

	public void unRegisterAutoFocusCallBack() {
		if (mCamera != null) {
			mCamera.autoFocus(null);
			mCameraHandler.removeMessages(0);
		}
	}

	public void registerPreviewCallBack() {
		if (mCamera != null) {
			// A one-shot callback fires only once, so message 1 re-arms it every
			// previewIntervalMs: 100 ms for decode type 0 and 500 ms for type 1.
			mCamera.setOneShotPreviewCallback(mPreviewCallBack);

			if (mCameraHandler != null) {
				mCameraHandler.sendEmptyMessageDelayed(
						1,
						CameraSettings.previewIntervalMs);
			}
		}
	}

	public void unRegisterPreviewCallBack() {
		if (mCamera != null) {
			if (mPreviewCallBack != null) {
				// Dropping the queued frame lets a new frame be accepted once the callback is
				// registered again.
				mPreviewCallBack.clearQueue();
			}

			mCamera.setOneShotPreviewCallback(null);
			mCameraHandler.removeMessages(1);
		}
	}

	public void setDecodeType(int decodeType) {
		this.decodeType = decodeType;
		CameraSettings.decodeType = decodeType;

		// Type 0 restores the defaults (3000 ms focus, 100 ms preview, zoom 170); any other value
		// uses focusIntervalMs, 500 ms and zoom 80. Intervals apply from the next reschedule, and
		// zoom only when the camera is configured again.
		if (decodeType == 0) {
			CameraSettings.currentFocusIntervalMs = CameraSettings.defaultFocusIntervalMs;
			CameraSettings.previewIntervalMs = 100;
			CameraSettings.currentZoom = CameraSettings.defaultZoom;
		} else {
			CameraSettings.currentFocusIntervalMs = CameraSettings.focusIntervalMs;
			CameraSettings.previewIntervalMs = 500;
			CameraSettings.currentZoom = CameraSettings.alternateZoom;
		}
	}

	public void setScanCodeType(int scanCodeType) {
		this.scanCodeType = scanCodeType;
		// PreviewFrameCallBack reads this value to choose the crop size, the text polarity and the
		// type-digit check.
		CameraSettings.scanCodeType = scanCodeType;
	}
}
