package com.talderia.android.flipsocial.theme.themes;

import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;

/**
 * <h1>This theme is a transparent one : The user will be able to see a background while reading<h1>
 * <p>
 * This theme can be use if the user just want to set his background between themes
 * </p>
 */
public class Theme_recycled_papper_transparent extends Theme_recycled_papper {

	public Theme_recycled_papper_transparent(Interactor _interactor) {
		// The paint was created in the super constructor from 0xCCC0BAAF. The lines below affect
		// only the shared parameters.
		super(_interactor);
		FlipSocialParameters.PageBackGroundColor = 0x66C0BAAF; 
		FlipSocialParameters.PageCornorColor = FlipSocialParameters.PageBackGroundColor;
		// Alpha 0x66 is about 40% opacity.
		FlipSocialParameters.PageCornorColorBackPageEffect = 0x66000000; 
	}
	
}
