/*
 * Discovers media routes through the support MediaRouter and casts a URI to whichever remote
 * playback route the user selects. Init stores the context, builds a selector for live audio, live
 * video and remote playback routes, and registers a callback. The callback and Finish both go
 * through updateRemotePlayer, which keeps mRoute and mRemotePlaybackClient in step. play only
 * sends anything while a client exists, so it must come after Init and a route selection; Finish
 * undoes Init.
 */
package com.talderia.android.flipsocial.cast.google;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaSessionStatus;
import android.support.v7.media.RemotePlaybackClient;

import com.talderia.android.flipsocial.cast.FlipCast;
import com.talderia.android.flipsocial.utils.L;

/**
 * Caster using the MediaRouter remote playback routes
 */
public class FlipCastGoogle extends FlipCast {
    private MediaRouter mediaRouter;
    private MediaRouteSelector mediaRouteSelector;
    /**
     * Non-null only while a remote playback route is selected; it is set and cleared together with
     * mRoute.
     */
    private RemotePlaybackClient mRemotePlaybackClient;
    private MediaRouter.RouteInfo mRoute;

    @Override
    public void Init(Context context) {
        setContext(context);

        this.mediaRouter = MediaRouter.getInstance(this.getContext());

        mediaRouteSelector = new MediaRouteSelector.Builder()
            .addControlCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO)
            .addControlCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO)
            .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
            .build();

        // The discovery flag keeps the router actively scanning for matching routes while this
        // callback is registered; Finish removes the callback.
        this.mediaRouter.addCallback(this.mediaRouteSelector, this.mediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    @Override
    public void Finish() {
        this.mediaRouter.removeCallback(this.mediaRouterCallback);
        updateRemotePlayer(null);
    }

    /**
     * Returns null until Init has built the selector.
     */
    public MediaRouteSelector getMediaRouteSelector() {
        return this.mediaRouteSelector;
    }

    // Create a play function, file could be Image..Video..Audio
    // For images: MimeType = "image/jpeg"
    // For videos: MimeType = "video/mp4"
    // For audios: MimeType = "audio/mp3"
    @Override
    public void play(String mimeType, Uri uri) {
        // With no selected remote playback route the call is dropped, with no log and no error.
        if (mRemotePlaybackClient != null) {
            L.d("play: " + uri.getPath());

            RemotePlaybackClient.ItemActionCallback callback = new RemotePlaybackClient.ItemActionCallback() {
                @Override
                public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus) {
                    L.d("play: succeeded for item " + itemId);
                }

                @Override
                public void onError(String error, int code, Bundle data) {
                    L.d("play: failed - error:" + code + " - " + error);
                }
            };

            // Starts at position 0 with empty metadata and extras; the outcome is only logged
            // through the callback and nothing is reported to the caller.
            mRemotePlaybackClient.play(uri, mimeType, new Bundle(), 0, new Bundle(), callback);
        }
    }

    /**
     * Notified when the user chooses a route; remote playback routes get a new playback client.
     */
    private final MediaRouter.Callback mediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            L.d("onRouteSelected: route=" + route);
            // Routes that offer only live audio or video are still discovered through the selector
            // but get no client, so play does nothing for them.
            if (route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
                updateRemotePlayer(route);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            L.d("onRouteUnselected: route=" + route);
            if (route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
                updateRemotePlayer(null);
            }
        }

        @Override
        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            L.d("onRoutePresentationDisplayChanged: route=" + route);
            // Reference comparison: only a change on the route already held rebuilds its client.
            if (route == mRoute && route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
                updateRemotePlayer(route);
            }
        }
    };

    /**
     * Releases the previous client before creating one for the new route, so only one is held at a
     * time; a null route (unselected, or Finish) leaves no client.
     */
    private void updateRemotePlayer(MediaRouter.RouteInfo route) {
        // Release has to happen before mRoute is overwritten, or the old client would be dropped
        // without being released.
        if ((mRoute != null) && (mRemotePlaybackClient != null)) {
            mRemotePlaybackClient.release();
            mRemotePlaybackClient = null;
        }
        mRoute = route;
        if (mRoute != null)
            mRemotePlaybackClient = new RemotePlaybackClient(getContext(), mRoute);
    }
}
