/*
 * Shows a grid of Facebook entries (home feed, own profile feed and friends) after making sure a
 * Facebook session is open. Tapping home or profile opens FlipPageViewerActivity with the entry's
 * Graph path as the feed. Tapping friends clears the app-wide selected-user collection and opens
 * FacebookFriendPickerActivity. The picker's choice is read back from FlipApplication in
 * onActivityResult according to the request code, and the first chosen friend's feed is then
 * opened in the viewer. Other request codes are forwarded to the active Session, and swiping right
 * closes the screen.
 */
package com.talderia.android.flipsocial.activities.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.talderia.android.flipsocial.FlipApplication;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.adapters.IconAdapter;
import com.talderia.android.flipsocial.feeds.facebook.FacebookFeed;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.objects.IconItem;
import com.talderia.android.flipsocial.preferences.PrefHandler;
import com.talderia.android.flipsocial.touch.GestureActivity;
import com.talderia.android.flipsocial.utils.ActivityUtils;
import com.talderia.android.flipsocial.utils.L;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("ucd")
public class FacebookActivity extends GestureActivity implements AdapterView.OnItemClickListener {
	/**
	 * Private request codes for the picker in single and multi mode. onActivityResult checks these
	 * before forwarding to the session, so an ActivityList code of 1 or 2 would land in the friend
	 * handlers.
	 */
	private static final int PICK_FRIEND_ACTIVITY = 1;
	private static final int PICK_FRIENDS_ACTIVITY = 2;

	IconAdapter _mainAdapter;
	List<IconItem> _mainIconList;
	GridView _mainGrid;
	private SharedPreferences _mPrefs;
	private Button pickFriendsButton;
	private TextView resultsTextView;

	/**
	 * Ids of the grid entries; onItemClick only tests for Friends.
	 */
	private final static String IconFacebookHome = "Home";
	private final static String IconFacebookProfile = "Profile";
	private final static String IconFacebookFriends = "Friends";
	private final static String IconFacebookPlaces = "Places";

	private Vibrator v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!FlipSocialParameters.ScreenOrientation) {
			if (PrefHandler.getPreferencesBoolean("Landscape", false)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		setContentView(R.layout.layout_single_grid);
		ActivityUtils.StartActivity(this, ActivityList.FACEBOOK_ACTIVITY);


		// Opens a session when there is none or it is closed; true allows the login UI, and no
		// callback is given.
		if (Session.getActiveSession() == null || Session.getActiveSession().isClosed()) {
			Session.openActiveSession(this, true, null);
		}
		_mainGrid = (GridView) findViewById(R.id.main_grid);

		_mainIconList = new ArrayList<IconItem>();
		loadIconList();

		_mainAdapter = new IconAdapter(this, _mainIconList);
		_mainGrid.setAdapter(_mainAdapter);
		_mainGrid.setOnItemClickListener(this);

		// Sends touches on the grid to the gesture listener, so a swipe over the grid reaches
		// onSwipeRight.
		_mainGrid.setOnTouchListener(getGestureListener());

		v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ActivityUtils sees every request code before the switch below.
		ActivityUtils.ActivityResult(this, requestCode);
		switch (requestCode) {
			case PICK_FRIEND_ACTIVITY:
				displaySelectedFriend(resultCode);
				break;
			case PICK_FRIENDS_ACTIVITY:
				displaySelectedFriends(resultCode);
				break;
			default:
				// The Facebook session must receive these results to complete its login flow.
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * resultCode is ignored, and the selection is read from the shared collection that
	 * onClickPickFriend clears before opening the picker. A null or empty selection opens nothing.
	 */
	private void displaySelectedFriend(int resultCode) {
		Collection<GraphUser> selection = FlipApplication.getInstance().getSelectedUsers();
		if (selection != null && selection.size() > 0) {
			// Only the first selected friend is shown
			GraphUser user = selection.iterator().next();
			L.d("FRIEND " + user.getId());

			Intent intent = new Intent(this, FlipPageViewerActivity.class);
			intent.putExtra("name", "");
			intent.putExtra("descr", "");
			// Example: user id 12345 gives the Graph path "/12345/feed".
			intent.putExtra("feed", "/"+user.getId()+"/feed");
			intent.putExtra("pagesFolder", "Pages/FacebookProfile");
			intent.putExtra("type", FacebookFeed.SourceName);
			startActivityForResult(intent, ActivityList.FLIP_PAGE_VIEWER);
		}
	}

	/**
	 * Example: friends Ann and Bob give "Ann, Bob"; a null or empty selection shows the
	 * placeholder.
	 */
	private void displaySelectedFriends(int resultCode) {
		String results = "";

		Collection<GraphUser> selection = FlipApplication.getInstance().getSelectedUsers();
		if (selection != null && selection.size() > 0) {
			ArrayList<String> names = new ArrayList<String>();
			for (GraphUser user : selection) {
				names.add(user.getName());
			}
			results = TextUtils.join(", ", names);
		} else {
			results = "<No friends selected>";
		}

		resultsTextView.setText(results);
	}

	/**
	 * Clears any earlier selection so that old picks are not read back. The third argument is true
	 * here and false in onClickPickFriend, matching the multi and single request codes.
	 */
	private void onClickPickFriends() {
		FlipApplication.getInstance().setSelectedUsers(null);
		Intent intent = new Intent(this, FacebookFriendPickerActivity.class);
		FacebookFriendPickerActivity.populateParameters(intent, null, true, true);
		startActivityForResult(intent, PICK_FRIENDS_ACTIVITY);
	}

	private void onClickPickFriend() {
		FlipApplication.getInstance().setSelectedUsers(null);
		Intent intent = new Intent(this, FacebookFriendPickerActivity.class);
		FacebookFriendPickerActivity.populateParameters(intent, null, false, true);
		startActivityForResult(intent, PICK_FRIEND_ACTIVITY);
	}

	@Override
	public Boolean onSwipeRight() {
		finish();
		return super.onSwipeRight();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (FlipSocialParameters.Vibration) {
			v.vibrate(100);
		}
		IconItem entry = (IconItem) view.getTag();
		// Only Friends is handled separately. For the other entries, "name" and "type" are both
		// FacebookFeed.SourceName and "feed" is the entry's Graph path.
		if (entry.getId().equals(IconFacebookFriends)) {
			onClickPickFriend();
		} else {
			Intent intent = new Intent(this, FlipPageViewerActivity.class);
			intent.putExtra("name", FacebookFeed.SourceName);
			intent.putExtra("descr", entry.getLabel());
			intent.putExtra("feed", entry.getData());
			intent.putExtra("type", FacebookFeed.SourceName);
			startActivityForResult(intent, ActivityList.FLIP_PAGE_VIEWER);
		}
	}

	/**
	 * One Bundle with limit "50" is passed to both feed entries. The Friends entry has no path or
	 * parameters.
	 */
	private void loadIconList() {
		Bundle params = new Bundle();
		params.putString("limit", "50");

		_mainIconList.add(new IconItem(IconFacebookHome, getString(R.string.facebook_home),
				R.drawable.icon_home, "me/home", params));
		_mainIconList.add(new IconItem(IconFacebookProfile, getString(R.string.facebook_profile),
				R.drawable.icon_user, "me/feed", params));
		_mainIconList.add(new IconItem(IconFacebookFriends, getString(R.string.facebook_friends),
				R.drawable.icon_friends));
	}
}
