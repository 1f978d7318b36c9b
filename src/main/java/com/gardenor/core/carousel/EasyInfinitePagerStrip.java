/*
 * Pager strip for adapters that repeat their data: it shows one bullet per data item rather than
 * per page and maps each selected page back to its item index.
 */
package com.gardenor.core.carousel;

import android.content.Context;
import android.util.AttributeSet;

public class EasyInfinitePagerStrip extends EasyPagerStrip {

    public EasyInfinitePagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyInfinitePagerStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateAdapter() {
        // Other adapters are rejected up front, because both the bullet count and the position
        // mapping cast to DataPagerAdapter.
        if(viewPager.getAdapter() != null && !DataPagerAdapter.class.isInstance(viewPager.getAdapter())) {
            throw new IllegalArgumentException("Adapter should be an instance of " + DataPagerAdapter.class.getName());
        }
        super.updateAdapter();
    }

    @Override
    protected int getNbBullets() {
        return adapter == null ? 0 : ((DataPagerAdapter) adapter).getDataCount();
    }

    @Override
    public void onPageSelected(int position) {
        // For example, with 4 data items, page 9 maps to bullet 9 % 4 = 1.
        super.onPageSelected(position % ((DataPagerAdapter) adapter).getDataCount());
    }
}
