/*
 * An ad format whose flat type is native instead of the default sushi type.
 */
package com.norvinex.adUnitJAR.adUnit.adFormats;

import com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType;

/**
 * Native Ad format.
 */
public class Native extends AdFormat {
	public Native() {
		super();
		flatType = AFFlatAdType.AFFlatAdTypeNative;
	}
}
