package com.talderia.android.flipsocial.theme.images.effects;

import android.graphics.Bitmap;

import com.talderia.android.flipsocial.theme.images.ThemeImageEffectsHandler;

/**
 * <h1>Displays the Image without any effect (just resize)<h1>
 */
public class ThemeImageEffects_NoEffect implements ThemeImageEffectsHandler {

	/*
	 * (non-Javadoc)
	 * @see com.talderia.android.flipsocial.theme.images.ThemeImageEffectsHandler#getBitmap(android.graphics.Bitmap, int, int)
	 */
	@Override
	public Bitmap getBitmap(Bitmap bmp, int scaleWidth, int scaleHeight) {
		// Only resizes. false turns off bilinear filtering, the same as the grayscale and sepia
		// handlers.
		return Bitmap.createScaledBitmap(bmp, scaleWidth, scaleHeight, false);
	}

}
