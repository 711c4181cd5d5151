package com.talderia.android.flipsocial.feeds.instagram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipBrowserActivity;
import com.talderia.android.flipsocial.feeds.Feed;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.preferences.PrefHandler;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenuItem;
import com.talderia.android.flipsocial.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstagramFeed extends Feed {
	public static String SourceName = "Instagram";

	private List<SatelliteMenuItem> _mActionImage;
	private List<SatelliteMenuItem> _mActionVideo;
	private ProgressDialog pDialog;

	private String ApiUrl = PrefHandler.getSettingsString("instagram_api_url", "https://api.instagram.com/v1");
	private String FeedUrl = _interactor.getFeedUrl();
	private String MaxStories = _interactor.getStoriesLimit();

	public InstagramFeed(Interactor interactor) {
		super(interactor);
		loadFeed();
	}

	@Override
	public void InitPopupMenu() {
		SatelliteMenuItem ic_FS = new SatelliteMenuItem(ID_FULLSCREEN, R.drawable.popup_full_screen);
		SatelliteMenuItem ic_OI = new SatelliteMenuItem(ID_OPENIMAGE, R.drawable.popup_maximize);
		SatelliteMenuItem ic_OL = new SatelliteMenuItem(ID_OPENLINK, R.drawable.popup_link);
		SatelliteMenuItem ic_PV = new SatelliteMenuItem(ID_OPENVIDEO, R.drawable.popup_play);
		SatelliteMenuItem ic_GD = new SatelliteMenuItem(ID_INSTAGRAM_OPENPROFILE, R.drawable.popup_profile);

		_mActionImage = new ArrayList<SatelliteMenuItem>();
		_mActionVideo = new ArrayList<SatelliteMenuItem>();

		_mActionImage.add(ic_FS);
		_mActionImage.add(ic_OI);
		_mActionImage.add(ic_OL);

		_mActionVideo.add(ic_FS);
		_mActionVideo.add(ic_OI);
		_mActionVideo.add(ic_PV);
		_mActionVideo.add(ic_OL);
		// The profile item is offered only outside the sub-page viewer.
		if (!_interactor.isSubPageViewer()) {
			_mActionImage.add(ic_GD);
			_mActionVideo.add(ic_GD);
		}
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
	public Boolean setClick(MuralItem muralItem, int X, int Y, PageCurlView pView) {
		if (!super.setClick(muralItem, X, Y, pView))
			return false;
		showSatelliteMenu(muralItem.getType().contentEquals("video") ? _mActionVideo : _mActionImage);
		return true;
	}

	/**
	 * Without a stored token, signs in through the browser; the redirect carrying the token comes
	 * back through onActivityResult.
	 */
	private void loadFeed() {
		String access_token = PrefHandler.getPreferencesString("instagram_access_token", null);
		if (access_token == null) {
			Uri api = Uri.parse(ApiUrl);
			Intent intent = new Intent(_interactor.getActivity(), FlipBrowserActivity.class);
			intent.putExtra("link", api.getScheme() + "://" + api.getAuthority()
					+ "/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=http://oauth-instagram.vendor.example&response_type=token");
			intent.putExtra("type", "Link");
			_interactor.getActivity().startActivityForResult(intent, Interactor.INSTAGRAM_OAUTH);
		} else {
			refrescar(access_token);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Interactor.INSTAGRAM_OAUTH && resultCode == Activity.RESULT_OK) {
			String url = data.getStringExtra("data");
			String access_token = url.substring(url.indexOf("access_token=") + 13);
			PrefHandler.setPreferencesString("instagram_access_token", access_token);
			refrescar(access_token);
		}
	}

	private void refrescar(final String access_token) {
		pDialog = ProgressDialog.show(_interactor.getActivity(), "",
				_interactor.getActivity().getString(R.string.loading_instagram), true, true);
		new Thread() {
			public void run() {
				JSONObject json = JSONUtil.getJSONfromURL(ApiUrl + FeedUrl + "?access_token=" + access_token + "&count=" + MaxStories);
				if (json == null) {
					pDialog.dismiss();
					_interactor.onLoadingError();
				} else if (JSONUtil.getString(JSONUtil.getObject(json, "meta"), "error_type").startsWith("OAuth")) {
					// The token was refused: forget it and sign in again
					pDialog.dismiss();
					PrefHandler.setPreferencesString("instagram_access_token", null);
					_interactor.runOnUiThread(new Runnable() {
						public void run() {
							loadFeed();
						}
					});
				} else {
					setMural(JSONUtil.getArray(json, "data"));
					_interactor.runOnUiThread(new Runnable() {
						public void run() {
							pDialog.setMessage(_interactor.getActivity().getString(R.string.loading_instagram_completed));
						}
					});
					_interactor.LoadCompleted(pDialog);
				}
			}
		}.start();
	}

	private void setMural(JSONArray media) {
		for (int i = 0; media != null && i < media.length(); i++) {
			JSONObject post = JSONUtil.getObject(media, i);
			JSONObject user = JSONUtil.getObject(post, "user");
			MuralItem mm = new MuralItem(
					JSONUtil.getString(post, "id"),
					JSONUtil.getString(user, "username"),
					JSONUtil.getString(user, "id"),
					"",
					JSONUtil.getString(JSONUtil.getObject(post, "caption"), "text"),
					JSONUtil.getString(post, "link"),
					JSONUtil.getString(JSONUtil.getObject(JSONUtil.getObject(post, "images"), "standard_resolution"), "url"),
					JSONUtil.getString(post, "type"));
			mm.setFromImage(JSONUtil.getString(user, "profile_picture"));
			if (_interactor.getMural().ValidMural(mm)) {
				_interactor.getMural().add(mm);
			}
		}
	}
}
