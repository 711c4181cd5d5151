package com.talderia.android.flipsocial.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.talderia.android.flipsocial.R;

/**
 * D "Display stuff"
 */
public class D {

	/**
	 * This is set through the chain Settings.setActivity, L.Initialize, T.Init, D.Init. Every
	 * method here needs that chain to have run first.
	 */
	private static Context _context;

	/**
	 * Initializes Display
	 *
	 * @param context
	 *            the context
	 */
	public static void Init(Context context) {
		_context = context;
	}

	/**
	 * Draw a simple dialog
	 *
	 * @param title
	 *            dialog title
	 * @param message
	 *            message
	 */
	public static void d(String title, String message) {
		// Shown only when L.Debuga is true; Show displays unconditionally.
		if (L.Debuga) {
			SimpleDialog(_context, title, message);
		}
	}

	/**
	 * Draw a simple Dialog
	 *
	 * @param message
	 *            dialog message
	 */
	public static void d(String message) {
		if (L.Debuga) {
			SimpleDialog(_context, message);
		}
	}

	/**
	 * Draw a simple Dialog
	 *
	 * @param title
	 *            dialog title
	 * @param message
	 *            dialog message
	 */
	public static void Show(String title, String message) {
		SimpleDialog(_context, title, message);
	}

	/**
	 * Draw a simple Dialog
	 *
	 * @param titleId
	 *            dialog title string resource id
	 * @param messageId
	 *            message string resource id
	 */
	public static void Show(int titleId, int messageId) {
		Show(_context.getString(titleId), _context.getString(messageId));
	}

	/**
	 * Simple Dialog
	 *
	 * @param context
	 *            the context
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param showIcon
	 *            show the FlipSocial Drawable in the dialog
	 */
	public static void SimpleDialog(Context context, String title,
									String message, Boolean showIcon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// A null showIcon fails on unboxing.
		if(showIcon)
			builder.setIcon(R.drawable.ic_launcher);

		builder.setMessage(message);
		// The null listener means OK only dismisses the dialog.
		builder.setPositiveButton("OK", null);
		builder.show();
	}
	/**
	 * Simple Dialog
	 *
	 * @param context
	 *            the context
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 */
	public static void SimpleDialog(Context context, String title,
			String message) {
		SimpleDialog(context,title, message, true);
	}

	public static void SimpleDialog(Context context, String message) {
		// Dialogs without a title use "FlipSocial" and show the icon.
		SimpleDialog(context, "FlipSocial",
				message);
	}

	/**
	 * Simple dialog
	 *
	 * @param context
	 *            the context
	 * @param message
	 *            the message
	 * @param showIcon
	 *            show FlipSocial icon
	 */
	public static void SimpleDialog(Context context, String message, Boolean showIcon) {
		SimpleDialog(context, "FlipSocial", message, showIcon);
	}



}
