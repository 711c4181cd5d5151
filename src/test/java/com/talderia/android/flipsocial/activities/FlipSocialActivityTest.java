/*
 * Walks the home screen in one test: the what's-new dialog on first start, the grid's nine entries
 * in order with their labels, the screen each entry starts, the action bar menu, and no dialog on
 * a second start. The steps share one Robolectric application, so the second start depends on
 * state left by the first.
 */
package com.talderia.android.flipsocial.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.facebook.FacebookActivity;
import com.talderia.android.flipsocial.activities.gallery.GalleryActivity;
import com.talderia.android.flipsocial.activities.googlereader.GoogleReaderActivity;
import com.talderia.android.flipsocial.activities.instagram.InstagramActivity;
import com.talderia.android.flipsocial.activities.rss.RSSActivity;
import com.talderia.android.flipsocial.activities.theme.ThemeActivity;
import com.talderia.android.flipsocial.activities.theme.ThemeImageActivity;
import com.talderia.android.flipsocial.activities.twitter.TwitterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class FlipSocialActivityTest {

	@Test
	public void homeGridListsSourcesAndOpensTheirScreens() {
		FlipSocialActivity activity = Robolectric.buildActivity(FlipSocialActivity.class).setup().get();
		// The first start of this version shows the what's-new dialog.
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is dismissed so that it doesn't stay as the latest dialog the later checks
		// look at.
		assertNotNull(news);
		news.dismiss();

		GridView grid = (GridView) activity.findViewById(R.id.main_grid);
		// These are string resource names, resolved through getIdentifier, so the check follows
		// whatever text the resources hold; a missing name gives id 0, which getString rejects.
		String[] expected = { "facebook", "twitter", "instagram", "rss", "google_reader", "gallery", "themes", "themes_image", "menu_settings" };
		assertEquals(expected.length, grid.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			int id = activity.getResources().getIdentifier(expected[i], "string", activity.getPackageName());
			// Passing a null convertView makes the adapter build each cell fresh.
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(activity.getString(id), ((TextView) item.findViewById(R.id.flip_item_name)).getText().toString());
		}

		// Listed in the same order as the labels, so index i pairs an entry with the screen it
		// opens.
		Class<?>[] screens = { FacebookActivity.class, TwitterActivity.class, InstagramActivity.class, RSSActivity.class, GoogleReaderActivity.class,
				GalleryActivity.class, ThemeActivity.class, ThemeImageActivity.class, FlipSocialPreferencesActivity.class };
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			// getNextStartedActivity takes the next started intent off the queue, so each check
			// sees only the click just before it.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		// The action bar's menu: cast, privacy, About (the what's-new dialog again), Settings
		ShadowAlertDialog.reset();
		// The reset above cleared the first what's-new dialog, so the About check can only pass on
		// a dialog it opened itself.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.flipsocial_menu_media_route_menu_item));
		assertNotNull(menu.findItem(R.id.flipsocial_menu_privacy));
		activity.onOptionsItemSelected(menu.findItem(R.id.flipsocial_menu_about));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.onOptionsItemSelected(menu.findItem(R.id.flipsocial_menu_settings));
		assertEquals(FlipSocialPreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A second start of the same version shows nothing new.
		ShadowAlertDialog.reset();
		// Only the dialog matters here, so the activity itself is not kept.
		Robolectric.buildActivity(FlipSocialActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
