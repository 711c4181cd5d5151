/*
 * Lists device images through the MediaStore content provider, in two forms. The no-argument
 * getGalleryList returns one entry per bucket, mapping the bucket's display name to the id of a
 * single image in it. The one-argument form returns every image in a named bucket as id to file
 * path, in date-taken order; GalleryFeed uses it when loading. Both close their cursor, and both
 * return an empty map when the query yields no rows.
 */
package com.talderia.android.flipsocial.feeds.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.utils.L;

import java.util.LinkedHashMap;

public class GalleryReader {
	private Activity _activity;
	private Interactor _interactor;

	public GalleryReader(Activity activity) {
		_activity = activity;
	}

	/**
	 * Takes the activity from the interactor; only the activity is used for queries.
	 */
	public GalleryReader(Interactor interactor) {
		_interactor = interactor;
		_activity = _interactor.getActivity();
	}

	/**
	 * Buckets come out sorted by display name, and the LinkedHashMap keeps that order.
	 */
	public LinkedHashMap<String, Long> getGalleryList() {

		String[] projection = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATE_TAKEN };

		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String selection = "";
		String[] selectionArgs = null;
		String orderBy = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;

		Cursor cur = _activity.getContentResolver().query(images, projection,
				selection, selectionArgs, orderBy);
		LinkedHashMap<String, Long> galleryList = new LinkedHashMap<String, Long>();
		if (cur != null && cur.moveToFirst()) {
			String bucket;
			String date;
			Long id;
			L.d("ListingImages query count=" + cur.getCount());
			int bucketColumn = cur
					.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
			int dateColumn = cur
					.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
			int idColumn = cur
					.getColumnIndex(MediaStore.Images.ImageColumns._ID);

			// The first row seen for a bucket fixes its id and later rows are ignored, e.g. rows
			// Camera/5, Camera/9, Screenshots/2 give Camera=5 and Screenshots=2.
			do {
				bucket = cur.getString(bucketColumn);
				// The date is read only for logging.
				date = cur.getString(dateColumn);
				id = cur.getLong(idColumn);
				if (!galleryList.containsKey(bucket)) {
					galleryList.put(bucket, id);
				}
				L.d("ListingImages bucket=" + bucket + "  date_taken=" + date);
			} while (cur.moveToNext());
		}
		// The cursor is closed whether or not it had rows.
		if (cur != null) cur.close();
		return galleryList;
	}

	public LinkedHashMap<Long, String> getGalleryList(String bucket) {

		String[] projection = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.DATA };

		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
				+ " = ?"; 
		// The bucket name is passed as a bound argument rather than spliced into the SQL text.
		String[] selectionArgs = new String[] { String.valueOf(bucket) };
		// Sorted ascending by date taken; the map keeps insertion order, so iterating over it
		// follows that date order.
		String orderBy = MediaStore.Images.ImageColumns.DATE_TAKEN;

		Cursor cur = _activity.getContentResolver().query(images, projection,
				selection, selectionArgs, orderBy);
		LinkedHashMap<Long, String> imageList = new LinkedHashMap<Long, String>();
		if (cur != null && cur.moveToFirst()) {

			L.d("ListingImages query for bucket " + bucket + " count= " + cur.getCount());
			int bucketColumn = cur
					.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
			int dateColumn = cur
					.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
			int idColumn = cur
					.getColumnIndex(MediaStore.Images.ImageColumns._ID);
			int dataColumn = cur
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			
			do {
				String bucketName = cur.getString(bucketColumn);
				String date = cur.getString(dateColumn);
				
				Long id = cur.getLong(idColumn);
				String data = cur.getString(dataColumn);
				// Repeats the selection's test in Java, so only rows whose name equals the
				// argument exactly are kept.
				if (bucketName.equals(bucket))
				{
					// Maps the MediaStore id to the DATA column, the file path later used for EXIF
					// and the viewer.
					imageList.put(id, data);
					L.d("ListingImages bucket=" + bucketName + " id=" + id  + " date_taken=" + date);
				}
			} while (cur.moveToNext());
		}
		if (cur != null) cur.close();
		return imageList;
	}
	
}
