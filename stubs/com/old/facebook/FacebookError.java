/*
 * Stand-in for the old Facebook Android SDK's FacebookError (renamed package com.old.facebook).
 */
package com.old.facebook;

public class FacebookError extends RuntimeException {
	/**
	 * Only the message constructor is provided; the SDK's FacebookError also carries an error type
	 * and a code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
