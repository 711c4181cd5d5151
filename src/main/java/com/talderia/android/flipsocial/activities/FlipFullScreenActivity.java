/*
 * Shows one feed item full screen in a FullScreenWebView. onCreate deserializes the MuralItem from
 * the "muro" byte array and reads the source and cache directory. It stores the item on the
 * JavaScript interface and then calls LoadUrl. LoadUrl turns the item's fields into an "&"-joined
 * argument string, passes it to the interface and loads the bundled asset page for the theme. A
 * right swipe always closes the activity.
 */
package com.talderia.android.flipsocial.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.feeds.googlereader.GoogleReaderFeed;
import com.talderia.android.flipsocial.gui.fullscreen.FullScreenWebView;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.touch.GestureActivity;
import com.talderia.android.flipsocial.utils.ActivityUtils;
import com.talderia.android.flipsocial.utils.L;
import com.talderia.android.flipsocial.utils.Utils;
import com.talderia.android.flipsocial.utils.WebUtils;

public class FlipFullScreenActivity extends GestureActivity {

	// Commons
	private final String _baseURL = "file:///android_asset/html/fullscreen/";
	private FullScreenWebView _pWebView;
	private MuralItem _paginaDetail;
	private String _source;
	private ProgressBar _pBar;
	private String _theme = "default";

	private String _cacheDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_flip_full_page);
		ActivityUtils.StartActivity(this, ActivityList.FLIP_FULLSCREEN);
		// Set FullPage WebView
		_pWebView = (FullScreenWebView) findViewById(R.id.full_page_WebView01);
		_pBar = (ProgressBar) findViewById(R.id.full_page_progressbar_Horizontal);
		_pWebView.InitFullScreenWebView(_pBar, this);
		_pWebView.setOnTouchListener(getGestureListener());
		
		// Load received Parameters
		Bundle extras = getIntent().getExtras();
		_paginaDetail = (MuralItem) Utils.deserializeObject(extras
				.getByteArray("muro"));
		_source = extras.getString("source");
		_cacheDir = extras.getString("CacheDir");

		// Ensures a trailing slash, so "cache" becomes "cache/" before the page builds file paths
		// from it.
		if (!_cacheDir.endsWith("/")) {
			_cacheDir += "/";
		}

		// Save Complete MuralItem for JavaScript Interface
		_pWebView.getJavaScriptInterface().setMuralItem(_paginaDetail);
		LoadUrl();

	}
	
	@Override
	public Boolean onSwipeRight() {
		finish();
		return super.onSwipeRight();
	}

	private void LoadUrl() {
		StringBuilder file = new StringBuilder();
		StringBuilder pars = new StringBuilder();

		file.append(_baseURL).append(_theme).append("/index.html");
		// The source is appended as given. Text fields go through htmlEncode, while picture, link
		// and ID fields go through html_MPM_Replace.
		pars.append("source=").append(_source);
		pars.append("&title=").append(
				WebUtils.htmlEncode(_paginaDetail.getName()));
		pars.append("&detail=");
		// Google Reader items send the marker "external" instead of their message body.
		if (_source.contentEquals(GoogleReaderFeed.SourceName)) {
			pars.append("external");
		} else {
			pars.append(WebUtils.htmlEncode(_paginaDetail.getMessage()));

		}

		pars.append("&image=").append(
				WebUtils.html_MPM_Replace(_paginaDetail.getPicture()));
		// The type is appended without encoding.
		pars.append("&type=").append(_paginaDetail.getType());
		pars.append("&from_name=").append(
				WebUtils.htmlEncode(_paginaDetail.getFromName()));
		pars.append("&from_id=").append(
				WebUtils.html_MPM_Replace(_paginaDetail.getFromID()));
		pars.append("&from_image=").append(
				WebUtils.html_MPM_Replace(_paginaDetail.getFromImage()));
		pars.append("&link=").append(
				WebUtils.html_MPM_Replace(_paginaDetail.getLink()));
		pars.append("&from_id=").append(
				WebUtils.html_MPM_Replace(_paginaDetail.getFromID()));
		pars.append("&twitt_date=").append(
				WebUtils.htmlEncode(_paginaDetail.getTwittDate()));
		pars.append("&twitt_url=").append(
				WebUtils.html_MPM_Replace(_paginaDetail.getTwittURL()));
		L.d(file.toString() + "?" + pars.toString());

		_pWebView.clearView();
		_pBar.setProgress(0);
		_pBar.setVisibility(View.VISIBLE);
		// Arguments and directory are set before loading in both branches, because the API 10+
		// branch passes nothing in the URL.
		_pWebView.getJavaScriptInterface().setArgs(pars.toString());
		_pWebView.getJavaScriptInterface().setFileDir(_cacheDir);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Below API 10 the arguments go in the query string
			_pWebView.loadUrl(file.toString() + "?" + pars.toString());
		} else {
			_pWebView.loadUrl(file.toString());
		}

	}

}
