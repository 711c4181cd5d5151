/*
 * Base for border painters, which ask the held effect handler for the sized bitmap and then frame
 * it.
 */
package com.talderia.android.flipsocial.theme.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public abstract class ThemeImageHandler {

	private ThemeImageEffectsHandler _themeImageEffectsHandler;
	
	public ThemeImageEffectsHandler getThemeImageEffectsHandler() {
		return _themeImageEffectsHandler;
	}
	
	public ThemeImageHandler() {
	}
	
	/**
	 * Returns this for chaining. It must run before any DrawBitmap call, because DrawBitmap
	 * dereferences the handler.
	 */
	public ThemeImageHandler setThemeImageEffectsHandler(ThemeImageEffectsHandler themeImageEffectsHandler) {
		_themeImageEffectsHandler=themeImageEffectsHandler;
		return this;
	}
	
	public abstract void DrawBitmap(Canvas canvas, Bitmap bitmap,int X,int Y,int Width,int Height) ;
	
}
