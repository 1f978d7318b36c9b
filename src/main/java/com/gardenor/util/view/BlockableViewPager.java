package com.gardenor.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gardenor.util.R;

/**
 * A utility class that manage the capacity to stop the swipe event on viewpager. The flag can be set in xml or by code.
 *
 */
public class BlockableViewPager extends ViewPager {
	private boolean blocked = false;

	/**
	 * Create a view pager that has possibility to stop the swipe event
	 * 
	 * @param context
	 * @param attrs
	 */
	public BlockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		// With no attributes the flag keeps its default of false, so paging stays enabled.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlockableViewPager, 0, 0);
			this.blocked = a.getBoolean(R.styleable.BlockableViewPager_blocked, false);
			a.recycle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While blocked, super never sees the touch, so the pager cannot start or continue a
		// swipe, and the event is reported as not consumed.
		return !this.blocked && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Never intercepting while blocked leaves every touch to the page children, so their own
		// taps and scrolls keep working.
		return !this.blocked && super.onInterceptTouchEvent(event);
	}

	/**
	 * Set the blocked flag
	 * 
	 * @param blocked the new blocked flag
	 */
	public void setPagingBlocked(boolean blocked) {
		this.blocked = blocked;
	}
}
