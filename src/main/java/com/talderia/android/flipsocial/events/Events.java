/*
 * Keeps a static registry, guarded by the class lock, that maps each event class to weakly held
 * listeners, so registering does not keep a listener alive. Register adds a listener once per
 * class. FireEvent delivers an event to the listeners registered under its exact runtime class and
 * then drops references the collector has already enqueued. FireEventAsync runs the same delivery
 * on a new thread and flags it as async.
 */
package com.talderia.android.flipsocial.events;

import com.talderia.android.flipsocial.utils.L;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Events {
	
	private static HashMap<Class<?>, List<FlipSocialEventRef>> eventListeners = new HashMap<Class<?>, List<FlipSocialEventRef>>();		
	/**
	 * Every FlipSocialEventRef is created with this queue, so isEnqueued turns true once its
	 * listener has been collected.
	 */
	private static ReferenceQueue<? super FlipSocialEventListener> referenceQueue = new ReferenceQueue<FlipSocialEventListener>();
	
	public synchronized static FlipSocialEventListener Register(final Class<?> eventType, FlipSocialEventListener ael)
	{
		if (!ListenerAlreadyRegistered(eventType, ael))
		{
			List<FlipSocialEventRef> Listeners;
			if (eventListeners.containsKey(eventType))
				Listeners = eventListeners.get(eventType);
			else
			{
				Listeners = new ArrayList<FlipSocialEventRef>();
				eventListeners.put(eventType, Listeners);
			}					 
			
			Listeners.add(new FlipSocialEventRef(ael, referenceQueue));
		}
		
		return ael;
	}
	
	public static void FireEvent (FlipSocialEvent ae)
	{
		FireEvent(ae, false);
	}
	
	public static void FireEventAsync (final FlipSocialEvent ae)
	{
		new Thread() {
			public void run() {				
				FireEvent(ae, true);
			}
		}.start();
	}
	
	public synchronized static void Unregister(final Class<?> eventType, FlipSocialEventListener ael)
	{
		if (eventListeners.containsKey(eventType))
		{
			List<FlipSocialEventRef> Listeners = eventListeners.get(eventType);
			
			for (FlipSocialEventRef l: Listeners)
			{
				if (l.get() == ael)
				{
					Listeners.remove(l);
					// Stops right after removing, since continuing the for-each over the changed
					// list would throw ConcurrentModificationException.
					break;
				}
			}
			
			if (Listeners.size() == 0)
				eventListeners.remove(eventType);
		}
	}
	
	private synchronized static void FireEvent(FlipSocialEvent ae, Boolean isAsyncCall)
	{
		if (eventListeners.containsKey(ae.getClass()))
		{
			// Requests a collection first, so listeners no longer referenced elsewhere are more
			// likely to be enqueued and skipped below.
			System.gc();
			List<FlipSocialEventRef> Listeners = eventListeners.get(ae.getClass());
			List<Object> toRemove = new ArrayList<Object>();
			
			// Iterates a snapshot because a listener running on this thread can reenter Register
			// or Unregister and change the live list.
			List<FlipSocialEventRef> listenersCopy = new ArrayList<FlipSocialEventRef>(Listeners);
			
			for (FlipSocialEventRef l: listenersCopy)
			{
				if (l.isEnqueued())
				{
					toRemove.add(l);
					continue;
				}
				else
				{
					try 
					{
						l.get().onFlipSocialEvent(ae, isAsyncCall);
					}
					catch(Exception e)
					{
						L.d(e.toString());
					}
				}
			}
			
			for (Object r: toRemove)
				Listeners.remove(r);
			
			toRemove.clear();
		}		
	}
	
	private static Boolean ListenerAlreadyRegistered(final Class<?> eventType, FlipSocialEventListener ael)
	{
		if (eventListeners.containsKey(eventType))
		{
			for (FlipSocialEventRef ref : eventListeners.get(eventType))
				if (ref.get() == ael)
					return true;
		}
		
		return false;
	}
}
