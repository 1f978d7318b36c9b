/*
 * Mutable description of an ad request: the zone id and flat ad type to look up, the Android
 * Context it runs in, and a status from AFAdSDKRequestStatus. Every setter returns this, so a
 * request can be built in one chained expression such as new
 * AFAdRequest(ctx).setZoneId(z).setFlatType(t).
 */
package com.norvinex.adUnitJAR.adUnit;

import android.content.Context;

public class AFAdRequest {

	public enum AFAdSDKRequestStatus {
		NOT_YET_KNOWN,
		CREATED,
		QUEUED,
		TREATED,
		DEQUEUED,
	}

	// use to add request informations and get informations on status
	String zoneId = null;
	Ad.AFFlatAdType flatType = null;
    // internal:
	Context context = null;
	/**
	 * Starts as null rather than NOT_YET_KNOWN until a caller sets it.
	 */
	AFAdSDKRequestStatus reqStatus = null;
	
	public AFAdRequest() {
	}
	
	public AFAdRequest(Context context) {
		setContext(context);
	}
	
	public String getZoneId() {
		return zoneId;
	}
	public AFAdRequest setZoneId(String zoneId) {
		this.zoneId = zoneId;
		return this;
	}
	public Ad.AFFlatAdType getFlatType() {
		return flatType;
	}
	public AFAdRequest setFlatType(Ad.AFFlatAdType flatType) {
		this.flatType = flatType;
		return this;
	}
	public Context getContext() {
		return context;
	}
	public AFAdRequest setContext(Context context) {
		this.context = context;
		return this;
	}
	public AFAdSDKRequestStatus getReqStatus() {
		return reqStatus;
	}
	public AFAdRequest setReqStatus(AFAdSDKRequestStatus reqStatus) {
		this.reqStatus = reqStatus;
		return this;
	}
}
