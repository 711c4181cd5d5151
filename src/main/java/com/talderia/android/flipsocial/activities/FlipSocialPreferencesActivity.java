package com.talderia.android.flipsocial.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.utils.ActivityUtils;

/**
 * Settings screen built from the preferences XML. It reports FLIPSOCIAL_PREFERENCES, the same
 * code its callers use to open it.
 */
@SuppressWarnings("ucd")
public class FlipSocialPreferencesActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load preferences
		addPreferencesFromResource(R.xml.preferences);
		ActivityUtils.StartActivity(this, ActivityList.FLIPSOCIAL_PREFERENCES);
	}
}
