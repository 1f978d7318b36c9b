package com.norvinex.adUnitJAR.sdkimpl;

import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.appbooster.jar.af_Log;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** stores and loads capping data */
class DailyCappingData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously stored instances loadable.
	 */
	static final long		serialVersionUID			= 1L;

	/** number of views per ad type for the daily capping - reset every day */
	Map<Ad.AFFlatAdType, Long>		mDailyAdFormatViews;
	/** number of views per app for the daily capping - reset every day */
	Map<Long, Long>					mDailyAppViews;
	/** date of stored daily data */
	long							mCurrentYear,
									mCurrentDayOfYear;
	
    /** constructor */
    DailyCappingData() {
        mDailyAdFormatViews = new HashMap<Ad.AFFlatAdType, Long>();
        mDailyAppViews = new HashMap<Long, Long>();
        mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
        mCurrentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        mDailyAdFormatViews.clear();
        mDailyAppViews.clear();
    }

    /** reset counters */
    void reset() {
        af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: reset daily data");
        
        mDailyAdFormatViews.clear();
        mDailyAppViews.clear();
    }
    
    /** make sure the data is properly reloaded after loading from serialized object */
    void check() {
		// Call after deserialization, since the stored maps may be null.
		if (mDailyAdFormatViews == null) {
			mDailyAdFormatViews = new HashMap<Ad.AFFlatAdType, Long>();
		}
		if (mDailyAppViews == null) {
			mDailyAppViews = new HashMap<Long, Long>();
		}
    }

	/** get number of views sent today for the given ad type */
    long getViewsForFlatAdType(Ad.AFFlatAdType flatAdType) {
		// reinit values when a new day begins
		long newYear = Calendar.getInstance().get(Calendar.YEAR);
		long newDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (newYear != mCurrentYear || newDayOfYear != mCurrentDayOfYear) {
			mCurrentYear = newYear;
			mCurrentDayOfYear = newDayOfYear;

            af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: new day");

			// Clears both the ad type and app counters, not just the one being read, so asking for
			// either one starts the new day for both.
			reset();
		}

		// An ad type not yet seen today counts as 0.
		return mDailyAdFormatViews.containsKey(flatAdType) ? mDailyAdFormatViews.get(flatAdType) : 0;
	}

	/** increment views count for daily capping for given ad type */
	void addViewForFlatAdType(Ad.AFFlatAdType flatAdType) {
		// reinit values when a new day begins
		long newYear = Calendar.getInstance().get(Calendar.YEAR);
		long newDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (newYear != mCurrentYear || newDayOfYear != mCurrentDayOfYear) {
			mCurrentYear = newYear;
			mCurrentDayOfYear = newDayOfYear;

            af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: new day");

			reset();
		}

        // The first view of the day for a type stores 1.
        if (mDailyAdFormatViews.containsKey(flatAdType)) {
        	mDailyAdFormatViews.put(flatAdType, mDailyAdFormatViews.get(flatAdType) + 1);
        } else {
        	mDailyAdFormatViews.put(flatAdType, 1l);
        }

        af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: added view for ad type " + flatAdType + ", total now: " + mDailyAdFormatViews.get(flatAdType));
	}

	/** get number of views sent today for the given app */
    long getViewsForApp(long appId) {
		// reinit values when a new day begins
		long newYear = Calendar.getInstance().get(Calendar.YEAR);
		long newDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (newYear != mCurrentYear || newDayOfYear != mCurrentDayOfYear) {
			mCurrentYear = newYear;
			mCurrentDayOfYear = newDayOfYear;

            af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: new day");

			reset();
		}

		// An app not yet seen today counts as 0.
		return mDailyAppViews.containsKey(appId) ? mDailyAppViews.get(appId) : 0;
	}

	/** increment views count for daily capping */
	void addViewForApp(long appId) {
		// reinit values when a new day begins
		long newYear = Calendar.getInstance().get(Calendar.YEAR);
		long newDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (newYear != mCurrentYear || newDayOfYear != mCurrentDayOfYear) {
			mCurrentYear = newYear;
			mCurrentDayOfYear = newDayOfYear;

            af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: new day");

			reset();
		}

        if (mDailyAppViews.containsKey(appId)) {
            mDailyAppViews.put(appId, mDailyAppViews.get(appId) + 1);
        } else {
            mDailyAppViews.put(appId, 1l);
        }

        af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: added view for app " + appId + ", total now: " + mDailyAppViews.get(appId));
	}
}
