package com.milerix.FinaleOfThrone;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
	/**
	 * Compresses the bitmap to PNG bytes, as the Weixin thumbnail takes them; the bitmap is
	 * recycled afterwards when needRecycle is set.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycled only after compressing; the bitmap must not be used afterwards.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
