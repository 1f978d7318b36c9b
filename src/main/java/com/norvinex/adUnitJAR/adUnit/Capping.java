/*
 * Holds the capping rules of an ad unit: ad formats by name, per-app modal entries keyed by app
 * id, and campaigns keyed by id. AdUnit.findMatchingAds relies on getAppIDFromFlatType to learn
 * which app ids may serve a requested flat ad type.
 */
package com.norvinex.adUnitJAR.adUnit;

import com.norvinex.adUnitJAR.adUnit.adFormats.AdFormat;
import com.norvinex.adUnitJAR.adUnit.adFormats.modal;
import com.norvinex.appbooster.jar.af_Log;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class Capping {

    public static final String CLASS_TAG = "AFAdSDK.Capping";
    Map<String, AdFormat> adformats = new HashMap<String, AdFormat>();
	Map<Integer, modal> apps = new HashMap<Integer, modal>();
	Map<Integer, Campaigns> campaigns = new HashMap<Integer, Campaigns>();
	
	public Map<String, AdFormat> getAdFormats() {
		return adformats;
	}

	public void setAdFormats(Map<String, AdFormat> adformats) {
		this.adformats = adformats;
	}
	
	public Map<Integer, modal> getApps() {
		return apps;
	}

	public void setApps(Map<Integer, modal> apps) {
		this.apps = apps;
	}

	public Map<Integer, Campaigns> getCampaigns() {
		return campaigns;
	}

	public void setCampaigns(Map<Integer, Campaigns> campaigns) {
		this.campaigns = campaigns;
	}

	/**
	 * Collects, in the HashMap's iteration order, the keys of apps whose modal entry reports the
	 * requested flat type. It returns an empty set when none match, and a null flatType matches
	 * entries whose type is also null.
	 */
	public LinkedHashSet<Integer> getAppIDFromFlatType(Ad.AFFlatAdType flatType) {
        LinkedHashSet<Integer> res = new LinkedHashSet<Integer>();
        af_Log.d(CLASS_TAG, "Starting to get adAppIDs that support ad type being searched for: " + flatType);
        for (Map.Entry<Integer, modal> app : apps.entrySet()) {
            if (flatType == app.getValue().getFlatType()) {
                res.add(app.getKey());
            }
        }
		return res;
	}
}
