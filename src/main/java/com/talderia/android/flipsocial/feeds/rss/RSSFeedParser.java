package com.talderia.android.flipsocial.feeds.rss;

import com.talderia.android.flipsocial.objects.MuralItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Turns an RSS 2.0 document into stories: one MuralItem per item of its channel.
 */
public class RSSFeedParser {

	/**
	 * Throws when the document is not RSS (no rss > channel).
	 */
	public static List<MuralItem> parseFeed(InputStream in) throws IOException {
		Document document = Jsoup.parse(in, null, "", Parser.xmlParser());
		Element channel = document.selectFirst("rss > channel");
		if (channel == null)
			throw new IOException("Not an RSS document");
		String sender = channel.select("> title").text();
		List<MuralItem> items = new ArrayList<MuralItem>();
		for (Element item : channel.select("> item")) {
			MuralItem muro = new MuralItem();
			muro.setType("link");
			muro.setName(item.select("> title").text());
			muro.setLink(item.select("> link").text());
			muro.setOriginalMessage(item.select("> description").text());
			ParseHTMLMessage(muro, muro.getOriginalMessage());
			if (muro.hasImage())
				muro.setType("image");
			muro.setFromName(sender);
			items.add(muro);
		}
		return items;
	}

	/**
	 * The picture is the src of the first img, if any; the message is the plain text.
	 */
	public static void ParseHTMLMessage(MuralItem muro, String html) {
		Document document = Jsoup.parse(html);
		Element img = document.selectFirst("img");
		if (img != null)
			muro.setPicture(img.attr("src"));
		muro.setMessage(document.text());
	}
}
