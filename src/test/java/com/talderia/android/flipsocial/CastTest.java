/*
 * Robolectric tests that cast a picture from the image viewer and a turned page from a book only
 * while a media route is selected. castHost points the device's Wi-Fi at loopback, starts the
 * app's HTTP server on a free port and waits until it accepts connections. Each test counts the
 * receiver's fetches before acting, then reads the new one through received. As the assertions use
 * them, each fetch is an array holding the URL at 0, the status at 1, the content type at 2 and
 * the body bytes at 3.
 */
package com.talderia.android.flipsocial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.media.MediaRouter;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talderia.android.flipsocial.activities.FlipSocialActivity;
import com.talderia.android.flipsocial.activities.theme.ThemeScreensTest;
import com.talderia.android.flipsocial.activities.viewers.image.FlipImageViewerActivity;
import com.talderia.android.flipsocial.main.Interactor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastTest {
	/**
	 * Static so that the static helpers can read it; castHost sets it again before every test.
	 */
	static MediaRouter.RouteInfo receiver;

	/**
	 * The host's Wi-Fi address is this machine's; the app's image server is started again on a free
	 * port. Each test's application has its own caster, with no route until the test selects one.
	 */
	@Before
	public void castHost() throws Exception {
		FlipApplication app = FlipApplication.getInstance();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// Binding port 0 gets a free port from the system; the socket is closed so the server can
		// take that port.
		ServerSocket free = new ServerSocket(0);
		free.close();
		app.flipHttpServer.Start(free.getLocalPort());
		app.flipHttpServer.setFileName(File.createTempFile("probe", ".jpg").getPath()); // served to the probe below
		// Tries to connect up to 301 times, 100 ms apart (about 30 s), and rethrows the last
		// failure if the server never answers.
		for (int i = 0;; i++)
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), free.getLocalPort())) {
				break;
			} catch (IOException e) {
				if (i == 300)
					throw e;
				Thread.sleep(100);
			}
		MediaRouter router = MediaRouter.getInstance(app);
		receiver = router.getReceiver();
		if (router.getSelectedRoute() != null) // left selected by an earlier test
			router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
	}

	/** Taps the Cast button of the home screen's action bar. */
	static void selectRouteFromHome() {
		FlipSocialActivity home = Robolectric.buildActivity(FlipSocialActivity.class).setup().get();
		MenuBuilder menu = new MenuBuilder(home);
		home.onCreateOptionsMenu(menu);
		// Clicks the view of the Cast action provider as a user would; a second call on a selected
		// route unselects it, as castingStopsWhenTheRouteIsTappedAgain relies on.
		MenuItemCompat.getActionProvider(menu.findItem(R.id.flipsocial_menu_media_route_menu_item)).onCreateActionView().performClick();
	}

	/** Waits for the receiver to fetch one more item than before and returns it. */
	static Object[] received(int before) throws InterruptedException {
		// Polls for up to 600 × 50 ms = 30 s, then runs the main looper's pending work before
		// checking that exactly one more fetch arrived.
		for (int i = 0; i < 600 && receiver.getReceived().size() <= before; i++)
			Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		List<Object[]> all = receiver.getReceived();
		assertEquals(before + 1, all.size());
		return all.get(before);
	}

	static FlipImageViewerActivity openPicture() throws Exception {
		// A 64 × 48 red picture saved as JPEG; its width of 64 is checked again in the bytes that
		// were cast.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File file = File.createTempFile("picture", ".jpg");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Files.write(file.toPath(), jpeg.toByteArray());
		Intent intent = new Intent(FlipApplication.getInstance(), FlipImageViewerActivity.class);
		intent.putExtra("link", file.getPath());
		intent.putExtra("type", "Image");
		return Robolectric.buildActivity(FlipImageViewerActivity.class, intent).setup().get();
	}

	@Test
	public void viewerCastsItsPictureAsJpegOnceARouteIsSelectedAtHome() throws Exception {
		int before = receiver.getReceived().size();
		ImageView view = (ImageView) openPicture().findViewById(R.id.full_image_viewer);
		assertNotNull(view.getDrawable());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, receiver.getReceived().size()); // no route: nothing is sent
		selectRouteFromHome();
		// A new viewer is opened because the first one was shown before any route existed and sent
		// nothing.
		openPicture();
		Object[] got = received(before);
		assertEquals(200, got[1]);
		assertEquals("image/jpg", got[2]);
		byte[] jpeg = (byte[]) got[3];
		// Every JPEG stream begins with the bytes FF D8.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, new byte[] { jpeg[0], jpeg[1] });
		Bitmap shown = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(64, shown.getWidth());
	}

	@Test
	public void castingStopsWhenTheRouteIsTappedAgain() throws Exception {
		int before = receiver.getReceived().size();
		selectRouteFromHome();
		// The second tap unselects the route, so the picture opened next must bring no fetch
		// within the following second.
		selectRouteFromHome();
		openPicture();
		Thread.sleep(1000);
		assertEquals(before, receiver.getReceived().size());
	}

	@Test
	public void serverAnswersOnAfterAFileItCannotRead() throws Exception {
		selectRouteFromHome();
		int before = receiver.getReceived().size();
		// Casts a path that doesn't exist; received(before) only waits for that fetch, and the
		// next picture must still be served with status 200.
		FlipApplication.getInstance().CastLocalFile(new File("no-such-page.jpg").getPath());
		received(before);
		openPicture();
		assertEquals(200, received(before + 1)[1]);
	}

	@Test
	public void turnedPageIsCastFromTheAppsServer() throws Exception {
		selectRouteFromHome();
		Interactor book = ThemeScreensTest.book("A story");
		int before = receiver.getReceived().size();
		View view = book.getPageView();
		// A drag from 90 % to 10 % of the width at 80 % of the height turns the page from right to
		// left.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] x = { 0.9f, 0.5f, 0.1f, 0.1f };
		for (int i = 0; i < 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], view.getWidth() * x[i], view.getHeight() * 0.8f, 0));
		// Gives the page-turn animation 2 s of main-looper time before waiting for the fetch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Object[] got = received(before);
		// The URL names the loopback address that castHost gave as the Wi-Fi address.
		assertTrue(((String) got[0]).startsWith("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"));
		assertEquals(200, got[1]);
		// The cast body must equal page 1's cached file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(book.getPageHandler().getPageCacheUrl(1)).toPath()), (byte[]) got[3]);
	}
}
