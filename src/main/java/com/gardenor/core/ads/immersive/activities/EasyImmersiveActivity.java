/*
 * Runs a full-screen immersive ad as a horizontal pager with one EasyVerticalPagerFragment per
 * panel, launched through the Intent that getIntent builds. onCreate colours the close button and
 * arrows with the skin's text colour, shows a loader overlay that fades out after a delay, and
 * wires the arrows to step the pager. Horizontal page changes update arrow visibility and are
 * pushed to every vertical pager fragment. Those fragments call back onVerticalIndexChanged to
 * block horizontal paging and hide the controls. A single close analytics event is sent from
 * whichever of finish or onDestroy runs first.
 */
package com.gardenor.core.ads.immersive.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardenor.core.R;
import com.gardenor.core.ads.immersive.fragments.EasyVerticalPagerFragment;
import com.gardenor.core.ads.immersive.model.EasyImmersiveAd;
import com.gardenor.core.ads.immersive.model.Loader;
import com.gardenor.core.ads.immersive.model.Panel;
import com.gardenor.core.ads.immersive.model.Skin;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveFragmentCreator;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveManager;
import com.gardenor.core.base.activities.EasyBaseActivity;
import com.gardenor.util.device.DeviceUtils;
import com.gardenor.util.view.BlockableViewPager;
import com.gardenor.util.view.TextLayoutUtils;
import com.gardenor.util.view.ViewSizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EasyImmersiveActivity extends EasyBaseActivity {

    /**
     * Extra keys written by getIntent and read back in onCreate and by the Adapter.
     */
    private static final String AD = "ad";
    private static final String HELPER_CLASS = "helperClass";
    /**
     * Milliseconds the loader overlay stays fully shown before its fade-out starts.
     */
    private static final int LOADER_DURATION = 2000;

    /**
     * The helper class is stored by name, not as a Class, so the Adapter can hand it to each panel
     * fragment as a plain string.
     */
    public static Intent getIntent(Context context, EasyImmersiveAd ad, Class<? extends EasyImmersiveFragmentCreator> helperClass) {
        Intent intent = new Intent(context, EasyImmersiveActivity.class);
        intent.putExtra(AD, ad);
        intent.putExtra(HELPER_CLASS, helperClass.getName());
        return intent;
    }

    private EasyImmersiveManager mImmersiveManager;
    private EasyImmersiveAd mAd;
    /**
     * Non-null from onCreate until the close event is sent; sendCloseEvent nulls it so the event
     * goes out once.
     */
    private Long mStartTimestamp;
    private BlockableViewPager mViewPager;
    private ImageView mLeftButton, mRightButton;
    private TextView mCloseButton;
    /**
     * Kept so onDestroy can cancel the infinitely repeating arrow pulses.
     */
    private final List<ObjectAnimator> mArrowAnimators = new ArrayList<>();

    @Override
    protected boolean enableSharedElementTransition() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_activity_immersive);

        mImmersiveManager = EasyImmersiveManager.get(this);
        // Taken before the loader is set up, so the reported display time includes the loader
        // phase.
        mStartTimestamp = System.currentTimeMillis();
        mAd = getIntent().getParcelableExtra(AD);

        Skin immersiveSkin = mAd.getSkin();
        final int textColor = immersiveSkin.getTextColor();

        setupLoader(immersiveSkin);
        // The loader overlay is what the user sees first, so the first screen tag is "loading".
        mImmersiveManager.ga().newScreenTag("loading").addCustomDimens(mImmersiveManager.getCustomDimens(mAd.getId())).send();

        mCloseButton = findViewById(R.id.easy_close_button);
        if (mCloseButton != null) {
            setupCloseButton(textColor);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        mLeftButton = findViewById(R.id.easy_left_button);
        if (mLeftButton != null) {
            // mutate() gives this view its own drawable state, so the colour filter does not tint
            // other users of the same drawable resource.
            mLeftButton.getDrawable().mutate().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            mLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mViewPager is read at click time, so it being assigned later in onCreate is
                    // fine; the arrow is hidden on the first page anyway.
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                }
            });
            animateAlpha(mLeftButton);
        }

        mRightButton = findViewById(R.id.easy_right_button);
        if (mRightButton != null) {
            mRightButton.getDrawable().mutate().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            mRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                }
            });
            animateAlpha(mRightButton);
        }

        // Assigned after both arrows, since onHorizontalIndexChanged (called below) changes their
        // visibility.
        mViewPager = findViewById(R.id.easy_view_pager);
        if (mViewPager != null) {
            mViewPager.setBackgroundColor(immersiveSkin.getBackgroundColor());
            mViewPager.setAdapter(new Adapter());
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onHorizontalIndexChanged();
                }
            });
            // The listener does not fire for the initial page, so arrow visibility for page 0 is
            // set here directly.
            onHorizontalIndexChanged();
        }
    }

    /**
     * Hides each arrow at its edge; with 3 panels, position 0 hides the left arrow, position 2
     * hides the right, and position 1 shows both. It then notifies every EasyVerticalPagerFragment
     * currently held by the fragment manager.
     */
    private void onHorizontalIndexChanged() {
        int currentPos = mViewPager.getCurrentItem();
        mLeftButton.setVisibility(currentPos > 0 ? View.VISIBLE : View.GONE);
        mRightButton.setVisibility(currentPos < mViewPager.getAdapter().getCount() - 1 ? View.VISIBLE : View.GONE);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof EasyVerticalPagerFragment) {
                    ((EasyVerticalPagerFragment) fragment).onHorizontalIndexChanged();
                }
            }
        }
    }

    /**
     * While isLocked is true, horizontal swiping is blocked and the close button and both arrows
     * are hidden. On unlock, the arrows come back under the same edge rules as
     * onHorizontalIndexChanged.
     */
    public void onVerticalIndexChanged(boolean isLocked) {
        mViewPager.setPagingBlocked(isLocked);

        int currentPos = mViewPager.getCurrentItem();
        mCloseButton.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        mLeftButton.setVisibility(!isLocked && currentPos != 0 ? View.VISIBLE : View.GONE);
        mRightButton.setVisibility(!isLocked && currentPos != mViewPager.getAdapter().getCount() - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a pill background: a stroke in the text colour, filled with that colour at the alpha
     * from resources. Its height is the measured text height plus padding on both sides, and its
     * corner radius is half that. For example, text 40px and padding 12px give a 64px height and a
     * 32px radius, which makes the ends fully round.
     */
    private void setupCloseButton(int textColor) {
        GradientDrawable closeButtonShape = new GradientDrawable();
        closeButtonShape.setStroke(getResources().getDimensionPixelSize(R.dimen.easy_close_button_stroke_width), textColor);
        closeButtonShape.setColor(ColorUtils.setAlphaComponent(textColor, getResources().getInteger(R.integer.easy_close_button_alpha_value)));

        int knobSize = TextLayoutUtils.measureHeight(mCloseButton, Integer.MAX_VALUE)
                + getResources().getDimensionPixelOffset(R.dimen.easy_close_button_top_bottom_padding) * 2;

        closeButtonShape.setCornerRadius(knobSize / 2f);
        DeviceUtils.setBackground(mCloseButton, closeButtonShape);
        mCloseButton.setTextColor(textColor);

        ViewSizer.setHeight(mCloseButton, knobSize);
    }

    /**
     * Fills the loader with the skin background colour, then the optional downloaded background
     * and centre image. It then fades the whole overlay to alpha 0 after LOADER_DURATION, over the
     * platform's medium animation time.
     */
    private void setupLoader(Skin immersiveSkin) {
        Loader loader = mAd.getLoader();

        ViewGroup loaderView = findViewById(R.id.easy_loader);
        ImageView loaderBackgroundView = findViewById(R.id.easy_loader_bg);
        ImageView loaderImageView = findViewById(R.id.easy_loader_image);

        if (loaderBackgroundView != null) {
            loaderBackgroundView.setBackgroundColor(immersiveSkin.getBackgroundColor());
            if (loader.getBackground() != null) {
                File file = mImmersiveManager.getDownloadedFile(loader.getBackground());
                // The image comes from a local downloaded file, so Glide is told not to keep
                // another disk-cached copy.
                Glide.with(this).load(file).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(loaderBackgroundView);
            }
        }

        if (loaderImageView != null) {
            if (loader.getImage() != null) {
                String imageUrl = loader.getImage();
                Point imageSize = mImmersiveManager.getDownloadedImageTargetSize(imageUrl);

                // With no known target size, the image view keeps the size from the layout.
                if (imageSize != null) {
                    ViewGroup.LayoutParams layoutParams = loaderImageView.getLayoutParams();
                    layoutParams.width = imageSize.x;
                    layoutParams.height = imageSize.y;
                    loaderImageView.setLayoutParams(layoutParams);
                }

                File file = mImmersiveManager.getDownloadedFile(imageUrl);
                Glide.with(this).load(file).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).into(loaderImageView);
            }
        }

        if (loaderView != null) {
            // With a single value the animation runs from the current alpha to 0; the overlay only
            // becomes transparent, and its visibility is left unchanged.
            ObjectAnimator animator = ObjectAnimator.ofFloat(loaderView, "alpha", 0);
            animator.setStartDelay(LOADER_DURATION);
            animator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            animator.start();
        }
    }

    /**
     * Pulses between full and 30% alpha every 700ms, reversing forever, and registers the animator
     * for cancellation.
     */
    private void animateAlpha(ImageView view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0.3f);
        animator.setDuration(700);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.start();
        mArrowAnimators.add(animator);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN is delivered when the app's UI is no longer visible, so leaving
        // the app closes the ad and reports the close.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A no-op if finish already sent the event.
        sendCloseEvent();
        for (ObjectAnimator animator : mArrowAnimators) {
            animator.cancel();
        }
        mArrowAnimators.clear();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Reports when the user leaves rather than when the activity is later destroyed; the later
        // onDestroy call then sends nothing.
        sendCloseEvent();
        super.finish();
    }

    /**
     * Synchronized, and clears the timestamp, so at most one close event is sent per activity
     * instance. Metric 1 is the display time, for example 4700ms gives 4.
     */
    private synchronized void sendCloseEvent() {
        if (mStartTimestamp != null) {
            long measuredTime = System.currentTimeMillis() - mStartTimestamp;
            // Display time is reported in whole seconds
            mImmersiveManager.ga().newEventTag("close", mAd.getName()).setLabel(Integer.toString(mAd.getId()))
                    .addCustomDimens(mImmersiveManager.getCustomDimens(mAd.getId())).addMetric(1, (float) (measuredTime / 1000)).send();
        }
        mStartTimestamp = null;
    }

    public int getCurrentHorizontalPosition() {
        // -1 when the layout has no pager.
        return mViewPager == null ? -1 : mViewPager.getCurrentItem();
    }

    /**
     * One page per panel; the state adapter destroys off-screen fragments and saves their state.
     */
    private class Adapter extends FragmentStatePagerAdapter {

        public Adapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes straight into the panel list; each fragment gets the ad id, the
            // skin, its panel and the helper class name.
            Panel panel = mAd.getPanels().get(position);
            return EasyVerticalPagerFragment.newInstance(mAd.getId(), mAd.getSkin(), panel,
                    getIntent().getStringExtra(HELPER_CLASS));
        }

        @Override
        public int getCount() {
            // Zero when the ad or its panel list is missing, which leaves the pager empty.
            return mAd != null && mAd.getPanels() != null ? mAd.getPanels().size() : 0;
        }
    }
}
