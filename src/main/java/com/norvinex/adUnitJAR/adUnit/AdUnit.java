/*
 * Holds one ad unit's time to live, capping rules, client data and list of ads, and selects ads
 * from that list. The format-based getters build a queue of ads whose supported formats contain
 * particular strings. findMatchingAds instead asks the Capping for the app ids allowed for the
 * request's flat type and keeps the ads whose app id is among them. Each selector walks the list
 * in order and returns a new ConcurrentLinkedQueue, leaving the list itself untouched.
 */
package com.norvinex.adUnitJAR.adUnit;

import android.util.Log;

import com.norvinex.appbooster.jar.af_Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdUnit {

    public static String THISCLASSNAME = AdUnit.class.getSimpleName();

	int ttl;
	Capping capping;
	Client client = new Client();
	List<Ad> ads = new ArrayList<Ad>();

    public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	public Capping getCapping() {
		return capping;
	}

	public void setCapping(Capping capping) {
		this.capping = capping;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public List<Ad> getAds() {
		return ads;
	}

	public void setAds(List<Ad> ads) {
		this.ads = ads;
	}

    /**
     * Keeps ads that support the modal or modal_um format, leaving out any ad whose app id equals
     * the fixed value checked below.
     */
    public Queue<Ad> getModalAds() {
        Queue<Ad> matchingAds = new ConcurrentLinkedQueue<Ad>();
        for (Ad ad : ads) {
            if (ad.getSupportedformats().contains("modal") || ad.getSupportedformats().contains("modal_um")) {

                // ads with this app id are skipped
                int adAppID = (int)ad.getApp().getId();
                if (adAppID == 100020181) {
                    continue;
                } else {
                    // add it to the capping matching queue
                    af_Log.d(THISCLASSNAME, "Adding ad with appID = " + adAppID + " to matching ads queue");
                    matchingAds.add(ad);
                }

            }
        }
        return matchingAds;
    }

    /**
     * Same filter as getModalAds, but on the ssm_c, ssm_gm and ssm_ge formats, with the same
     * excluded app id.
     */
    public Queue<Ad> getInStreamAds() {
        Queue<Ad> matchingAds = new ConcurrentLinkedQueue<Ad>();
        for (Ad ad : ads) {
            if (ad.getSupportedformats().contains("ssm_c") || ad.getSupportedformats().contains("ssm_gm") || ad.getSupportedformats().contains("ssm_ge")) {

                // ads with this app id are skipped
                int adAppID = (int)ad.getApp().getId();
                if (adAppID == 100020181) {
                    continue;
                } else {
                    // add it to the capping matching queue
                    af_Log.d(THISCLASSNAME, "Adding ad with appID = " + adAppID + " to matching ads queue");
                    matchingAds.add(ad);
                }

            }
        }
        return matchingAds;
    }

    /**
     * Unlike the two getters above, this one excludes no app id.
     */
    public Queue<Ad> getNativeAds() {
        Queue<Ad> matchingAds = new ConcurrentLinkedQueue<Ad>();
        for (Ad ad : ads) {
            if (ad.getSupportedformats().contains("native")) {
                // add it to the capping matching queue
                int adAppID = (int)ad.getApp().getId();
                af_Log.d(THISCLASSNAME, "Adding ad with appID = " + adAppID + " to matching ads queue");
                matchingAds.add(ad);

            }
        }
        return matchingAds;
    }

    /**
     * Returns true as soon as any ad reports the given flat type, and false for an empty list.
     */
    public boolean isAdOfTypeAvailable(Ad.AFFlatAdType flatType) {
        Iterator<Ad> iter = ads.iterator();
        while (iter.hasNext()) {
            Ad ad = iter.next();
            if (!ad.isAdFormatOfType(flatType))
                continue;
            return true;
        }
        return false;
    }


	
	/**
	 * Returns null when Capping yields no app id for the request's flat type or when the ad list
	 * is null; otherwise it returns a queue that may be empty. Capping must be set before this is
	 * called, because it is used without a null check.
	 */
	public Queue<Ad> findMatchingAds(AFAdRequest adrequest) {

		Queue<Ad> matchingAds = null;
		// a) get ID of adapp matching the search args with capping infos
		Ad.AFFlatAdType flatType = adrequest.getFlatType();
		LinkedHashSet<Integer> appIDs = capping.getAppIDFromFlatType(flatType);
        af_Log.d(THISCLASSNAME, "number of elements in appIDs is " + appIDs.size() + " and they are = " + appIDs.toString());
		if (appIDs.size() > 0) {
			if (ads != null) {
                matchingAds = new ConcurrentLinkedQueue<Ad>();
                // b) filter ads taking matching ids and add them to the queue
                for (Ad ad : ads) {
                    // The id is narrowed to int so that autoboxing produces an Integer, which the
                    // Integer set can match. A boxed Long would never equal it.
                    int adAppID = (int)ad.getApp().getId();
                    af_Log.d(THISCLASSNAME, "Seeing if ad.getApp().getId()="+adAppID+" is contained in list of appIDs");
                    if (appIDs.contains(adAppID)) {
                        // add it to the capping matching queue
                        af_Log.d(THISCLASSNAME, "Adding ad to matching ads queue");
                        matchingAds.add(ad);
                    }
                }
			} else {
				Log.w(THISCLASSNAME, "This adunit download contains no ads. Returning null");
			}
		}
		return matchingAds;
	}
}
