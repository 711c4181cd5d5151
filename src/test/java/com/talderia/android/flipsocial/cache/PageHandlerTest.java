/*
 * Exercises PageHandler's page cache. Pages are stored through an ImageLoader cache named "Pages",
 * and prepare(from, to) moves a window of pages held in memory as the reader turns. Pages outside
 * the window are decoded again on every get(). settle() polls because a page entering the window
 * loads on a background thread. assertSame and assertNotSame then show which pages are held.
 */
package com.talderia.android.flipsocial.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageHandlerTest {
	/**
	 * JUnit makes a new instance per test, so each test starts with an empty handler.
	 */
	private PageHandler pages = new PageHandler(null, new ImageLoader(RuntimeEnvironment.getApplication(), "Pages"));

	@Test
	public void windowOfFourPagesFollowsTheTurns() throws Exception {
		for (int i = 0; i < 6; i++) {
			Bitmap page = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			page.eraseColor(Color.rgb(i * 40, 0, 0));
			pages.AddPage(page, "page" + i);
		}
		pages.prepare(1, 2); // the first turn ends preloading: pages 0 to 3
		pages.prepare(2, 3); // forward: 1 to 4, page 4 loading behind
		settle(4);
		pages.prepare(3, 4); // 2 to 5
		settle(5);
		pages.prepare(2, 3); // back: 1 to 4
		settle(1);
		for (int i = 0; i < 6; i++) {
			// Every page keeps its own red value, i*40, within 2.
			assertEquals(i * 40, Color.red(pages.get(i).getPixel(4, 4)), 2);
			// Pages in the window are kept; the others are read from the cache at each call
			if (i >= 1 && i <= 4)
				assertSame(pages.get(i), pages.get(i));
			else
				assertNotSame(pages.get(i), pages.get(i));
		}
	}

	@Test
	public void storyAddedWhileTheLastPageShowsIsFollowedByTheLastPage() throws Exception {
		// As Interactor builds the book: front and last page, then stories before the last
		pages.AddPage(page(0), PageHandler.FIRSTPAGE);
		pages.AddPage(page(200), PageHandler.LASTPAGE);
		// Each story goes in just before the last page, giving the order front, 1, 2, last.
		pages.AddBeforeLastPage(page(40), "1");
		pages.AddBeforeLastPage(page(80), "2");
		// Turns as PageCurlView makes them, up to the last page
		pages.prepare(1, 2);
		pages.prepare(2, 3);
		settle(0);
		pages.prepare(3, 4);
		settle(1);
		// A story arrives and shows in its place; the reader turns on to the last page
		pages.AddBeforeLastPage(page(120), "3");
		// Turning on to the last page must show the new story at index 3 and the last page right
		// after it at 4.
		pages.prepare(4, 5);
		assertEquals(120, Color.red(pages.get(3).getPixel(4, 4)), 2);
		assertEquals(200, Color.red(pages.get(4).getPixel(4, 4)), 2);
	}

	private static Bitmap page(int red) {
		Bitmap page = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.rgb(red, 0, 0));
		return page;
	}

	private void settle(int page) throws InterruptedException {
		// Polls up to 400 times at 50 ms, about 20 s, until two get() calls return the same
		// object, which means the page is held in memory.
		for (int i = 0; i < 400 && pages.get(page) != pages.get(page); i++)
			Thread.sleep(50);
		assertSame(pages.get(page), pages.get(page));
	}
}
