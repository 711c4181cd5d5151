/*
 * Checks which page theme class and which image border and effect classes are chosen from strings
 * stored in the settings preferences, comparing only simple class names. Each lookup first points
 * PrefHandler at the default preferences and the "settings" file, then stores the value. The
 * handler is asked for with a null argument.
 */
package com.talderia.android.flipsocial.theme;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.talderia.android.flipsocial.preferences.PrefHandler;
import com.talderia.android.flipsocial.theme.images.ThemeImage;
import com.talderia.android.flipsocial.theme.images.ThemeImageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeChoiceTest {
	/**
	 * Runs on every call (mode 0 is MODE_PRIVATE). A null value stores nothing, so the key keeps
	 * what was stored before; the null cases therefore come first in each test, while the store is
	 * still empty.
	 */
	private void store(String key, String value) {
		Context c = RuntimeEnvironment.getApplication();
		PrefHandler.setSharedPreferences(PreferenceManager.getDefaultSharedPreferences(c), c.getSharedPreferences("settings", 0));
		if (value != null)
			PrefHandler.setSettingsString(key, value);
	}

	private String theme(String name) {
		store("theme", name);
		return Theme.getThemeHandler(null).getClass().getSimpleName();
	}

	private String image(String border, String effect) {
		store("theme_image_border", border);
		store("theme_image_effect", effect);
		ThemeImageHandler h = ThemeImage.getThemeImageHandler(null);
		// Joins the border and effect class names with + so that one assert checks both.
		return h.getClass().getSimpleName() + "+" + h.getThemeImageEffectsHandler().getClass().getSimpleName();
	}

	@Test
	public void pageThemeByStoredName() {
		// Nothing is stored yet, so this is the page theme used by default.
		assertEquals("Theme_recycled_papper_transparent", theme(null));
		assertEquals("Theme_default", theme("default"));
		assertEquals("Theme_old_papper", theme("old_papper"));
		assertEquals("Theme_transparent_black", theme("transparent_black"));
		// A name with no matching theme gives Theme_default, the same as "default".
		assertEquals("Theme_default", theme("Black"));
	}

	@Test
	public void imageThemeByStoredBorderAndEffect() {
		assertEquals("ThemeImageBorder_BorderShadow+ThemeImageEffects_NoEffect", image(null, null));
		assertEquals("ThemeImageBorder_Shadow+ThemeImageEffects_Sepia", image("shadow", "sepia"));
		assertEquals("ThemeImageBorder_Kodak+ThemeImageEffects_Grayscale", image("kodak", "grayscale"));
		// An unknown border and an unknown effect each fall back to none, whereas an unset border
		// gives BorderShadow.
		assertEquals("ThemeImageBorder_NoBorder+ThemeImageEffects_NoEffect", image("kodak_grayscale", "blur"));
	}
}
