/*
 * Shows a grid of four Twitter options and opens the flip page viewer for the one tapped. onCreate
 * applies the orientation preference, binds the grid to an icon adapter over _optionsIconList, and
 * then LoadOptions fills that list. A tap starts FlipPageViewerActivity with the item's label and
 * data, passing the Twitter source name as both name and type. A right swipe closes the screen.
 */
package com.talderia.android.flipsocial.activities.twitter;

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
import com.talderia.android.flipsocial.feeds.twitter.TwitterFeed;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.objects.IconItem;
import com.talderia.android.flipsocial.touch.GestureActivity;
import com.talderia.android.flipsocial.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class TwitterActivity extends GestureActivity  implements OnItemClickListener
{
	//
	// Hold the list options
	//
	private List<IconItem> _optionsIconList = new ArrayList<IconItem>();
	private IconAdapter _optionsAdapter;

	//
	// Hold the vibrator
	//
	private Vibrator _v;
	
	//
	// Hold options.
	//
	private final String optionTwitter = "twitter";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Reads the Landscape flag straight from the default shared preferences rather than
		// through PrefHandler as the theme screens do.
		final SharedPreferences _mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		if(FlipSocialParameters.ScreenOrientation==false)
		{
			if(_mPrefs.getBoolean("Landscape", false))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) ;
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) ;
		}		
		
		setContentView(R.layout.layout_single_grid);

		ActivityUtils.StartActivity(this, ActivityList.TWITTER_ACTIVITY);
		
		//
		// Load vibrator
		//
		_v=(Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		
		//
		// Load options list & grid
		//
		GridView _optionsGrid = (GridView) findViewById(R.id.main_grid);
		// Unlike the theme pickers, this adapter is given no selected id and no big-item setting.
		_optionsAdapter = new IconAdapter(this, _optionsIconList);
		_optionsGrid.setAdapter(_optionsAdapter);
		_optionsGrid.setOnTouchListener(getGestureListener());
		_optionsGrid.setOnItemClickListener(this);
		
		//
		// Load options
		//
		LoadOptions();
	}
	
	@Override
	public Boolean onSwipeRight() {
		// Finishes first and then returns whatever the GestureActivity handler returns.
		finish();
		return super.onSwipeRight();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if(FlipSocialParameters.Vibration)
			_v.vibrate(100);
		
		// The tapped item is read from the view's tag.
		final IconItem entry = (IconItem)view.getTag();

		// Twitter options
		if(entry.getId().contentEquals(optionTwitter))
		{
			// Only entries whose id equals optionTwitter open the viewer. Every entry built in
			// LoadOptions uses that id, so any tap reaches this branch.
			Intent intent = new Intent(TwitterActivity.this, FlipPageViewerActivity.class); 
			intent .putExtra("name", TwitterFeed.SourceName);
			intent .putExtra("descr", entry.getLabel());
			// Carries the entry's data string; tapping the images entry, for example, sends
			// "images". Together with descr, this is the only extra that differs between entries.
			intent .putExtra("feed", entry.getData());
			intent .putExtra("type", TwitterFeed.SourceName);
			// Started with the request code FLIP_PAGE_VIEWER so that a returned result can be
			// matched to this launch.
			startActivityForResult(intent, ActivityList.FLIP_PAGE_VIEWER);
		}
	}

	//
	// Load the twitter options
	//
	private void LoadOptions()
	{
		// All four entries share the id twitter and differ only in label, icon and the data string
		// sent as the feed extra. A different kind of option would need a new id and a matching
		// branch in onItemClick.
		IconItem iconItem = 
				new IconItem(optionTwitter, 
						getString(R.string.twitter_home), 
						R.drawable.icon_home, 
						"timeline");
		_optionsIconList.add(iconItem);
		
		iconItem = 
				new IconItem(optionTwitter, 
						getString(R.string.twitter_multimedia), 
						R.drawable.icon_multimedia, 
						"multimedia");
		_optionsIconList.add(iconItem);
		
		iconItem = 
				new IconItem(optionTwitter, 
						getString(R.string.twitter_images), 
						R.drawable.icon_photo, 
						"images");
		_optionsIconList.add(iconItem);
		
		iconItem = 
				new IconItem(optionTwitter, 
						getString(R.string.twitter_videos), 
						R.drawable.icon_video, 
						"videos");
		_optionsIconList.add(iconItem);
	}

}
