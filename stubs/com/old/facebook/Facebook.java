/*
 * Stand-in for the old Facebook Android SDK's Facebook class (used by the app under the renamed
 * package com.old.facebook; no registry serves it). Sign-in is not rebuilt: authorize grants at
 * once through the com.facebook.Session stand-in's session and its token. request() is a GET of
 * the Graph path at the base URL of the setting facebook_graph_url (default Facebook's), with the
 * access token; it returns the answer's body, a Graph error's too.
 */
package com.old.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.Session;
import com.talderia.android.flipsocial.preferences.PrefHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Facebook {
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessExpires(long expires) {
		accessExpires = expires;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Session session = Session.openActiveSession(activity, true, null);
		accessToken = session.getAccessToken();
		accessExpires = session.getExpirationDate();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf((accessExpires - System.currentTimeMillis()) / 1000));
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle());
	}

	public String request(String graphPath, Bundle params) throws IOException {
		Uri.Builder b = Uri.parse(PrefHandler.getSettingsString("facebook_graph_url", "https://graph.facebook.com/")
				+ graphPath.replaceFirst("^/", "")).buildUpon();
		for (String key : params.keySet()) {
			b.appendQueryParameter(key, String.valueOf(params.get(key)));
		}
		// The token is sent whenever one is set, even an expired one, whereas the SDK adds it only
		// while isSessionValid(). Unlike the SDK, this stub sends no format=json parameter and
		// leaves params unchanged.
		if (accessToken != null) {
			b.appendQueryParameter("access_token", accessToken);
		}
		HttpURLConnection c = (HttpURLConnection) new URL(b.build().toString()).openConnection();
		try {
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
