/*
 * Stand-in for the mediarouter-v7 library's MediaRouteSelector (served in no version): the control
 * categories a caller wants from a route, made by its Builder.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
	private final List<String> categories;

	MediaRouteSelector(List<String> categories) {
		this.categories = categories;
	}

	public List<String> getControlCategories() {
		return categories;
	}

	public static final class Builder {
		private final List<String> categories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			// A null category is added as it is; the library's Builder throws
			// IllegalArgumentException.
			categories.add(category);
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(new ArrayList<String>(categories));
		}
	}
}
