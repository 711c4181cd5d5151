/*
 * Contract for painting a theme onto a canvas of a given size.
 */
package com.talderia.android.flipsocial.theme;

import android.graphics.Canvas;

public interface ThemeHandler {

	void ApplyTheme(Canvas canvas, int width, int height);

}
