/*
 * Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): only the size constant the
 * app names.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
