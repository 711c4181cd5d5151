package com.talderia.android.flipsocial.feeds.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipBrowserActivity;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.activities.FlipSocialActivity;
import com.talderia.android.flipsocial.activities.instagram.InstagramActivity;
import com.talderia.android.flipsocial.cache.PageHandler;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.Mural;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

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
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String picture;

	@Before
	public void startStandIn() throws Exception {
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		File png = tmp.newFile("photo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		picture = png.toURI().toString();
		media("users/self/feed", "[" + post("m1", "image", "42", "ana", "sea") + "," + post("m2", "video", "7", "rui", "run") + "," + post("m3", "image", "42", "ana", "sky") + "]");
		media("media/popular", "[" + post("p1", "image", "42", "ana", "top") + "]");
		media("users/42/media/recent", "[" + post("a1", "image", "42", "ana", "ana's own") + "]");
		server = InstagramServer.start(0, tmp.getRoot());
		setApi("http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void homeSignsInThroughTheBrowserThenLoadsTheFeed() throws Exception {
		FlipPageViewerActivity book = openBook(0);
		IntentForResult browse = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(Interactor.INSTAGRAM_OAUTH, browse.requestCode);
		assertEquals("Link", browse.intent.getStringExtra("type"));
		FlipBrowserActivity browser = Robolectric.buildActivity(FlipBrowserActivity.class, browse.intent).setup().get();
		HttpURLConnection auth = (HttpURLConnection) new URL(browse.intent.getStringExtra("link")).openConnection();
		auth.setInstanceFollowRedirects(false);
		WebView web = (WebView) browser.findViewById(R.id.full_page_WebView01);
		shadowOf(web).getWebViewClient().onLoadResource(web, auth.getHeaderField("Location"));
		assertTrue(browser.isFinishing());
		shadowOf(book).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

		Interactor in = loaded(book);
		Mural mural = in.getMural();
		assertEquals(3, mural.size());
		assertEquals("ana", mural.get(0).getFromName());
		assertEquals("sea", mural.get(0).getMessage());
		assertEquals(picture, mural.get(0).getPicture());
		assertEquals("video", mural.get(1).getType());
		// A tap on a picture: full screen, open image, open link, profile; open link opens the browser
		SatelliteMenu menu = tapStory(book, mural.get(0));
		assertEquals(4, menu.getChildCount() - 1);
		menu.getChildAt(3).performClick();
		Intent link = shadowOf(book).getNextStartedActivity();
		assertEquals(FlipBrowserActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://insta.example/p/m1", link.getStringExtra("link"));
	}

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

	@Test
	public void aRefusedTokenIsDroppedAndSignInAsked() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("instagram_access_token", "stale").commit();
		FlipPageViewerActivity book = openBook(0);
		IntentForResult browse = null;
		for (int i = 0; i < 100 && browse == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
			browse = shadowOf(book).getNextStartedActivityForResult();
		}
		assertEquals(Interactor.INSTAGRAM_OAUTH, browse.requestCode);
		assertNull(PreferenceManager.getDefaultSharedPreferences(book).getString("instagram_access_token", null));
	}

	@Test
	public void noAnswerIsALoadingError() throws Exception {
		signedIn();
		server.stop(0);
		openBook(0);
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals("Could not load the feed", ShadowToast.getTextOfLatestToast());
	}

	private FlipPageViewerActivity openBook(int option) {
		FlipSocialActivity home = Robolectric.buildActivity(FlipSocialActivity.class).setup().get();
		click((GridView) home.findViewById(R.id.main_grid), 2);
		InstagramActivity insta = Robolectric.buildActivity(InstagramActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		click((GridView) insta.findViewById(R.id.main_grid), option);
		return book(shadowOf(insta).getNextStartedActivity());
	}

	private static FlipPageViewerActivity book(Intent intent) {
		FlipPageViewerActivity book = Robolectric.buildActivity(FlipPageViewerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first layout
		return book;
	}

	private static void click(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** The book's Interactor once its pages are drawn. */
	private static Interactor loaded(Activity book) throws Exception {
		Interactor in = ReflectionHelpers.getField(book, "_interactor");
		PageHandler pages = in.getPageHandler();
		for (int i = 0; i < 600 && !pages.getPageCacheUrl(pages.size() - 1).endsWith(PageHandler.MD5_REALLASTPAGE); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		return in;
	}

	/** Turns to the first story page and taps the story; the satellite menu it opens. */
	private static SatelliteMenu tapStory(Activity book, MuralItem story) {
		PageCurlView view = (PageCurlView) book.findViewById(R.id.dcgpagecurlPageCurlView1);
		float y = view.getHeight() * 0.8f;
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y);
		touch(view, MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, y);
		touch(view, MotionEvent.ACTION_MOVE, view.getWidth() * 0.1f, y);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(view, MotionEvent.ACTION_DOWN, story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
		touch(view, MotionEvent.ACTION_UP, story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
		SatelliteMenu menu = (SatelliteMenu) book.findViewById(R.id.sat_menu);
		assertTrue(menu.isOpened());
		return menu;
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void signedIn() throws Exception {
		HttpURLConnection auth = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/authorize/?redirect_uri=x").openConnection();
		auth.setInstanceFollowRedirects(false);
		String token = auth.getHeaderField("Location").split("=")[1];
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("instagram_access_token", token).commit();
	}

	private static void setApi(String url) {
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("instagram_api_url", url).commit();
	}

	private void media(String path, String json) throws Exception {
		File f = new File(tmp.getRoot(), path + ".json");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), json.getBytes("UTF-8"));
	}

	private String post(String id, String type, String userId, String user, String caption) {
		return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"link\":\"http://insta.example/p/" + id + "\",\"user\":{\"id\":\"" + userId
				+ "\",\"username\":\"" + user + "\",\"profile_picture\":\"http://img.example/" + user + ".jpg\"},\"caption\":{\"text\":\"" + caption
				+ "\"},\"images\":{\"standard_resolution\":{\"url\":\"" + picture + "\"}}}";
	}
}
