/*
 * An edit text that takes a font from the assets folder, named either in layout attributes or
 * passed at runtime, and hands its drawable, layout, size, draw and touch callbacks to a
 * ForegroundDelegate. After the superclass constructor, the delegate is set up and then
 * FontDelegate reads the custom typeface attribute. Overrides call the superclass before the
 * delegate, except touch, where the delegate goes first.
 */
package com.gardenor.util.view.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gardenor.util.view.ForegroundDelegate;

/**
 * Custom EditText with Font support
 */
@SuppressWarnings("unused")
public class FontEditText extends AppCompatEditText {

    private ForegroundDelegate mForegroundLayoutDelegate;

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No default style attribute is looked up when defStyle is 0.
        applyFontAttributes(attrs, 0);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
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
        // Lazy creation guarantees a non-null delegate for any override, including one called
        // while the superclass constructor is still running.
        if (mForegroundLayoutDelegate == null) {
            mForegroundLayoutDelegate = new ForegroundDelegate();
        }
        return mForegroundLayoutDelegate;
    }

    //region ForegroundLayout
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The delegate's return value, computed from the superclass answer and the drawable,
        // decides the result.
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
        // Drawing after super places the delegate's output over the text and cursor drawn by the
        // superclass.
        getForegroundDelegate().draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delegate sees each event before the superclass, but the return value is the
        // superclass's.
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
        // The path is looked up in the shared typeface cache before any asset is loaded. If the
        // load throws, it is logged and nothing changes.
        FontDelegate.loadTypeface(this, path);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state object is passed to LeakUtil and then returned as it is.
        return FontDelegate.validateState(super.onSaveInstanceState());
    }
}
