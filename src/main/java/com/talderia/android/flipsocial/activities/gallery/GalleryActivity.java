/*
 * Builds a grid with one big icon per device media bucket reported by GalleryReader, and opens the
 * tapped bucket in FlipPageViewerActivity. onCreate fixes the orientation, wires the grid to the
 * shared gesture listener and this click handler, then fills _optionsIconList through LoadOptions
 * before handing it to the adapter. onItemClick turns the tapped entry's bucket name into the
 * viewer's feed extra, and a right swipe closes the screen.
 */
package com.talderia.android.flipsocial.activities.gallery;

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
import com.talderia.android.flipsocial.feeds.gallery.GalleryFeed;
import com.talderia.android.flipsocial.feeds.gallery.GalleryReader;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.objects.IconItem;
import com.talderia.android.flipsocial.touch.GestureActivity;
import com.talderia.android.flipsocial.utils.ActivityUtils;
import com.talderia.android.flipsocial.utils.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/*
 * Lists the device galleries; selecting one opens it in the page viewer.
 */
public class GalleryActivity extends GestureActivity implements OnItemClickListener {
	
	private List<IconItem> _optionsIconList = new ArrayList<IconItem>();
	private IconAdapter _optionsAdapter;
	private Vibrator _v;
	/**
	 * Built with the activity itself during field initialisation, before onCreate runs;
	 * LoadOptions is its only user here.
	 */
	private GalleryReader _galleryReader = new GalleryReader(this);
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
       
        // Load preferences
  		SharedPreferences _mPrefs =   PreferenceManager.getDefaultSharedPreferences(getBaseContext());
  		// Orientation is forced only when FlipSocialParameters.ScreenOrientation is false; then
  		// the "Landscape" preference, false when unset, picks sensor landscape or sensor portrait.
  		if( !FlipSocialParameters.ScreenOrientation ){
	  		if(_mPrefs.getBoolean("Landscape", false))
	  			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	  		else
	  			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
  		}
        
        setContentView(R.layout.layout_single_grid);
        ActivityUtils.StartActivity(this,ActivityList.GALLERY_ACTIVITY);
        
        ////Set environment 
        _v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
       
	   	// Options grid
        GridView _optionsGrid = (GridView) findViewById(R.id.main_grid);
        _optionsAdapter = new IconAdapter(this, _optionsIconList);
        _optionsAdapter.setBigItems(true);
        _optionsGrid.setOnTouchListener(getGestureListener());
        _optionsGrid.setOnItemClickListener(this);
        // Filling the list before setAdapter means the grid's first layout already holds every
        // bucket, so no change notification is needed.
        LoadOptions();
        _optionsGrid.setAdapter(_optionsAdapter);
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
		
		// The entry comes from the clicked view's tag, not from position, so each cell's view must
		// carry its IconItem as tag or this cast fails.
		IconItem entry = (IconItem) view.getTag();
        Intent intent = new Intent(this , FlipPageViewerActivity.class);
        // Both name and type are the gallery source name; feed is the bucket name that LoadOptions
        // stored as the entry's data.
        intent.putExtra("name", GalleryFeed.SourceName);
        intent.putExtra("descr", entry.getLabel());
        intent.putExtra("feed", entry.getData());
        intent.putExtra("type", GalleryFeed.SourceName);
       
    	startActivityForResult(intent, ActivityList.FLIP_PAGE_VIEWER);
	}
	
	private void LoadOptions(){
		L.d("Uma vez");
		LinkedHashMap<String, Long> listGallery = _galleryReader.getGalleryList();
		
		// LinkedHashMap keeps insertion order, so buckets appear in the order the reader returned
		// them; an empty map leaves the grid empty.
		Iterator<String> keys = listGallery.keySet().iterator();
	    while (keys.hasNext()) {
	        String bucketName = keys.next();
	        // The bucket name serves as id, label and data, and its map value becomes the media
	        // id; for example an entry "Camera" mapped to 12 yields an icon labelled "Camera" with
	        // media id 12.
	        IconItem iconItem = new IconItem(bucketName, bucketName , R.drawable.icon_multimedia, bucketName);
	        iconItem.setMediaId(listGallery.get(bucketName));
	        _optionsIconList.add(iconItem);
	    }
	    
	}

}
