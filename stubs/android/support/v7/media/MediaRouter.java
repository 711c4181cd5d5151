/*
 * Stand-in for the mediarouter-v7 library's MediaRouter (served in no version). The cast device is
 * not rebuilt: the router knows one stand-in remote-playback route (RECEIVER), which
 * MediaRouteActionProvider's button selects or unselects; either tells the registered callbacks.
 */
package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {
	public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;
	public static final int UNSELECT_REASON_STOPPED = 2;

	private static MediaRouter instance;

	private final RouteInfo receiver = new RouteInfo("Stand-in receiver", MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
	private final List<Callback> callbacks = new ArrayList<Callback>();
	private RouteInfo selected;

	public static synchronized MediaRouter getInstance(Context context) {
		if (instance == null) {
			instance = new MediaRouter();
		}
		return instance;
	}

	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		// The selector and flags are ignored, and the same callback can be added twice; the
		// library filters events by the selector and updates an existing registration.
		callbacks.add(callback);
	}

	public void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	/** The one route this stand-in finds. */
	public RouteInfo getReceiver() {
		return receiver;
	}

	public RouteInfo getSelectedRoute() {
		return selected;
	}

	public void selectRoute(RouteInfo route) {
		selected = route;
		for (Callback c : new ArrayList<Callback>(callbacks)) {
			c.onRouteSelected(this, route);
		}
	}

	public void unselect(int reason) {
		RouteInfo route = selected;
		// The reason is ignored, and afterwards no route is selected, whereas the library falls
		// back to its default route.
		selected = null;
		for (Callback c : new ArrayList<Callback>(callbacks)) {
			c.onRouteUnselected(this, route);
		}
	}

	public static final class RouteInfo {
		private final String name;
		private final String category;
		private final List<Object[]> received = new ArrayList<Object[]>();

		RouteInfo(String name, String category) {
			this.name = name;
			this.category = category;
		}

		public boolean supportsControlCategory(String category) {
			return this.category.equals(category);
		}

		/** What the receiver fetched for each play: {uri, HTTP status, content type, bytes}. */
		public synchronized List<Object[]> getReceived() {
			return new ArrayList<Object[]>(received);
		}

		synchronized void receive(Object[] item) {
			received.add(item);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public abstract static class Callback {
		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}

		public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
		}
	}
}
