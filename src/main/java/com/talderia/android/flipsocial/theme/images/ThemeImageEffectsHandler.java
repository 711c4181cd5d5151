package com.talderia.android.flipsocial.theme.images;

import android.graphics.Bitmap;

public interface ThemeImageEffectsHandler {
	/**
	 * Target size is scaleWidth by scaleHeight. Every border handler recycles the result right after drawing it once.
	 */
	Bitmap getBitmap(Bitmap bmp, int scaleWidth, int scaleHeight);
}
