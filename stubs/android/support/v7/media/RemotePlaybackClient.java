/*
 * Stand-in for the mediarouter-v7 library's RemotePlaybackClient (served in no version). It does
 * what a receiver does with the URI it is sent: fetches it over HTTP on a worker thread, keeps the
 * status, content type and bytes on the route (RouteInfo.getReceived) and reports to the callback
 * on the main thread.
 */
package android.support.v7.media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemotePlaybackClient {
	private final MediaRouter.RouteInfo route;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean released;

	public RemotePlaybackClient(Context context, MediaRouter.RouteInfo route) {
		this.route = route;
	}

	/**
	 * mimeType, metadata, positionMs and extras are ignored; the library passes them to the
	 * route's provider in a play request rather than fetching the URI itself.
	 */
	public void play(final Uri uri, String mimeType, Bundle metadata, long positionMs, Bundle extras, final ItemActionCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
					final int status = conn.getResponseCode();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						in.close();
					}
					if (released) {
						return;
					}
					route.receive(new Object[] { uri.toString(), status, conn.getContentType(), out.toByteArray() });
					handler.post(new Runnable() {
						public void run() {
							if (status < 400) {
								callback.onResult(new Bundle(), null, new MediaSessionStatus(), uri.toString(), new MediaItemStatus());
							} else {
								callback.onError("HTTP " + status, status, new Bundle());
							}
						}
					});
				}
				catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError(e.toString(), 0, new Bundle());
						}
					});
				}
			}
		}).start();
	}

	public void release() {
		// Only stops later fetch results from being kept and reported; the library's release also
		// unregisters its status receivers.
		released = true;
	}

	public abstract static class ActionCallback {
		public void onError(String error, int code, Bundle data) {
		}
	}

	public abstract static class ItemActionCallback extends ActionCallback {
		public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus) {
		}
	}
}
