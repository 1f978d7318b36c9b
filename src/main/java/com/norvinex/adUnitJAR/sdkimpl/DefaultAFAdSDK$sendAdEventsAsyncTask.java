package com.norvinex.adUnitJAR.sdkimpl;

import android.os.AsyncTask;

import com.norvinex.appbooster.jar.af_Log;
import com.norvinex.appbooster.jar.tools.af_Network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts the events queued under keys[0] and clears them only after the reply "ACK".
 */
public class DefaultAFAdSDK$sendAdEventsAsyncTask extends AsyncTask<String, Void, Void>
{
  final DefaultAFAdSDK adSDK;

  public DefaultAFAdSDK$sendAdEventsAsyncTask(DefaultAFAdSDK sdk)
  {
    this.adSDK = sdk;
  }
  
  @Override
  protected Void doInBackground(String... keys)
  {
    try
    {
      ArrayList<NameValuePair> params = new ArrayList<>();
      List requestParams;
      synchronized (this)
      {
        // If the key has no list, or an empty one, the task ends without any request.
        if ((this.adSDK.mSendingEvents.get(keys[0]) == null) || (this.adSDK.mSendingEvents.get(keys[0]).isEmpty())) {
          return null;
        }
        requestParams = this.adSDK.insertDeviceValues(keys[0], params);
        JSONArray eventsArray = new JSONArray();
        try
        {
          // Each event reports its age in seconds rather than an absolute time
          long now = System.currentTimeMillis() / 1000L;
          for (TrackedEvent event : this.adSDK.mSendingEvents.get(keys[0]))
          {
            JSONObject eventObject = new JSONObject();
            eventObject.put("e", event.getEventType());
            eventObject.put("t", now - event.getTimestamp());
            eventObject.put("ta", event.getParameters().get("target_app_id"));
            eventObject.put("campaignid", event.getParameters().get("campaign_id"));
            eventObject.put("fmt", event.getParameters().get("ad_format"));
            eventsArray.put(eventObject);
          }
        }
        catch (Exception e)
        {
          af_Log.e("AFAdSDK.DefaultAFAdSDK", "exception packaging ad event: " + e.toString());
        }
        requestParams.add(new BasicNameValuePair("events", eventsArray.toString()));
      }
      af_Log.d("AFAdSDK.DefaultAFAdSDK", "send ad events to webservice");
      String response = af_Network.postRequest("https://events.example/ws/sdk/generic/v2/processevents.php", requestParams);
      // Any reply other than "ACK" leaves the events queued for a later send. A null reply is not
      // logged.
      if ((response != null) && (!response.equals("ACK")))
      {
        af_Log.e("AFAdSDK.DefaultAFAdSDK", "webservice responded: " + response);
      }
      if ((response != null) && (response.equals("ACK")))
      {
        synchronized (this)
        {
          try
          {
            // Clears the list in place and persists the now-empty queue.
            this.adSDK.mSendingEvents.get(keys[0]).clear();
            this.adSDK.saveEvents();
            af_Log.d("AFAdSDK.DefaultAFAdSDK", "ad events sent successfully");
          }
          catch (Exception e)
          {
            af_Log.e("AFAdSDK.DefaultAFAdSDK", "exception saving events: " + e.toString());
          }
        }
      }
      synchronized (this)
      {
        // Reset after the request whether or not it succeeded, so the next publish can start.
        this.adSDK.mIsSendingEventsNow = false;
      }
    }
    catch (RuntimeException e)
    {
      af_Log.e("AFAdSDK.DefaultAFAdSDK", "exception publishing ad events: " + e.toString());
    }
    return null;
  }
}
