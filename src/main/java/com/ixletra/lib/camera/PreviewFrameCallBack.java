/*
 * Receives one-shot preview frames and decodes at most one at a time on a single background
 * thread. After the first frames are skipped, a frame is queued only when focus has succeeded and
 * the queue is empty. The task checks the SDK key flag and the location, then decodes the frame,
 * cropping it for DecodeManager or rotating it for ZBar. It suppresses repeats and passes new text
 * to the screen's CameraDataCallBack, or else to SDK submission or the listeners. After a failed
 * or rejected decode the queue is cleared so the next frame can be taken.
 */
package com.ixletra.lib.camera;

import android.hardware.Camera;
import android.util.Log;

import com.ixletra.lib.DecodeManager;
import com.ixletra.lib.callback.CameraDataCallBack;
import com.ixletra.lib.thread.ThreadPoolManager;
import com.priberio.sdk.SDKManager;
import com.priberio.sdk.ScanManager;
import com.priberio.sdk.SdkError;
import com.priberio.sdk.net.SdkAuthenticator;
import com.zbar.lib.ZbarManager;

import java.util.ArrayList;
import java.util.List;

public class PreviewFrameCallBack implements Camera.PreviewCallback {
	private static final String TAG = PreviewFrameCallBack.class.getSimpleName();

	/**
	 * Holds at most one frame: onPreviewFrame adds only when it is empty, and a queued frame
	 * blocks new ones until something clears it.
	 */
	private List<byte[]> frameQueue;

	/**
	 * results holds distinct texts seen recently and is used to suppress repeats; mPendingResult
	 * counts consecutive failed decodes since the last success.
	 */
	private List<String> results;
	private List<String> mPendingResult;
	private List<String> decodedResults;

	private int frameCount;
	/**
	 * The first MAX_FRAME + 1 frames, that is 9, are skipped before any frame is queued.
	 */
	private int MAX_FRAME;

	public PreviewFrameCallBack() {
		frameQueue = new ArrayList<>();
		results = new ArrayList<>();
		mPendingResult = new ArrayList<>();
		decodedResults = new ArrayList<>();
		frameCount = 0;
		MAX_FRAME = 8;
	}

