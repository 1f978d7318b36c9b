/*
 * Discovery ad parsed from a smart response through Gson field names. It gives the image URL,
 * fires impression pixels, and routes a click either to an external viewer or to the app's deep
 * link resolver.
 */
package com.gardenor.core.discovery.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.gardenor.core.ads.smart.models.EasyBasicSmartResponse;
import com.gardenor.core.deeplink.error.DeepLinkException;
import com.gardenor.core.deeplink.manager.DeepLinkManager;
import com.gardenor.util.network.NetworkTasks;

public class EasySmartDiscovery extends EasyBasicSmartResponse implements Discoverable {
    private static final String LOG_TAG = EasySmartDiscovery.class.getSimpleName();

    @SerializedName("image")
    private String mImage;

    @SerializedName("openInside")
    private int mOpenInside;

    @Override
    public String getImageUrl() {
        return mImage;
    }

    public boolean isOpenInside() {
        // Only the value 1 means open inside; any other number, including the default 0, does not.
        return mOpenInside == 1;
    }

    @Override
    public void trackImpression() {
        NetworkTasks.prefetchAsync(getPixelImp());
        NetworkTasks.prefetchAsync(getPixelImpTierce());
    }

    @Override
    public void open(Context context) {
        // The click counter is fired before the URL is checked, so it is sent even when there is
        // nothing to open.
        NetworkTasks.prefetchAsync(getClickUrlCounter());

        String url = getClickUrl();
        if (!TextUtils.isEmpty(url)) {
            // URLs starting with http open through an ACTION_VIEW intent unless openInside is 1.
            // Anything else goes to the deep link resolver if one is registered; otherwise nothing
            // opens.
            if (url.startsWith("http") && !isOpenInside()) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                if (DeepLinkManager.getInstance().hasResolver()) {
                    try {
                        DeepLinkManager.getInstance().getResolver().resolve(context, Uri.parse(url));
                    } catch (DeepLinkException e) {
                        Log.e(LOG_TAG, "Could not open deep link: " + e.getUri());
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return ("Discovery{super.toString='" + super.toString() + "', image='" + this.mImage + "', openInside=" + this.mOpenInside + "}");
    }
}
