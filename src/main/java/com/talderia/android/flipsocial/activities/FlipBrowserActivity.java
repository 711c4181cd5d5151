/*
 * Shows either a single image or a web link in a FlipSocialWebView, chosen by the "type" extra:
 * "Image" or "Link". onCreate reads the extras and makes the cache directory end with a slash. It
 * then builds the floating satellite menu and calls DoLoad. Images are shown by a bundled asset
 * page that receives its arguments through the web view's JavaScript interface, while links are
 * loaded directly with that interface removed. For anything other than images, back, forward and
 * refresh are offered both in the options menu and in the satellite menu. The satellite menu hides
 * itself on a timer and reappears through touchEvent.
 */
package com.talderia.android.flipsocial.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.gui.webview.FlipSocialWebView;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenu;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenuItem;
import com.talderia.android.flipsocial.touch.GestureActivity;
import com.talderia.android.flipsocial.utils.ActivityUtils;
import com.talderia.android.flipsocial.utils.D;
import com.talderia.android.flipsocial.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

public class FlipBrowserActivity extends GestureActivity {

	// Commons
	private final String _imageBaseURL = "file:///android_asset/html/fullimage/";
	private FlipSocialWebView _pWebView;
	private ProgressBar _pBar;
	private String _link;
	private String _storyType;
	private String _cacheDir;

	// Satellite Menu
	private String _theme = "default";
	private SatelliteMenu _satelliteMenu;
	/**
	 * Stays false for the "Image" type; touchEvent does nothing while it is false.
	 */
	private Boolean _menuEnabled = false;
	/**
	 * Delay in milliseconds before a re-shown menu is hidden again; the first hide after creation
	 * uses 5000 instead.
	 */
	private int _menuDelegateTime = 3000;
	private Handler _delegateHandler;
	private Runnable _delegateRunnable;

