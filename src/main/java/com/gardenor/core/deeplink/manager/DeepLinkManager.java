package com.gardenor.core.deeplink.manager;

import com.gardenor.core.deeplink.resolver.DeepLinkResolver;

/**
 * Singleton holding the deep link resolver.
 */
public class DeepLinkManager {

    private DeepLinkResolver mDeepLinkingResolver;
    private static DeepLinkManager sInstance = null;

    /**
     * Access to the deep link manager singleton
     *
     * @return singleton instance.
     */
    public static DeepLinkManager getInstance() {
        // The instance is created lazily without locking. Calls are expected on a single thread so
        // that only one instance exists.
        if (sInstance == null) {
            sInstance = new DeepLinkManager();
        }
        return sInstance;
    }

    private DeepLinkManager() {
    }

    /**
     * Indicates if a DeepLinkResolver is defined.
     *
     * @return true if there's a resolver
     */
    public boolean hasResolver() {
        return mDeepLinkingResolver != null;
    }

    /**
     * Returns null unless hasResolver is true.
     */
    public DeepLinkResolver getResolver() {
        return mDeepLinkingResolver;
    }

    public void setResolver(DeepLinkResolver deepLinkResolver) {
        mDeepLinkingResolver = deepLinkResolver;
    }

}
