package com.priberio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixletra.lib.camera.CameraManager;
import com.ixletra.lib.thread.ThreadPoolManager;
import com.priberio.sdk.R;
import com.priberio.sdk.ScanManager;
import com.priberio.sdk.callback.ScanListener;
import com.priberio.sdk.ui.ScanningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The scan SDK as the app's page uses it: register a ScanListener, give the location, start the
 * SDK's scan screen; then the camera (Robolectric's) shows a QR code and the listener prints what
 * it receives. Run: mvn -q -Pexample test -Dtest=ScanExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {
    private static final int WIDTH = 1920, HEIGHT = 1080;

    @Test
    public void scan() throws Exception {
        // the device's camera offers a 1920x1080 preview
        Camera device = Camera.open(0);
        shadowOf(device.getParameters()).addSupportedPreviewSize(WIDTH, HEIGHT);
        device.release();

        // what the page does
        ScanListener listener = new ScanListener() {
            @Override
            public void onScan(int requestCode, int resultCode, String data) {
                System.out.println("ScanListener.onScan(requestCode=" + requestCode + ", resultCode=" + resultCode
                        + ", data=" + data + ")");
            }
        };
        ScanManager.getInstance().registerScanListener(listener);
        ScanManager.getInstance().setLocation(114.062972, 22.569104);
        ScanningActivity screen = Robolectric.buildActivity(ScanningActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanningActivity.class)).setup().get();
        // the host creates the preview surface; the screen opens the camera on it
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.sfv_capture_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        System.out.println("scan screen open; camera preview "
                + CameraManager.getInstance().getCameraPreviewSize().width + "x"
                + CameraManager.getInstance().getCameraPreviewSize().height);

        // the camera focuses and shows a QR code; the scanner skips the first frames while it settles
        String text = "12340678901234567890";
        System.out.println("camera frame holds QR code: " + text);
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "mCamera");
        ShadowCamera shadowCamera = shadowOf(camera);
        shadowCamera.invokeAutoFocusCallback(true, camera);
        byte[] frame = frameWithQrCode(text);
        for (int i = 0; i < 10; i++) {
            shadowCamera.invokePreviewCallback(frame);
        }
        ThreadPoolManager.getInstance().getSingleThreadExecutor().submit(() -> { }).get();

        ScanManager.getInstance().unRegisterScanListener(listener);
        CameraManager.getInstance().closeDriver();
    }

    /** An NV21 frame: a 400-pixel QR code in the middle of a white luminance plane. */
    private static byte[] frameWithQrCode(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        int left = (WIDTH - 400) / 2, top = (HEIGHT - 400) / 2;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean dark = x >= left && x < left + 400 && y >= top && y < top + 400 && code.get(x - left, y - top);
                nv21[y * WIDTH + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }
}
