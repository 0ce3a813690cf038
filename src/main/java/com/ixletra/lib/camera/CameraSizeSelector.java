/*
 * Picks a camera preview size. It sorts the candidates by width, ascending, and takes the first
 * one wider than the requested minimum whose width-to-height ratio is within 0.2 of 16:9. If none
 * qualifies, it falls back to the widest size.
 */
package com.ixletra.lib.camera;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeSelector {
	private static CameraSizeSelector instance = null;

	private SizeComparator sizeComparator = new SizeComparator();

	public class SizeComparator implements Comparator {
		public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
			return lhs.width == rhs.width ? 0 : (lhs.width > rhs.width ? 1 : -1);
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
		}
	}

	private CameraSizeSelector() {
	}

	public static CameraSizeSelector getInstance() {
		if (instance == null) {
			instance = new CameraSizeSelector();
			return instance;
		} else {
			return instance;
		}
	}

	public Camera.Size findBestSize(List<Camera.Size> rawSupportedSizes, int minWidth) {
		// Sorts the caller's list in place; sizes of equal width keep their order.
		Collections.sort(rawSupportedSizes, sizeComparator);

		int len = rawSupportedSizes.size();
		int index = 0;
		for (Camera.Size size : rawSupportedSizes) {
			if (size.width > minWidth && isAspectRatioClose(size, 1.77f)) {
				break;
			} else {
				index++;
			}
		}
		
		// Example: widths 1280, 1920 and 2560 with minWidth 1900 select 1920x1080 (ratio 1.78).
		// When no size qualifies, the last and widest size is returned.
		return (index == len ? rawSupportedSizes.get(len - 1) : rawSupportedSizes.get(index));
	}

	public boolean isAspectRatioClose(Camera.Size candidate, float expected) {
		// 1920x1080 gives 1.778, inside the range; 1280x960 gives 1.333, outside it.
		return Math.abs((candidate.width * 1.0f) / candidate.height - expected) <= 0.2;
	}
}
