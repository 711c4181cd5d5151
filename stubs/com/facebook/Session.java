/*
 * Stand-in for the Facebook SDK's com.facebook.Session (a sign-in service, not rebuilt). Bare
 * members until the Facebook issue.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {
	public static Session getActiveSession() {
		return null;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		return null;
	}

	public boolean isClosed() {
		return true;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface StatusCallback {
	}
}
