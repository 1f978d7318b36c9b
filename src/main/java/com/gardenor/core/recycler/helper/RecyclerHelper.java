package com.gardenor.core.recycler.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.gardenor.core.R;
import com.gardenor.core.ads.admob.request.AdMobRequestParams;
import com.gardenor.core.ads.appnexus.request.AppNexusParams;
import com.gardenor.core.ads.base.AdEventListener;
import com.gardenor.core.ads.base.ClickHandler;
import com.gardenor.core.ads.mediation.adapters.MediationNativeAdapter;
import com.gardenor.core.ads.smart.models.EasyBasicSmartResponse;
import com.gardenor.core.ads.smart.models.EasySmartArgs;
import com.gardenor.core.ads.typed.TypedClassHolder;
import com.gardenor.core.ads.views.EasyBannerContainer;
import com.gardenor.core.recycler.adapter.BaseRecyclerAdapter;
import com.gardenor.core.recycler.models.ContainerItem;
import com.gardenor.core.recycler.models.Section;
import com.gardenor.core.recycler.views.EasyRecyclerView;
import com.gardenor.util.iterators.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class RecyclerHelper {

	/**
	 * Maps each config to its running fade so a new fade can cancel it. The weak keys let a config
	 * be collected without an explicit removal.
	 */
	private static final Map<RecyclerConfig, Animator> FADE_ANIMATORS = new WeakHashMap<RecyclerHelper.RecyclerConfig, Animator>();

    /**
     * Sets up the layout resource to be loaded into the fragment
     * @return ID of layout resource to load
     */
    public static int getLayoutResource(RecyclerConfig config) {
        final int layout;
        // Any orientation other than VERTICAL gets the horizontal layout.
        if(config.getRecyclerOrientation() == LinearLayoutManager.VERTICAL) {
            layout = R.layout.easy_fragment_recycler_vertical;
        }
        else {
            layout = R.layout.easy_fragment_recycler_horizontal;
        }
        return layout;
    }

    /**
     * Default orientation for the recycler view.
     * @return {@link LinearLayoutManager#VERTICAL}
     */
    public static int getDefaultOrientation() {
        return LinearLayoutManager.VERTICAL;
    }

    /**
     * Creates the recycler item animator for your view. A default {@link DefaultItemAnimator}
     * is set up with some basic animations.
     * @return a new ItemAnimator
     * @see RecyclerView#setItemAnimator(RecyclerView.ItemAnimator)
     */
    public static RecyclerView.ItemAnimator createItemAnimator() {
        return new DefaultItemAnimator();
    }

    /**
     * Creates the item decoration for your view, if any. No item decoration is set up by default.
     * @return an {@link RecyclerView.ItemDecoration} instance or {@code null} if no decoration should be set up.
     */
    public static RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /**
     * Defines the default amount of items to load at once with
     * pagination features such as {@link #isPaginationEnabled()}
     * @return 5 items per page by default
     */
    public static int getDefaultPageSize() {
        return 5;
    }

    /**
     * Defines a default empty view to be displayed when the recycler view is empty.
     * @return {@code null} by default
     */
    public static View createEmptyView() {
        return null;
    }

    /**
     * Creates a layout manager for the recycler view: a {@link LinearLayoutManager} for a single column,
     * a {@link GridLayoutManager} otherwise, where discovery items span all columns.
     *
     * @see RecyclerView#getLayoutManager()
     */
    public static RecyclerView.LayoutManager createLayoutManager(Context context, final RecyclerConfig config) {
        final RecyclerView.LayoutManager layoutManager;
        // Exactly one column gives a linear layout. Any other count goes to GridLayoutManager,
        // which rejects span counts below 1.
        if(config.getNbColumns() == 1) {
            layoutManager = new LinearLayoutManager(context, config.getRecyclerOrientation(), config.isReverseLayout());
        }
        else {
            final GridLayoutManager gridManager = new GridLayoutManager(context, config.getNbColumns(), config.getRecyclerOrientation(), config.isReverseLayout());
            layoutManager = gridManager;

            // Items reported as discovery fill the whole row. All other items take one cell.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return config.getAdapter().isDiscoveryType(position) ? gridManager.getSpanCount() : 1;
                }
            });
        }
        return layoutManager;
    }

    /**
     * Enables pagination.
     * @return false by default
     */
    public static boolean isPaginationEnabled() {
        return false;
    }

    public static View[] getRecyclerViews(RecyclerConfig config) {
        return new View[]{
                config.getRecyclerView()
        };
    }

    public static boolean hasProgressBar(RecyclerConfig config) {
        return config.getProgressBar() != null;
    }

    public static boolean isRefreshing2(RecyclerConfig config) {
        // Returns false when there is no SwipeRefreshLayout.
        return config.getSwipeRefreshLayout() != null && config.getSwipeRefreshLayout().isRefreshing();
    }

    /**
     * A next page is expected while the config has more data to load.
     */
    public static boolean hasSectionInfinite(RecyclerConfig config) {
        return config.hasMore();
    }

    /**
     * Shows the state of given config: its progress bar while it loads (unless pull-to-refresh
     * shows it), otherwise its lists with the refresh spinner stopped and the adapter redrawn.
     */
    public static void updateViews(RecyclerConfig config) {
        if (config.isLoading() && !isRefreshing2(config)) {
            setLoadingState(config, true);
        } else if (!config.isLoading()) {
            if (isRefreshing2(config)) {
                config.getSwipeRefreshLayout().setRefreshing(false);
            }
            setLoadingStateInverted(config, true);
            config.getAdapter().notifyDataSetChanged();
        }
    }

    public static void loadNextPageIfNeeded(RecyclerConfig config) {
        // This guard stops a second page request while one is in progress or when no page is left.
        // It only sets the flag and does not load anything itself.
        if (!config.isLoadingNextPage() && config.hasNextPage()) {
            config.setLoadingMore(true);
        }
    }

    public static void setLoadingState(RecyclerConfig config, boolean isLoading) {
        // The loading views are passed as the views to fade out and the progress bar as the view
        // to fade in. What isLoading changes is left to animateLoading.
        config.animateLoading(isLoading, config.getLoadingViews(), new View[] {config.getProgressBar()});
    }

    /**
     * Same as {@link #setLoadingState(RecyclerConfig, boolean)}, with progress bar and loading views swapped.
     */
    public static void setLoadingStateInverted(RecyclerConfig config, boolean isLoading) {
        config.animateLoading(isLoading, new View[] {config.getProgressBar()}, config.getLoadingViews());
    }

    /**
     * Called to reload your data.
     * @param restart if true, the recycler is going to be reset to the first page.
     */
    public static void reload(RecyclerConfig config, boolean restart) {
        // Flags are set before the data is reset and reloaded, so resetData and loadData already
        // see them.
        config.setForceReload(restart);
        config.setLoading(true);
        config.resetData();
        config.loadData(restart);
    }

    /**
     * Starts loading your data.
     */
    public static void startLoading(RecyclerConfig config) {
        // Unlike reload, this keeps the existing data and never restarts from the first page.
        config.setLoading(true);
        config.loadData(false);
    }

    /**
     * Checks if the recycler view is ready to load more data.
     * That is, recycler view is not loading and some remaining items are not loaded.
     * @return true if more items can be loaded.
     */
    public static boolean canLoadMore(RecyclerConfig config) {
        return !config.isLoading() && config.hasMore();
    }

    public static <T extends Parcelable> List<ContainerItem> createSingletonContainers(T item, int groupInitialPosition) {
    	// The returned list is immutable, so callers cannot add containers to it.
    	return Collections.singletonList(new ContainerItem(item, groupInitialPosition));
    }

    /**
     * Builds the flat container list from scratch. For each data item it adds, in this order: its
     * section, the inserts placed before it, its own containers, then the inserts placed after it.
     * The list is handed to the config before it is filled. When getData is null the list stays
     * empty.
     */
    public static <T extends Parcelable> void populateContainers(RecyclerConfig<T> config) {
        final List<ContainerItem> containers = new ArrayList<ContainerItem>();
        config.setContainers(containers);

        SparseArray<Object> availableInsertsForPosition = config.getInserts();

        if (config.getData() != null) {

            // This holds only the inserts that go before a data item. It stays null when there are
            // no inserts.
            SparseArray<Object> backupInserts = availableInsertsForPosition == null ? null : new SparseArray<>(availableInsertsForPosition.size());

            // insert type 1: inserts positioned around data items
            if(config.getInsertType() == 1) {
                if (availableInsertsForPosition != null) {
                    for (int i = 0; i < availableInsertsForPosition.size(); i++) {
                        int position = availableInsertsForPosition.keyAt(i);
                        // SparseIntArray.get returns 0 for a missing key, so an insert with no
                        // mode set is treated as going before its item. When insert type is 1 and
                        // inserts exist, getInsertPositionModesSparse must not be null.
                        int insertPositionMode = config.getInsertPositionModesSparse().get(position);
                        // position mode 0: insert goes before the data item
                        if (insertPositionMode == 0) {
                            backupInserts.put(position, availableInsertsForPosition.valueAt(i));
                        }
                    }
                }
            }
            int groupSectionCount = 0;
            //iterate over data actually contained inside recycler
            for (int positionData = 0; positionData < config.getData().size(); positionData++) {
                //add groupSections if there is any that should be displayed right before our new data item
                if (config.getSections() != null) {
                    // Sections are keyed by data index. Each one found is counted so that group
                    // positions can leave sections out.
                    final Section section = config.getSections().get(positionData);
                    if (section != null) {
                        containers.add(new ContainerItem(section));
                        groupSectionCount++;
                    }
                }
                //add the inserts that go before the data item
                if(config.getInsertType() == 1 && backupInserts != null && backupInserts.size() > 0) {

                    // The group position counts the containers added so far, leaving out sections.
                    // Before-inserts are keyed by this value, not by data index. For example, with
                    // no sections, if item 0 made one container and inserts sit at keys 1 and 2,
                    // both go before item 0's successor. The key then becomes 3, and the loop
                    // stops.
                    int groupPosition = containers.size() - groupSectionCount;
                    Object insert = backupInserts.get(groupPosition);

                    while (insert != null) {
                        containers.add(new ContainerItem(insert,groupPosition,false));
                        groupPosition = containers.size() - groupSectionCount; // required because group position increases if we already added an insert
                        insert = backupInserts.get(groupPosition);
                    }

                }

                //Add normal data item
                containers.addAll(config.createContainers(config.getData().get(positionData), positionData));

                // position mode 1: insert goes after the data item
                if(config.getInsertType() == 1 && availableInsertsForPosition != null && config.getInsertPositionModesSparse().get(positionData) == 1 ) {
                    if(availableInsertsForPosition.get(positionData) != null) {
                        containers.add(new ContainerItem(availableInsertsForPosition.get(positionData)));
                    }
                }
                // insert type 0: inserts always go after the data item
                if (config.getInsertType() == 0 && availableInsertsForPosition != null
                        && availableInsertsForPosition.get(positionData) != null) {
                    containers.add(new ContainerItem(availableInsertsForPosition.get(positionData)));
                }
            }
        }
    }

    /**
     * Creates a native ad provider for the recycler view.
     * <br/><br/>
     * Creates a {@link MediationNativeAdapter} by default.
     */
    public static TypedClassHolder createNativeAdProvider(RecyclerConfig<?> config) {
        return new MediationNativeAdapter(config.getContext(), config.getSmartNativeAdClass());
    }

    /**
     * Defines the maximum number of columns used by the recycler view.
     * @return 2 by default
     */
    public static int getDefaultMaxSpan() {
        return 2;
    }

    /**
     * Specifies starting minimum offset for recycler view.
     * @return 0 by default
     */
    public static int getDefaultMinOffset() {
        return 0;
    }

    /**
     * Specifies starting offset for recycler view.
     * @return 0 by default
     */
    public static int getDefaultOffset() {
        return 0;
    }

    /**
     * Gets a default empty int array.
     * @return an empty {@code int[]}
     */
    public static int[] getEmptyIntArray() {
        // A new array is returned on each call.
        return new int[0];
    }

    /**
     * Creates a zeroed copy of given array. Returns null if array is null;
     * @param array the base array to copy
     * @return a copied array, filled with zeroes.
     */
    public static int[] zeroedCopy(int[] array) {
        final int[] result;
        if (array == null) {
            result = null;
        } else {
            // Only the length is kept and the values are not copied. For example, {4, 7} gives {0,
            // 0}.
            result = new int[array.length];
            Arrays.fill(result, 0);
        }
        return result;
    }

    /**
     * Computes which spacing should be used for given column count and available space (padding or margin).
     * @param nbColumns the column count
     * @param availableSpace the space available for spacing
     * @return half the available space if more than 1 column, 3 if only 1 column.
     */
    public static int computeSpacing(int nbColumns, int availableSpace) {
        final int spacing;
        // A single column always gets 3, whatever the space. Otherwise the space is halved: 2
        // columns with 16 give 8.
        if(nbColumns == 1) {
            spacing = 3;
        }
        else {
            spacing = availableSpace / 2;
        }
        return spacing;
    }

    /**
     * Loads the banner of given config, if it has one, and forwards its events and click urls.
     */
    public static void setupBannerClicks(final RecyclerConfig<?> config) {
        // Nothing is loaded when hasBanner is false or there is no container.
        if(config.hasBanner()) {
            final EasyBannerContainer bannerContainer = config.getBannerContainer();
            if (bannerContainer != null) {

                final Collection<? extends ClickHandler> clickHandlers = config.getBannerClickHandlers();
                bannerContainer.loadAd(new AdEventListener() {
                    @Override
                    public void onLoaded(View view) {
                        config.onBannerLoaded(view);
                    }

                    @Override
                    public void onError(View view, Throwable error) {
                        config.onBannerError(view, error);
                    }

                    @Override
                    public void onFinished() {
                        config.onBannerEmpty();
                    }

                    private ClickHandler findClickHandler (String url) {
                        // The first handler, in iteration order, that accepts the URL wins. A null
                        // or empty collection matches nothing.
                        if (!Iterables.isEmpty(clickHandlers)) {
                            for (ClickHandler clickHandler : clickHandlers) {
                                if (clickHandler.handlesClickUrl(url)) {
                                    return clickHandler;
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    public boolean shouldHandleUrl (String url) {
                        final ClickHandler clickHandler = findClickHandler(url);
                        return clickHandler != null;
                    }

                    @Override
                    public void onFailed(View view, String url) {
                        final ClickHandler clickHandler = findClickHandler(url);
                        clickHandler.open(url);
                    }

                    @Override
                    public void onOpened(View view) {
                        config.onBannerLoaded(view);
                    }

                }, config.getSmartBannerArgs(), config.getAdMobBannerArgs(), config.getAppNexusBannerArgs());
            }
        }
    }

    /**
     * Creates the banner container for given recycler view, to be able to display a banner.
     * @param recyclerView the recycler view used as parent for inflation
     * @return a valid {@link EasyBannerContainer} instance, or {@code null} if there is no banner.
     */
    public static EasyBannerContainer createBannerContainer(Context context, EasyRecyclerView recyclerView, RecyclerConfig config) {
        final EasyBannerContainer bannerContainer;
        if (config.hasBanner()) {
            // With attachToRoot false, the container gets layout params from the recycler view but
            // is not added to it.
            bannerContainer = (EasyBannerContainer) LayoutInflater.from(context).inflate(R.layout.easy_banner_container, recyclerView, false);
            final AdView bannerView = new AdView(context);
            bannerView.setId(R.id.easy_admob_banner);
            // The banner view starts out gone.
            bannerView.setVisibility(View.GONE);
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            bannerView.setAdSize(AdSize.SMART_BANNER);
            // Adding at index 1 requires the inflated container to already hold at least one
            // child.
            bannerContainer.addView(bannerView, 1);
        } else {
            bannerContainer = null;
        }
        return bannerContainer;
    }

    /**
     * Null views are skipped, and all the other views fade together from their current alpha to
     * the target. If every entry is null, the set has no animations.
     */
    private static AnimatorSet createFadeSet(View[] views, float alpha) {
        final AnimatorSet fadeSet = new AnimatorSet();
        AnimatorSet.Builder fadeBuilder = null;
        for (View v : views) {
            if (v != null) {
                ObjectAnimator fade = ObjectAnimator.ofFloat(v, "alpha", alpha);
                if (fadeBuilder == null) {
                    fadeBuilder = fadeSet.play(fade);
                }
                else {
                    fadeBuilder.with(fade);
                }
            }
        }
        // Each fade lasts 200 ms, so a fade-out followed by a fade-in takes 400 ms.
        fadeSet.setDuration(200);
        return fadeSet;
    }

    /**
     * Fades some views out and then others in, through alpha animation.
     * @param animate if true, some animation is performed. Otherwise the visibility of
     *                {@code fadeOutViews} and {@code fadeInViews} is simply switched
     * @param fadeOutViews the views to fade out. They are made gone when animation ends.
     * @param fadeInViews the views to fade into. Their {@code alpha} is set to 0 and they are made visible when animation starts.
     */
    public static void fadeViews(final RecyclerConfig config, boolean animate, final View[] fadeOutViews, final View[] fadeInViews) {
        // Both arrays must be non-null, because they are iterated directly. Null entries inside
        // them are allowed.
        if (animate) {
            AnimatorSet fadeOutSet = createFadeSet(fadeOutViews, 0.0f);
            AnimatorSet fadeInSet = createFadeSet(fadeInViews, 1.0f);
            AnimatorSet fadeSet = new AnimatorSet();

            // The fade-out runs first and the fade-in starts only after it finishes.
            fadeSet.playSequentially(fadeOutSet, fadeInSet);
            fadeSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    FADE_ANIMATORS.put(config, animation);
                    for (View view : fadeInViews) {
                        if (view != null) {
                            // Alpha is set to 0 before the view is shown, so a fade-in view does
                            // not flash at full opacity.
                            view.setAlpha(0.0f);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                	FADE_ANIMATORS.remove(config);
                    for (View view : fadeOutViews) {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            });
            
        	// An earlier fade still running for the same config is cancelled first. Cancelling
        	// also calls its onAnimationEnd, which hides that fade's fade-out views.
        	Animator runningAnimator = FADE_ANIMATORS.get(config);
        	if(runningAnimator != null && runningAnimator.isRunning()) {
        		runningAnimator.cancel();
            	FADE_ANIMATORS.remove(config);
        	}

            fadeSet.start();
        } else {
            // Without animation only visibility changes, and alpha is left as it is.
            for (View view : fadeOutViews) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            for (View view : fadeInViews) {
            	if (view != null) {
            		view.setVisibility(View.VISIBLE);
            	}
            }
        }
    }

	/**
	 * State, views and callbacks of a recycler screen used by {@link RecyclerHelper}.
	 */
	public interface RecyclerConfig <T extends Parcelable> {

		EasyRecyclerView getRecyclerView();
		SwipeRefreshLayout getSwipeRefreshLayout();
		View getProgressBar();
		BaseRecyclerAdapter<?> getAdapter();

		View[] getLoadingViews();

		Context getContext();

		void onBannerError(View ad, Throwable error);
		void onBannerClicked(View ad);
		void onBannerLoaded(View ad);
		void onBannerEmpty();
		EasyBannerContainer getBannerContainer();
		Collection<? extends ClickHandler> getBannerClickHandlers();

		int getRecyclerOrientation();
		boolean isReverseLayout();
		int getNbColumns();

		boolean isLoading();
		boolean isInError();
		void updateViews();
		void setLoading(boolean isLoading);
		void setForceReload(boolean forceReload);
		void resetData();
		void loadData(boolean restart);
		void animateLoading(boolean isLoading, View[] fadeOutViews, View[] fadeInViews);
		boolean hasMore();
		void setLoadingMore(boolean isLoadingPage);
		boolean hasNextPage();
		boolean isLoadingNextPage();

		Class<? extends EasyBasicSmartResponse> getSmartNativeAdClass();
		boolean hasBanner();
		EasySmartArgs getSmartBannerArgs();
		AdMobRequestParams getAdMobBannerArgs();
		AppNexusParams getAppNexusBannerArgs();

		/**
		 * Before-inserts are keyed by group position. After-inserts, and all inserts of type 0,
		 * are keyed by data index.
		 */
		SparseArray<Object> getInserts();
		SparseIntArray getInsertPositionModesSparse();
		/**
		 * Sections are keyed by the index of the data item they precede.
		 */
		SparseArray<Section> getSections();
		List<T> getData();
		List<ContainerItem> createContainers(T item, int positionData);
		void setContainers(List<ContainerItem> containers);
		/**
		 * Only 0 and 1 place inserts. In type 1, a position mode of 0 means before and 1 means
		 * after.
		 */
		int getInsertType();

	}

}
