/*
 * Hosts a page-curl book view and forwards its page events to an Interactor, which builds and
 * drives the feed pages. onCreate sets the orientation from the "Landscape" preference and picks
 * the sub-page Interactor when "pagesFolder" is given. It then wires in the menu views, forces
 * software layers in fallback mode, sets the feed URL and type, registers the full-image swipe
 * listener and creates the feed. A click on the "Book" view remembers the MuralItem under the
 * touch. The swipe listener steps from that item to neighbouring items that have pictures. When
 * CastPages is on, the current page image is cast each time the page changes and again on return
 * from the image viewer.
 */
package com.talderia.android.flipsocial.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.talderia.android.flipsocial.FlipApplication;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.events.Events;
import com.talderia.android.flipsocial.events.FlipSocialEvent;
import com.talderia.android.flipsocial.events.FlipSocialEventListener;
import com.talderia.android.flipsocial.events.image.FullImageSwipeEvent;
import com.talderia.android.flipsocial.events.image.ShowImageEvent;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlEvents;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.preferences.PrefHandler;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenu;
import com.talderia.android.flipsocial.utils.ActivityUtils;
import com.talderia.android.flipsocial.utils.L;
import com.talderia.android.flipsocial.utils.T;

public class FlipPageViewerActivity extends Activity implements PageCurlEvents {
	private Interactor _interactor;
	private Vibrator v;
	private PageCurlView _pView;

	private String _currentPageImage;

	private MuralItem _lastClickedItem;

	/**
	 * Steps from the last clicked item toward the swipe direction and skips items whose picture is
	 * "". For example, with items A, B (no picture) and C, a left swipe from A shows C and
	 * remembers C. If no item remains, it fires ShowImageEvent with null.
	 */
	private FlipSocialEventListener _fullImageSwipeEventListener = new FlipSocialEventListener() {
		public void onFlipSocialEvent(FlipSocialEvent event, Boolean isAsyncCall) {
			FullImageSwipeEvent sEvent = (FullImageSwipeEvent) event;
			MuralItem mi;
			if (sEvent.isSwipeLeft()) {

				mi = _interactor.getMural().getNext(_lastClickedItem);
				// Jump empty Images
				while (mi != null && mi.getPicture().equals("")) {
					mi = _interactor.getMural().getNext(mi);
				}
				if (mi != null) {
					_lastClickedItem = mi;
					Events.FireEvent(new ShowImageEvent(_interactor.getFeed()
							.getImageCache(mi)));
				} else {
					Events.FireEvent(new ShowImageEvent(null));
					T.Short(R.string.no_more_images);
				}
			} else {

				mi = _interactor.getMural().getPrevious(_lastClickedItem);
				// Jump empty Images
				while (mi != null && mi.getPicture().equals("")) {
					mi = _interactor.getMural().getPrevious(mi);
				}
				if (mi != null) {
					_lastClickedItem = mi;
					Events.FireEvent(new ShowImageEvent(_interactor.getFeed()
							.getImageCache(mi)));
				} else {
					Events.FireEvent(new ShowImageEvent(null));
					T.Short(R.string.no_more_images);
				}

			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preference defaults to false, so without it the book uses sensor portrait.
		if (PrefHandler.getPreferencesBoolean("Landscape", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		setContentView(R.layout.layout_main_flip);
		ActivityUtils.StartActivity(this, ActivityList.FLIP_PAGE_VIEWER);
		_pView = (PageCurlView) findViewById(R.id.dcgpagecurlPageCurlView1);
		_pView.setActivity(this);
		_pView.set_viewName("Book");

		Bundle extras = getIntent().getExtras();
		// The presence of "pagesFolder" alone selects the sub-page viewer mode.
		if (extras.containsKey("pagesFolder")) {
			_interactor = new Interactor(this, _pView,
					extras.getString("pagesFolder"));
			_interactor.setIsSubPageViewer(true);
		} else {
			_interactor = new Interactor(this, _pView);
		}

		_interactor
				.setSatelliteMenu((SatelliteMenu) findViewById(R.id.sat_menu));
		_interactor.setMenuCrack((ImageView) findViewById(R.id.menu_crack));

		_interactor.set_fallBackMode(PrefHandler.getPreferencesBoolean(
				"Fallback", false));
		if (_interactor.isFallBackMode()) {
			L.d("FALLBACKMODE");
			try {
				// try to disable Hardware Acceleration
				// Will work ONLY for Android APIs 11+
				_pView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
				L.d(e);
			} catch (NoSuchMethodError e) {
				L.d(e.toString());
			}
		}

		L.d(extras.getString("feed") + "->" + extras.getString("type"));
		_interactor.setFeedUrl(extras.getString("feed"),
				extras.getBundle("parameters"));
		_interactor.setType(extras.getString("type"));

		v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		// Registered before the feed is built and paired with Unregister in onDestroy.
		Events.Register(FullImageSwipeEvent.class, _fullImageSwipeEventListener);
		createFeed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityUtils.ActivityResult(this, requestCode);

		// A result from the image viewer recasts the current page before the Interactor handles the
		// result.
		if (requestCode == ActivityList.FLIP_IMAGE_VIEWER) {
			castPage();
		}
		_interactor.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		L.d("Mudou");
	}

	@Override
	public void onDestroy() {
		Events.Unregister(FullImageSwipeEvent.class, _fullImageSwipeEventListener);
		L.d("CLEAR BITMAP MEMORY...");
		// The Interactor is told to abort before the pages are cleared, with a collection request
		// around the clearing.
		_interactor.setAbort();
		System.gc();
		_pView.clearPages();
		System.gc();
		super.onDestroy();
	}

	public void onFirstPage(String view) {
		_interactor.onFirstPage(view);
	}

	public void onLastPage(String view) {
		_interactor.onLastPage(view);
	}

	public void onNextPage(String view) {
		_interactor.onNextPage(view);
	}

	public void onPreviousPage(String view) {
		_interactor.onPreviousPage(view);
	}

	@Override
	public void onPageIsMoving() {
		_interactor.onPageIsMoving();
	}

	/**
	 * The latest page image is kept so that castPage can resend it after the image viewer returns.
	 */
	public void CurrentPage(int page, String imageSource) {
		_currentPageImage = imageSource;
		castPage();
	}

	public void onPageClick(String viewName, int Page, int X, int Y) {
		if (FlipSocialParameters.Vibration) {
			// Vibrates for 100 ms on each click while vibration is enabled.
			v.vibrate(100);
		}
		L.d("ViewNameClick " + viewName);
		// Only clicks on the view named "Book" in onCreate are mapped to feed items.
		if (viewName.contentEquals("Book")) {
			// Get Clicked Page Item - to know which feed button was clicked
			MuralItem p = _interactor.getMural().getMuro(Page, X, Y);
			// Process Mouse Click on the Referred item
			_interactor.getFeed().setClick(p, X, Y, _pView);
			_lastClickedItem = p;
		}
	}

	public void onPageMeasure(String view, int widthMeasureSpec,
			int heightMeasureSpec) {
		L.d("onmeasure " + widthMeasureSpec + "/" + heightMeasureSpec);
		_interactor.setViewSize(widthMeasureSpec, heightMeasureSpec);
	}

	private void createFeed() {
		_interactor.createFeed();
	}

	private void castPage() {
		// When CastPages is off, nothing is cast.
		if (FlipSocialParameters.CastPages) {
			FlipApplication.getInstance().CastLocalFile(_currentPageImage);
		}
	}
}
