package com.talderia.android.flipsocial.theme.images.effects;

import android.graphics.Bitmap;

import com.talderia.android.flipsocial.theme.images.ThemeImageEffectsHandler;
import com.talderia.android.flipsocial.utils.DrawingUtils;

/**
 * <h1>Applies grayscale effect when displaying images<h1>
 */
public class ThemeImageEffects_Grayscale implements ThemeImageEffectsHandler {

	/*
	 * (non-Javadoc)
	 * @see com.talderia.android.flipsocial.theme.images.ThemeImageEffectsHandler#getBitmap(android.graphics.Bitmap, int, int)
	 */
	@Override
	public Bitmap getBitmap(Bitmap bmp, int scaleWidth, int scaleHeight) {
		// Scaling comes before the effect, so the per-pixel grayscale work runs at the target
		// size. false disables bilinear filtering.
		Bitmap originalBitmapResized = Bitmap.createScaledBitmap(bmp, scaleWidth, scaleHeight, false);
		Bitmap processedBitmap = DrawingUtils.toGrayscale(originalBitmapResized);
		// The scaled copy is only an intermediate. Recycling frees its pixels once the grayscale
		// result exists; at the same size the scaler returns the caller's bitmap, which stays.
		if (originalBitmapResized != bmp) originalBitmapResized.recycle();
		return processedBitmap;
	}

}
