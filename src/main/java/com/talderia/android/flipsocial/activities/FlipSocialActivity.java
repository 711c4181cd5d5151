/*
 * Builds the app's launcher grid. onCreate wires up preferences, fixes the screen orientation,
 * runs a once-per-version and a once-per-install background request, then fills a GridView with
 * one IconItem per enabled feed plus fixed theme, theme-image and settings entries. A tapped cell
 * is routed by its IconItem id to a matching activity, and an id that matches none falls through
 * to FlipPageViewerActivity. Every child is started for a result, and onActivityResult passes the
 * request code on to ActivityUtils. The most recently created instance is kept in a static field
 * for getInstance.
 */
package com.talderia.android.flipsocial.activities;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talderia.android.flipsocial.FlipApplication;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.facebook.FacebookActivity;
import com.talderia.android.flipsocial.activities.gallery.GalleryActivity;
import com.talderia.android.flipsocial.activities.googlereader.GoogleReaderActivity;
import com.talderia.android.flipsocial.activities.instagram.InstagramActivity;
import com.talderia.android.flipsocial.activities.rss.RSSActivity;
import com.talderia.android.flipsocial.activities.theme.ThemeActivity;
import com.talderia.android.flipsocial.activities.theme.ThemeImageActivity;
import com.talderia.android.flipsocial.activities.twitter.TwitterActivity;
import com.talderia.android.flipsocial.adapters.IconAdapter;
import com.talderia.android.flipsocial.feeds.facebook.FacebookFeed;
import com.talderia.android.flipsocial.feeds.gallery.GalleryFeed;
import com.talderia.android.flipsocial.feeds.googlereader.GoogleReaderFeed;
import com.talderia.android.flipsocial.feeds.instagram.InstagramFeed;
import com.talderia.android.flipsocial.feeds.rss.RSSFeed;
import com.talderia.android.flipsocial.feeds.twitter.TwitterFeed;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.objects.IconItem;
import com.talderia.android.flipsocial.preferences.PrefHandler;
import com.talderia.android.flipsocial.utils.ActivityUtils;
import com.talderia.android.flipsocial.utils.L;
import com.talderia.android.flipsocial.utils.Settings;
import com.talderia.android.flipsocial.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ucd")
public class FlipSocialActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	/**
	 * Grid entries in display order, filled by loadIconList before the IconAdapter is built on
	 * them.
	 */
	List<IconItem> _iconList;
	GridView list;
	IconAdapter adapter;
	private int mVersionCodeCurrent;
	/**
	 * Version code saved at the previous launch, or -1 when none is stored, so a fresh install
	 * counts as an upgrade for any non-negative current code.
	 */
	private int mVersionCodeLastLaunch;
	Vibrator v;
	/**
	 * Set true by setFirstTime while the firstRun setting is still true; starts false and is not
	 * reset in this class.
	 */
	Boolean isFirstTime = false;
	/**
	 * Latest created instance, assigned in onCreate; getInstance returns null until the first
	 * onCreate has run.
	 */
	private static FlipSocialActivity _flipSocial;
	/**
	 * Only created in the debug branch of onCreate, so it stays null otherwise.
	 */
	private PowerManager.WakeLock _wakeLock;

	public static FlipSocialActivity getInstance() {
		return _flipSocial;
	}

	/**
	 * Activity initialisation
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned before any other setup so that getInstance already returns this activity during
		// the rest of onCreate.
		_flipSocial = this;

		Settings.setActivity(this);
		// Debug builds dismiss the keyguard, and the acquire/release pair wakes the screen through
		// ACQUIRE_CAUSES_WAKEUP, while ON_AFTER_RELEASE keeps it lit briefly after the release
		// instead of holding the lock.
		if (L.Debuga) {
			KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock kl = km.newKeyguardLock("MyKeyguardLock");
			kl.disableKeyguard();

			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
									   "MPMWakeLock");
			_wakeLock.acquire();
			_wakeLock.release();
		}
		// PrefHandler needs both stores, the default shared preferences and the private "settings"
		// file, before any of the PrefHandler reads below.
		PrefHandler.setSharedPreferences(PreferenceManager.getDefaultSharedPreferences(getBaseContext()), getSharedPreferences("settings", MODE_PRIVATE));
		// Orientation is locked only when ScreenOrientation is false. The Landscape preference,
		// false by default, picks sensor landscape or sensor portrait, so the device can still
		// turn end over end within the chosen orientation.
		if (!FlipSocialParameters.ScreenOrientation) {
			if (PrefHandler.getPreferencesBoolean("Landscape", false)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		// The layout must be set before findViewById can find the grid.
		setContentView(R.layout.layout_flipsocial_main);
		ActivityUtils.StartActivity(this, ActivityList.FLIPSOCIAL);

		list = (GridView) findViewById(R.id.main_grid);

		mVersionCodeCurrent = Utils.getVersionCode(this);
		mVersionCodeLastLaunch = PrefHandler.getSettingsInteger("VERSIONCODE_ID", -1);
		// Example: stored 12, current 13 shows the dialog, stores 13 and reports the version; on
		// the next launch 13 < 13 is false and nothing runs. A fresh install compares -1 against
		// the current code.
		if (mVersionCodeLastLaunch < mVersionCodeCurrent) {
			showChanges();
			// Stored before the report starts, so a failed report does not show the dialog again.
			// The try only covers creating and starting the thread; errors in the request itself
			// are caught inside that thread.
			PrefHandler.setSettingsInteger("VERSIONCODE_ID", mVersionCodeCurrent);
			try {
				setVersion();
			}
			catch (Exception e) {
				// do nothing
			}
		}
		// Runs on every launch but only sends a request while firstRun is still true.
		setFirstTime();

		_iconList = new ArrayList<IconItem>();
		// The list must be full before the adapter is built from it.
		loadIconList();

		adapter = new IconAdapter(this, _iconList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		// onItemClick uses this vibrator when vibration is enabled.
		v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.flipsocial_menu_actions, menu);
		// The menu resource must contain this item with a MediaRouteActionProvider, because the
		// cast result is used without a null check. The route selector comes from the
		// application's cast helper.
		MenuItem mediaRouteMenuItem = menu.findItem(R.id.flipsocial_menu_media_route_menu_item);
		MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
		mediaRouteActionProvider.setRouteSelector(FlipApplication.getInstance().getFlipCastGoogle().getMediaRouteSelector());

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Menu selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// All branches fall through to super, and its result is what gets returned. The privacy
		// entry opens the URL from a string resource with ACTION_VIEW.
		switch (item.getItemId()) {
			case R.id.flipsocial_menu_settings:
				intent = new Intent(this, FlipSocialPreferencesActivity.class);
				startActivityForResult(intent, ActivityList.FLIPSOCIAL_PREFERENCES);
				break;
			case R.id.flipsocial_menu_privacy:
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.param_policy_url)));
				startActivityForResult(myIntent, ActivityList.EXTERNALINTENT);
				break;
			case R.id.flipsocial_menu_about:
				showChanges();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A 100 ms pulse when the Vibration parameter is on.
		if (FlipSocialParameters.Vibration) {
			v.vibrate(100);
		}
		Intent intent;
		// Each cell view's tag must hold its IconItem, or the cast fails.
		IconItem entry = (IconItem) view.getTag();
		// Ids are compared in this order with equals, and the first match wins.
		if (entry.getId().equals(RSSFeed.SourceName)) {
			Intent rss_intent = new Intent(this, RSSActivity.class);
			startActivityForResult(rss_intent, ActivityList.RSS_ACTIVITY);
		} else if (entry.getId().equals("theme")) {
			Intent theme_intent = new Intent(this, ThemeActivity.class);
			startActivityForResult(theme_intent, ActivityList.THEME_ACTIVITY);
		} else if (entry.getId().equals("themes_image")) {
			Intent theme_image_intent = new Intent(this, ThemeImageActivity.class);
			startActivityForResult(theme_image_intent, ActivityList.THEME_IMAGE_ACTIVITY);
		} else if (entry.getId().equals("settings")) {
			intent = new Intent(this, FlipSocialPreferencesActivity.class);
			startActivityForResult(intent, ActivityList.FLIPSOCIAL_PREFERENCES);
		} else if (entry.getId().equals(FacebookFeed.SourceName)) {
			intent = new Intent(this, FacebookActivity.class);
			startActivityForResult(intent, ActivityList.FACEBOOK_ACTIVITY);
		} else if (entry.getId().equals(TwitterFeed.SourceName)) {
			intent = new Intent(this, TwitterActivity.class);
			startActivityForResult(intent, ActivityList.TWITTER_ACTIVITY);
		} else if (entry.getId().equals(InstagramFeed.SourceName)) {
			intent = new Intent(this, InstagramActivity.class);
			startActivityForResult(intent, ActivityList.INSTAGRAM_ACTIVITY);
		} else if (entry.getId().equals(GoogleReaderFeed.SourceName)) {
			intent = new Intent(this, GoogleReaderActivity.class);
			startActivityForResult(intent, ActivityList.GOOGLE_READER_ACTIVITY);
		} else if (entry.getId().equals(GalleryFeed.SourceName)) {
			intent = new Intent(this, GalleryActivity.class);
			startActivityForResult(intent, ActivityList.GALLERY_ACTIVITY);
		} else {
			// Fallback for ids not matched above. Both "name" and "type" carry the item id, and
			// "feed" carries the item's data.
			intent = new Intent(this, FlipPageViewerActivity.class);
			intent.putExtra("name", entry.getId());
			intent.putExtra("descr", entry.getLabel());
			intent.putExtra("feed", entry.getData());
			intent.putExtra("type", entry.getId());
			startActivityForResult(intent, ActivityList.FLIP_PAGE_VIEWER);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored; only the request code reaches ActivityUtils.
		ActivityUtils.ActivityResult(this, requestCode);
	}

	/**
	 * Each plugin flag defaults to true, so a feed with no stored setting is shown. Feeds are
	 * added in a fixed order, and the theme, theme-image and settings entries are always appended.
	 * Example: with plugin_twitter false the grid holds 8 entries.
	 */
	private void loadIconList() {
		Bundle params = new Bundle();
		params.putString("limit", "50");

		if (PrefHandler.getSettingsBoolean("plugin_facebook", true)) {
			_iconList.add(new IconItem(FacebookFeed.SourceName, getString(R.string.facebook), R.drawable.icon_facebook));
		}
		if (PrefHandler.getSettingsBoolean("plugin_twitter", true)) {
			_iconList.add(new IconItem(TwitterFeed.SourceName, getString(R.string.twitter), R.drawable.icon_twitter));
		}
		if (PrefHandler.getSettingsBoolean("plugin_instagram", true)) {
			_iconList.add(new IconItem(InstagramFeed.SourceName, getString(R.string.instagram), R.drawable.icon_instagram));
		}
		if (PrefHandler.getSettingsBoolean("plugin_rss", true)) {
			_iconList.add(new IconItem(RSSFeed.SourceName, getString(R.string.rss), R.drawable.icon_rss_feed));
		}
		if (PrefHandler.getSettingsBoolean("plugin_googlereader", true)) {
			_iconList.add(new IconItem(GoogleReaderFeed.SourceName, getString(R.string.google_reader), R.drawable.icon_google_reader));
		}
		if (PrefHandler.getSettingsBoolean("plugin_gallery", true)) {
			_iconList.add(new IconItem(GalleryFeed.SourceName, getString(R.string.gallery), R.drawable.icon_gallery));
		}
		_iconList.add(new IconItem("theme", getString(R.string.themes), R.drawable.theme_icon));
		_iconList.add(new IconItem("themes_image", getString(R.string.themes_image), R.drawable.icon_photo));
		_iconList.add(new IconItem("settings", getString(R.string.menu_settings), R.drawable.settings_icon));
	}

	/**
	 * The request's response is opened and closed without being read. firstRun is cleared after
	 * the attempt whether it succeeded or threw, so the request is tried on only one launch.
	 */
	private void setFirstTime() {
		if (PrefHandler.getSettingsBoolean("firstRun", true)) {
			isFirstTime = true;

			// Android does not allow network access on the main thread, so the request runs on its
			// own thread.
			Thread t = new Thread(new Runnable() {
				public void run() {
					String url = "http://updates.example/activation.php";
					url += "?app=" + getPackageName();
					L.d("Get URL=" + url);
					try {
						URL oURL = new URL(url);
						InputStream is = (InputStream) oURL.getContent();
						is.close();

					}
					catch (Exception e) {
						L.d(e);
					}
					PrefHandler.setSettingsBoolean("firstRun", false);
				}
			});
			t.start();
		}
	}

	/**
	 * Sends the package name and current version code to the update server on a background thread,
	 * then clears firstRun the same way setFirstTime does.
	 */
	private void setVersion() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Example: version code 13 adds "&version=13" to the query.
				String vVersion = Integer.toString(Utils.getVersionCode(FlipSocialActivity.this));
				String url = "http://updates.example/setversion.php";
				url += "?app=" + getPackageName();
				url += "&version=" + vVersion;
				L.d("Get URL=" + url);
				try {
					URL oURL = new URL(url);
					InputStream is = (InputStream) oURL.getContent();
					is.close();

				}
				catch (Exception e) {
					L.d(e);
				}
				PrefHandler.setSettingsBoolean("firstRun", false);
			}
		});
		t.start();
	}

	/**
	 * Called after an upgrade and from the About menu item. The OK button has a null listener, so
	 * it only dismisses the dialog.
	 */
	private void showChanges() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.main_new));
		builder.setMessage(getString(R.string.main_new_text));
		builder.setPositiveButton("OK", null);
		builder.show();
	}
}
