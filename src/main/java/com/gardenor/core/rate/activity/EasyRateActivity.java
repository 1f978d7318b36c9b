/*
 * Shows the rate prompt as a full-screen activity and reports the user's choice to RateManager and
 * its RateHelper. On a first creation the blocks start off-screen and come in through a staged
 * animation. Clicks are wired only after that animation ends. On a recreation the views jump
 * straight to their final state. Any click or back press records an action and then runs finish(),
 * which fades the root out, frees RateManager to show the prompt again, and only then closes the
 * activity.
 */
package com.gardenor.core.rate.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.gardenor.core.R;
import com.gardenor.core.base.activities.EasyBaseActivity;
import com.gardenor.core.rate.helper.RateManager;
import com.gardenor.util.apps.AppsUtil;
import com.gardenor.util.display.DisplayUtil;

public class EasyRateActivity extends EasyBaseActivity implements View.OnClickListener {

    /**
     * These timings, in milliseconds, set the entrance. The overlay fades in at 0, the title
     * starts at 400, the first block at 800, the second block at 1200, and the three fade-ins at
     * 1600, which ends the set at 2000.
     */
    private static final long FADE_ANIMATION_TIME = 400L;
    private static final long COMPLEX_ANIMATION_START = 400L;
    private static final long COMPLEX_ANIMATION_DELAY = 80L;
    private static final float OVERSHOOT_TENSION = 1f;
    private static final long ROTATE_ANIMATION_TIME = 320L;
    private static final long TRANSLATE_ANIMATION_TIME = 640L;

    private View mRoot;
    private View mOverlay;
    private View mTitle;
    private View mFirstBlock;
    private View mSecondBlock;
    private View mDoNotAsk;
    private View mCloseTitle;
    private View mCloseButton;
    /**
     * This is set once the closing fade starts, so a back press during the fade is ignored.
     */
    private boolean mFading;


