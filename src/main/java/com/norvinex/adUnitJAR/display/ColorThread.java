/*
 * Computes the icon's dominant HSV color off the UI thread, fixes its value at 0.6, and uses that
 * color as a lighting-filter tint on the background paint. It then records a start time, marks the
 * view ready and posts an invalidate so the UI thread redraws.
 */
package com.norvinex.adUnitJAR.display;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.SystemClock;

import com.norvinex.adUnitJAR.utils.AFUtils;
import com.norvinex.appbooster.jar.af_Log;

class ColorThread extends Thread {
    final AFSushiView sushiView;
	private final AFSushiView view;

	ColorThread(AFSushiView _sushiView, AFSushiView view) {
		this.sushiView = _sushiView;
		this.view = view;
	}

	@Override
	public void run() {
		af_Log.p("AFAdSDK.AFSushiView", "AFSushiView constructor before AFUtils.getDominantBitmapColor: " + System.currentTimeMillis());
		sushiView.m_iconDominantHSV = AFUtils.getDominantBitmapColor(sushiView.m_iconImage.getBitmap());
		sushiView.m_iconDominantHSV[2] = 0.6f;
		LightingColorFilter filter = new LightingColorFilter(Color.HSVToColor(sushiView.m_iconDominantHSV), 0x01);
		sushiView.m_backgroundPaint.setColorFilter(filter);
		
		af_Log.p("AFAdSDK.AFSushiView", "AFSushiView constructor after AFUtils.getDominantBitmapColor: " + System.currentTimeMillis());
		
		// The start time and the ready flag change under the view's monitor, so code locking the
		// same view sees both set together.
		synchronized(view) {
			sushiView.m_nStartSysTime = SystemClock.uptimeMillis();
			view.m_ready = true;
			((Activity) sushiView.m_context).runOnUiThread(new Runnable() {
				public void run() {
					sushiView.invalidate();
				}
			});
		}
	}
}
