package com.norvinex.adUnitJAR.adUnit;

/**
 * Told once when every image of an AFImageRequest arrived, or when one of them failed.
 */
public interface AFImageRequestEvents {

	public abstract void onImageRequestSuccess(AFImageRequest request);

	public abstract void onImageRequestFailure(AFImageRequest request);
}
