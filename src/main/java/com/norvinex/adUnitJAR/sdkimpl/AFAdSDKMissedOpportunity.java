package com.norvinex.adUnitJAR.sdkimpl;

/**
 * Why an eligible ad could not be offered.
 */
public enum AFAdSDKMissedOpportunity {
	AFAdSDKMissedOpportunityNone,
	AFAdSDKMissedOpportunityCappingViewsAppidGlobal,
	AFAdSDKMissedOpportunityCappingViewsCampaignidGlobal,
	AFAdSDKMissedOpportunityCappingViewsFormatGlobal
}
