/*
 * Stand-in for the mediarouter-v7 library's MediaControlIntent (served in no version): the three
 * control categories the app asks routes for.
 */
package android.support.v7.media;

public final class MediaControlIntent {
	public static final String CATEGORY_LIVE_AUDIO = "android.media.intent.category.LIVE_AUDIO";
	public static final String CATEGORY_LIVE_VIDEO = "android.media.intent.category.LIVE_VIDEO";
	public static final String CATEGORY_REMOTE_PLAYBACK = "android.media.intent.category.REMOTE_PLAYBACK";
}
