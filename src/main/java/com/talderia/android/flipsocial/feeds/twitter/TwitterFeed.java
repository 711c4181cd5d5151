package com.talderia.android.flipsocial.feeds.twitter;

import android.content.Intent;

import com.talderia.android.flipsocial.feeds.Feed;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.MuralItem;

public class TwitterFeed extends Feed {
	public static String SourceName = "Twitter";

	public TwitterFeed(Interactor interactor) {
		super(interactor);
	}

	@Override
	public void InitPopupMenu() {
	}

	@Override
	public String getSource() {
		return SourceName;
	}

	@Override
	public void ProcessStory(MuralItem muralItem) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
