package com.norvinex.adUnitJAR.sdkimpl;

/**
 * Told the HTTP status of every finished payload download, before the outcome callback.
 */
public interface AFAdSDKDownloadEvents {

	public abstract void onDownloadTaskEnd(int result);
}
