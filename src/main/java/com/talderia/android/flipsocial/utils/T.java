package com.talderia.android.flipsocial.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * <p>Toast Wrapper</p>.
 */
public class T {
	/**
	 * The _toast.
	 */
	private static Toast _toast;
	/**
	 * The _context.
	 */
	private static Context _context;

	/**
	 * <p>Inits the.</p>
	 *
	 * @param context the context
	 */
	public static void Init(Context context) {
		// This runs through L.Initialize and must come before any toast or D call; every method
		// uses _context.
		_context = context;
		Conversions.Init(_context);
		D.Init(_context);
		// This creates the single reusable toast that Centered needs.
		_toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		_toast.show();
		_toast.cancel();
	}

	/**
	 * <p>Draws a simple Toast
	 * </p>(TOAST - Alias to "d").
	 *
	 * @param text the text
	 * @see Toast#makeText(Context, CharSequence, int)
	 */
	public static void d(String text) {
		Toast.makeText(_context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * <p>Short
	 * </p>() ID version
	 * 
	 * @param resId
	 * 
	 */
	public static void Short(int resId) {
		Short(_context.getString(resId));
	}

	/**
	 * <p>
	 * Short
	 * </p>() String version
	 * 
	 * @param text
	 *            the text
	 */
	public static void Short(String text) {
		Toast.makeText(_context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * <p>Long
	 * </p>() ID version
	 * 
	 * @param resId
	 */
	public static void Long(int resId) {
		Long(_context.getString(resId));
	}

	/**
	 * <p>Long
	 * </p>() String version
	 * 
	 * @param text
	 */
	public static void Long(String text) {
		Toast.makeText(_context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * <p>Centered
	 * </p>() String version
	 * 
	 * @param text
	 */
	public static void Centered(String text) {
		// Reusing one cancelled toast makes rapid calls replace each other instead of queueing.
		_toast.cancel();
		_toast.setDuration(Toast.LENGTH_SHORT);
		_toast.setText(text);
		L.d("TOSTA");
		_toast.show();
	}
}
