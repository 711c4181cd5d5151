/*
 * Defines fixed integer codes, one per screen or activity name, kept as public constants so other
 * classes can refer to them by name. The codes run consecutively from 100 to 115, with
 * EXTERNALINTENT set apart.
 */
package com.talderia.android.flipsocial.objects;

public class ActivityList {

	public static final int FLIPSOCIAL	= 100;	
	public static final int FLIP_PAGE_VIEWER = 101;	
	public static final int FLIP_BROWSER = 102;
	public static final int FLIP_FULLSCREEN = 103;
	public static final int FLIPSOCIAL_PREFERENCES = 104;
	public static final int RSS_ACTIVITY	= 105;
	public static final int RSS_ACTIVITY_EDIT	= 106;
	public static final int THEME_ACTIVITY 	= 107;
	public static final int THEME_IMAGE_ACTIVITY 	= 108;
	public static final int FACEBOOK_ACTIVITY = 109;
	public static final int FACEBOOK_FRIEND_PICKER_ACTIVITY = 110;
	public static final int GOOGLE_READER_ACTIVITY	= 111;
	public static final int INSTAGRAM_ACTIVITY	= 112;
	public static final int TWITTER_ACTIVITY	= 113;
	public static final int GALLERY_ACTIVITY	= 114;
	public static final int FLIP_IMAGE_VIEWER = 115;
	/**
	 * Sits outside the 100 to 115 run, so a new code at 116 does not collide with it.
	 */
	public static final int EXTERNALINTENT = 999;
}
