/*
 * Applies scan settings to an opened camera: NV21 preview format, a preview size chosen by
 * CameraSizeSelector, flash off, and a zoom index derived from CameraSettings.currentZoom,
 * followed by a 90-degree display rotation. configure reads a parameters object and then calls
 * setCameraParameters, which reads its own copy, edits it and writes it back. Rotation is applied
 * after that. The chosen size is kept for getPreviewSize, which returns null until configure has
 * run.
 */
package com.ixletra.lib.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

public class CameraConfigManager {
	@SuppressWarnings("unused")
	private static final String TAG = CameraConfigManager.class.getSimpleName();

	private static final Pattern COMMA_PATTERN = Pattern.compile(",");
	private Camera.Size previewSize = null;

	/**
	 * Scans the list in order and returns the index of the first ratio at or above atLeast. When
	 * no ratio qualifies, or the list is empty, it returns 0. For example, ratios [100, 150, 200]
	 * with atLeast 170 give index 2.
	 */
	private int findFirstIndexAtLeast(List<Integer> values, int atLeast) {
		int index = 0;

		while (index < values.size()) {
			int currentValue = values.get(index).intValue();
			if (currentValue >= atLeast) {
				return index;
			}

			index++;
		}

		return index == values.size() ? 0 : index;
	}

	private Camera.Size findBestPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();

		// Asks for the first supported size wider than 1900 pixels whose aspect is near 16:9;
		// CameraSizeSelector.findBestSize supplies the fallback.
		return CameraSizeSelector.getInstance().findBestSize(sizeList, 1900);
	}

	private void setCameraRotation(Camera.Parameters parameters, Camera camera) {
		// From SDK level 8 the display is rotated through reflection; older levels only set the
		// rotation on the parameters passed in.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			setDisplayOrientation(camera, 90);
		} else {
			parameters.setRotation(90);
		}
	}

	private void setDisplayOrientation(Camera camera, int angle) {
		try {
			// The method is found by reflection, and any failure, including a missing method, is
			// caught and only logged.
			Method method = camera.getClass().getMethod(
					"setDisplayOrientation", new Class[] { Integer.TYPE });

			if (method != null) {
				method.invoke(camera, new Object[] { Integer.valueOf(angle) });
			}
		} catch (Exception e) {
			Log.e("Came_e", "\u56fe\u50cf\u51fa\u9519");
		}
	}

	private void disableFlash(Camera.Parameters parameters) {
		// The vendor key flash-value is set to 1 only on the Behold II model at SDK 3, and to 2
		// everywhere else; the standard flash-mode key is set to off in both cases.
		if (Build.MODEL.contains("Behold II")
				&& Build.VERSION.SDK_INT == 3) {
			parameters.set("flash-value", 1);
		} else {
			parameters.set("flash-value", 2);
		}

		parameters.set("flash-mode", "off");
	}

	private void setZoom(Camera.Parameters parameters) {
		String zoomSupportedString = parameters.get("max-zoom");
		String motZoomSupportedString = parameters.get("mot-zoom-values");
		// Zoom is set only when the camera reports a max-zoom or mot-zoom-values key. The zoom
		// parameter is an index into getZoomRatios, so the desired ratio (currentZoom, for example
		// 170) becomes the first index whose ratio is at least that value.
		if (zoomSupportedString != null || motZoomSupportedString != null) {
			List<Integer> ratios = parameters.getZoomRatios();

			int tenDesiredZoom = CameraSettings.currentZoom;
			int desiredZoom = findFirstIndexAtLeast(ratios, tenDesiredZoom);
			parameters.set("zoom", String.valueOf(desiredZoom));
		}
	}
	
	public Camera.Size getPreviewSize(){
		return previewSize;
	}

	public void configure(android.hardware.Camera camera) {
		if (camera != null) {
			android.hardware.Camera.Parameters parameters = camera
					.getParameters();

			setCameraParameters(camera);
			setCameraRotation(parameters, camera);
		}
	}

	void setCameraParameters(Camera theCamera) {
		Camera.Parameters parameters = theCamera.getParameters();

		parameters.setPreviewFormat(ImageFormat.NV21);

		// This must run before setPreviewSize. The size is stored so PreviewFrameCallBack can get
		// the frame width and height through CameraManager.
		previewSize = findBestPreviewSize(parameters);

		parameters.setPreviewSize(previewSize.width, previewSize.height);

		disableFlash(parameters);
		setZoom(parameters);

		// None of the changes above take effect until the edited parameters are written back here.
		theCamera.setParameters(parameters);
	}
}
