/*
 * Builds the image painter from two stored settings: an effect, which prepares each bitmap, and a
 * border style, which frames it. The effect handler is made first and passed into the chosen
 * border handler through its chaining setter, so the returned object is ready to draw. Each call
 * re-reads both settings and creates new objects.
 */
package com.talderia.android.flipsocial.theme.images;

import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.preferences.PrefHandler;
import com.talderia.android.flipsocial.theme.images.borders.ThemeImageBorder_Border;
import com.talderia.android.flipsocial.theme.images.borders.ThemeImageBorder_BorderShadow;
import com.talderia.android.flipsocial.theme.images.borders.ThemeImageBorder_Kodak;
import com.talderia.android.flipsocial.theme.images.borders.ThemeImageBorder_NoBorder;
import com.talderia.android.flipsocial.theme.images.borders.ThemeImageBorder_Shadow;
import com.talderia.android.flipsocial.theme.images.effects.ThemeImageEffects_Grayscale;
import com.talderia.android.flipsocial.theme.images.effects.ThemeImageEffects_NoEffect;
import com.talderia.android.flipsocial.theme.images.effects.ThemeImageEffects_Sepia;

public class ThemeImage {

	/**
	 * These are the border setting values. THEME_IMAGE_BORDER_KODAK_GRAYSCALE has no branch in
	 * getThemeImageHandler, so that value ends in the no-border handler.
	 */
	public static final String THEME_IMAGE_BORDER_NO_BORDER = "noborder",
			THEME_IMAGE_BORDER_SHADOW = "shadow",
			THEME_IMAGE_BORDER_BORDER = "border",
			THEME_IMAGE_BORDER_BORDER_SHADOW = "border_shadow",
			THEME_IMAGE_BORDER_KODAK_GRAYSCALE = "kodak_grayscale",
			THEME_IMAGE_BORDER_KODAK = "kodak",
			THEME_IMAGE_BORDER_DEFAULT = THEME_IMAGE_BORDER_BORDER_SHADOW;
	
	/**
	 * These are the effect setting values; the default is the no-effect handler.
	 */
	public static final String THEME_IMAGE_EFFECT_NO_EFFECT = "noeffect",
			THEME_IMAGE_EFFECT_GRAYSCALE = "grayscale",
			THEME_IMAGE_EFFECT_SEPIA = "sepia",
			THEME_IMAGE_EFFECT_DEFAULT = THEME_IMAGE_EFFECT_NO_EFFECT;

	public static ThemeImageHandler getThemeImageHandler(Interactor interactor) {

		// With nothing stored, the border is border_shadow and the effect is noeffect.
		String ThemeBorderName=PrefHandler.getSettingsString("theme_image_border",THEME_IMAGE_BORDER_DEFAULT);
		
		String ThemeEffectsName=PrefHandler.getSettingsString("theme_image_effect",THEME_IMAGE_EFFECT_DEFAULT);
		
		ThemeImageEffectsHandler themeImageEffectsHandler;
		// Any effect name other than grayscale or sepia, including noeffect, falls to the
		// no-effect handler.
		if (ThemeEffectsName.equals(THEME_IMAGE_EFFECT_GRAYSCALE)) themeImageEffectsHandler=new ThemeImageEffects_Grayscale();
		else if (ThemeEffectsName.equals(THEME_IMAGE_EFFECT_SEPIA)) themeImageEffectsHandler=new ThemeImageEffects_Sepia();
		else themeImageEffectsHandler=new ThemeImageEffects_NoEffect();

		// setThemeImageEffectsHandler returns the handler itself, so each branch returns one
		// configured object. Any border name with no match, including noborder, gets
		// ThemeImageBorder_NoBorder.
		if (ThemeBorderName.equals(THEME_IMAGE_BORDER_SHADOW)) return new ThemeImageBorder_Shadow().setThemeImageEffectsHandler(themeImageEffectsHandler);
		else if (ThemeBorderName.equals(THEME_IMAGE_BORDER_BORDER)) return new ThemeImageBorder_Border().setThemeImageEffectsHandler(themeImageEffectsHandler);
		else if (ThemeBorderName.equals(THEME_IMAGE_BORDER_BORDER_SHADOW)) return new ThemeImageBorder_BorderShadow().setThemeImageEffectsHandler(themeImageEffectsHandler);
		else if (ThemeBorderName.equals(THEME_IMAGE_BORDER_KODAK)) return new ThemeImageBorder_Kodak().setThemeImageEffectsHandler(themeImageEffectsHandler);
		else return new ThemeImageBorder_NoBorder().setThemeImageEffectsHandler(themeImageEffectsHandler);
	}

}
