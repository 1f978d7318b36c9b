/*
 * Takes the spinner overlay recorded in AFUtils off its saved root view on the UI thread and
 * clears both fields so a new one can be added; it does nothing when either field is null.
 */
package com.norvinex.adUnitJAR.utils;

import android.view.ViewGroup;

import com.norvinex.appbooster.jar.af_Log;

class RemoveSpinnerRunnable implements Runnable {
	@Override
	public void run() {
		try {
			if (AFUtils.m_loadingSpinnerView != null && AFUtils.m_appRootView != null) {
				af_Log.d("AFAdSDK.AFUtils", "remove spinner");
				((ViewGroup) AFUtils.m_appRootView).removeView(AFUtils.m_loadingSpinnerView);
				AFUtils.m_loadingSpinnerView = null;
				AFUtils.m_appRootView = null;
			}
		} catch (Exception e) {
			af_Log.e("AFAdSDK.AFUtils", "exception while removing spinner: " + e.toString());
			e.printStackTrace();
		}
	}
}
