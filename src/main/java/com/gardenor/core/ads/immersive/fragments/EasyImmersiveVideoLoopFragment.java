/*
 * Shows a full-page panel that loops a predownloaded video over its thumbnail, with animated down
 * arrows and a pulsing call-to-action image and label. Tapping the arrows or the call-to-action
 * sends a local "goToChild" broadcast carrying this page's position. Playback is started through
 * the main Handler when the page becomes visible. When the page is hidden or destroyed, the video
 * view is torn down and replaced with a fresh one in the same container. Both endless animators
 * are kept in fields so onDestroyView can cancel them.
 */
package com.gardenor.core.ads.immersive.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.gardenor.core.ads.immersive.model.Panel;
import com.gardenor.core.ads.immersive.model.Skin;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveManager;
import com.gardenor.core.ads.immersive.widgets.EasyLoopingVideoView;
import com.gardenor.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EasyImmersiveVideoLoopFragment extends EasyImmersivePageFragment {

    /**
     * Applied to every step of the down-arrow sequence: ten steps at 200 ms make a two-second
     * cycle.
     */
    private static final int ANIM_STEP_DURATION = 200;

    private static final String SKIN = "skin";
    private static final String PANEL = "panel";

    private ViewGroup mVideoContainer;
    private EasyLoopingVideoView mVideoView;
    private Uri mVideoUri;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ImageView[] mDownButtons;
    private Animator mCallToActionAnimator;
    private Animator mDownButtonsAnimator;

    public static EasyImmersiveVideoLoopFragment newInstance(int position, Skin skin, Panel panel) {
        Bundle args = getBundle(position, panel.getPosition());
        args.putParcelable(SKIN, skin);
        args.putParcelable(PANEL, panel);
        EasyImmersiveVideoLoopFragment videoLoopFragment = new EasyImmersiveVideoLoopFragment();
        videoLoopFragment.setArguments(args);
        return videoLoopFragment;
    }

    @Override
    protected boolean isChild() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View defaultView = inflater.inflate(R.layout.easy_fragment_immersive_video_loop, container, false);
        mVideoContainer = (ViewGroup) defaultView.findViewById(R.id.easy_video_container);
        mVideoView = (EasyLoopingVideoView) defaultView.findViewById(R.id.easy_video);

        ImageView thumbnail = (ImageView) defaultView.findViewById(R.id.easy_thumbnail);
        ViewGroup downButton = (ViewGroup) defaultView.findViewById(R.id.easy_down_button);
        ViewGroup callToAction = (ViewGroup) defaultView.findViewById(R.id.easy_cta);
        final ImageView callToActionImage = (ImageView) defaultView.findViewById(R.id.easy_cta_image);
        TextView callToActionText = (TextView) defaultView.findViewById(R.id.easy_cta_text);

        EasyImmersiveManager manager = EasyImmersiveManager.get(getContext());

        Panel panel = getArguments().getParcelable(PANEL);
        Skin skin = getArguments().getParcelable(SKIN);
        if (panel != null && skin != null) {

            File downloadedFile = manager.getDownloadedFile(panel.getMediaUrl());
            // A null URI means the media is not downloaded; onVisible then never starts playback
            // and only the thumbnail shows.
            mVideoUri = downloadedFile == null ? null : Uri.fromFile(downloadedFile);

            File downloadedThumbnailFile = manager.getDownloadedThumbnailFile(panel.getMediaUrl());

            if (downloadedThumbnailFile != null) {
                Glide.with(this).load(downloadedThumbnailFile).diskCacheStrategy(DiskCacheStrategy.NONE).into(thumbnail);
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToChild();
                }
            };

            int c = skin.getColor("bottomArrow");

            downButton.setOnClickListener(clickListener);
            mDownButtons = new ImageView[downButton.getChildCount()];
            for (int i = 0; i < downButton.getChildCount(); i++) {
                mDownButtons[i] = (ImageView)downButton.getChildAt(i);
                // mutate() gives this view its own drawable state, so the multiply tint with the
                // skin's "bottomArrow" colour does not affect other users of the same drawable
                // resource.
                mDownButtons[i].getDrawable().mutate().setColorFilter(c, PorterDuff.Mode.MULTIPLY);
            }
            // Needs downButton to have at least three ImageView children, since the sequence
            // indexes 0, 1 and 2.
            animateDownButtons();
            callToAction.setOnClickListener(clickListener);

            File callToActionBitmap = manager.getDownloadedFile(panel.getCallToAction().getImage());
            Point target = manager.getDownloadedImageTargetSize(panel.getCallToAction().getImage());
            // The view is sized to the stored target size before the bitmap arrives, so the layout
            // does not jump when the bitmap loads.
            if (target != null) {
                ViewGroup.LayoutParams params = callToActionImage.getLayoutParams();
                params.width = target.x;
                params.height = target.y;
                callToActionImage.setLayoutParams(params);
            }
            Glide.with(this).load(callToActionBitmap).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).into(new BitmapImageViewTarget(callToActionImage) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    // Pulses the image between full and 80% scale: one second each way, reversing
                    // forever. It starts only once the bitmap is shown.
                    final ObjectAnimator animatorY = ObjectAnimator.ofPropertyValuesHolder(callToActionImage,
                            PropertyValuesHolder.ofFloat("scaleX", 1f, 0.8f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f, 0.8f)
                    );
                    animatorY.setDuration(1000);

                    animatorY.setRepeatCount(ValueAnimator.INFINITE);
                    animatorY.setRepeatMode(ValueAnimator.REVERSE);

                    mCallToActionAnimator = animatorY;
                    animatorY.start();
                }
            });

            callToActionText.setTextColor(skin.getColor("callToAction"));
            callToActionText.setText(panel.getCallToAction().getLabel());
        }

        return defaultView;
    }

    private void animateDownButtons() {
        List<Animator> animList = new ArrayList<>();

        // Each single-value ofFloat animates from the arrow's current alpha to the given value, so
        // the steps fade the arrows in and out one after another.
        animList.add(ObjectAnimator.ofFloat(mDownButtons[1], "alpha", 1));
        animList.add(ObjectAnimator.ofFloat(mDownButtons[0], "alpha", 0));
        animList.add(ObjectAnimator.ofFloat(mDownButtons[2], "alpha", 1));
        animList.add(ObjectAnimator.ofFloat(mDownButtons[1], "alpha", 0));
        animList.add(ObjectAnimator.ofFloat(mDownButtons[2], "alpha", 0));
        animList.add(ObjectAnimator.ofFloat(mDownButtons[2], "alpha", 1));
        animList.add(ObjectAnimator.ofFloat(mDownButtons[1], "alpha", 1));
        animList.add(ObjectAnimator.ofFloat(mDownButtons[2], "alpha", 0));
        animList.add(ObjectAnimator.ofFloat(mDownButtons[0], "alpha", 1));
        animList.add(ObjectAnimator.ofFloat(mDownButtons[1], "alpha", 0));

        final AnimatorSet set = new AnimatorSet();
        mDownButtonsAnimator = set;
        set.setDuration(ANIM_STEP_DURATION);
        set.playSequentially(animList);
        // AnimatorSet has no repeat count, so the set restarts itself from onAnimationEnd.
        set.addListener(new AnimatorListenerAdapter() {

            private boolean mCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                mCanceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel() also triggers onAnimationEnd. This flag stops that end callback from
                // restarting the set after onDestroyView cancels it.
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    set.start();
                }
            }
        });
        set.start();
    }

    private synchronized void goToChild() {
        Intent intent = new Intent("goToChild");
        intent.putExtra("position", mPosition);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Stops and releases the player, then puts a fresh view with the same id and full-size layout
     * into the container. mVideoView therefore stays non-null, and the next visible call plays in
     * a new view.
     */
    private void destroyVideoView() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoContainer.removeView(mVideoView);
            mVideoView = new EasyLoopingVideoView(getContext());
            mVideoView.setId(R.id.easy_video);
            mVideoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mVideoContainer.addView(mVideoView);
        }
    }

    @Override
    public void onVisible(boolean visible) {
        super.onVisible(visible);

        if (mVideoUri != null && mVideoView != null) {
            if (visible) {
                // The Runnable reads mVideoView when it runs, so it uses whichever view is current
                // at that moment.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mVideoView.setVideoURI(mVideoUri);
                        mVideoView.start();
                    }
                });
            } else {
                // Drops a start that is still queued, so a page hidden straight after being shown
                // does not begin playing.
                mMainHandler.removeCallbacksAndMessages(null);
                destroyVideoView();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Both animators repeat endlessly, so they are cancelled here, before the views are
        // released.
        if (mCallToActionAnimator != null) {
            mCallToActionAnimator.cancel();
            mCallToActionAnimator = null;
        }
        if (mDownButtonsAnimator != null) {
            mDownButtonsAnimator.cancel();
            mDownButtonsAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyVideoView();
    }
}
