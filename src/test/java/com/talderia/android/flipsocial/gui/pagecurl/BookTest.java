/*
 * Opens a gallery bucket of four one-colour photos in FlipPageViewerActivity and drives
 * PageCurlView with synthetic touches. It checks what the view shows by drawing it into a bitmap.
 * PictureStore is pointed at a temporary folder and registered as the "media" provider before the
 * activity starts, so the gallery feed reads these photos. After loading, the test moves the
 * window, turns pages forward and back, and checks that a tap opens the story of the page shown.
 */
package com.talderia.android.flipsocial.gui.pagecurl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.activities.gallery.PictureStore;
import com.talderia.android.flipsocial.cache.PageHandler;
import com.talderia.android.flipsocial.feeds.gallery.GalleryFeed;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.MuralItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookTest {
	/**
	 * Assigned by the test and read by shot, touch and drag, so the helpers work only after the
	 * activity is built.
	 */
	private PageCurlView book;
	private FlipPageViewerActivity activity;

	@Test
	public void galleryOpensInTheBookAndTurns() throws Exception {
		// Each photo is filled with one colour, so any nearby pixel shows which page is on screen.
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		File[] photos = new File[colours.length];
		// The static root is set before the provider is registered; "Camera" is the bucket later
		// named as the feed.
		PictureStore.root = Files.createTempDirectory("photos").toFile();
		File dir = new File(PictureStore.root, "Camera");
		dir.mkdir();
		for (int i = 0; i < colours.length; i++) {
			Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
			photo.eraseColor(colours[i]);
			photos[i] = new File(dir, i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(photos[i])) {
				// JPEG is lossy at quality 90, so colours shift slightly, and near's tolerance
				// absorbs this.
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		Robolectric.setupContentProvider(PictureStore.class, "media");

		// As GalleryActivity opens a bucket
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlipPageViewerActivity.class)
				.putExtra("name", GalleryFeed.SourceName).putExtra("descr", "Camera")
				.putExtra("feed", "Camera").putExtra("type", GalleryFeed.SourceName);
		ActivityController<FlipPageViewerActivity> controller = Robolectric.buildActivity(FlipPageViewerActivity.class, intent).setup();
		activity = controller.get();
		book = (PageCurlView) activity.findViewById(R.id.dcgpagecurlPageCurlView1);
		// Before anything loads, the pixel at (5,5) must match the same pixel of the frontpage
		// drawable.
		int front = BitmapFactory.decodeResource(activity.getResources(), R.drawable.frontpage).getPixel(5, 5);
		assertTrue(near(front, shot().getPixel(5, 5)));

		Interactor interactor = ReflectionHelpers.getField(activity, "_interactor");
		PageHandler pages = interactor.getPageHandler();
		// Waits up to 20 seconds with 20 ms sleeps; a timeout falls through to the page count.
		long end = System.currentTimeMillis() + 20000;
		while (!pages.getPageCacheUrl(pages.size() - 1).endsWith(PageHandler.MD5_REALLASTPAGE) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Front page, the two story pages (three photos, then one), back page
		assertEquals(4, pages.size());
		// The window moves, a change the activity takes without being made again; the book stays
		Configuration moved = new Configuration(activity.getResources().getConfiguration());
		// Only the bounds move, by 10 pixels, with the same size.
		moved.windowConfiguration.setBounds(new Rect(10, 10, 10 + book.getWidth(), 10 + book.getHeight()));
		controller.configurationChange(moved);
		book = (PageCurlView) activity.findViewById(R.id.dcgpagecurlPageCurlView1);
		// The tap at the centre of the front page must start nothing, since no story lies there.
		tap(book.getWidth() / 2, book.getHeight() / 2);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A full right-to-left drag shows the first story page, which holds photos 0 to 2, and
		// green is photo 1.
		drag(0.9f, 0.1f);
		assertTrue(shows(colours[1]));
		drag(0.9f, 0.7f); // short of half way: falls back
		// After the fallback, this turn lands on the second story page, which holds only photo 3.
		drag(0.9f, 0.1f);
		assertTrue(shows(colours[3]));
		drag(0.9f, 0.1f);
		int back = BitmapFactory.decodeResource(activity.getResources(), R.drawable.backpage).getPixel(5, 5);
		assertTrue(near(back, shot().getPixel(5, 5)));
		// Two left-to-right drags turn back from the back page, past the second story page, to the
		// first.
		drag(0.1f, 0.9f);
		drag(0.1f, 0.9f);
		// After turns both ways a tap opens the story of the page shown
		MuralItem story = interactor.getMural().get(0);
		tap(story.getX() + story.getWidth() / 2, story.getY() + story.getHeight() / 2);
		// The first story is photo 0, and the intent carries its file path as "link".
		assertEquals(photos[0].getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("link"));
	}

	private static boolean near(int a, int b) {
		// Sums the absolute red, green and blue differences and ignores alpha. For example,
		// 255,0,0 against 250,5,3 gives 5+5+3=13, which is near.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 24;
	}

	private Bitmap shot() {
		// Draws the view at its laid-out size, so the view must have been laid out first.
		Bitmap shot = Bitmap.createBitmap(book.getWidth(), book.getHeight(), Bitmap.Config.ARGB_8888);
		book.draw(new Canvas(shot));
		return shot;
	}

	private void touch(int action, float x, float y) {
		book.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(float x, float y) {
		// Down and up at one point with no move in between.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Whether the page shown holds this colour, as only its photos do. */
	private boolean shows(int colour) {
		// Returns at the first near pixel, so a small area of the colour is enough.
		Bitmap shot = shot();
		for (int x = 0; x < shot.getWidth(); x++)
			for (int y = 0; y < shot.getHeight(); y++)
				if (near(colour, shot.getPixel(x, y)))
					return true;
		return false;
	}

	/** From one fraction of the width to another, across the lower half. */
	private void drag(float from, float to) {
		// Each drag adds a move at the midpoint, then runs two seconds of looper time so the turn
		// settles before the next check.
		float y = book.getHeight() * 0.8f;
		touch(MotionEvent.ACTION_DOWN, book.getWidth() * from, y);
		touch(MotionEvent.ACTION_MOVE, book.getWidth() * (from + to) / 2, y);
		touch(MotionEvent.ACTION_MOVE, book.getWidth() * to, y);
		touch(MotionEvent.ACTION_UP, book.getWidth() * to, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
