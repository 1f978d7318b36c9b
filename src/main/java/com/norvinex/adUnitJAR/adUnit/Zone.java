/*
 * Pairs a zone identifier with its list of ad units; the list starts empty rather than null,
 * though setAdsForZone can replace it, even with null.
 */
package com.norvinex.adUnitJAR.adUnit;

import java.util.ArrayList;
import java.util.List;

public class Zone {
	public static String	THISCLASSNAME	= "Zone";

	String					zoneId;
	List<AdUnit>			adsforzone		= new ArrayList<AdUnit>();

	public String getZoneId() {

		return zoneId;
	}

	public void setZoneId(String zoneId) {

		this.zoneId = zoneId;
	}

	public List<AdUnit> getAdsForZone() {

		return adsforzone;
	}

	public void setAdsForZone(List<AdUnit> adsforzone) {

		this.adsforzone = adsforzone;
	}

}
