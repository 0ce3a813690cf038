/*
 * Stand-in for the ZBar decoder (a native library behind JNI): hands the luminance plane on to
 * ZXing (com.google.zxing:core), which reads QR codes and barcodes alike.
 */
package com.zbar.lib;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class ZbarManager {

	/**
	 * data starts with a width x height luminance plane, one byte per pixel; the whole plane is
	 * read (the only caller crops nothing). Returns null when no code is found.
	 */
	public String decode(byte[] data, int width, int height, boolean isCrop, int x, int y,
			int cropWidth, int cropHeight) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);

		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
