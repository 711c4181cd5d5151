package com.talderia.android.flipsocial.feeds.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipBrowserActivity;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.activities.FlipSocialActivity;
import com.talderia.android.flipsocial.activities.instagram.InstagramActivity;
import com.talderia.android.flipsocial.feeds.Feed;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.Mural;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.InstagramServer;

@RunWith(RobolectricTestRunner.class)
public class InstagramFeedTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void startStandIn() throws Exception {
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

		Mural mural = loaded(book).getMural();
		assertEquals(3, mural.size());
		assertEquals("ana", mural.get(0).getFromName());
		assertEquals("sea", mural.get(0).getMessage());
		assertEquals("http://img.example/m1.jpg", mural.get(0).getPicture());
		assertEquals("video", mural.get(1).getType());
	}

	@Test
	public void popularThenProfileOpensThatUsersRecentMediaAsASubBook() throws Exception {
		signedIn();
		Interactor in = loaded(openBook(1));
		assertEquals("top", in.getMural().get(0).getMessage());
		Feed feed = in.getFeed();
		feed.setClick(in.getMural().get(0), 10, 10, in.getPageView());
		feed.satelliteMenuClick(Feed.ID_INSTAGRAM_OPENPROFILE);
		Intent sub = shadowOf(in.getActivity()).getNextStartedActivity();
		assertEquals("/users/42/media/recent", sub.getStringExtra("feed"));
		Interactor subIn = loaded(Robolectric.buildActivity(FlipPageViewerActivity.class, sub).setup().get());
		assertTrue(subIn.isSubPageViewer());
		assertEquals(1, subIn.getMural().size());
		assertEquals("ana's own", subIn.getMural().get(0).getMessage());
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
		return Robolectric.buildActivity(FlipPageViewerActivity.class, shadowOf(insta).getNextStartedActivity()).setup().get();
	}

	private static void click(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** The book's Interactor once its feed has loaded (its progress dialog dismissed). */
	private static Interactor loaded(Activity book) throws Exception {
		java.lang.reflect.Field f = FlipPageViewerActivity.class.getDeclaredField("_interactor");
		f.setAccessible(true);
		Interactor in = (Interactor) f.get(book);
		for (int i = 0; i < 200 && in.getMural().size() == 0; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		return in;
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

	private static String post(String id, String type, String userId, String user, String caption) {
		return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"link\":\"http://insta.example/p/" + id + "\",\"user\":{\"id\":\"" + userId
				+ "\",\"username\":\"" + user + "\",\"profile_picture\":\"http://img.example/" + user + ".jpg\"},\"caption\":{\"text\":\"" + caption
				+ "\"},\"images\":{\"standard_resolution\":{\"url\":\"http://img.example/" + id + ".jpg\"}}}";
	}
}
