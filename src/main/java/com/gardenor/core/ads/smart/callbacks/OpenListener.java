/*
 * Hooks that ask whether to open a URL and report opening and closing.
 */
package com.gardenor.core.ads.smart.callbacks;

public interface OpenListener {

    boolean shouldOpen(String url);
    void onOpened(String url);
    void onClosed(String url);
}
