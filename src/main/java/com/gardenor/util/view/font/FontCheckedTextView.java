/*
 * A checked text view that takes a font from the assets folder, named either in layout attributes
 * or set at runtime, and forwards its drawable, layout, size, draw and touch callbacks to a
 * ForegroundDelegate. Setup happens after the superclass constructor: first the delegate, then the
 * font attribute read by FontDelegate. Overrides call the superclass first and the delegate
 * second, except for touch events, which reach the delegate before the superclass.
 */
package com.gardenor.util.view.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gardenor.util.view.ForegroundDelegate;

/**
 * Custom checked Textview with Font support
 */
@SuppressWarnings("unused")
public class FontCheckedTextView extends AppCompatCheckedTextView {

    private ForegroundDelegate mForegroundLayoutDelegate;

    public FontCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With defStyle 0, only the XML attributes and the theme are consulted, with no default
        // style attribute.
        applyFontAttributes(attrs, 0);
    }

    public FontCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttributes(attrs, defStyle);
    }

    private void applyFontAttributes(AttributeSet attrs, int defStyle) {
        getForegroundDelegate().init(this, attrs, defStyle);
        FontDelegate.applyAttributes(this, attrs, defStyle);
    }

    /**
     * Lazily create our {@link ForegroundDelegate} object.
     */
    private synchronized ForegroundDelegate getForegroundDelegate() {
        // The delegate is created lazily, so a callback invoked during super(...) still gets a
        // usable delegate.
        if (mForegroundLayoutDelegate == null) {
            mForegroundLayoutDelegate = new ForegroundDelegate();
        }
        return mForegroundLayoutDelegate;
    }

    //region ForegroundLayout
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The delegate combines the superclass verdict with its own check, and its result is what
        // is returned.
        return getForegroundDelegate().verifyDrawable(super.verifyDrawable(who), who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        getForegroundDelegate().jumpDrawablesToCurrentState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        getForegroundDelegate().drawableStateChanged();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getForegroundDelegate().onLayout(changed);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getForegroundDelegate().onSizeChanged();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The delegate paints after the view's content, so it appears over it.
        getForegroundDelegate().draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whether the touch is consumed depends only on super.onTouchEvent. The delegate's result
        // is discarded.
        getForegroundDelegate().onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    //endregion

    /**
     * Set a custom typeface.
     *
     * @param path - relative path from the assets folder
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setCustomTypeface(String path) {
        // Typefaces are cached per path across all views. On a load failure, the exception is
        // logged and the view keeps its current typeface.
        FontDelegate.loadTypeface(this, path);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // LeakUtil processes the superclass state, and that same instance is returned.
        return FontDelegate.validateState(super.onSaveInstanceState());
    }
}
