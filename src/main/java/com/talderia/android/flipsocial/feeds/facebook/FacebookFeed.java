/*
 * Loads a Facebook news feed into the app's mural and decides which popup actions each story
 * offers. The constructor builds an async runner and calls loadFeed, which reads the saved token,
 * expiry and joined permission string from preferences. It shows the authorize dialog when the
 * session is invalid or the permissions differ, and otherwise goes straight to refrescar.
 * refrescar shows a progress dialog and requests FeedUrl with a story limit, and
 * PostsRequestListener hands the response to setMural, which builds MuralItem objects and adds
 * those the mural accepts. InitPopupMenu fills three action lists, and setClick later picks one by
 * story type.
 */
package com.talderia.android.flipsocial.feeds.facebook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.feeds.Feed;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.preferences.PrefHandler;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenuItem;
import com.talderia.android.flipsocial.utils.JSONUtil;
import com.talderia.android.flipsocial.utils.L;
import com.talderia.android.flipsocial.utils.WebUtils;
import com.old.facebook.AsyncFacebookRunner;
import com.old.facebook.DialogError;
import com.old.facebook.Facebook;
import com.old.facebook.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFeed extends Feed {

	public static String SourceName="Facebook";
	
	/**
	 * loadFeed compares these permissions, joined with commas, to the stored access_perms, so any
	 * edit to this array forces reauthorization on the next load.
	 */
	private static final String[] PERMS = new String[] { "friends_photos",
			"friends_videos", "friends_status", "user_photos", "user_videos",
			"user_status", "read_stream" };

	/**
	 * These three lists are null until InitPopupMenu runs, and setClick passes them to
	 * showSatelliteMenu.
	 */
	private List<SatelliteMenuItem> _mActionImage;
	private List<SatelliteMenuItem> _mActionLink;
	private List<SatelliteMenuItem> _mActionVideo;

	/**
	 * Created in refrescar and then used by PostsRequestListener for its message, dismissal or
	 * handoff to LoadCompleted.
	 */
	private ProgressDialog pDialog;
	private AsyncFacebookRunner mAsyncRunner;

	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	private String AccessToken = "";
	/**
	 * Field initializers run after super(interactor) returns, so these read whatever Feed's
	 * constructor left in _interactor.
	 */
	private String FeedUrl = _interactor.getFeedUrl();
	private Bundle FeedParameters = _interactor.getFeedParameters();
	private String MaxStories =  _interactor.getStoriesLimit();

	public FacebookFeed(Interactor interactor) {
		super (interactor);
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		// mAsyncRunner must exist before this call, because loadFeed can reach refrescar, which
		// issues the request through it.
		loadFeed();
	}
	
	@Override
	public String getSource() {
		return SourceName;
	}

	@Override
	public void ProcessStory(MuralItem muro) {
		// Only photo stories with a non-empty object ID are touched: the object is fetched through
		// the interactor's Facebook and its "source" field becomes the picture. On a URL, IO or
		// JSON failure the error is only logged and the old picture stays.
		if (muro.getType().contentEquals("photo")) {
		if (!muro.getObjectID().contentEquals("")) {
			L.d("NO PHOTO");

			try {
				L.d("NO PHOTO->"+muro.getPicture());
				String jsonFotoFb = this._interactor.getFacebook().request(muro.getObjectID());
							
				JSONObject jsonPhoto = new JSONObject(jsonFotoFb);
				muro.setPicture(JSONUtil.getString(jsonPhoto, "source"));
				L.d("PHOTO->"+muro.getPicture());
			} catch (MalformedURLException e) {
				L.d(e.getStackTrace());
			} catch (IOException e) {
				L.d(e.getStackTrace());
			} catch (JSONException e) {
				L.d(e.getStackTrace());
			}

		}
		}
	}

	public Facebook getFacebook() {
		return facebook;
	}

	private void loadFeed() {

		// Without a stored token or expiry the defaults (null and 0) are skipped below, so the
		// session is invalid and the dialog is shown.
		String access_token = PrefHandler.getPreferencesString("access_token", null);
		long expires = PrefHandler.getPreferencesLong("access_expires",0);
		String access_perms = PrefHandler.getPreferencesString("access_perms",null);
		Boolean mudou_perms = false;

		// The flag ends up false only when the stored string matches the current list exactly. For
		// example, a stored "friends_photos,friends_videos" differs from the seven joined names,
		// so authorize runs again.
		if(access_perms!=null) { mudou_perms=true;
			if (access_perms.contentEquals(unsplit(PERMS,","))) {
				mudou_perms=false;
			}
		}
		else { mudou_perms=true; }
		if (access_token != null) { facebook.setAccessToken(access_token); }
		if (expires != 0) { facebook.setAccessExpires(expires);	}
		if (!facebook.isSessionValid() || mudou_perms) {
			facebook.authorize(_interactor.getActivity(), PERMS, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					// After the dialog succeeds, the token, joined permissions and expiry are
					// saved so the next loadFeed can skip the dialog while the session stays
					// valid.
					refrescar(facebook.getAccessToken());

					PrefHandler.setPreferencesString("access_token", facebook.getAccessToken());
					PrefHandler.setPreferencesString("access_perms", unsplit(PERMS,","));
					PrefHandler.setPreferencesLong("access_expires", facebook.getAccessExpires());
				}

				@Override
				public void onFacebookError(FacebookError error) {
					L.d("onFacebookError->"+error.toString());
					L.d(error.getStackTrace());
					// A Facebook error, a dialog error and a cancel all show the same alert, and
					// no feed request is made.
					ErrorMessage();
				}

				@Override
				public void onError(DialogError e) {
					L.d("onError->"+e.toString());
					L.d(e.getStackTrace());
					ErrorMessage();
				}

				@Override
				public void onCancel() {
					L.d("onCancel");
					ErrorMessage();
				}
			});

		} else {
			refrescar(access_token);
	    }
	 }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// authorize in loadFeed reports back through the activity result, so without this forward
		// its DialogListener never fires.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	private void refrescar(String access_token) {
		L.d("Vou refrescar");
		// The two true arguments make the dialog indeterminate and cancelable by the user.
		pDialog = ProgressDialog.show(_interactor.getActivity(), "",
				_interactor.getActivity().getString(R.string.loading_face), true, true);
		// The Bundle read from the interactor is replaced here, so the request carries only the
		// "limit" parameter.
		FeedParameters = new Bundle();
		FeedParameters.putString("limit", MaxStories);

		mAsyncRunner.request(FeedUrl, FeedParameters, new PostsRequestListener());
	}

	private class PostsRequestListener implements AsyncFacebookRunner.RequestListener {

		/**
		 * A returned empty string from setMural means success and the dialog passes to
		 * LoadCompleted; any other text means a parse failure and the dialog is dismissed. The
		 * message change is posted to the UI thread with runOnUiThread.
		 */
		public void onComplete(final String response, final Object state) {

			String strErro = setMural(response);
			L.d("Set Mural COMPLETO");

			_interactor.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pDialog.setMessage(_interactor.getActivity().getString(R.string.loading_face_completed));
					}
			});
			
			if  (!strErro.contentEquals(""))  {
				L.d("Erro a setar Mural");
				pDialog.dismiss();
			} else {
				_interactor.LoadCompleted(pDialog);
			}
		}

		/**
		 * These request failures are only logged, and no user message is shown from here.
		 */
		public void onFacebookError(FacebookError e, final Object state) {
			L.d("onFacebookError->"+e.toString());
			L.d(e.getStackTrace());
		}

		public void onIOException(IOException e, Object state) {
			L.d("onIOException->"+e.toString());
			L.d(e.getStackTrace());
		}

		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			L.d("onFileNotFoundException->"+e.toString());
			L.d(e.getStackTrace());
		}

		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			L.d("onMalformedURLException->"+e.toString());
			L.d(e.getStackTrace());
		}
	}


