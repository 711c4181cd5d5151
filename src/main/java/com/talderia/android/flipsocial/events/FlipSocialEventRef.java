/*
 * Weak reference to an event listener, tied to a queue so that Events can detect and drop
 * collected listeners.
 */
package com.talderia.android.flipsocial.events;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class FlipSocialEventRef extends WeakReference<FlipSocialEventListener>{
	public FlipSocialEventRef(FlipSocialEventListener referent, ReferenceQueue<? super FlipSocialEventListener> theQueue) {
		super(referent, theQueue);
	}
}
