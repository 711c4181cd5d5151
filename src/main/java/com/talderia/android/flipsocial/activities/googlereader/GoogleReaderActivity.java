/*
 * Offers two fixed options and a grid of the user's Google Reader subscriptions, opening any
 * tapped feed in FlipPageViewerActivity. Both grids share the gesture listener and this click
 * handler, and each entry's id decides what a tap does. RefreshList fetches subscriptions on a
 * worker thread and, when GoogleReaderAuth reports no login, shows GoogleReaderLoginDialog; that
 * dialog's callbacks either store the credentials and refresh again or close the activity. The
 * subscription list and its adapter are only changed on the UI thread.
 */
package com.talderia.android.flipsocial.activities.googlereader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.activities.googlereader.GoogleReaderLoginDialog.GoogleReaderLoginListener;
import com.talderia.android.flipsocial.adapters.IconAdapter;
import com.talderia.android.flipsocial.feeds.googlereader.GoogleReaderAuth;
import com.talderia.android.flipsocial.feeds.googlereader.GoogleReaderFeed;
import com.talderia.android.flipsocial.feeds.googlereader.GoogleReaderReader;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.objects.GoogleReaderFeedItem;
import com.talderia.android.flipsocial.objects.IconItem;
import com.talderia.android.flipsocial.touch.GestureActivity;
import com.talderia.android.flipsocial.utils.ActivityUtils;
import com.talderia.android.flipsocial.utils.L;
import com.talderia.android.flipsocial.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Shows the Google Reader options and the user's subscriptions,
 * asking for login when not authenticated.
 */
public class GoogleReaderActivity extends GestureActivity implements OnItemClickListener, GoogleReaderLoginListener {
	
	private List<IconItem> _optionsIconList = new ArrayList<IconItem>();
	/**
	 * Handed to _subscriptionAdapter at creation; RefreshList replaces its contents in place
	 * rather than assigning a new list, so the adapter keeps seeing the same object.
	 */
	private List<IconItem> _subscriptionIconList = new ArrayList<IconItem>();
	
	private IconAdapter _optionsAdapter;
	private IconAdapter _subscriptionAdapter;
	
	private Vibrator _v;
	
	private ProgressBar _pBar;
	private SharedPreferences _mPrefs;
	/**
	 * One reader instance is reused by every refresh, including those re-run after a login.
	 */
	private GoogleReaderReader _reader = new GoogleReaderReader();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
       
        // Load preferences
  		 _mPrefs =   PreferenceManager.getDefaultSharedPreferences(getBaseContext());
  		if( !FlipSocialParameters.ScreenOrientation ){
	  		if(_mPrefs.getBoolean("Landscape", false))
	  			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	  		else
	  			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
  		}
        
        setContentView(R.layout.layout_google_reader_activity);
        ActivityUtils.StartActivity(this,ActivityList.GOOGLE_READER_ACTIVITY);
        
        ////Set environment 
        _v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
       
	   	// Options grid
        GridView _optionsGrid = (GridView) findViewById(R.id.google_reader_options_grid);
        _optionsAdapter = new IconAdapter(this, _optionsIconList);
        _optionsGrid.setAdapter(_optionsAdapter);
        _optionsGrid.setOnTouchListener(getGestureListener());
        _optionsGrid.setOnItemClickListener(this);
        
        GridView _subscriptionGrid = (GridView) findViewById(R.id.google_reader_feed_grid);
        _subscriptionAdapter = new IconAdapter(this, _subscriptionIconList);
        _subscriptionGrid.setAdapter(_subscriptionAdapter);
        _subscriptionGrid.setOnTouchListener(getGestureListener());
        _subscriptionGrid.setOnItemClickListener(this);
        
        _pBar = (ProgressBar) findViewById(R.id.google_reader_progress);
        
