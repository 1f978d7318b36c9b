package com.gardenor.util.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gardenor.util.reflect.ReflectionUtils;

import java.lang.reflect.Field;

/**
 * Utility class to calculate the height in pixel of the text of a TextView, also when the TextView has not been laid out yet
 *
 */
public final class TextLayoutUtils {

	/**
	 * Get the text view layout height
	 * @param textView		TextView to calculate
	 * @param width			the width search
	 * @return int that represent the height
	 */
	public static int measureHeight(TextView textView, int width) {

		Layout layout;

		// An existing layout is reused, and one is built only before the view is laid out. The
		// result is 0 for a null view, null text, or when no layout can be built.
		if (textView == null || textView.getText() == null || ((layout = textView.getLayout()) == null && (layout = createLayout(textView, width)) == null)) {
			return 0;
		}

		return layout.getHeight();

	}

	/**
	 * Create a layout for the text view
	 * @param textView 		Text view to create the layout
	 * @param width			the width search
	 * @return Layout of the textView
	 */
	private static Layout createLayout(TextView textView, int width) {
		// Empty text yields null, so the height reported is 0, not the height of one empty line.
		if (textView == null || TextUtils.isEmpty(textView.getText())) {
			return null;
		}

		// API 17 and later also resolve alignment. API 16 reads spacing through getters. Older
		// versions fall back to private fields.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return createLayoutForApi17(textView, width);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return createStaticLayout(textView, width, Alignment.ALIGN_NORMAL);
		} else {
			return createLegacyLayout(textView, width);
		}

	}

	/**
	 * Create Layout for text view in legacy mode
	 * @param textView 		Text view to create the layout
	 * @param width			the width search
	 * @return Layout of the textView
	 */
	private static Layout createLegacyLayout(TextView textView, int width) {
		// Before JellyBean the spacing values are only readable through reflection on the private fields
		// TextView#mSpacingMult, TextView#mSpacingAdd and TextView#mIncludePad
		float spacingMult = 1.0f;
		float spacingAdd = 0.0f;
		boolean includePad = true;
		
		try {
			Field mSpacingMultField = ReflectionUtils.findField(TextView.class, "mSpacingMult");
			Field mSpacingAddField = ReflectionUtils.findField(TextView.class, "mSpacingAdd");
			Field mIncludePadField = ReflectionUtils.findField(TextView.class, "mIncludePad");

			// A field that is not found keeps its default: multiplier 1, extra 0, padding
			// included.
			if (mSpacingMultField != null) {
				spacingMult = mSpacingMultField.getFloat(textView);
			}
			if (mSpacingAddField != null) {
				spacingAdd = mSpacingAddField.getFloat(textView);
			}
			if (mIncludePadField != null) {
				includePad = mIncludePadField.getBoolean(textView);
			}

		} catch (IllegalAccessException e) {
			// Ignore, defaults should work
		}
		// width is the wrap width, so the resulting height depends directly on it.
		return new StaticLayout(textView.getText(), textView.getPaint(), width, Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, includePad);
	}

	/**
	 * Create the text view layout
	 */
	@TargetApi(16)
	private static Layout createStaticLayout(TextView textView, int width, Alignment alignment) {
		float spacingMult = textView.getLineSpacingMultiplier();
		float spacingAdd = textView.getLineSpacingExtra();
		boolean includePad = textView.getIncludeFontPadding();
		return new StaticLayout(textView.getText(), textView.getPaint(), width, alignment, spacingMult, spacingAdd, includePad);
	}

	/**
	 * Create textView Layout in Api 17
	 * @param textView 	Text view to create the layout
	 * @param width		the width search
	 * @return Layout of the textView
	 */
	@TargetApi(17)
	private static Layout createLayoutForApi17(TextView textView, int width) {
		return createStaticLayout(textView, width, resolveAlignment(textView));
	}

	/**
	 * Get the text alignement for the text view
	 */
	@SuppressLint("RtlHardcoded")
	@TargetApi(17)
	private static Alignment resolveAlignment(TextView textView) {
		Alignment alignment;
		// createLayout never passes null here; a null view would give a null alignment.
		if (textView == null) {
			alignment = null;
		} else {
			switch (textView.getTextAlignment()) {
				case View.TEXT_ALIGNMENT_GRAVITY:
					// Only the horizontal, direction-relative gravity bits count. For example,
					// CENTER (0x11) masked gives 0x01, which is CENTER_HORIZONTAL.
					switch (textView.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
					case Gravity.CENTER_HORIZONTAL:
						alignment = Alignment.ALIGN_CENTER;
						break;
					case Gravity.LEFT:
						alignment = Alignment.ALIGN_NORMAL;
						break;
					case Gravity.RIGHT:
						alignment = Alignment.ALIGN_OPPOSITE;
						break;
					case Gravity.START:
						alignment = Alignment.ALIGN_NORMAL;
						break;
					case Gravity.END:
						alignment = Alignment.ALIGN_OPPOSITE;
						break;
					default:
						alignment = Alignment.ALIGN_NORMAL;
						break;
					}
					break;
				case View.TEXT_ALIGNMENT_TEXT_START:
					alignment = Alignment.ALIGN_NORMAL;
					break;
				case View.TEXT_ALIGNMENT_TEXT_END:
					alignment = Alignment.ALIGN_OPPOSITE;
					break;
				case View.TEXT_ALIGNMENT_CENTER:
					alignment = Alignment.ALIGN_CENTER;
					break;
				case View.TEXT_ALIGNMENT_VIEW_START:
					alignment = Alignment.ALIGN_NORMAL;
					break;
				case View.TEXT_ALIGNMENT_VIEW_END:
					alignment = Alignment.ALIGN_OPPOSITE;
					break;
				// Any other value falls back to ALIGN_NORMAL.
				default:
					alignment = Alignment.ALIGN_NORMAL;
					break;
			}
		}
		return alignment;
	}
}
