/*
 * Feeds the list view from the feed database, with one row per stored feed plus a final row for
 * adding a feed. Each getItem or getView call fetches its row by position through the database
 * helper this adapter opens. The activity reaches that same helper through getDbAdapter and closes
 * it. Feed images load through ImageLoader.
 */
package com.talderia.android.flipsocial.activities.rss;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.cache.ImageLoader;

public class RSSListAdapter extends BaseAdapter {
    private Activity activity;
    private RSSDbAdapter mDbAdapter;
    /**
     * The field is static, so every instance shares it, and each constructor replaces it with its
     * own activity's inflater.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;     
    public RSSListAdapter(Activity a) {
        activity = a;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
	    mDbAdapter = new RSSDbAdapter(activity.getApplicationContext());
        // Opens the database at once, and it stays open until the owning activity closes it.
        mDbAdapter.open();
    }
    // one extra row for the "add feed" entry
    @Override
    public int getCount() {
        // With 2 feeds this gives 3 rows: positions 0 and 1 are feeds and position 2 is the add
        // row.
        return mDbAdapter==null ? 1 : mDbAdapter.getCount()+1;
    }
    public RSSDbAdapter getDbAdapter(){
    	return mDbAdapter;
    }
    @Override
    public Cursor getItem(int position) {
    	// Returns null for the add row. Any other cursor is open and must be closed by the caller.
    	return (position == mDbAdapter.getCount()) ? null : mDbAdapter.fetchFeedRow(position);
    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, which is why context-menu ids in the activity are positions too.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused, and every field is refilled below, so no old title or image is
        // left behind.
        if(convertView==null)vi = inflater.inflate(R.layout.layout_rss_feeds_row, null);
        TextView text=(TextView)vi.findViewById(R.id.rss_feeds_row_title);
        ImageView image=(ImageView)vi.findViewById(R.id.rss_feeds_row_image);
        if (position == mDbAdapter.getCount()){
        	text.setText(R.string.rss_feeds_insert);
        	image.setImageResource(R.drawable.ic_add);
        }else {
        	// Each feed row runs a fresh query, and the cursor is closed once the title and image
        	// URL have been read.
        	Cursor mCursor = mDbAdapter.fetchFeedRow(position);
            if (mCursor == null) {
	            vi = null;
            }else{
        	   text.setText(mCursor.getString(1));
        	   imageLoader.DisplayImage(mCursor.getString(2), image);
        	   mCursor.close();
            }
        }
        return vi;
    }
}
