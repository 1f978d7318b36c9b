/*
 * Singleton that fetches Smart ads as JSON over HTTP and also drives SDK view loading with the
 * same targeting. init must run first: it stores the endpoint, default site id and version name,
 * then reads the device id on a new thread. Requests made meanwhile are queued under INIT_LOCK and
 * replayed once the state reaches INIT_DONE; requests made before init are logged and dropped.
 * Each requestAd call validates its args, adds targets, builds a path-based URL, then fetches and
 * parses it off the main thread. It posts the result or the error to the main thread.
 */
package com.gardenor.core.ads.smart.requests;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.gardenor.core.ads.exception.NoArgumentsException;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveManager;
import com.gardenor.core.ads.smart.callbacks.ResponseCallback;
import com.gardenor.core.ads.smart.exceptions.MissingArgsException;
import com.gardenor.core.ads.smart.exceptions.NoAdException;
import com.gardenor.core.ads.smart.models.EasyBasicSmartResponse;
import com.gardenor.core.ads.smart.models.EasySmartArgs;
import com.gardenor.util.apps.AppsUtil;
import com.gardenor.util.iterators.Iterables;
import com.gardenor.util.network.HttpUtils;
import com.gardenor.util.thread.MainThreadRunner;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class SmartQueriesManager {

    private static final String TAG = "EasySmartQueriesManager";

    /**
     * Init states only move forward, from NO_INIT to INIT_STARTED to INIT_DONE, and are read and
     * written under INIT_LOCK.
     */
    private static final int NO_INIT = 0;
    private static final int INIT_STARTED = NO_INIT + 1;
    private static final int INIT_DONE = INIT_STARTED + 1;
    private static final Object INIT_LOCK = new Object();

    private static SmartQueriesManager sInstance;
    /**
     * The builder is shared and mutable, so every use in parseResponse is synchronized on it.
     */
    private static GsonBuilder sGsonBuilder = new GsonBuilder();

    private Uri mSmartBaseUrl;
    private Integer mSiteId;
    private String mUUID;
    private String mVersionName;
    private EasyImmersiveManager mImmersiveManager;
    private int mInitState = NO_INIT;
    /**
     * Holds requests made while init is in progress; it is guarded by INIT_LOCK and drained by the
     * init thread.
     */
    private Queue<Pair<EasySmartArgs, ResponseCallback<?>>> mQueuedRequests = new ArrayDeque<>();

    private SmartQueriesManager() {
    }

    public static synchronized SmartQueriesManager getInstance() {
        if (sInstance == null) {
            sInstance = new SmartQueriesManager();
        }
        return sInstance;
    }

    /**
     * Starts the manager once: smartBaseUrl is the JSON endpoint (setting easy_smart_base_url) and
     * siteId the default site id (may be null). The device id used as UUID is read on a new
     * thread; requests made meanwhile are queued and sent when init is done.
     */
    public void init(Context context, String smartBaseUrl, Integer siteId) {
        final Context appContext = context.getApplicationContext();
        synchronized (INIT_LOCK) {
            // A second init call, even with other arguments, is ignored.
            if (mInitState != NO_INIT) {
                return;
            }
            mInitState = INIT_STARTED;
            mSmartBaseUrl = Uri.parse(smartBaseUrl);
            mSiteId = siteId;
            mVersionName = AppsUtil.getVersionName(appContext);
            try {
                mImmersiveManager = EasyImmersiveManager.get(appContext);
            } catch (IllegalStateException e) {
                // Immersive manager unavailable: immersive targets are skipped
            }
        }
        // ANDROID_ID is read off the calling thread. The queue is copied and cleared under the
        // lock, then replayed outside it. Because the state is INIT_DONE by then, each replayed
        // request passes isReadyOrQueue and starts its own fetch thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uuid = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                List<Pair<EasySmartArgs, ResponseCallback<?>>> queued;
                synchronized (INIT_LOCK) {
                    mUUID = uuid;
                    mInitState = INIT_DONE;
                    queued = new ArrayList<>(mQueuedRequests);
                    mQueuedRequests.clear();
                }
                for (Pair<EasySmartArgs, ResponseCallback<?>> request : queued) {
                    requestAd(request.first, (ResponseCallback) request.second);
                }
            }
        }).start();
    }

    /**
     * Registers AdJsonDeserializer for responseClass, so the top-level ad member, not the whole
     * document, is parsed into that class. A null result becomes NoAdException in requestAd.
     */
    public <T extends EasyBasicSmartResponse> EasyBasicSmartResponse parseResponse(String json, Class<T> responseClass) {
        Gson gson;
        synchronized (sGsonBuilder) {
            sGsonBuilder.registerTypeAdapter(responseClass, new AdJsonDeserializer());
            gson = sGsonBuilder.create();
        }
        return gson.fromJson(json, responseClass);
    }

    /**
     * Returns true only in INIT_DONE. Before init the request is logged and dropped, so its
     * callback never runs. During init the request is queued and the method returns false.
     */
    private <T extends EasyBasicSmartResponse> boolean isReadyOrQueue(EasySmartArgs args, ResponseCallback<T> callback) {
        boolean isReady = false;
        synchronized (INIT_LOCK) {
            if (mInitState == INIT_DONE) {
                isReady = true;
            } else if (mInitState == NO_INIT) {
                Log.e(TAG, "Couldn't load ad because init hasn't been done");
            } else {
                // Queue request while INIT_DONE state is not reached
                mQueuedRequests.add(new Pair<EasySmartArgs, ResponseCallback<?>>(args, callback));
            }
        }
        return isReady;
    }

    public <T extends EasyBasicSmartResponse> void requestAd(final EasySmartArgs args, final ResponseCallback<T> callback) {
        if (isReadyOrQueue(args, callback)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Args need page and format ids plus a site id from either the args or
                        // init. Checking here, on the worker thread, routes the failure to
                        // onError.
                        if (!args.hasRequiredFields() || (!args.hasSiteId() && mSiteId == null)) {
                            throw new MissingArgsException();
                        }
                        // applyTargeting adds to args itself, so the targets are in place before
                        // toUrl reads getTargetString.
                        applyTargeting(args);
                        String response = HttpUtils.fetchString(toUrl(args).toString());
                        // Without a callback the ad is still fetched but is neither parsed nor
                        // delivered.
                        if (callback != null) {
                            T ad = (T) parseResponse(response, callback.getGenericClass());
                            if (ad == null) {
                                throw new NoAdException();
                            }
                            ad.setRawJson(response);
                            final T mp = ad;
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(mp);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // Every failure, whether from validation, fetch, parsing or a null ad, is
                        // posted to onError on the main thread.
                        MainThreadRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Appends the site id (the args value wins over the default), page id, format id, type,
     * current millis, target string and UUID as encoded path segments. For example, site 12, page
     * home and format 345 give base/12/home/345/type/millis/targets/uuid.
     */
    protected Uri buildUri(EasySmartArgs args) {
        Uri.Builder uriBuilder = mSmartBaseUrl.buildUpon();
        if (args.hasSiteId()) {
            uriBuilder.appendPath(String.valueOf(args.getSiteId()));
        } else {
            uriBuilder.appendPath(String.valueOf(mSiteId));
        }
        uriBuilder.appendPath(args.getPageId());
        uriBuilder.appendPath(String.valueOf(args.getFormatId()));
        uriBuilder.appendPath(args.getType());
        uriBuilder.appendPath(String.valueOf(System.currentTimeMillis()));
        uriBuilder.appendPath(args.getTargetString());
        uriBuilder.appendPath(getUUID());
        return uriBuilder.build();
    }

    /**
     * Loads through the SDK view instead of the JSON endpoint and never waits for init. Before
     * INIT_DONE it fills the version name and immersive manager from the view's context so that
     * targeting still applies. A missing site id is reported synchronously on the calling thread.
     */
    public void loadAdView(SASAdView sasViewWithoutManager, EasySmartArgs args, SASAdView.AdResponseHandler adResponseHandler) {
        synchronized (INIT_LOCK) {
            if (mInitState != INIT_DONE && sasViewWithoutManager.getContext() != null) {
                mVersionName = AppsUtil.getVersionName(sasViewWithoutManager.getContext());
                try {
                    mImmersiveManager = EasyImmersiveManager.get(sasViewWithoutManager.getContext());
                } catch (IllegalStateException e) {
                    // Immersive manager unavailable: immersive targets are skipped
                }
            }
        }
        applyTargeting(args);
        Integer siteId = null;
        if (args.hasSiteId()) {
            siteId = args.getSiteId();
        } else {
            siteId = mSiteId;
        }
        if (siteId == null) {
            if (adResponseHandler != null) {
                adResponseHandler.adLoadingFailed(new NoArgumentsException("No site id"));
            }
        } else {
            sasViewWithoutManager.loadAd(siteId, args.getPageId(), args.getFormatId(), args.isMaster(), args.getTargetString(), adResponseHandler);
        }
    }

    /**
     * Adds the app version name and any immersive targets to args; null args are ignored.
     */
    public void applyTargeting(EasySmartArgs args) {
        if (args != null) {
            if (!TextUtils.isEmpty(mVersionName)) {
                args.addTarget(mVersionName);
            }
            if (mImmersiveManager != null) {
                List<String> smartTargets = mImmersiveManager.getSmartTargets();
                if (!Iterables.isEmpty(smartTargets)) {
                    args.addTargets(smartTargets);
                }
            }
        }
    }

    /**
     * Throws MalformedURLException when the built Uri is not a valid java.net.URL; requestAd
     * reports that through onError.
     */
    protected URL toUrl(EasySmartArgs args) throws MalformedURLException {
        return new URL(buildUri(args).toString());
    }

    /**
     * Returns empty until the init thread has stored the device id.
     */
    public String getUUID() {
        return mUUID == null ? "" : mUUID;
    }

    class AdJsonDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return parseAd(json, typeOfT, context);
        }

        public EasyBasicSmartResponse parseAd(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Parses the ad member with a fresh Gson that lacks this adapter, so parsing does not
            // recurse. A missing member yields null, and Gson returns null for it; a non-object
            // root throws instead.
            JsonElement adDiv = json.getAsJsonObject().get("ad");
            return new Gson().fromJson(adDiv, typeOfT);
        }
    }
}
