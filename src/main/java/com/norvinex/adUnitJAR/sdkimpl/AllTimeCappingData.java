package com.norvinex.adUnitJAR.sdkimpl;

import com.norvinex.appbooster.jar.af_Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** stores and loads capping data */
class AllTimeCappingData implements Serializable {

	/**
	 * A fixed serialVersionUID lets stored instances load across builds, as long as the fields
	 * stay compatible.
	 */
	static final long		serialVersionUID			= 1L;

	/** number of views sent for the all time capping */
	Map<Long, Long>					mAllTimeCampaignViews;
	
    /** constructor */
    AllTimeCappingData() {
        mAllTimeCampaignViews = new HashMap<Long, Long>();
        mAllTimeCampaignViews.clear();
    }

    /** reset counters */
    void reset() {
        af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: reset all-time data");
        
        mAllTimeCampaignViews.clear();
    }
    
    /** make sure the data is properly reloaded after loading from serialized object */
    void check() {
		// A deserialized object can come back with a null map. Call check() after loading and
		// before any counter method.
		if (mAllTimeCampaignViews == null) {
			mAllTimeCampaignViews = new HashMap<Long, Long>();
		}
    }

	/** get number of views sent for the all time capping */
    long getViewsForCampaign(long campaignId) {
    	// An unknown campaign counts as 0. Counts grow until reset() is called; nothing here
    	// resets them by date.
    	return mAllTimeCampaignViews.containsKey(campaignId) ? mAllTimeCampaignViews.get(campaignId) : 0;
    }

	/** increment views count for campaign all time capping */
	void addViewForCampaign(long campaignId) {
		// add an entry for the campaign in the all time view dictionary
		if (mAllTimeCampaignViews.containsKey(campaignId)) {
			// The first view stores 1, and each later one adds 1.
			mAllTimeCampaignViews.put(campaignId, mAllTimeCampaignViews.get(campaignId) + 1);
		} else {
			mAllTimeCampaignViews.put(campaignId, 1l);
		}

        af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: added view for campaign " + campaignId + ", total now: " + mAllTimeCampaignViews.get(campaignId));
	}
}
