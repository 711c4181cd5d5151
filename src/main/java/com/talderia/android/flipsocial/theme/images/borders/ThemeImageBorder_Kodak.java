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

		// Unlike Border, the image keeps the full frame size.
		Bitmap resizedBitmap = getThemeImageEffectsHandler().getBitmap(bmp, scaleWidth, scaleHeight);

		// The shadow goes first so the frame fills hide all of it except the outer blur.
		canvas.drawRect(X,Y,X+scaleWidth,Y+scaleHeight, _shadowPaint);
		
		_borderPaint.setColor(0xFF111111);
		canvas.drawRect(X, Y, X + scaleWidth, Y + scaleHeight, _borderPaint);

		_borderPaint.setColor(0xFFEEEEEE);
		canvas.drawRect(X + 1, Y + 1, X + scaleWidth - 1, Y + scaleHeight - 1, _borderPaint);

		// With a full-size image, this offset runs past the frame. A 100x80 frame at 0,0 gets an
		// image covering 20..120 by 40..120.
		canvas.drawBitmap(resizedBitmap,X+20,Y+40, null);
		resizedBitmap.recycle();
	}
}
