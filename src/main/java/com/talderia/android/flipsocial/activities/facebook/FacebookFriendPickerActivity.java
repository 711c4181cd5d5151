package com.talderia.android.flipsocial.activities.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.old.facebook.Facebook;
import com.talderia.android.flipsocial.FlipApplication;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.preferences.PrefHandler;
import com.talderia.android.flipsocial.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's friends (Graph "<user>/friends" with the stored access_token, else the open
 * session's). A tap picks one and finishes with RESULT_OK; with multiSelect taps mark several and
 * Done finishes. The choice is left in FlipApplication.setSelectedUsers. Back finishes with none
 * chosen.
 */
public class FacebookFriendPickerActivity extends FragmentActivity {
	private final List<GraphUser> _friends = new ArrayList<GraphUser>();
	private ListView _list;

	public static void populateParameters(Intent intent, String userId, boolean multiSelect, boolean showTitle) {
		intent.putExtra("userId", userId);
		intent.putExtra("multiSelect", multiSelect);
		intent.putExtra("showTitle", showTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_facebook_friend_picker);
		final boolean multi = getIntent().getBooleanExtra("multiSelect", false);
		findViewById(R.id.friend_picker_title).setVisibility(getIntent().getBooleanExtra("showTitle", true) ? View.VISIBLE : View.GONE);
		findViewById(R.id.friend_picker_done).setVisibility(multi ? View.VISIBLE : View.GONE);
		findViewById(R.id.friend_picker_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pick();
			}
		});
		_list = (ListView) findViewById(R.id.friend_picker_list);
		_list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!multi) {
					pick();
				}
			}
		});
		final String user = getIntent().getStringExtra("userId");
		new Thread() {
			public void run() {
				final List<String> names = new ArrayList<String>();
				try {
					Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
					String token = PrefHandler.getPreferencesString("access_token", null);
					facebook.setAccessToken(token != null ? token : Session.getActiveSession().getAccessToken());
					JSONArray data = new JSONObject(facebook.request((user == null ? "me" : user) + "/friends")).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						final JSONObject f = data.getJSONObject(i);
						_friends.add(new GraphUser() {
							public String getId() { return f.optString("id"); }
							public String getName() { return f.optString("name"); }
						});
						names.add(f.optString("name"));
					}
				} catch (Exception e) {
					L.d(e);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						_list.setAdapter(new ArrayAdapter<String>(FacebookFriendPickerActivity.this,
								multi ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice, names));
					}
				});
			}
		}.start();
	}

	private void pick() {
		List<GraphUser> chosen = new ArrayList<GraphUser>();
		for (int i = 0; i < _friends.size(); i++) {
			if (_list.isItemChecked(i)) {
				chosen.add(_friends.get(i));
			}
		}
		FlipApplication.getInstance().setSelectedUsers(chosen);
		setResult(RESULT_OK);
		finish();
	}
}
