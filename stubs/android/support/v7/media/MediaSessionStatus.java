/*
 * Stand-in for the mediarouter-v7 library's MediaSessionStatus (served in no version): the stand-in
 * receiver keeps no sessions, so it holds nothing.
 */
package android.support.v7.media;

public final class MediaSessionStatus {
}
