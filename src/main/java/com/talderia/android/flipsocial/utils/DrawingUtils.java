/*
 * Fetches bitmaps by URL and recolors them. The gray and sepia filters both draw the source
 * through a color matrix onto a new ARGB_8888 bitmap of the same size, and the source is left as
 * it was.
 */
package com.talderia.android.flipsocial.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.InputStream;
import java.net.URL;

public class DrawingUtils {
	/**
	 * The bitmap at url, or null when it can't be downloaded or decoded.
	 */
	public static Bitmap LoadImageFromWebOperations(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		}
		catch (Exception e) {
			L.d(e);
			return null;
		}
	}

	public static Bitmap toGrayscale(Bitmap bmp) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		return filter(bmp, cm);
	}

	public static Bitmap toSepia(Bitmap bmp) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrix tint = new ColorMatrix();
		// After desaturation, green is scaled by 0.95 and blue by 0.82, so a gray of 200 becomes
		// 200, 190, 164.
		tint.setScale(1f, 0.95f, 0.82f, 1f);
		cm.postConcat(tint);
		return filter(bmp, cm);
	}

	private static Bitmap filter(Bitmap bmp, ColorMatrix cm) {
		// The copy is always ARGB_8888, whatever the source's config.
		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(out).drawBitmap(bmp, 0, 0, paint);
		return out;
	}
}
