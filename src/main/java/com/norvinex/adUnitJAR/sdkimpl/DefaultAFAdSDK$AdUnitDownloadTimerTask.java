package com.norvinex.adUnitJAR.sdkimpl;

import java.util.TimerTask;

public class DefaultAFAdSDK$AdUnitDownloadTimerTask extends TimerTask
{
  final DefaultAFAdSDK adSDK;

  public DefaultAFAdSDK$AdUnitDownloadTimerTask(DefaultAFAdSDK sdk)
  {
    this.adSDK = sdk;
  }
  
  @Override
  public void run()
  {
    // Swallowing every exception keeps it from escaping, because an uncaught one ends the Timer
    // thread and its later tasks.
    try
    {
      this.adSDK.tryAdUnitDownload();
      return;
    }
    catch (Exception e) {}
  }
}
