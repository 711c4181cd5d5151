/*
 * Writes a white-on-black palette into FlipSocialParameters and fills each canvas with opaque
 * black. Unlike the page background, the corner and back-page corner colors use alpha 0x66 (102 of
 * 255, about 40 percent opacity).
 */
package com.talderia.android.flipsocial.theme.themes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.theme.ThemeHandler;

public class Theme_transparent_black implements ThemeHandler {

	private Paint mPaint ;
	
	public Theme_transparent_black(Interactor _interactor){
		FlipSocialParameters.PageBackGroundColor = 0xff000000;
		FlipSocialParameters.PageCornorColor = 0x66000000;
		FlipSocialParameters.PageCornorShadow = 0x99FFFFFF;
		FlipSocialParameters.PageShadow = 0;
		FlipSocialParameters.PageCornorColorBackPageEffect = 0x66000000;
		FlipSocialParameters.TitleColor = 0xFFEEEEEE;
		FlipSocialParameters.TextFromColor = 0xFFDDDDDD;
		FlipSocialParameters.TextByColor = 0xFF888888;
		FlipSocialParameters.TextColor = 0xFFDDDDDD;
		FlipSocialParameters.PageLineColor = 0xAAFFFFFF;
		FlipSocialParameters.PageLineStroke = 0.8f ;
		// The paint takes the opaque background color written just above, so the palette must be
		// set before this paint is built.
		mPaint = new Paint();
		 mPaint.setAntiAlias(true);
		 mPaint.setColor(FlipSocialParameters.PageBackGroundColor); 
	}

	@Override
	public void ApplyTheme(Canvas canvas,int _width,int _height) {
		 canvas.drawPaint(mPaint);
	}

}
