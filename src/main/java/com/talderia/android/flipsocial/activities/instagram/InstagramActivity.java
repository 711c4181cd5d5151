/*
 * Shows a grid with two Instagram feeds, the user's home feed and the popular feed, and opens the
 * tapped one in FlipPageViewerActivity. onCreate fixes the orientation and wires the grid to the
 * shared gesture listener and this click handler before LoadOptions adds the two entries. Each
 * entry's data is the path that onItemClick forwards as the viewer's feed extra, and a right swipe
 * closes the screen.
 */
package com.talderia.android.flipsocial.activities.instagram;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.adapters.IconAdapter;
import com.talderia.android.flipsocial.feeds.instagram.InstagramFeed;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.objects.IconItem;
import com.talderia.android.flipsocial.touch.GestureActivity;
import com.talderia.android.flipsocial.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Lists the Instagram feeds (home and popular) that can be opened in the page viewer.
 */
public class InstagramActivity extends GestureActivity implements OnItemClickListener {
	
	private List<IconItem> _optionsIconList = new ArrayList<IconItem>();
	private IconAdapter _optionsAdapter;
	private Vibrator _v;
	/**
	 * Option ids shared by LoadOptions and onItemClick; a tapped entry is only acted on if its id
	 * equals one of these.
	 */
	private final String optionInstagram = "instagram";
	private final String optionInstagramPopular = "instagram_popular";
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
       
        // Load preferences
  		SharedPreferences _mPrefs =   PreferenceManager.getDefaultSharedPreferences(getBaseContext());
  		// Orientation is forced only when FlipSocialParameters.ScreenOrientation is false; an
  		// unset "Landscape" preference counts as false and gives sensor portrait.
  		if( !FlipSocialParameters.ScreenOrientation ){
	  		if(_mPrefs.getBoolean("Landscape", false))
	  			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	  		else
	  			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
  		}
        
        setContentView(R.layout.layout_single_grid);
        ActivityUtils.StartActivity(this,ActivityList.INSTAGRAM_ACTIVITY);
        
        ////Set environment 
        _v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
       
	   	// Options grid
        GridView _optionsGrid = (GridView) findViewById(R.id.main_grid);
        _optionsAdapter = new IconAdapter(this, _optionsIconList);
        _optionsGrid.setAdapter(_optionsAdapter);
        _optionsGrid.setOnTouchListener(getGestureListener());
        _optionsGrid.setOnItemClickListener(this);
        LoadOptions();
	}
	
	@Override 
	public Boolean onSwipeRight( ){
		// Closes the screen before returning the base handler's result for the swipe.
		finish();
		return super.onSwipeRight();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if( FlipSocialParameters.Vibration){
			_v.vibrate(100);
		}
		
		// The IconItem comes from the clicked view's tag; ids other than the two options fall
		// through, so such a tap only vibrates.
		IconItem entry = (IconItem) view.getTag();
		if (entry.getId().contentEquals(optionInstagram) || entry.getId().contentEquals(optionInstagramPopular)) {
	        Intent intent = new Intent(this , FlipPageViewerActivity.class);
	        // Name and type are the Instagram source name for both options; only descr and feed
	        // differ, e.g. the popular entry sends its label and "/media/popular".
	        intent.putExtra("name", InstagramFeed.SourceName);
	        intent.putExtra("descr", entry.getLabel());
	        intent.putExtra("feed", entry.getData());
	        intent.putExtra("type", InstagramFeed.SourceName);
	        
	    	startActivityForResult(intent, ActivityList.FLIP_PAGE_VIEWER);
		}
	}
	
	private void LoadOptions(){
		
		// Entries appear in insertion order: home first, then popular.
		IconItem iconItem = new IconItem(optionInstagram, getString(R.string.instagram_home) , R.drawable.icon_home, "/users/self/feed");
	    _optionsIconList.add(iconItem);
	    iconItem = new IconItem(optionInstagramPopular, getString(R.string.instagram_feed_popular) , R.drawable.icon_instagram, "/media/popular");
	    _optionsIconList.add(iconItem);
	}

}
