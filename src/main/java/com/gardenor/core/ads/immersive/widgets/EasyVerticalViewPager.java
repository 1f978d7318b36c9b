package com.gardenor.core.ads.immersive.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardenor.util.view.BlockableViewPager;

/**
 * VERTICAL SCROLL VIEW PAGER
 */
public class EasyVerticalViewPager extends BlockableViewPager {

    private float mStartY;

    public EasyVerticalViewPager(Context context) {
        super(context, null);
        init();
    }

    public EasyVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(swapXY(ev));
    }

    /**
     * Maps the event's Y onto X, and keeps Y at the value scaled from X on the last down event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        // Works on a copy, so the caller's event keeps its original coordinates.
        final MotionEvent result = MotionEvent.obtain(ev);
        final float width = getWidth();
        final float height = getHeight();

        // Scales the vertical drag onto the horizontal axis. With a 1080x1920 view, a touch at
        // y=960 becomes x=960/1920*1080=540.
        final float newY = ev.getX() / width * height;
        final float newX = ev.getY() / height * width;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mStartY = newY;
        }

        // Y is held at its down-event value, so sideways movement never looks like a cross-axis
        // drag to the pager.
        result.setLocation(newX, mStartY);
        return result;
    }

    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            // The X translation cancels the pager's horizontal slide, and the Y translation moves
            // the page vertically. At position 0.5 the page sits half its height lower.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);

                //set Y position to swipe in from top
                view.setTranslationY(view.getHeight() * position);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
