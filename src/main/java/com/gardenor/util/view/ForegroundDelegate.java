package com.gardenor.util.view;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardenor.util.R;

/**
 * Draws a foreground drawable (XML attribute {@code foreground}) over its host view, keeps it in
 * the host's drawable state and size, and moves its hotspot to the touch point. The host calls
 * each method from the matching View method.
 */
public class ForegroundDelegate {

    private View mView;
    private Drawable mForeground;
    private boolean mBoundsChanged = true;

    /**
     * Reads the foreground from the attributes; without one, every other method does nothing.
     */
    public void init(View view, AttributeSet attrs, int defStyle) {
        mView = view;
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.ForegroundDelegate, defStyle, 0);
        mForeground = a.getDrawable(R.styleable.ForegroundDelegate_foreground);
        a.recycle();
        if (mForeground != null) {
            mForeground.setCallback(view);
            if (mForeground.isStateful()) {
                mForeground.setState(view.getDrawableState());
            }
            // A layout without background is otherwise never asked to draw itself.
            view.setWillNotDraw(false);
        }
    }

    public boolean verifyDrawable(boolean superResult, Drawable who) {
        return superResult || (who != null && who == mForeground);
    }

    public void jumpDrawablesToCurrentState() {
        if (mForeground != null) {
            mForeground.jumpToCurrentState();
        }
    }

    public void drawableStateChanged() {
        if (mForeground != null && mForeground.isStateful()) {
            mForeground.setState(mView.getDrawableState());
        }
    }

    public void onLayout(boolean changed) {
        mBoundsChanged |= changed;
    }

    public void onSizeChanged() {
        mBoundsChanged = true;
    }

    public void draw(Canvas canvas) {
        if (mForeground != null) {
            if (mBoundsChanged) {
                mBoundsChanged = false;
                mForeground.setBounds(0, 0, mView.getWidth(), mView.getHeight());
            }
            mForeground.draw(canvas);
        }
    }

    public void onTouchEvent(MotionEvent event) {
        if (mForeground != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mForeground.setHotspot(event.getX(), event.getY());
        }
    }
}
