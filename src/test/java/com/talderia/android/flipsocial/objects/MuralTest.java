/*
 * Checks Mural.getMuro, which finds the story under a point on a given page. The stories are 100
 * wide and 50 high and are added in order by story.
 */
package com.talderia.android.flipsocial.objects;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MuralTest {
	private Mural mural = new Mural();

	@Test
	public void getMuroFindsTheFirstStoryOfThePageAroundThePoint() {
		// a spans y 0 to 50 and b spans y 40 to 90, both on page 1, so they overlap between 40 and
		// 50.
		MuralItem a = story(1, 0), b = story(1, 40), c = story(2, 0);
		assertSame(a, mural.getMuro(1, 50, 45)); // a and b overlap: the first wins
		// y 60 lies only inside b.
		assertSame(b, mural.getMuro(1, 50, 60));
		assertSame(c, mural.getMuro(2, 50, 10));
		assertNull(mural.getMuro(1, 0, 10)); // on the edge
		assertNull(mural.getMuro(0, 50, 10)); // the front page holds no story
	}

	private MuralItem story(int page, int y) {
		MuralItem item = new MuralItem();
		item.setPage(page);
		item.SetX(0);
		item.SetY(y);
		item.SetWidth(100);
		item.SetHeight(50);
		mural.add(item);
		return item;
	}
}
