/*
 * Horizontal row of bullet ImageViews that mirrors a ViewPager's pages, with the current page's
 * bullet marked activated. setViewPager must be called before any refresh, since refresh reads the
 * pager's current item. It swaps the page listener, and updateAdapter then moves the data observer
 * to the pager's current adapter and rebuilds the bullets. Data changes go through refresh and
 * page selections through setActiveBullet, while updateBullets resizes the bullet list step by
 * step so that existing views are reused.
 */
package com.gardenor.core.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardenor.core.R;

import java.util.ArrayList;
import java.util.List;

public class EasyPagerStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
    protected ViewPager viewPager;
    protected PagerAdapter adapter;
    protected List<ImageView> bullets;
    protected int bulletDrawable;
    protected int bulletSpacing;
    /**
     * The observer is held as a field so the same instance can be unregistered from the old
     * adapter when the adapter changes.
     */
    protected DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public EasyPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public EasyPagerStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * read attributes from the style: the bullet drawable and the space between bullets.
     */
    protected void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // In edit mode or without attributes, the drawable and spacing stay at 0.
        if(isInEditMode() || attrs == null) {
            return;
        }
        TypedArray styleable = context.obtainStyledAttributes(attrs, R.styleable.EasyPagerStrip, defStyle, 0);
        bulletDrawable = styleable.getResourceId(R.styleable.EasyPagerStrip_pageDrawable, R.drawable.easy_carousel_bullet);
        bulletSpacing = styleable.getDimensionPixelOffset(R.styleable.EasyPagerStrip_pageDrawableSpace, context.getResources().getDimensionPixelOffset(R.dimen.easy_carousel_bullet_space));
        styleable.recycle();
    }

    /**
     * Create a new Bullet ImageView. The view should be set layout params, to make it placed inside
     * the linear layout.
     *
     * @param lastBullet true if the bullet is the last in the list
     */
    protected ImageView createBulletView(boolean lastBullet) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(bulletDrawable);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Only the last bullet has no right margin, so spacing appears strictly between bullets.
        params.rightMargin = lastBullet ? 0 : bulletSpacing;
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * @return number of bullet, by default the length of ViewPagerAdapter
     */
    protected int getNbBullets() {
        return adapter == null ? 0 : adapter.getCount();
    }

    protected void updateBullets() {
        int nbBullets = getNbBullets();
        // The bullets list matches the child views index for index, which depends on this layout
        // holding no other children.
        int currentBulletNb = bullets == null ? 0 : bullets.size();
        if (nbBullets != currentBulletNb) {
            LayoutParams params;
            if (bullets == null) {
                bullets = new ArrayList<>(nbBullets);
            }
            if (currentBulletNb > nbBullets) {
                // Removing from the end downward keeps the lower indices valid; for example,
                // shrinking from 5 to 3 removes index 4 and then index 3.
                for (int viewIndex = currentBulletNb - 1; viewIndex >= nbBullets; viewIndex--) {
                    removeViewAt(viewIndex);
                    bullets.remove(viewIndex);
                }
                // The new last bullet loses its trailing margin so that no gap is left after it.
                if (nbBullets > 0) {
                    ImageView view = bullets.get(nbBullets - 1);
                    params = (LayoutParams) view.getLayoutParams();
                    params.rightMargin = 0;
                    view.setLayoutParams(params);
                }
            } else {
                // When the list grows, the old last bullet gets its spacing back before new
                // bullets are appended after it.
                if (currentBulletNb > 0) {
                    ImageView lastView = bullets.get(currentBulletNb - 1);
                    params = (LayoutParams) lastView.getLayoutParams();
                    params.rightMargin = bulletSpacing;
                    lastView.setLayoutParams(params);
                }

                for (int i = currentBulletNb; i < nbBullets; i++) {
                    ImageView imageView = createBulletView(i == nbBullets - 1);
                    bullets.add(imageView);
                    addView(imageView);
                }
            }
        }
    }

    protected void setActiveBullet(int position) {
        if(bullets != null) {
            for (int i = 0; i < bullets.size(); i++) {
                // A position outside the list, such as -1 or one past the end, leaves every bullet
                // inactive.
                bullets.get(i).setActivated(i == position);
            }
        }
    }

    /**
     * refresh the bullets
     */
    protected void refresh() {
        updateBullets();
        setActiveBullet(viewPager.getCurrentItem());
    }

    /**
     * read the viewPager adapter and update bullet
     */
    public void updateAdapter() {
        if(adapter != null) {
            // Detaching from the previous adapter first stops two adapters from both driving
            // refresh.
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = viewPager.getAdapter();
        if(adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        refresh();
    }

    /**
     * define the viewPager to watch
     */
    public void setViewPager(ViewPager viewPager) {
        if(this.viewPager != null) {
            // Removing this listener from the old pager stops that pager's page selections from
            // moving the bullets.
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        updateAdapter();
        // The listener is added after updateAdapter, so the first active bullet is set by refresh
        // rather than by a page event.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        setActiveBullet(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
