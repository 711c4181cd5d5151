package com.talderia.android.flipsocial.feeds.rss;

import com.talderia.android.flipsocial.objects.MuralItem;

public class RSSFeedParser {
	public static void ParseHTMLMessage(MuralItem muro, String html) {
	}
}
