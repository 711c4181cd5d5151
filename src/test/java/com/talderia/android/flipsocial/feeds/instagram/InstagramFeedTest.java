/*
 * Runs the Instagram feed end to end under Robolectric against a local HTTP server that answers
 * from JSON files written into a temporary folder. The @Before step writes a 300-pixel picture and
 * three media listings, starts the server and points the app's API setting at it. Each test then
 * goes from the home grid through InstagramActivity to a book with openBook, waits on the page
 * cache with loaded, and turns a page and taps a story with tapStory to reach the satellite menu.
 * Sign-in is either driven through FlipBrowserActivity or skipped by signedIn, which stores a
 * token taken from the server's authorize redirect.
 */
package com.talderia.android.flipsocial.feeds.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipBrowserActivity;
import com.talderia.android.flipsocial.activities.FlipFullScreenActivity;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.activities.FlipSocialActivity;
import com.talderia.android.flipsocial.activities.gallery.GalleryActivityTest;
import com.talderia.android.flipsocial.activities.instagram.InstagramActivity;
import com.talderia.android.flipsocial.activities.viewers.image.FlipImageViewerActivity;
import com.talderia.android.flipsocial.cache.PageHandler;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.FlipFullScreenJavascript;
import com.talderia.android.flipsocial.objects.Mural;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenu;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.InstagramServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstagramFeedTest {
	/**
	 * Each test gets a fresh root that holds both the JSON listings and the picture, and the
	 * server is started on that same root.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	/**
	 * File URI of the one picture that every post names as its standard-resolution image, so
	 * images load from disk.
	 */
	private String picture;

	/**
	 * Runs before each test, so every test gets its own folder, server and API setting.
	 */
	@Before
	public void startStandIn() throws Exception {
		// GalleryActivityTest.picture returns a File, and its URI string is what the assertions
		// compare with getPicture and getImage.
		picture = GalleryActivityTest.picture(tmp.getRoot(), "photo.jpg", 300).toURI().toString();
		// The home feed has three posts, and m2 is the only video. Its id, username and caption
		// hold '?', '=', '&' and angle brackets, so the full-screen test can check how these reach
		// the page arguments. Each listing is written as <path>.json under the server's root.
		media("users/self/feed", "[" + post("m1", "image", "42", "ana", "sea") + "," + post("m2?v=1", "video", "7", "r&b", "<run>") + "," + post("m3", "image", "42", "ana", "sky") + "]");
		media("media/popular", "[" + post("p1", "image", "42", "ana", "top") + "]");
		// Only the profile test reads this listing, after the profile action asks for user 42's
		// recent media.
		media("users/42/media/recent", "[" + post("a1", "image", "42", "ana", "ana's own") + "]");
		// Port 0 lets the system pick a free port, and the real port is read back from getAddress.
		server = InstagramServer.start(0, tmp.getRoot());
		// The API base lives in the "settings" preferences file, not in the default file that
		// holds the access token.
		setApi("http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * With no stored token, opening the home feed starts the browser for result with
	 * INSTAGRAM_OAUTH. The test plays the WebView's part: it fetches the sign-in link without
	 * following redirects and feeds the Location header to onLoadResource, which finishes the
	 * browser. The browser's result then goes back to the book, which loads the three posts.
	 */
	@Test
	public void homeSignsInThroughTheBrowserThenLoadsTheFeed() throws Exception {
		FlipPageViewerActivity book = openBook(0);
		IntentForResult browse = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(Interactor.INSTAGRAM_OAUTH, browse.requestCode);
		assertEquals("Link", browse.intent.getStringExtra("type"));
		FlipBrowserActivity browser = Robolectric.buildActivity(FlipBrowserActivity.class, browse.intent).setup().get();
		// Redirects are not followed, so the Location header, which holds the callback URL with
		// the token, can be read directly.
		HttpURLConnection auth = (HttpURLConnection) new URL(browse.intent.getStringExtra("link")).openConnection();
		auth.setInstanceFollowRedirects(false);
		WebView web = (WebView) browser.findViewById(R.id.full_page_WebView01);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onLoadResource(web, "http://oauth-instagram.vendor.example/login"); // no token: the browser stays
		assertFalse(browser.isFinishing());
		client.onLoadResource(web, auth.getHeaderField("Location"));
		assertTrue(browser.isFinishing());
		// Delivers to the book the result that FlipBrowserActivity set, as the framework would
		// after finish.
		shadowOf(book).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

		Interactor in = loaded(book);
		Mural mural = in.getMural();
		// All three posts become stories in the server's order, so m1 comes first and the video m2
		// second.
		assertEquals(3, mural.size());
		assertEquals("ana", mural.get(0).getFromName());
		assertEquals("sea", mural.get(0).getMessage());
		assertEquals(picture, mural.get(0).getPicture());
		assertEquals("video", mural.get(1).getType());
		// A tap on a picture: full screen, open image, open link, profile; open image shows the cached picture
		SatelliteMenu menu = tapStory(book, mural.get(0));
		// One child is not an action, hence the minus one. Children 1 to 4 are full screen, open
		// image, open link and profile, as the other tests also use them.
		assertEquals(4, menu.getChildCount() - 1);
		menu.getChildAt(2).performClick();
		Intent image = shadowOf(book).getNextStartedActivity();
		assertEquals(FlipImageViewerActivity.class.getName(), image.getComponent().getClassName());
		// The viewer gets the path of the cached copy rather than the original URI, and that file
		// must exist once loading is done.
		assertEquals(in.getImageCache().getFilePath(picture), image.getStringExtra("link"));
		assertTrue(new File(image.getStringExtra("link")).isFile());
	}

	/**
	 * Child 1 on the video story opens FlipFullScreenActivity, which loads the bundled HTML page
	 * and exposes a FlipFullScreenJavascript object named "MPM". Its getArgs returns the story as
	 * &-joined key=value fields whose values are escaped, so the '&', '?' and '=' from m2 do not
	 * appear raw in the fields checked. URLs the page loads are then routed by their suffix.
	 */
	@Test
	public void fullScreenPageGetsTheStoryAndActsOnItsLinks() throws Exception {
		signedIn();
		FlipPageViewerActivity book = openBook(0);
		Interactor in = loaded(book);
		tapStory(book, in.getMural().get(1)).getChildAt(1).performClick();
		// The intent started by the full-screen action is the one the page activity is built from.
		FlipFullScreenActivity page = Robolectric.buildActivity(FlipFullScreenActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
		WebView web = (WebView) page.findViewById(R.id.full_page_WebView01);
		assertEquals("file:///android_asset/html/fullscreen/default/index.html", shadowOf(web).getLastLoadedUrl());
		FlipFullScreenJavascript mpm = (FlipFullScreenJavascript) shadowOf(web).getJavascriptInterface("MPM");
		assertTrue(mpm.getArgs().startsWith("source=Instagram&title=&detail=MPM_01lt;runMPM_01gt;&image=fileMPM_03MPM_04"));
		assertTrue(mpm.getArgs().contains("&type=video&from_name=rMPM_01amp;b&from_id=7&"));
		assertTrue(mpm.getArgs().contains("&link=httpMPM_03MPM_04MPM_04insta.exampleMPM_04pMPM_04m2MPM_02vMPM_051&"));
		String file = mpm.getImage(picture);
		assertEquals("file://" + in.getImageCache().getFilePath(picture), file);
		// The "\\A" delimiter makes next() return the whole asset in one piece.
		String html = new Scanner(page.getAssets().open("html/fullscreen/default/index.html")).useDelimiter("\\A").next();
		// The page script must call these interface methods and use these markers, so the
		// overrides tested below are the ones the page really triggers.
		for (String part : new String[] { "MPM.getArgs()", "MPM.getImage(a.image)", "MPM.getExternalMessage()", "\"MPM_is_Image\"", "\"MPM_is_Video\"", "\"MPM_back\"" })
			assertTrue(part, html.contains(part));

		WebViewClient client = shadowOf(web).getWebViewClient();
		// An image URL is the file URL with the "MPM_is_Image" suffix; the image viewer gets it
		// back without the suffix.
		client.shouldOverrideUrlLoading(web, file + "MPM_is_Image");
		Intent image = shadowOf(page).getNextStartedActivity();
		assertEquals(file, image.getStringExtra("link"));
		Activity viewer = Robolectric.buildActivity(FlipImageViewerActivity.class, image).setup().get();
		// The viewer shows the cached picture at its full 300-pixel width.
		assertEquals(300, GalleryActivityTest.shownWidth((ImageView) viewer.findViewById(R.id.full_image_viewer)));
		String link = in.getMural().get(1).getLink();
		// With the video suffix, the bare link goes out as ACTION_VIEW data.
		client.shouldOverrideUrlLoading(web, link + "MPM_is_Video");
		Intent video = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(link, video.getDataString());
		// A plain link starts an activity that gets the link as its "link" extra.
		client.shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadowOf(page).getNextStartedActivity().getStringExtra("link"));
		// "MPM_back" under the page's own folder finishes the full-screen activity.
		client.shouldOverrideUrlLoading(web, "file:///android_asset/html/fullscreen/default/MPM_back");
		assertTrue(page.isFinishing());
	}

	/**
	 * Grid option 1 is popular media, whose only post comes from user 42. The profile action,
	 * child 4, starts a new book whose "feed" extra is that user's recent-media path, and that
	 * sub-book loads the user's own listing.
	 */
	@Test
	public void popularThenProfileOpensThatUsersRecentMediaAsASubBook() throws Exception {
		signedIn();
		FlipPageViewerActivity book = openBook(1);
		Interactor in = loaded(book);
		assertEquals("top", in.getMural().get(0).getMessage());
		tapStory(book, in.getMural().get(0)).getChildAt(4).performClick();
		Intent sub = shadowOf(book).getNextStartedActivity();
		assertEquals("/users/42/media/recent", sub.getStringExtra("feed"));
		FlipPageViewerActivity subBook = book(sub);
		Interactor subIn = loaded(subBook);
		assertEquals(1, subIn.getMural().size());
		assertEquals("ana's own", subIn.getMural().get(0).getMessage());
		// No profile action within a sub-book
		assertEquals(3, tapStory(subBook, subIn.getMural().get(0)).getChildCount() - 1);
	}

	/**
	 * The server refuses the stored token "stale", so the token must be removed from the default
	 * preferences and the browser started again. The loop runs the main looper and sleeps 50 ms
	 * per round, for at most 600 rounds or about 30 seconds, until that request appears.
	 */
	@Test
	public void aRefusedTokenIsDroppedAndSignInAsked() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("instagram_access_token", "stale").commit();
		FlipPageViewerActivity book = openBook(0);
		IntentForResult browse = null;
		for (int i = 0; i < 600 && browse == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
			browse = shadowOf(book).getNextStartedActivityForResult();
		}
		assertEquals(Interactor.INSTAGRAM_OAUTH, browse.requestCode);
		assertNull(PreferenceManager.getDefaultSharedPreferences(book).getString("instagram_access_token", null));
	}

	/**
	 * The token is valid but the server is stopped, so loading fails and the book shows the
	 * loading_feed_error toast. The same 30-second polling waits for any toast.
	 */
	@Test
	public void noAnswerIsALoadingError() throws Exception {
		signedIn();
		server.stop(0);
		openBook(0);
		for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loading_feed_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Position 2 of the home grid starts the intent that InstagramActivity is built from. The
	 * option then picks the Instagram grid entry: 0 for the home feed and 1 for popular, as the
	 * tests use them.
	 */
	private FlipPageViewerActivity openBook(int option) {
		FlipSocialActivity home = Robolectric.buildActivity(FlipSocialActivity.class).setup().get();
		click((GridView) home.findViewById(R.id.main_grid), 2);
		InstagramActivity insta = Robolectric.buildActivity(InstagramActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		click((GridView) insta.findViewById(R.id.main_grid), option);
		return book(shadowOf(insta).getNextStartedActivity());
	}

	/**
	 * Runs 100 ms of main-looper time after setup, so the views have sizes before the tests touch
	 * or measure them.
	 */
	private static FlipPageViewerActivity book(Intent intent) {
		FlipPageViewerActivity book = Robolectric.buildActivity(FlipPageViewerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first layout
		return book;
	}

	/**
	 * performItemClick needs a view; a fresh one from the adapter serves, and the position doubles
	 * as the id.
	 */
	private static void click(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** The book's Interactor once its pages are drawn. */
	private static Interactor loaded(Activity book) throws Exception {
		// The activity keeps its Interactor in the private field "_interactor", which is read by
		// reflection.
		Interactor in = ReflectionHelpers.getField(book, "_interactor");
		PageHandler pages = in.getPageHandler();
		// Loading is done when the last cached page's URL ends with MD5_REALLASTPAGE. The wait
		// polls up to 600 times at 50 ms and returns the Interactor even on timeout, leaving the
		// failure to the assertions that follow.
		for (int i = 0; i < 600 && !pages.getPageCacheUrl(pages.size() - 1).endsWith(PageHandler.MD5_REALLASTPAGE); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		return in;
	}

	/** Turns to the first story page and taps the story; the satellite menu it opens. */
	private static SatelliteMenu tapStory(Activity book, MuralItem story) {
		PageCurlView view = (PageCurlView) book.findViewById(R.id.dcgpagecurlPageCurlView1);
		// A drag at 80% of the height from 90% to 10% of the width turns from the front page to
		// the first story page. Two seconds of looper time let the turn settle before the tap.
		float y = view.getHeight() * 0.8f;
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y);
		touch(view, MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, y);
		touch(view, MotionEvent.ACTION_MOVE, view.getWidth() * 0.1f, y);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A story holds its own box on the page, so the tap lands at the centre of that box.
		touch(view, MotionEvent.ACTION_DOWN, story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
		touch(view, MotionEvent.ACTION_UP, story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
		SatelliteMenu menu = (SatelliteMenu) book.findViewById(R.id.sat_menu);
		// The tap must open the menu; callers pick an action by child index.
		assertTrue(menu.isOpened());
		return menu;
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0, and each event goes straight to the
		// view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Asks the server's authorize endpoint with a dummy redirect_uri. split("=")[1] keeps the text
	 * between the first and second '=' of the Location header. The token is stored under the key
	 * the app reads, so the book loads without the browser.
	 */
	private void signedIn() throws Exception {
		HttpURLConnection auth = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/authorize/?redirect_uri=x").openConnection();
		auth.setInstanceFollowRedirects(false);
		String token = auth.getHeaderField("Location").split("=")[1];
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("instagram_access_token", token).commit();
	}

	private static void setApi(String url) {
		// Mode 0 is a private preferences file, the same "settings" file the app reads the API URL
		// from.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("instagram_api_url", url).commit();
	}

	private void media(String path, String json) throws Exception {
		File f = new File(tmp.getRoot(), path + ".json");
		// mkdirs creates nested folders such as users/42/media for the deeper paths.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), json.getBytes("UTF-8"));
	}

	/**
	 * Builds one media JSON object by plain concatenation with no escaping, so values must hold no
	 * quotes or backslashes. The link and the profile picture are derived from the id and the
	 * username, and the image is always the local picture.
	 */
	private String post(String id, String type, String userId, String user, String caption) {
		return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"link\":\"http://insta.example/p/" + id + "\",\"user\":{\"id\":\"" + userId
				+ "\",\"username\":\"" + user + "\",\"profile_picture\":\"http://img.example/" + user + ".jpg\"},\"caption\":{\"text\":\"" + caption
				+ "\"},\"images\":{\"standard_resolution\":{\"url\":\"" + picture + "\"}}}";
	}
}
