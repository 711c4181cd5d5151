package com.talderia.android.flipsocial.feeds.googlereader;

import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.GoogleReaderFeedItem;

import java.util.List;

public class GoogleReaderReader {
	public GoogleReaderReader() {
	}

	public GoogleReaderReader(Interactor interactor) {
	}

	public List<GoogleReaderFeedItem> getSubscriptionsList() {
		return null;
	}

	public String getFeed(String feedId) {
		return null;
	}
}
