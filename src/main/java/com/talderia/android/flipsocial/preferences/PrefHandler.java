/*
 * Keeps two SharedPreferences stores in static fields and copies their values into the static
 * fields of FlipSocialParameters. setSharedPreferences must be called first: until then every
 * getter returns its default and every setter does nothing. Init copies image quality,
 * orientation, casting, vibration and page-effect flags, four font sizes and a story length limit.
 * reloadPreferences runs the same copy again. The typed get and set methods give keyed access to
 * either store.
 */
package com.talderia.android.flipsocial.preferences;

import android.content.SharedPreferences;

import com.talderia.android.flipsocial.objects.FlipSocialParameters;

public class PrefHandler {
	/**
	 * Backs the getPreferences and setPreferences methods; _settings backs the getSettings and
	 * setSettings ones. Both stay null until setSharedPreferences.
	 */
	private static SharedPreferences _mPrefs;
	private static SharedPreferences _settings;
	
	public static void setSharedPreferences(SharedPreferences prefs, SharedPreferences settings )
	{
		_mPrefs = prefs;
		_settings = settings;
		
        // Runs Init at once, so FlipSocialParameters reflects the new stores before this method
        // returns.
        Init();
	}
	
	public static void reloadPreferences()
	{
        Init();
	}
	
	private static void Init()
	{
		FlipSocialParameters.LastImageQuality = getSettingsInteger("LastImageQuality", 0);
		// Maps the stored value by halving it with integer division and adding 50. The default 60
		// gives 80, 0 gives 50, 100 gives 100, and 61 also gives 80.
		FlipSocialParameters.ImageQuality = (getPreferencesInteger("ImageQuality", 60) / 2) + 50;		
		// Each boolean falls back to the field's current value, so a missing key or an unset store
		// leaves that field unchanged.
		FlipSocialParameters.LastLandscape = getSettingsBoolean("LastLandscape",FlipSocialParameters.LastLandscape);		
		FlipSocialParameters.Landscape = getPreferencesBoolean("Landscape", FlipSocialParameters.Landscape);		
		FlipSocialParameters.CastPages = getPreferencesBoolean("CastPages", FlipSocialParameters.CastPages);
		FlipSocialParameters.CastFullScreen = getPreferencesBoolean("CastFullScreen", FlipSocialParameters.CastFullScreen);
		FlipSocialParameters.Vibration = getPreferencesBoolean("Vibration", FlipSocialParameters.Vibration);
		FlipSocialParameters.BackpageEffect = getPreferencesBoolean("BackpageEffect", FlipSocialParameters.BackpageEffect);
		
        // Resets the sizes to their defaults first, so a missing or non-positive stored size does
        // not keep an earlier override.
        FlipSocialParameters.TitleSize = FlipSocialParameters.Default_TitleSize;
        FlipSocialParameters.TextSize = FlipSocialParameters.Default_TextSize;
        FlipSocialParameters.TextFromSize =  FlipSocialParameters.Default_TextFromSize;
        FlipSocialParameters.OverlayTextSize = FlipSocialParameters.Default_OverlayTextSize;
        
        // Font sizes are stored as strings with "0" as the default. A non-numeric value makes
        // parseInt throw NumberFormatException, which leaves Init before the later fields are
        // assigned.
        int TempSize = Integer.parseInt(getPreferencesString("FontSizeTitle", "0"));
        if ( TempSize > 0 )
        {
        	FlipSocialParameters.TitleSize = TempSize;
        }
        TempSize = Integer.parseInt(getPreferencesString("FontSizeStory", "0"));
        if ( TempSize > 0 )
        	FlipSocialParameters.TextSize = TempSize;
        TempSize = Integer.parseInt(getPreferencesString("FontSizeFrom", "0"));
        if ( TempSize > 0 )
        	FlipSocialParameters.TextFromSize = TempSize;
        TempSize = Integer.parseInt(getPreferencesString("FontSizeOverlay", "0"));
        if ( TempSize > 0 )
        	FlipSocialParameters.OverlayTextSize = TempSize;

        // Falls back to the current value as text, so a missing key keeps it. There is no positive
        // check here, so a stored 0 is applied.
        FlipSocialParameters.MaxStoryChars = Integer.parseInt(getPreferencesString("MaxStoryChars", String.valueOf(FlipSocialParameters.MaxStoryChars)));        
	}
	
