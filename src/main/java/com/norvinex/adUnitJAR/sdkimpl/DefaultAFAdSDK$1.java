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
 * Image callback for Sushi modal ads. On success it shows the waiting ad. On failure it requeues
 * the ad and reports the error.
 */
class DefaultAFAdSDK$1 implements AFImageRequestEvents
{
  final DefaultAFAdSDK adSDK;

  DefaultAFAdSDK$1(DefaultAFAdSDK sdk)
  {
    this.adSDK = sdk;
  }
  
  @Override
  public void onImageRequestSuccess(AFImageRequest request)
  {
    // Locks only this callback object, so its two handlers never run at the same time.
    synchronized (this)
    {
      long adAppId = request.getAdAppId();
      // Requests are keyed by the app id as a decimal string. A reply for an id no longer
      // registered is ignored.
      if (!this.adSDK.imageRequests.containsKey(Long.valueOf(adAppId).toString())) {
        return;
      }
      int size = this.adSDK.adsWaitingOnImage.size();
      for (int i = 0; i < size; i++)
      {
        Ad ad = this.adSDK.adsWaitingOnImage.get(i);
        // Only the first waiting ad with this app id is handled, and the method returns after it.
        if (ad.getApp().getId() == request.getAdAppId())
        {
          af_Log.d("AFAdSDK.DefaultAFAdSDK", "image successfully downloaded for ad");
          this.adSDK.adsWaitingOnImage.remove(ad);
          try
          {
            // Any exception while building or showing the ad is logged and dropped. The ad has
            // already left the waiting list and is not requeued.
            this.adSDK.attemptModalAdDisplay(request.getZoneId(), this.adSDK.mContext, ad, request.getImageBitmapForUrl(ad.getApp().getIconURL()), request.getImageBitmapForUrl((String)ad.getApp().getScreenShotURLs().get(0)), Ad$AFFlatAdType.AFFlatAdTypeSushi);
          }
          catch (Exception e)
          {
            af_Log.d("AFAdSDK.DefaultAFAdSDK", "exception calling attemptModalAdDisplay for Sushi:" + e.toString());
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
          // Dropping the key turns any later callback for this app id into a no-op.
          this.adSDK.imageRequests.remove(Long.valueOf(adAppId).toString());
          // Put the ad back into the zone's queue of modal ads
          if (this.adSDK.matchingModalAds.get(request.getZoneId()) == null) {
            this.adSDK.matchingModalAds.put(request.getZoneId(), new ConcurrentLinkedQueue<>());
          }
          this.adSDK.matchingModalAds.get(request.getZoneId()).add(ad);
          // The single delegate and every listed delegate get the same error.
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
