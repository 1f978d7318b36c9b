package com.norvinex.adUnitJAR.sdkimpl;

import android.os.Looper;

import com.norvinex.adUnitJAR.utils.AFAdSDKMsgs;
import com.norvinex.adUnitJAR.utils.AFNetwork$LibInitAsyncTask;
import com.norvinex.appbooster.jar.af_Log;

/**
 * Resolves the device id, then starts the library download. run() ends in Looper.loop(), so it
 * needs its own thread.
 */
class DefaultAFAdSDK$4
  implements Runnable
{
  final DefaultAFAdSDK adSDK;
  private final DefaultAFAdSDK sdk;
  
  DefaultAFAdSDK$4(DefaultAFAdSDK outer, DefaultAFAdSDK sdk)
  {
    this.adSDK = outer;
    this.sdk = sdk;
  }
  
  @Override
  public void run()
  {
    // Throws if this thread already has a Looper, and it gives the async task a queue to run on.
    Looper.prepare();
    try
    {
      AdvertisingIdClient$AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.adSDK.mContext);
      this.adSDK.mDeviceUUID = adInfo.getId();
      af_Log.d("AFAdSDK.DefaultAFAdSDK", "advertising ID: " + this.adSDK.mDeviceUUID);
    }
    catch (Exception e)
    {
      // Fall back to the SDK's own device identifier
      af_Log.e("AFAdSDK.DefaultAFAdSDK", "Exception using af_AdvertisingIdClient: " + e.toString());
      this.adSDK.mDeviceUUID = this.adSDK.getDeviceUUID();
    }
    // Built only after mDeviceUUID is set on either path.
    this.adSDK.downloadURL = this.adSDK.generateURL();
    af_Log.d("AFAdSDK.DefaultAFAdSDK", AFAdSDKMsgs.AFSDKMsgInitializingAdUnitLib.getDescription() + " from " + this.adSDK.downloadURL);
    String downloadURL = this.adSDK.downloadURL;
    new AFNetwork$LibInitAsyncTask(this.sdk, this.adSDK.mContext).execute(new String[] { downloadURL });
    Looper.loop();
  }
}
