package com.talderia.android.flipsocial.gui.fullscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talderia.android.flipsocial.events.Events;
import com.talderia.android.flipsocial.events.image.FullImageSwipeEvent;
import com.talderia.android.flipsocial.touch.GestureHandler;
import com.talderia.android.flipsocial.touch.iGesture;

/**
 * Shows the full image; a horizontal fling fires a FullImageSwipeEvent (LEFT or RIGHT).
 */
public class TouchImageView extends ImageView implements iGesture {
	private GestureDetector _gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_gestureDetector = new GestureDetector(context, new GestureHandler(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return _gestureDetector.onTouchEvent(event) | super.onTouchEvent(event);
	}

	public Boolean onSwipeLeft() {
		Events.FireEvent(new FullImageSwipeEvent(FullImageSwipeEvent.LEFT));
		return true;
	}

	public Boolean onSwipeRight() {
		Events.FireEvent(new FullImageSwipeEvent(FullImageSwipeEvent.RIGHT));
		return true;
	}
}
