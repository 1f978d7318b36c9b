/*
 * A check box that takes a font from the assets folder, named either in layout attributes or set
 * at runtime, and routes its drawable, layout, size, draw and touch callbacks through a
 * ForegroundDelegate. Each constructor lets the superclass finish, then sets up the delegate and
 * applies the font attribute through FontDelegate. Each override runs the superclass behaviour
 * before the delegate, except touch, where the delegate is told first.
 */
package com.gardenor.util.view.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gardenor.util.view.ForegroundDelegate;

/**
 * Custom CheckBox with Font support
 */
@SuppressWarnings("unused")
public class FontCheckBox extends AppCompatCheckBox {

    private ForegroundDelegate mForegroundLayoutDelegate;

    public FontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing 0 makes attribute resolution skip any theme-supplied default style.
        applyFontAttributes(attrs, 0);
    }

    public FontCheckBox(Context context, AttributeSet attrs, int defStyle) {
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
        // The delegate is built on demand, so it exists even when an override runs from within
        // super(...), before the field could have been assigned in a constructor.
        if (mForegroundLayoutDelegate == null) {
            mForegroundLayoutDelegate = new ForegroundDelegate();
        }
        return mForegroundLayoutDelegate;
    }

    //region ForegroundLayout
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The superclass result is handed to the delegate, and the delegate's answer is returned
        // unchanged.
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
        // Drawing the delegate last layers it on top of the check box.
        getForegroundDelegate().draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delegate is notified first, but the return value comes only from the superclass.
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
        // The typeface cache shared by all font views avoids reloading the same path. A failed
        // load is logged and leaves the typeface as it was.
        FontDelegate.loadTypeface(this, path);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The returned state is the superclass's own object, after LeakUtil has processed it.
        return FontDelegate.validateState(super.onSaveInstanceState());
    }
}
