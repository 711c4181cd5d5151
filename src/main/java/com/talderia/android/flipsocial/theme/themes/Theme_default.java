/*
 * Holds the default palette as public static fields and copies it into the shared
 * FlipSocialParameters, either through the static ApplyDefaultThemeColors before any theme exists
 * or through the constructor. The constructor copies first and then builds the background paint,
 * so the paint takes the default background color; ApplyTheme only floods the canvas with that
 * paint.
 */
package com.talderia.android.flipsocial.theme.themes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.theme.ThemeHandler;

/**
 * <h1>Default theme for FlipSocial<h1>
 */
public class Theme_default implements ThemeHandler {

	/**
	 * Built once in the constructor and reused on every ApplyTheme call.
	 */
	private Paint mPaint;
	/*
	 * Data of the default theme (Data to be send to the FlipSocialParameters )
	 */
	
    public static int PageBackGroundColor = 0xffEEEEEE; 
	/**
	 * Initialized from PageBackGroundColor at class load, so reassigning PageBackGroundColor later
	 * does not change this field.
	 */
	public static int PageCornorColor = PageBackGroundColor;
	/**
	 * Same RGB as the background but with alpha 0xDE instead of 0xFF, which makes this corner
	 * color partly translucent.
	 */
	public static int PageCornorColorBackPageEffect =0xDEEEEEEE;
	public static int PageCornorShadow = 0x99000000;
	public static int PageShadow = 0;
	public static int PageLineColor = 0xff555555;

	// Texts
	public static int TitleColor = 0xff000000;
	public static int TextFromColor = 0xff000000;
	public static int TextByColor = 0xff888888;
	public static int TextColor = 0xff000000;

	// Overlay (Containing the Text From, By , After)
	public static int OverlayRectangleColor = 0x88000000;
	public static int OverlaySharedByColor = 0xFF888888;
	public static int OverlaySharedFromColor = 0xFFDDDDDD;
	public static int OverlayTextColor = 0xFFDDDDDD;

	// Others
	public static float PageLineStroke = 0.3f;

	// **************************************************************************************
	// Contructor & init
	// **************************************************************************************

    /**
     * <h1>Default constructor. Created a default paint</h1>
     */
	public Theme_default() {
		// Must run before the paint is set up, because setColor reads
		// FlipSocialParameters.PageBackGroundColor, which would otherwise still hold whatever the
		// last constructed theme wrote.
		ApplyDefaultThemeColors();
		mPaint = new Paint();
		 mPaint.setAntiAlias(true);
		 mPaint.setColor(FlipSocialParameters.PageBackGroundColor); 
	}
	
	/**
	 * <h1>Send the default theme configuration to the FlipSocialParameters for early usage</h1>
	 */
	public static void ApplyDefaultThemeColors(){
		FlipSocialParameters.PageBackGroundColor = PageBackGroundColor; 
		FlipSocialParameters.PageCornorColor = PageBackGroundColor;
		FlipSocialParameters.PageCornorShadow = PageCornorShadow;
		FlipSocialParameters.PageCornorColorBackPageEffect = PageCornorColorBackPageEffect;
		FlipSocialParameters.PageShadow = PageShadow;
		FlipSocialParameters.PageLineColor = PageLineColor;
		FlipSocialParameters.PageLineStroke = PageLineStroke;
		FlipSocialParameters.TitleColor = TitleColor;
		FlipSocialParameters.TextFromColor = TextFromColor;
		FlipSocialParameters.TextByColor = TextByColor;
		FlipSocialParameters.TextColor = TextColor;
		// Theme_black, Theme_light_gray and the paper themes leave these overlay fields untouched,
		// so the values written here stay in place after switching to them.
		FlipSocialParameters.OverlayRectangleColor = OverlayRectangleColor;
		FlipSocialParameters.OverlaySharedByColor = OverlaySharedByColor;
		FlipSocialParameters.OverlaySharedFromColor = OverlaySharedFromColor;
		FlipSocialParameters.OverlayTextColor = OverlayTextColor;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.talderia.android.flipsocial.theme.ThemeHandler#ApplyTheme(android.graphics.Canvas, int, int)
	 */
	@Override
	public void ApplyTheme(Canvas canvas,int _width,int _height) {
		 canvas.drawPaint(mPaint);
	}

}
