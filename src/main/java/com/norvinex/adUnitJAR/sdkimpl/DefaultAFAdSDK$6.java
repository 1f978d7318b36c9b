package com.norvinex.adUnitJAR.sdkimpl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.display.AFSushiView;

/**
 * Builds a Sushi view over the activity's content. It replaces the mModalSushiView reference
 * without removing any earlier view.
 */
class DefaultAFAdSDK$6
  implements Runnable
{
  final DefaultAFAdSDK adSDK;
  private final String zoneId;
  private final Context context;
  private final Ad ad;
  private final Bitmap iconBitmap;
  private final Bitmap finalBitmap;
  private final AFAdSDKPrivateAdDisplayEvents adDisplayEvents;

  DefaultAFAdSDK$6(DefaultAFAdSDK sdk, String zoneId, Context context, Ad ad, Bitmap iconBitmap, Bitmap finalBitmap, AFAdSDKPrivateAdDisplayEvents adDisplayEvents)
  {
    this.adSDK = sdk;
    this.zoneId = zoneId;
    this.context = context;
    this.ad = ad;
    this.iconBitmap = iconBitmap;
    this.finalBitmap = finalBitmap;
    this.adDisplayEvents = adDisplayEvents;
  }
  
  @Override
  public void run()
  {
    // Full-size view anchored to the bottom, horizontally centered
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1, 81);
    this.adSDK.mModalSushiView = new AFSushiView(this.zoneId, this.context, this.ad, this.iconBitmap, this.finalBitmap, this.adDisplayEvents);
    ((Activity)this.context).addContentView(this.adSDK.mModalSushiView, layoutParams);
  }
}
