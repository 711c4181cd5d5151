/*
 * Holds app-wide settings as mutable static fields that any class can read or change at runtime,
 * and nothing here saves them. Text sizes come in pairs: a Default_ value and a live value that
 * starts from it.
 */
package com.talderia.android.flipsocial.objects;

public class FlipSocialParameters {
	
	// Gerais
	public static Boolean 	ScreenOrientation = false;
	/**
	 * Read by MuralItem.getMessageCroped: 0 turns cropping off, and any other value is the
	 * character cap before " (...)" is appended.
	 */
	public static int		MaxStoryChars=300;
	
	// Imagens
	public static int 		ImageQuality=100;
	public static int 		LastImageQuality=0;
	
	// Efeitos//
	public static Boolean	Vibration=true;
	public static Boolean	BackpageEffect=true;
	
	// Cast 
	public static Boolean	LastLandscape=false;
	public static Boolean	Landscape=false;
	public static Boolean   CastPages=true;
	public static Boolean   CastFullScreen=true;

	// Texto
	public static int		Default_TitleSize = 30;
	public static int 		Default_TextFromSize = 22;
	public static int		Default_TextSize = 26;
	public static int		Default_OverlayTextSize = 22;
	
	// Cores
	public static int 		PageBackGroundColor=0xfff8f8f8;
	/**
	 * Copies PageBackGroundColor's value once at class load, so changing PageBackGroundColor later
	 * does not update this field or the next one.
	 */
	public static int 		PageCornorColor = PageBackGroundColor;
	public static int 		PageCornorColorBackPageEffect = PageBackGroundColor;
	public static int 		PageCornorShadow=0x99000000;
	public static int 		PageShadow=0x00000000;
	public static int 		PageLineColor=0xff555555;
	public static float 	PageLineStroke=0.3f;
	/**
	 * Starts equal to Default_TitleSize but is an independent copy, so the Default_ field still
	 * holds the starting size after this one changes.
	 */
	public static int		TitleSize=Default_TitleSize;
	public static int 		TitleColor=0xff000000;
	public static boolean 	TitleBold=true;
	public static int 		TextFromSize = Default_TextFromSize;
	public static int 		TextFromColor=0xff000000;
	public static int 		TextByColor=0xff888888;
	public static boolean 	TextFromBold=false;
	public static int		TextSize=Default_TextSize;
	public static int 		TextColor=0xff000000;
	public static boolean 	TextBold=false;
	public static int 		OverlayRectangleColor=0x88000000;
	public static int		OverlayTextSize = Default_OverlayTextSize;
	public static boolean 	OverlayTextBold=false;
	public static int 		OverlaySharedByColor=0xff888888;
	public static int 		OverlaySharedFromColor=0xffdddddd;
	public static int 		OverlayTextColor=0xffdddddd;
	
}
