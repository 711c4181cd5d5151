/*
 * Stand-in for the old Facebook Android SDK's AsyncFacebookRunner (renamed package
 * com.old.facebook). Bare members until the Facebook issue.
 */
package com.old.facebook;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	public AsyncFacebookRunner(Facebook facebook) {
	}

	public void request(String graphPath, Bundle params, RequestListener listener) {
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
