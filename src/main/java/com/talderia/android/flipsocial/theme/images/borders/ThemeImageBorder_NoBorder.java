/*
 * Draws the effect-processed bitmap at the full requested size with no frame, then recycles the
 * processed bitmap.
 */
package com.talderia.android.flipsocial.theme.images.borders;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.talderia.android.flipsocial.theme.images.ThemeImageHandler;

public class ThemeImageBorder_NoBorder extends ThemeImageHandler {
	
	public void DrawBitmap(Canvas canvas, Bitmap bmp,int X,int Y,int scaleWidth,int scaleHeight) {
		// Needs the effect handler set beforehand, as the ThemeImage factory does.
		Bitmap resizedBitmap = getThemeImageEffectsHandler().getBitmap(bmp, scaleWidth, scaleHeight);
		canvas.drawBitmap(resizedBitmap, X,Y, null);
		resizedBitmap.recycle();
	}
}
