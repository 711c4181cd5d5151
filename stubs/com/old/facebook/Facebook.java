/*
 * Stand-in for the old Facebook Android SDK's Facebook class (used by the app under the renamed
 * package com.old.facebook; no registry serves it). Bare members until the Facebook issue.
 */
package com.old.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
	}

	public String getAccessToken() {
		return null;
	}

	public void setAccessExpires(long expires) {
	}

	public long getAccessExpires() {
		return 0;
	}

	public boolean isSessionValid() {
		return false;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) throws java.io.IOException {
		return request(graphPath, new Bundle());
	}

	public String request(String graphPath, Bundle params) throws java.io.IOException {
		return null;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
