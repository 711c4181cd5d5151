package com.talderia.android.flipsocial.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.gallery.GalleryActivity;
import com.talderia.android.flipsocial.activities.rss.RSSActivity;
import com.talderia.android.flipsocial.activities.theme.ThemeActivity;
import com.talderia.android.flipsocial.activities.twitter.TwitterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class FlipSocialActivityTest {

	@Test
	public void homeGridListsSourcesAndOpensTheirScreens() {
		ActivityController<FlipSocialActivity> controller = Robolectric.buildActivity(FlipSocialActivity.class).setup();
		FlipSocialActivity activity = controller.get();
		// The first start of this version shows the what's-new dialog.
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(news);
		news.dismiss();

		GridView grid = (GridView) activity.findViewById(R.id.main_grid);
		String[] expected = { "facebook", "twitter", "instagram", "rss", "google_reader", "gallery", "themes", "themes_image", "menu_settings" };
		assertEquals(expected.length, grid.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			int id = activity.getResources().getIdentifier(expected[i], "string", activity.getPackageName());
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(activity.getString(id), ((TextView) item.findViewById(R.id.flip_item_name)).getText().toString());
		}

		Class<?>[] screens = { TwitterActivity.class, RSSActivity.class, GalleryActivity.class, ThemeActivity.class, FlipSocialPreferencesActivity.class };
		int[] positions = { 1, 3, 5, 6, 8 };
		for (int i = 0; i < positions.length; i++) {
			View item = grid.getAdapter().getView(positions[i], null, grid);
			grid.performItemClick(item, positions[i], positions[i]);
			Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}

		// A second start of the same version shows nothing new.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(FlipSocialActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void actionBarMenuOffersCastSettingsPrivacyAbout() {
		FlipSocialActivity activity = Robolectric.buildActivity(FlipSocialActivity.class).setup().get();
		ShadowAlertDialog.reset();
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.flipsocial_menu_media_route_menu_item));
		assertNotNull(menu.findItem(R.id.flipsocial_menu_privacy));
		activity.onOptionsItemSelected(menu.findItem(R.id.flipsocial_menu_about));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.onOptionsItemSelected(menu.findItem(R.id.flipsocial_menu_settings));
		assertEquals(FlipSocialPreferencesActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
