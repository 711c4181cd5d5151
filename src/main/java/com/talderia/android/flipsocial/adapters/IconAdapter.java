/*
 * Backs a list or grid of IconItem entries, inflating a normal or big item layout for each row.
 * Each row gets a label and a drawable placeholder, then a MediaStore micro thumbnail when the
 * entry has a media id, and an image fetched by ImageLoader when it has a URL. The entry whose id
 * matches the selected id gets a highlight background. Setters return the adapter so calls can be
 * chained. Of the list-changing methods, only setIconList notifies the view.
 */
package com.talderia.android.flipsocial.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.cache.ImageLoader;
import com.talderia.android.flipsocial.objects.IconItem;

import java.util.List;

public class IconAdapter extends BaseAdapter
{
    private Context _context;
    private List<IconItem> _iconList;
    private ImageLoader imageLoader;
    /**
     * The layout choice applies only when a row is first inflated; recycled rows keep the layout
     * they were made with, so set this before the list is shown.
     */
    private Boolean _bigItems = false;
    /**
     * Compared with each entry's id in getView to choose the highlight background.
     */
    private String _selectedId = "";

    public IconAdapter(Context ctx) {
        super();
        _context = ctx;
        imageLoader = new ImageLoader(ctx);
    }

    public IconAdapter(Context ctx, List<IconItem> iconList) {
        super();
        _context = ctx;
        _iconList = iconList;
        imageLoader = new ImageLoader(ctx);
    }

    public IconAdapter setBigItems(Boolean value)
    {
        _bigItems = value;
        return this;
    }

    public IconAdapter setSelectedItemId(String id)
    {
        _selectedId = id;
        return this;
    }

    public String getSelectedItemId()
    {
        return _selectedId;
    }

    public IconAdapter setIconList(List<IconItem> iconList)
    {
        _iconList = iconList;
        notifyDataSetChanged();
        return this;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do it for the new item to appear. It
     * needs a list already set by the second constructor or setIconList.
     */
    public IconAdapter add(IconItem icon)
    {
        this._iconList.add(icon);
        return this;
    }

    public List<IconItem> getIconList() {
        return _iconList;
    }

    @Override
    public int getCount() {
        // A missing list counts as empty, so the adapter can be attached before setIconList is
        // called.
        return (_iconList == null) ? 0 : _iconList.size();
    }

    @Override
    public Object getItem(int position) {
        return _iconList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final IconItem entry = _iconList.get(position);
        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
        {
            if (_bigItems)
                convertView = inflater.inflate(R.layout.layout_flip_item_big,null);
            else
                convertView = inflater.inflate(R.layout.layout_flip_item,null);
        }
        final ImageView image = ((ImageView)convertView.findViewById(R.id.flip_item_icon));

        ((TextView)convertView.findViewById(R.id.flip_item_name)).setText(entry.getLabel());
        // The drawable resource acts as a placeholder until a thumbnail or URL image replaces it.
        image.setImageResource(entry.getDrawableId());
        // Marks the view as this entry's, so a thumbnail posted for an earlier entry is dropped.
        image.setTag(entry);

        if(entry.getMediaId()!=null)
        {
            // The context has to be an Activity for runOnUiThread; with any other Context this
            // cast throws for entries that have a media id.
            final Activity activity = (Activity)_context;
            new Thread(new Runnable() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                       public void run() {
                            Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(_context.getContentResolver(), entry.getMediaId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                            if (image.getTag() == entry) image.setImageBitmap(bmp);
                        }
                    });
                }
            }).start();

        }

        // An empty URL skips the loader, leaving the placeholder or thumbnail in place.
        if(!entry.getImageUrl().contentEquals("")&&imageLoader!=null) {
            imageLoader.DisplayImage(entry.getImageUrl(), image);
        }

        // The else branch clears the background, so a recycled row does not keep a highlight from
        // the entry it showed before.
        if(_selectedId.equals(entry.getId()))
            convertView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.drawable_item_selected));
        else
            convertView.setBackgroundDrawable(null);

        // Tags the row with its entry so click handlers can read the item back from the view.
        convertView.setTag(entry);
        return convertView;
    }
}