	/**
	 * Each getter returns the stored value, or defValue when the key is absent or its store has
	 * not been set.
	 */
	public static Boolean getPreferencesBoolean(String key, Boolean defValue )
	{
		if ( _mPrefs != null )
			return _mPrefs.getBoolean(key, defValue);
		else
			return defValue;
	}

	public static Integer getPreferencesInteger(String key, Integer defValue )
	{
		if ( _mPrefs != null )
			return _mPrefs.getInt(key, defValue);
		else
			return defValue;
	}

	public static String getPreferencesString(String key, String defValue )
	{
		if ( _mPrefs != null )
			return _mPrefs.getString(key, defValue);
		else
			return defValue;
	}
	
	public static long getPreferencesLong(String key, long defValue )
	{
		if ( _mPrefs != null )
			return _mPrefs.getLong(key, defValue);
		else
			return defValue;
	}
	
	public static Boolean getSettingsBoolean(String key, Boolean defValue )
	{
		if ( _settings != null )
			return _settings.getBoolean(key, defValue);
		else
			return defValue;
	}

	public static Integer getSettingsInteger(String key, Integer defValue )
	{
		if ( _settings != null )
			return _settings.getInt(key, defValue);
		else
			return defValue;
	}

	public static String getSettingsString(String key, String defValue )
	{
		if ( _settings != null )
			return _settings.getString(key, defValue);
		else
			return defValue;
	}
	
	public static long getSettingsLong(String key, long defValue )
	{
		if ( _settings != null )
			return _settings.getLong(key, defValue);
		else
			return defValue;
	}
	
	
	
	/**
	 * Each setter writes one key and commits it synchronously, ignoring commit's result. Setters
	 * do not touch FlipSocialParameters, so reloadPreferences must run before the new value shows
	 * there.
	 */
	public static void setPreferencesBoolean(String key, Boolean value )
	{
		if ( _mPrefs != null )
		{
			SharedPreferences.Editor prefEditor = _mPrefs.edit();
			prefEditor.putBoolean(key, value)	;
			prefEditor.commit();	
		}
	}

	public static void setPreferencesInteger(String key, int value )
	{
		if ( _mPrefs != null )
		{
			SharedPreferences.Editor prefEditor = _mPrefs.edit();
			prefEditor.putInt(key, value)	;
			prefEditor.commit();	
		}
	}

	public static void setPreferencesString(String key, String value )
	{
		if ( _mPrefs != null )
		{
			SharedPreferences.Editor prefEditor = _mPrefs.edit();
			prefEditor.putString(key, value)	;
			prefEditor.commit();	
		}
	}

	public static void setPreferencesLong(String key, long value )
	{
		if ( _mPrefs != null )
		{
			SharedPreferences.Editor prefEditor = _mPrefs.edit();
			prefEditor.putLong(key, value)	;
			prefEditor.commit();	
		}
	}
	
	public static void setSettingsBoolean(String key, Boolean value )
	{
		if ( _settings != null )
		{
			SharedPreferences.Editor prefEditor = _settings.edit();
			prefEditor.putBoolean(key, value)	;
			prefEditor.commit();	
		}
	}

	public static void setSettingsInteger(String key, int value )
	{
		if ( _settings != null )
		{
			SharedPreferences.Editor prefEditor = _settings.edit();
			prefEditor.putInt(key, value)	;
			prefEditor.commit();	
		}
	}

	public static void setSettingsString(String key, String value )
	{
		if ( _settings != null )
		{
			SharedPreferences.Editor prefEditor = _settings.edit();
			prefEditor.putString(key, value)	;
			prefEditor.commit();	
		}
	}
	
	public static void setSettingsLong(String key, long value )
	{
		if ( _settings != null )
		{
			SharedPreferences.Editor prefEditor = _settings.edit();
			prefEditor.putLong(key, value)	;
			prefEditor.commit();	
		}
	}
	
}
