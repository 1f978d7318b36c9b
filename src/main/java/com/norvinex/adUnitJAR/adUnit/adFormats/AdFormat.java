package com.norvinex.adUnitJAR.adUnit.adFormats;

import com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType;

/**
 * Defines Ad display constraints.
 */
public class AdFormat {
	/**
	 * Default type of modal Ad (AFFlatAdTypeSushi).
	 */
	private static final AFFlatAdType	DEFAULT_MODAL_TYPE	= AFFlatAdType.AFFlatAdTypeSushi;

	/**
	 * Stays 0 when never set.
	 */
	int									daily;
	/**
	 * Ad unit format type.
	 * 
	 * @see {@link AFFlatAdType}
	 */
	protected AFFlatAdType				flatType			= DEFAULT_MODAL_TYPE;

	public int getDaily() {

		return daily;
	}

	public void setDaily(int daily) {

		this.daily = daily;
	}

	/**
	 * Sushi unless a subclass constructor or setFlatType changed it.
	 */
	public AFFlatAdType getFlatType() {

		return flatType;
	}

	public void setFlatType(AFFlatAdType flatType) {

		this.flatType = flatType;
	}
}
