/*
 * Does the same framed drawing as the plain border, with a blurred shadow painted first around the
 * frame's rectangle.
 */
package com.talderia.android.flipsocial.theme.images.borders;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.talderia.android.flipsocial.theme.images.ThemeImageHandler;

public class ThemeImageBorder_BorderShadow extends ThemeImageHandler {

	private static Paint _shadowPaint,_borderPaint;
	
	public ThemeImageBorder_BorderShadow() {
		_shadowPaint = new Paint();
		_shadowPaint.setAntiAlias(true);
		// Radius 6 with zero offset spreads the shadow evenly on all four sides.
		_shadowPaint.setShadowLayer(6, 0, 0, ThemeImageBorder_Shadow.ShadowColor);
		
		_borderPaint = new Paint();
		_borderPaint.setAntiAlias(true);
		_borderPaint.setStyle(android.graphics.Paint.Style.FILL);
	}
	
	public void DrawBitmap(Canvas canvas, Bitmap bmp,int X,int Y,int scaleWidth,int scaleHeight) {

		// The image area is the frame less 5 px per side, so 120x90 gives 110x80 at X+5,Y+5.
		Bitmap resizedBitmap = getThemeImageEffectsHandler().getBitmap(bmp, scaleWidth-10, scaleHeight-10);

		// This must come before the border fill. The fill then covers this rectangle, leaving only
		// the blur outside the frame visible.
		canvas.drawRect(X,Y,X+scaleWidth,Y+scaleHeight, _shadowPaint);
		
		_borderPaint.setColor(0xFF111111);
		canvas.drawRect(X, Y, X + scaleWidth, Y + scaleHeight, _borderPaint);

		_borderPaint.setColor(0xFFEEEEEE);
		canvas.drawRect(X + 1, Y + 1, X + scaleWidth - 1, Y + scaleHeight - 1, _borderPaint);

		canvas.drawBitmap(resizedBitmap,X+5,Y+5, null);
		resizedBitmap.recycle();
	}
}
