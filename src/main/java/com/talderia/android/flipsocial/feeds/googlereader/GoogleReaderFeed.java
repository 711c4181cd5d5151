/*
 * Loads a Google Reader style JSON stream into the shared mural. The constructor copies the feed
 * URL, parameters and story limit from the interactor, builds a reader and a parser, and starts
 * loadFeed. loadFeed fetches the response on a background thread and hands it to
 * GoogleReaderParser, which adds the stories. onComplete then updates the progress dialog on the
 * UI thread and passes it to the interactor. InitPopupMenu fills three action lists, and setClick
 * picks one of them by item type.
 */
package com.talderia.android.flipsocial.feeds.googlereader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.feeds.Feed;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenuItem;
import com.talderia.android.flipsocial.utils.L;

import java.util.ArrayList;
import java.util.List;

public class GoogleReaderFeed extends Feed {
	public static String SourceName = "Googlereader";
	private String _username;
	private String _password;
	private Boolean _isAuthenticated = false;
	private List<SatelliteMenuItem> _mActionLink;
	private List<SatelliteMenuItem> _mActionImage;
	private List<SatelliteMenuItem> _mActionVideo;
	private ProgressDialog pDialog;
	private Activity _activity;
	private Interactor _interactor;
	private String FeedUrl;
	private Bundle FeedParameters;
	private String MaxStories;
	private GoogleReaderReader _googleReaderReader;
	private GoogleReaderParser _googleReaderParser;

	public GoogleReaderFeed(Activity activity) {
		super(activity);
		_activity = activity;
	}

	public GoogleReaderFeed(Interactor interactor) {
		super(interactor);
		_interactor = interactor;
		if (_interactor!=null)
		{
			_activity = _interactor.getActivity();
		}
		// The URL, parameters and limit are read once here; later changes on the interactor do not
		// reach this feed.
		FeedUrl = _interactor.getFeedUrl();
		FeedParameters = _interactor.getFeedParameters();
		MaxStories = _interactor.getStoriesLimit();
		_googleReaderReader = new GoogleReaderReader(_interactor);
		_googleReaderParser = new GoogleReaderParser(_interactor);

		loadFeed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Does nothing
	}

	@Override
	public void InitPopupMenu() {
		// One fullscreen item instance is shared by all three lists.
		SatelliteMenuItem itemFull = new SatelliteMenuItem(ID_FULLSCREEN,
				R.drawable.popup_full_screen);
		SatelliteMenuItem itemMaximize = new SatelliteMenuItem(ID_OPENIMAGE,
				R.drawable.popup_maximize);
		SatelliteMenuItem itemVideo = new SatelliteMenuItem(ID_OPENVIDEO,
				R.drawable.popup_play);
		_mActionLink = new ArrayList<SatelliteMenuItem>();
		_mActionImage = new ArrayList<SatelliteMenuItem>();
		_mActionVideo = new ArrayList<SatelliteMenuItem>();
		_mActionLink.add(itemFull);
		_mActionImage.add(itemFull);
		_mActionImage.add(itemMaximize);
		_mActionVideo.add(itemFull);
		_mActionVideo.add(itemVideo);
	}

	@Override
	public String getSource() {
		return GoogleReaderFeed.SourceName;
	}

	@Override
	public void ProcessStory(MuralItem muro) {
	  // Nothing to do to this story type
	}

	private void loadFeed() {
		L.d("GoogleReader Vou refrescar");
		pDialog = ProgressDialog.show(_activity, "",
				_activity.getString(R.string.loading_google_reader), true,
				true);

		// Replaces the parameters taken from the interactor with a new bundle holding only the
		// story limit.
		FeedParameters = new Bundle();
		FeedParameters.putString("limit", MaxStories); 

		L.d(FeedUrl);

		new Thread() {
			public void run() {
				try {
					// A null response skips parsing but still completes the load.
					String responseString = _googleReaderReader.getFeed(FeedUrl);
					if (responseString != null) {
						_googleReaderParser.parseFeed(responseString);
					}
					onComplete();
				} catch (Exception e) {
					// On failure the dialog is still handed off before the error is reported to
					// the interactor.
					onComplete();
					_interactor.onLoadingError();
					L.d("Google Reader loadFeed()");
					L.d(e);
				}

			};
		}.start();
	}

	@Override
	public Boolean setClick(MuralItem muralItem, int X, int Y,
			PageCurlView pView) {
		// The base class decides first whether the click is handled; a false result stops here
		// with no menu.
		if (!super.setClick(muralItem, X, Y, pView))
			return false;
		if (muralItem.getType().contentEquals("link")) {
			showSatelliteMenu(_mActionLink);
		}
		if (muralItem.getType().contentEquals("video")) {
			showSatelliteMenu(_mActionVideo);
		}
		// Photo and image items share the image menu; types other than the four listed show no
		// menu but still return true.
		if (muralItem.getType().contentEquals("photo")) {
			showSatelliteMenu(_mActionImage);
		}
		if (muralItem.getType().contentEquals("image")) {
			showSatelliteMenu(_mActionImage);
		}
		return true;
	}

	/**
	 * Runs on the loader thread; only the message change is posted to the UI thread.
	 */
	public void onComplete() {

		L.d("Set GoogleReader Mural COMPLETO");

		_activity.runOnUiThread(new Runnable() {
			public void run() {
				pDialog.setMessage(_activity
						.getString(R.string.loading_google_reader_completed));
			}
		});

		if (!"".contentEquals("") ) {
			L.d("GoogleReader Erro a setar Mural");
			pDialog.dismiss();
		} else {
			// Passes the dialog on to the interactor to end the load.
			_interactor.LoadCompleted(pDialog);
		}
	}

}
