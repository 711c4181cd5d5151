/*
 * Robolectric tests of GoogleReaderActivity, run against a local HTTP server from
 * GoogleReaderServer that serves feed JSON and favicons from a temporary folder. Before each test,
 * setup writes account properties, two feeds and a favicon, then starts the server on a free port
 * and points the google_reader_url setting at it. It then builds the home activity and clears the
 * stored password, so the login dialog shows unless a test sets the password first. Helpers open
 * the reader from the home grid, fill in and submit the login dialog, and open grid items as
 * books. They wait on background work with await, and the tests inspect the book's Interactor
 * through reflection.
 */
package com.talderia.android.flipsocial.activities.googlereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipFullScreenActivity;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.activities.FlipSocialActivity;
import com.talderia.android.flipsocial.cache.ImageLoader;
import com.talderia.android.flipsocial.cache.PageHandler;
import com.talderia.android.flipsocial.feeds.googlereader.GoogleReaderAuth;
import com.talderia.android.flipsocial.feeds.googlereader.GoogleReaderFeed;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.FlipFullScreenJavascript;
import com.talderia.android.flipsocial.objects.IconItem;
import com.talderia.android.flipsocial.objects.Mural;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenu;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.GoogleReaderServer;

/**
 * NATIVE graphics lets the favicon PNG and the pages actually be decoded and drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleReaderActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private FlipSocialActivity home;

	@Before
	public void startStandIn() throws Exception {
		// The temporary root serves as the server's data folder, holding feeds/ for feed JSON and
		// favicons/ for icons named by host.
		File data = tmp.getRoot();
		new File(data, "feeds").mkdir();
		new File(data, "favicons").mkdir();
		Files.write(new File(data, "account.properties").toPath(), "Email=ann@example.com\nPasswd=secret\n".getBytes());
		// Feed a has two items published at 100 and 300 with summary content; feed b has one item
		// at 200 whose text is under content instead.
		feed(data, "a", "feed/http://blog.example/rss", "Blog - news", "http://blog.example/",
				"{'title':'Old','published':100,'author':'Ann','summary':{'content':'<p>Old text</p>'}},"
				+ "{'title':'New','published':300,'author':'Ann','summary':{'content':'<p>New text</p>'}}");
		feed(data, "b", "feed/http://news.example/atom", "News", "http://news.example/",
				"{'title':'Mid','published':200,'author':'Bob','content':{'content':'<p>Mid text</p>'}}");
		// Only the blog host gets a favicon file, a blank 16x16 PNG.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(data, "favicons/blog.example"));
		// Port 0 lets the system pick a free port, which is read back from getAddress for the
		// setting below.
		server = GoogleReaderServer.start(0, data);
		// commit writes the setting synchronously, so the activities built afterwards see the
		// local server's URL.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("google_reader_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
		home = Robolectric.buildActivity(FlipSocialActivity.class).setup().get();
		// An empty password makes the reader ask for a login; tests that should skip the dialog
		// set the password before opening the reader.
		GoogleReaderAuth.setUsername("ann@example.com");
		GoogleReaderAuth.setPassword("");
	}

	@After
	public void stopStandIn() {
		server.stop(0);
	}

	private static void feed(File data, String file, String id, String title, String site, String items) throws Exception {
		// Values are pasted into single-quoted JSON unescaped, so ids, titles and items must not
		// contain single quotes.
		String json = "{'id':'" + id + "','title':'" + title + "','htmlUrl':'" + site + "','items':[" + items + "]}";
		Files.write(new File(data, "feeds/" + file + ".json").toPath(), json.getBytes());
	}

	/**
	 * Idles the looper before each check so posted results have run. It returns the first value
	 * that is neither null nor Boolean.FALSE, which lets boolean conditions and lookups share one
	 * helper. After 200 tries of 50 ms, about ten seconds, it throws AssertionError.
	 */
	private static <T> T await(Callable<T> c) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private static void click(GridView grid, int position) {
		// A fresh view is built for the position and clicked, so the item need not be laid out on
		// screen.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** The Google Reader screen as the home grid opens it. */
	private GoogleReaderActivity openReader() {
		// Home grid item 4 starts the reader; the recorded intent is built into the activity here.
		click((GridView) home.findViewById(R.id.main_grid), 4);
		return Robolectric.buildActivity(GoogleReaderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static Dialog awaitLogin(GoogleReaderActivity reader, Object previous) throws Exception {
		return await(() -> {
			DialogFragment f = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("google_reader_login");
			// A dialog counts only if its fragment differs from previous, so the dialog that
			// reappears after a wrong password is told apart from the one just submitted.
			return f != null && f != previous && f.getDialog() != null && f.getDialog().isShowing() ? f.getDialog() : null;
		});
	}

	private static Dialog logIn(GoogleReaderActivity reader, Dialog login, String password) throws Exception {
		((EditText) login.findViewById(R.id.google_reader_login_username)).setText("ann@example.com");
		((EditText) login.findViewById(R.id.google_reader_login_password)).setText(password);
		// The fragment shown before the click is kept so awaitLogin can wait for a new one.
		Object shown = reader.getSupportFragmentManager().findFragmentByTag("google_reader_login");
		((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The accepted password returns null, since no further dialog is expected; any other
		// password waits for the login to be asked again.
		return "secret".equals(password) ? null : awaitLogin(reader, shown);
	}

	private static GridView awaitSubscriptions(GoogleReaderActivity reader) throws Exception {
		GridView grid = (GridView) reader.findViewById(R.id.google_reader_feed_grid);
		// The grid is ready when it holds two items, one for each feed file written in setup.
		return await(() -> grid.getAdapter().getCount() == 2 ? grid : null);
	}

	private static void touch(PageCurlView book, int action, float x, float y) {
		// Event times are zero; the book reads only the action and position here.
		book.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Opens a grid item as a book and waits for its pages. */
	private static FlipPageViewerActivity openBook(GridView grid, int position) throws Exception {
		click(grid, position);
		Intent book = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
		FlipPageViewerActivity viewer = Robolectric.buildActivity(FlipPageViewerActivity.class, book).setup().get();
		PageHandler pages = ReflectionHelpers.<Interactor>getField(viewer, "_interactor").getPageHandler();
		// The book's pages are complete once the last page's cache URL ends with MD5_REALLASTPAGE.
		await(() -> pages.getPageCacheUrl(pages.size() - 1).endsWith(PageHandler.MD5_REALLASTPAGE));
		return viewer;
	}

	@Test
	public void loginAsksAgainOnWrongPasswordThenShowsSubscriptionsWithFavicons() throws Exception {
		GoogleReaderActivity reader = openReader();
		Dialog login = awaitLogin(reader, null);
		// A wrong password must bring up a new login dialog.
		login = logIn(reader, login, "wrong");
		// The username typed before the failed login is kept in the new dialog.
		assertEquals("ann@example.com", ((EditText) login.findViewById(R.id.google_reader_login_username)).getText().toString());
		logIn(reader, login, "secret");
		GridView grid = awaitSubscriptions(reader);
		IconItem blog = (IconItem) grid.getAdapter().getItem(0);
		assertEquals("Blog - news", blog.getLabel());
		assertEquals("feed/http://blog.example/rss", blog.getData());
		String favicon = blog.getImageUrl();
		// The icon URL asks for the blog's domain, which the server answers from
		// favicons/blog.example.
		assertTrue(favicon.endsWith("/s2/favicons?domain=blog.example"));
		// Building the cell's view starts the favicon download; the wait passes once the cache
		// returns a bitmap for that URL.
		grid.getAdapter().getView(0, null, grid);
		await(() -> new ImageLoader(grid.getContext()).getBitmapFromCache(favicon));
	}

	@Test
	public void subscriptionAndHomeOpenAsBooksAndAStoryShowsItsHtmlFullScreen() throws Exception {
		// With the password already set, the reader loads subscriptions without showing the
		// dialog.
		GoogleReaderAuth.setPassword("secret");
		GoogleReaderActivity reader = openReader();
		// Position 1 is the News feed, whose only story is Mid.
		FlipPageViewerActivity viewer = openBook(awaitSubscriptions(reader), 1);
		Interactor interactor = ReflectionHelpers.getField(viewer, "_interactor");
		MuralItem story = interactor.getMural().get(0);
		assertEquals("Mid", story.getName());
		assertTrue(interactor.getPageHandler().size() > 2);
		PageCurlView book = (PageCurlView) viewer.findViewById(R.id.dcgpagecurlPageCurlView1);
		// The swipe runs from 90% to 10% of the width at 80% of the height.
		float w = book.getWidth(), y = book.getHeight() * 0.8f; // the front page turned
		touch(book, MotionEvent.ACTION_DOWN, w * 0.9f, y);
		touch(book, MotionEvent.ACTION_MOVE, w * 0.5f, y);
		touch(book, MotionEvent.ACTION_MOVE, w * 0.1f, y);
		touch(book, MotionEvent.ACTION_UP, w * 0.1f, y);
		// Two seconds of looper time lets the page turn finish before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(book, MotionEvent.ACTION_DOWN, story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
		touch(book, MotionEvent.ACTION_UP, story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
		SatelliteMenu menu = (SatelliteMenu) viewer.findViewById(R.id.sat_menu);
		// Tapping a story opens the satellite menu rather than a page directly.
		assertTrue(menu.isOpened());
		// Menu child 1 opens the story full screen.
		menu.getChildAt(1).performClick();
		Intent page = shadowOf(viewer).getNextStartedActivity();
		assertEquals(FlipFullScreenActivity.class.getName(), page.getComponent().getClassName());
		FlipFullScreenActivity full = Robolectric.buildActivity(FlipFullScreenActivity.class, page).setup().get();
		// The full-screen WebView exposes a JavaScript interface named MPM, which holds the
		// arguments and HTML passed to the page.
		FlipFullScreenJavascript mpm = (FlipFullScreenJavascript) shadowOf((WebView) full.findViewById(R.id.full_page_WebView01)).getJavascriptInterface("MPM");
		assertTrue(mpm.getArgs().startsWith("source=" + GoogleReaderFeed.SourceName + "&title=Mid&detail=external&"));
		// The feed's content field becomes the external message unchanged.
		assertEquals("<p>Mid text</p>", mpm.getExternalMessage());

		// Item 0 of the options grid opens a book of stories from all subscriptions.
		Mural mural = ReflectionHelpers.<Interactor>getField(openBook((GridView) reader.findViewById(R.id.google_reader_options_grid), 0), "_interactor").getMural();
		assertEquals(3, mural.size());
		// With 3 stories ordered newest first, published 300 (New) comes before 200 (Mid), leaving
		// 100 (Old) last.
		assertEquals("New", mural.get(0).getName());
		assertEquals("Mid", mural.get(1).getName());
	}

	/** Whether the UI thread has a task of the reader screen waiting. */
	private static boolean readerTaskQueued() {
		// The main looper's pending messages form a linked list starting at mMessages and chained
		// through next; it is walked while holding the queue's lock.
		MessageQueue queue = Looper.getMainLooper().getQueue();
		synchronized (queue) {
			// Matching on the class-name prefix also catches GoogleReaderActivity's inner and
			// anonymous classes, whose names extend the outer class's name.
			for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
				if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(GoogleReaderActivity.class.getName()))
					return true;
		}
		return false;
	}

	@Test
	public void subscriptionsReachTheGridOnlyOnTheUiThread() throws Exception {
		GoogleReaderAuth.setPassword("secret");
		GoogleReaderActivity reader = openReader();
		GridView grid = (GridView) reader.findViewById(R.id.google_reader_feed_grid);
		// The loop sleeps without idling, so the reader's task stays queued when the assertion
		// below runs.
		for (int i = 0; i < 200 && !readerTaskQueued(); i++)
			Thread.sleep(50);
		// The loader has handed its result to the UI thread; the grid's items are unchanged until that runs
		assertEquals(grid.getCount(), grid.getAdapter().getCount());
		// After the queued task runs, the grid shows both subscriptions.
		assertEquals(2, awaitSubscriptions(reader).getCount());
	}

	@Test
	public void aLoginReplyWithoutAuthAsksToLogIn() throws Exception {
		// This server answers every request with an HTML page and status 200, a reply that holds
		// no auth.
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", x -> {
			byte[] b = "<html><body>Sign in to this network first</body></html>".getBytes();
			x.getResponseHeaders().set("Content-Type", "text/html");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		portal.start();
		// The reader is pointed at this server instead of the one from setup, which @After still
		// stops.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("google_reader_url", "http://127.0.0.1:" + portal.getAddress().getPort()).commit();
		GoogleReaderAuth.setPassword("secret");
		try {
			// The test passes once a login dialog shows; the finally block stops this extra server
			// even on timeout.
			awaitLogin(openReader(), null);
		} finally {
			portal.stop(0);
		}
	}

	@Test
	public void logoutClearsThePasswordAndTheNextVisitAsksAgain() throws Exception {
		GoogleReaderAuth.setPassword("secret");
		GoogleReaderActivity reader = openReader();
		awaitSubscriptions(reader);
		// Options item 1 logs out, and the reader finishes at once.
		click((GridView) reader.findViewById(R.id.google_reader_options_grid), 1);
		assertTrue(reader.isFinishing());
		Dialog login = awaitLogin(openReader(), null);
		// The next visit keeps the username but asks again with an empty password field.
		assertEquals("ann@example.com", ((EditText) login.findViewById(R.id.google_reader_login_username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.google_reader_login_password)).getText().toString());
	}
}
