package com.mngads.sdk.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mngads.sdk.listener.MNGHimonoAdListener;
import com.mngads.sdk.util.MNGAdSize;

/**
 * Stand-in for the MNG ad SDK's Himono banner view: answers as an ad server with no ad to
 * deliver. Each loadAd tells the listener of the failure on the main thread, after the call
 * returns.
 */
public class MNGHimonoAd extends FrameLayout {

	private MNGHimonoAdListener mListener;

	public MNGHimonoAd(Context context, MNGAdSize adSize) {
		super(context);
	}

	/**
	 * No ad is shown, so there is nothing to refresh.
	 */
	public void setRefreshAutomatically(boolean refreshAutomatically) {
	}

	public void setHimonoListener(MNGHimonoAdListener listener) {
		mListener = listener;
	}

	public void loadAd(String publisherId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.himonoBannerViewDidFailToLoadAd(MNGHimonoAd.this, new Exception("No ad to deliver"));
				}
			}
		});
	}
}
