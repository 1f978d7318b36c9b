package com.norvinex.adUnitJAR.sdkimpl;

import android.graphics.Bitmap;

/**
 * Internal callbacks for one image download, keyed by its url.
 */
public interface AFAdSDKPrivateImageDownloadEvents {

	public abstract void onDownloadSuccess(String strSrcUrl, Bitmap bitmap);

	public abstract void onDownloadFailure(String strSrcUrl);

	public abstract void onDownloadCancelled(String strSrcUrl);

	public abstract void onDownloadException(String strSrcUrl, Exception e);
}
