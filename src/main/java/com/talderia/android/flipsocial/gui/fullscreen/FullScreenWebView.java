/*
 * Web view for a full-screen page that never loads links in place: every navigation is sent to
 * another screen or closes the hosting activity. InitFullScreenWebView must be called once before
 * use. It stores the progress bar and the activity, turns on JavaScript, and exposes a
 * FlipFullScreenJavascript object to page scripts under the name MPM. It then installs the touch,
 * progress and navigation handlers.
 */
package com.talderia.android.flipsocial.gui.fullscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talderia.android.flipsocial.activities.FlipBrowserActivity;
import com.talderia.android.flipsocial.activities.FlipFullScreenActivity;
import com.talderia.android.flipsocial.activities.viewers.image.FlipImageViewerActivity;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipFullScreenJavascript;

@SuppressLint("SetJavaScriptEnabled")
public class FullScreenWebView extends WebView {

	private FlipFullScreenActivity _activity;
	private FlipFullScreenJavascript _javascriptInterface;
	private ProgressBar _pBar;

	public FullScreenWebView(Context context) {
		super(context);
	}

	public FullScreenWebView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	public FlipFullScreenJavascript getJavaScriptInterface() {
		return _javascriptInterface;
	}

	public void InitFullScreenWebView(ProgressBar pBar, FlipFullScreenActivity act) {

		_pBar = pBar;
		_activity = act;

		getSettings().setJavaScriptEnabled(true);
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		_javascriptInterface = new FlipFullScreenJavascript();
		addJavascriptInterface(_javascriptInterface, "MPM");
		requestFocus(FOCUS_DOWN);

		this.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Down and up events pull focus to the view so that it holds input focus after a
				// tap. Returning false leaves the event to the web view's own handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}

				return false;
			}
		});

		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

				_pBar.setProgress(progress);

				// The bar is hidden once progress reaches 100 and is never shown again by this
				// view.
				if (progress == 100) {
					_pBar.setVisibility(View.GONE);
				}
			}
		});

		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The markers are checked with contains in this order and the first match wins. A
				// URL that holds the back marker always closes the activity, whatever else it
				// contains.
				if (url.contains("MPM_back")) {
					_activity.finish();
				} else if (url.contains("MPM_is_Video")) {
					// replace removes every occurrence of the marker, so a URL with the marker
					// appended is passed on without it.
					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url.replace("MPM_is_Video", "")));
					_activity.startActivityForResult(myIntent, ActivityList.EXTERNALINTENT);
				} else if (url.contains("MPM_is_Image")) {
					Intent _intentLightBox = new Intent(getContext(), FlipImageViewerActivity.class);
					_intentLightBox.putExtra("link", url.replace("MPM_is_Image", ""));
					_intentLightBox.putExtra("type", "Image");
					_activity.startActivityForResult(_intentLightBox, ActivityList.FLIP_IMAGE_VIEWER);
				} else {
					Intent _intentBrowser = new Intent(getContext(), FlipBrowserActivity.class);
					_intentBrowser.putExtra("link", url);
					_intentBrowser.putExtra("type", "Link");
					_activity.startActivityForResult(_intentBrowser, ActivityList.FLIP_BROWSER);
				}
				// Returning true for every URL means the web view itself never navigates.
				return true;
			}

			// Load errors are ignored.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
		});
	}
}
