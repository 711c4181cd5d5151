/*
 * Switches the shared page background and both corner colors to a light gray and paints each
 * canvas with that gray; the text, line and shadow colors in FlipSocialParameters are left as an
 * earlier theme or ApplyDefaultThemeColors set them.
 */
package com.talderia.android.flipsocial.theme.themes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.theme.ThemeHandler;

public class Theme_light_gray implements ThemeHandler {

	private Paint mPaint ;
	
	public Theme_light_gray(Interactor _interactor){
		FlipSocialParameters.PageBackGroundColor = 0xffd0d0d0; 
		FlipSocialParameters.PageCornorColor = FlipSocialParameters.PageBackGroundColor;
		FlipSocialParameters.PageCornorColorBackPageEffect = 0xDED0D0D0; 
		mPaint = new Paint();
		 mPaint.setAntiAlias(true);
		 mPaint.setColor(FlipSocialParameters.PageBackGroundColor);
	}

	@Override
	public void ApplyTheme(Canvas canvas,int _width,int _height) {
		 canvas.drawPaint(mPaint);
	}

}