/**
 * Parses the "data" array and returns "" on success or an error text when the top object or any
 * element cannot be read. Items added before a failing element stay in the mural. Elements whose
 * type validType rejects are skipped silently.
 */
private String setMural(String response) {
	
	String strError = "";
	JSONArray arraystories=null;
	JSONObject json_arraystories;
	try {
		json_arraystories = new JSONObject(response);
		arraystories=json_arraystories.getJSONArray("data");
	} catch (JSONException e) {
		L.d("Erro criar JSON Object");
		L.d(e);
		return("Erro criar JSON Object");
	}
	
	L.d("Encontrou " + Integer.toString(arraystories.length())); 
	
	for (int i = 0; i <arraystories.length(); i++) {
		JSONObject posta=null;
		
		try {
			posta=arraystories.getJSONObject(i);
		} catch (JSONException e) {
			L.d("Erro criar JSON Object");
			L.d(e);
			return("Erro ir buscar JSON Object");
		}

		if (validType(posta)) {
			
			JSONObject From = null;

			try {
					From = posta.getJSONObject("from");
			} catch (JSONException e) {
					e.printStackTrace();
			}

			String userName = JSONUtil.getString(From,"name");
		
			L.d(Integer.toString(i) + " -> " + userName);
			
			MuralItem muralItem = new MuralItem(
					JSONUtil.getString(posta,"id"),
					JSONUtil.getString(From, "name"), 
					JSONUtil.getString(From, "id"),
					JSONUtil.getString(posta,"name"), 
					JSONUtil.getString(posta,"message"), 
					JSONUtil.getString(posta,"link"), 
					decodeImageUrl(JSONUtil.getString(posta,"picture")), 
					JSONUtil.getString(posta,"type"));
			
			muralItem.setObjectID(JSONUtil.getString(posta,"object_id"));

			// Photo stories with an object ID, other than shared stories, get their picture
			// rebuilt from the configured graph base, the object ID, "/picture" and the current
			// access token. This replaces the decoded "picture" value.
			if (muralItem.getObjectID() != null) { if (!muralItem.getObjectID().equals("")) {	
				if (muralItem.getType().equals("photo")) {
					if (!JSONUtil.getString(posta,"status_type").equals("shared_story")) {
						muralItem.setPicture(PrefHandler.getSettingsString("facebook_graph_url", "https://graph.facebook.com/")+ muralItem.getObjectID()+ "/picture?access_token="+ facebook.getAccessToken());
					}
				}}}

			// RECOLHER LINKS

			try {
				// Only actions named exactly "Like" or "Comment" set the like and comment URLs. A
				// bad single action is skipped, and a failure over the whole block is logged while
				// the item is still kept.
				JSONArray tmpActions = JSONUtil.getArray(posta,"actions");
				for (int j = 0; j < tmpActions.length(); j++) {
					try {
						JSONObject action = tmpActions.getJSONObject(j);

						L.d("Name " + JSONUtil.getString(action,"name"));
						L.d("Link " + JSONUtil.getString(action,"link"));

						if (JSONUtil.getString(action,"name").contentEquals("Like")) {
							muralItem.setLikeURL(JSONUtil.getString(action,"link"));
						}
						if (JSONUtil.getString(action,"name").contentEquals("Comment")) {
							muralItem.setCommentURL(JSONUtil.getString(action,"link"));
						}

					} catch (JSONException e) {	}
				}
			} catch (Exception e) {
				L.d(e);
			}
			
			// Each item passes the mural's own ValidMural check before it is added.
			if (_interactor.getMural().ValidMural(muralItem)) {
				_interactor.getMural().add(muralItem);
			}
		}
	}

	return(strError);
}



	/***
	 * Build a string from an array, with the splitter string between each of the
	 * array's items.
	 */
	public static String unsplit(String[] parts, String splitter) {
		// A null array gives null. Each part, with nulls counted as empty, is followed by the
		// splitter, and the last splitter is cut off: {"a", null, "c"} with "," gives "a,,c".
		int b;
		int e;
		if (parts != null) {
			b = 0;
			e = parts.length;
		} else {
			return null;
		}

		int i;
		StringBuilder buf = new StringBuilder();
		for (i = b; i < b + e; i++) {
			if (parts[i] != null) {
				buf.append(parts[i]);
			}
			buf.append(splitter);
		}

		buf.setLength(buf.length() - splitter.length());

		return buf.toString();
	}

	
	/**
	 * Only "link", "photo", "video" and "status" are accepted.
	 */
	private Boolean validType(JSONObject posta) {
		
		if (JSONUtil.getString(posta,"type").contentEquals("link")) { return (true);  }
		if (JSONUtil.getString(posta,"type").contentEquals("photo")) { return (true);}
		if (JSONUtil.getString(posta,"type").contentEquals("video")) { return (true); }
		if (JSONUtil.getString(posta,"type").contentEquals("status")) { return (true); }

		return (false);
	}

	
	/**
	 * Full screen, open link and like appear in all three lists, while image and video lists add
	 * open image or play. The profile item is added only when the interactor is not a sub-page
	 * viewer.
	 */
	@Override
	public void InitPopupMenu() {
		
		SatelliteMenuItem ic_FS = new SatelliteMenuItem(ID_FULLSCREEN,R.drawable.popup_full_screen);
		SatelliteMenuItem ic_OL = new SatelliteMenuItem(ID_OPENLINK,R.drawable.popup_link);
		SatelliteMenuItem ic_OI = new SatelliteMenuItem(ID_OPENIMAGE,R.drawable.popup_maximize);
		SatelliteMenuItem ic_PV = new SatelliteMenuItem(ID_OPENVIDEO,R.drawable.popup_play);
		SatelliteMenuItem ic_LC = new SatelliteMenuItem(ID_FACEBOOK_LIKE,R.drawable.popup_like);
		SatelliteMenuItem ic_GD = new SatelliteMenuItem(ID_FACEBOOK_OPENPROFILE,R.drawable.popup_profile);
		
		_mActionLink = new ArrayList<SatelliteMenuItem>();
		_mActionImage = new ArrayList<SatelliteMenuItem>();
		_mActionVideo = new ArrayList<SatelliteMenuItem>();

		_mActionLink.add(ic_FS);  
		_mActionLink.add(ic_OL);
		_mActionLink.add(ic_LC); 
		if (!_interactor.isSubPageViewer()) {_mActionLink.add(ic_GD); }

		_mActionImage.add(ic_FS);
		_mActionImage.add(ic_OI);
		_mActionImage.add(ic_OL);
		_mActionImage.add(ic_LC); 
		if (!_interactor.isSubPageViewer()) {_mActionImage.add(ic_GD);}
		
		_mActionVideo.add(ic_FS);
		_mActionVideo.add(ic_PV);
		_mActionVideo.add(ic_OL);
		_mActionVideo.add(ic_LC); 
		if (!_interactor.isSubPageViewer()) {_mActionVideo.add(ic_GD);}

	}

	
	
	/**
	 * The story goes through the base class check first. A link with an image uses the image
	 * actions, a link without one or a status uses link actions, and video and photo use their own
	 * lists. Other types show no menu but still return true.
	 */
	@Override
	public Boolean setClick(MuralItem muralItem, int X, int Y, PageCurlView pageCurlView) {

		if(! super.setClick(muralItem, X, Y, pageCurlView)) {
			return (false);
		}
		
		// Define Action Items conforme MuralItem
		if (muralItem.getType().contentEquals("link")) {

			if (muralItem.hasImage()) {
				showSatelliteMenu(_mActionImage);
			}
			else {showSatelliteMenu(_mActionLink); }
		} 

		else if (muralItem.getType().contentEquals("status")) { showSatelliteMenu(_mActionLink); } 

		else if (muralItem.getType().contentEquals("video")) { showSatelliteMenu(_mActionVideo); }

		else if (muralItem.getType().contentEquals("photo")) { showSatelliteMenu(_mActionImage); }

		return(true);

	}
	

	private void ErrorMessage() {
		// Create dialog builder
		AlertDialog.Builder dialogError = new AlertDialog.Builder(
				_interactor.getActivity());
		// Set title
		dialogError.setTitle(_interactor.getActivity().getString(R.string.facebook_error_tittle));
		// Set the dialog icon
		dialogError.setIcon(R.drawable.ic_launcher);
		// Set dialog message
		dialogError.setMessage(_interactor.getActivity().getString(R.string.facebook_error_message));


		// With a null listener, the OK button only closes the dialog.
		dialogError.setPositiveButton("OK", null);

		// Create the dialog
		AlertDialog alertDialog = dialogError.create();
		// Show the dialog
		alertDialog.show();
	}

	
	
	/**
	 * Gives the picture URL in fuller form. Direct images swap size suffixes, so "x_s.jpg" becomes
	 * "x_n.jpg". Proxied safe_image addresses keep only the embedded target after "&url=", and
	 * YouTube thumbnails switch "/default." to "/hqdefault.". Each replace changes every match in
	 * the string, not just the file suffix.
	 */
	private String decodeImageUrl(String imgUrl) {
		
		String picture = imgUrl;
		picture = WebUtils.URLdecode(picture);
		// Any "%3A" or "%2F" still present after URLdecode is turned into ":" and "/" by hand.
		picture = picture.replace("%3A", ":");
		picture = picture.replace("%2F", "/");
		
		L.d("Decode imgUrl --> "+ picture);
		
		// Corrigir qualidade da imagem para NORMAL
		
		 if (!picture.contains("safe_image.php")) {
			picture = picture.replace("_s.", "_n.");
				// Small Square => Normal
			picture = picture.replace("_t.", "_n.");
				// Small => Normal
			picture = picture.replace("_q.", "_n.");
				// Big Squere => Normal
		 } else {
			 // tratar endereço de imagem via safe_image
			 
			 if (picture.contains("&url=")) {
				  // Cuts from the first "&url=", and the next replace then strips every "&url=",
				  // so "...&url=X" becomes "X".
				  picture = picture.substring(picture.indexOf("&url="));
				  picture = picture.replace("&url=", "");
				 
			 }
			 if (picture.contains("ytimg.com") || picture.contains("youtube.com") ) {
				 picture = picture.replace("/default.", "/hqdefault.");
			 }
		 }
		
		return(picture);
		
	}
	



}