    @Override
    protected boolean enableSharedElementTransition() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.easy_activity_rate);

        mRoot = findViewById(R.id.easy_rate_root_content);
        mOverlay = findViewById(R.id.easy_rate_overlay);
        mTitle = findViewById(R.id.easy_rate_title);
        mFirstBlock = findViewById(R.id.easy_rate_first_block);
        mSecondBlock = findViewById(R.id.easy_rate_second_block);
        mDoNotAsk = findViewById(R.id.easy_rate_do_not_ask);
        mCloseTitle = findViewById(R.id.easy_rate_close_title);
        mCloseButton = findViewById(R.id.easy_rate_close_button);

        // lock portrait orientation on phones
        if (!getResources().getBoolean(R.bool.easy_is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A non-null bundle means the entrance already ran before recreation, so the views are set
        // to their end state without animating.
        if (savedInstanceState == null) { // no previous state
            prepareViews();
            animateEntrance(true);
        } else {
            animateEntrance(false);
        }
    }

    /**
     * Each block is moved down by a full screen height so the slide starts off-screen. Clipping is
     * turned off up to the root so the blocks stay visible while they pass outside their parents'
     * bounds.
     */
    private void prepareViews() {
        int height = DisplayUtil.getScreenHeight(this);
        mTitle.setTranslationY(height);
        setClipping(mTitle, false);
        mFirstBlock.setTranslationY(height);
        setClipping(mFirstBlock, false);
        mSecondBlock.setTranslationY(height);
        setClipping(mSecondBlock, false);
    }

    /**
     * This walks up from the given view, setting both clip flags on each ViewGroup. It stops after
     * handling the view whose id is the root content, so views above the root keep their clipping.
     */
    private void setClipping(View parent, boolean clip) {
        View v = parent;
        while (v != null) {
            if (v instanceof ViewGroup) {
                ((ViewGroup) v).setClipChildren(clip);
                ((ViewGroup) v).setClipToPadding(clip);
            }
            if (v.getId() == R.id.easy_rate_root_content) {
                break;
            }
            if (v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
        }
    }

    /**
     * This is called after the entrance, once the blocks have reached their place, to restore
     * normal clipping.
     */
    private void enableClipping() {
        setClipping(mTitle, true);
        setClipping(mFirstBlock, true);
        setClipping(mSecondBlock, true);
    }

    /**
     * The slide runs from the current offset (a screen height after prepareViews) to 0 over 640
     * ms, overshooting a little before it settles. In parallel the view turns from whatever
     * rotation it holds to 0 in 320 ms.
     */
    private Animator createSlideAndRotateAnimator(View v) {
        ObjectAnimator translate = ObjectAnimator.ofFloat(v, "translationY", v.getTranslationY(), 0f);
        translate.setInterpolator(new OvershootInterpolator(OVERSHOOT_TENSION));
        translate.setDuration(TRANSLATE_ANIMATION_TIME);

        ObjectAnimator rotate = ObjectAnimator.ofFloat(v, "rotation", v.getRotation(), 0f);
        rotate.setDuration(ROTATE_ANIMATION_TIME);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translate, rotate);
        return set;
    }

    /**
     * The fade starts from 0, so the view is transparent as soon as the animator starts, whatever
     * alpha it had before.
     */
    private Animator createFadeInAnimator(View v) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, ("alpha"), 0f, 1f);
        animator.setDuration(FADE_ANIMATION_TIME);
        return animator;
    }

    private void animateEntrance(boolean firstTime) {

        if (firstTime) {
            Animator overlayAnimator = createFadeInAnimator(mOverlay);
            overlayAnimator.setDuration(FADE_ANIMATION_TIME);

            Animator titleAnimator = createSlideAndRotateAnimator(mTitle);
            Animator firstAnimator = createSlideAndRotateAnimator(mFirstBlock);
            Animator secondAnimator = createSlideAndRotateAnimator(mSecondBlock);

            Animator doNotAskAnimator = createFadeInAnimator(mDoNotAsk);
            Animator closeTitleAnimator = createFadeInAnimator(mCloseTitle);
            Animator closeButtonAnimator = createFadeInAnimator(mCloseButton);

            AnimatorSet complexAnimator = new AnimatorSet();
            complexAnimator.playTogether(doNotAskAnimator, closeTitleAnimator, closeButtonAnimator);

            AnimatorSet set = new AnimatorSet();
            set.play(overlayAnimator);
            // Each block starts 400 ms after the previous one, which gives the entrance its
            // staggered look.
            set.play(titleAnimator).after(COMPLEX_ANIMATION_START);
            set.play(firstAnimator).after(COMPLEX_ANIMATION_START + FADE_ANIMATION_TIME);
            set.play(secondAnimator).after(COMPLEX_ANIMATION_START + 2 * FADE_ANIMATION_TIME);
            set.play(complexAnimator).after(COMPLEX_ANIMATION_START + 3 * FADE_ANIMATION_TIME);

            // Click listeners are attached only here, so taps made during the entrance do nothing.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    enableClipping();
                    setClickListeners();
                }
            });
            set.start();
        } else {
            mOverlay.setAlpha(1);

            mTitle.setRotation(0);
            mTitle.setTranslationY(0);

            mFirstBlock.setRotation(0);
            mFirstBlock.setTranslationY(0);

            mSecondBlock.setRotation(0);
            mSecondBlock.setTranslationY(0);

            mDoNotAsk.setAlpha(1);
            mCloseTitle.setAlpha(1);
            mCloseButton.setAlpha(1);

            enableClipping();
            setClickListeners();
        }
    }

    /**
     * Every button uses this activity as its listener, and onClick tells them apart by view id.
     */
    private void setClickListeners() {
        mFirstBlock.setOnClickListener(this);
        mSecondBlock.setOnClickListener(this);
        mDoNotAsk.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
    }

    /**
     * The null checks allow this to run even if finish() is called before onCreate has found the
     * views.
     */
    private void clearClickListeners() {
        if (mFirstBlock != null) {
            mFirstBlock.setOnClickListener(null);
        }
        if (mSecondBlock != null) {
            mSecondBlock.setOnClickListener(null);
        }
        if (mDoNotAsk != null) {
            mDoNotAsk.setOnClickListener(null);
        }
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // The action is reported before the fade begins, so the store or mail screen opens while
        // this activity is still closing.
        handleAction(v.getId());
        finish();
    }

    /**
     * The action codes match RateHelper.onRateFinished: 0 is rate, 1 is feedback, 2 is do-not-ask
     * and 3 is close. An unknown id also reports 3, but does not reset the launch counter.
     */
    private void handleAction(int viewId) {
        RateManager rateManager = RateManager.getInstance(this);
        int action;
        if (viewId == R.id.easy_rate_first_block) {
            rateManager.getRateHelper().onRatePrompted(this);
            AppsUtil.openPlayStore(this, getPackageName());
            // The argument is false but setDoNotAsk still clears the can-ask flag, so after rating
            // the prompt stays off until a newer app version resets it.
            rateManager.setDoNotAsk(false);
            action = 0;
        } else if (viewId == R.id.easy_rate_second_block) {
            rateManager.getRateHelper().onRatePrompted(this);
            rateManager.getRateHelper().sendFeedback(this);
            rateManager.setDoNotAsk(false);
            action = 1;
        } else if (viewId == R.id.easy_rate_do_not_ask) {
            rateManager.setDoNotAsk(true);
            action = 2;
        } else if (viewId == R.id.easy_rate_close_button) {
            // Closing restarts the countdown from the full recurrence, so the prompt returns after
            // that many more launches.
            rateManager.resetRemaining();
            action = 3;
        } else {
            action = 3;
        }
        rateManager.getRateHelper().onRateFinished(this, action);
    }

    /**
     * This replaces the immediate close with a fade of the root. Listeners are cleared as the fade
     * starts, so there is no second action. The shown flag is reset and the real finish runs only
     * when the fade ends.
     */
    @Override
    public void finish() {
        mFading = true;
        ObjectAnimator anim = ObjectAnimator.ofFloat(mRoot, "alpha", 1f, 0f);
        anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                clearClickListeners();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RateManager.getInstance(EasyRateActivity.this).resetShown();
                EasyRateActivity.super.finish();
            }
        });
        anim.start();
    }

    /**
     * onRatePrompted is called here and again when either block is clicked, so a helper may see it
     * more than once for one prompt.
     */
    public static void launch(Context context) {
        RateManager.getInstance(context).getRateHelper().onRatePrompted(context);

        Intent intent = new Intent(context, EasyRateActivity.class);
        // The new-task flag is added because RateManager launches with the application context,
        // not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(intent);
        } else {
            // The same hold animation is used for both enter and exit, so the previous screen
            // stays in place while this one draws its own entrance.
            ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.anim.easy_hold, R.anim.easy_hold);
            context.startActivity(intent, options.toBundle());
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is expected to lead to the overridden finish; mFading stops a second
        // back press from doing this again.
        if (mFading) {
            return;
        }
        super.onBackPressed();
        // A back press is reported as the close action, which also resets the launch countdown.
        handleAction(R.id.easy_rate_close_button);
    }
}