	/**
	 * Returns new text, or null on a failed decode, a repeat, or when no preview size is known
	 * yet.
	 */
	private synchronized String decodeQueuedFrame(byte[] data) {
		String oneDecode = null;

		try {
			if (data != null) {
				if (CameraManager.getInstance() == null
						|| CameraManager.getInstance().getCameraPreviewSize() == null) {
					return null;
				}

				oneDecode = decodeBytes(data,
						CameraManager.getInstance().getCameraPreviewSize().width,
						CameraManager.getInstance().getCameraPreviewSize().height);

				if (oneDecode != null) {
					// Text already in results is reported as null, so the same code is not passed
					// on twice in a row.
					if (results.contains(oneDecode)) {
						//Prevent repeat submit
						return null;
					}

					results.add(oneDecode);

					mPendingResult.clear();
				} else {
					// Failures after a success are counted. On the fifth consecutive failure (size
					// 4 is more than 3) the seen texts are forgotten, so the same code can be
					// accepted again.
					if (results.size() > 0) {
						if (mPendingResult.size() <= 3) {
							mPendingResult.add(oneDecode);
						} else {
							results.clear();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return oneDecode;
	}

	public String decodeBytes(byte[] data, int width, int height) {
		String result = null;
		boolean isBlackText = false;
		DecodeManager decodeManager = null;
		ZbarManager zbar = null;
		int fw = width;
		// DecodeManager crops a square of side frameSize. For the ZBar decode type, and for scan
		// code type 1, the side is previewHeight (960); otherwise it is previewWidth (720). Only
		// scan code type 1 with decode type 0 asks for dark text.
		int frameSize = CameraSettings.previewWidth;

		if (CameraSettings.decodeType == 1) {
			frameSize = CameraSettings.previewHeight;
			isBlackText = false;
		} else {
			if (CameraSettings.scanCodeType == 1) {
				frameSize = CameraSettings.previewHeight;
				isBlackText = true;
			} else {
				frameSize = CameraSettings.previewWidth;
				isBlackText = false;
			}
		}

		try {
			if (CameraSettings.decodeType == 0) {
				if (decodeManager == null) {
					decodeManager = new DecodeManager();
				}

				int fh = height;
				// Example: a 1920x1080 frame with frameSize 720 starts at left 600, top 180. The
				// crop assumes both dimensions are at least frameSize.
				int left = fw / 2 - frameSize / 2;
				int top = fh / 2 - frameSize / 2;

				// crop a centred square of the luminance plane
				byte rawResult[] = new byte[frameSize * frameSize];
				// Only the luminance plane, the first width*height bytes of NV21, is read; each
				// row starts fw bytes after the previous one.
				int position = left + top * fw;
				for (int y = 0; y < frameSize; y++) {
					System.arraycopy(data, position, rawResult, y * frameSize,
							frameSize);
					position += fw;
				}

				Log.e(TAG, "start decode");
				result = decodeManager.decode(rawResult, isBlackText, frameSize);
			} else {
				if (zbar == null) {
					zbar = new ZbarManager();
				}

				// rotate the frame by 90 degrees
				byte[] rotatedData = new byte[data.length];
				// Rotates the luminance clockwise: pixel (x, y) moves to row x, column height-1-y
				// of an image that is height pixels wide, matching the 90-degree display
				// orientation.
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						rotatedData[x * height + height - y - 1] = data[x + y
								* width];
					}
				}

				// Width and height are passed swapped to describe the rotated image.
				result = zbar.decode(rotatedData, height, width, false, 0, 0,
						height, width);
			}
		} catch (Exception e) {
			// Any decoder exception, including a crop out of range, is logged and gives a null
			// result.
			Log.e("Sys", "Error:" + e.getMessage());
		}

		return result;
	}

	/**
	 * Gives the text to the CameraDataCallBack of CameraManager.init(callBack), if any; false when
	 * there is none.
	 */
	private boolean handOn(String decodeString) {
		CameraDataCallBack callBack = CameraManager.getInstance().mCameraDataCallBack;
		if (callBack == null) {
			return false;
		}

		callBack.handleDecode(decodeString);
		// no submit follows to clear the queue, so capture goes on for the screen's next scan
		frameQueue.clear();
		return true;
	}

	public void clearQueue() {
		frameQueue.clear();
		decodedResults.clear();
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// frameCount climbs to MAX_FRAME + 1 and then stays there, so skipping happens only once
		// per instance.
		if (frameCount <= MAX_FRAME) {
			frameCount++;
		} else {
			// A frame that arrives while focus hasn't succeeded, or while the queue holds a frame,
			// is dropped rather than buffered.
			if (CameraSettings.autoFocusing) {
				if (frameQueue.size() == 0) {
					frameQueue.add(data);

					// The single-thread executor runs decodes one at a time, in the order they
					// were submitted.
					ThreadPoolManager.getInstance().getSingleThreadExecutor().execute(new Runnable() {
								@Override
								public void run() {
									// When SDKManager.bool is false, scanning ends with a key
									// error before any decode.
									if (SDKManager.bool == false) {
										ScanManager.getInstance().fireListeners(CameraSettings.decodeType, CameraSettings.scanCodeType,  
												SdkError.priberio_key_error.name());
										ScanManager.getInstance().stopScan();
									} else {
										if (CameraSettings.latitude == -1 || CameraSettings.longitude == -1) {
											ScanManager.getInstance().fireListeners(CameraSettings.decodeType, CameraSettings.scanCodeType,  
													SdkError.location_error.name());
											ScanManager.getInstance().stopScan();
										} else {
											if (frameQueue.size() > 0) {
												String decodeString = decodeQueuedFrame(frameQueue.get(0));
												if (decodeString != null) {
													// ZBar results stop the scan first. The text then
													// goes to the screen callback, or, if there is none,
													// to the listeners with types 1 and 0.
													if (CameraSettings.decodeType == 1) {
														ScanManager.getInstance().stopScan();
														if (!handOn(decodeString))
															ScanManager.getInstance().fireListeners(1, 0, decodeString);
													} else {
														if (decodeString.length() > 0) {
															if (CameraSettings.scanCodeType == 0) {
																// decodedResults is filled and cleared around the
																// hand-off, so it is empty again before the next
																// task runs on this thread.
																if (decodedResults.size() == 0) {
																	decodedResults.add(decodeString);
																	if (!handOn(decodeString))
																		SdkAuthenticator.submitCode(decodeString);
																	decodedResults.clear();
																}
															} else if (CameraSettings.scanCodeType == 1) {
																byte data[] = decodeString.getBytes();
																// codes too short to hold the type digit are rejected
																byte typeDigit = data.length > 1 + 5 + 10
																		? data[data.length - 1 - 5 - 10] : 0;
																// The digit sits 16th from the end; for a
																// 20-character code it is data[4]. Only '0' or '6'
																// passes, and any other digit drops the frame.
																if (typeDigit == '0'
																		|| typeDigit == '6') {
																	if (decodedResults.size() == 0) {
																		decodedResults.add(decodeString);
																		if (!handOn(decodeString))
																			SdkAuthenticator.submitCode(decodeString);
																		decodedResults.clear();
																	}
																} else {
																	frameQueue.clear();
																}
															}
														} else {
															// Empty text from DecodeManager counts as a failure
															// and frees the queue.
															frameQueue.clear();
														}
													}
												} else {
													frameQueue.clear();
												}
											}
										}
									}

								}
							});
				}
			}
		}
	}

}
