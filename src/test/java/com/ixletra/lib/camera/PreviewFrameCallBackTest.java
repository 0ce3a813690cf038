/*
 * Checks how PreviewFrameCallBack.decodeBytes picks a decoder from CameraManager's decode and
 * scan-code types, using full-HD frames made by ScanRig.
 */
package com.ixletra.lib.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.priberio.ScanRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewFrameCallBackTest {

    @After
    public void resetSettings() {
        ScanRig.reset();
    }

    @Test
    public void decoderReadsTheCentreSquareAndZbarTheWholeTurnedFrame() throws Exception {
        PreviewFrameCallBack frames = new PreviewFrameCallBack();
        byte[] centred = ScanRig.centred("12346678901234567890");
        byte[] inCorner = ScanRig.frame("http://example.com/item?id=7", 20, 20, 300);
        CameraManager camera = CameraManager.getInstance();

        // Decode type 0 reads the 400-pixel centred code but returns null for a 300-pixel code at
        // (20, 20), so it only looks near the centre.
        camera.setDecodeType(0);
        camera.setScanCodeType(0);
        assertEquals("12346678901234567890", frames.decodeBytes(centred, ScanRig.WIDTH, ScanRig.HEIGHT));
        assertNull(frames.decodeBytes(inCorner, ScanRig.WIDTH, ScanRig.HEIGHT));
        camera.setScanCodeType(1);
        assertEquals("12346678901234567890", frames.decodeBytes(centred, ScanRig.WIDTH, ScanRig.HEIGHT));

        // Decode type 1 finds that corner code, so it reads beyond the centre.
        camera.setDecodeType(1);
        assertEquals("http://example.com/item?id=7", frames.decodeBytes(inCorner, ScanRig.WIDTH, ScanRig.HEIGHT));
    }
}
