package com.norvinex.adUnitJAR.sdk;

import android.content.Context;

/**
 * The ad SDK's contract, as the SDK's views and listeners call it. The instance comes from
 * AFSDKFactory.getAFAdSDK(); the rest of its API is DefaultAFAdSDK's.
 */
public interface AFAdSDK {

	/**
	 * Errors handed to onModalAdFailedToDisplay and carried by AFAdSDKException.
	 */
	public enum AFAdSDKError {
		AFSDKErrorCodeUnknown(0, "Unknown error"),
		AFSDKErrorCodeLibraryNotInitialized(1, "The ad library is not initialized"),
		AFSDKErrorCodeInternetNotReachable(2, "The internet is not reachable"),
		AFSDKErrorCodeNeedsApplicationDelegate(3, "An events delegate is needed"),
		AFSDKErrorCodeAdvertisingNoAd(4, "No ad is available"),
		AFSDKErrorCodeAdvertisingBadCall(5, "Bad call"),
		AFSDKErrorCodeAdvertisingAlreadyDisplayed(6, "An ad is already displayed"),
		AFSDKErrorCodeAdvertisingCanceledByDeveloper(7, "The ad request was cancelled by the developer"),
		AFSDKErrorCodePanelAlreadyDisplayed(8, "A panel is already displayed"),
		AFSDKErrorCodeOpenNotificationNotFound(9, "The open notification was not found"),
		AFSDKErrorCodeMaxDownloadRetriesExceeded(10, "Too many failed ad downloads"),
		AFSDKErrorCodeAdDownloadCancelledByDeveloper(11, "The ad download was cancelled by the developer"),
		AFSDKErrorCodeAdWebServiceBadJSonReceived(12, "The ad web service sent bad JSON"),
		AFSDKErrorCodeAdDisplayError(13, "The ad could not be displayed");

		private final int code;
		private final String description;

		AFAdSDKError(int code, String description) {
			this.code = code;
			this.description = description;
		}

		public int getCode() {
			return code;
		}

		public String getDescription() {
			return description;
		}
	}

	public enum AFAdSDKModalType {
		AFAdSDKModalTypeSushi,
		AFAdSDKModalTypeUraMaki
	}

	/**
	 * In-stream formats: Minimal shows ads of format ssm_c, GraphicMinimal ssm_gm and
	 * GraphicExtended ssm_ge.
	 */
	public enum AFAdSDKSashimiFormat {
		AFAdSDKSashimiFormatMinimal,
		AFAdSDKSashimiFormatGraphicMinimal,
		AFAdSDKSashimiFormatGraphicExtended
	}

	/**
	 * Size of an in-stream view, in pixels.
	 */
	public class AFAdSize {
		public int width;
		public int height;
	}

	/**
	 * Asked by an in-stream view for its size when it lays itself out.
	 */
	public interface AFAdSizeProvider {
		AFAdSize provideSize();
	}

	AFAdSDKEventsDelegate getEventsDelegate();

	AFAdSDK addEventsDelegate(AFAdSDKEventsDelegate delegate);

	void removeEventsDelegate(AFAdSDKEventsDelegate delegate);

	AFAdSDK setAppContext(Context context);

	boolean isModalAdDisplayingNow();

	int numberOfSashimiAdsAvailableForFormat(String zoneId, AFAdSDKSashimiFormat format);

	AFAdSDKSashimiView sashimiViewForSubclass(String zoneId, Class<?> sashimiClass,
			AFAdSizeProvider sizeProvider, Context context);

	void releaseSashimiView(AFAdSDKSashimiView sashimiView);

	int numberOfNativeAdsAvailable(String zoneId);

	AFNativeAd nativeAd(String zoneId, Context context);

	void registerContext(Context context);

	void unRegisterContext(Context context);

	Context getContext(String simpleName);
}
