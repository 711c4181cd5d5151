package com.talderia.android.flipsocial.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * <p>
 * The Class ActivityIndicator.
 * </p>
 */
public class ActivityIndicator {

	/**
	 * <p>
	 * @property dialog
	 * </p>
	 * <p>
	 * The _dialog.
	 * </p>
	 * @see ProgressDialog
	 */
	private ProgressDialog _dialog = null;
	/**
	 * <p>
	 * @property Activity
	 * </p>
	 * <p>
	 * The _activity.
	 * </p>
	 * @see Activity
	 */
	private Activity _activity;

	/**
	 * <p>
	 * Instantiates a new activity indicator.
	 * </p>
	 * 
	 * @param activity
	 *            the activity
	 */
	public ActivityIndicator(Activity activity) {
		_activity = activity;
	}

	/**
	 * <p>
	 * Show
	 * </p>
	 * .
	 * 
	 * @param message
	 *            the message
	 */
	public synchronized void Show(final String message) {
		// The dialog is only touched on the UI thread, so synchronized here only orders the
		// posting of the work.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_dialog == null) {
					// One dialog is reused across Show calls until Hide clears it.
					_dialog = new ProgressDialog(_activity);
				}
				_dialog.setMessage(message);
				// The dialog cannot be cancelled, so only Hide removes it.
				_dialog.setCancelable(false);
				_dialog.show();
			}
		});
	}

	/**
	 * <p>
	 * Sets the message.
	 * </p>
	 * 
	 * @param message
	 *            the new message
	 */
	public synchronized void SetMessage(String message) {
		// This only updates a dialog that an earlier Show has already created on the UI thread;
		// otherwise it does nothing.
		if (_dialog != null) {
			_dialog.setMessage(message);
		}
	}

	/**
	 * <p>
	 * Hide
	 * </p>
	 * .
	 */
	public synchronized void Hide() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_dialog != null) {
					_dialog.dismiss();
				}
				// Clearing the field makes the next Show build a new dialog.
				_dialog = null;
			}
		});
	}

}
