/*
 * Adds a full-screen RelativeLayout holding a centred, indeterminate large ProgressBar over an
 * activity's root view. Both views are recorded in AFUtils' static fields so RemoveSpinnerRunnable
 * can take the spinner off again. It changes views, so it must run on the UI thread, and a run
 * while a spinner is already recorded adds nothing.
 */
package com.norvinex.adUnitJAR.utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norvinex.appbooster.jar.af_Log;

class AddSpinnerRunnable implements Runnable {
	private final Activity activity;
	AddSpinnerRunnable(Activity act) {
		activity = act;
	}
	@Override
	public void run() {
		try {
			if (AFUtils.m_loadingSpinnerView == null) {
				af_Log.d("AFAdSDK.AFUtils", "add spinner");
				// The root view is saved because removal must call removeView on this same parent.
				AFUtils.m_appRootView = activity.getWindow().getDecorView().getRootView();
				final ProgressBar spinner = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
				spinner.setIndeterminate(true);
				final RelativeLayout.LayoutParams lpc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// lpf makes the overlay cover the whole root so the spinner sits at its centre,
				// while lpc keeps the bar at its natural size.
				final RelativeLayout.LayoutParams lpf = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				lpc.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				lpf.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				RelativeLayout spinnerView = new RelativeLayout(activity);
				spinnerView.addView(spinner, lpc);
				spinnerView.setLayoutParams(lpf);
				AFUtils.m_loadingSpinnerView = spinnerView;
				((ViewGroup) AFUtils.m_appRootView).addView(AFUtils.m_loadingSpinnerView, lpf);
			}
		} catch (Exception e) {
			af_Log.e("AFAdSDK.AFUtils", "exception while adding spinner: " + e.toString());
			e.printStackTrace();
		}
	}
}
