/*
 * Stand-in for the mediarouter-v7 library's MediaItemStatus (served in no version): the HTTP status
 * the stand-in receiver got for the item it played.
 */
package android.support.v7.media;

public final class MediaItemStatus {
	private final int status;

	MediaItemStatus(int status) {
		this.status = status;
	}

	public int getPlaybackState() {
		return status;
	}
}
