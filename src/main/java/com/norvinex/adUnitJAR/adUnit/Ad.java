package com.norvinex.adUnitJAR.adUnit;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKModalType;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKSashimiFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of an ad unit: the campaign uid, the advertised app and the format keys it may be shown
 * in ("modal", "modal_um", "ssm_c", "ssm_gm", "ssm_ge", "native").
 */
public class Ad {

	/**
	 * Display types. Each one but Invalid stands for one format key of supportedformats; a Himono
	 * banner shows ssm_c ads.
	 */
	public enum AFFlatAdType {
		AFFlatAdTypeInvalid(null),
		AFFlatAdTypeSushi("modal"),
		AFFlatAdTypeUraMaki("modal_um"),
		AFFlatAdTypeSashimi_c("ssm_c"),
		AFFlatAdTypeSashimi_gm("ssm_gm"),
		AFFlatAdTypeSashimi_ge("ssm_ge"),
		AFFlatAdTypeNative("native"),
		AFFlatAdTypeHimono("ssm_c");

		private final String formatKey;

		AFFlatAdType(String formatKey) {
			this.formatKey = formatKey;
		}
	}

	long uid;
	App app;
	List<String> supportedformats = new ArrayList<String>();

	/** the campaign id */
	public long getUid() {
		return uid;
	}

	public App getApp() {
		return app;
	}

	public List<String> getSupportedformats() {
		return supportedformats;
	}

	public boolean isAdFormatOfType(AFFlatAdType flatType) {
		return (flatType != null) && (flatType.formatKey != null)
				&& (supportedformats != null) && supportedformats.contains(flatType.formatKey);
	}

	public static AFFlatAdType getFlatAdTypeForModalAd(AFAdSDKModalType modalType) {
		if (modalType == AFAdSDKModalType.AFAdSDKModalTypeSushi) {
			return AFFlatAdType.AFFlatAdTypeSushi;
		}
		if (modalType == AFAdSDKModalType.AFAdSDKModalTypeUraMaki) {
			return AFFlatAdType.AFFlatAdTypeUraMaki;
		}
		return AFFlatAdType.AFFlatAdTypeInvalid;
	}

	public static AFFlatAdType getFlatAdTypeForInStreamAd(AFAdSDKSashimiFormat format) {
		if (format == AFAdSDKSashimiFormat.AFAdSDKSashimiFormatMinimal) {
			return AFFlatAdType.AFFlatAdTypeSashimi_c;
		}
		if (format == AFAdSDKSashimiFormat.AFAdSDKSashimiFormatGraphicMinimal) {
			return AFFlatAdType.AFFlatAdTypeSashimi_gm;
		}
		if (format == AFAdSDKSashimiFormat.AFAdSDKSashimiFormatGraphicExtended) {
			return AFFlatAdType.AFFlatAdTypeSashimi_ge;
		}
		return AFFlatAdType.AFFlatAdTypeInvalid;
	}

	@Override
	public String toString() {
		return "Ad{uid=" + uid + ", app=" + ((app != null) ? app.getId() + " " + app.getPkgName() : null)
				+ ", supportedformats=" + supportedformats + "}";
	}
}
