package com.gardenor.core.recycler.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardenor.core.R;
import com.gardenor.core.ads.admob.request.AdMobNativeParams;
import com.gardenor.core.ads.admob.request.AdMobRequestParams;
import com.gardenor.core.ads.appnexus.request.AppNexusParams;
import com.gardenor.core.ads.base.ClickHandler;
import com.gardenor.core.ads.smart.models.EasyBasicSmartResponse;
import com.gardenor.core.ads.smart.models.EasyNativeAdSmartResponse;
import com.gardenor.core.ads.smart.models.EasySmartArgs;
import com.gardenor.core.ads.typed.TypedClassHolder;
import com.gardenor.core.ads.views.EasyBannerContainer;
import com.gardenor.core.discovery.models.DiscoveryConfig;
import com.gardenor.core.recycler.adapter.BaseRecyclerAdapter;
import com.gardenor.core.recycler.listener.EndlessRecyclerOnScrollListener;
import com.gardenor.core.recycler.decoration.PinnedHeaderDecoration;
import com.gardenor.core.recycler.helper.RecyclerHelper;
import com.gardenor.core.recycler.models.ContainerItem;
import com.gardenor.core.recycler.models.Section;
import com.gardenor.util.bundle.BundleUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * T must be Parcelable because the data list is saved as a parcelable array list.
 */
public abstract class EasyRecyclerContainerView<T extends Parcelable> extends CoordinatorLayout implements RecyclerHelper.RecyclerConfig<T> {

    protected Class<?> dataClass;

    protected EasyRecyclerView recyclerView;

    /**
     * you can use your own SwipeRefreshLayout implementation or null for no swipe layout
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * you can use your own progress bar or null if you do not want any
     */
    protected View progressBar;
    /**
     * the scroll listener
     */
    protected EndlessRecyclerOnScrollListener endlessScrollListener;
    /**
     * The adapter
     */
    protected BaseRecyclerAdapter<?> adapter;
    /**
     * the discovery config
     */
    protected DiscoveryConfig discoveryConfig;
    /**
     * the layout manager
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * the header container if any header is returned
     */
    protected ViewGroup fixedHeaderContainer;
    /**
     * the banner container
     */
    protected EasyBannerContainer bannerContainer;
    protected List<ClickHandler> bannerClickHandlers;

    /**
     * the native ad adapter
     */
    protected TypedClassHolder nativeAdAdapter;
    /**
     * the real data
     */
    protected List<T> data;
    /**
     * the data after transformation (with injected data between the real data)
     */
    protected List<ContainerItem> containers;
    /**
     * the injected data by position
     */
    protected SparseArray<Object> inserts;
    /**
     * same for inserts positions
     */
    protected SparseIntArray insertPositionModes;
    /**
     * same for inserts loading states
     */
    protected SparseBooleanArray insertsLoading;
    /**
     * same for inserts reloading states
     */
    protected SparseBooleanArray insertsNeedReload;
    /**
     * data split in different sections
     */
    protected SparseArray<Section> sections;

    /**
     * to know if the view is currently loading data
     */
    protected boolean loading;
    /**
     * to know if we should force reload data
     */
    protected boolean forceReload;
    /**
     * to know if the data is in error (exception)
     */
    protected boolean inError;

    /**
     * Both constructors run init, which calls overridable hooks such as getInnerDataClass,
     * getLayoutId and createAdapter. These run before a subclass's own field initializers and
     * constructor body, so overrides must not depend on subclass fields.
     */
    public EasyRecyclerContainerView(Context context, AttributeSet attrs) { super(context, attrs); init(context); }

