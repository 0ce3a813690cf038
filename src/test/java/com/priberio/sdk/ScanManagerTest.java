/*
 * Checks that ScanManager writes code type, scan type and location through to the static
 * CameraSettings, hands a scan's result to registered listeners, and starts and stops preview
 * frames. The first test opens ScanningActivity and creates its surface so the camera is live
 * before a frame is fed; the second test needs no camera.
 */
package com.priberio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;

import com.ixletra.lib.camera.CameraManager;
import com.ixletra.lib.camera.CameraSettings;
import com.priberio.ScanRig;
import com.priberio.sdk.callback.ScanListener;
import com.priberio.sdk.ui.ScanningActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {

    /**
     * ScanManager's instance and CameraSettings are static, so each test must leave the camera
     * closed and the settings at their defaults.
     */
    @After
    public void closeCamera() {
        ScanRig.reset();
    }

    @Test
    public void pageSetsTypesAndLocationAndItsListenerGetsWhatTheFramesEndIn() throws Exception {
        ScanRig.offerFullHdPreview();
        ScanManager scan = ScanManager.getInstance();
        List<String> heard = new CopyOnWriteArrayList<>();
        List<String> dropped = new CopyOnWriteArrayList<>();
        ScanListener listener = (requestCode, resultCode, data) -> heard.add(requestCode + " " + resultCode + " " + data);
        ScanListener removed = (requestCode, resultCode, data) -> dropped.add(data);
        scan.registerScanListener(listener);
        scan.registerScanListener(removed);
        // A listener is registered and then removed; dropped staying empty after the frame shows
        // the removal worked.
        scan.unRegisterScanListener(removed);
        scan.setLocation(114.062972, 22.569104);
        ScanningActivity screen = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        ScanRig.surfaceCreated((SurfaceView) screen.findViewById(R.id.sfv_capture_preview));
        scan.setCodeType(CodeType.QR_CODE.value);
        scan.setScanType(ScanType.SCAN_CODE.value);
        // QR_CODE maps to decodeType 1 and SCAN_CODE to scanCodeType 0; setLocation stores its
        // first argument as latitude and its second as longitude.
        assertEquals(1, CameraSettings.decodeType);
        assertEquals(0, CameraSettings.scanCodeType);
        assertEquals(114.062972, CameraSettings.latitude, 0);
        assertEquals(22.569104, CameraSettings.longitude, 0);

        // The code decodes, but with no SDK key the listener hears requestCode 1, resultCode 0 and
        // the key-error data, and frames stop after this one result.
        ScanRig.feed(ScanRig.centred("http://example.com/item?id=7"));
        assertEquals(List.of("1 0 priberio_key_error"), heard);
        assertEquals(List.of(), dropped);
        assertFalse(ScanRig.taking());

        // startScan attaches the preview callback again and stopScan removes it.
        scan.startScan();
        assertTrue(ScanRig.taking());
        scan.stopScan();
        assertFalse(ScanRig.taking());
        scan.unRegisterScanListener(listener);
    }

    @Test
    public void codeTypeSwitchesSamplingFocusAndZoomAndUnknownTypesChangeNothing() {
        ScanManager scan = ScanManager.getInstance();
        CameraManager.getInstance().changeAutoFocusIntervalms(2500);

        // QR mode samples frames every 500 ms instead of 100 and swaps in the fixed focus interval
        // and the alternate zoom.
        scan.setCodeType(CodeType.QR_CODE.value);
        assertEquals(1, CameraSettings.decodeType);
        assertEquals(500, CameraSettings.previewIntervalMs);
        assertEquals(CameraSettings.focusIntervalMs, CameraSettings.currentFocusIntervalMs);
        assertEquals(CameraSettings.alternateZoom, CameraSettings.currentZoom);

        // Back in PRIBERIO_CODE the custom 2500 ms returns, so that interval is kept apart from
        // the QR one.
        scan.setCodeType(CodeType.PRIBERIO_CODE.value);
        assertEquals(0, CameraSettings.decodeType);
        assertEquals(100, CameraSettings.previewIntervalMs);
        assertEquals(2500, CameraSettings.currentFocusIntervalMs);
        assertEquals(CameraSettings.defaultZoom, CameraSettings.currentZoom);

        // CHECK_CODE sets scanCodeType 1; the unknown value 7 in either setter leaves both types
        // as they were.
        scan.setScanType(ScanType.CHECK_CODE.value);
        scan.setCodeType(7);
        scan.setScanType(7);
        assertEquals(0, CameraSettings.decodeType);
        assertEquals(1, CameraSettings.scanCodeType);
    }
}
