/*
 * Checks that PrefHandler copies stored settings into the static fields of FlipSocialParameters.
 * Invalid font sizes fall back to defaults, and a removed number or switch keeps its last value.
 */
package com.talderia.android.flipsocial.preferences;

import static com.talderia.android.flipsocial.objects.FlipSocialParameters.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talderia.android.flipsocial.objects.FlipSocialParameters;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefHandlerTest {
	@After
	public void restoreDefaults() {
		// The statics outlive the test, so the two values it changes are set back for later tests
		// in the same JVM.
		FlipSocialParameters.MaxStoryChars = 300;
		FlipSocialParameters.Vibration = true;
	}

	@Test
	public void initParsesTheStoredSettings() {
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// Font sizes are stored as strings: 40 is kept, while 0 and -3 come out as the defaults.
		// MaxStoryChars "0" stays 0, and the int ImageQuality 61 comes out as 80.
		prefs.edit().putString("FontSizeTitle", "40").putString("FontSizeStory", "0").putString("FontSizeFrom", "-3")
				.putString("MaxStoryChars", "0").putInt("ImageQuality", 61).putBoolean("Vibration", false).commit();
		PrefHandler.setSharedPreferences(prefs, c.getSharedPreferences("settings", 0));
		assertEquals(40, TitleSize);
		assertEquals(Default_TextSize, TextSize);
		assertEquals(Default_TextFromSize, TextFromSize);
		assertEquals(0, MaxStoryChars);
		assertEquals(80, ImageQuality);
		assertEquals(false, Vibration);

		// A removed font size goes back to its default; a removed number or switch keeps the last value.
		prefs.edit().remove("FontSizeTitle").remove("MaxStoryChars").remove("Vibration").putInt("ImageQuality", 100).commit();
		// Takes no arguments and rereads the preferences given to setSharedPreferences above.
		PrefHandler.reloadPreferences();
		assertEquals(Default_TitleSize, TitleSize);
		assertEquals(0, MaxStoryChars);
		// 100 is kept as it is, unlike 61.
		assertEquals(100, ImageQuality);
		assertEquals(false, Vibration);
	}
}
