/*
 * Shows the stored RSS feeds as a list whose last row adds a new feed, and sends taps and menu
 * choices to the feed editor or the page viewer. The list adapter opens and owns the database
 * helper. Every database call here goes through adapter.getDbAdapter() and passes a list position
 * rather than a database id. Editor results come back through onActivityResult, which inserts or
 * updates the feed and then tells the adapter to redraw. Deletion waits for a confirmation dialog,
 * and onDestroy closes the database.
 */
package com.talderia.android.flipsocial.activities.rss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.touch.GestureActivity;
import com.talderia.android.flipsocial.utils.ActivityUtils;

public class RSSActivity extends GestureActivity {
	private ListView list;
	private RSSListAdapter adapter;
	/**
	 * Menu item ids: MENU_ID_ADD belongs to the options menu, and the other two belong to the
	 * long-press context menu.
	 */
	private static final int MENU_ID_ADD = 0;
	private static final int MENU_ID_EDIT = 1;
	private static final int MENU_ID_DELETE = 2;
	/**
	 * Request codes for the editor. onActivityResult matches them again to choose between insert
	 * and update.
	 */
	private static final int RECORD_ADD = 0;
	private static final int RECORD_EDIT = 1;
	private SharedPreferences mPrefs;
	Vibrator v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Orientation is locked only when the app-wide flag is off. The saved Landscape preference
        // then picks landscape or portrait, and portrait is the default.
        if (!FlipSocialParameters.ScreenOrientation){
		   if(mPrefs.getBoolean("Landscape", false)){
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		   }else{
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		   }
        }
        setContentView(R.layout.layout_rss_feeds_list);
        ActivityUtils.StartActivity(this,ActivityList.RSS_ACTIVITY);
		v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		list = (ListView) findViewById(R.id.rss_activity);
		// The adapter opens the feed database in its constructor, so the database calls below are
		// valid from here until onDestroy.
		adapter = new RSSListAdapter(this);
        list.setAdapter(adapter);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				if(FlipSocialParameters.Vibration)v.vibrate(100);
				// the row after the last feed is the "add feed" entry
				if (pos == adapter.getDbAdapter().getCount()){
			        Intent intent = new Intent(RSSActivity.this, RSSActivityEdit.class);
			        intent.putExtra("type", "new");
		            startActivityForResult(intent, RECORD_ADD);
				}else{				
					// pos is a list position, not a database id, and fetchFeedRow returns null
					// when no row sits there. Cursor columns are _id, title, image, link, so the
					// title is sent as both name and descr and the link is sent as feed.
					Cursor mCursor = adapter.getDbAdapter().fetchFeedRow(pos);
		            if (mCursor != null) {
				        Intent intent = new Intent(RSSActivity.this, FlipPageViewerActivity.class);
				        intent.putExtra("name", mCursor.getString(1));
				        intent.putExtra("descr", mCursor.getString(1));
				        intent.putExtra("feed", mCursor.getString(3));
				        intent.putExtra("type", "rss");
				        // The cursor is closed once its strings have been copied into the intent.
				        mCursor.close();
			            startActivityForResult(intent, ActivityList.FLIP_PAGE_VIEWER);		            	
		            }
				}
            }
         });
		// Gestures on the list are handled by GestureActivity, which calls onSwipeRight.
		list.setOnTouchListener(getGestureListener());       
	}
	@Override
    public Boolean onSwipeRight(){
		finish();
        return super.onSwipeRight();
	}		
	@Override
	public void onDestroy() {
		// Closes the database before the adapter is detached, so the adapter must not be asked for
		// rows after this.
		adapter.getDbAdapter().close();
		list.setAdapter(null);
		super.onDestroy();
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_ID_ADD, 0, R.string.rss_feeds_insert)
				.setIcon(R.drawable.ic_menu_add);

		return result;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
		case MENU_ID_ADD:
			intent = new Intent(this, RSSActivityEdit.class);
	        intent.putExtra("type", "new");
			startActivityForResult(intent, RECORD_ADD);
			break;
		}

		return super.onOptionsItemSelected(item);
	}	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_ID_EDIT, 0, R.string.rss_feeds_edit).setIcon(
				R.drawable.ic_menu_edit);
		menu.add(0, MENU_ID_DELETE, 0, R.string.rss_feeds_delete).setIcon(
				R.drawable.ic_menu_delete);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The adapter's getItemId returns the position, so info.id is a list position here, as
		// fetchFeedRow and deleteRow expect. With three feeds, long-pressing the second row gives
		// 1.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case MENU_ID_EDIT:
			Cursor c = adapter.getDbAdapter().fetchFeedRow(info.id);
            if (c != null) {
		        Intent intent = new Intent(this, RSSActivityEdit.class);
		        intent.putExtra("type", "edit");
				// The editor sends _id back so that onActivityResult can update this exact row by
				// its database id.
				intent.putExtra("_id", c.getString(0));
				intent.putExtra("title", c.getString(1));
				intent.putExtra("image", c.getString(2));
				intent.putExtra("link", c.getString(3));
				c.close();
	            startActivityForResult(intent, RECORD_EDIT);
            }
			break;
		case MENU_ID_DELETE:
			deleteRecord(info.id);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ActivityUtils.ActivityResult(this,106);
		// Backing out of the editor or the viewer returns no intent, so nothing is written.
		if (intent == null) {
			return;
		}
        Bundle extras = intent.getExtras();
        // Only the editor's Save puts the OK extra in its result, so other results change nothing.
        if (extras.getString("OK")!=null){
	        String _id ="";
	        String _title = "";
	        String _link = "";
	        String _image = "";
		    switch(requestCode) {
		        case RECORD_ADD:
		        	_title = extras.getString("title");
		        	_link = extras.getString("link");
		        	_image = extras.getString("image");
		        	adapter.getDbAdapter().createFeed(_title,_image,_link);
		        	// Redraws the list so the new row appears and the add row moves down by one.
		        	adapter.notifyDataSetChanged();
		            break;
		        case RECORD_EDIT:
		        	_id = extras.getString("_id");
		        	_title = extras.getString("title");
		        	_link = extras.getString("link");
		        	_image = extras.getString("image");		        	
		        	// The editor sends _id as a string, and it is parsed back to the row's long
		        	// id.
		        	adapter.getDbAdapter().updateFeed(Long.parseLong(_id),_title,_image,_link);
		        	adapter.notifyDataSetChanged();
		            break;
        
		    }
        }		
    }
	private void deleteRecord(final long Row) {
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.delete)
		.setMessage(R.string.rss_feeds_delete_confirm)
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Row is the list position captured when the menu opened. deleteRow turns it into
				// a database id only when the user confirms.
				adapter.getDbAdapter().deleteRow(Row);
				adapter.notifyDataSetChanged();
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}
}
