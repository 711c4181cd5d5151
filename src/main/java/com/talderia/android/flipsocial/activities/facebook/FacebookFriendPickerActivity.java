package com.talderia.android.flipsocial.activities.facebook;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public class FacebookFriendPickerActivity extends FragmentActivity {
	public static void populateParameters(Intent intent, String userId, boolean multiSelect, boolean showTitle) {
	}
}
