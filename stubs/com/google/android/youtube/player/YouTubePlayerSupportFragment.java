package com.google.android.youtube.player;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the YouTube Android Player API's player fragment. It plays nothing: its view shows
 * the cued video's id ("> id" once playing). As with the real API, initializing fails with
 * SERVICE_MISSING when the YouTube app (the player service) is not installed.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView screen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        screen.setMinHeight((int) (200 * inflater.getContext().getResources().getDisplayMetrics().density));
        return screen;
    }

    /**
     * The developer key is ignored here, unlike the real API, which uses it to authorize the
     * player.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer.Provider provider = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                try {
                    getActivity().getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    listener.onInitializationFailure(provider, YouTubeInitializationResult.SERVICE_MISSING);
                    return;
                }
                listener.onInitializationSuccess(provider, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {

        private PlayerStateChangeListener listener;
        private String videoId;

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        /**
         * timeMillis is ignored and nothing loads; the real player starts the cued video at that
         * offset.
         */
        @Override
        public void cueVideos(List<String> videoIds, int startIndex, int timeMillis) {
            videoId = videoIds.get(startIndex);
            screen.setText(videoId);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoading();
                        listener.onLoaded(videoId);
                    }
                }
            });
        }

        /**
         * onVideoStarted fires at once inside play; the real player reports it once playback
         * actually begins.
         */
        @Override
        public void play() {
            screen.setText("> " + videoId);
            if (listener != null) {
                listener.onVideoStarted();
            }
        }
    }
}
