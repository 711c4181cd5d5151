package com.talderia.android.flipsocial.utils;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * The Settings class - handles the access to the application settings
 */
public class Settings {

	/**
	 * The _activity.
	 */
	private static Activity _activity;
	/**
	 * The _settings.
	 */
	private SharedPreferences _settings;

	/**
	 * <p>Sets the activity.</p>
	 *
	 * @param activity the new activity
	 */
	public static void setActivity(Activity activity) {
		// This must run before any Settings is constructed. An instance built earlier keeps a null
		// _settings even after this call.
		_activity = activity;
		// Add all Mpm_Initializations needed here
		L.Initialize(_activity);
	}

	/**
	 * <p>Instantiates new settings.
	 * </p>
	 *
	 * @param name the name
	 */
	public Settings(String name) {
		// The name parameter is not used; every instance shares the same "settings" file.
		if (_activity != null)
			_settings = _activity.getSharedPreferences("settings",
					Activity.MODE_PRIVATE);
	}

	/**
	 * <p>Gets the boolean.
	 * </p>
	 *
	 * @param key      the key
	 * @param defValue the def value
	 * @return the boolean
	 */
	public Boolean getBoolean(String key, Boolean defValue) {
		// Without _settings every getter returns defValue and every put does nothing.
		if (_settings != null)
			return _settings.getBoolean(key, defValue);

		return defValue;
	}

	/**
	 * <p>Gets the int.
	 * </p>
	 *
	 * @param key      the key
	 * @param defValue the def value
	 * @return the int
	 */
	public Integer getInt(String key, Integer defValue) {
		if (_settings != null)
			return _settings.getInt(key, defValue);

		return defValue;
	}

	/**
	 * <p>Gets the string.
	 * </p>
	 *
	 * @param key      the key
	 * @param defValue the def value
	 * @return the string
	 */
	public String getString(String key, String defValue) {
		if (_settings != null)
			return _settings.getString(key, defValue);

		return defValue;
	}

	/**
	 * <p>Gets the long.
	 * </p>
	 *
	 * @param key      the key
	 * @param defValue the def value
	 * @return the long
	 */
	public long getLong(String key, long defValue) {
		if (_settings != null)
			return _settings.getLong(key, defValue);

		return defValue;
	}

	/**
	 * <p>Put boolean.
	 * </p>
	 *
	 * @param key   the key
	 * @param value the value
	 */

	public void putBoolean(String key, Boolean value) {
		if (_settings != null) {
			SharedPreferences.Editor editor = _settings.edit();
			editor.putBoolean(key, value);
			// commit writes synchronously and blocks the calling thread until the value is stored.
			editor.commit();
		}
	}

	/**
	 * <p>Put int.
	 * </p>
	 *
	 * @param key   the key
	 * @param value the value
	 */
	public void putInt(String key, int value) {
		if (_settings != null) {
			SharedPreferences.Editor editor = _settings.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	/**
	 * <p>Put string.
	 * </p>
	 *
	 * @param key   the key
	 * @param value the value
	 */
	public void putString(String key, String value) {
		if (_settings != null) {
			SharedPreferences.Editor editor = _settings.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * <p>Put long.
	 * </p>
	 *
	 * @param key   the key
	 * @param value the value
	 */
	public void putLong(String key, long value) {
		if (_settings != null) {
			SharedPreferences.Editor editor = _settings.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

}
