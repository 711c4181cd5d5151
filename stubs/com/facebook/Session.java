/*
 * Stand-in for the Facebook SDK's com.facebook.Session. Sign-in is a Facebook service and is not
 * rebuilt: opening a session grants it at once with an access token made here. The old SDK
 * stand-in (com.old.facebook.Facebook.authorize) signs in through this same session.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class Session {
	private static Session active;
	private final String token = "standin-" + UUID.randomUUID();
	private final long expires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;

	public static Session getActiveSession() {
		return active;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (active == null) {
			active = new Session();
		}
		return active;
	}

	public boolean isClosed() {
		// Always false, whereas the SDK reports true once a session is closed.
		return false;
	}

	public String getAccessToken() {
		return token;
	}

	/** Milliseconds since the epoch. */
	public long getExpirationDate() {
		return expires;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface StatusCallback {
	}
}
