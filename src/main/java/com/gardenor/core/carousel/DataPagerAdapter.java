/*
 * Fragment pager adapter base that keeps the underlying data list so callers can read its real
 * size; getDataCount reports 0 for a null list.
 */
package com.gardenor.core.carousel;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public abstract class DataPagerAdapter<T> extends FragmentStatePagerAdapter {
    private List<T> mData;

    public int getDataCount() {
        return mData == null ? 0 : mData.size();
    }

    protected DataPagerAdapter(FragmentManager fragmentManager, List<T> data) {
        super(fragmentManager);
        mData = data;
    }
}
