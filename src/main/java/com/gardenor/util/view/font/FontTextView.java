/*
 * A text view that takes a font from the assets folder and can underline its whole text, with
 * drawable, layout, size, draw and touch callbacks handed to a ForegroundDelegate. Underlining
 * happens in the setText override, which wraps incoming text in a full-length UnderlineSpan while
 * mUnderlined is set. setUnderlined reapplies the current text, and removeUnderline strips the
 * remembered span when underlining is turned off.
 */
package com.gardenor.util.view.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gardenor.util.R;
import com.gardenor.util.view.ForegroundDelegate;

/**
 * Custom Textview with Font support
 */
@SuppressWarnings("unused")
public class FontTextView extends AppCompatTextView {

    /**
     * This is the span most recently added by underlineText, and it is the one removeUnderline
     * strips. Any earlier span is no longer referenced.
     */
    private UnderlineSpan mUnderlineSpan;
    private boolean mUnderlined;

    public void setUnderlined(boolean underlined) {
        // Returning early when the value is unchanged stops repeated true calls from stacking
        // extra spans.
        if (mUnderlined != underlined) {
            mUnderlined = underlined;
            CharSequence text = getText();
            // When turning on, the plain text goes through the setText override and gets
            // underlined. When turning off, mUnderlined is already false, so the copy without the
            // span passes through unwrapped.
            setText(mUnderlined ? text : removeUnderline(text));
        }
    }

    private ForegroundDelegate mForegroundLayoutDelegate;

    public FontTextView(Context context) {
        super(context);
        // The no-attribute constructor still runs the same setup, with null attrs and defStyle 0.
        applyFontAttributes(null, 0);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttributes(attrs, defStyle);
    }

    private void applyFontAttributes(AttributeSet attrs, int defStyle) {
        getForegroundDelegate().init(this, attrs, defStyle);
        FontDelegate.applyAttributes(this, attrs, defStyle);
        // This reads the attributes again, without defStyle, to get the underlined flag. It
        // defaults to false.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
        mUnderlined = typedArray.getBoolean(R.styleable.FontTextView_underlined, false);
        typedArray.recycle();
        CharSequence text = getText();
        // Text set during super(...) was stored while mUnderlined was still false, so it is set
        // again here so that the override can underline it.
        if (mUnderlined && text != null) {
            setText(text);
        }
    }

    private Spannable underlineText(CharSequence text) {
        Spannable spannable = new SpannableString(text);
        mUnderlineSpan = new UnderlineSpan();
        // The span covers the whole text. For example, "Hello" gets an underline from 0 to 5, with
        // no span flags.
        spannable.setSpan(mUnderlineSpan, 0, spannable.length(), 0);
        return spannable;
    }

    /**
     * Lazily create our {@link ForegroundDelegate} object.
     */
    private synchronized ForegroundDelegate getForegroundDelegate() {
        // The delegate is created on first use, so overrides reached from the superclass
        // constructor still have one.
        if (mForegroundLayoutDelegate == null) {
            mForegroundLayoutDelegate = new ForegroundDelegate();
        }
        return mForegroundLayoutDelegate;
    }

    //region ForegroundLayout
    @Override
    protected boolean verifyDrawable(Drawable who) {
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
        // The delegate draws after the text, so it appears on top.
        getForegroundDelegate().draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the superclass return value decides whether the touch is consumed.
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
        FontDelegate.loadTypeface(this, path);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return FontDelegate.validateState(super.onSaveInstanceState());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // TextView routes its other setText overloads here, so every text change is underlined
        // while mUnderlined is true. Null text is passed through untouched.
        super.setText(mUnderlined && text != null ? underlineText(text) : text, type);
    }

    private Spannable removeUnderline(CharSequence text) {
        // The span is removed from a copy, not from the text currently shown.
        Spannable spannable = new SpannableString(text);
        spannable.removeSpan(mUnderlineSpan);
        return spannable;
    }
}
