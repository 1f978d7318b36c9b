package be.cyvarix.itkit.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import be.cyvarix.itkit.R;

/**
 * ImageView whose height follows its measured width: height = width * ratio. The ratio comes from
 * the it_ratio attribute (height over width) and is 1, a square, by default.
 */
public class ITFixedRatioImageView extends ImageView {

	private float mRatio = 1f;

	public ITFixedRatioImageView(Context context) {
		super(context);
	}

	public ITFixedRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ITFixedRatioImageView);
			mRatio = a.getFloat(R.styleable.ITFixedRatioImageView_it_ratio, 1f);
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		setMeasuredDimension(width, Math.round(width * mRatio));
	}
}
