package com.talderia.android.flipsocial.activities.facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.talderia.android.flipsocial.FlipApplication;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.activities.FlipSocialActivity;
import com.talderia.android.flipsocial.feeds.facebook.FacebookFeed;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.Mural;

import java.io.File;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.GraphServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File data;
	private HttpServer server;

	@Before
	public void startGraph() throws Exception {
		data = tmp.newFolder();
		server = GraphServer.start(0, data);
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("facebook_graph_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
	}

	@After
	public void stopGraph() {
		server.stop(0);
	}

	private void write(String path, String json) throws Exception {
		File f = new File(data, path + ".json");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), json.getBytes("UTF-8"));
	}

	private static String post(String id, String type, String extra) {
		return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"message\":\"m" + id + "\",\"from\":{\"id\":\"7\",\"name\":\"Ann\"}" + extra + "}";
	}

	/** The home grid's Facebook icon opens FacebookActivity. */
	private FacebookActivity openFacebook() {
		FlipSocialActivity home = Robolectric.buildActivity(FlipSocialActivity.class).setup().get();
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		if (news != null) news.dismiss();
		return Robolectric.buildActivity(FacebookActivity.class, click(home, 0)).setup().get();
	}

	private static Intent click(Activity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.main_grid);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Starts the book and waits until its loading dialog is gone; returns its mural. */
	private static Mural open(Intent book) throws Exception {
		FlipPageViewerActivity viewer = Robolectric.buildActivity(FlipPageViewerActivity.class, book).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 200 && loading.isShowing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(loading.isShowing());
		return ((Interactor) ReflectionHelpers.getField(viewer, "_interactor")).getMural();
	}

	@Test
	public void homeOpensNewsFeedCutToTheStoryLimit() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("MaxStories", "2").putString("MaxStoriesMobile", "2").commit();
		write("me/home", "[" + post("1", "status", "") + "," + post("2", "link", ",\"link\":\"http://x/2\"") + "," + post("3", "status", "") + "]");
		Intent book = click(openFacebook(), 0);
		assertEquals("me/home", book.getStringExtra("feed"));
		Mural mural = open(book);
		assertEquals(2, mural.size());
		assertEquals("m1", mural.get(0).getMessage());
		assertEquals("http://x/2", mural.get(1).getLink());
	}

	@Test
	public void profileOpensOwnWallWithLikeLinks() throws Exception {
		write("me/feed", "[" + post("5", "video", ",\"actions\":[{\"name\":\"Like\",\"link\":\"http://like/5\"},{\"name\":\"Comment\",\"link\":\"http://c/5\"}]") + "]");
		Intent book = click(openFacebook(), 1);
		assertEquals("me/feed", book.getStringExtra("feed"));
		Mural mural = open(book);
		assertEquals("http://like/5", mural.get(0).getLikeURL());
		assertEquals("http://c/5", mural.get(0).getCommentURL());
		assertEquals("7", mural.get(0).getFromID());
	}

	@Test
	public void friendsPickerOpensTheChosenFriendsWall() throws Exception {
		write("me/friends", "[{\"id\":\"41\",\"name\":\"Bob\"},{\"id\":\"42\",\"name\":\"Cy\"}]");
		write("42/feed", "[" + post("9", "status", "") + "]");
		FacebookActivity fb = openFacebook();
		Intent pick = click(fb, 2);
		FacebookFriendPickerActivity picker = Robolectric.buildActivity(FacebookFriendPickerActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.friend_picker_list);
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("Cy", FlipApplication.getInstance().getSelectedUsers().iterator().next().getName());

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
	}

	@Test
	public void onlyLinkPhotoVideoStatusBecomeStoriesWithDecodedPictures() throws Exception {
		write("me/home", "[" + post("1", "link", ",\"picture\":\"http%3A%2F%2Fp%2Fa_s.jpg\"")
				+ "," + post("2", "video", ",\"picture\":\"http://p/safe_image.php?d=1&url=http%3A%2F%2Fi.ytimg.com%2Fvi%2Fz%2Fdefault.jpg\"")
				+ "," + post("3", "event", "") + "," + post("4", "status", "") + "," + post("5", "checkin", "")
				+ "," + post("6", "photo", ",\"picture\":\"http://p/b_q.jpg\"") + "]");
		Mural mural = open(click(openFacebook(), 0));
		assertEquals(4, mural.size());
		assertEquals("http://p/a_n.jpg", mural.get(0).getPicture());
		assertEquals("http://i.ytimg.com/vi/z/hqdefault.jpg", mural.get(1).getPicture());
		assertEquals("m4", mural.get(2).getMessage());
		assertEquals("http://p/b_n.jpg", mural.get(3).getPicture());
	}

	@Test
	public void unsplitJoinsWithEmptySlotsForNulls() {
		assertEquals("a,,b", FacebookFeed.unsplit(new String[] { "a", null, "b" }, ","));
		assertNull(FacebookFeed.unsplit(null, ","));
	}

	@Test
	public void changedPermissionsForceSignInAgain() throws Exception {
		write("me/home", "[" + post("1", "status", "") + "]");
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("access_token", "kept").putLong("access_expires", System.currentTimeMillis() + 100000)
				.putString("access_perms", "read_stream").commit();
		open(click(openFacebook(), 0));
		String granted = prefs.getString("access_token", null);
		assertNotEquals("kept", granted);
		assertEquals(FacebookFeed.unsplit(new String[] { "friends_photos", "friends_videos", "friends_status", "user_photos",
				"user_videos", "user_status", "read_stream" }, ","), prefs.getString("access_perms", null));

		// Same permissions and a valid token: no new sign-in.
		prefs.edit().putString("access_token", "kept").commit();
		assertEquals(1, open(click(openFacebook(), 0)).size());
		assertEquals("kept", prefs.getString("access_token", null));
	}
}