        // RefreshList returns at once; the subscription grid stays empty, with the progress bar
        // shown, until its worker thread posts results.
        LoadOptions();
        RefreshList();
	}
	
	@Override 
	public Boolean onSwipeRight( ){
		finish();
		return super.onSwipeRight();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if( FlipSocialParameters.Vibration){
			_v.vibrate(100);
		}
		
		IconItem entry = (IconItem) view.getTag();
		
		// The "logout" option clears only the stored password, leaving the username for the login
		// dialog to prefill, and closes the screen.
		if( entry.getId().contentEquals("logout")){
			
			GoogleReaderAuth.setPassword("");
			finish();
			
		} else {
		
	        Intent intent = new Intent(this , FlipPageViewerActivity.class);
	        // Every other entry, the home option as well as a subscription, opens the viewer with
	        // its id as name and its data URL-encoded as feed; for the home option that data is
	        // empty, for a subscription it is the feed item's Id.
	        intent.putExtra("name", entry.getId());
	        intent.putExtra("descr", entry.getLabel());
	        intent.putExtra("feed", WebUtils.URLencode(entry.getData()));
	        intent.putExtra("type", GoogleReaderFeed.SourceName);
	        L.d("DATA->"+entry.getData());
	    	startActivityForResult(intent, ActivityList.FLIP_PAGE_VIEWER);
		}
	}
	
	private void Authenticate(){
		
		DialogFragment newFragment = new GoogleReaderLoginDialog();
		newFragment.show(getSupportFragmentManager(), "google_reader_login");
		
	}
	
	private void LoadOptions(){
		// Both fixed options carry empty data; only their ids matter, and "logout" must match the
		// check in onItemClick.
		IconItem iconItem = new IconItem("gaccountreader", getString(R.string.google_reader_home) , R.drawable.icon_google_reader, "");
	    _optionsIconList.add(iconItem);
	    
	    iconItem = new IconItem("logout", getString(R.string.google_reader_logout) , R.drawable.icon_logout, "");
	    _optionsIconList.add(iconItem);
	}
	
	/*
	 * Refresh the RSS feeds listed on the feed options grid
	 */
	private void RefreshList(){
		
		_pBar.setVisibility(View.VISIBLE);
		
		// The subscription fetch runs on a worker thread. The grid's list is replaced, the adapter
		// notified and the progress bar hidden back on the UI thread through runOnUiThread.
		new Thread(new Runnable() { public void run() {
	         
			// Without authentication the login dialog is requested instead of a fetch; submitting
			// it calls onDialogPositiveClick, which runs this method again.
			if( GoogleReaderAuth.isAuthenticated()){
				//Get rss list using google reader notation
				List<GoogleReaderFeedItem> _items = _reader.getSubscriptionsList();
				
				//Add them to the the grid view
				if( _items != null){
					
					// Icons are built on the worker thread in a separate list so the adapter's
					// list is never touched off the UI thread.
					final List<IconItem> _icons = new ArrayList<IconItem>();
					for( GoogleReaderFeedItem item : _items){
						
						// Sort id becomes the icon id, the title its label and the feed Id its
						// data, which onItemClick later encodes into the viewer's feed extra; the
						// whole feed item rides along as tag.
						IconItem iconItem = new IconItem(item.SortId ,item.Title , R.drawable.icon_rss_feed, item.Id);
    					iconItem.setImageUrl(item.favicon);
    					iconItem.setTag(item);
    					_icons.add(iconItem);
					}
					
					runOnUiThread(new Runnable() {
			  			public void run() {
				     
			  				// Clearing and refilling in place keeps the list the adapter was built
			  				// with; a null result skips this, leaving the previous subscriptions
			  				// shown.
			  				_subscriptionIconList.clear();
			  				_subscriptionIconList.addAll(_icons);
			  				_subscriptionAdapter.notifyDataSetChanged();
			  			}});
					}
				
				
			} else {
				//First must be authenticated
				Authenticate();
			}
			// Hidden on every path, whether the fetch succeeded, returned null or login was
			// requested.
			runOnUiThread(new Runnable() { public void run() { _pBar.setVisibility(View.GONE); }});
         }}).start();
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, String username, String password) {
		
		L.d("User name "+username);
		// Credentials are stored before RefreshList re-checks authentication; if that check still
		// fails, the dialog appears again.
		GoogleReaderAuth.setUsername(username);
		GoogleReaderAuth.setPassword(password);
		RefreshList();
		
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// The dialog's cancel button lands here after dismissing itself, and the activity closes.
		finish();
	}
	
}
