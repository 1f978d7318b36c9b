/*
 * Carries the AdMob ad unit id and the prepared AdRequest that AdMobRenderer reads during render.
 * Its fields are protected and have no setters here, so a subclass must fill them.
 */
package com.gardenor.core.ads.admob.request;

import com.google.android.gms.ads.AdRequest;

public class AdMobRequestParams {

    protected String adUnitId;
    protected AdRequest adRequest;

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

}
