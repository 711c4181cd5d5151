package com.talderia.android.flipsocial.events;

/**
 * class for the creation of custom events
 * @see Events#FireEvent(FlipSocialEvent)
 */
abstract public class FlipSocialEvent 
{
}
