/*
 * A button that takes a font from the assets folder, named either in layout attributes or passed
 * at runtime, and hands its drawable-state, layout, size, draw and touch callbacks to a
 * ForegroundDelegate. Construction runs the superclass first, then sets up the delegate, and then
 * applies the font through FontDelegate, which caches each loaded typeface by its path. Each
 * callback override calls the superclass before the delegate, except touch handling, where the
 * delegate sees the event first.
 */
package com.gardenor.util.view.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gardenor.util.view.ForegroundDelegate;

/**
 * Custom Button with Font support
 */
@SuppressWarnings("unused")
public class FontButton extends AppCompatButton {

    private ForegroundDelegate mForegroundLayoutDelegate;

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A defStyle of 0 means no theme attribute is searched for default values.
        applyFontAttributes(attrs, 0);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttributes(attrs, defStyle);
    }

    private void applyFontAttributes(AttributeSet attrs, int defStyle) {
        getForegroundDelegate().init(this, attrs, defStyle);
        FontDelegate.applyAttributes(this, attrs, defStyle);
    }

    /**
     * Lazily create our {@link com.gardenor.util.view.ForegroundDelegate} object.
     */
    private synchronized ForegroundDelegate getForegroundDelegate() {
        // Creating the delegate on first use means an override never finds a null delegate, even
        // if the superclass constructor calls it before this class's constructor body runs.
        if (mForegroundLayoutDelegate == null) {
            mForegroundLayoutDelegate = new ForegroundDelegate();
        }
        return mForegroundLayoutDelegate;
    }

    //region ForegroundLayout
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The delegate receives the superclass verdict along with the drawable, and its return
        // value is the final answer.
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
        // Because the delegate draws after super, its output sits over the button's own content.
        getForegroundDelegate().draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delegate's return value is ignored, so only the superclass decides whether the event
        // is consumed.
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
        // After the first successful load, the typeface is served from a shared cache keyed by
        // path. If loading fails, the error is logged and the current typeface is kept.
        FontDelegate.loadTypeface(this, path);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // FontDelegate passes the superclass state to LeakUtil and returns that same object, so
        // the saved state is never swapped for another.
        return FontDelegate.validateState(super.onSaveInstanceState());
    }
}
