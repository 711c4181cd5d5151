/*
 * Drives the Twitter feed under Robolectric against a local TwitterServer that serves tweets
 * written as numbered JSON files. openBook writes the tweets, starts the server, stores the API
 * and OAuth base URLs in "settings", and walks from home through the Twitter options to a book.
 * signInPage and waitFor poll the main looper for background work to land, and turn and tap reach
 * a story's satellite menu. eachOptionKeepsItsTweets checks the per-option filter
 * TwitterFeed.toMuralItem directly, with no activity.
 */
package com.talderia.android.flipsocial.feeds.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.gallery.GalleryActivityTest;
import com.talderia.android.flipsocial.activities.FlipBrowserActivity;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.activities.FlipSocialActivity;
import com.talderia.android.flipsocial.activities.twitter.TwitterActivity;
import com.talderia.android.flipsocial.cache.PageHandler;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenu;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import twitter4j.TwitterObjectFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwitterFeedTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set only once openBook runs, hence the null check in stopServer.
	 */
	private HttpServer server;
	private String picture;
	/**
	 * The TwitterActivity from the last openBook, kept so a test can click its other options
	 * afterwards.
	 */
	private TwitterActivity options;

	@Before
	public void writePicture() throws Exception {
		// A 300-pixel JPEG whose URI every media tweet uses as its media_url.
		picture = GalleryActivityTest.picture(tmp.getRoot(), "photo.jpg", 300).toURI().toString();
	}

	/** A tweet in Twitter's JSON; media "photo" or "video" or null, url or null. */
	private String tweet(int id, String media, String url) {
		// Adds one url entity when url is given, and one media entity when media is given. The
		// media's expanded_url ends with the tweet id and becomes the story link. Every tweet's
		// text is "Tweet <id>", and the user fields are fixed.
		return "{\"id\":" + id + ",\"created_at\":\"Mon Mar 02 10:00:00 +0000 2026\",\"text\":\"Tweet " + id
				+ "\",\"user\":{\"id\":7,\"name\":\"Ann Lee\",\"screen_name\":\"ann\",\"profile_image_url\":\"http://127.0.0.1:1/ann.png\"},"
				+ "\"entities\":{\"urls\":[" + (url == null ? "" : "{\"url\":\"https://t.co/u\",\"display_url\":\"\",\"expanded_url\":\"" + url + "\",\"indices\":[0,1]}")
				+ "]" + (media == null ? "" : ",\"media\":[{\"id\":" + id + ",\"type\":\"" + media + "\",\"media_url\":\"" + picture + "\",\"media_url_https\":\"\",\"url\":\"https://t.co/m\",\"display_url\":\"\",\"expanded_url\":\"http://127.0.0.1:1/ann/" + id + "\",\"indices\":[0,1],\"sizes\":{}}]")
				+ "}}";
	}

	/**
	 * Each of up to 600 rounds runs pending main-thread work and then evaluates what. Any non-null
	 * result other than Boolean.FALSE ends the wait, so one helper serves both objects and
	 * conditions. After about 30 seconds it fails with "timed out".
	 */
	private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T got = what.get();
			if (got != null && !Boolean.FALSE.equals(got))
				return got;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Returns the intent the click started, or null if none; reading it also takes it off the
	 * activity's queue.
	 */
	private static Intent click(Activity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.main_grid);
		View item = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(item, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Home → Twitter → the option at position, against the stand-in serving these tweets. */
	private FlipPageViewerActivity openBook(int position, String... data) throws Exception {
		// newFolder creates data/tweets and fails if the folder already exists, so openBook runs
		// once per test.
		File tweets = tmp.newFolder("data", "tweets");
		// Tweets are written as 0.json, 1.json and so on, in argument order.
		for (int i = 0; i < data.length; i++)
			Files.write(new File(tweets, i + ".json").toPath(), data[i].getBytes("UTF-8"));
		// The server is given the parent "data" folder; port 0 picks a free port.
		server = standin.TwitterServer.start(0, tweets.getParentFile());
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("twitter_api_url", base + "/1.1/").putString("twitter_oauth_url", base + "/oauth/").commit();
		FlipSocialActivity home = Robolectric.buildActivity(FlipSocialActivity.class).setup().get();
		// Home grid position 1 starts TwitterActivity. The position picks the option, 0 to 3 being
		// timeline, multimedia, images and videos, as the first test reads back.
		options = Robolectric.buildActivity(TwitterActivity.class, click(home, 1)).setup().get();
		FlipPageViewerActivity book = Robolectric.buildActivity(FlipPageViewerActivity.class, click(options, position)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first layout
		return book;
	}

	/** The sign-in page the feed opens, told apart by its request code. */
	private static IntentForResult signInPage(FlipPageViewerActivity viewer) throws Exception {
		// Other activities started for result are taken off the queue and passed over; only one
		// with TWITTER_OAUTH ends the wait.
		return waitFor(() -> {
			IntentForResult next = shadowOf(viewer).getNextStartedActivityForResult();
			return next != null && next.requestCode == Interactor.TWITTER_OAUTH ? next : null;
		});
	}

	private static SharedPreferences prefs() {
		// The default file holds the Twitter token and secret and the MaxStories setting.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/**
	 * Opens the videos option with no token and signs in by feeding the authorize redirect's
	 * Location to the browser's WebViewClient. Of the tweets read, only tweet 2 is a video, so one
	 * story remains. The test then checks the story's fields and two menu actions.
	 */
	@Test
	public void videosSignInThroughTheBrowserAndOpenATweet() throws Exception {
		// Three stories at most: the fourth tweet is past the limit.
		prefs().edit().putString("MaxStories", "3").commit();
		FlipPageViewerActivity viewer = openBook(3, tweet(1, null, null), tweet(2, "video", null), tweet(3, "photo", null), tweet(4, "video", null));

		IntentForResult browse = signInPage(viewer);
		FlipBrowserActivity browser = Robolectric.buildActivity(FlipBrowserActivity.class, browse.intent).setup().get();
		// As the WebView would: the authorisation page redirects to the callback, whose load is seen.
		HttpURLConnection auth = (HttpURLConnection) new URL(browse.intent.getStringExtra("link")).openConnection();
		auth.setInstanceFollowRedirects(false);
		WebView web = (WebView) browser.findViewById(R.id.full_page_WebView01);
		// Reporting the callback URL as a loaded resource is what makes the browser finish with a
		// result.
		shadowOf(web).getWebViewClient().onLoadResource(web, auth.getHeaderField("Location"));
		assertTrue(browser.isFinishing());
		shadowOf(viewer).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

		Interactor interactor = ReflectionHelpers.getField(viewer, "_interactor");
		PageHandler pages = interactor.getPageHandler();
		// Same end-of-loading test as the other feeds: the last cached page URL ends with
		// MD5_REALLASTPAGE.
		waitFor(() -> pages.getPageCacheUrl(pages.size() - 1).endsWith(PageHandler.MD5_REALLASTPAGE));
		assertEquals(1, interactor.getMural().size());
		MuralItem item = interactor.getMural().get(0);
		// The status URL is built from the screen name and the tweet id. Joining the fields with
		// '|' lets one mismatch show every field.
		assertEquals("Ann Lee|ann|Tweet 2|video|" + picture + "|http://127.0.0.1:1/ann/2|https://twitter.com/ann/status/2",
				item.getFromName() + "|" + item.getFromID() + "|" + item.getMessage() + "|" + item.getType() + "|" + item.getPicture()
						+ "|" + item.getLink() + "|" + item.getTwittURL());
		assertTrue(prefs().contains("twitter_token"));

		// A tap on the story: full screen, play, open link, tweet; play views the video, the tweet opens its page.
		turn(viewer);
		SatelliteMenu menu = tap(viewer, item);
		assertEquals(4, menu.getChildCount() - 1);
		// Child 2 is play, which starts ACTION_VIEW on the story's link.
		menu.getChildAt(2).performClick();
		Intent play = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(item.getLink(), play.getDataString());
		// The story is tapped again so the menu is open for child 4, which opens the tweet's page
		// in FlipBrowserActivity.
		tap(viewer, item).getChildAt(4).performClick();
		Intent page = shadowOf(viewer).getNextStartedActivity();
		assertEquals(FlipBrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(item.getTwittURL(), page.getStringExtra("link"));

		// The four options hand the book these feed names in grid order; click takes each started
		// intent off the queue.
		String feeds = "";
		for (int i = 0; i < 4; i++)
			feeds += click(options, i).getStringExtra("feed") + " ";
		assertEquals("timeline multimedia images videos ", feeds);
	}

	/** Turns to the first story page. */
	private static void turn(Activity book) {
		PageCurlView view = (PageCurlView) book.findViewById(R.id.dcgpagecurlPageCurlView1);
		// 80% of the height, from 90% to 10% of the width; two seconds of looper time let the turn
		// finish.
		float y = view.getHeight() * 0.8f;
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y);
		touch(view, MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, y);
		touch(view, MotionEvent.ACTION_MOVE, view.getWidth() * 0.1f, y);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Taps the story on the page shown; the satellite menu it opens. */
	private static SatelliteMenu tap(Activity book, MuralItem story) {
		// The story's box is in page coordinates, so the story must be on the page shown.
		View view = book.findViewById(R.id.dcgpagecurlPageCurlView1);
		touch(view, MotionEvent.ACTION_DOWN, story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
		touch(view, MotionEvent.ACTION_UP, story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
		SatelliteMenu menu = (SatelliteMenu) book.findViewById(R.id.sat_menu);
		assertTrue(menu.isOpened());
		return menu;
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * The server did not issue this token and refuses it. The feed must then remove
	 * "twitter_token" from the default preferences and start sign-in again, which signInPage waits
	 * for before the check.
	 */
	@Test
	public void aRejectedTokenIsDroppedAndTheUserSignsInAgain() throws Exception {
		prefs().edit().putString("twitter_token", "not-issued").putString("twitter_token_secret", "s").commit();
		signInPage(openBook(0, tweet(1, null, null)));
		assertFalse(prefs().contains("twitter_token"));
	}

	/**
	 * toMuralItem returns null for a status that the option leaves out. The timeline keeps all
	 * four tweets, multimedia keeps the photo and the video, images keeps only the photo, and
	 * videos keeps only the video. The url-only tweet 2 therefore shows up only in the timeline.
	 * The ids are joined, for example "34" for multimedia, and the option name serves as the
	 * assertion message.
	 */
	@Test
	public void eachOptionKeepsItsTweets() throws Exception {
		String[] data = { tweet(1, null, null), tweet(2, null, "http://site.example/a"), tweet(3, "photo", null), tweet(4, "video", null) };
		String[] options = { "timeline", "multimedia", "images", "videos" };
		String[] kept = { "1234", "34", "3", "4" };
		for (int o = 0; o < options.length; o++) {
			String ids = "";
			for (String json : data) {
				// createStatus parses the raw JSON into a twitter4j Status, as a REST answer would
				// be parsed.
				MuralItem item = TwitterFeed.toMuralItem(TwitterObjectFactory.createStatus(json), options[o]);
				ids += item == null ? "" : item.getId();
			}
			assertEquals(options[o], kept[o], ids);
		}
	}
}
