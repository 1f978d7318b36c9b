package com.norvinex.adUnitJAR.sdkimpl;

import com.norvinex.adUnitJAR.adUnit.AFImageRequest;
import com.norvinex.adUnitJAR.adUnit.AFImageRequestEvents;
import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.adUnit.Ad$AFFlatAdType;
import com.norvinex.adUnitJAR.sdk.AFAdSDK$AFAdSDKError;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.appbooster.jar.af_Log;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Image callback for Ura Maki modal ads. It mirrors the Sushi callback and differs only in the ad
 * type passed on success.
 */
class DefaultAFAdSDK$2 implements AFImageRequestEvents
{
  final DefaultAFAdSDK adSDK;

  DefaultAFAdSDK$2(DefaultAFAdSDK sdk)
  {
    this.adSDK = sdk;
  }
  
  @Override
  public void onImageRequestSuccess(AFImageRequest request)
  {
    // Serialises this callback's own handlers. The SDK object itself is not locked.
    synchronized (this)
    {
      long adAppId = request.getAdAppId();
      // The app id as a decimal string must still be registered, otherwise the reply is ignored.
      if (!this.adSDK.imageRequests.containsKey(Long.valueOf(adAppId).toString())) {
        return;
      }
      int size = this.adSDK.adsWaitingOnImage.size();
      for (int i = 0; i < size; i++)
      {
        Ad ad = this.adSDK.adsWaitingOnImage.get(i);
        // Matches on app id and handles only the first matching waiting ad.
        if (ad.getApp().getId() == request.getAdAppId())
        {
          af_Log.d("AFAdSDK.DefaultAFAdSDK", "image successfully downloaded for ad");
          this.adSDK.adsWaitingOnImage.remove(ad);
          try
          {
            // An exception here is logged and swallowed, and the ad, already removed from the
            // waiting list, is not put back.
            this.adSDK.attemptModalAdDisplay(request.getZoneId(), this.adSDK.mContext, ad, request.getImageBitmapForUrl(ad.getApp().getIconURL()), request.getImageBitmapForUrl((String)ad.getApp().getScreenShotURLs().get(0)), Ad$AFFlatAdType.AFFlatAdTypeUraMaki);
          }
          catch (Exception e)
          {
            af_Log.d("AFAdSDK.DefaultAFAdSDK", "exception calling attemptModalAdDisplay for Ura Maki:" + e.toString());
          }
          return;
        }
      }
    }
  }
  
  @Override
  public void onImageRequestFailure(AFImageRequest request)
  {
    synchronized (this)
    {
      long adAppId = request.getAdAppId();
      if (!this.adSDK.imageRequests.containsKey(Long.valueOf(adAppId).toString())) {
        return;
      }
      int size = this.adSDK.adsWaitingOnImage.size();
      for (int i = 0; i < size; i++)
      {
        Ad ad = this.adSDK.adsWaitingOnImage.get(i);
        if (ad.getApp().getId() == request.getAdAppId())
        {
          af_Log.d("AFAdSDK.DefaultAFAdSDK", "failed to download image for modal ad, notify failure");
          this.adSDK.adsWaitingOnImage.remove(ad);
          // Unregistering the id makes repeated failure replies for it no-ops.
          this.adSDK.imageRequests.remove(Long.valueOf(adAppId).toString());
          // Put the ad back into the zone's queue of modal ads
          if (this.adSDK.matchingModalAds.get(request.getZoneId()) == null) {
            this.adSDK.matchingModalAds.put(request.getZoneId(), new ConcurrentLinkedQueue<>());
          }
          this.adSDK.matchingModalAds.get(request.getZoneId()).add(ad);
          // The error is reported to both the single delegate and the delegate list.
          if (this.adSDK.adEventsDelegate != null) {
            this.adSDK.adEventsDelegate.onModalAdFailedToDisplay(AFAdSDK$AFAdSDKError.AFSDKErrorCodeInternetNotReachable);
          }
          for (AFAdSDKEventsDelegate delegate : this.adSDK.adEventsDelegateList) {
            delegate.onModalAdFailedToDisplay(AFAdSDK$AFAdSDKError.AFSDKErrorCodeInternetNotReachable);
          }
          if (this.adSDK.jniFeaturesEnabled) {
            afadunitnative.onSdkEvent(5, "");
          }
          return;
        }
      }
    }
  }
}
