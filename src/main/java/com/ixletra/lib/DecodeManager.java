package com.ixletra.lib;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * The SDK's decoder: reads the code in a luminance crop (one byte per pixel, width bytes a row)
 * with ZXing.
 */
public class DecodeManager {

	/**
	 * With isBlackText the code is dark on a light ground; otherwise the inverted image is tried
	 * as well. Returns null when no code is found.
	 */
	public String decode(byte[] data, boolean isBlackText, int width) {
		int height = data.length / width;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (!isBlackText) {
			hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
		}

		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
