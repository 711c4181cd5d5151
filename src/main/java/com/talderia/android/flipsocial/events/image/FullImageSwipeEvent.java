/*
 * Event carrying a swipe direction that is compared against LEFT (0) and RIGHT (1); any other
 * value makes isSwipeLeft and isSwipeRight both return false.
 */
package com.talderia.android.flipsocial.events.image;

import com.talderia.android.flipsocial.events.FlipSocialEvent;

/**
 * class for fires the event onImageSwipe
 */
public class FullImageSwipeEvent extends FlipSocialEvent {
	public static int LEFT=0;
	public static int RIGHT=1;
	private int _direction;
	
	public FullImageSwipeEvent(int direction) {
		_direction = direction;
	}
	
	public Boolean isSwipeRight() {
		return _direction == RIGHT;
	}
	
	public Boolean isSwipeLeft() {
		return _direction == LEFT;
	}
}
