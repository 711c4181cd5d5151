package com.talderia.android.flipsocial.touch;

/**
 * Return true when the swipe was handled; that value becomes the onFling result.
 */
public interface iGesture {


	/**
	 * Fired when the user swipes from right to left
	 */
	Boolean onSwipeLeft();

	/**
	 * Fired when the user swipes from left to right
	 */
	Boolean onSwipeRight();
}
