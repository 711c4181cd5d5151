/*
 * A content provider that answers the app's media store queries from the files under the static
 * root, treating each subfolder as a bucket. query lists every file in sorted order, keeps only
 * one bucket when selection arguments are given, and fills each requested column. A row's _ID is
 * the file's 1-based position in that sorted list, and openFile turns an id back into the same
 * position. That means ids depend on the files present and their order at the time of each call.
 * Writes are accepted and ignored.
 */
package com.talderia.android.flipsocial.activities.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's media store in tests: the pictures in root's folders, each folder a bucket. */
public class PictureStore extends ContentProvider {
	/**
	 * Must be set before the first query; listFiles on a null root throws.
	 */
	public static File root;
	/** Whether the data column gives each picture's path as on a device, where the app may not read it. */
	public static boolean devicePaths;

	/**
	 * Buckets and files are both sorted because listFiles promises no order, and the ids in query
	 * and openFile depend on a stable order.
	 */
	static List<File> pictures() {
		List<File> all = new ArrayList<File>();
		File[] buckets = root.listFiles();
		Arrays.sort(buckets);
		for (File b : buckets) {
			File[] files = b.listFiles();
			Arrays.sort(files);
			all.addAll(Arrays.asList(files));
		}
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The cursor has exactly the requested columns, in the requested order.
		MatrixCursor c = new MatrixCursor(projection);
		List<File> all = pictures();
		for (int i = 0; i < all.size(); i++) {
			File f = all.get(i);
			String bucket = f.getParentFile().getName();
			// Only args[0] is compared with the folder name; the selection text itself is never
			// read.
			if (args != null && !args[0].equals(bucket))
				continue;
			Object[] row = new Object[projection.length];
			for (int j = 0; j < row.length; j++) {
				String col = projection[j];
				// _ID is the position plus one, DATA is a path, and any column not named here gets
				// the modified time. With Camera holding three files and Trip one, Trip's file has
				// id 4 even when the query is filtered to Trip.
				row[j] = col.equals(ImageColumns._ID) ? i + 1 : col.equals(ImageColumns.BUCKET_DISPLAY_NAME) ? bucket
						: col.equals(ImageColumns.DATA) ? (devicePaths ? "/storage/emulated/0/DCIM/" + bucket + "/" + f.getName() : f.getPath()) : f.lastModified();
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Reverses the id rule: for a uri ending in 4, parseId gives 4, and index 3 is the fourth
		// sorted file, opened read-only.
		return ParcelFileDescriptor.open(pictures().get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every uri is reported as a JPEG, whatever it names.
		return "image/jpeg";
	}

	@Override
	public boolean onCreate() {
		// Returning true marks the provider as loaded; it has no state to set up beyond the static
		// fields.
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
