package com.talderia.android.flipsocial.feeds.twitter;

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
import com.talderia.android.flipsocial.utils.L;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import twitter4j.MediaEntity;
import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.URLEntity;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterFeed extends Feed {
	public static String SourceName = "Twitter";
	// FlipSocialWebView hands back the page that starts with this address
	private static final String CALLBACK = "http://android.vendor.example/oauth-twitter";

	private List<SatelliteMenuItem> _mActionLink;
	private List<SatelliteMenuItem> _mActionImage;
	private List<SatelliteMenuItem> _mActionVideo;
	private ProgressDialog pDialog;
	private TwitterFactory _factory;
	private Twitter _twitter;
	private RequestToken _requestToken;
	private String _oauthUrl;

	public TwitterFeed(Interactor interactor) {
		super(interactor);
		Activity act = _interactor.getActivity();
		_oauthUrl = PrefHandler.getSettingsString("twitter_oauth_url", "https://api.twitter.com/oauth/");
		_factory = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(act.getString(R.string.twitter_consumer_key))
				.setOAuthConsumerSecret(act.getString(R.string.twitter_consumer_secret))
				.setRestBaseURL(PrefHandler.getSettingsString("twitter_api_url", "https://api.twitter.com/1.1/"))
				.setOAuthRequestTokenURL(_oauthUrl + "request_token")
				.setOAuthAccessTokenURL(_oauthUrl + "access_token").build());

		String token = PrefHandler.getPreferencesString("twitter_token", null);
		if (token == null) {
			signIn();
		} else {
			_twitter = _factory.getInstance(new AccessToken(token, PrefHandler.getPreferencesString("twitter_token_secret", null)));
			load(null);
		}
	}

	/**
	 * Gets a request token on a worker thread and opens Twitter's authorisation page in the
	 * browser; the answer comes back through onActivityResult.
	 */
	private void signIn() {
		_twitter = _factory.getInstance();
		new Thread() {
			public void run() {
				try {
					_requestToken = _twitter.getOAuthRequestToken(CALLBACK);
				} catch (TwitterException e) {
					L.d(e);
					_interactor.onLoadingError();
					return;
				}
				_interactor.runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(_interactor.getActivity(), FlipBrowserActivity.class);
						// RequestToken.getAuthorizationURL reads twitter4j's global configuration, not ours
						intent.putExtra("link", _oauthUrl + "authorize?oauth_token=" + _requestToken.getToken());
						intent.putExtra("type", "Link");
						_interactor.getActivity().startActivityForResult(intent, Interactor.TWITTER_OAUTH);
					}
				});
			}
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Interactor.TWITTER_OAUTH && resultCode == Activity.RESULT_OK) {
			String verifier = Uri.parse(data.getStringExtra("data")).getQueryParameter("oauth_verifier");
			if (verifier == null)
				signIn();
			else
				load(verifier);
		}
	}

	/**
	 * With a verifier, first trades the request token for an access token and stores it. A
	 * rejected token is dropped and the user signs in again.
	 */
	private void load(final String verifier) {
		pDialog = ProgressDialog.show(_interactor.getActivity(), "",
				_interactor.getActivity().getString(R.string.loading_twitter), true, true);
		new Thread() {
			public void run() {
				try {
					if (verifier != null) {
						AccessToken accessToken = _twitter.getOAuthAccessToken(_requestToken, verifier);
						PrefHandler.setPreferencesString("twitter_token", accessToken.getToken());
						PrefHandler.setPreferencesString("twitter_token_secret", accessToken.getTokenSecret());
					}
					for (Status status : _twitter.getHomeTimeline(new Paging().count(_interactor.getStoriesLimitInt()))) {
						MuralItem mm = toMuralItem(status, _interactor.getFeedUrl());
						if (mm != null && _interactor.getMural().ValidMural(mm)) {
							_interactor.getMural().add(mm);
						}
					}
				} catch (TwitterException e) {
					L.d(e);
					pDialog.dismiss();
					if (e.getStatusCode() == 401) {
						PrefHandler.setPreferencesString("twitter_token", null);
						signIn();
					} else {
						_interactor.onLoadingError();
					}
					return;
				}
				_interactor.runOnUiThread(new Runnable() {
					public void run() {
						pDialog.setMessage(_interactor.getActivity().getString(R.string.loading_twitter_completed));
					}
				});
				_interactor.LoadCompleted(pDialog);
			}
		}.start();
	}

	/**
	 * Returns null when the option ("timeline", "multimedia", "images" or "videos") leaves the
	 * tweet out. A tweet's media are all photos, or one video or animated GIF (type "video").
	 */
	static MuralItem toMuralItem(Status status, String option) {
		MediaEntity[] media = status.getMediaEntities();
		URLEntity[] urls = status.getURLEntities().length > 0 ? status.getURLEntities() : media;
		String type = media.length > 0 ? (media[0].getType().equals("photo") ? "photo" : "video") : (urls.length > 0 ? "link" : "status");
		if (!(option.equals("timeline") || (option.equals("multimedia") && media.length > 0)
				|| (option.equals("images") && type.equals("photo")) || (option.equals("videos") && type.equals("video")))) {
			return null;
		}
		MuralItem mm = new MuralItem(String.valueOf(status.getId()), status.getUser().getName(), status.getUser().getScreenName(), "",
				status.getText(), urls.length > 0 ? urls[0].getExpandedURL() : "", media.length > 0 ? media[0].getMediaURL() : "", type);
		mm.setFromImage(status.getUser().getProfileImageURL());
		mm.setTwittUrl("https://twitter.com/" + status.getUser().getScreenName() + "/status/" + status.getId());
		mm.setTwittDate(DateFormat.getDateTimeInstance().format(status.getCreatedAt()));
		return mm;
	}

	@Override
	public void InitPopupMenu() {
		SatelliteMenuItem itemFull = new SatelliteMenuItem(ID_FULLSCREEN, R.drawable.popup_full_screen);
		SatelliteMenuItem itemLink = new SatelliteMenuItem(ID_OPENLINK, R.drawable.popup_link);
		SatelliteMenuItem itemImage = new SatelliteMenuItem(ID_OPENIMAGE, R.drawable.popup_maximize);
		SatelliteMenuItem itemVideo = new SatelliteMenuItem(ID_OPENVIDEO, R.drawable.popup_play);
		SatelliteMenuItem itemTwitt = new SatelliteMenuItem(ID_TWITT, R.drawable.popup_twitt);
		_mActionLink = new ArrayList<SatelliteMenuItem>();
		_mActionImage = new ArrayList<SatelliteMenuItem>();
		_mActionVideo = new ArrayList<SatelliteMenuItem>();
		_mActionLink.add(itemFull);
		_mActionLink.add(itemLink);
		_mActionLink.add(itemTwitt);
		_mActionImage.add(itemFull);
		_mActionImage.add(itemImage);
		_mActionImage.add(itemLink);
		_mActionImage.add(itemTwitt);
		_mActionVideo.add(itemFull);
		_mActionVideo.add(itemVideo);
		_mActionVideo.add(itemLink);
		_mActionVideo.add(itemTwitt);
	}

	@Override
	public Boolean setClick(MuralItem muralItem, int X, int Y, PageCurlView pView) {
		if (!super.setClick(muralItem, X, Y, pView))
			return false;
		if (muralItem.getType().contentEquals("video")) {
			showSatelliteMenu(_mActionVideo);
		} else if (muralItem.hasImage()) {
			showSatelliteMenu(_mActionImage);
		} else {
			showSatelliteMenu(_mActionLink);
		}
		return true;
	}

	@Override
	public String getSource() {
		return SourceName;
	}

	@Override
	public void ProcessStory(MuralItem muralItem) {
		// Tweets come complete from the timeline
	}
}
