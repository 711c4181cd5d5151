package com.talderia.android.flipsocial.feeds.rss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.feeds.Feed;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenuItem;
import com.talderia.android.flipsocial.utils.L;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RSSFeed extends Feed {
	public static String SourceName = "rss";
	private SatelliteMenuItem _itemFull;
	private SatelliteMenuItem _itemLink;
	private SatelliteMenuItem _itemImage;
	private ProgressDialog pDialog;

	public RSSFeed(Interactor interactor) {
		super(interactor);
		final Activity activity = interactor.getActivity();
		pDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading_rss), true, true);
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(_interactor.getFeedUrl()).openStream();
					List<MuralItem> items = RSSFeedParser.parseFeed(in);
					in.close();
					int max = _interactor.getStoriesLimitInt();
					for (MuralItem muro : items) {
						if (_interactor.getMural().size() < max && _interactor.getMural().ValidMural(muro))
							_interactor.getMural().add(muro);
					}
				} catch (Exception e) {
					L.d(e);
					pDialog.dismiss();
					_interactor.onLoadingError();
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						pDialog.setMessage(activity.getString(R.string.loading_rss_completed));
					}
				});
				_interactor.LoadCompleted(pDialog);
			}
		}.start();
	}

	@Override
	public void InitPopupMenu() {
		_itemFull = new SatelliteMenuItem(ID_FULLSCREEN, R.drawable.popup_full_screen);
		_itemLink = new SatelliteMenuItem(ID_OPENLINK, R.drawable.popup_link);
		_itemImage = new SatelliteMenuItem(ID_OPENIMAGE, R.drawable.popup_maximize);
	}

	@Override
	public Boolean setClick(MuralItem muralItem, int X, int Y, PageCurlView pView) {
		if (!super.setClick(muralItem, X, Y, pView))
			return false;
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(_itemFull);
		if (muralItem.hasLink())
			items.add(_itemLink);
		if (muralItem.hasImage())
			items.add(_itemImage);
		showSatelliteMenu(items);
		return true;
	}

	@Override
	public String getSource() {
		return SourceName;
	}

	@Override
	public void ProcessStory(MuralItem muralItem) {
		// Nothing to do to this story type
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
