package com.mngads.sdk.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mngads.sdk.listener.MNGNativeAdListener;

/**
 * Stand-in for the MNG ad SDK's native ad: answers as an ad server with no ad to deliver. Each
 * loadAd tells the listener of the failure on the main thread, after the call returns.
 */
public class MNGNativeAd {

	private MNGNativeAdListener mListener;

	public MNGNativeAd(Context context, String publisherId) {
	}

	public void setNativeAdListener(MNGNativeAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onError(MNGNativeAd.this, new Exception("No ad to deliver"));
				}
			}
		});
	}
}
