/*
 * Callbacks that ad renderers use to report a view's ad lifecycle. The renderers shown post these
 * calls to the main thread. In them, onFinished follows a failed load, after onError if the
 * failure counted as an error.
 */
package com.gardenor.core.ads.base;

import android.view.View;

/**
 * Listener notified of ad loading events.
 */
public interface AdEventListener {

    void onFinished();

    void onLoaded(View view);

    void onFailed(View view, String reason);

    void onError(View view, Throwable error);

    boolean shouldHandleUrl(String url);

    void onOpened(View view);

}
