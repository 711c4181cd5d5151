package com.talderia.android.flipsocial.theme.images.borders;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.talderia.android.flipsocial.theme.images.ThemeImageHandler;

public class ThemeImageBorder_Kodak extends ThemeImageHandler {

	private static Paint _shadowPaint,_borderPaint;
	
	public ThemeImageBorder_Kodak() {
		_shadowPaint = new Paint();
		_shadowPaint.setAntiAlias(true);
		_shadowPaint.setShadowLayer(6, 0, 0, ThemeImageBorder_Shadow.ShadowColor);
		
		_borderPaint = new Paint();
		_borderPaint.setAntiAlias(true);
		_borderPaint.setStyle(android.graphics.Paint.Style.FILL);
	}
	
	public void DrawBitmap(Canvas canvas, Bitmap bmp,int X,int Y,int scaleWidth,int scaleHeight) {

		// Shrinking by twice the offsets below leaves 20 px at the sides and 40 px at top and bottom.
		// A 100x100 frame gives a 60x20 image at X+20,Y+40.
		Bitmap resizedBitmap = getThemeImageEffectsHandler().getBitmap(bmp, scaleWidth-40, scaleHeight-80);

		// The shadow goes first so the frame fills hide all of it except the outer blur.
		canvas.drawRect(X,Y,X+scaleWidth,Y+scaleHeight, _shadowPaint);
		
		_borderPaint.setColor(0xFF111111);
		canvas.drawRect(X, Y, X + scaleWidth, Y + scaleHeight, _borderPaint);

		_borderPaint.setColor(0xFFEEEEEE);
		canvas.drawRect(X + 1, Y + 1, X + scaleWidth - 1, Y + scaleHeight - 1, _borderPaint);

		canvas.drawBitmap(resizedBitmap,X+20,Y+40, null);
		resizedBitmap.recycle();
	}
}
