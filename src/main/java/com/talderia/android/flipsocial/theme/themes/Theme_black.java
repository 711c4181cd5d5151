/*
 * Writes a light-on-dark palette into the shared FlipSocialParameters fields when constructed,
 * then fills every canvas passed to ApplyTheme with the page background color. The paint copies
 * that color once in the constructor, so later changes to FlipSocialParameters do not alter the
 * fill.
 */
package com.talderia.android.flipsocial.theme.themes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.theme.ThemeHandler;

public class Theme_black implements ThemeHandler {

	private Paint mPaint ;
	
	public Theme_black(Interactor _interactor){
		// Alpha 0xEF (239 of 255) leaves the page slightly translucent, while the corner color is
		// fully opaque.
		FlipSocialParameters.PageBackGroundColor = 0xEF000000;
		FlipSocialParameters.PageCornorColor = 0xff000000;
		FlipSocialParameters.PageCornorShadow = 0x99FFFFFF;
		FlipSocialParameters.PageShadow = 0;
		FlipSocialParameters.PageCornorColorBackPageEffect = 0xEF000000;
		FlipSocialParameters.TitleColor = 0xFFEEEEEE;
		FlipSocialParameters.TextFromColor = 0xFFDDDDDD;
		FlipSocialParameters.TextByColor = 0xFF888888;
		FlipSocialParameters.TextColor = 0xFFDDDDDD;
		FlipSocialParameters.PageLineColor = 0xAAFFFFFF;
		FlipSocialParameters.PageLineStroke = 0.8f ;
		
		mPaint = new Paint();
		 mPaint.setAntiAlias(true);
		 mPaint.setColor(FlipSocialParameters.PageBackGroundColor);
	}

	@Override
	public void ApplyTheme(Canvas canvas,int _width,int _height) {
		canvas.drawPaint(mPaint);
	}

}
