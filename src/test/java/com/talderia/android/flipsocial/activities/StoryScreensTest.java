/*
 * Drives the in-app browser and the image viewer. For the browser it checks back, forward and
 * reload through both the options menu and the satellite menu, the satellite menu hiding after
 * idle time and coming back on a touch, and a swipe to the right closing the screen. For the
 * viewer it checks that an EXIF rotation is applied and a large picture is sampled down.
 */
package com.talderia.android.flipsocial.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.gallery.GalleryActivityTest;
import com.talderia.android.flipsocial.activities.viewers.image.FlipImageViewerActivity;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryScreensTest {
	/**
	 * The story's link and a second page that the story navigates to.
	 */
	static final String STORY = "http://news.example/story?id=7", NEXT = "http://news.example/next";
	/**
	 * Each test instance reads the application again when it is created.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The browser as Feed.popupClick opens it for a story's link. */
	FlipBrowserActivity browser(String link) {
		Intent intent = new Intent(app, FlipBrowserActivity.class);
		intent.putExtra("link", link);
		intent.putExtra("type", "Link");
		return Robolectric.buildActivity(FlipBrowserActivity.class, intent).setup().get();
	}

	@Test
	public void browserLoadsTheLinkGoesBackForwardReloadsAndSwipeRightCloses() {
		FlipBrowserActivity browser = browser(STORY);
		WebView web = (WebView) browser.findViewById(R.id.full_page_WebView01);
		assertEquals(STORY, shadowOf(web).getLastLoadedUrl());
		ShadowWebView shadow = shadowOf(web);
		assertNull(shadow.getJavascriptInterface("MPM")); // a remote page gets no bridge to the app
		// Robolectric's WebView keeps no history by itself: the pages loaded are entered
		shadow.pushEntryToHistory(STORY);
		// Navigation goes through the activity's WebViewClient; the URL it loads, NEXT, is pushed
		// as the second history entry.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, NEXT);
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
		SatelliteMenu satellite = (SatelliteMenu) browser.findViewById(R.id.sat_menu_browser);
		Menu menu = new MenuBuilder(browser);
		browser.onCreateOptionsMenu(menu);
		// The URL expected after each of the three actions, checked once for each path in turn.
		String[] after = { STORY, NEXT, STORY };
		// back, forward, reload: from the options menu, then from the satellite menu
		for (int i = 0; i < 6; i++) {
			// The first three rounds use options-menu items 0 to 2; rounds 3 to 5 open the
			// satellite menu with child 0 and click children 1 to 3.
			if (i < 3)
				browser.onOptionsItemSelected(menu.getItem(i));
			else {
				satellite.getChildAt(0).performClick();
				assertTrue(satellite.isOpened());
				satellite.getChildAt(i - 2).performClick();
			}
			assertEquals(after[i % 3], web.getUrl());
		}

		// After 5 idle seconds the satellite menu is invisible; a touch shows it again, and 3 more
		// seconds hide it once more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.INVISIBLE, satellite.getVisibility());
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, satellite.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.INVISIBLE, satellite.getVisibility());

		// The fling from 100 to 600 is the swipe to the right the test name refers to.
		GalleryActivityTest.fling(web, 100, 600);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void viewerTurnsByExifAndSamplesLargePictures() throws Exception {
		File f = GalleryActivityTest.picture(tmp.getRoot(), "big.jpg", 2400);
		ExifInterface exif = new ExifInterface(f.getPath());
		// The rotation tag is written into the file before the viewer opens it.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		Intent intent = new Intent(app, FlipImageViewerActivity.class);
		intent.putExtra("link", f.getPath());
		Activity viewer = Robolectric.buildActivity(FlipImageViewerActivity.class, intent).setup().get();
		ImageView shown = (ImageView) viewer.findViewById(R.id.full_image_viewer);
		// Both numbers are measured after the viewer has rotated and sampled the picture.
		assertEquals(75, GalleryActivityTest.shownWidth(shown));
		assertEquals(600, shown.getDrawable().getIntrinsicHeight());
	}
}
