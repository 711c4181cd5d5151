/*
 * Checks that the theme, picture border, effect and general settings chosen on their screens
 * change how the next book is drawn. It does this by rendering books from a locally served feed
 * and reading pixels from the cached page images. open() and tap() drive the home and theme grids
 * by icon id, and book() writes a feed, opens FlipPageViewerActivity directly and waits for every
 * page. page() and near() let assertions compare colours. Choices persist in shared preferences
 * and in FlipSocialParameters statics.
 */
package com.talderia.android.flipsocial.activities.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.cache.PageHandler;
import com.talderia.android.flipsocial.drawing.DrawingFactoryStory;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.objects.Mural;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.activities.FlipSocialActivity;
import com.talderia.android.flipsocial.activities.FlipSocialPreferencesActivity;
import com.talderia.android.flipsocial.objects.IconItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeScreensTest {
	@After
	public void restoreDefaults() {
		// Puts back the values the settings test changes (300 characters and portrait) for any
		// test that runs after it.
		FlipSocialParameters.MaxStoryChars = 300;
		FlipSocialParameters.Landscape = FlipSocialParameters.LastLandscape = false;
	}

	/**
	 * The file where the theme screens store their choices, read back by the assertions.
	 */
	final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);

	/** Taps the home grid's icon with this id and starts the screen it asks for. */
	public static <T extends Activity> T open(String id, Class<T> type) {
		// The home screen is fully created, so its grid adapter is filled.
		FlipSocialActivity home = Robolectric.buildActivity(FlipSocialActivity.class).setup().get();
		tap((GridView) home.findViewById(R.id.main_grid), id);
		return Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static int index(GridView grid, String id) {
		// The id must be present, because the scan from the last item backwards stops only on a
		// match. With duplicates, the last one wins.
		int i = grid.getAdapter().getCount();
		while (!((IconItem) grid.getAdapter().getItem(--i)).getId().equals(id));
		return i;
	}

	static View item(GridView grid, String id) {
		// Builds a new view with no convertView, so its background shows whatever the adapter sets
		// for that icon.
		return grid.getAdapter().getView(index(grid, id), null, grid);
	}

	static void tap(GridView grid, String id) {
		int i = index(grid, id);
		// The view, position and id all refer to the same icon, as a real click would pass them.
		grid.performItemClick(item(grid, id), i, i);
	}

	/**
	 * Serves an RSS feed of stories with these texts from this machine (PICTURE stands for a blue
	 * picture) and opens it as RSSActivity does; returns once all its pages are in.
	 */
	public static Interactor book(String... texts) throws Exception {
		File dir = Files.createTempDirectory("feed").toFile();
		// The server binds to the loopback address on a free port, and the URL reaches it by the
		// name localhost.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", x -> {
			// Serves files by path without a 404 branch; only feed.xml and p.jpg are ever
			// requested.
			byte[] b = Files.readAllBytes(new File(dir, x.getRequestURI().getPath()).toPath());
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/";
		// A 150×100 solid blue JPEG at quality 90, drawn wherever a text says PICTURE.
		Bitmap picture = Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Files.write(new File(dir, "p.jpg").toPath(), jpeg.toByteArray());
		StringBuilder feed = new StringBuilder("<rss version=\"2.0\"><channel><title>Local</title>");
		for (String text : texts)
			feed.append("<item><title>Story</title><description><![CDATA[" + text.replace("PICTURE", "<img src=\"" + url + "p.jpg\">") + "]]></description></item>");
		Files.write(new File(dir, "feed.xml").toPath(), feed.append("</channel></rss>").toString().getBytes());
		// The "rss" type, plus the name, description and feed URL, select the viewer's RSS loading
		// path.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlipPageViewerActivity.class).putExtra("name", "Local")
				.putExtra("descr", "Local").putExtra("feed", url + "feed.xml").putExtra("type", "rss");
		Interactor book = ReflectionHelpers.getField(Robolectric.buildActivity(FlipPageViewerActivity.class, intent).setup().get(), "_interactor");
		PageHandler pages = book.getPageHandler();
		// Up to 300 polls of 50 ms, about 15 s. Unlike waitFor this does not assert, so a slow
		// build returns a partly loaded book.
		for (int i = 0; i < 300 && !pages.getPageCacheUrl(pages.size() - 1).endsWith(PageHandler.MD5_REALLASTPAGE); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Stopped only once loading is over; the pages are already in the cache by then.
		server.stop(0);
		return book;
	}

	static Bitmap page(Interactor book, int i) {
		// Index 1 is the first story page after the front page.
		return BitmapFactory.decodeFile(book.getPageHandler().getPageCacheUrl(i));
	}

	static boolean near(int a, int b, int by) {
		// Sums the absolute red, green and blue differences and ignores alpha: (10,20,30) against
		// (20,20,20) gives 20, which is near under 24 but not under 16.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < by;
	}

	/** Below its one story the page is a plain fill near the texture's colour, with no word drawn on it. */
	private static void assertPlainPaper(Interactor book, int texture) {
		Bitmap page = page(book, 1);
		// The texture's colour is sampled at its top-left pixel.
		int art = BitmapFactory.decodeResource(book.getActivity().getResources(), texture).getPixel(0, 0);
		assertTrue(near(art, page.getPixel(page.getWidth() - 4, page.getHeight() - 4), 40));
		// The bottom-left pixel is the reference, and every pixel from the story's bottom edge
		// down must stay within 24 of it.
		int plain = page.getPixel(4, page.getHeight() - 4);
		MuralItem story = book.getMural().get(0);
		for (int y = story.getY() + story.getHeight(); y < page.getHeight(); y++)
			for (int x = 0; x < page.getWidth(); x++)
				assertTrue(near(plain, page.getPixel(x, y), 24));
	}

	@Test
	public void pickedThemeDrawsTheNextBook() throws Exception {
		assertPlainPaper(book("A short story"), R.drawable.theme_recycled_papper); // the default theme
		ThemeActivity themes = open("theme", ThemeActivity.class);
		GridView grid = (GridView) themes.findViewById(R.id.main_grid);
		// Eight themes are offered.
		assertEquals(8, grid.getAdapter().getCount());
		assertNotNull(item(grid, "recycled_papper_transparent").getBackground());
		assertNull(item(grid, "black").getBackground());
		tap(grid, "old_papper");
		assertEquals("old_papper", settings.getString("theme", null));
		assertEquals(themes.getString(R.string.theme_changed), ShadowToast.getTextOfLatestToast());
		// Picking a theme closes the screen.
		assertTrue(themes.isFinishing());
		assertPlainPaper(book("A short story"), R.drawable.theme_old_papper);
	}

	@Test
	public void pickedBorderAndEffectDrawTheNextBooksPictures() throws Exception {
		ThemeImageActivity screen = open("themes_image", ThemeImageActivity.class);
		GridView borders = (GridView) screen.findViewById(R.id.main_grid);
		GridView effects = (GridView) screen.findViewById(R.id.secondary_grid);
		assertNotNull(item(borders, "border_shadow").getBackground());
		assertNotNull(item(effects, "noeffect").getBackground());
		tap(borders, "border");
		assertEquals("border", settings.getString("theme_image_border", null));
		assertTrue(screen.isFinishing());
		// Reopened because the border pick finished the first screen.
		screen = open("themes_image", ThemeImageActivity.class);
		tap((GridView) screen.findViewById(R.id.secondary_grid), "grayscale");
		assertEquals("grayscale", settings.getString("theme_image_effect", null));
		assertEquals(screen.getString(R.string.theme_image_changed), ShadowToast.getTextOfLatestToast());
		// A page with a picture drawn with the "border" frame and the grayscale effect.
		Bitmap page = page(book("A picture PICTURE"), 1);
		int x = 0, y = 0, w = page.getWidth();
		// Scans row by row from the top-left for the first pixel near light gray, taken as the
		// frame's corner. The loop ends only when such a pixel exists.
		while (!near(0xFFEEEEEE, page.getPixel(x, y), 24))
			if (++x == w) { x = 0; y++; }
		// Inside the light frame the blue picture is gray; outside it, no shadow darkens the paper.
		assertTrue(near(Color.rgb(18, 18, 18), page.getPixel(x + 20, y + 20), 24));
		// The paper just left of the frame must match the paper at the right edge on the same row.
		assertTrue(near(page.getPixel(w - 4, y + 20), page.getPixel(x - 4, y + 20), 24));
	}

	@Test
	public void changedSettingsTakeEffectInTheNextBook() throws Exception {
		PreferenceActivity screen = open("settings", FlipSocialPreferencesActivity.class);
		((EditTextPreference) screen.findPreference("MaxStoryChars")).setText("20");
		((CheckBoxPreference) screen.findPreference("Landscape")).setChecked(true);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		// The preference widgets write straight to the default shared preferences; the number is
		// stored as a string.
		assertEquals("20", prefs.getString("MaxStoryChars", null));
		assertTrue(prefs.getBoolean("Landscape", false));

		// The device turns as the book locks it; the long story is cropped to the short one's text.
		RuntimeEnvironment.setQualifiers("+land");
		// With MaxStoryChars at 20, both stories are cut to "Twenty characters!! " (twenty
		// characters, the last a space). Their drawn heights must therefore match.
		String text = "Twenty characters!! and then a long tail of words that would take many lines to draw";
		Interactor book = book(text, text.substring(0, 20) + "another end", "Three", "Four", "Five", "Six");
		// Landscape on the settings screen makes the viewer request sensor landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, book.getActivity().getRequestedOrientation());
		Mural stories = book.getMural();
		assertEquals(stories.get(1).getStoryHeight(), stories.get(0).getStoryHeight());
		// Story 2 starts the second column, 2 px right of the page's middle.
		assertEquals(book.getPageWidth() / 2 + 2, stories.get(2).getX()); // the second column
		// A picture above the text gives up one text size (26 px) for each line the text wraps to,
		// and a line takes 27 px: a two-line story is one pixel taller than a one-line one.
		int[] heights = new int[2];
		for (int i = 0; i < 2; i++) {
			// Builds a story with a bitmap set directly and measures it at 233×168: "Three" fits
			// one line, while the long text wraps.
			MuralItem story = new MuralItem("", "Local", "", "Story", i == 0 ? "Three" : text, "", "p", "image");
			story.setBitmap(Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888));
			DrawingFactoryStory.getStory(story, 233, 168);
			heights[i] = story.getStoryHeight();
		}
		assertEquals(heights[0] + 1, heights[1]);
	}
}
