package com.talderia.android.flipsocial.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.utils.DrawingUtils;
import com.talderia.android.flipsocial.utils.L;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmaps kept on disk through FileCache, one file per URL.
 */
public class ImageLoader {
	private FileCache fileCache;

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public ImageLoader(Context context, String folder) {
		fileCache = new FileCache(context, folder);
	}

	public Bitmap getBitmapFromCache(String url) {
		File f = fileCache.getFile(url);
		return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	public void setBitmap(Bitmap bitmap, String url) {
		if (bitmap == null)
			return;
		try {
			FileOutputStream out = new FileOutputStream(fileCache.getFile(url));
			bitmap.compress(Bitmap.CompressFormat.JPEG, FlipSocialParameters.ImageQuality, out);
			out.close();
		}
		catch (Exception e) {
			L.d(e);
		}
	}

	public String getFilePath(String url) {
		return fileCache.getFile(url).getAbsolutePath();
	}

	public String getCacheDir() {
		return fileCache.getCacheDir();
	}

	public void clearCache() {
		fileCache.clear();
	}

	public void clearCacheAll() {
		fileCache.clearAll();
	}

	public void clearCacheBeforeDays(int days) {
		fileCache.clearCacheBeforeDays(days);
	}

	/**
	 * Shows the cached bitmap, or downloads it on a worker thread, caches it and shows it on the UI
	 * thread. Until then, or without one, the view shows no picture, not a reused row's old one.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		imageView.setTag(url);
		imageView.setImageDrawable(null);
		Bitmap cached = getBitmapFromCache(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final Bitmap bitmap = DrawingUtils.LoadImageFromWebOperations(url);
				setBitmap(bitmap, url);
				if (bitmap != null && url.equals(imageView.getTag())) {
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}
}
