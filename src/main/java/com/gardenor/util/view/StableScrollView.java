package com.gardenor.util.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that keeps stable if the layout of the content change.
 *
 */
public class StableScrollView extends ScrollView {

	/**
	 * Create the view
	 * @param context
	 * @param attrs
	 */
	public StableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Create the view
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 */
	public StableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 stops every automatic scroll toward a focused or requested child rectangle,
        // so content changes never move the scroll position.
        return 0;
    }
}
