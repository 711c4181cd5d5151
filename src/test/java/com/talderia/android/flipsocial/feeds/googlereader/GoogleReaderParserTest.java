/*
 * Feeds GoogleReaderParser small JSON documents written with single quotes and checks the
 * MuralItems it adds to the Interactor's mural. The tests cover which field becomes the story's
 * HTML, how the first picture sets the type and is hidden, and how the from name is built. parse()
 * wraps the items in an items array and uses a plain activity with a PageCurlView only to
 * construct the Interactor.
 */
package com.talderia.android.flipsocial.feeds.googlereader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.Mural;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleReaderParserTest {

	private static Mural parse(String items) {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Interactor interactor = new Interactor(activity, new PageCurlView(activity));
		new GoogleReaderParser(interactor).parseFeed("{'items':[" + items + "]}");
		return interactor.getMural();
	}

	@Test
	public void storyTextIsTheSummaryElseTheContent() {
		Mural mural = parse("{'title':'S','summary':{'content':'<p>sum</p>'},'content':{'content':'<p>full</p>'}},"
				+ "{'title':'C','content':{'content':'<p>full</p>'}}");
		// The summary wins when both are present; the content is used only when there is no
		// summary.
		assertEquals("<p>sum</p>", mural.get(0).getOriginalMessage());
		assertEquals("<p>full</p>", mural.get(1).getOriginalMessage());
		assertEquals("link", mural.get(1).getType());
	}

	@Test
	public void firstPictureMakesAnImageStoryAndIsHiddenInItsHtml() {
		Mural mural = parse("{'title':'P','summary':{'content':'<p>Hi<img src=\"http://x.example/p.png\"></p>'}}");
		assertEquals("http://x.example/p.png", mural.get(0).getPicture());
		assertEquals("image", mural.get(0).getType());
		// The picture is moved out of the HTML: its src is emptied and it is styled not to
		// display.
		assertEquals("<p>Hi<img src=\"\" style=\"display:none\"></p>", mural.get(0).getOriginalMessage());
	}

	@Test
	public void fromNameIsTheAuthorAndTheOriginTitleBeforeItsDash() {
		Mural mural = parse("{'title':'A','author':'Ann','origin':{'title':'Blog - news'}},{'title':'B','author':'Bob'}");
		// The origin title is cut before its " - " and joined after the author with " - ". Without
		// an origin, the name is the author alone.
		assertEquals("Ann - Blog", mural.get(0).getFromName());
		assertEquals("Bob", mural.get(1).getFromName());
	}
}
