/*
 * Shows the device's images from one MediaStore bucket as a feed. The constructor that takes an
 * Interactor creates a GalleryReader and starts loadFeed. loadFeed queries the bucket named by the
 * feed URL on a background thread and adds one MuralItem per image, holding its MediaStore id and
 * file path. ProcessStory later turns each item into a bitmap: it decodes the image at reduced
 * size through the content resolver, then rotates it to match its EXIF orientation. A click opens
 * the picture's path in FlipImageViewerActivity.
 */
package com.talderia.android.flipsocial.feeds.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.viewers.image.FlipImageViewerActivity;
import com.talderia.android.flipsocial.feeds.Feed;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.utils.L;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;

public class GalleryFeed extends Feed {
	public static String SourceName = "Gallery";
	private GalleryReader _galleryReader;
	private ProgressDialog pDialog;
	private Activity _activity;
	private Interactor _interactor;

	/**
	 * Only records the activity; no GalleryReader is made and no load is started.
	 */
	public GalleryFeed(Activity activity) {
		super(activity);
		_activity = activity;
	}

	public GalleryFeed(Interactor interactor) {
		super(interactor);
		_interactor = interactor;
		_activity = _interactor.getActivity();
		_galleryReader = new GalleryReader(interactor);
		loadFeed();
	}

	@Override
	public Boolean UseImageCache() {
      return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // dont do anything
	}

	@Override
	public Boolean setClick(MuralItem muralItem, int X, int Y,
			PageCurlView pView) {
		// Items without a picture path open no viewer, yet the click still counts as handled
		// because true is returned.
		if (muralItem != null && muralItem.getPicture() != null) {
			Intent intent = new Intent(_interactor.getActivity(),
					FlipImageViewerActivity.class);
			// The viewer receives the file path from MediaStore's data column, not a content URI.
			intent.putExtra("link", muralItem.getPicture());
			intent.putExtra("type", "Image");
			_interactor.getActivity().startActivityForResult(intent, ActivityList.FLIP_IMAGE_VIEWER);
		}
		return true;
	}

	@Override
	public void InitPopupMenu() {
		// Do nothing
	}

	@Override
	public String getSource() {
		return GalleryFeed.SourceName;
	}

	@Override
	public void ProcessStory(MuralItem muro) {
		// Builds the content URI from the stored MediaStore id, e.g. id 42 gives the external
		// images URI with /42 appended.
		Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, muro.getGalleryId());

		L.d("Load file " + imageUri.getPath());

		Bitmap bm = null;
		AssetFileDescriptor fileDescriptor = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of each dimension, so a 4000x3000 photo becomes a 1000x750 bitmap,
        // one sixteenth of the pixels.
        options.inSampleSize = 4;

		try {
			// A missing file or a null descriptor leaves the item's bitmap untouched and returns
			// early.
			fileDescriptor = _interactor.getActivity().getContentResolver().openAssetFileDescriptor(imageUri, "r");
			if (fileDescriptor == null) {
				return;				
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return;
		}

		try {
			if (fileDescriptor.getFileDescriptor() != null) {
				bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options );

				// The descriptor is closed right after decoding; the EXIF tags are read separately
				// from the file path.
				fileDescriptor.close();
				
				// Verifica tag de orientacao
				int orientation = 0;
				// Reads orientation from the path in the item's picture field, so that path has to
				// be readable as a file; an IOException here falls to the catch, which keeps the
				// unrotated bitmap.
				ExifInterface exif = new ExifInterface(muro.getPicture());
				int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				// Only the three plain rotations are handled; mirrored or unknown values leave
				// orientation at zero and the bitmap is kept as decoded.
				if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) 
				{
				  orientation = 90;
				} 
				else  if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) 
				{
				  orientation = 180;
				} 
				else  if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) 
				{
				  orientation = 270;
				} 

				// A null bitmap from a failed decode is stored as is.
				if (orientation == 0 || bm == null)
				{
					muro.setBitmap(bm);
				}
				else
				{
					L.d("Rotating image " + orientation);
					int w = bm.getWidth();
					int h = bm.getHeight();

					Matrix mtx = new Matrix();
					mtx.preRotate(orientation);
					// Rotating by 90 or 270 swaps the dimensions, e.g. 1000x750 becomes 750x1000;
					// filtering is on for smoother output.
					Bitmap rotatedBMP = Bitmap.createBitmap(bm, 0, 0, w, h, mtx, true);
					// The unrotated source is freed at once because only the rotated copy is
					// stored on the item.
					bm.recycle();
					muro.setBitmap(rotatedBMP);
				}
			}
		} catch (IOException e) {
			// Without readable EXIF data the picture is shown as decoded.
			muro.setBitmap(bm);
			e.printStackTrace();
		}

	}

	private void loadFeed() {
		// The dialog is indeterminate and cancelable, and it is shown on the calling thread before
		// the worker starts.
		pDialog = ProgressDialog.show(_activity, "",
				_activity.getString(R.string.loading_gallery), true,
				true);
		new Thread(new Runnable() {
			public void run() {
				// The feed URL is used as the bucket display name that selects the images.
				LinkedHashMap<Long, String> imageList = _galleryReader
						.getGalleryList(_interactor.getFeedUrl());
				for (Long id : imageList.keySet()) {
					MuralItem muro = new MuralItem();
					muro.setType("gallery");
					muro.setGalleryId(id);
					muro.setPicture(imageList.get(id));
					// Items are added to the mural from the worker thread, in the date-taken order
					// the reader returns.
					_interactor.getMural().add(muro);
				}
				// Only the message change is posted to the UI thread; LoadCompleted is then called
				// directly from the worker with the same dialog.
				_interactor.runOnUiThread(new Runnable() {
					public void run() {
						pDialog.setMessage(_activity
								.getString(R.string.loading_gallery_completed));
					}
				});
				_interactor.LoadCompleted(pDialog);
			}
		}).start();
	}

	@Override
	public String getImageCache(MuralItem item) {
		// The file path doubles as the cache key for each item.
		return item.getPicture();
	}

}
