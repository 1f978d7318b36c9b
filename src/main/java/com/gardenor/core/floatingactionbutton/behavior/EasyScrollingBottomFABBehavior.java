/*
 * Hides a bottom-anchored view while content scrolls and brings it back otherwise, as a
 * CoordinatorLayout behavior. Each layout pass records how far the view must move to leave the
 * screen, and each vertical nested scroll animates translationY to either that distance or zero.
 * Only one animator runs at a time, so scroll events that arrive mid-animation are dropped.
 */
package com.gardenor.core.floatingactionbutton.behavior;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class EasyScrollingBottomFABBehavior extends CoordinatorLayout.Behavior<View> {

    private ObjectAnimator mAnimator;
    private int mViewHeight;

    public EasyScrollingBottomFABBehavior() {
    }

    /**
     * Lets the behavior be named in app:layout_behavior.
     */
    public EasyScrollingBottomFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // The bottom margin is included so the view clears the screen edge fully; for example, a
        // height of 56 plus a margin of 16 gives a translation of 72 pixels.
        mViewHeight = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).bottomMargin + child.getHeight();
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // This is an exact match, so a scroll that reports both axes is not followed.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // A new target is only chosen once the previous 200 ms animation has ended, so fast
        // scrolling cannot restart the animation on every event.
        if (mAnimator == null || !mAnimator.isRunning()) {
            // A positive total means the content moved down the list, so the view slides off; zero
            // or upward motion brings it back to its laid-out position.
            int goal = dyConsumed + dyUnconsumed > 0 ? mViewHeight : 0;
            mAnimator = ObjectAnimator.ofFloat(child, "translationY", goal);
            mAnimator.setDuration(200);
            mAnimator.start();
        }
    }
}
