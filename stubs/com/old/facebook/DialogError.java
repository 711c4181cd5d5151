/*
 * Stand-in for the old Facebook Android SDK's DialogError (renamed package com.old.facebook).
 */
package com.old.facebook;

public class DialogError extends Throwable {
	/**
	 * Only a message is kept; the SDK's DialogError also takes an error code and a failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
