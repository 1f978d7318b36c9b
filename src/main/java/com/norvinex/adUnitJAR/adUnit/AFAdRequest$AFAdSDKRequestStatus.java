package com.norvinex.adUnitJAR.adUnit;

/**
 * Status values for an AFAdRequest. Its reqStatus field starts null, not NOT_YET_KNOWN.
 */
public enum AFAdRequest$AFAdSDKRequestStatus {
	NOT_YET_KNOWN,
	CREATED,
	QUEUED,
	TREATED,
	DEQUEUED,
}
