/*
 * Runs the Facebook screens against a local GraphServer, which serves the JSON that write puts
 * under data, and points the app's facebook_graph_url setting at it. The helpers follow the real
 * UI path: the home grid, the Facebook grid, the page viewer, and then the satellite menu. open
 * waits until loading has ended and stores viewer and pages, which action and later assertions
 * use. Each test writes only the Graph paths it needs; an unwritten path gets the server's error
 * answer.
 */
package com.talderia.android.flipsocial.activities.facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.talderia.android.flipsocial.FlipApplication;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipBrowserActivity;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.activities.FlipSocialActivity;
import com.talderia.android.flipsocial.cache.PageHandler;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.Mural;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.GraphServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File data;
	private HttpServer server;
	private FlipPageViewerActivity viewer;
	private PageHandler pages;

	@Before
	public void startGraph() throws Exception {
		data = tmp.newFolder();
		// Port 0 lets the server pick a free port, which is then read back into the URL.
		server = GraphServer.start(0, data);
		// commit writes synchronously, so the URL is in place before the first request.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("facebook_graph_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
	}

	@After
	public void stopGraph() {
		server.stop(0);
	}

	private void write(String path, String json) throws Exception {
		File f = new File(data, path + ".json");
		// Creates folders for nested paths such as me/home and 7/feed.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), json.getBytes("UTF-8"));
	}

	private static String post(String id, String type, String extra) {
		// For example, post("5", "status", "") gives a post with message m5 from user 7, Ann;
		// extra is pasted in raw, so it has to start with a comma.
		return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"message\":\"m" + id + "\",\"from\":{\"id\":\"7\",\"name\":\"Ann\"}" + extra + "}";
	}

	/** The home grid's Facebook icon opens FacebookActivity. */
	private FacebookActivity openFacebook() {
		FlipSocialActivity home = Robolectric.buildActivity(FlipSocialActivity.class).setup().get();
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog only appears on a first start, so it may be missing here.
		if (news != null) news.dismiss();
		// Position 0 of the home grid starts FacebookActivity, and the intent recorded for that
		// click is used to build it.
		return Robolectric.buildActivity(FacebookActivity.class, click(home, 0)).setup().get();
	}

	private static Intent click(Activity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.main_grid);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// Returns the recorded intent without starting it, so callers build the next activity
		// themselves.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Starts the book as the app does and waits until loading has ended; returns its stories. */
	private Mural open(Intent book) throws Exception {
		viewer = Robolectric.buildActivity(FlipPageViewerActivity.class, book).setup().get();
		// The interactor is a private field, read by reflection.
		Interactor interactor = ReflectionHelpers.getField(viewer, "_interactor");
		pages = interactor.getPageHandler();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Waits up to 400 × 50 ms = 20 s while the loading dialog shows, or while there are
		// stories and the last page's cache URL does not yet end with MD5_REALLASTPAGE; with no
		// stories the wait ends as soon as the dialog closes.
		for (int i = 0; i < 400 && (loading.isShowing() || interactor.getMural().size() > 0
				&& !pages.getPageCacheUrl(pages.size() - 1).endsWith(PageHandler.MD5_REALLASTPAGE)); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(loading.isShowing());
		return interactor.getMural();
	}

	/** Turns to the story's page, taps it and picks the satellite menu's item at that place. */
	private Intent action(MuralItem story, int item) {
		PageCurlView book = (PageCurlView) viewer.findViewById(R.id.dcgpagecurlPageCurlView1);
		float y = book.getHeight() * 0.8f;
		// x takes the values 9, 5 and 1: a press at 90 % of the width, moves to 50 % and 10 %, and
		// then the release at 10 % turns one page.
		for (int x = 9; x > 0; x -= 4)
			touch(book, x == 9 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, book.getWidth() * x / 10f, y);
		touch(book, MotionEvent.ACTION_UP, book.getWidth() / 10f, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Taps the middle of the story's box on the turned page.
		touch(book, MotionEvent.ACTION_DOWN, story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
		touch(book, MotionEvent.ACTION_UP, story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
		SatelliteMenu menu = (SatelliteMenu) viewer.findViewById(R.id.sat_menu);
		// The tap has to open the menu; item counts the main button as 0.
		assertTrue(menu.isOpened());
		menu.getChildAt(item).performClick();
		return shadowOf(viewer).getNextStartedActivity();
	}

	private static void touch(PageCurlView book, int action, float x, float y) {
		book.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void homeOpensNewsFeedAsBookWithPhotoFromGraph() throws Exception {
		// Both story limits are set to 7 so that the eighth post is dropped.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("MaxStories", "7").putString("MaxStoriesMobile", "7").commit();
		File photo = tmp.newFile("p.png");
		Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Post 1 has object_id 77, and this answer gives the source of object 77 as the PNG's file
		// URI.
		write("77", "{\"id\":\"77\",\"source\":\"" + photo.toURI() + "\"}");
		// Only link, photo, video and status posts become stories; the eighth is past the limit.
		write("me/home", "[" + post("1", "photo", ",\"object_id\":\"77\"") + "," + post("2", "link", ",\"picture\":\"http%3A%2F%2F127.0.0.1%3A1%2Fa_s.jpg\"")
				+ "," + post("3", "video", ",\"picture\":\"http://127.0.0.1:1/safe_image.php?d=1&url=http%3A%2F%2F127.0.0.1%3A1%2Fytimg.com%2Fdefault.jpg\"")
				+ "," + post("4", "event", "") + "," + post("5", "status", "") + "," + post("6", "checkin", "")
				+ "," + post("7", "photo", ",\"picture\":\"http://127.0.0.1:1/b_q.jpg\"") + "," + post("8", "status", "") + "]");
		// Position 0 of the Facebook grid opens the news feed.
		Intent book = click(openFacebook(), 0);
		assertEquals("me/home", book.getStringExtra("feed"));
		Mural mural = open(book);
		// Posts 1, 2, 3, 5 and 7 remain: the event and the checkin are skipped, and post 8 is past
		// the limit.
		assertEquals(5, mural.size());
		assertEquals(photo.toURI().toString(), mural.get(0).getPicture());
		// As asserted, the URL-encoded a_s picture becomes a_n, the url parameter of safe_image is
		// taken out with default turned into hqdefault, and b_q becomes b_n.
		assertEquals("http://127.0.0.1:1/a_n.jpg", mural.get(1).getPicture());
		assertEquals("http://127.0.0.1:1/ytimg.com/hqdefault.jpg", mural.get(2).getPicture());
		assertEquals("m5", mural.get(3).getMessage());
		assertEquals("http://127.0.0.1:1/b_n.jpg", mural.get(4).getPicture());
		// The second story lands on page 1, and the book has four pages in all.
		assertEquals(1, mural.get(1).getPage());
		assertEquals(4, pages.size());
	}

	@Test
	public void profileOpensOwnWallAndLikeOpensTheLikeUrl() throws Exception {
		// The post's actions include a Like link, which menu item 3 must open in the browser.
		write("me/feed", "[" + post("5", "status", ",\"actions\":[{\"name\":\"Comment\",\"link\":\"http://c/5\"},{\"name\":\"Like\",\"link\":\"http://like/5\"}]") + "]");
		Intent book = click(openFacebook(), 1);
		assertEquals("me/feed", book.getStringExtra("feed"));
		Intent like = action(open(book).get(0), 3);
		assertEquals(FlipBrowserActivity.class.getName(), like.getComponent().getClassName());
		assertEquals("http://like/5", like.getStringExtra("link"));
	}

	@Test
	public void profileActionOpensThePostersWallInSubBook() throws Exception {
		// Menu item 4 opens the wall of the poster, user 7, as a new book in the profile pages
		// folder.
		write("me/home", "[" + post("1", "status", "") + "]");
		write("7/feed", "[" + post("8", "status", "") + "," + post("9", "status", "") + "]");
		Intent wall = action(open(click(openFacebook(), 0)).get(0), 4);
		assertEquals("/7/feed", wall.getStringExtra("feed"));
		assertEquals("Pages/FacebookProfile", wall.getStringExtra("pagesFolder"));
		assertEquals(2, open(wall).size());
	}

	@Test
	public void friendsPickerOpensTheChosenFriendsWall() throws Exception {
		// Two friends are listed; picking index 1 chooses Cy, whose id is 42.
		write("me/friends", "[{\"id\":\"41\",\"name\":\"Bob\"},{\"id\":\"42\",\"name\":\"Cy\"}]");
		write("42/feed", "[" + post("9", "status", "") + "]");
		FacebookActivity fb = openFacebook();
		Intent pick = click(fb, 2);
		FacebookFriendPickerActivity picker = Robolectric.buildActivity(FacebookFriendPickerActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.friend_picker_list);
		// Waits up to 200 × 50 ms = 10 s for the list to get its adapter.
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("Cy", FlipApplication.getInstance().getSelectedUsers().iterator().next().getName());

		// Handing the picker's OK result back makes FacebookActivity start the wall of the
		// selected user.
		shadowOf(fb).receiveResult(pick, Activity.RESULT_OK, null);
		Intent wall = shadowOf(fb).getNextStartedActivity();
		assertEquals("/42/feed", wall.getStringExtra("feed"));
		assertEquals("Pages/FacebookProfile", wall.getStringExtra("pagesFolder"));
		assertEquals("m9", open(wall).get(0).getMessage());
	}

	@Test
	public void answerWithoutDataArrayEndsLoadingWithoutStories() throws Exception {
		// No file for me/home: the Graph answers an error object.
		assertEquals(0, open(click(openFacebook(), 0)).size());
		// Waits up to 600 × 50 ms = 30 s, since the pages are made after loading has ended.
		for (int i = 0; i < 600 && pages.size() < 2; i++) // the first and last pages come from a worker
			Thread.sleep(50);
		assertEquals(2, pages.size());
	}

	@Test
	public void changedPermissionsForceSignInAgain() throws Exception {
		write("me/home", "[" + post("1", "status", "") + "]");
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The token is still valid for 100 s, but the stored permissions are only read_stream, so
		// opening a feed must sign in again and store the full list.
		prefs.edit().putString("access_token", "kept").putLong("access_expires", System.currentTimeMillis() + 100000)
				.putString("access_perms", "read_stream").commit();
		open(click(openFacebook(), 0));
		String granted = prefs.getString("access_token", null);
		assertNotEquals("kept", granted);
		assertEquals("friends_photos,friends_videos,friends_status,user_photos,user_videos,user_status,read_stream", prefs.getString("access_perms", null));

		// Same permissions and a valid token: no new sign-in.
		prefs.edit().putString("access_token", "kept").commit();
		// With the same permissions and a valid token, the token set just before is kept.
		assertEquals(1, open(click(openFacebook(), 0)).size());
		assertEquals("kept", prefs.getString("access_token", null));
	}
}
