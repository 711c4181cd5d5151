/*
 * Runs the RSS screens end to end under Robolectric against a local HTTP server that serves files
 * from a temporary directory: a feed with a logo, an HTML page that is not a feed, and 404 for
 * anything else. Each test saves the local feed in the database and opens RSSActivity through the
 * home grid. It then clicks rows and context menus, drives the edit screen's test and save
 * buttons, or opens the page viewer. While background loads finish, it pumps the main looper. The
 * server and directory are made fresh before every test and the server is stopped after it, so
 * url() only works in between.
 */
package com.talderia.android.flipsocial.activities.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.activities.theme.ThemeScreensTest;
import com.talderia.android.flipsocial.cache.ImageLoader;
import com.talderia.android.flipsocial.cache.PageHandler;
import com.talderia.android.flipsocial.feeds.rss.RSSFeed;
import com.talderia.android.flipsocial.feeds.rss.RSSFeedParser;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenu;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RSSActivityTest {
	/**
	 * Listens on a port chosen at start; url() reads that port back.
	 */
	private HttpServer server;
	/**
	 * Files in this directory are returned by request path, so a test adds content with write().
	 */
	private File dir;
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void serve() throws Exception {
		dir = Files.createTempDirectory("rss").toFile();
		// Port 0 lets the system pick a free port. A backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// The request path starts with "/", and File(dir, path) resolves it under dir:
			// "/feed.xml" becomes dir/feed.xml.
			File f = new File(dir, x.getRequestURI().getPath());
			byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			// A length of -1 tells HttpServer there is no body, while 0 would mean chunked
			// streaming. A missing file gets 404 with no body.
			x.sendResponseHeaders(f.isFile() ? 200 : 404, b.length > 0 ? b.length : -1);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		// An 8×8 PNG, so both the channel image and the inline picture resolve on this machine.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "logo.png"));
		// Three items: the first has a link and an HTML description with a picture, the second has
		// plain text and no link, and the third is empty. Together they exercise the parser's
		// fallbacks.
		write("feed.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Local news</title>"
				+ "<image><url>" + url("logo.png") + "</url></image>"
				+ "<item><title>First</title><link>" + url("a.html") + "</link><description><![CDATA[<p>Hello <b>world</b></p><img src=\"" + url("logo.png") + "\">]]></description></item>"
				+ "<item><title>Second</title><description>Just text</description></item><item></item></channel></rss>");
		// A well-formed document that is not RSS, used to make the test button and the viewer
		// fail.
		write("page.html", "<html><body><p>Not a feed</p></body></html>");
		// The default feed's image, so no test reaches outside this machine
		new ImageLoader(app).setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "http://www.gstatic.com/news/img/logo/en_us/news.gif");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	private void write(String name, String text) throws IOException {
		Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Polls up to 100 times, idling the main looper and then sleeping 100 ms, which gives
	 * background work about 10 s. The final assertTrue fails the test if the condition is still
	 * false.
	 */
	private void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			// Runs whatever background threads posted to the main looper; without it no UI update
			// from a load would ever happen.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(done.call());
	}

	/** RSSActivity started from the home grid's icon, with the local feed saved after the others. */
	private RSSActivity open() {
		// The tests index rows by this position: row 0 is the default feed, row 1 is this feed,
		// and the last row is the add row.
		new RSSDbAdapter(app).open().createFeed("Local news", url("logo.png"), url("feed.xml"));
		return ThemeScreensTest.open(RSSFeed.SourceName, RSSActivity.class);
	}

	/**
	 * getChildAt counts from the first visible row, which is row 0 here. The drawable stays null
	 * until the image loader sets it.
	 */
	private static Drawable picture(ListView list, int pos) {
		return ((ImageView) list.getChildAt(pos).findViewById(R.id.rss_feeds_row_image)).getDrawable();
	}

	private String rowTitle(ListView list, int pos) {
		// Builds a fresh row view from the adapter rather than reading the on-screen child. It
		// therefore works for rows not yet laid out and shows the adapter's current data.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.rss_feeds_row_title)).getText().toString();
	}

	private void contextMenu(ListView list, int pos, int item) {
		// Robolectric shows the list's context menu as an alert dialog. In these tests item 0
		// opens the edit screen and item 1 asks to delete.
		list.showContextMenuForChild(list.getChildAt(pos));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void listsFeedsWithImagesAndAnAddRow() throws Exception {
		RSSActivity rss = open();
		ListView list = (ListView) rss.findViewById(R.id.rss_activity);
		// The default feed, the local feed and the add row.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Top Stories - Google News", rowTitle(list, 0));
		assertEquals("Local news", rowTitle(list, 1));
		assertEquals(rss.getString(R.string.rss_feeds_insert), rowTitle(list, 2));
		waitFor(() -> picture(list, 0) != null && picture(list, 1) != null);
		// Drawing the rows leaves no database cursor open
		assertEquals(0, ShadowCloseGuard.getErrors().stream().filter(t -> t.getMessage().contains("Cursor")).count());
	}

	@Test
	public void addTestsTheUrlAndSaves() throws Exception {
		RSSActivity rss = open();
		ListView list = (ListView) rss.findViewById(R.id.rss_activity);
		// Row 2 is the add row; its position and id are both 2.
		list.performItemClick(null, 2, 2);
		Intent next = shadowOf(rss).getNextStartedActivity();
		RSSActivityEdit edit = Robolectric.buildActivity(RSSActivityEdit.class, next).setup().get();
		TextView feedUrl = (TextView) edit.findViewById(R.id.rss_feeds_edit_url);
		TextView title = (TextView) edit.findViewById(R.id.rss_feeds_edit_descr);
		// Both a 404 and an HTML page must end in the test-error dialog.
		for (String bad : new String[] { "missing.xml", "page.html" }) {
			feedUrl.setText(url(bad));
			edit.findViewById(R.id.rss_feeds_edit_test).performClick();
			waitFor(() -> edit.getString(R.string.rss_feeds_test_error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		}
		feedUrl.setText(url("feed.xml"));
		edit.findViewById(R.id.rss_feeds_edit_test).performClick();
		// A successful test fills the title field from the channel's title.
		waitFor(() -> "Local news".equals(title.getText().toString()));
		assertNotNull(((ImageView) edit.findViewById(R.id.rss_feeds_edit_image)).getDrawable());
		// An empty title is refused with the wrong-data dialog, and the screen stays open.
		title.setText("");
		edit.findViewById(R.id.rss_feeds_edit_save).performClick();
		assertEquals(edit.getString(R.string.edit_feed_wrongdata), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		title.setText("Mine");
		edit.findViewById(R.id.rss_feeds_edit_save).performClick();
		assertTrue(edit.isFinishing());
		// Hands the edit screen's result back to RSSActivity, as the system would on return. The
		// new feed then takes row 2 and pushes the add row to 3.
		shadowOf(rss).receiveResult(next, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Mine", rowTitle(list, 2));
	}

	@Test
	public void testingAFeedLeavesTheScreenFreeAndTakesTheTitleOfAFeedWithoutImage() throws Exception {
		// Holds back the slow answer until the progress dialog has been checked, so the check
		// cannot race the load.
		CountDownLatch answer = new CountDownLatch(1);
		// This context is more specific than "/", so HttpServer routes slow.xml here.
		server.createContext("/slow.xml", x -> {
			try {
				// Waits at most 10 s, so a failing test does not hang the server thread; an
				// interrupt just answers early.
				answer.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			byte[] b = "<rss version=\"2.0\"><channel><title>No picture</title><item><title>One</title></item></channel></rss>".getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		RSSActivity rss = open();
		((ListView) rss.findViewById(R.id.rss_activity)).performItemClick(null, 2, 2);
		RSSActivityEdit edit = Robolectric.buildActivity(RSSActivityEdit.class, shadowOf(rss).getNextStartedActivity()).setup().get();
		TextView title = (TextView) edit.findViewById(R.id.rss_feeds_edit_descr);
		((TextView) edit.findViewById(R.id.rss_feeds_edit_url)).setText(url("slow.xml"));
		edit.findViewById(R.id.rss_feeds_edit_test).performClick();
		// While the server has not answered, the screen still shows the cancelable progress
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// Lets the server answer, after which the title must come from a channel with no image and
		// the progress must close.
		answer.countDown();
		waitFor(() -> "No picture".equals(title.getText().toString()) && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void editFromTheContextMenuUpdatesTheRow() {
		RSSActivity rss = open();
		ListView list = (ListView) rss.findViewById(R.id.rss_activity);
		// Item 0 on row 1 opens the edit screen for the local feed, filled with its saved title
		// and URL.
		contextMenu(list, 1, 0);
		Intent next = shadowOf(rss).getNextStartedActivity();
		RSSActivityEdit edit = Robolectric.buildActivity(RSSActivityEdit.class, next).setup().get();
		TextView title = (TextView) edit.findViewById(R.id.rss_feeds_edit_descr);
		assertEquals("Local news", title.getText().toString());
		assertEquals(url("feed.xml"), ((TextView) edit.findViewById(R.id.rss_feeds_edit_url)).getText().toString());
		title.setText("Renamed");
		edit.findViewById(R.id.rss_feeds_edit_save).performClick();
		shadowOf(rss).receiveResult(next, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		// Editing replaces the row instead of adding one, so the count stays at 3.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Renamed", rowTitle(list, 1));
	}

	@Test
	public void deleteFromTheContextMenuAsksFirst() throws Exception {
		// Saved before open(), so this bulletin sits at row 1 and the local feed at row 2. Its
		// empty image URL leaves its row without a picture.
		new RSSDbAdapter(app).open().createFeed("Village Bulletin", "", url("feed.xml"));
		RSSActivity rss = open();
		ListView list = (ListView) rss.findViewById(R.id.rss_activity);
		waitFor(() -> picture(list, 0) != null && picture(list, 2) != null);
		assertNull(picture(list, 1));
		// Asks to delete row 0, the default feed.
		contextMenu(list, 0, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(rss.getString(R.string.rss_feeds_delete_confirm), shadowOf(ask).getMessage());
		// Nothing is removed until the confirmation is accepted.
		assertEquals(4, list.getAdapter().getCount());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the list refresh posted after the deletion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Village Bulletin", rowTitle(list, 0));
		// Rows reused for other feeds show only their own feed's picture: none for the bulletin
		assertNull(picture(list, 0));
		// The local feed, now at row 1, gets its own picture back.
		waitFor(() -> picture(list, 1) != null);
	}

	/**
	 * Clicks a feed row, builds the viewer from the intent that was started, and returns the
	 * viewer's private _interactor by reflection for its pages and mural.
	 */
	private Interactor book(RSSActivity rss, int pos) throws Exception {
		((ListView) rss.findViewById(R.id.rss_activity)).performItemClick(null, pos, pos);
		Intent next = shadowOf(rss).getNextStartedActivity();
		assertEquals("rss", next.getStringExtra("type"));
		FlipPageViewerActivity viewer = Robolectric.buildActivity(FlipPageViewerActivity.class, next).setup().get();
		return ReflectionHelpers.getField(viewer, "_interactor");
	}

	@Test
	@Config(qualifiers = "xxhdpi") // a menu crack wider than 40 px
	public void aFeedOpensInTheBook() throws Exception {
		Interactor book = book(open(), 1);
		PageHandler pages = book.getPageHandler();
		// The last cached page ending in MD5_REALLASTPAGE marks the book as fully built.
		waitFor(() -> pages.getPageCacheUrl(pages.size() - 1).endsWith(PageHandler.MD5_REALLASTPAGE));
		assertEquals(3, pages.size()); // front page, one page with both stories, back page
		MuralItem first = book.getMural().get(0);
		assertEquals("First", first.getName());
		// Tags are stripped from the description, and the picture is the description's first img.
		assertEquals("Hello world", first.getMessage());
		assertEquals(url("logo.png"), first.getPicture());
		assertEquals("Local news", first.getFromName());
		View view = book.getPageView();
		// A swipe from right to left turns from the front page to the stories.
		turn(view, 0.9f, 0.1f);
		tap(view, first);
		SatelliteMenu menu = book.getSatelliteMenu();
		assertTrue(menu.isOpened());
		// Lets the opened menu lay out its children.
		shadowOf(Looper.getMainLooper()).idle();
		// The first tap lays out all three actions inside the menu, each a satellite distance from the tap
		assertEquals(4, menu.getChildCount());
		for (int i = 1; i < 4; i++) {
			View item = menu.getChildAt(i);
			assertTrue(item.getLeft() >= 0 && item.getTop() >= 0 && item.getRight() <= menu.getWidth() && item.getBottom() <= menu.getHeight());
			// Each action's centre, in the book's coordinates (the menu's offset plus the child's
			// centre), must lie one satellite distance from the story's centre, within 4 px.
			assertEquals(menu.getSatelliteDistance(), Math.hypot(menu.getLeft() + (item.getLeft() + item.getRight()) / 2 - first.getX() - first.getWidth() / 2,
					menu.getTop() + (item.getTop() + item.getBottom()) / 2 - first.getY() - first.getHeight() / 2), 4);
		}
		tap(view, first); // a tap while the menu is open closes it
		assertFalse(book.getSatelliteMenu().isOpened());
		tap(view, first);
		book.getSatelliteMenu().getChildAt(2).performClick(); // full screen, open link, open image
		// The open-link action starts an activity carrying the first story's link.
		assertEquals(url("a.html"), shadowOf(book.getActivity()).getNextStartedActivity().getStringExtra("link"));
		tap(view, first);
		assertTrue(book.getSatelliteMenu().isOpened());
		turn(view, 0.1f, 0.9f); // and so does a turn
		assertFalse(book.getSatelliteMenu().isOpened());
	}

	private void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0. Events go straight to the view, not
		// through a window.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(View view, MuralItem story) {
		// MuralItem coordinates are in the page view's pixels, so this hits the story's centre.
		touch(view, MotionEvent.ACTION_DOWN, story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
		touch(view, MotionEvent.ACTION_UP, story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
	}

	private void turn(View view, float from, float to) {
		// The drag runs at 80% of the height. `from` and `to` are fractions of the width, and a
		// midpoint move gives the curl some motion to follow.
		float y = view.getHeight() * 0.8f;
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() * from, y);
		touch(view, MotionEvent.ACTION_MOVE, view.getWidth() * (from + to) / 2, y);
		touch(view, MotionEvent.ACTION_MOVE, view.getWidth() * to, y);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() * to, y);
		// Two seconds of looper time let the turn's animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void aDocumentThatIsNotRssReportsAnError() throws Exception {
		RSSActivity rss = open();
		// Saved after the list was built. book(rss, 2) must still start the viewer, since it
		// asserts type "rss", so by click time row 2 is this feed and not the add row.
		new RSSDbAdapter(app).open().createFeed("Page", "", url("page.html"));
		book(rss, 2);
		// A document that is not RSS is reported by a toast, and the progress dialog is closed.
		waitFor(() -> rss.getString(R.string.loading_feed_error).equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void itemsWithoutPictureOrHtmlKeepTheirText() throws Exception {
		// Parses the served file directly, with no network or activity.
		List<MuralItem> items = RSSFeedParser.parseFeed(new ByteArrayInputStream(Files.readAllBytes(new File(dir, "feed.xml").toPath())));
		// Even the empty item yields a MuralItem.
		assertEquals(3, items.size());
		MuralItem second = items.get(1);
		assertEquals("Just text", second.getMessage());
		// With no img, the picture is an empty string and the type is "link"; with one, the type
		// is "image".
		assertEquals("", second.getPicture());
		assertEquals("link", second.getType());
		assertEquals("image", items.get(0).getType());
		// The original message keeps the CDATA HTML exactly as written.
		assertEquals("<p>Hello <b>world</b></p><img src=\"" + url("logo.png") + "\">", items.get(0).getOriginalMessage());
	}
}
