package com.norvinex.adUnitJAR.utils;

/**
 * Log messages of the SDK. Some are format strings: the download messages together take the
 * retry interval, the retry limit and the retries left, in that order.
 */
public enum AFAdSDKMsgs {
	AFSDKGenericVarValueAsString("%s = %s"),
	AFSDKMsgNumberOfAds("%d ads in the payload"),
	AFSDKMsgExceptionDuringDownload("Exception during the ad download: "),
	AFSDKMsgNoURLReachability(" the ad server cannot be reached; retry every %d s, at most %d times, %d left"),
	AFSDKMsgDownloadFailed("The ad download failed. "),
	AFSDKMsgMaxDownloadFailedTriesExcceded("The ad download failed more than %d times"),
	AFSDKMsgAdRequestRemovedFromQueue("Ad request of type %s removed from the queue"),
	AFSDKMsgRemoveFromEmptyAdRequestQueue("No ad request to remove, the queue is empty"),
	AFSDKMsgTryingAdUnitDownload("Trying to download the ad unit"),
	AFSDKMsgJSONParseResultedInNullObject("The payload holds no ad");

	private final String description;

	AFAdSDKMsgs(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
