/*
 * Robolectric tests of the picture gallery, run over PictureStore as the device's media store and
 * fed with solid JPEGs that are written to a temporary folder, one subfolder per bucket. Each test
 * opens the gallery through gallery(), which installs the provider and clicks the home grid. It
 * then opens a bucket as a book in FlipPageViewerActivity and reads the book's Interactor through
 * reflection. Pictures are loaded in the background, so the tests poll: they sleep 50 ms and idle
 * the main looper, up to 200 times (about ten seconds). PictureStore's static fields and the
 * Events listeners are shared by every test, so @Before resets them.
 */
package com.talderia.android.flipsocial.activities.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.events.Events;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.activities.FlipSocialActivity;
import com.talderia.android.flipsocial.activities.viewers.image.FlipImageViewerActivity;
import com.talderia.android.flipsocial.cache.PageHandler;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.Mural;
import com.talderia.android.flipsocial.objects.MuralItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * NATIVE graphics makes Bitmap encoding and decoding real, so the sizes of decoded pictures can be
 * read back and checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
	/**
	 * Each test gets a fresh folder, which is deleted after the test, so buckets never carry over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A solid JPEG of the given width in a bucket folder. */
	public static File picture(File bucket, String name, int width) throws Exception {
		// mkdirs returning false for an existing folder is ignored, which lets several pictures
		// share one bucket.
		bucket.mkdirs();
		// The height is always 300, so a picture's width is what tells it apart in shownWidth
		// checks; for example, 400 means 400x300.
		Bitmap b = Bitmap.createBitmap(width, 300, Bitmap.Config.ARGB_8888);
		// The red channel follows the width, so pictures differ in colour too; for example, width
		// 400 gives red 144.
		b.eraseColor(Color.rgb(width % 256, 90, 160));
		File f = new File(bucket, name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// The stream is closed before returning, so the file is complete before the media store
		// opens it.
		out.close();
		return f;
	}

	/** Opens the gallery from the home grid, over a media store holding root's folders. */
	static GridView gallery(File root) {
		// PictureStore reads this static root on every query, so it must be set before the app
		// first queries the store.
		PictureStore.root = root;
		// Registering under MediaStore.AUTHORITY sends the app's media store queries and file
		// opens to PictureStore.
		Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
		FlipSocialActivity home = Robolectric.buildActivity(FlipSocialActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.main_grid);
		// Home grid item 5 starts the gallery; Robolectric only records the started intent, so the
		// next line builds that activity by hand.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		Activity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The gallery's grid uses the same main_grid id as the home screen's grid.
		return (GridView) gallery.findViewById(R.id.main_grid);
	}

	/**
	 * A synthetic horizontal swipe at y 300: down at fromX, moves at 20 ms and 30 ms, and up at 40
	 * ms, all timed from uptimeMillis. For example, fling(image, 600, 100) passes 600, then 350,
	 * then 100, so it reads as a fast leftward fling.
	 */
	public static void fling(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, toX, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	/**
	 * Throws if the view has no drawable, or if its drawable is not a BitmapDrawable.
	 */
	public static int shownWidth(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	@Before
	public void forgetBooksOfEarlierTests() {
		// Books that other tests left open would answer the viewer's swipes too
		ReflectionHelpers.setStaticField(Events.class, "eventListeners", new java.util.HashMap<Class<?>, Object>());
		// One test sets devicePaths to true, and it stays static, so it is cleared here to give
		// other tests readable file paths.
		PictureStore.devicePaths = false;
	}

	@Test
	public void bucketOpensAsBookAndItsPicturesSwipeInTheViewer() throws Exception {
		// Camera holds 400.jpg, 500.jpg and 600.jpg, and Trip holds a.jpg at width 700, so sorted
		// buckets put Camera first.
		File root = tmp.newFolder();
		for (int w : new int[] { 400, 500, 600 })
			picture(new File(root, "Camera"), w + ".jpg", w);
		picture(new File(root, "Trip"), "a.jpg", 700);

		GridView grid = gallery(root);
		// There are two folders, so there are two cells.
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Camera", ((TextView) cell.findViewById(R.id.flip_item_name)).getText().toString());
		// the bucket's first picture (400x300), a quarter its size, from the media store
		ImageView icon = (ImageView) cell.findViewById(R.id.flip_item_icon);
		// The icon is decoded off the UI thread; idling the looper runs the posted result, and the
		// loop stops once the width reaches 100.
		for (int i = 0; i < 200 && shownWidth(icon) != 100; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(100, shownWidth(icon));
		// 300 divided by 4 gives 75, so both sides were scaled by the same quarter.
		assertEquals(75, ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight());

		grid.performItemClick(cell, 0, 0);
		Intent bookIntent = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
		FlipPageViewerActivity activity = Robolectric.buildActivity(FlipPageViewerActivity.class, bookIntent).setup().get();
		// A loading dialog shows while the book is built; pages and mural are ready only once it
		// closes.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Turn to the first page of pictures and tap the first
		View book = activity.findViewById(R.id.dcgpagecurlPageCurlView1);
		fling(book, book.getWidth() * 0.9f, book.getWidth() * 0.1f);
		// Two seconds of looper time lets the page-turn animation finish before the tap.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		MuralItem first = ReflectionHelpers.<Interactor>getField(activity, "_interactor").getMural().get(0);
		// The tap point is the centre of the first mural item, taken from its position and size on
		// the page.
		float x = first.getX() + first.getWidth() / 2, y = first.getY() + first.getHeight() / 2;
		// A down and up at the same point with zero event times count as a tap on that item.
		book.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		book.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Intent viewerIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FlipImageViewerActivity.class.getName(), viewerIntent.getComponent().getClassName());
		Activity viewer = Robolectric.buildActivity(FlipImageViewerActivity.class, viewerIntent).setup().get();
		ImageView image = (ImageView) viewer.findViewById(R.id.full_image_viewer);
		// The viewer shows the first picture at its full 400 width, not as the quarter-size icon.
		assertEquals(400, shownWidth(image));

		// left is next, right is previous; at either end the picture stays and no_more_images shows
		int[] widths = { 500, 600, 600, 500, 400, 400 };
		for (int i = 0; i < widths.length; i++) {
			// Resetting before each fling makes showedToast answer for this fling alone.
			ShadowToast.reset();
			// i 0 to 2 swipe left, giving 500, 600, then 600 with the toast; i 3 to 5 swipe right,
			// giving 500, 400, then 400 with the toast.
			fling(image, i < 3 ? 600 : 100, i < 3 ? 100 : 600);
			assertEquals(widths[i], shownWidth(image));
			assertEquals(i == 2 || i == 5, ShadowToast.showedToast(viewer.getString(R.string.no_more_images)));
		}
		// a picture whose file is gone leaves the viewer empty, drawing no recycled bitmap
		new File(new File(root, "Camera"), "500.jpg").delete();
		fling(image, 600, 100);
		// Drawing into a throwaway 10x10 canvas makes the ImageView actually draw its drawable,
		// which is where a recycled bitmap would fail.
		image.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void picturesThatCannotBeDrawnLeaveTheOthersInTheBook() throws Exception {
		// All three pictures are first written as valid JPEGs so the files exist with their names
		// and order.
		File root = tmp.newFolder(), bucket = new File(root, "Camera");
		for (int w : new int[] { 400, 500, 600 })
			picture(bucket, w + ".jpg", w);
		// The first two are no pictures at all
		for (String name : new String[] { "400.jpg", "500.jpg" })
			Files.write(new File(bucket, name).toPath(), "broken".getBytes());
		// Upright the page holds one big picture above two small ones, turned one beside two
		for (String turn : new String[] { "+port", "+land" }) {
			// Each pass changes the orientation and rebuilds the gallery and book from scratch
			// under it.
			RuntimeEnvironment.setQualifiers(turn);
			GridView grid = gallery(root);
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			FlipPageViewerActivity activity = Robolectric.buildActivity(FlipPageViewerActivity.class, shadowOf((Activity) grid.getContext()).getNextStartedActivity()).setup().get();
			for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			Mural pictures = ReflectionHelpers.<Interactor>getField(activity, "_interactor").getMural();
			// The same page is expected in both orientations, even though the two layouts arrange
			// pictures differently.
			assertEquals(1, pictures.get(2).getPage());
		}
	}

	@Test
	public void aCellReusedWhileScrollingShowsOnlyItsOwnBucketsPicture() throws Exception {
		File root = tmp.newFolder();
		// The icons are quarter size, so Camera's would be 100 wide and Trip's 150 / 4 = 37.5,
		// which is checked as 50 below.
		picture(new File(root, "Camera"), "a.jpg", 400);
		picture(new File(root, "Trip"), "b.jpg", 150);
		GridView grid = gallery(root);
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView icon = (ImageView) cell.findViewById(R.id.flip_item_icon);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The loop only sleeps and never idles, so it stops as soon as the background loader has
		// posted Camera's result to the main looper.
		for (int i = 0; i < 200 && looper.isIdle(); i++)
			Thread.sleep(50);
		// Camera's picture is due on the UI thread when the cell is taken for Trip
		grid.getAdapter().getView(1, cell, grid);
		// Exactly one task runs, Camera's late result, and it must not land in the reused cell.
		looper.runOneTask();
		assertNotEquals(100, shownWidth(icon));
		for (int i = 0; i < 200 && shownWidth(icon) != 50; i++) {
			Thread.sleep(50);
			looper.idle();
		}
		assertEquals(50, shownWidth(icon));
	}

	@Test
	public void aPictureWhosePathTheAppCannotReadStillShowsInTheBook() throws Exception {
		File root = tmp.newFolder();
		picture(new File(root, "Camera"), "a.jpg", 400);
		// The data column now names a path that does not exist on this machine, so the picture can
		// be read only through PictureStore.openFile.
		PictureStore.devicePaths = true;
		GridView grid = gallery(root);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		FlipPageViewerActivity activity = Robolectric.buildActivity(FlipPageViewerActivity.class, shadowOf((Activity) grid.getContext()).getNextStartedActivity()).setup().get();
		Interactor book = ReflectionHelpers.getField(activity, "_interactor");
		PageHandler pages = book.getPageHandler();
		// The book is complete once its last page's cache URL ends with MD5_REALLASTPAGE.
		for (int i = 0; i < 200 && !pages.getPageCacheUrl(pages.size() - 1).endsWith(PageHandler.MD5_REALLASTPAGE); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// the picture is drawn on its page
		assertTrue(book.getMural().get(0).getStoryHeight() > 0);
	}

	@Test
	public void aDeviceWithoutPicturesShowsAnEmptyGrid() throws Exception {
		// An empty root yields no files, so the media store returns no rows and the grid has no
		// buckets.
		assertEquals(0, gallery(tmp.newFolder()).getAdapter().getCount());
	}
}
