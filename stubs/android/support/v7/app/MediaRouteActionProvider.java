/*
 * Stand-in for the mediarouter-v7 library's MediaRouteActionProvider (served in no version): the
 * action bar's cast button. A tap selects the stand-in receiver route of MediaRouter when it
 * supports a category of the route selector; a tap while it is selected stops casting to it.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;

public class MediaRouteActionProvider extends ActionProvider {
	private final Context context;
	private MediaRouteSelector selector;

	public MediaRouteActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	public void setRouteSelector(MediaRouteSelector selector) {
		this.selector = selector;
	}

	@Override
	public View onCreateActionView() {
		// Unlike the library, whose action view is a MediaRouteButton that opens a route chooser
		// dialog, a tap here selects or unselects the one receiver route at once.
		Button button = new Button(context);
		button.setText("Cast");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MediaRouter router = MediaRouter.getInstance(context);
				MediaRouter.RouteInfo route = router.getReceiver();
				if (router.getSelectedRoute() == route) {
					router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
					return;
				}
				if (selector != null) {
					for (String category : selector.getControlCategories()) {
						if (route.supportsControlCategory(category)) {
							router.selectRoute(route);
							return;
						}
					}
				}
			}
		});
		return button;
	}
}
