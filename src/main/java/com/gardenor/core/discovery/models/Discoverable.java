/*
 * Contract for an item that supplies an image URL, opens on tap and reports impressions.
 */
package com.gardenor.core.discovery.models;

import android.content.Context;

public interface Discoverable {

    public String getImageUrl();

    public void open(Context context);

    public void trackImpression();
}