	/**
	 * The options menu and the satellite menu share these IDs, so both dispatch back, forward and
	 * refresh the same way.
	 */
	private static final int MENU_ID_BACK = 0;
	private static final int MENU_ID_FORWARD = 1;
	private static final int MENU_ID_REFRESH = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_flip_browser);
		ActivityUtils.StartActivity(this, ActivityList.FLIP_BROWSER);
		// Set FullPage WebView
		_pWebView = (FlipSocialWebView) findViewById(R.id.full_page_WebView01);
		_pBar = (ProgressBar) findViewById(R.id.full_page_progressbar_Horizontal);
		_pWebView.InitFlipSocialWebView(_pBar, this);
		_pWebView.setOnTouchListener(getGestureListener());

		// Load received Parameters
		Bundle extras = getIntent().getExtras();
		// The user agent is overridden only when the caller supplied one.
		if (extras.getString("UserAgent") != null) {
			_pWebView.getSettings().setUserAgentString(
					extras.getString("UserAgent"));
		}
		_link = extras.getString("link");
		_storyType = extras.getString("type");
		_cacheDir = extras.getString("CacheDir");

		// A missing cache directory becomes "" and then "/"; a value such as "cache" becomes
		// "cache/".
		if (_cacheDir == null) {
			_cacheDir = "";
		}
		if (!_cacheDir.endsWith("/")) {
			_cacheDir += "/";
		}
		// Init Floating Menu
		HandleSatelliteMenu();
		DoLoad();

	}

	@Override
	public Boolean onSwipeRight() {
		// Swiping right closes the activity only when the page is scrolled fully left, so a swipe
		// inside a horizontally scrolled page is not treated as leaving.
		if (_pWebView.getComputedHorizontalScrollOffset() == 0) {
			finish();
		}
		return super.onSwipeRight();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Image stories get no browser navigation entries.
		if (_storyType.equals("Image")) {
			return super.onCreateOptionsMenu(menu);
		} else {
			menu.add(0, MENU_ID_BACK, 2,
					R.string.menu_browser_back).setIcon(
					R.drawable.ic_menu_back);
			menu.add(0, MENU_ID_FORWARD, 2,
					R.string.menu_browser_forward).setIcon(
					R.drawable.ic_menu_forward);
			menu.add(0, MENU_ID_REFRESH, 2,
					R.string.menu_browser_refresh).setIcon(
					R.drawable.ic_menu_refresh);
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_BACK:
			if (_pWebView.canGoBack()) {
				_pWebView.goBack();
			}
			break;
		case MENU_ID_FORWARD:
			if (_pWebView.canGoForward()) {
				_pWebView.goForward();
			}
			break;
		case MENU_ID_REFRESH:
			DoLoad();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the given string under the key "data" with RESULT_OK and closes the activity.
	 */
	public void response(String data) {
		Bundle bundle = new Bundle();
		bundle.putString("data", data);

		// End Activity
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	/**
	 * A touch closes an open menu; otherwise it shows the menu and restarts the hide timer. The
	 * earlier pending hide is removed first, so only one hide is ever queued.
	 */
	public void touchEvent(MotionEvent e) {
		if (_menuEnabled) {
			if (_satelliteMenu.isOpened()) {
				_satelliteMenu.close();
			} else {
				_delegateHandler.removeCallbacks(_delegateRunnable);
				_satelliteMenu.setVisibility(View.VISIBLE);
				_delegateHandler
						.postDelayed(_delegateRunnable, _menuDelegateTime);
			}
		}
	}

	/**
	 * Types other than "Image" and "Link" load nothing.
	 */
	private void DoLoad() {
		if (_storyType.equals("Image")) {
			LoadImage();
		}
		if (_storyType.equals("Link")) {
			LoadLink();

		}
	}

	private void HandleSatelliteMenu() {
		_satelliteMenu = (SatelliteMenu) findViewById(R.id.sat_menu_browser);

		_menuEnabled = !_storyType.equals("Image");

		if (!_menuEnabled) {
			_satelliteMenu.setVisibility(View.INVISIBLE);
		} else {
			_satelliteMenu.setActivity(this);
			_satelliteMenu
					.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

						public void eventOccured(int id) {
							switch (id) {
							case MENU_ID_BACK:

								if (_pWebView.canGoBack()) {
									_pWebView.goBack();
								}
								break;
							case MENU_ID_FORWARD:

								if (_pWebView.canGoForward()) {
									_pWebView.goForward();
								}
								break;
							case MENU_ID_REFRESH:
								DoLoad();
								break;
							}
						}
					});
			List<SatelliteMenuItem> _mActionLink = new ArrayList<SatelliteMenuItem>();
			SatelliteMenuItem actionBack = new SatelliteMenuItem(MENU_ID_BACK,
					R.drawable.popup_back);
			SatelliteMenuItem actionForward = new SatelliteMenuItem(
					MENU_ID_FORWARD, R.drawable.popup_forward);
			SatelliteMenuItem actionRefresh = new SatelliteMenuItem(
					MENU_ID_REFRESH, R.drawable.popup_refresh);

			_mActionLink.add(actionBack);
			_mActionLink.add(actionForward);
			_mActionLink.add(actionRefresh);
			_satelliteMenu.addItems(_mActionLink);

			// Hide the menu after a delay, unless it is open
			_delegateHandler = new Handler();
			// While the menu is open, the hide check reposts itself every _menuDelegateTime ms.
			// The menu is therefore hidden only on the first check after the user closes it.
			_delegateRunnable = new Runnable() {
				public void run() {
					if (_satelliteMenu.isOpened()) {
						_delegateHandler.postDelayed(_delegateRunnable,
								_menuDelegateTime);
					} else {
						_satelliteMenu.setVisibility(View.INVISIBLE);
					}
				}
			};

			_delegateHandler.postDelayed(_delegateRunnable, 5000);
		}
	}

	private void LoadImage() {
		// An empty link leaves the current page untouched.
		if (!_link.equals("")) {
			StringBuilder file = new StringBuilder();
			StringBuilder pars = new StringBuilder();

			file.append(_imageBaseURL).append(_theme).append("/index.html");
			pars.append("image=").append(WebUtils.html_MPM_Replace(_link));
			_pWebView.clearView();
			_pBar.setProgress(0);
			_pBar.setVisibility(View.VISIBLE);
			_pWebView.getFlipSocialWebViewJavaScriptInterface()
					.setArgs(pars.toString());
			_pWebView.getFlipSocialWebViewJavaScriptInterface().setFileDir(
					_cacheDir);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
				// Below API 10 the arguments go in the query string
				_pWebView.loadUrl(file.toString() + "?" + pars.toString());
			} else {
				// On API 10 and above the URL carries no query, so the page gets its arguments
				// only from the interface values set just above.
				_pWebView.loadUrl(file.toString());
			}
		}
	}

	private void LoadLink() {
		if (!_link.equals("")) {
			// For this one fixed authorization URL, an error dialog is shown, but the link is
			// still loaded afterwards.
			if (_link
					.equals("https://api.instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=http://oauth-redirect.example&response_type=token")) {
				D.SimpleDialog(this,
						this.getString(R.string.instagram_feed_error_auth));

			}
			_pWebView.clearView();
			_pBar.setProgress(0);
			_pBar.setVisibility(View.VISIBLE);
			// Only the bundled image page reads the JavaScript interface; remote pages get none.
			_pWebView.removeJavascriptInterface("MPM");
			_pWebView.loadUrl(_link);
		}
	}
}
