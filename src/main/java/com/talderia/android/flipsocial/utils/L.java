package com.talderia.android.flipsocial.utils;

import android.content.Context;
import android.util.Log;

/**
 * <p>The Class L - Log replacement.</p>
 */
public class L {


	/**
	 * <p>@property TAG</p>
	 * <p>The tag.</p>
	 *
	 * @see String
	 */
	public static final String TAG = "MPM";
	/**
	 * <p>@property debuga</p>
	 * <p>BOOLEAN to activate or deactivate the debug</p>
	 *
	 * @see L#TAG
	 */
	public static final Boolean Debuga = true;

	/**
	 * <p>Initializes Log
	 *  </p>.
	 *
	 * @param context the context
	 */
	public static void Initialize(Context context) {
		// T.Init also initialises Conversions and D from the same context.
		T.Init(context);
	}

	/**
	 * <p>Writes the message to the log if debugging is activated</p>.
	 *
	 * @param _TAG the tag
	 * @param Message the message
	 * @see L#Debuga
	 */
	private static void d(String _TAG, String Message) {
		// When Debuga is false nothing is logged at all.
		if (Debuga)
			Log.d(_TAG, Message);
	}

	/**
	 * <p>
	 * Log
	 * </p>
	 * wrapper with a preset TAG.
	 * 
	 * @param Message
	 *            the string to log
	 * @see L#d(String, String)
	 */
	public static void d(String Message) {
		d(TAG, Message);
	}

	/**
	 *
	 * <p>
	 * Logs a stack trace
	 * </p>
	 * with the preset TAG.
	 *
	 * @param _trace the _trace
	 * @see L#d(String, String)
	 */
	public static void d(StackTraceElement[] _trace) {
		// A null array fails here.
		for (StackTraceElement s : _trace) {
			d(TAG, "E -> " + s.toString());
		}
	}

	/**
	 * <p>Log Exception</p>.
	 *
	 * @param e the e
	 */
	public static void d(Exception e) {
		// Only this exception's own frames are logged, not its cause.
		d(TAG, " E => " + e.toString());
		d(e.getStackTrace());

	}

}
