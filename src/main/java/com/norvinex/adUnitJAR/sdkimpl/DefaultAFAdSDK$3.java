package com.norvinex.adUnitJAR.sdkimpl;

import android.graphics.Bitmap;

import com.norvinex.adUnitJAR.adUnit.AFImageRequest;
import com.norvinex.adUnitJAR.adUnit.AFImageRequestEvents;
import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.sdk.AFAdSDKSashimiView;
import com.norvinex.appbooster.jar.af_Log;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Image callback for in-stream ads. On success it feeds matching sashimi views. On failure it
 * requeues the ad silently.
 */
class DefaultAFAdSDK$3 implements AFImageRequestEvents
{
  final DefaultAFAdSDK adSDK;

  DefaultAFAdSDK$3(DefaultAFAdSDK sdk)
  {
    this.adSDK = sdk;
  }
  
  @Override
  public void onImageRequestSuccess(AFImageRequest request)
  {
    synchronized (this)
    {
      long adAppId = request.getAdAppId();
      // Replies for app ids (as decimal strings) that are no longer registered are ignored.
      if (!this.adSDK.imageRequests.containsKey(Long.valueOf(adAppId).toString())) {
        return;
      }
      int size = this.adSDK.adsWaitingOnImage.size();
      for (int i = 0; i < size; i++)
      {
        Ad ad = this.adSDK.adsWaitingOnImage.get(i);
        if (ad.getApp().getId() == request.getAdAppId())
        {
          af_Log.d("AFAdSDK.DefaultAFAdSDK", "image successfully downloaded for ad");
          this.adSDK.adsWaitingOnImage.remove(ad);
          af_Log.d("AFAdSDK.DefaultAFAdSDK", "in-stream ad ready for app " + ad.getApp().getDisplayableTitle());
          // The ad counts as displayed even if no view is showing its app yet.
          this.adSDK.displayedInStreamAds.add(ad);
          // Hand the images to every sashimi view showing this app
          int viewCount = this.adSDK.activeSashimiViews.size();
          for (int v = 0; v < viewCount; v++)
          {
            AFAdSDKSashimiView view = this.adSDK.activeSashimiViews.get(v);
            if (view.getAdAppId() == request.getAdAppId())
            {
              // Bitmaps come from the SDK's store, not from the request. A view gets assets only
              // when both icon and screenshot are non-null.
              Bitmap iconBitmap = this.adSDK.getAdImageBitmap(ad, ad.getApp().getIconURL());
              Bitmap screenshotBitmap = this.adSDK.getAdImageBitmap(ad, (String)ad.getApp().getScreenShotURLs().get(0));
              if ((iconBitmap != null) && (screenshotBitmap != null))
              {
                af_Log.d("AFAdSDK.DefaultAFAdSDK", "supply assets to ad for app " + ad.getApp().getDisplayableTitle());
                view.onAssetsReceived(iconBitmap, screenshotBitmap);
              }
            }
          }
          // Runs once per successful download, after the views have been supplied.
          this.adSDK.handleMissedOpportunitiesWithResult(true, "onImageRequestSuccess");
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
          af_Log.d("AFAdSDK.DefaultAFAdSDK", "failed to download image for in-stream ad");
          this.adSDK.adsWaitingOnImage.remove(ad);
          // Unlike modal ads, no delegate is told about this failure. The ad just goes back into
          // its zone's in-stream queue.
          this.adSDK.imageRequests.remove(Long.valueOf(adAppId).toString());
          if (this.adSDK.matchingInStreamAds.get(request.getZoneId()) == null) {
            this.adSDK.matchingInStreamAds.put(request.getZoneId(), new ConcurrentLinkedQueue<>());
          }
          this.adSDK.matchingInStreamAds.get(request.getZoneId()).add(ad);
          return;
        }
      }
    }
  }
}
