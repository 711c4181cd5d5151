package com.talderia.android.flipsocial.events;

/**
 * class for the creation of a FlipSocialEventListener
 * @see Events#Register(Class, FlipSocialEventListener)
 */
public interface FlipSocialEventListener {
	/**
	 * overide this method to fire for an event
	 * @param ae
	 */
    void onFlipSocialEvent(FlipSocialEvent ae, Boolean isAsyncCall);
}
