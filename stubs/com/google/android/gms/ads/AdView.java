/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads). The ad service is not
 * rebuilt: a plain, empty view that loads nothing and makes no network call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		// Setting the id a second time is allowed here; the library's AdView throws
		// IllegalStateException.
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		// no ad service: nothing is requested or shown
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// no ad is shown, so the banner takes no height
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
	}
}
