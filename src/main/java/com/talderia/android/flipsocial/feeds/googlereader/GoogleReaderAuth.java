/*
 * Logs in to a Google Reader style service and keeps the resulting credentials in static fields.
 * Authenticate posts the username and password to the ClientLogin path and stores the returned
 * auth key in _AUTH. It then fetches an API token into _TOKEN using that key, so the key must be
 * set before getGoogleToken runs. Username and password persist in the Settings store for this
 * source. The host comes from preferences, with a default.
 */
package com.talderia.android.flipsocial.feeds.googlereader;

import com.talderia.android.flipsocial.preferences.PrefHandler;
import com.talderia.android.flipsocial.utils.Settings;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class GoogleReaderAuth {
	private static Settings _settings = new Settings(GoogleReaderFeed.SourceName);

	/**
	 * Jsoup timeout in milliseconds, shared by both requests.
	 */
	public static final int _timeout = 4000;
	public static final String _GOOGLE_LOGIN_URL = "/accounts/ClientLogin";
	public static final String _appName = "com.talderia.android.flipsocial";
	public static final String _TOKEN_URL = "/reader/api/0/token";
	public static final String _AUTHPARAMS = "GoogleLogin auth=";

	public static String _TOKEN;
	public static String _AUTH;

	public static String getHost() {
		return PrefHandler.getSettingsString("google_reader_url", "https://www.google.com");
	}

	public static String getUsername() {
		return _settings.getString(
				"username", "");
	}

	public static String getPassword() {
		return _settings.getString(
				"password", "");
	}

	public static void setUsername(String username) {
		_settings.putString("username", username);
	}

	public static void setPassword(String password) {
		_settings.putString("password", password);
	}

	/**
	 * Runs a fresh network login on every call rather than checking stored state.
	 */
	public static Boolean isAuthenticated() {
		return Authenticate(getUsername(), getPassword());
	}

	public static Boolean Authenticate(String username, String password) {

		_AUTH = getGoogleAuthKey(username, password);
		// A blank key means the login failed, and the token is then not requested.
		if (_AUTH.trim().contentEquals("")) {
			return false;
		}
		// The token result is not checked, so true is returned even if the token comes back empty.
		_TOKEN = getGoogleToken();
		return true;
	}

	public static String getGoogleAuthKey(String username, String password) {
		String result = "";
		try {
			// Everything after the first Auth= in the reply text becomes the key, e.g. SID=a
			// LSID=b Auth=xyz yields xyz; network errors leave the result empty.
			Document doc = Jsoup
					.connect(getHost() + _GOOGLE_LOGIN_URL)
					.data("accountType", "GOOGLE", "Email", username, "Passwd",
							password, "service", "reader", "source", "&lt;"+_appName+"&gt;")
					.userAgent("&lt;"+_appName+"&gt;").timeout(_timeout).post();
			// A reply without the Auth marker leaves the key empty, as a refused login does.
			if (doc.body().text().contains("Auth="))
				result = doc
					.body()
					.text()
					.substring(doc.body().text().indexOf("Auth="),
							doc.body().text().length()).replace("Auth=", "")
					.trim();
		} catch (IOException e) {
		}
		return result;
	}

	public static String getGoogleToken() {
		String result = "";
		try {
			// Sends the auth key from the last Authenticate call in the Authorization header; the
			// whole trimmed body text becomes the token.
			Document doc = Jsoup.connect(getHost() + _TOKEN_URL)
					.header("Authorization", _AUTHPARAMS + _AUTH)
					.userAgent("&lt;"+_appName+"&gt;").timeout(_timeout).get();
			result = doc.body().text().trim();

		} catch (IOException e) {

		}
		return result;
	}

}
