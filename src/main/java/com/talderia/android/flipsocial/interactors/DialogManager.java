/*
 * Keeps the Activity passed at construction and has no other behavior.
 */
package com.talderia.android.flipsocial.interactors;

import android.app.Activity;

public class DialogManager {

	private Activity _activity ;
	
	public DialogManager(Activity activity) {
		_activity = activity;
	}
	
}
