package com.talderia.android.flipsocial.theme.themes;

import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;

/**
 * <h1>This theme is a transparent one : The user will be able to see a background while reading<h1>
 * <p>
 * This theme can be use if the user just want to set his background between themes
 * </p>
 */
public class Theme_old_papper_transparent extends Theme_old_papper {

	public Theme_old_papper_transparent(Interactor _interactor) {
		// The super constructor has already built its paint from 0xCCF7E2AD. The values below
		// change only the shared parameters, not this theme's own fill.
		super(_interactor);
		FlipSocialParameters.PageBackGroundColor = 0x66F7E2AD; 
		FlipSocialParameters.PageCornorColor = FlipSocialParameters.PageBackGroundColor;
		// Alpha 0x66 is about 40% opacity.
		FlipSocialParameters.PageCornorColorBackPageEffect = 0x66000000; 
	}

}
