/*
 * Keeps a process-wide singleton that downloads immersive ad campaigns and tracks which of them
 * have all their assets on disk. Campaign lists arrive as JSON over OkHttp and are filtered to
 * running ads. A single-thread executor then rebuilds the ad map, syncs each ad's period with the
 * content provider and asks the download service to fetch every asset. Finished and deleted
 * downloads come back as local broadcasts that update a URL-to-asset cache under DOWNLOADED_LOCK,
 * while per-ad completion flags live under STATUS_LOCK. Click handling, targeting and analytics
 * helpers then read these two structures.
 */
package com.gardenor.core.ads.immersive.utils;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.TagFactory;
import com.gardenor.core.R;
import com.gardenor.core.ads.immersive.activities.EasyImmersiveActivity;
import com.gardenor.core.ads.immersive.model.AdList;
import com.gardenor.core.ads.immersive.model.DownloadableAsset;
import com.gardenor.core.ads.immersive.model.DownloadedAsset;
import com.gardenor.core.ads.immersive.model.DownloadedImage;
import com.gardenor.core.ads.immersive.model.DownloadedVideo;
import com.gardenor.core.ads.immersive.model.EasyImmersiveAd;
import com.gardenor.core.ads.immersive.model.Panel;
import com.gardenor.core.ads.immersive.model.Period;
import com.gardenor.core.ads.immersive.providers.EasyImmersiveContentProvider;
import com.gardenor.core.ads.immersive.services.EasyImmersiveDownloadService;
import com.gardenor.util.io.StreamUtils;
import com.gardenor.util.iterators.Iterables;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Manages the download, the storage and the opening of Easy Immersive ads.
 */
public final class EasyImmersiveManager {
    private static final String TAG = "EasyImmersiveManager";

    /**
     * Sent as a normal broadcast with an adId extra, the first time checkDownloadStatus finds
     * every asset of that ad in the cache.
     */
    public static final String ACTION_FULLY_DOWNLOADED = "com.gardenor.core.ACTION_FULLY_DOWNLOADED";
    /**
     * Sent by downloadAll once per ad before its asset downloads start, with adId and
     * EXTRA_NB_DOWNLOADS holding the number of assets.
     */
    public static final String ACTION_DOWNLOAD = "com.gardenor.core.ACTION_DOWNLOAD";
    /**
     * Sent by removeDownload with the ad id, either when the ad has ended or when its period
     * changed.
     */
    public static final String ACTION_DELETE = "com.gardenor.core.ACTION_DELETE";
    public static final String EXTRA_NB_DOWNLOADS = "com.gardenor.core.EXTRA_NB_DOWNLOAD";
    private static final String IMMERSIVE_SCHEME = "immersive";

    /**
     * Guards mUrlCache, which the receiver writes on the main thread and refreshDownloaded
     * rebuilds on the executor thread.
     */
    private static final Object DOWNLOADED_LOCK = new Object();
    /**
     * Guards mDownloadStatus. checkDownloadStatus takes DOWNLOADED_LOCK while holding this one, so
     * code that needs both must lock them in that order.
     */
    private static final Object STATUS_LOCK = new Object();
    private static final Gson GSON = new Gson();

    private static EasyImmersiveManager sInstance;

    private Context mContext;
    private ContentResolver mContentResolver;
    private ExecutorService mBackgroundExecutor;
    private OkHttpClient mHttpClient;
    private Uri mAdUri, mDownloadUri;
    /**
     * Screen density divided by 3, applied to stored image sizes in getDownloadedImageTargetSize.
     */
    private float mScaleFactor;

    /**
     * Maps an asset URL to its downloaded file info. Having an entry is what counts as downloaded
     * in isFullyDownloaded.
     */
    private Map<String, DownloadedAsset> mUrlCache;
    /**
     * Running ads keyed by id. setCampaigns replaces this array with a new one each time it runs.
     */
    private SparseArray<EasyImmersiveAd> mAds;
    /**
     * Per-ad flag that is true once every asset of the ad is cached. A missing key reads as false.
     */
    private SparseBooleanArray mDownloadStatus;
    private String mTrackerId;

