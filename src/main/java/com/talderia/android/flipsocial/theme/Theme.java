/*
 * Picks the page-background theme from the stored "theme" setting and builds the matching
 * ThemeHandler. Each call re-reads the setting and returns a fresh handler. Every theme except
 * Theme_default is given the Interactor, and any name with no match ends in Theme_default.
 */
package com.talderia.android.flipsocial.theme;

import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.preferences.PrefHandler;
import com.talderia.android.flipsocial.theme.themes.Theme_black;
import com.talderia.android.flipsocial.theme.themes.Theme_default;
import com.talderia.android.flipsocial.theme.themes.Theme_light_gray;
import com.talderia.android.flipsocial.theme.themes.Theme_old_papper;
import com.talderia.android.flipsocial.theme.themes.Theme_old_papper_transparent;
import com.talderia.android.flipsocial.theme.themes.Theme_recycled_papper;
import com.talderia.android.flipsocial.theme.themes.Theme_recycled_papper_transparent;
import com.talderia.android.flipsocial.theme.themes.Theme_transparent_black;

public class Theme {

	/**
	 * These are the setting values, compared with equals. THEME_NOTHEME holds the string
	 * "default", while THEME_DEFAULT, the value used when nothing is stored, is the recycled paper
	 * transparent name.
	 */
	public static final String THEME_NOTHEME = "default",
			THEME_RECYCLED_PAPPER = "recycled_papper",
			THEME_RECYCLED_PAPPER_TRANSPARENT = "recycled_papper_transparent",
			THEME_OLD_PAPPER = "old_papper",
			THEME_OLD_PAPPER_TRANSPARENT = "old_papper_transparent",
			THEME_BLACK = "black",
			THEME_BLACK_TRANSPARENT = "transparent_black",
			THEME_LIGHT_GRAY = "light_gray",
			THEME_DEFAULT = THEME_RECYCLED_PAPPER_TRANSPARENT;

	public static ThemeHandler getThemeHandler(Interactor interactor) {

		// With no stored value this yields recycled_papper_transparent, so an empty setting gets
		// Theme_recycled_papper_transparent rather than Theme_default.
		String ThemeName = PrefHandler.getSettingsString("theme", THEME_DEFAULT);

		if (ThemeName.equals(THEME_NOTHEME))
			return new Theme_default();
		else if (ThemeName.equals(THEME_RECYCLED_PAPPER))
			return new Theme_recycled_papper(interactor);
		else if (ThemeName.equals(THEME_RECYCLED_PAPPER_TRANSPARENT))
			return new Theme_recycled_papper_transparent(interactor);
		else if (ThemeName.equals(THEME_OLD_PAPPER))
			return new Theme_old_papper(interactor);
		else if (ThemeName.equals(THEME_OLD_PAPPER_TRANSPARENT))
			return new Theme_old_papper_transparent(interactor);
		else if (ThemeName.equals(THEME_BLACK))
			return new Theme_black(interactor);
		else if (ThemeName.equals(THEME_BLACK_TRANSPARENT))
			return new Theme_transparent_black(interactor);
		else if (ThemeName.equals(THEME_LIGHT_GRAY))
			return new Theme_light_gray(interactor);

		// Reached for any unknown name, for example "sepia", which gives the same result as
		// "default".
		return new Theme_default();
	}
}
