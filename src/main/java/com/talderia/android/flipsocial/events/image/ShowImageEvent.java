package com.talderia.android.flipsocial.events.image;

import com.talderia.android.flipsocial.events.FlipSocialEvent;

/**
 * class for fires the event to show an image
 */
public class ShowImageEvent extends FlipSocialEvent {
	/**
	 * Stored as passed, with no check, so it may be null.
	 */
	private String _img;
	
	public ShowImageEvent(String img) {
		_img = img;
	}
	
	public String getImg() {
		return _img;
	}
}