    /***
     * @param context A context
     * @return the unique instance of EasyImmersiveManager
     */
    public static synchronized EasyImmersiveManager get(Context context) {
        // The instance is created on the first call, and later calls ignore their context
        // argument.
        if (sInstance == null) {
            sInstance = new EasyImmersiveManager(context);
        }

        return sInstance;
    }

    private EasyImmersiveManager(Context context) {
        mContext = context.getApplicationContext();
        mContentResolver = context.getContentResolver();
        // The campaign list request gives up after 15 seconds to connect or 15 seconds between
        // reads.
        mHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
        // One thread runs the queued tasks one at a time in submission order, so the startup tasks
        // and each batch from setCampaigns never overlap.
        mBackgroundExecutor = Executors.newSingleThreadExecutor();
        // At density 2.0 the factor is about 0.667, so a stored 900x600 image targets 600x400. At
        // density 3.0 stored sizes are used unchanged.
        mScaleFactor = context.getResources().getDisplayMetrics().density / 3f;

        mDownloadUri = EasyImmersiveContentProvider.getDownloadUri(context);
        mAdUri = EasyImmersiveContentProvider.getAddUri(context);
        mAds = new SparseArray<>();
        mUrlCache = new ArrayMap<>();
        mDownloadStatus = new SparseBooleanArray();

        // The cache is rebuilt from the provider first, and the cleanup of ended ads is queued
        // right after it on the same thread.
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                refreshDownloaded();
            }
        });
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                cleanOldDownloads();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gardenor.core.ACTION_DOWNLOADED");
        filter.addAction("com.gardenor.core.ACTION_DELETED");
        // Only the app's own download service reaches this receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // retrieve the ad id and its object
                int adId = intent.getIntExtra("adId", -1);

                if ("com.gardenor.core.ACTION_DOWNLOADED".equals(intent.getAction())) {
                    // a download has just finished, add it to the map
                    synchronized (DOWNLOADED_LOCK) {
                        String assetPath = intent.getStringExtra("path");
                        // A missing assetType is treated as an image.
                        int type = intent.getIntExtra("assetType", DownloadableAsset.IMAGE);
                        String url = intent.getStringExtra("url");
                        DownloadedAsset downloadedAsset;

                        if (type == DownloadableAsset.IMAGE) {
                            // Missing sizes default to 0, which getDownloadedImageTargetSize
                            // treats as unknown and answers with null.
                            int width = intent.getIntExtra("width", 0), height = intent.getIntExtra("height", 0);
                            downloadedAsset = new DownloadedImage(assetPath, width, height);
                        } else {
                            String thumbPath = intent.getStringExtra("thumb_path");
                            downloadedAsset = new DownloadedVideo(assetPath, thumbPath);
                        }

                        // A repeated URL replaces the earlier entry, so only the latest path is
                        // kept.
                        mUrlCache.put(url, downloadedAsset);
                    }
                } else {
                    // a download has just been deleted, remove it from the map
                    synchronized (DOWNLOADED_LOCK) {
                        String url = intent.getStringExtra("url");
                        mUrlCache.remove(url);
                    }
                }

                // check if the download status has changed
                EasyImmersiveAd ad = mAds.get(adId);
                // Recomputing the flag lets a finished download raise ACTION_FULLY_DOWNLOADED, and
                // a deletion sets the flag back to false.
                checkDownloadStatus(adId, ad);
            }
        }, filter);

        // Initialize the Google Analytics tracker
        TagManager.init(context);
        // The immersive tracker id comes from resources and gets its own tracker, separate from
        // the app's main one.
        mTrackerId = context.getString(R.string.easy_immersive_ga_id);
        TagManager.getInstance().createTracker(mTrackerId);
        // the immersive tracker must not be the main app tracker
        if (TagManager.getInstance().getMainTracker() == TagManager.getInstance().getTracker(mTrackerId)){
            Log.e(TAG, "Immersive tracker should not be the main tracker");
        }
    }

    /**
     * Stores the ad's new completion flag, where a null ad stores false. It broadcasts only on a
     * change from false to true. For example, false then true broadcasts once, while true then
     * true, or true then false, broadcasts nothing.
     */
    private void checkDownloadStatus(int adId, EasyImmersiveAd ad){
        synchronized (STATUS_LOCK){
            // retrieve the previous download status for this ad
            boolean previous = mDownloadStatus.get(adId);
            // and check if this ad has just finished to download
            boolean current = (ad != null && isFullyDownloaded(ad));
            // save the new download state
            mDownloadStatus.put(adId, current);

            if (current && !previous){
                // this ad has just finished to download,
                // inform the app about this event
                Intent intent = new Intent(ACTION_FULLY_DOWNLOADED);
                intent.putExtra("adId", adId);
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Reloads the whole URL cache from the provider's download table, keeping only rows whose
     * status column equals 1. The cache is cleared and refilled under one lock, so readers that
     * take the lock never see a half-built map.
     */
    private void refreshDownloaded(){
        Cursor query = null;
        try {
            query = mContentResolver.query(mDownloadUri,
                    new String[]{ "url", "path", "thumb_path", "assetType", "width", "height" },
                    "status = ?",
                    new String[]{Integer.toString(1) }, null);

            if (query != null){
                int urlIdx = query.getColumnIndex("url"),
                        pathIdx = query.getColumnIndex("path"),
                        thumbPathIdx = query.getColumnIndex("thumb_path"),
                        assetTypeIdx =  query.getColumnIndex("assetType"),
                        widthIdx = query.getColumnIndex("width"),
                        heightIdx = query.getColumnIndex("height");

                synchronized (DOWNLOADED_LOCK){
                    mUrlCache.clear();
                    while (query.moveToNext()){
                        String path = query.getString(pathIdx);
                        // An image row keeps its stored width and height. Any other asset type
                        // becomes a video with its thumbnail path.
                        DownloadedAsset asset = query.getInt(assetTypeIdx) == DownloadableAsset.IMAGE ?
                            new DownloadedImage(path, query.getInt(widthIdx), query.getInt(heightIdx)) :
                            new DownloadedVideo(path, query.getString(thumbPathIdx));
                        mUrlCache.put(query.getString(urlIdx), asset);
                    }
                }
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Finds ads whose stored end lies before now and asks the download service to remove each
     * one's files. It then deletes those ad rows from the provider.
     */
    private void cleanOldDownloads(){
        // Seconds since the epoch, the same unit setCampaigns uses when comparing Period ends.
        long now = System.currentTimeMillis() / 1000L;
        List<Integer> updated = new ArrayList<>();
        Cursor query = null;

        try{
            query = mContentResolver.query(mAdUri, new String[]{ "adId" },
                    "end < ?", new String[]{ Long.toString(now) }, null);

            if (query != null){
                int idCol = query.getColumnIndex("adId");

                while (query.moveToNext()){
                    int id = query.getInt(idCol);
                    removeDownload(id);
                    updated.add(id);
                }
            }
        } finally{
            if (query != null){
                query.close();
            }
        }

        // Rows are deleted only when the query found some. Reusing now keeps the delete's cutoff
        // identical to the query's.
        if (!Iterables.isEmpty(updated)){
            mContentResolver.delete(mAdUri, "end < ?", new String[]{ Long.toString(now) });
        }
    }

    /**
     * Starts the download service with type 1 and the ad id, then broadcasts ACTION_DELETE so the
     * app learns of the removal.
     */
    private void removeDownload(int id){
        Intent intent = new Intent(mContext, EasyImmersiveDownloadService.class);
        intent.putExtra("type", 1);
        intent.putExtra("adId", id);
        mContext.startService(intent);

        intent = new Intent(ACTION_DELETE);
        intent.putExtra("adId", id);
        mContext.sendBroadcast(intent);
    }

    /**
     * An ad is complete only if every asset URL has a cache entry. An ad whose asset set is empty
     * counts as complete, and a null ad does not.
     */
    private boolean isFullyDownloaded(EasyImmersiveAd ad){
        synchronized (DOWNLOADED_LOCK){
            if (ad != null){
                for (DownloadableAsset asset : ad.getAssets()){
                    if (mUrlCache.get(asset.getUrl()) == null){
                        return false;
                    }
                }

                // all the assets have been downloaded
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Announces the batch with ACTION_DOWNLOAD and the asset count, then starts the download
     * service once per asset with type 0, the ad id, the URL and the asset type.
     */
    private void downloadAll(EasyImmersiveAd ad){
        if (ad != null){
            Set<DownloadableAsset> assets = ad.getAssets();
            // inform the app that the download of this campaign is starting
            Intent intent = new Intent(ACTION_DOWNLOAD);
            intent.putExtra("adId", ad.getId());
            intent.putExtra(EXTRA_NB_DOWNLOADS, assets.size());
            mContext.sendBroadcast(intent);

            // trigger the downloads
            for (DownloadableAsset asset : assets){
                intent = new Intent(mContext, EasyImmersiveDownloadService.class);
                intent.putExtra("type", 0);
                intent.putExtra("adId", ad.getId());
                intent.putExtra("url", asset.getUrl());
                intent.putExtra("assetType", asset.getAssetType());
                mContext.startService(intent);
            }
        }
    }

    /**
     * Asynchronously download a list of ad campaigns from an URL.
     *
     * @param listDownloadUrl The URL of the campaign list (JSON).
     * @see EasyImmersiveAd Format of the JSON file
     */
    public void updateCampaigns(String listDownloadUrl){
        // A null or empty URL does nothing.
        if (!TextUtils.isEmpty(listDownloadUrl)){
            final Request request = new Request.Builder().url(listDownloadUrl).build();

            // enqueue runs the call on OkHttp's own threads, so the callbacks below run off the
            // main thread.
            mHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "Unable to download campaigns list", e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()){
                        ResponseBody body = response.body();
                        AdList adList = null;

                        try{
                            // Any failure while reading or parsing the body leaves adList null.
                            adList = GSON.fromJson(body.string(), AdList.class);
                        } catch(Exception e){
                            Log.w(TAG, "Unable to parse campaigns list", e);
                        } finally {
                            StreamUtils.closeQuietly(body);
                        }

                        // A failed parse passes null on to setCampaigns.
                        setCampaigns(adList == null ? null : adList.getAds());
                    } else{
                        Log.w(TAG, "Unable to download campaign list : " + response.code() + " " + response.message());
                        // An unsuccessful response is closed here; on success the body is closed
                        // in the finally above.
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Set the list of ads to download.
     * If an ad was already present in the list, with the same id,
     * but has been updated, the campaign will be downloaded again.
     *
     * @param ads The list of ads to download (empty by default).
     *
     * @see EasyImmersiveAd
     */
    public void setCampaigns(List<EasyImmersiveAd> ads){
        // An empty list clears the ads and every completion flag at once, on the calling thread,
        // without queuing any task.
        if (Iterables.isEmpty(ads)){
            mAds = new SparseArray<>(0);
            synchronized (STATUS_LOCK){
                mDownloadStatus.clear();
            }
        } else{
            // Only ads whose period ends after now are kept, and ads without a period are dropped.
            // With now = 1000, ends of 999 and 1000 are dropped and 1001 is kept.
            final long now = System.currentTimeMillis() / 1000L;
            // retrieves the running campaigns from the given list
            final List<EasyImmersiveAd> runningAds = new ArrayList<>(ads.size());
            for (EasyImmersiveAd ad : ads){
                if (ad.getPeriod() != null && ad.getPeriod().getEnd() > now){
                    runningAds.add(ad);
                }
            }

            // The three tasks run in this order on the executor thread: rebuild the map and flags,
            // sync periods with the provider, then start the downloads.
            mBackgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    mAds = new SparseArray<>(runningAds.size());
                    // Only true flags of ads still in the list are carried over, so flags for ads
                    // that dropped out of the list are discarded.
                    synchronized (STATUS_LOCK){
                        SparseBooleanArray status = new SparseBooleanArray(runningAds.size());
                        for (EasyImmersiveAd ad : runningAds){
                            if (mDownloadStatus.get(ad.getId())){
                                status.put(ad.getId(), true);
                            }
                        }
                        mDownloadStatus = status;
                    }
                    for (EasyImmersiveAd ad : runningAds){
                        mAds.put(ad.getId(), ad);
                        // An ad already complete keeps true with no new broadcast, and an ad that
                        // is complete only now gets its broadcast here.
                        checkDownloadStatus(ad.getId(), ad);

                        // Each panel is given its index in the panel list as its position.
                        if (!Iterables.isEmpty(ad.getPanels())){
                            for (int i = 0; i < ad.getPanels().size(); i++){
                                ad.getPanels().get(i).setPosition(i);
                            }
                        }
                    }
                }
            });

            mBackgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    checkPeriods(runningAds);
                }
            });

            mBackgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    for (EasyImmersiveAd ad : runningAds){
                        downloadAll(ad);
                    }
                }
            });
        }
    }

    /**
     * Compares each running ad's Period with the provider's ad rows by id. Rows whose stored
     * lastModified is older have their downloads removed and are updated, ids with no row are
     * inserted, and everything goes in one batch.
     */
    private void checkPeriods(List<EasyImmersiveAd> ads){
        // copy the ads in the future SparseArray
        SparseArray<Period> adMaps = new SparseArray<>(ads.size());
        // and keep a list of ids for the query
        List<String> ids = new ArrayList<>();

        for (EasyImmersiveAd ad : ads){
            adMaps.put(ad.getId(), ad.getPeriod());
            // Each id becomes a quoted literal for the IN clause, so ids 3 and 7 give adId IN
            // ('3','7').
            ids.add("'" + ad.getId() + "'");
        }

        // check in the database if the dates have changed
        SparseArray<Period> updated = new SparseArray<>();
        Cursor ogAds = null;

        try{
            ogAds = mContentResolver.query(mAdUri, new String[]{
                    "adId", "lastModified" },
                    "adId IN (" + TextUtils.join(",", ids) + ")", null, null);

            if (ogAds != null){
                int adIdCol = ogAds.getColumnIndex("adId"),
                        modifiedCol = ogAds.getColumnIndex("lastModified");

                while (ogAds.moveToNext()){
                    int id = ogAds.getInt(adIdCol);
                    long lastModified = ogAds.getLong(modifiedCol);
                    Period period = adMaps.get(id);
                    // Removing every id found leaves adMaps holding only ads with no row yet,
                    // which are inserted below.
                    adMaps.remove(id);

                    // Only a strictly newer lastModified counts as a change. An equal or older
                    // value leaves the row untouched.
                    if (period != null && period.getLastModified() > lastModified){
                        updated.put(id, period);
                    }
                }
            }
        } finally{
            if (ogAds != null){
                ogAds.close();
            }
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        try{
            for (int i = 0; i < updated.size(); i++){
                // stop the downloads of this ad
                int id = updated.keyAt(i);
                // Downloads are removed before the row update is queued, and no new download is
                // started in this method.
                removeDownload(id);

                // and put the new dates in the db
                operations.add(ContentProviderOperation.newUpdate(mAdUri)
                        .withValues(updated.valueAt(i).toContentValues(id))
                        .withSelection("adId = ?",
                                new String[]{Integer.toString(id)})
                        .build());
            }

            for (int i = 0; i < adMaps.size(); i++){
                // insert the new ads
                operations.add(ContentProviderOperation.newInsert(mAdUri)
                        .withValues(adMaps.valueAt(i).toContentValues(adMaps.keyAt(i)))
                        .build());
            }
        } finally{
            // The batch runs in finally, so operations built before an exception are still
            // applied. A failed batch is only logged.
            if (!Iterables.isEmpty(operations)){
                try {
                    mContentResolver.applyBatch(EasyImmersiveContentProvider.getAuthority(mContext), operations);
                } catch (RemoteException | OperationApplicationException e) {
                    Log.w(TAG, "Unable to update periods");
                }
            }
        }
    }

    /**
     * Check if an asset is already downloaded.
     *
     * @param url The URL of the asset.
     * @return The downloaded asset as a java.io.File, null if not downloaded.
     */
    public File getDownloadedFile(String url){
        // A null or empty URL returns null.
        if (!TextUtils.isEmpty(url)){
            DownloadedAsset asset;
            synchronized (DOWNLOADED_LOCK){
                asset = mUrlCache.get(url);
            }
            if (asset != null && !TextUtils.isEmpty(asset.getPath())){
                File file = new File(asset.getPath());
                // A cache entry whose file no longer exists or cannot be read also returns null.
                if (file.exists() && file.canRead()){
                    return file;
                }
            }
        }

        return null;
    }

    /**
     * Get the size of an image considering its pixel density to fit the current device.
     *
     * @param url The URL of the asset.
     * @return The size where the image should be decoded, null if unknown or not an image.
     */
    public Point getDownloadedImageTargetSize(String url){
        DownloadedAsset asset;
        synchronized (DOWNLOADED_LOCK){
            asset = mUrlCache.get(url);
        }

        if (asset instanceof DownloadedImage){
            DownloadedImage imageAsset = (DownloadedImage) asset;
            // Both sizes must be positive. At factor 0.5, meaning density 1.5, a 1080x720 image
            // becomes 540x360, and the int casts truncate any fraction.
            if (imageAsset.getWidth() > 0 && imageAsset.getHeight() > 0){
                return new Point((int) (imageAsset.getWidth() * mScaleFactor),
                        (int) (imageAsset.getHeight() * mScaleFactor));
            }
        }

        return null;
    }

    /**
     * Get the file of the thumbnail of a video.
     *
     * @param url The URL of the asset.
     * @return The thumbnail of the video, or null if unknown.
     */
    public File getDownloadedThumbnailFile(String url){
        DownloadedAsset asset;
        synchronized (DOWNLOADED_LOCK){
            asset = mUrlCache.get(url);
        }

        // Only video entries have a thumbnail, so image entries and unknown URLs return null.
        if (asset instanceof DownloadedVideo){
            DownloadedVideo videoAsset = (DownloadedVideo) asset;
            if (!TextUtils.isEmpty(videoAsset.getThumbPath())){
                File file = new File(videoAsset.getThumbPath());
                if (file.exists() && file.canRead()){
                    return file;
                }
            }
        }

        return null;
    }

    /**
     * Determines if a click url can open an immersive ad.
     *
     * @param clickUrl    The clickUrl to check.
     * @param helperClass The helper class to create fragments.
     * @return true if all the assets are downloaded, false otherwise.
     * @see com.gardenor.core.R.bool#easy_is_tablet
     */
    public boolean canOpenImmersiveAd(String clickUrl, Class<? extends EasyImmersiveFragmentCreator> helperClass){
        EasyImmersiveAd ad = getAdFromUrl(clickUrl);
        // Needs a URL naming a running ad, a true completion flag for it, a helper class that
        // passes isHelperValid, and the easy_is_tablet resource set to false.
        return ad != null && mDownloadStatus.get(ad.getId()) && isHelperValid(helperClass)
                && !mContext.getResources().getBoolean(R.bool.easy_is_tablet);
    }

    /**
     * A class passes when it is public, not anonymous, and either static or not local. A null
     * class fails.
     */
    private boolean isHelperValid(Class<? extends EasyImmersiveFragmentCreator> helperClass){
        if (helperClass != null){
            int mod = helperClass.getModifiers();
            return !helperClass.isAnonymousClass() &&
                    (Modifier.isStatic(mod) || !helperClass.isLocalClass())
                    && Modifier.isPublic(mod);

        } else{
            return false;
        }
    }

    private EasyImmersiveAd getAdFromUrl(String url){
        Uri uri = Uri.parse(url);
        if (TextUtils.equals(IMMERSIVE_SCHEME, uri.getScheme()) &&
                !TextUtils.isEmpty(uri.getAuthority()) &&
                TextUtils.isDigitsOnly(uri.getAuthority())){
            try{
                int id = Integer.parseInt(uri.getAuthority());
                return mAds.get(id);
            } catch (NumberFormatException e){
                return null;
            }
        }

        return null;
    }

    public Intent getImmersiveIntent(Context context, String url, Class<? extends EasyImmersiveFragmentCreator> helperClass){
        // getAdFromUrl gives null when the URL names no running ad, and canOpenImmersiveAd is the
        // check that rules this out.
        return EasyImmersiveActivity.getIntent(context, getAdFromUrl(url), helperClass);
    }

    /**
     * Lists immersive_<id> for each complete ad in ascending id order, because SparseBooleanArray
     * keeps its keys sorted. For example, complete ads 4 and 9 give immersive_4 and immersive_9.
     */
    public List<String> getSmartTargets(){
        synchronized (STATUS_LOCK){
            List<String> targets = new ArrayList<>();

            for (int i = 0; i < mDownloadStatus.size(); i++){
                if (mDownloadStatus.valueAt(i)){
                    targets.add("immersive_" + mDownloadStatus.keyAt(i));
                }
            }

            return targets;
        }
    }

    /**
     * Joins complete ad ids with '|' under the key immersive. Complete ads 4 and 9 with an
     * incomplete ad 6 give (immersive, 4|9). No flags, or no complete ad, gives null.
     */
    public Pair<String, String> getWebediadsTarget(){
        synchronized (STATUS_LOCK){
            if (mDownloadStatus == null || mDownloadStatus.size() == 0){
                return null;
            }

            StringBuilder value = new StringBuilder();
            boolean first = true;

            for (int i = 0; i < mDownloadStatus.size(); i++){
                if (mDownloadStatus.valueAt(i)){
                    if (first){
                        first = false;
                    }else{
                        value.append('|');
                    }

                    value.append(mDownloadStatus.keyAt(i));
                }
            }

            return TextUtils.isEmpty(value) ? null : new Pair<>("immersive", value.toString());
        }
    }

    /**
     * Return the analytics tag factory bound to the immersive tracker.
     */
    public TagFactory ga(){
        // Tags built from this factory go to the immersive tracker created in the constructor.
        return TagManager.newBuilder(mTrackerId);
    }

    /**
     * Dimension 1 is always Android. Dimensions 2 and 3, the ad id and name, are added only for a
     * running ad, so an unknown id gives one entry.
     */
    public SparseArray<String> getCustomDimens(int adId){
        final SparseArray<String> dims = new SparseArray<>(3);
        dims.put(1, "Android");

        EasyImmersiveAd ad = mAds.get(adId);
        if (ad != null){
            dims.put(2, Integer.toString(adId));
            dims.put(3, ad.getName());
        }

        return dims;
    }

    /**
     * Adds dimension 4 with the bottom asset's type when the panel index is in range and the panel
     * has a bottom asset. Otherwise the base dimensions are returned as they are.
     */
    public SparseArray<String> getChildCustomDims(int adId, int panelIndex){
        SparseArray<String> dims = getCustomDimens(adId);
        EasyImmersiveAd ad = mAds.get(adId);

        if (ad != null && ad.getPanels() != null && panelIndex >= 0 && panelIndex < ad.getPanels().size()){
            Panel panel = ad.getPanels().get(panelIndex);

            if (panel.getBottomAsset() != null){
                dims.put(4, panel.getBottomAsset().getType());
            }
        }

        return dims;
    }
}
