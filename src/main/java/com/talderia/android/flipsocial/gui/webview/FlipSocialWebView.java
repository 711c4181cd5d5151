/*
 * In-app browser view that loads every link inside itself and shows a progress bar while pages
 * load. It watches loaded resources for OAuth callback URLs that carry a token and hands them to
 * the hosting activity's response method. InitFlipSocialWebView must be called before use, because
 * the handlers and dispatchTouchEvent rely on the activity and progress bar it stores. Every touch
 * is also passed to the activity and its gesture detector, and the view records whether the
 * current gesture started at the left edge of the page, for getComputedHorizontalScrollOffset.
 */
package com.talderia.android.flipsocial.gui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talderia.android.flipsocial.activities.FlipBrowserActivity;
import com.talderia.android.flipsocial.objects.FlipBrowserJavascript;
import com.talderia.android.flipsocial.utils.L;

@SuppressLint("SetJavaScriptEnabled")
public class FlipSocialWebView extends WebView {

	private FlipBrowserActivity _activity;
	private FlipBrowserJavascript _javascriptInterface;
	private ProgressBar _pBar;

	private int _computedHorizontalScrollOffset = -1;
	/**
	 * True only while the current gesture began with a down event at horizontal offset 0 and the
	 * page has not scrolled since.
	 */
	private Boolean _isSwipeOffset = false;

	public FlipSocialWebView(Context context) {
		super(context);
	}

	public FlipSocialWebView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	public FlipBrowserJavascript getFlipSocialWebViewJavaScriptInterface() {
		return _javascriptInterface;
	}

	public void InitFlipSocialWebView(ProgressBar pBar, FlipBrowserActivity act) {

		_pBar = pBar;
		_activity = act;

		getSettings().setJavaScriptEnabled(true);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setUserAgentString("Android");
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		_javascriptInterface = new FlipBrowserJavascript();
		addJavascriptInterface(_javascriptInterface, "MPM");
		requestFocus(FOCUS_DOWN);

		this.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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

				if (progress == 100) {
					_pBar.setVisibility(View.GONE);
				}
				
				// The bar reappears whenever a new load reports less than 100, so it shows again
				// for each page.
				if (progress < 100) {
					_pBar.setVisibility(View.VISIBLE);
				}
				
			}
		});

		setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				L.d("Follow url -> " + url);
				// Loading the URL here and returning true keeps navigation inside this view. The
				// bar is reset to 0 so it shows the new load from the start.
				view.loadUrl(url);
				_pBar.setProgress(0);
				_pBar.setVisibility(View.VISIBLE);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {

				// URLs carrying an oauth token are not written to the log
				L.d("Load url -> " + (url.contains("token") ? "[redacted]" : url));

				// Only URLs that start with one of the two callback prefixes and also contain the
				// word token count; the whole URL is passed to the activity.
				if ((url.startsWith("http://oauth-instagram.vendor.example") || url.startsWith("http://android.vendor.example/oauth-twitter")) && url.contains("token")) {
					L.d("Response oauth received");
					_activity.response(url);
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {

		// The web view handles the event first, so the offset read next reflects any scroll the
		// event caused.
		super.dispatchTouchEvent(e);

		_computedHorizontalScrollOffset = computeHorizontalScrollOffset();

		if (_computedHorizontalScrollOffset != 0)
			_isSwipeOffset = false;

		if ((e.getAction() == MotionEvent.ACTION_DOWN) && (_computedHorizontalScrollOffset == 0))
			_isSwipeOffset = true;

		// Adding one keeps the stored value non-zero whenever the gesture did not start at the
		// left edge. A down event at offset 0 stores 0, a move to offset 30 stores 31, and
		// scrolling back to 0 in the same gesture stores 1.
		if (!_isSwipeOffset)
			_computedHorizontalScrollOffset++;

		_activity.touchEvent(e);

		// Returns false when the activity's gesture detector consumed the event and true
		// otherwise; the web view has already processed the event above.
		return _activity.getGestureDetector().onTouchEvent(e) ? false : true;

	}

	 public int getComputedHorizontalScrollOffset() {
		 return _computedHorizontalScrollOffset;
	 }

}
