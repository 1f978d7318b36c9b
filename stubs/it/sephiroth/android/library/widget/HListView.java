/*
 * Stand-in for the HListView library's HListView (it.sephiroth.android.library.widget): a horizontal
 * strip that lays out one view per adapter row side by side and scrolls, with single choice shown
 * through the rows' activated state. It keeps no view pool beyond the rows it already shows.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AdapterView<ListAdapter> {

	private final LinearLayout mStrip;
	private ListAdapter mAdapter;
	private Drawable mSelector;
	private int mChoiceMode = ListView.CHOICE_MODE_NONE;
	private int mCheckedPosition = ListView.INVALID_POSITION;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillStrip();
		}

		@Override
		public void onInvalidated() {
			fillStrip();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrip = new LinearLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				// The selector is drawn behind the row being pressed.
				if (mSelector != null) {
					for (int i = 0; i < getChildCount(); i++) {
						View child = getChildAt(i);
						if (child.isPressed()) {
							mSelector.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
							mSelector.draw(canvas);
						}
					}
				}
				super.dispatchDraw(canvas);
			}
		};
		mStrip.setOrientation(LinearLayout.HORIZONTAL);
		addView(mStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mCheckedPosition = ListView.INVALID_POSITION;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillStrip();
	}

	public void setSelector(Drawable selector) {
		mSelector = selector;
		mStrip.invalidate();
	}

	public void setChoiceMode(int choiceMode) {
		mChoiceMode = choiceMode;
		clearChoices();
	}

	/**
	 * Single choice: checking a row unchecks the one checked before.
	 */
	public void setItemChecked(int position, boolean value) {
		if (mChoiceMode == ListView.CHOICE_MODE_NONE) {
			return;
		}
		if (value) {
			mCheckedPosition = position;
		} else if (mCheckedPosition == position) {
			mCheckedPosition = ListView.INVALID_POSITION;
		}
		refreshCheckedState();
	}

	public void clearChoices() {
		mCheckedPosition = ListView.INVALID_POSITION;
		refreshCheckedState();
	}

	private void refreshCheckedState() {
		for (int i = 0; i < mStrip.getChildCount(); i++) {
			mStrip.getChildAt(i).setActivated(i == mCheckedPosition);
		}
	}

	/**
	 * Asks the adapter for every row again, handing back the view shown at the same place so it can
	 * be rebound.
	 */
	private void fillStrip() {
		List<View> oldRows = new ArrayList<View>();
		for (int i = 0; i < mStrip.getChildCount(); i++) {
			oldRows.add(mStrip.getChildAt(i));
		}
		mStrip.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View convertView = i < oldRows.size() ? oldRows.get(i) : null;
			View row = mAdapter.getView(i, convertView, mStrip);
			final int position = i;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					performItemClick(view, position, mAdapter.getItemId(position));
				}
			});
			mStrip.addView(row);
		}
		refreshCheckedState();
	}
}
