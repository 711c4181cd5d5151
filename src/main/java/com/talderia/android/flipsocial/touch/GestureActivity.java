/*
 * Turns touches into swipe callbacks for a screen. The constructor pairs a GestureHandler, which
 * reports back to this activity, with a GestureDetector that feeds it, and the touch listener
 * hands each MotionEvent to that detector. Subclasses override onSwipeLeft and onSwipeRight. The
 * defaults only log and return false.
 */
package com.talderia.android.flipsocial.touch;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talderia.android.flipsocial.activities.FlipSocialActivity;
import com.talderia.android.flipsocial.utils.ActivityUtils;
import com.talderia.android.flipsocial.utils.L;

public class GestureActivity extends FragmentActivity implements iGesture {
	private GestureHandler _gestureHandler;
	private GestureDetector _gestureDetector;

	public GestureActivity() {
		_gestureHandler = new GestureHandler(this);
		// The detector takes its context from FlipSocialActivity.getInstance(), not from this
		// activity.
		_gestureDetector = new GestureDetector(FlipSocialActivity.getInstance(),
				_gestureHandler);

	}

	private View.OnTouchListener _gestureListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// The detector's result tells the view whether the touch was consumed.
			return _gestureDetector.onTouchEvent(event);
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talderia.android.flipsocial.touch.iGesture#onSwipeLeft() Override me
	 */
	public Boolean onSwipeLeft() {
		L.d("Gesture SwipeLeft");
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talderia.android.flipsocial.touch.iGesture#onSwipeRight() Override me
	 */
	public Boolean onSwipeRight() {
		L.d("Gesture SwipeRight");
		return false;
	}

	public View.OnTouchListener getGestureListener() {
		return _gestureListener;
	}

	public GestureDetector getGestureDetector() {
		return _gestureDetector;
	}

	public GestureHandler getGestureHandler() {
		return _gestureHandler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is passed on as the activity id, and resultCode and data are ignored.
		ActivityUtils.ActivityResult(this, requestCode);
	}

}
