package com.google.android.youtube.player;

import java.util.List;

/**
 * Stand-in for the YouTube Android Player API: the player a Provider hands to its listener.
 */
public interface YouTubePlayer {

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void cueVideos(List<String> videoIds, int startIndex, int timeMillis);

    void play();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * Only UNKNOWN here; the real API's ErrorReason also has values such as NETWORK_ERROR and
     * NOT_PLAYABLE.
     */
    enum ErrorReason {
        UNKNOWN
    }
}
