package com.gardenor.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that can draw a foreground through a delegate
 * 
 */
public class ForegroundLinearLayout extends LinearLayout {

	private ForegroundDelegate mDelegate;

	/**
	 * Overridden methods can run from the superclass constructor before this class has set
	 * anything, so every use goes through this lazy getter rather than the field.
	 */
	private ForegroundDelegate getDelegate() {
		synchronized (this) {
			if (mDelegate == null) {
				mDelegate = new ForegroundDelegate();
			}
			return mDelegate;
		}
	}
	
	/**
	 * Create forground Linear layout
	 * @param context 			Context
	 */
	public ForegroundLinearLayout(Context context) {
		// Unlike the other constructors, this one never calls init on the delegate.
		super(context);
	}

	/**
	 * Create forground Linear layout
	 * @param context		 	Context
	 * @param attrs				attributs
	 */
	public ForegroundLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Create forground Linear layout
	 * @param context			Context
	 * @param attrs				attributes
	 * @param defStyle			default Style
	 */
	public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// init runs only after super has built the view, passing the same attrs and defStyle.
		getDelegate().init(this, attrs, defStyle);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// The delegate receives super's answer and decides the final result for who.
		return getDelegate().verifyDrawable(super.verifyDrawable(who), who);
	}

	@Override
	public void jumpDrawablesToCurrentState() {
		super.jumpDrawablesToCurrentState();
		getDelegate().jumpDrawablesToCurrentState();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		getDelegate().drawableStateChanged();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		getDelegate().onLayout(changed);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		getDelegate().onSizeChanged();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The delegate draws after super, so anything it paints lands on top of the background and
		// children.
		getDelegate().draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The delegate sees every touch, but its return value is ignored; only super decides
		// whether the event is consumed.
		getDelegate().onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
