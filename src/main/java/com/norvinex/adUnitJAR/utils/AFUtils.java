package com.norvinex.adUnitJAR.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType;
import com.norvinex.appbooster.jar.af_Log;

/**
 * Static helpers of the SDK: JSON logging, call-to-action and price texts, event format codes
 * and the store-launch spinner.
 */
public class AFUtils {

	static final String CLASS_TAG = "AFAdSDK.AFUtils";

	/** spinner shown while a click is resolved, and the view it was added to */
	static View m_loadingSpinnerView;
	static View m_appRootView;

	static String m_actionButtonTextFree = "DOWNLOAD";
	static String m_actionButtonTextPaid = "DOWNLOAD";

	private AFUtils() {
	}

	public static String asJSonStr(Object object) {
		return new Gson().toJson(object);
	}

	/**
	 * Logs the JSON string indented, when debug messages are on.
	 */
	public static void prettyPrintUglyJSonStr(String jsonStr) {
		if (af_Log.m_logDebugMessages) {
			try {
				af_Log.d(CLASS_TAG, new GsonBuilder().setPrettyPrinting().create()
						.toJson(new JsonParser().parse(jsonStr)));
			} catch (Exception e) {
				af_Log.d(CLASS_TAG, "not JSON: " + jsonStr);
			}
		}
	}

	/**
	 * Landscape ads are drawn for tablets, so a large screen counts as a tablet.
	 */
	public static boolean areLandscapeAdsAllowed() {
		return true;
	}

	public static void setDefaultActionButtonText(String text, boolean isFree) {
		if (isFree) {
			m_actionButtonTextFree = text;
		} else {
			m_actionButtonTextPaid = text;
		}
	}

	public static String getActionButtonText(boolean isFree) {
		return isFree ? m_actionButtonTextFree : m_actionButtonTextPaid;
	}

	public static String getActionButtonText() {
		return m_actionButtonTextPaid;
	}

	public static String getFreePriceText() {
		return "FREE";
	}

	/**
	 * The ad_format code reported with events: 8 Sushi, 9 UraMaki, then the in-stream, native
	 * and Himono types; 0 for an invalid type.
	 */
	public static int getEventAdFormat(AFFlatAdType flatAdType) {
		if (flatAdType == null) {
			return 0;
		}
		switch (flatAdType) {
		case AFFlatAdTypeSushi:
			return 8;
		case AFFlatAdTypeUraMaki:
			return 9;
		case AFFlatAdTypeSashimi_c:
			return 10;
		case AFFlatAdTypeSashimi_gm:
			return 11;
		case AFFlatAdTypeSashimi_ge:
			return 12;
		case AFFlatAdTypeNative:
			return 13;
		case AFFlatAdTypeHimono:
			return 14;
		default:
			return 0;
		}
	}

	/**
	 * Removes the store-launch spinner, on the UI thread.
	 */
	public static void removeSpinner(Context context) {
		new Handler(Looper.getMainLooper()).post(new RemoveSpinnerRunnable());
	}
}
