package be.cyvarix.itkit.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A class, similar to {@link android.app.ListFragment} that adds support for swipe-to-refresh
 * using the support library.
 */
public class SwipeRefreshListFragment extends ListFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /* Activer / Désactiver le refresh **/
    public void setSwipeToRefreshEnabled (boolean enabled) {
        // mSwipeRefreshLayout is created in onCreateView, so both setters must be called after it.
        mSwipeRefreshLayout.setEnabled(enabled);
        // Enabling registers this fragment, whose onRefresh does nothing unless a subclass
        // overrides it.
        setOnRefreshListener(enabled ? this : null);
    }

    public void setSwipeToRefreshEnabled (boolean enabled, boolean keepObserver) {
        mSwipeRefreshLayout.setEnabled(enabled);
        // When enabled without keepObserver, the current listener is left untouched. Disabling
        // always clears it.
        if(enabled && keepObserver) {
            setOnRefreshListener(this);
        } else if(!enabled) {
            setOnRefreshListener(null);
        }
    }

    @Override
    public void onRefresh () {

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The superclass view is wrapped so that the swipe layout is the fragment's root.
        // container must be non-null, since its context is used.
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
        mSwipeRefreshLayout.addView(v,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return mSwipeRefreshLayout;
    }

    /**
     * Provide a callback to be notified when the user requests a refresh.
     */
    public void setOnRefreshListener (SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Are we currently in a refresh?
     */
    public boolean isRefreshing () {
        return mSwipeRefreshLayout.isRefreshing();
    }

    /**
     * Toggle the refresh state
     */
    public void setRefreshing (boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Change the color scheme
     */
    public void setColorScheme (int colorRes) {
        getResources().getColor(colorRes);

        // The same colour is passed in all four slots, so the indicator shows a single colour.
        mSwipeRefreshLayout.setColorScheme(colorRes, colorRes, colorRes, colorRes);
    }

    /**
     * The SwipeRefreshLayout that this fragment uses. Giving you control of it!
     */
    public SwipeRefreshLayout getSwipeRefreshLayout () {
        return mSwipeRefreshLayout;
    }

    /**
     * A local override to correctly detect scroll events in the ListView here, instead of the
     * layout's direct child. We need this since the ListView isn't the direct child of the layout.
     */
    private class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        public ListFragmentSwipeRefreshLayout (Context context) {
            super(context);
        }


        /**
         * The swipe layout's direct child is the superclass view, not the list, so scroll state is
         * read from getListView. A hidden list counts as scrolled to the top, which lets the pull
         * start.
         */
        @Override
        public boolean canChildScrollUp () {
            final ListView listView = getListView();
            return listView.getVisibility() == View.VISIBLE ? canListViewScrollUp(listView) : false;
        }

    }

    /**
     * Utility method to check whether a ListView can scroll up from it's current position.
     * Handles platform version differences, providing backwards compatible functionality where
     * needed.
     */
    private static boolean canListViewScrollUp (ListView listViewCompat) {
        boolean canScroll = false;

        // The ICS+ branch checks upward scroll with direction -1. Older versions can scroll up if
        // the first visible position is above 0, or if the first child's top sits above the top
        // padding. For example, position 0, child top -10 and paddingTop 0 gives true. An empty
        // list gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // For ICS+ we can call the real method, in a backwards compatible way
            canScroll = ViewCompat.canScrollVertically(listViewCompat, -1);
        } else {
            canScroll = listViewCompat.getChildCount() > 0 &&
                    (listViewCompat.getFirstVisiblePosition() > 0
                            || listViewCompat.getChildAt(0)
                            .getTop() < listViewCompat.getPaddingTop());
        }

        return canScroll;
    }
}
