/*
 * Checks with Robolectric that a menu of three items, opened by clicking child 0, puts the items
 * on a quarter circle of radius getSatelliteDistance() around its start corner. It then checks
 * that flipping both axes and moving the start puts the menu at the opposite corner. Last, it
 * checks that clicking an item reports that item's id to the listener, closes the menu and hides
 * the item.
 */
package com.talderia.android.flipsocial.satellitemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talderia.android.flipsocial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SatelliteMenuTest {
	/**
	 * Set by the click listener; -1 means no item click has been reported yet.
	 */
	private int clicked = -1;

	@Test
	public void itemsFanOutOverAQuarterCircleFromTheStartCorner() {
		SatelliteMenu menu = new SatelliteMenu(RuntimeEnvironment.getApplication());
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
			public void eventOccured(int id) {
				clicked = id;
			}
		});
		menu.setItems(Arrays.asList(new SatelliteMenuItem(4, R.drawable.popup_like),
				new SatelliteMenuItem(5, R.drawable.popup_link), new SatelliteMenuItem(6, R.drawable.popup_play)));
		// Without an interactor the main button in the corner opens the menu
		menu.getChildAt(0).performClick();
		assertTrue(menu.isOpened());
		// size is a quarter of the satellite distance and box is the width the measured menu must
		// have; with d = 100, size = 25 and box = 125.
		int d = menu.getSatelliteDistance(), size = d / 4, box = d + size;

		// Bottom-left corner, items from the right (0 degrees) up to straight above (90)
		layout(menu);
		assertEquals(box, menu.getWidth());
		// Item 1, at 0 degrees, is d to the right on the bottom row: left d, top d.
		assertPlace(menu, 1, d, d);
		// Item 2, at 45 degrees: with d = 100, left = round(70.71) = 71 and top = 100 - 71 = 29.
		assertPlace(menu, 2, Math.round(d * Math.cos(Math.PI / 4)), d - Math.round(d * Math.sin(Math.PI / 4)));
		assertPlace(menu, 3, 0, 0);

		// Top-right corner, as Feed.setClick flips it near the page's top-right
		menu.setFlipHorizontal(true);
		menu.setFlipVertical(true);
		// box - size equals d, so the start moves by d along x and by -d along y.
		menu.setMenuStartX(box - size);
		menu.setMenuStartY(-box + size);
		layout(menu);
		// Mirrored in both axes, the main button lands at (d, 0), item 1 at the top-left and item
		// 3 at the bottom-right.
		assertPlace(menu, 0, d, 0);
		assertPlace(menu, 1, 0, 0);
		assertPlace(menu, 3, d, d);

		// Child 2 is the second item (id 5), because child 0 is the main button.
		menu.getChildAt(2).performClick();
		assertEquals(5, clicked);
		assertFalse(menu.isOpened());
		assertEquals(View.GONE, menu.getChildAt(2).getVisibility());
	}

	/**
	 * A spec of 0 is MeasureSpec UNSPECIFIED with size 0, so the menu takes its own size; laying
	 * it out at that size makes the child positions readable.
	 */
	private static void layout(SatelliteMenu menu) {
		menu.measure(0, 0);
		menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
	}

	/**
	 * Takes longs so that Math.round results compare without casts.
	 */
	private static void assertPlace(SatelliteMenu menu, int child, long left, long top) {
		assertEquals(left, menu.getChildAt(child).getLeft());
		assertEquals(top, menu.getChildAt(child).getTop());
	}
}
