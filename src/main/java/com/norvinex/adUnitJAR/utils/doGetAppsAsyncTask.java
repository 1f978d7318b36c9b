/*
 * Resolves a click URL on a worker thread through af_Network.doGetAppsClick and opens the result
 * with an ACTION_VIEW intent, logging the time elapsed since construction. Play Store https detail
 * links are rewritten to the market scheme before launch. If launching fails, a market link is
 * retried as https. The spinner is removed through AFUtils.removeSpinner on every path through
 * onPostExecute.
 */
package com.norvinex.adUnitJAR.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.norvinex.appbooster.jar.af_Log;
import com.norvinex.appbooster.jar.tools.af_Network;

final class doGetAppsAsyncTask extends AsyncTask<String, Void, String> {
    Context mContext;
    /**
     * Set in the constructor, so the logged times include any wait before the task starts.
     */
    long mStartTime;

    doGetAppsAsyncTask(Context callerActivity) {
        mContext = callerActivity;
        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onPreExecute() { }

    @Override
    protected String doInBackground(String... url) {
        // Only url[0] is used.
        af_Log.d("AFAdSDK.AFUtils", "doGetAppsClick sending url: " + url[0]);
        String resultUrl = af_Network.doGetAppsClick(mContext, url[0]);
        af_Log.d("AFAdSDK.AFUtils", "doGetAppsClick executed in " + (System.currentTimeMillis() - mStartTime) + " millis");
        return resultUrl;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result removes the spinner and returns here.
        if (result == null) {
            AFUtils.removeSpinner(mContext);
            return;
        }
        else {
            af_Log.d("AFAdSDK.AFUtils", "doGetAppsClick received url: " + result);
            String playStoreUrl = "https://play.google.com/store/apps/details?id=";
            if (result.startsWith(playStoreUrl)) {
                result = "market://details?id=" + result.substring(playStoreUrl.length());
                af_Log.d("AFAdSDK.AFUtils", "doGetAppsClick rewrote url as: " + result);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
            // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity, since the start
            // comes from outside an activity task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
            	af_Log.d("AFAdSDK.AFUtils", "fire intent after a total of " + (System.currentTimeMillis() - mStartTime) + " millis");
                mContext.startActivity(intent);
            } catch (Exception e) {
            	af_Log.d("AFAdSDK.AFUtils", "doGetAppsAsyncTask: failed to launch market intent, launch as http");
                String httpUrlPrefix = "https://play.google.com/store/apps/details?id=";
    	        String marketStoreUrlPrefix = "market://details?id=";
                // Only market links, whether rewritten above or received that way, are retried as
                // https; any other failing URL is only logged.
                if (result.startsWith(marketStoreUrlPrefix)) {
                    String httpUrl = httpUrlPrefix + result.substring(marketStoreUrlPrefix.length());
                    af_Log.d("AFAdSDK.AFUtils", "doGetAppsClick rewrote url as: " + httpUrl);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                    	mContext.startActivity(intent);
            		} catch (Exception e1) {
            			af_Log.d("AFAdSDK.AFUtils", "exception in doGetAppsAsyncTask: " + e.toString());
            		}
                }
            }
            // Runs whether or not an activity was launched.
            AFUtils.removeSpinner(mContext);
        }
    }
}
