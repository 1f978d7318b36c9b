package com.mngads.sdk.util;

/**
 * Stand-in for the MNG ad SDK's ad size: the height of a banner format, in dp.
 */
public class MNGAdSize {

	private final int mHeight;

	private MNGAdSize(int height) {
		mHeight = height;
	}

	public static MNGAdSize getMNGAdsSizeHeight250Rectangle() {
		return new MNGAdSize(250);
	}

	public static MNGAdSize getMNGAdsHeight90Banner() {
		return new MNGAdSize(90);
	}

	public static MNGAdSize getMNGAdsHeight50Banner() {
		return new MNGAdSize(50);
	}

	public int getHeight() {
		return mHeight;
	}
}