    public EasyRecyclerContainerView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(context); }

    /**
     * Runs first in init, before the default id, the maps and the inflation.
     */
    protected void beforeInit() {}

    /**
     * init the recyclerview
     */
    protected void init(Context context) { beforeInit(); if (getId() == NO_ID) { setId(R.id.easy_recycler_container); }

        // Resolved once here. It is saved with the instance state, and its class loader is used to
        // read the saved bundle back.
        dataClass = getInnerDataClass();

        // The insert maps exist before any create hook runs; restoreState later swaps them for the
        // restored copies.
        inserts = new SparseArray<>(); insertPositionModes = new SparseIntArray(); insertsLoading = new SparseBooleanArray(); insertsNeedReload = new SparseBooleanArray();

        // Inflated straight into this view, so every id looked up below has to be in the layout
        // from getLayoutId.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);

        progressBar = findViewById(R.id.easy_progress_bar);

        // The refresh listener uses endlessScrollListener, which is only assigned near the end of
        // init. This works because a refresh gesture cannot arrive before init returns. Paging is
        // reset before the forced load so the page count starts again from 1. Swipe refresh is
        // looked up only for vertical lists, so horizontal ones keep a null layout unless
        // setSwipeRefreshLayout is called.
        if(getRecyclerOrientation() == LinearLayoutManager.VERTICAL) { swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.easy_swipe_refresh); if(swipeRefreshLayout != null) { swipeRefreshLayout.setEnabled(isSwipeRefreshEnabled()); swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { @Override public void onRefresh() { endlessScrollListener.resetPaging(); loadData(true); } }); } }

        recyclerView = (EasyRecyclerView) findViewById(R.id.easy_list);

        // The inflated layout must contain an EasyRecyclerView with id easy_list; without it the
        // view cannot be constructed.
        if(recyclerView == null) { throw new IllegalStateException("This layout must have an EasyRecyclerView with easy_list id."); }

        // Horizontal lists do not take part in nested scrolling, so their swipes are not passed to
        // scrolling parents such as this CoordinatorLayout.
        if(getRecyclerOrientation() == LinearLayoutManager.HORIZONTAL) { recyclerView.setNestedScrollingEnabled(false); }

        recyclerView.setItemAnimator(createItemAnimator());

        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        // A null decoration means none is added.
        if(itemDecoration != null) { recyclerView.addItemDecoration(itemDecoration); }

        layoutManager = createLayoutManager();

        recyclerView.setLayoutManager(layoutManager);

        fixedHeaderContainer = (ViewGroup) findViewById(R.id.fixed_header_container);

        bannerContainer = createBannerContainer(recyclerView);

        nativeAdAdapter = createNativeAdAdapter();

        // Created after the banner container and native ad holder, so createAdapter can already
        // reach them through their getters.
        adapter = createAdapter(); recyclerView.setAdapter(adapter);

        // The cast requires createLayoutManager to return a LinearLayoutManager or a subclass of
        // it; any other manager fails here with a ClassCastException. More is requested once the
        // last visible item is within getPreloadThreshold items of the end.
        endlessScrollListener = new ContainerScrollListener((LinearLayoutManager) layoutManager, getPreloadThreshold()); recyclerView.addOnScrollListener(endlessScrollListener);

        // A pinned view type of 0 means the adapter has no pinned headers, so no decoration is
        // added. Otherwise it is added after the one from createItemDecoration.
        if(adapter.getPinnedViewType() != 0) { recyclerView.addItemDecoration(new PinnedHeaderDecoration()); } }

    /**
     * create adapter
     */
    protected abstract BaseRecyclerAdapter<?> createAdapter();

    protected class ContainerScrollListener extends EndlessRecyclerOnScrollListener {

        public ContainerScrollListener(LinearLayoutManager linearLayoutManager, int visibleThreshold) { super(linearLayoutManager, visibleThreshold); }

        /**
         * The page number is not used. updateEmptyState runs only when both hasMore and
         * isAllDataLoaded return true.
         */
        @Override public void onLoadMore(int currentPage) { if(hasMore()) { if(isAllDataLoaded()) { updateEmptyState(); } } }
    }

    @Override public void onAttachedToWindow() { super.onAttachedToWindow();

        // The header is rebuilt on every attach. Old views are removed first so a reattached view
        // never holds two headers.
        if(fixedHeaderContainer != null) { View fixedHeader = getFixedHeader(); fixedHeaderContainer.removeAllViews(); if(fixedHeader != null) { fixedHeaderContainer.addView(fixedHeader); } }

        // Binds a config that was set through setupDiscovery or setDiscoveryConfig before the view
        // was attached.
        if(discoveryConfig != null) { adapter.bindDiscoveryItem(getContext(), discoveryConfig); }

        // While a next page is expected, the loading views are hidden and the progress bar is
        // shown, but only if a progress bar exists.
        if(hasNextPage() && progressBar != null) { for(View loadingView : getLoadingViews()) { if(loadingView != null) { loadingView.setVisibility(GONE); } }

            progressBar.setVisibility(VISIBLE); }

        // Without data the first load starts here. With data, after a restore or a reattach,
        // nothing is fetched: sections are rebuilt from the existing data and the adapter is
        // redrawn.
        if(data == null) { loadData(false); } else { updateSections(); if(hasNextPage()) { showProgress(false); } adapter.notifyDataSetChanged(); } }

    // RECYCLER CONFIGURATION

    /**
     * define the layout resource
     */
    protected int getLayoutId() { return RecyclerHelper.getLayoutResource(this); }

    /**
     * return the orientation of the main recyclerview
     */
    @Override public int getRecyclerOrientation() { return RecyclerHelper.getDefaultOrientation(); }

    /**
     * create the itemAnimator to use for the main recyclerview
     */
    protected RecyclerView.ItemAnimator createItemAnimator() { return RecyclerHelper.createItemAnimator(); }

    /**
     * create the item decoration to add to the main recyclerview, or null for none
     */
    protected RecyclerView.ItemDecoration createItemDecoration() { return RecyclerHelper.createItemDecoration(); }

    /**
     * define the number of rows/columns to try to preload
     */
    protected int getPreloadThreshold() { return RecyclerHelper.getDefaultPageSize(); }

    /**
     * return a fixed header if some is returned
     */
    protected View getFixedHeader() { return RecyclerHelper.createEmptyView(); }

    /**
     * define which layout manager should be created for this recyclerview
     */
    protected RecyclerView.LayoutManager createLayoutManager() { return RecyclerHelper.createLayoutManager(getContext(), this); }

    /**
     * define if the main recyclerview layout should be reversed
     */
    @Override public boolean isReverseLayout() { return RecyclerHelper.isPaginationEnabled(); }

    // DATA LOADING

    /**
     * load the data, forcing a reload if asked
     */
    public void loadData(boolean force) { RecyclerHelper.reload(this, force); }

    /**
     * called by the scroll listener when the end of the list is near
     */
    public void updateEmptyState() { RecyclerHelper.startLoading(this); }

    /**
     * Null data counts as zero items.
     */
    public int getRealDataSize() { return data == null ? 0 : data.size(); }

    /**
     * retrieve all kind of containers to define what to show in adapter
     */
    public List<ContainerItem> getContainers() { return containers; }

    /**
     * retrieve all the sections detected in containers
     */
    @Override public SparseArray<Section> getSections() { return sections; }

    /**
     * say that current data is in error or not
     */
    public void setInError(boolean inError) { this.inError = inError; }

    /**
     * check if the current data is in error
     */
    @Override public boolean isInError() { return inError; }

    /**
     * return the main views which will have to disappear when loading
     */
    @Override public View[] getLoadingViews() { return RecyclerHelper.getRecyclerViews(this); }

    /**
     * animate between loading and ending state
     */
    @Override public void animateLoading(boolean forceFade, View[] hide, View[] show) { RecyclerHelper.fadeViews(this, forceFade && getContext() != null, hide, show); }

    /**
     * check if a next page of the main dataset is expected
     */
    @Override public boolean hasNextPage() { return RecyclerHelper.hasSectionInfinite(this); }

    /**
     * check if the next page is currently being loaded
     */
    @Override public boolean isLoadingNextPage() { return RecyclerHelper.isRefreshing2(this); }

    /**
     * check if all the requested data has been loaded
     */
    public boolean isAllDataLoaded() { return RecyclerHelper.canLoadMore(this); }

    // LOADING MORE REALIZATION

    /**
     * create the containers for a single object
     */
    @Override public List<ContainerItem> createContainers(T model, int index) { return RecyclerHelper.createSingletonContainers(model, index); }

    /**
     * populate the sections based on the containers
     */
    public void updateSections() { RecyclerHelper.populateContainers(this); }

    /**
     * update the views for the current state
     */
    @Override public void updateViews() { RecyclerHelper.updateViews(this); }

    /**
     * set the loading more state
     */
    @Override public void setLoadingMore(boolean loadingMore) { RecyclerHelper.setLoadingState(this, loadingMore); }

    /**
     * show or hide the loading state
     */
    public void showProgress(boolean show) { RecyclerHelper.setLoadingStateInverted(this, show); }

    // INSERTS CONFIG

    /**
     * the type used for inserts definitions
     */
    @Override public int getInsertType() { return RecyclerHelper.getDefaultMaxSpan(); }

    /**
     * the frequency of rows to compute position of inserts
     */
    public int getInsertFrequency() { return RecyclerHelper.getDefaultMinOffset(); }

    /**
     * the first row where to start inserting the frequency order
     */
    public int getInsertOffset() { return RecyclerHelper.getDefaultOffset(); }

    /**
     * define where to insert inserts
     */
    public int[] getInsertIndexes() { return RecyclerHelper.getEmptyIntArray(); }

    /**
     * define the position mode of each insert index
     */
    public int[] getInsertPositionModes() { return RecyclerHelper.zeroedCopy(getInsertIndexes()); }

    /**
     * the threshold for loading inserts, computed from the insert type and frequency
     */
    public int getInsertLoadThreshold() { return RecyclerHelper.computeSpacing(getInsertType(), getInsertFrequency()); }

    /*
     * DISCOVERY CONFIG
     */

    /**
     * setup the discovery config and bind it to the adapter if any
     */
    public void setupDiscovery(DiscoveryConfig config) { discoveryConfig = config; if(adapter != null) { adapter.bindDiscoveryItem(getContext(), discoveryConfig); } }

    @Override public EasyRecyclerView getRecyclerView() { return recyclerView; }

    // BANNER CONFIGURATION

    /**
     * check if more data should be loaded for the main dataset
     */
    @Override public abstract boolean hasMore();

    /**
     * Called after every restore that carried a state bundle.
     */
    public void restoreInserts() { RecyclerHelper.setupBannerClicks(this); }

    @Override public boolean hasBanner() { return false; }

    @Override public void onBannerLoaded(View banner) { }

    @Override public void onBannerClicked(View view) { }

    @Override public void onBannerError(final View banner, Throwable error) { }

    @Override public void onBannerEmpty() { }

    /**
     * The field is returned as is; this class never creates the list, so the result can be null.
     */
    @Override public Collection<? extends ClickHandler> getBannerClickHandlers() { return bannerClickHandlers; }

    @Override public EasySmartArgs getSmartBannerArgs() { return null; }

    @Override public AdMobRequestParams getAdMobBannerArgs() { return null; }

    @Override public AppNexusParams getAppNexusBannerArgs() { return null; }

    //NATIVE ADS PROVIDERS

    @Override public EasyBannerContainer getBannerContainer() { return bannerContainer; }

    protected EasyBannerContainer createBannerContainer(EasyRecyclerView recyclerView) { return RecyclerHelper.createBannerContainer(getContext(), recyclerView, this); }

    protected TypedClassHolder createNativeAdAdapter() { return RecyclerHelper.createNativeAdProvider(this); }

    public TypedClassHolder getNativeAdAdapter() { return nativeAdAdapter; }

    public EasySmartArgs getSmartNativeAdArgs() { return null; }

    @Override public Class<? extends EasyBasicSmartResponse> getSmartNativeAdClass() { return EasyNativeAdSmartResponse.class; }

    public AdMobNativeParams getAdMobNativeAdArgs() { return null; }

    @Override public BaseRecyclerAdapter<?> getAdapter() { return adapter; }


    /*
     * SAVED STATE OBJECT
     */

    public static class SavedState implements Parcelable { private static final String TAG = "SavedState";

        /**
         * dataClass is kept so the bundle can be read with that class's loader.
         */
        protected Parcelable superState; protected Class<?> dataClass; protected Bundle viewState;

        public SavedState(Parcelable superState, Class<?> dataClass, Bundle viewState) { this.superState = superState; this.dataClass = dataClass; this.viewState = viewState; }

        @Override public int describeContents() { return 0; }

        /**
         * Order: parent state, then a 0/1 flag telling whether a class name follows, then the view
         * bundle. The Parcel constructor must read in exactly this order.
         */
        @Override public void writeToParcel(Parcel dest, int flags) { dest.writeParcelable(superState, flags); if(dataClass == null) { dest.writeInt(0); } else { dest.writeInt(1); dest.writeString(dataClass.getName()); } dest.writeBundle(viewState); }

        /**
         * If the class name no longer resolves, a warning is logged and dataClass stays null; the
         * bundle is then read with a null class loader.
         */
        public SavedState(Parcel in) { superState = in.readParcelable(EasyRecyclerContainerView.class.getClassLoader()); if (in.readInt() == 1) { try { dataClass = Class.forName(in.readString()); } catch (ClassNotFoundException e) { Log.w(TAG, "Unable to find data class", e); } }

            // The bundle gets the data class's loader so the T parcelables stored under "data" can
            // be unmarshalled.
            viewState = in.readBundle(dataClass == null ? null : dataClass.getClassLoader()); }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    //SAVED STATE

    @Override public final Parcelable onSaveInstanceState() {

        // Subclasses add to the bundle through saveState, since this method is final.
        Bundle savedState = new Bundle(); saveState(savedState);

        return new SavedState(super.onSaveInstanceState(), dataClass, savedState);
    }

    protected void saveState(Bundle savedState) {
        // Copied into an ArrayList because putParcelableArrayList accepts only that type; T being
        // Parcelable makes the elements storable. Null data writes no key, so restore reads null.
        if(data != null) { savedState.putParcelableArrayList("data", new ArrayList<>(data)); }

        if(inserts != null) { SparseArray<Parcelable> sa = new SparseArray<>(inserts.size());

            for(int i = 0; i < inserts.size(); i++) { int key = inserts.keyAt(i); Object insert = inserts.valueAt(i);

                // Inserts that are not Parcelable cannot be saved. Their position mode, loading
                // and reload entries are removed from the live maps too, not only from what is
                // saved. The insert object itself stays in inserts until a restore replaces the
                // map.
                if (insert instanceof Parcelable) { sa.put(key, (Parcelable) insert); } else { insertPositionModes.delete(key); insertsLoading.delete(key); insertsNeedReload.delete(key); } }

            savedState.putSparseParcelableArray("inserts", sa);
        }

        // Bundle has no putter for SparseIntArray or SparseBooleanArray, hence the helper.
        BundleUtils.putSparseIntArray(savedState, "insertPositionModes", insertPositionModes);
        savedState.putBoolean("isLoading", loading);
        BundleUtils.putSparseBooleanArray(savedState, "insertsLoading", insertsLoading);
        // The key is "insertsNeedReloading"; restoreState reads the same key, so both must change
        // together.
        BundleUtils.putSparseBooleanArray(savedState, "insertsNeedReloading", insertsNeedReload);
        savedState.putBoolean("forceReload", forceReload);
        savedState.putBoolean("inError", inError);
        savedState.putSparseParcelableArray("sections", sections);
    }

    /**
     * Final, like onSaveInstanceState; subclasses extend saveState and restoreState instead.
     * States of any other type go straight to the superclass.
     */
    @Override public final void onRestoreInstanceState(Parcelable state) { if (state instanceof SavedState) {

            SavedState ss = (SavedState) state; super.onRestoreInstanceState(ss.superState); dataClass = ss.dataClass;

            // restoreInserts must come after restoreState, which replaces the insert maps. A null
            // bundle skips both and keeps the current fields.
            Bundle savedState = ss.viewState; if(savedState != null) { restoreState(savedState); restoreInserts(); }
        } else { super.onRestoreInstanceState(state); } }

    protected void restoreState(Bundle savedState) {
        // Null when no data was saved, which makes onAttachedToWindow load again.
        data = savedState.getParcelableArrayList("data");

        // Always a fresh map, empty when no inserts were saved.
        inserts = new SparseArray<>(); SparseArray<Parcelable> sa = savedState.getSparseParcelableArray("inserts");

        if (sa != null) { for (int i = 0; i < sa.size(); i++) { inserts.put(sa.keyAt(i), sa.valueAt(i)); } }

        insertPositionModes = BundleUtils.getSparseIntArray(savedState, "insertPositionModes");

        loading = savedState.getBoolean("isLoading");

        insertsLoading = BundleUtils.getSparseBooleanArray(savedState, "insertsLoading");
        insertsNeedReload = BundleUtils.getSparseBooleanArray(savedState, "insertsNeedReloading");

        inError = savedState.getBoolean("inError");
        forceReload = savedState.getBoolean("forceReload");

        // Comes back null when sections was null at save time.
        sections = savedState.getSparseParcelableArray("sections");
    }

    /*
     * MANAGE SWIPE REFRESH LAYOUT
     */

    /**
     * should the swipe refresh layout be enabled for the current view
     * @return if swipe refresh is enabled for this view
     */
    protected abstract boolean isSwipeRefreshEnabled();

    @Override public SwipeRefreshLayout getSwipeRefreshLayout() { return swipeRefreshLayout; }

    /**
     * The refresh listener and enabled state are set only in init, so a layout passed here is not
     * wired to loadData.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) { this.swipeRefreshLayout = swipeRefreshLayout; }

    /*
     * MANAGE PROGRESS BAR
     */

    @Override public View getProgressBar() { return progressBar; }

    public void setProgressBar(View progressBar) { this.progressBar = progressBar; }

    /*
     * Internal getters or setters
     */

    public void setRecyclerView(EasyRecyclerView recyclerView) { this.recyclerView = recyclerView; }

    public EndlessRecyclerOnScrollListener getEndlessRecyclerOnScrollListener() { return endlessScrollListener; }

    /**
     * Only replaces the field: the new listener is not added to the RecyclerView and the old one
     * is not removed. Swipe refresh resets paging on whichever listener the field holds.
     */
    public void setEndlessRecyclerOnScrollListener(EndlessRecyclerOnScrollListener endlessScrollListener) { this.endlessScrollListener = endlessScrollListener; }

    /**
     * Does not call setAdapter on the RecyclerView; only getAdapter and the methods of this class
     * see the new adapter.
     */
    public void setAdapter(BaseRecyclerAdapter<?> adapter) { this.adapter = adapter; }

    public DiscoveryConfig getDiscoveryConfig() { return discoveryConfig; }

    public void setDiscoveryConfig(DiscoveryConfig discoveryConfig) { this.discoveryConfig = discoveryConfig; }

    public RecyclerView.LayoutManager getLayoutManager() { return layoutManager; }

    /**
     * Not applied to the RecyclerView; the scroll listener keeps the manager it was built with.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) { this.layoutManager = layoutManager; }

    public ViewGroup getFixedHeaderContainer() { return fixedHeaderContainer; }

    public void setFixedHeaderContainer(ViewGroup fixedHeaderContainer) { this.fixedHeaderContainer = fixedHeaderContainer; }

    @Override public List<T> getData() { return data; }

    /**
     * Containers and sections are not rebuilt here; updateSections does that.
     */
    public void setData(List<T> data) { this.data = data; }

    @Override public void setContainers(List<ContainerItem> containers) { this.containers = containers; }

    @Override public SparseArray<Object> getInserts() { return inserts; }

    public void setInserts(SparseArray<Object> inserts) { this.inserts = inserts; }

    @Override public SparseIntArray getInsertPositionModesSparse() { return insertPositionModes; }

    public void setInsertPositionModes(SparseIntArray insertPositionModes) { this.insertPositionModes = insertPositionModes; }

    public SparseBooleanArray getInsertsLoading() { return insertsLoading; }

    public void setInsertsLoading(SparseBooleanArray insertsLoading) { this.insertsLoading = insertsLoading; }

    public SparseBooleanArray getInsertsNeedReload() { return insertsNeedReload; }

    public void setInsertsNeedReload(SparseBooleanArray insertsNeedReload) { this.insertsNeedReload = insertsNeedReload; }

    @Override public void setForceReload(boolean forceReload) { this.forceReload = forceReload; }

    @Override public void setLoading(boolean loading) { this.loading = loading; }

    public void setSections(SparseArray<Section> sections) { this.sections = sections; }

    /**
     * return the number of columns displayed per row
     * @return int number
     */
    @Override public abstract int getNbColumns();

    //REFLEXION

    protected abstract Class<?> getInnerDataClass();

    public Class<?> getDataClass() { return dataClass; }

    public void setDataClass(Class<?> dataClass) { this.dataClass = dataClass; }

}
