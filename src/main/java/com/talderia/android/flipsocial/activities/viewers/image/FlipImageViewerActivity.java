/*
 * Shows one local image full screen in a zoomable view. The first image comes from the "link"
 * extra of the starting intent, and each later ShowImageEvent replaces it. LoadImage reads the
 * EXIF orientation and size, decodes the file (downsampled when large), rotates it upright and
 * hands it to the view, optionally casting it. The single _imageBitmap field is the only bitmap
 * this activity owns. Each load recycles the previous one, and onDestroy unregisters the listener
 * before recycling the last.
 */
package com.talderia.android.flipsocial.activities.viewers.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talderia.android.flipsocial.FlipApplication;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.events.Events;
import com.talderia.android.flipsocial.events.FlipSocialEvent;
import com.talderia.android.flipsocial.events.FlipSocialEventListener;
import com.talderia.android.flipsocial.events.image.ShowImageEvent;
import com.talderia.android.flipsocial.gui.fullscreen.TouchImageView;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.touch.GestureActivity;
import com.talderia.android.flipsocial.utils.ActivityUtils;
import com.talderia.android.flipsocial.utils.L;

import java.io.IOException;

public class FlipImageViewerActivity extends GestureActivity
{
	private TouchImageView _imageView;
	private TextView _loading;

	/**
	 * The bitmap now shown. It is recycled before each replacement and on destroy, so it must not
	 * be kept anywhere except the view.
	 */
	private Bitmap _imageBitmap;

	@Override
	protected void onDestroy()
	{
		// Unregistering before recycling stops a late event from starting another load once the
		// activity is going away.
		Events.Unregister(ShowImageEvent.class, _showImageEventListener);

		if (_imageBitmap != null && _imageBitmap.isRecycled() == false)
			_imageBitmap.recycle();

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_flip_image_viewer);

		ActivityUtils.StartActivity(this, ActivityList.FLIP_IMAGE_VIEWER);

		_imageView = (TouchImageView) findViewById(R.id.full_image_viewer);
		_loading = (TextView) findViewById(R.id.full_image_loading);

		Bundle extras = getIntent().getExtras();

		// Registered before the first load, so any event that arrives afterwards replaces the
		// image from the intent.
		Events.Register(ShowImageEvent.class, _showImageEventListener);

		// getString yields null when the "link" extra is absent, and LoadImage then only hides the
		// loading text.
		LoadImage(extras.getString("link"));

		_imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FlipSocialParameters.CastFullScreen) { }
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ActivityUtils.ActivityResult(this, requestCode);
    }

	private void LoadImage(String link)
	{
		if (link == null)
		{
			_loading.setVisibility(View.GONE);
		}
		else
		{			
			String path = link.replace("file://", "");
			
			_loading.setVisibility(View.VISIBLE);

			if (_imageBitmap != null && _imageBitmap.isRecycled() == false)
				_imageBitmap.recycle();
			
			try {
				ExifInterface exif = new ExifInterface(path);
				int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				// Width and length fall back to 1 when the tags are missing, so such images are
				// decoded at full size.
				int _W = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
				int _H = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
				
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inSampleSize = 1;
	        	// Images wider or taller than 2000 px decode at a quarter of each side, e.g.
	        	// 4000x3000 becomes 1000x750, a sixteenth of the pixels.
	        	if (_W > 2000 || _H > 2000)
	        		options.inSampleSize = 4;   
		        
	        	_imageBitmap = BitmapFactory.decodeFile(path,options);
	        	// Only the three rotation orientations are mapped; mirrored or unknown values
	        	// leave rotate at 0 and keep the bitmap as decoded.
	        	int rotate = 0;
	        	if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_90)
	        		rotate=90;
	        	if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_180)
	        		rotate=180;
	        	if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_270)
	        		rotate=270;
	        	
	            if(rotate != 0)
	            {	
	            	L.d("Rotating image "+rotate);	
		            // Getting width & height of the given image.
		            int w = _imageBitmap.getWidth();
		            int h = _imageBitmap.getHeight();
		             
		            // Setting pre rotate
		            Matrix mtx = new Matrix();
		            mtx.preRotate(rotate);
		             
		            // Rotating Bitmap
		            Bitmap rotated = Bitmap.createBitmap(_imageBitmap, 0, 0, w, h, mtx, true);
		            // The unrotated source is freed as soon as the rotated copy exists, so only
		            // one full bitmap stays referenced.
		            _imageBitmap.recycle();
		            _imageBitmap = rotated;
	            }
			} 
			catch (IOException e) {
				e.printStackTrace();
				// The previous bitmap is already recycled, so the view is cleared instead.
				_imageBitmap = null;
			}
			
			_imageView.setImageBitmap(_imageBitmap);
			
			// Casting reads the drawable back from the view, so it has to follow setImageBitmap.
			if(FlipSocialParameters.CastFullScreen)
				FlipApplication.getInstance().CastLocalFile(_imageView.getDrawable());
			
			_loading.setVisibility(View.GONE);
		}
	}

	private FlipSocialEventListener _showImageEventListener = new FlipSocialEventListener() {
		// Each ShowImageEvent reloads the view with the event's image link, on whatever thread
		// delivers the event.
		public void onFlipSocialEvent(FlipSocialEvent e, Boolean isAsyncCall)
		{
			ShowImageEvent se = (ShowImageEvent) e;
			L.d("Load image " + se.getImg());
			LoadImage(se.getImg());
		}
	};
}
