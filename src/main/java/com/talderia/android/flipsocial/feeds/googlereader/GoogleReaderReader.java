package com.talderia.android.flipsocial.feeds.googlereader;

import android.net.Uri;

import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.GoogleReaderFeedItem;
import com.talderia.android.flipsocial.utils.JSONUtil;
import com.talderia.android.flipsocial.utils.L;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the user's subscriptions and streams from the Google Reader API on GoogleReaderAuth's
 * host, signed with GoogleReaderAuth._AUTH.
 */
public class GoogleReaderReader {
	private static final String _API = "/reader/api/0/";
	private static final String _READING_LIST = "user/-/state/com.google/reading-list";
	private Interactor _interactor;

	public GoogleReaderReader() {
	}

	public GoogleReaderReader(Interactor interactor) {
		_interactor = interactor;
	}

	/**
	 * The subscriptions, or null when they can't be had. The favicon comes from the host's favicon
	 * service for the site's domain.
	 */
	public List<GoogleReaderFeedItem> getSubscriptionsList() {
		try {
			JSONArray subs = new JSONObject(get("subscription/list?output=json")).getJSONArray("subscriptions");
			List<GoogleReaderFeedItem> items = new ArrayList<GoogleReaderFeedItem>();
			for (int i = 0; i < subs.length(); i++) {
				JSONObject sub = subs.getJSONObject(i);
				GoogleReaderFeedItem item = new GoogleReaderFeedItem();
				item.Id = JSONUtil.getString(sub, "id");
				item.Title = JSONUtil.getString(sub, "title");
				item.SortId = JSONUtil.getString(sub, "sortid");
				item.FirstItemMSec = JSONUtil.getString(sub, "firstitemmsec");
				item.HtmlUrl = JSONUtil.getString(sub, "htmlUrl");
				item.favicon = GoogleReaderAuth.getHost() + "/s2/favicons?domain=" + Uri.parse(item.HtmlUrl).getHost();
				items.add(item);
			}
			return items;
		} catch (Exception e) {
			L.d(e);
			return null;
		}
	}

	/**
	 * The JSON text of the stream's items, at most the stories limit; an empty (URL-encoded) feedId
	 * is the reading list. Null when it can't be had.
	 */
	public String getFeed(String feedId) {
		try {
			return get("stream/contents/" + (feedId.contentEquals("") ? _READING_LIST : feedId) + "?n=" + _interactor.getStoriesLimit());
		} catch (IOException e) {
			L.d(e);
			return null;
		}
	}

	private String get(String path) throws IOException {
		return Jsoup.connect(GoogleReaderAuth.getHost() + _API + path)
				.header("Authorization", GoogleReaderAuth._AUTHPARAMS + GoogleReaderAuth._AUTH)
				.ignoreContentType(true).timeout(GoogleReaderAuth._timeout).execute().body();
	}
}
