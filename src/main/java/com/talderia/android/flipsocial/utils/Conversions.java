/*
 * Holds one Context in a static field, set through Init.
 */
package com.talderia.android.flipsocial.utils;

import android.content.Context;

public class Conversions {
	private static Context _context;

	public static void Init(Context context) {
		_context = context;
	}
}
