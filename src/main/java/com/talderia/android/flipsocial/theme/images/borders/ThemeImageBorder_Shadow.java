/*
 * Draws the bitmap at full size over a rectangle with the same bounds that carries a blurred
 * shadow, so only the shadow's halo shows around the image.
 */
package com.talderia.android.flipsocial.theme.images.borders;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.talderia.android.flipsocial.theme.images.ThemeImageHandler;

public class ThemeImageBorder_Shadow extends ThemeImageHandler {

	/**
	 * The border-shadow and Kodak painters also use this colour for their shadow layers.
	 */
	public static final int ShadowColor=0xDD000000;
	
	private static Paint _shadowPaint;
	
	public ThemeImageBorder_Shadow() {
		_shadowPaint = new Paint();
		_shadowPaint.setAntiAlias(true);
		_shadowPaint.setShadowLayer(6, 0, 0, ShadowColor);
	}
	
	public void DrawBitmap(Canvas canvas, Bitmap bmp,int X,int Y,int scaleWidth,int scaleHeight) {
		Bitmap resizedBitmap = getThemeImageEffectsHandler().getBitmap(bmp, scaleWidth, scaleHeight);
		canvas.drawRect(X,Y,X+scaleWidth,Y+scaleHeight, _shadowPaint);
		canvas.drawBitmap(resizedBitmap, X,Y, null);
		resizedBitmap.recycle();
	}
}
