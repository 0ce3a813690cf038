package com.priberio;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixletra.lib.camera.CameraManager;
import com.ixletra.lib.camera.CameraSettings;
import com.ixletra.lib.thread.ThreadPoolManager;

import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/** The device camera for the scan tests: its preview size, frames holding a code, and feeding them. */
public final class ScanRig {
    public static final int WIDTH = 1920, HEIGHT = 1080;

    /** An NV21 frame, white, with text drawn as a QR code of the given side at (left, top). */
    public static byte[] frame(String text, int left, int top, int side) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                nv21[y * WIDTH + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    public static byte[] centred(String text) throws Exception {
        return frame(text, (WIDTH - 400) / 2, (HEIGHT - 400) / 2, 400);
    }

    /** The camera also offers 1920x1080, the size CameraConfigManager looks for. */
    public static void offerFullHdPreview() {
        Camera camera = Camera.open(0);
        shadowOf(camera.getParameters()).addSupportedPreviewSize(WIDTH, HEIGHT);
        camera.release();
    }

    public static Camera camera() {
        return ReflectionHelpers.getField(CameraManager.getInstance(), "mCamera");
    }

    /** The host creates the screen's preview surface. */
    public static void surfaceCreated(SurfaceView preview) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Whether the camera hands preview frames to the scanner. */
    public static boolean taking() {
        return ReflectionHelpers.getField(shadowOf(camera()), "previewCallback") != null;
    }

    /** Focus succeeds and frames arrive until one is queued; waits for its decode task. */
    public static void feed(byte[] frame) throws Exception {
        ExecutorService decoder = ThreadPoolManager.getInstance().getSingleThreadExecutor();
        CountDownLatch hold = new CountDownLatch(1);
        decoder.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        for (int i = 0; i < 10; i++) {
            shadowOf(camera()).invokePreviewCallback(frame);
        }
        hold.countDown();
        decoder.submit(() -> { }).get();
    }

    /** Closes the camera and puts the shared camera settings back. */
    public static void reset() {
        CameraManager.getInstance().closeDriver();
        CameraManager.getInstance().destroy();
        CameraSettings.decodeType = 0;
        CameraSettings.scanCodeType = 0;
        CameraSettings.latitude = CameraSettings.longitude = -1;
        CameraSettings.defaultFocusIntervalMs = CameraSettings.currentFocusIntervalMs = 3000;
        CameraSettings.previewIntervalMs = 100;
        CameraSettings.currentZoom = CameraSettings.defaultZoom;
        CameraSettings.autoFocusing = true;
        CameraSettings.flagEnabled = false;
    }

    private ScanRig() {
    }
}
