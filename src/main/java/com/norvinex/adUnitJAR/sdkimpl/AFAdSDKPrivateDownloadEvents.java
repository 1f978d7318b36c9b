package com.norvinex.adUnitJAR.sdkimpl;

/**
 * Internal callbacks for the ad payload download, the library init and connectivity changes.
 */
public interface AFAdSDKPrivateDownloadEvents {

	public abstract void onNetworkConnectivityChange(boolean connectionAvailable);

	public abstract void onDownloadSuccess(String jsonPayload);

	public abstract void onDownloadFailure(int nHTTPErrorCode);

	public abstract void onDownloadException(Exception e);

	public abstract void onDownloadCancelled();

	public abstract void onLibInitTaskSuccess();

	public abstract void onLibInitTaskFailure(Exception e);
}
