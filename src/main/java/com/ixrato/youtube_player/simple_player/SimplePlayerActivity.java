/*
 * Full-screen-capable player screen that plays a list of videos starting at a chosen index. On a
 * fresh launch it reads the list, the start position and optional image bytes from the Intent; on
 * recreation it restores the list and position from the saved Bundle. The shared-element enter
 * transition shows the image overlay while it runs and hides it afterwards. The player fragment
 * initializes asynchronously and reports back here. On success it cues the list and plays once
 * loaded. On failure it hands the current video to the YouTube app or a browser and closes. Layout
 * follows orientation, both at creation and on configuration changes.
 */
package com.ixrato.youtube_player.simple_player;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.gardenor.core.transition.shared.SharedElementHelper;
import com.ixrato.R;
import com.ixrato.youtube_player.base.BaseActivity;
import com.ixrato.youtube_player.model.YoutubeVideo;
import com.ixrato.youtube_player.transition.TransitionNames;

import java.util.ArrayList;
import java.util.List;

public class SimplePlayerActivity extends BaseActivity implements YouTubePlayer.OnInitializedListener {

    private static final String VIDEOS_LIST = "VIDEOS_LIST";
    private static final String VIDEOS_POSITION = "VIDEOS_POSITION";
    private static final String SHARED_IMAGE = "SHARED_IMAGE";

    private YouTubePlayerSupportFragment ytPlayerFragment;
    private YouTubePlayer player;
    List<YoutubeVideo> videos;

    ImageView sharedImageView;

    int position;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_youtube_player);
        // A null bundle means a fresh launch, so state comes from the Intent extras.
        if(bundle == null){
            videos = getIntent().getParcelableArrayListExtra(VIDEOS_LIST);
            // Defaults to the first video when no position extra is given.
            position = getIntent().getIntExtra(VIDEOS_POSITION, 0);
            sharedImageView = (ImageView) findViewById(R.id.ivSharedElementOverlay);
            if(getIntent().hasExtra(SHARED_IMAGE)){
                byte[] byteArray = getIntent().getByteArrayExtra(SHARED_IMAGE);
                // Decodes the whole byte array into the overlay bitmap that covers the player
                // during the transition.
                Bitmap bounceBmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                sharedImageView.setImageBitmap(bounceBmp);
            } else {
                // With no image, GONE removes the overlay so it takes no layout space.
                sharedImageView.setVisibility(View.GONE);
            }

        } else {
            // Restores what onSaveInstanceState stored under the same keys.
            videos = bundle.getParcelableArrayList(VIDEOS_LIST);
            position = bundle.getInt(VIDEOS_POSITION);
        }

        setupSharedElementTransition();

        ytPlayerFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        // Initialization is asynchronous; the result arrives in onInitializationSuccess or
        // onInitializationFailure on this activity.
        ytPlayerFragment.initialize(getString(R.string.youtube_api_key), this);

        // Must run after the fragment lookup because it reads the fragment's view layout params.
        updatePlayerLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds for lists obtained from getParcelableArrayListExtra or
        // getParcelableArrayList, which return ArrayList.
        outState.putParcelableArrayList(VIDEOS_LIST, (ArrayList<YoutubeVideo>) videos);
        outState.putInt(VIDEOS_POSITION, position);
    }

    private void setupSharedElementTransition() {
        // Shared-element window transitions exist only from Lollipop on, so older devices skip
        // this setup.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            final View target = findViewById(R.id.flPlayerContainer);
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    sharedImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // INVISIBLE rather than GONE hides the overlay once the player is in place
                    // while keeping its layout space.
                    sharedImageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            // Gives the player container the shared transition name so it pairs with the launching
            // screen's element of the same name.
            SharedElementHelper.createBinder(this).bindTransitionName(target, TransitionNames.transitionVideo);
        }
    }

    void updatePlayerLayout() {
        // The cast requires the fragment view's parent to be a FrameLayout.
        FrameLayout.LayoutParams playerLayoutParams = (FrameLayout.LayoutParams) ytPlayerFragment.getView().getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // pre Jelly Bean, use the old window flags to enter full-screen mode
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // Jelly Bean or after, hide the status bar through the system UI flags
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } else {
            playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                View decorView = getWindow().getDecorView();
                // Clears only the fullscreen bit and keeps other system UI flags, so
                // FULLSCREEN|HIDE_NAVIGATION becomes HIDE_NAVIGATION.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the orientation layout when the activity handles the change itself instead of
        // being recreated.
        updatePlayerLayout();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean b) {
        this.player = player;
        this.player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onLoaded(String s) {
                // cueVideos only loads a video, so playback starts here once a video has loaded.
                SimplePlayerActivity.this.player.play();
            }

            @Override
            public void onAdStarted() {

            }

            @Override
            public void onVideoStarted() {

            }

            @Override
            public void onVideoEnded() {

            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {

            }
        });
        // Cues the whole id list starting at index position, from 0 milliseconds into that video.
        this.player.cueVideos(YoutubeVideo.extractVideoIds(videos), position, 0);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        try {
            // Tries the YouTube app's URI first; ActivityNotFoundException means nothing handles
            // it, so the web URL is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videos.get(position).getVideoId())));
        }
        catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + videos.get(position).getVideoId())));
        }

        // Closes the screen because the video was handed off to another app.
        finish();
    }
}
