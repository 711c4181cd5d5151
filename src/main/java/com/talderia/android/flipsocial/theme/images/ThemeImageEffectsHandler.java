package com.talderia.android.flipsocial.theme.images;

import android.graphics.Bitmap;

public interface ThemeImageEffectsHandler {
	/**
	 * Target size is X by Y. Every border handler recycles the result right after drawing it once.
	 */
	Bitmap getBitmap(Bitmap bmp, int X, int Y);
}
