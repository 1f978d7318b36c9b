package com.gardenor.util.view.font;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.gardenor.util.R;
import com.gardenor.util.leak.LeakUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper to apply a custom font on a {@link TextView}.
 */
public final class FontDelegate {

    private static final String TAG = "FontDelegate";
    private static final Object FONT_LOCK = new Object();
    private static final Map<String, Typeface> TYPEFACE_CACHE = new HashMap<>();

    /**
     * Apply the custom typeface found in the custom styled attributes.
     *
     * @param textViewReference the textView on which to apply the typeface
     * @param attrs             {@link AttributeSet} to pass to this view, see
     *                          {@link View#View(android.content.Context, AttributeSet)}.
     * @param defStyle          An attribute in the current theme that contains a
     *                          reference to a style resource that supplies default values for
     *                          the view. Can be 0 to not look for defaults.
     */
    public static void applyAttributes(TextView textViewReference, AttributeSet attrs, int defStyle) {
        // Nothing is applied for a null view, null attrs, or while the view is in edit mode such
        // as a layout editor preview.
        if (textViewReference == null || attrs == null || textViewReference.isInEditMode()) {
            return;
        }

        TypedArray typedArray = textViewReference.getContext()
                .obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyle, 0);

        String customTypefacePath = typedArray.getString(R.styleable.FontTextView_customTypeface);
        // A null or empty path leaves the view's current typeface.
        if (!TextUtils.isEmpty(customTypefacePath)) {
            loadTypeface(textViewReference, customTypefacePath);
        }
        typedArray.recycle();
    }

    /**
     * Set a custom typeface.
     *
     * @param path - relative path from the assets folder
     */
    @SuppressWarnings("UnusedDeclaration")
    public static void loadTypeface(TextView textView, String path) {
        Typeface typeface;
        // Cache reads and writes share FONT_LOCK; each path is loaded once and kept for the life
        // of the process.
        synchronized (FONT_LOCK) {
            typeface = TYPEFACE_CACHE.get(path);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(textView.getContext().getAssets(), path);
                    TYPEFACE_CACHE.put(path, typeface);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to get custom font", e);
                }
            }
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public static Parcelable validateState(Parcelable state) {
        // The same object passed in is returned, after LeakUtil has run on it.
        LeakUtil.fixTextViewSavedState(state);
        return state;
    }
}
