package com.talderia.android.flipsocial.theme.images.effects;

import android.graphics.Bitmap;

import com.talderia.android.flipsocial.theme.images.ThemeImageEffectsHandler;
import com.talderia.android.flipsocial.utils.DrawingUtils;

/**
 * <h1>Applies sepia effect when displaying images<h1>
 */
public class ThemeImageEffects_Sepia implements ThemeImageEffectsHandler {

	/*
	 * (non-Javadoc)
	 * @see com.talderia.android.flipsocial.theme.images.ThemeImageEffectsHandler#getBitmap(android.graphics.Bitmap, int, int)
	 */
	@Override
	public Bitmap getBitmap(Bitmap bmp, int scaleWidth, int scaleHeight) {
		// Scaling comes before the effect, so the sepia pass runs on the smaller target-size
		// bitmap.
		Bitmap originalBitmapResized = Bitmap.createScaledBitmap(bmp, scaleWidth, scaleHeight, false);
		Bitmap processedBitmap = DrawingUtils.toSepia(originalBitmapResized);
		// The scaled intermediate is no longer needed once the sepia copy exists, so its pixels
		// are freed here, unless at the same size the scaler returned the caller's bitmap.
		if (originalBitmapResized != bmp) originalBitmapResized.recycle();
		return processedBitmap;
	}

}
