/*
 * Sorts flings into left or right swipes using fixed pixel and velocity thresholds, and returns
 * the matching iGesture callback's answer as the fling result.
 */
package com.talderia.android.flipsocial.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
	private iGesture _igesture;

	public GestureHandler(iGesture igesture) {
		_igesture = igesture;
	}

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
			float vY) {
		boolean retorno = false;
		try {
			// Example: X 400 to 250 with 30 pixels of vertical drift and vX 300 gives 150 > 120
			// and 300 > 200, so this is a left swipe. Any exception here yields false.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				// too much vertical movement: not a horizontal swipe
			} else {

				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(vX) > SWIPE_THRESHOLD_VELOCITY) {
					retorno = _igesture.onSwipeLeft();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(vX) > SWIPE_THRESHOLD_VELOCITY) {
					retorno = _igesture.onSwipeRight();
				}
			}
		} catch (Exception e) {
		}

		return retorno;
	}

}
