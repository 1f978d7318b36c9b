/*
 * Plays a video from a URI into a TextureView surface through one MediaPlayer. The player is
 * opened by openVideo, reached from both setVideoURI and onSurfaceTextureAvailable, and proceeds
 * only once both the URI and the surface are set. Its prepared callback then sets mPrepared and
 * runs any deferred seek and start. release tears the player down, and destroying the surface
 * releases both the player and the surface.
 */
package com.gardenor.core.ads.immersive.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A video view drawn in a TextureView, so it moves with the pages of a pager. The player is
 * opened once both the video URI and the surface are there; start and seekTo calls made before
 * the video is prepared are applied when it is.
 */
public class EasyTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "EasyTextureVideoView";

    /**
     * Null until openVideo has a URI and a surface, and null again after release.
     */
    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private Surface mSurface;
    private Uri mUri;
    /**
     * True only between the player's onPrepared and the next release; every method that reads or
     * drives the player checks it first.
     */
    private boolean mPrepared;
    /**
     * The wanted play state: start sets it even before preparation so onPrepared can start
     * playback, and pause clears it.
     */
    private boolean mStartWhenPrepared;
    private boolean mLooping;
    /**
     * 0 means no seek is pending, which matches a new video starting at position 0.
     */
    private int mSeekWhenPrepared;
    private int mBufferPercentage;

    public EasyTextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public EasyTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    protected void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // Drops a seek asked for the previous video, so it is not applied to this one.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Whichever of the URI and the surface arrives second opens the video.
        if (mUri == null || mSurface == null) {
            return;
        }
        // False keeps a start requested before the surface existed, so the new player still starts
        // once prepared.
        release(false);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                // The seek runs before start, so playback begins at the requested position.
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared);
                }
                if (mStartWhenPrepared) {
                    start();
                }
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferPercentage = percent;
            }
        });
        mBufferPercentage = 0;
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setLooping(mLooping);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to open " + mUri, e);
            // True clears a pending start, since this player will never reach onPrepared.
            release(true);
        }
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        }
        // Set even when already prepared, so a player reopened by setVideoURI starts again on its
        // own.
        mStartWhenPrepared = true;
    }

    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
        mStartWhenPrepared = false;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        release(true);
    }

    /**
     * Frees the player; clearTargetState also forgets a pending start.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        if (clearTargetState) {
            mStartWhenPrepared = false;
        }
    }

    public int getDuration() {
        // -1 until prepared, while getCurrentPosition reports 0.
        return mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        // Reported while a player exists, even before it is prepared.
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is released before its surface, because it draws into that surface. Returning
        // true lets the TextureView release the SurfaceTexture itself.
        release(true);
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
