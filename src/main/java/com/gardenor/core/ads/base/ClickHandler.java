package com.gardenor.core.ads.base;

/**
 * Handles URLs opened by ad clicks.
 */
public interface ClickHandler {

    /**
     * Tells whether this handler handles the given click URL.
     *
     * @param url the clicked url
     * @return true if url handled
     */
    boolean handlesClickUrl(String url);

    /**
     * Open an URL
     *
     * @param url the url to open.
     */
    void open(String url);

}
