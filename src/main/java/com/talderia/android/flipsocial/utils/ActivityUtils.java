/*
 * Static helpers run around a screen's lifecycle. StartActivity plays the enter animation, hides
 * the action bar for every id but FLIPSOCIAL, and fills the ad area for the listed screens.
 * ActivityResult plays the exit animation. The ad step reads views from the current layout, so
 * StartActivity must run after the content view is set.
 */
package com.talderia.android.flipsocial.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.objects.ActivityList;

import java.util.List;

public class ActivityUtils {

	public static void Mensagem(Activity _activity, String msg) {

		// Uses the application context rather than the activity itself.
		Context context = _activity.getApplicationContext();
		CharSequence text = msg;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	public static void StartActivity(Activity act, int activityId) {
		ActivityTransitionIn(act, activityId);

		HandleActionBar(act, activityId);
		HandleAds(act, activityId);
	}

	public static void ActivityResult(Activity act, int activityId) {
		ActivityTransitionOut(act, activityId);
	}

	/**
	 * activityId is unused, so every screen gets the same animation pair.
	 */
	private static void ActivityTransitionIn(Activity act, int activityId) {
		// Slide android like
		act.overridePendingTransition(R.anim.slide_in, R.anim.grow_in);
	}

	private static void ActivityTransitionOut(Activity act, int activityId) {
		act.overridePendingTransition(R.anim.grow_out, R.anim.slide_out);
	}

	private static void HandleActionBar(Activity activity, int activityId) {

		switch (activityId) {
		// FLIPSOCIAL keeps its action bar; every other id hides it, and any failure is only logged.
		case ActivityList.FLIPSOCIAL:
			break;
		default:
			// hide Action bar
			try {
				if (activity.getActionBar() != null) {
					activity.getActionBar().hide();
				}
			} catch (Exception e) {
				L.d(e);
			}
		}
	}

	/**
	 * Handles ad layouts
	 * 
	 * @param activity
	 *            - activity
	 * @param activityId
	*            - activity id
	 */
	private static void HandleAds(Activity activity, int activityId) {
		// Only the ten listed ids get ad handling. Their layouts must hold R.id.adView, and
		// R.id.bottom_separator inside a RelativeLayout, or the casts below fail.
		switch (activityId) {
		case ActivityList.FLIPSOCIAL:
		case ActivityList.RSS_ACTIVITY:
		case ActivityList.RSS_ACTIVITY_EDIT:
		case ActivityList.THEME_ACTIVITY:
		case ActivityList.THEME_IMAGE_ACTIVITY:
		case ActivityList.FACEBOOK_ACTIVITY:
		case ActivityList.GOOGLE_READER_ACTIVITY:
		case ActivityList.INSTAGRAM_ACTIVITY:
		case ActivityList.TWITTER_ACTIVITY:
		case ActivityList.GALLERY_ACTIVITY:
			// add ads if supported
			LinearLayout adLayout = (LinearLayout) activity
					.findViewById(R.id.adView);
			// If that package is present, the ad area is hidden and the separator is pinned to the
			// parent's bottom. Otherwise a smart banner is added and loaded.
			if (isInstalled("com.talderia.android.flipsocial.donnate", activity)) {
				// FSD is installed, remove the separator
				ImageView separator = (ImageView) activity
						.findViewById(R.id.bottom_separator);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) separator
						.getLayoutParams();
				if (params != null) {
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}

				adLayout.setVisibility(LinearLayout.GONE);
				separator.setLayoutParams(params);
				separator.requestLayout();
			} else {
				// FSD is not installed, place some ads
				AdView view = new AdView(activity);
				view.setAdUnitId(activity.getString(R.string.adUnitId));
				view.setAdSize(AdSize.SMART_BANNER);
				// Each call adds another AdView to the ad area.
				adLayout.addView(view);

				AdRequest request = null;
				if (L.Debuga) {
					request = new AdRequest.Builder().build();
				} else {
					request = new AdRequest.Builder().build();
				}
				view.loadAd(request);
			}

			break;
		}
	}

	/**
	 * Checks if an application in installed.
	 * 
	 * @param app
	 *            - application to be verified
	 * @param context
	 *            - context
	 * @return true if application is installed
	 */
	public static boolean isInstalled(String app, Context context) {
		// Matches only packages that have a MAIN plus LAUNCHER activity. The name must match
		// exactly, and an empty list returns false.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);

		for (ResolveInfo anAppList : appList) {
			if (app.equals(anAppList.activityInfo.packageName)) {
				return true;
			}
		}
		return false;

	}
}
