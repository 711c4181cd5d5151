/*
 * Stand-in for the mediarouter-v7 library's MediaItemStatus (served in no version): the stand-in
 * receiver reports no item state, so it holds nothing.
 */
package android.support.v7.media;

public final class MediaItemStatus {
}
