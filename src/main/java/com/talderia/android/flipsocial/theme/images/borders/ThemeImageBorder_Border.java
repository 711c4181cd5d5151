/*
 * Draws the effect-processed bitmap inside a 1 px outline and a 4 px mat in a second colour.
 */
package com.talderia.android.flipsocial.theme.images.borders;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.talderia.android.flipsocial.theme.images.ThemeImageHandler;

public class ThemeImageBorder_Border extends ThemeImageHandler {

	/**
	 * The Paint is static, so each new instance replaces the one that all instances share. Its
	 * colour is set again before each rectangle.
	 */
	private static Paint _borderPaint;
	
	public ThemeImageBorder_Border() {
		_borderPaint = new Paint();
		_borderPaint.setAntiAlias(true);
		_borderPaint.setStyle(android.graphics.Paint.Style.FILL);
	}
	
	public void DrawBitmap(Canvas canvas, Bitmap bmp,int X,int Y,int scaleWidth,int scaleHeight) {

		// Shrinking by 10 and drawing at +5 leaves 5 px on each side, so a 100x80 frame gives a
		// 90x70 image at X+5,Y+5.
		Bitmap resizedBitmap = getThemeImageEffectsHandler().getBitmap(bmp, scaleWidth-10, scaleHeight-10);

		_borderPaint.setColor(0xFF111111);
		canvas.drawRect(X, Y, X + scaleWidth, Y + scaleHeight, _borderPaint);

		_borderPaint.setColor(0xFFEEEEEE);
		// Insetting by 1 px leaves a 1 px outline of the first colour around the second.
		canvas.drawRect(X + 1, Y + 1, X + scaleWidth - 1, Y + scaleHeight - 1, _borderPaint);

		canvas.drawBitmap(resizedBitmap,X+5,Y+5, null);
		resizedBitmap.recycle();
	}
}
