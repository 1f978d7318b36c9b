package com.norvinex.adUnitJAR.sdkimpl;

/**
 * Runs publishEvents on whichever thread executes it.
 */
class DefaultAFAdSDK$5
  implements Runnable
{
  final DefaultAFAdSDK adSDK;

  DefaultAFAdSDK$5(DefaultAFAdSDK sdk)
  {
    this.adSDK = sdk;
  }
  
  @Override
  public void run()
  {
    this.adSDK.publishEvents();
  }
}
